package net.privozo.xml;

import java.sql.Time;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Provides an XML marshaller for SQL time objects.
 * To use this, add the following annotations above the field or property with the type of Time:
 * <code>
 * @XmlJavaTypeAdapter(net.privozo.xml.SQLTimeXMLAdapter.class)
 * </code>
 * 
 */
public class SQLTimeXMLAdapter extends XmlAdapter<Long, Time> {
    @Override
    public Long marshal(Time time) throws Exception {
        return new Long(time.getTime());
    }

    @Override
    public Time unmarshal(Long dateValue) throws Exception {
        return new Time(dateValue);
    }
}
