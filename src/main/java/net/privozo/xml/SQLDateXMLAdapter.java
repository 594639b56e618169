package net.privozo.xml;

import java.sql.Date;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Provides an XML marshaller for SQL date objects.
 * To use this, add the following annotations above the field or property with the type of Date:
 * <code>
 * @XmlJavaTypeAdapter(net.privozo.xml.SQLDateXMLAdapter.class)
 * </code>
 * 
 */
public class SQLDateXMLAdapter extends XmlAdapter<Long, Date> {
    @Override
    public Long marshal(Date date) throws Exception {
        return new Long(date.getTime());
    }

    @Override
    public Date unmarshal(Long dateValue) throws Exception {
        return new Date(dateValue);
    }
}
