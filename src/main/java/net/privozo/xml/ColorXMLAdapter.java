package net.privozo.xml;

import java.awt.Color;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Provides an XML marshaller for Color objects.
 * To use this, add the following annotations above the field or property with the type of Colors:
 * <code>
 * @XmlJavaTypeAdapter(net.privozo.xml.ColorXMLAdapter.class)
 * </code>
 * 
 */
public final class ColorXMLAdapter extends XmlAdapter<Integer, Color> {
    @Override
    public Integer marshal(Color color) throws Exception {
        return new Integer(color.getRGB());
    }

    @Override
    public Color unmarshal(Integer value) throws Exception {
        return new Color(value.intValue(), true);
    }
}
