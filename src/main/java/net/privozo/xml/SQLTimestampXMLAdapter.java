package net.privozo.xml;

import java.sql.Timestamp;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Provides an XML marshaller for SQL timestamp objects.
 * To use this, add the following annotations above the field or property with the type of Timestamp:
 * <code>
 * @XmlJavaTypeAdapter(net.privozo.xml.SQLTimestampXMLAdapter.class)
 * </code>
 * 
 */
public class SQLTimestampXMLAdapter extends XmlAdapter<Long, Timestamp> {
    @Override
    public Long marshal(Timestamp timestamp) throws Exception {
        return new Long(timestamp.getTime());
    }

    @Override
    public Timestamp unmarshal(Long dateValue) throws Exception {
        return new Timestamp(dateValue);
    }
}
