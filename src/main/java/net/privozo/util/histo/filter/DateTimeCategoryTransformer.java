/*
 * Buckets dates by truncating them to a resolution chosen by their class. Each supported Date
 * class maps to a format pattern and a list of Calendar fields to set to zero. transform turns a
 * date into epoch milliseconds with those fields cleared, and transformBucketDatumToLabel formats
 * such a value back to text. Null dates map to the value from getValueForNull, which is labelled
 * with the missing-value label. Calendar and SimpleDateFormat are mutable, so each thread gets its
 * own Calendar and each label is formatted with a clone of the shared format.
 */
package net.privozo.util.histo.filter;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.privozo.util.histo.HistoUtil;
import net.privozo.util.histo.transform.AbstractCategoryTransformer;

/**
 * General-purpose implementation for the java.util.Date class and its subclasses
 *
 * @param <T> The type of Date, such as java.sql.Date or java.util.Date
 * 
 */
public class DateTimeCategoryTransformer<T extends Date> extends AbstractCategoryTransformer<T,Long> {

	/**
	 * The lookup is by exact class, so a Date subclass not listed here needs an explicit
	 * DateFormatInfo passed to the constructor.
	 */
	private static final Map<Class<?>,DateFormatInfo> DFI_BY_CLASS;
	
	static {
		List<DateFormatInfo> infos = new ArrayList<DateFormatInfo>();
		// For java.util.Date only milliseconds are zeroed, so 12:30:45.678 and 12:30:45.123 fall
		// in the same bucket, matching the seconds-resolution pattern.
		infos.add(new DateFormatInfo(Date.class, "yyyy-MMM-dd HH:mm:ss",
				new int[]{Calendar.MILLISECOND}));
		infos.add(new DateFormatInfo(java.sql.Date.class, "yyyy-MMM-dd", 
				new int[]{Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}));
		// For Time the year, month and date fields are set to 0, so bucketing depends only on the
		// time of day shown by the pattern.
		infos.add(new DateFormatInfo(Time.class, "HH:mm:ss", 
				new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DATE}));
		// Timestamp zeroes no fields, so every distinct millisecond value becomes its own bucket.
		infos.add(new DateFormatInfo(Timestamp.class, "yyyy-MMM-dd HH:mm:ss.SSS", 
				new int[]{}));
		
		Map<Class<?>,DateFormatInfo> byClass = new HashMap<Class<?>,DateFormatInfo>();
		for(DateFormatInfo dfi : infos)
			byClass.put(dfi.dtClass, dfi);
		DFI_BY_CLASS = Collections.unmodifiableMap(byClass);
	}
	
	public static <X extends Date> DateTimeCategoryTransformer<X> createForClass(Class<X> dtClass, String missingValueBucketLabel) {
		return new DateTimeCategoryTransformer<X>(dtClass, missingValueBucketLabel);		
	}
	
	/**
	 * The formatter here is shared by every transformer using this entry, so it is cloned before
	 * each format call.
	 */
	public static class DateFormatInfo {
		public final Class<?> dtClass;
		public final DateFormat dateFormat;
		public final int[] calendarFieldsToZero;
		
		public DateFormatInfo(Class<?> dtClass, String formatString, int[] calendarFieldsToZero) {
			super();
			this.dtClass = dtClass;
			this.dateFormat = new SimpleDateFormat(formatString);
			this.calendarFieldsToZero = calendarFieldsToZero;
		}
	}
	
	/**
	 * transform changes the Calendar with setTime and set, so each thread needs its own instance.
	 */
	private final ThreadLocal<Calendar> calendars = new ThreadLocal<Calendar>() {
		@Override
		protected Calendar initialValue() {
			return Calendar.getInstance();
		}
	};
	
	private final Class<?> dtClass;
	private final String missingValueBucketLabel;
	private final DateFormatInfo dateFormatInfo;
	
	public DateTimeCategoryTransformer(Class<?> dtClass, String missingValueBucketLabel) {
		this(dtClass, missingValueBucketLabel, null);
	}
	
	public DateTimeCategoryTransformer(Class<?> dtClass, String missingValueBucketLabel, DateFormatInfo dateFormatInfo) {
		// Long.MIN_VALUE is passed to the base class. transformBucketDatumToLabel treats whatever
		// getValueForNull returns as the missing-value bucket.
		super(dtClass, Long.class, null, Long.MIN_VALUE);
		this.dtClass = dtClass;
		this.missingValueBucketLabel = missingValueBucketLabel;
		
		// An explicit DateFormatInfo overrides the static table, which also allows classes the
		// table does not list.
		if(dateFormatInfo != null)
			this.dateFormatInfo = dateFormatInfo;
		else 
			this.dateFormatInfo = DFI_BY_CLASS.get(dtClass);
		
		// Unsupported classes are rejected here, so transform and transformBucketDatumToLabel
		// never see a null dateFormatInfo.
		if(this.dateFormatInfo == null)
			throw new IllegalArgumentException("Unsupported class: "+dtClass.getName());
	}


	public Class<?> getDatumClass() {
		return dtClass;
	}

    @Override
	public int compareBucketItems(Long item1, Long item2) {
	    return HistoUtil.compareBucketItemsUsingValueForNull(item1, item2, getValueForNull());
	}
	
	@Override
	public Long transform(T date) {
		if(date == null)
			return getValueForNull();
		
		// Zero the calendar fields configured for this class
		Calendar calendar = calendars.get();
		// setTime replaces all fields, so earlier values left in the reused Calendar do not carry
		// over between calls.
		calendar.setTime(date);
		for(int cf : dateFormatInfo.calendarFieldsToZero)
			calendar.set(cf, 0);
		
		// The result is in milliseconds in the calendar's default time zone, because the zeroed
		// fields are local-time fields.
		return calendar.getTimeInMillis();
	}

    @Override
	public String transformBucketDatumToLabel(Long bucketDatum) {
		// Both a null value and the null-data value get the missing label, so neither is formatted
		// as a real date.
		if(bucketDatum == null || getValueForNull().equals(bucketDatum))
			return missingValueBucketLabel;
		else {
			Date date = new Date(bucketDatum);
			// SimpleDateFormat keeps internal state during format, so the shared instance is
			// cloned instead of being used directly.
			return ((DateFormat) dateFormatInfo.dateFormat.clone()).format(date);
		}
	}
}
