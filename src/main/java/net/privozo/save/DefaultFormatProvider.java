/*
 * Supplies formatters for SQL Time, Date and Timestamp values and for java.util.Date values,
 * matched by exact runtime class. Any other class, including an unlisted subclass, gets null, and
 * the writer then leaves the value unformatted.
 */
package net.privozo.save;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

public class DefaultFormatProvider implements FormatProvider {
	
	public static Map<Class<?>, Format> createDefaultDateFormatters() {
		Map<Class<?>, Format> m = new HashMap<Class<?>, Format>();
		m.put(Time.class, new SimpleDateFormat("HH:mm:ss"));
		m.put(Date.class, new SimpleDateFormat("yyyy-MMM-dd"));
		m.put(Timestamp.class, new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss.SSS"));
		m.put(java.util.Date.class, new SimpleDateFormat("yyyy-MMM-dd HH:mm:ss"));
		
		return (m);
	}
	
	/**
	 * Each instance builds its own map, so separate providers do not share SimpleDateFormat
	 * objects.
	 */
	private Map<Class<?>, Format> dateFormatters = createDefaultDateFormatters();

	@Override
	public Format getFormat(int cellNum, Class<? extends Object> objClass) {
		return (dateFormatters.get(objClass));
	}

}
