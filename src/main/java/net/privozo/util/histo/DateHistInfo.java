package net.privozo.util.histo;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DateHistInfo {
    /**
     * The four classes here are the only keys. Each lists the Calendar fields whose values that
     * class carries at their zero value. Timestamp keeps every field, so its list is empty.
     */
    public static final Map<Class<?>, ZeroValue[]> CALENDAR_FIELDS_TO_ZERO_BY_DATE_CLASS;
    static {
	final Map<Class<?>, ZeroValue[]> map = new HashMap<Class<?>, DateHistInfo.ZeroValue[]>();
	map.put(java.util.Date.class, new ZeroValue[] { ZeroValue.MILLISECOND});
	map.put(java.sql.Date.class, new ZeroValue[] { ZeroValue.HOUR, ZeroValue.MINUTE, ZeroValue.SECOND, ZeroValue.MILLISECOND});
	map.put(java.sql.Time.class, new ZeroValue[] { ZeroValue.YEAR, ZeroValue.MONTH, ZeroValue.DAY, ZeroValue.MILLISECOND});
	map.put(java.sql.Timestamp.class, new ZeroValue[] { });
	CALENDAR_FIELDS_TO_ZERO_BY_DATE_CLASS = Collections.unmodifiableMap(map);
    }

    /**
     * The value treated as zero for each field: MONTH 0 is January in Calendar numbering, DAY
     * starts at 1 and YEAR at 1970.
     */
    public enum ZeroValue {
	YEAR(Calendar.YEAR, 1970),
	MONTH(Calendar.MONTH, 0),
	DAY(Calendar.DAY_OF_MONTH, 1),
	HOUR(Calendar.HOUR_OF_DAY, 0),
	MINUTE(Calendar.MINUTE, 0),
	SECOND(Calendar.SECOND, 0),
	MILLISECOND(Calendar.MILLISECOND, 0);
	public final int calendarField;
	public final int zeroValue;
	private ZeroValue(int calendarField, int zeroValue) {
	    this.calendarField = calendarField; this.zeroValue = zeroValue;
	}
    }

    /**
     * Define what the interval for this search is.  Note that it is bounded by what
     *  we know about the possible min and max values for these fields.
     *
     */
    public enum CF { // One day consists of Milliseconds, Seconds, Minutes, Hours, Day
	/**
	 * Declaration order matters: setToBottomOfPeriod and setMaximums walk values() from
	 * Millisecond upward and stop at the period's zeroToField. ms is the fixed length of one unit;
	 * Month and Year have null because their length varies.
	 */
	Millisecond(Calendar.MILLISECOND, 1l),
	Second(Calendar.SECOND,        1000l),
	Minute(Calendar.MINUTE,       60000l),
	Hour(Calendar.HOUR_OF_DAY,  3600000l),
	Day(Calendar.DAY_OF_MONTH, 86400000l),
	DayOfYear(Calendar.DAY_OF_YEAR, 86400000l),
	Week(Calendar.WEEK_OF_YEAR, 7 * 86400000l),
	Month(Calendar.MONTH,         null),
	Year(Calendar.YEAR,         null);
	public int calendarField;
	public Long ms;

	private CF(final int calendarField, Long ms) {
	    this.calendarField = calendarField; this.ms = ms;
	}
	public boolean isWeek() { return this == Week; }
	public boolean isDayOfYear() { return this == DayOfYear; }
	/**
	 * Week and DayOfYear are skipped during the field walk; week alignment is done separately
	 * through DAY_OF_WEEK.
	 */
	public boolean skipForActualMinMax() { return isWeek() || isDayOfYear(); }
    }

    /**
     * Define the range of time to represent the bucket-size.  This allows us
     *  divide the overall date range into a number of these periods.
     */
    public enum DatePeriod {
	/**
	 * Order runs from the largest period to the smallest, and isLowest and the constructor's
	 * starting choice depend on it. Year millis is 365 days and Month is 30 days;
	 * getActualRangeMillis substitutes the real length.
	 */
	Year(31536000000l, CF.Year, CF.Month, CF.DayOfYear, 0, new SimpleDateFormat("yyyy")),
	Month(2592000000l, CF.Month, CF.Day, CF.Day, 3, new SimpleDateFormat("MMM/yyyy")),
	Week(604800000l, CF.Week, CF.Hour, null, 3, new SimpleDateFormat("dd/MMM/yyyy")),
	Day(86400000l, CF.Day, CF.Hour, null, 3, new SimpleDateFormat("E dd/MMM/yyyy")),
	Hour(3600000l, CF.Hour, CF.Minute, null, 2, new SimpleDateFormat("HH:mm  dd/MMM/yyyy")),
	Minute(60000l, CF.Minute, CF.Second, null, 0, new SimpleDateFormat("HH:mm  dd/MMM/yyyy"));

	public final long millis;	//  The overall number of ms for this period
	public final CF majorField;	//  The date part we are interested in, such as week-of-year or month
	public final CF zeroToField; //  Zero-out this and the lower fields
	public final CF actualRangeField;	//  Do we need to consider the actual range of this bucket-size?
	public final int minIntervals;	//  The minimum intervals for using this period to establish buckets
    private final DateFormat dateFormat;


	private DatePeriod(long ms, CF majorField, CF zeroBelowtField, CF actualRangeField, int minInt, DateFormat sdf) {
	    this.millis = ms; this.majorField = majorField; this.zeroToField = zeroBelowtField; this.actualRangeField = actualRangeField;
	    this.minIntervals = minInt; this.dateFormat = sdf;
	}

	public DateFormat getDateFormat() { return dateFormat; }
	public boolean isLowest() { return this == values()[values().length - 1]; }
	public boolean isWeek() { return this == Week; }
	/**
	 * Overwrites cal's time. A Month in a 28-day February gives 28 * 86400000 = 2419200000, and a
	 * Year in a leap year gives 366 * 86400000 via DAY_OF_YEAR. Periods with no actualRangeField
	 * return the fixed millis.
	 */
	public long getActualRangeMillis(Date d, Calendar cal) {
	    long ret = this.millis;
	    if(this.actualRangeField != null && this.actualRangeField.ms != null) {
		cal.setTime(d);
		int maximum = cal.getActualMaximum(this.actualRangeField.calendarField);
		ret = this.actualRangeField.ms * maximum;
	    }
	    return ret;
	}

	/**
	 * <p> This method will set all lower date fields than the majorField to ZERO. For example,
	 * if we this is a Year, the month, day-of-month, etc. fields all get set to the min value of their given field. </p>
	 *
	 * @param cal The Calendar to work with
	 */
	public void setToBottomOfPeriod(final Calendar cal) {
	    // The getTime() calls force Calendar to recompute its fields, so each getActualMinimum
	    // sees the fields set just before it rather than pending ones.
	    cal.getTime();
	    for(CF cf : CF.values()) {
		if (!cf.skipForActualMinMax()) {
		    final int min = cal.getActualMinimum(cf.calendarField);
		    cal.set(cf.calendarField, min);	// Bring this data part down to it's lowest value
		    cal.getTime();
		}
		// The break comes after the set, so zeroToField itself is also brought to its minimum:
		// Month buckets start on day 1 at 00:00:00.000.
		if(this.zeroToField == cf) break;
	    }
	    if(this.isWeek()) {
	    	// Snaps back to the Monday on or before the current day, whatever the Calendar's
	    	// first-day-of-week.
	    	cal.add(Calendar.DAY_OF_MONTH, -((cal.get(Calendar.DAY_OF_WEEK) - Calendar.MONDAY + 7) % 7));
	    	cal.getTime();
	    }
	}

	/**
	 * Set the given Calendar object to the top of the given period.  For example,
	 * if it this PeriodUnit represents a month, all of the data fields below months will
	 * be set to the max value of their given field.
	 * @param cal The Calendar to work with
	 */
	public void setToTopOfPeriod(final Calendar cal) {
	    cal.getTime();
	    // The bottom comes first. For Year this sets January, so the day-of-month maximum is taken
	    // as 31, which also fits December when MONTH is maximised afterwards. A Week top is Monday
	    // 00:00 raised to 23:59:59.999, then moved 6 days on to Sunday 23:59:59.999.
	    setToBottomOfPeriod(cal);
	    cal.getTime();
	    setMaximums(cal);
	    cal.getTime();
	    if(this.isWeek()) {
		cal.add(Calendar.DAY_OF_WEEK, 6);
		cal.getTime();
	    }
	}

	/**
	 * Snaps to the bottom of the current period, then moves forward by multiplier periods; a
	 * multiplier of 0 leaves the bottom of the current period. Weeks move in 7-day steps from the
	 * Monday.
	 */
	public void setToBottomOfNextPeriod(final Calendar calendar, final int multiplier) {
	    calendar.getTime();
	    setToBottomOfPeriod(calendar);
	    calendar.getTime();
	    if(this.isWeek()) {
		calendar.add(Calendar.DAY_OF_WEEK, 7 * multiplier);
		calendar.getTime();
	    } else {
		calendar.add(this.majorField.calendarField, multiplier);
		calendar.getTime();
	    }
	}

	/**
	 * The same walk as setToBottomOfPeriod, but each field goes to its actual maximum, such as
	 * hour 23, minute 59 and millisecond 999.
	 */
	private void setMaximums(final Calendar cal) {
	    cal.getTime();
	    for(CF cf : CF.values()) {
		if (!cf.skipForActualMinMax()) {
		    final int max = cal.getActualMaximum(cf.calendarField);
		    cal.set(cf.calendarField, max);	// Bring this data part up to it's largest value for the given month
		    cal.getTime();
		}
		if(this.zeroToField == cf) break;
	    }
	}
    }

    /**
     * A per-class format for one period, overriding the DatePeriod's own default.
     */
    public static class DatePeriodWithFormat {
	public final DatePeriod datePeriod;
	public final DateFormat dateFormat;
	public DatePeriodWithFormat(final DatePeriod datePeriod, final String pattern) {
	    this.datePeriod = datePeriod; dateFormat = new SimpleDateFormat(pattern);
	}
    }


    /////////////////////////////////////////////////////////
    //	DateHistInfo
    //
    private static final DatePeriodWithFormat[] FOR_SQL_DATE; 	// Year, Month(MMM), Day (YYYY/MMM/dd)
    static {
	FOR_SQL_DATE = new DatePeriodWithFormat[] {
		new DatePeriodWithFormat(DatePeriod.Year, "yyyy"),
		new DatePeriodWithFormat(DatePeriod.Month, "yyyy/MMM"),
		new DatePeriodWithFormat(DatePeriod.Day, "yyyy/MMM/dd")
	};
    }

    private static final DatePeriodWithFormat[] FOR_SQL_TIME; 	// Minute-of-hour, Hour-of-day
    static {
	FOR_SQL_TIME = new DatePeriodWithFormat[] {
		new DatePeriodWithFormat(DatePeriod.Hour, "HH:mm"),
		new DatePeriodWithFormat(DatePeriod.Minute, "HH:mm")
	};
    }

    private static final Map<Class<?>, DatePeriod[]> DATEPERIODS_BY_CLASS;
    static {
	final Map<Class<?>, DatePeriod[]> map = new HashMap<Class<?>, DatePeriod[]>();
	map.put(java.sql.Date.class, 	new DatePeriod[] {DatePeriod.Year, DatePeriod.Month, DatePeriod.Day});
	map.put(java.sql.Time.class, 	new DatePeriod[] {DatePeriod.Hour, DatePeriod.Minute});
	map.put(java.sql.Timestamp.class, 	DatePeriod.values());
	map.put(java.util.Date.class, 	DatePeriod.values());
	DATEPERIODS_BY_CLASS = Collections.unmodifiableMap(map);
    }

    /**
     * Only the four exact classes are keys.
     */
    public static final Map<Class<?>, Map<DatePeriod, DateFormat>> DP2FORMAT_BY_CLASS;
    static {
	final Map<Class<?>, Map<DatePeriod, DateFormat>> map = new HashMap<Class<?>, Map<DatePeriod, DateFormat>>();
	map.put(java.sql.Date.class, 	build_dp2format(FOR_SQL_DATE));
	map.put(java.sql.Time.class, 	build_dp2format(FOR_SQL_TIME));
	map.put(java.sql.Timestamp.class, 	build_dp2format(null));
	map.put(java.util.Date.class, 	build_dp2format(null));
	DP2FORMAT_BY_CLASS = Collections.unmodifiableMap(map);
    }

    /**
     * null means every DatePeriod with its default format. Otherwise only the listed periods are
     * keys, and lookups for other periods return null.
     */
    private static Map<DatePeriod, DateFormat> build_dp2format(DatePeriodWithFormat[] dpfArrayIn) {
	final Map<DatePeriod, DateFormat> map = new HashMap<DatePeriod, DateFormat>();
	if(dpfArrayIn == null) {
	    for(DatePeriod dp : DatePeriod.values()) {
		map.put(dp, dp.dateFormat);
	    }
	} else {
	    for(DatePeriodWithFormat dpf : dpfArrayIn) {
		map.put(dpf.datePeriod, dpf.dateFormat);
	    }
	}
	return map;
    }

    public final Date dataMin;
    public final Date dataMax;

    public final DatePeriod bucketSize;
    /**
     * axisZero is the bottom of dmin's period and is the base for getMaxForInterval. axisMin
     * equals it except when a week bucket is moved to the first of the month.
     */
    public final Date axisZero;		// Date associated with i==0
    public final Date axisMin;		// Date associated with i==0
    public final Date axisMax;		// Date we stop at (i.e. For i > n-1)
    public final int nIntervals;
    private final Class<? extends Date> dtClass;
    private Constructor<? extends Date> ctor;


    public enum AllowWeek { YES, NO; }
    private final DatePeriod[] allowedValues;


    public Class<? extends Date> getDateClass() { return this.dtClass; }

    /**
     * Return a new Date "instance" of the underlying Date class, having added
     *  "i" instances of the bucket-size to the given date.
     * @param d The date to add to.  We will set the data parts below the bucket-size cf
     *     to their min value (so that we "start at the top" of the bucket)
     * @param i The number of bucket-size instances to add
     * @return The resulting date as an instance of the underlying Date class
     */
    public Date addBucketSizeTo(Date d, int i) {
	// The result is an instance of the date class, with the fields below the bucket size at their
	// minimum.
	final Calendar cal = Calendar.getInstance();
	cal.setTime(d);
	this.bucketSize.setToBottomOfNextPeriod(cal, i);
	return makeDateClassInstance(cal.getTime());
    }

    public Date getMaxForInterval(int i) {
	final Date start = this.axisZero;
	final Date end;

	// Each upper bound is the bottom of the following bucket, so it is exclusive. The last bucket
	// of a week histogram ends at dataMax instead.
	if(i == this.nIntervals-1) {	// This is the last bucket.  Short bucket starts at this x value and ends at Max
	    end = this.bucketSize.isWeek() ? this.dataMax : this.addBucketSizeTo(start, i+1);
	} else {	// Ends at the beginning of the next bucket if not the last
	    end = this.addBucketSizeTo(start, i+1);
	}
	return end;
    }


    public Date getMinForInterval(int i) {
	// Lower bounds count from axisMin while upper bounds count from axisZero; for non-week buckets
	// the two are equal.
	if(i < 0) throw new IllegalArgumentException("i="+i);
	Date retval;
	if(i == 0) {
	    retval = this.axisMin;
	    if(this.bucketSize.isWeek()) retval = this.dataMin;		// Special case is the first potentially short week.
	} else {
	    	final Calendar c = Calendar.getInstance();
	    	c.setTime(this.axisMin);
		this.bucketSize.setToBottomOfNextPeriod(c, i);
		retval = this.makeDateClassInstance(c.getTime());
	}
	return retval;
    }

    /**
     * Return the number of intervals the given date range lies in.
     * @param min The low end of the data range
     * @param max The high end of the data range
     * @param pu The DatePeriod (bucketSize) to compute the number of intervals for
     * @return The number of PeriodUnit instances
     *  within this Date range.
     */
    private int computeIntervals(Date min, Date max, final DatePeriod pu, final boolean inclIntervalBarrier) {
	final Calendar cal = Calendar.getInstance();

	cal.setTime(max);    // Want the max date on this particular calendar field boundary
	// With Day buckets, min at 00:00 of day 1 and max at 00:00 of day 3: without the barrier, max
	// becomes day 2 23:59:59.999 and 2 intervals result. With the barrier, the top is day 3
	// 23:59:59.999 and 3 intervals result.
	if(!inclIntervalBarrier) cal.add(Calendar.MILLISECOND, -1);	// Don't start another interval if "max" is right on a boundary
	pu.setToTopOfPeriod(cal);
	cal.getTime();
	// Week counting stops at max itself, matching how the last week bucket is handled.
	final Date theMax = pu.isWeek() ? max : cal.getTime();

	cal.setTime(min);
	pu.setToBottomOfPeriod(cal);
	Date theMin = cal.getTime();
	int ret = 0;
	// Counts whole periods from the bottom of min's period. The result is 0 when that bottom is
	// not before theMax.
	while(theMin.before(theMax)) {
	    pu.setToBottomOfNextPeriod(cal, 1);
	    theMin = cal.getTime();
	    ret++;
	}

	return ret;
    }


        public DateHistInfo(Class<? extends Date> dtClass, final Date min, final Date max) {
    		this(dtClass, min, max, false, AllowWeek.YES);
    	}

        public DateHistInfo(Class<? extends Date> dtClass, final Date dmin, final Date dmax, final boolean inclIntervalBarrier, final AllowWeek allowWeek) {
    	this.dtClass = dtClass;
    	// dtClass must be exactly one of the keys of DATEPERIODS_BY_CLASS, because its period list
    	// is indexed below.
    	this.allowedValues = DATEPERIODS_BY_CLASS.get(dtClass);
    	try {
    	    // The class needs a public (long) constructor, since makeDateClassInstance builds
    	    // every stored date through it.
    	    ctor = this.dtClass.getConstructor(long.class);
    	} catch (SecurityException e) {
    		throw new RuntimeException(e);
    	} catch (NoSuchMethodException e) {
    		throw new RuntimeException(e);
    	} catch (IllegalArgumentException e) {
    		throw new RuntimeException(e);
    	}
    	this.dataMin = this.makeDateClassInstance(dmin);
    	this.dataMax = this.makeDateClassInstance(dmax);

    	// The span is in ms, and the +1 lets a max that sits exactly on a boundary count as
    	// inside. A zero or negative span keeps the smallest allowed period and one interval.
    	final long span = dmax.getTime() - dmin.getTime() + (inclIntervalBarrier ? 1l : 0l);

    	int nIntervals = 1;
    	DatePeriod bucketSize = this.allowedValues[this.allowedValues.length-1];	// Start with the smallest allowed period

    	if(span > 0) {	// Determine the bucket-size to use
		int bsIdx = -1;
		Calendar cal = Calendar.getInstance();
		// Periods are tried largest first. The first one shorter than the span is taken if it
		// yields at least minIntervals buckets; otherwise the next smaller period is used whatever
		// its count. Year's minIntervals of 0 means any span longer than dmin's actual year picks
		// Year, while a 10-day span touching only 2 weeks falls through Week to Day.
		for(DatePeriod u : this.allowedValues) {
		    bsIdx++;
		    if(u.isWeek() && allowWeek == AllowWeek.NO) continue;

		    long ms = u.millis;
		    // Year and Month lengths are measured at dmin's year and month.
		    if(u.actualRangeField != null) ms = u.getActualRangeMillis(dmin, cal);	// Update ms for bucket size gt month
		    if(span > ms) {
			bucketSize = u;
			nIntervals = this.computeIntervals(this.dataMin, this.dataMax, bucketSize, inclIntervalBarrier);
			if(nIntervals >= bucketSize.minIntervals) {
			    break;	// done!
			} else if(bsIdx < this.allowedValues.length-1) {
			    bucketSize = this.allowedValues[bsIdx+1];
			    // continue resumes the loop at that week, which the week check at the top of the
			    // loop skips, so the search goes on to Day.
			    if(bucketSize.isWeek() && allowWeek == AllowWeek.NO) continue;	// weeks not allowed, keep looking
			    nIntervals = this.computeIntervals(this.dataMin, this.dataMax, bucketSize, inclIntervalBarrier);
			    break;
			} else {
			    break;	// Seems we're stuck with what we have
			}
		    }
		}
    	}
    	this.bucketSize = bucketSize;

    	Date min = dmin, max = dmax;
    	final Calendar cal = Calendar.getInstance();

    	// INITIALIZE this
    	cal.setTime(dmin); //  Initially, set to dmin (to get the initial month, maybe)
    	// This is dmin's month before snapping, compared below to see whether the week's Monday
    	// fell in the previous month.
    	final int minMonth0 = cal.get(Calendar.MONTH);
    	this.bucketSize.setToBottomOfPeriod(cal);
    	this.axisZero = this.makeDateClassInstance(cal.getTime());
    	int minMonth = cal.get(Calendar.MONTH);
    	int minYear = cal.get(Calendar.YEAR);
    	min = cal.getTime();

    	cal.setTime(dmax);	    			//  Initially set to dmax
    	this.bucketSize.setToTopOfPeriod(cal);	    	//	Set fields below to end of range
    	max = cal.getTime();
    	final int maxMonth = cal.get(Calendar.MONTH);

    	// For example, if dmin is a Wednesday the 2nd and its Monday falls in the previous month,
    	// axisZero stays on that Monday while axisMin moves to 00:00 on the 1st of dmin's month.
    	if(this.bucketSize.isWeek() && minMonth != minMonth0) {	//  The same week crossed the month boundary so reset to the first day of the next month
    	    cal.setTime(this.axisZero);
    	    cal.add(Calendar.MONTH, 1);	    // Go forward to next Month
    	    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));	// Start at the 1st day of next month
    	    min = cal.getTime();			// New axis-min
    	    minMonth = cal.get(Calendar.MONTH);
    	    minYear = cal.get(Calendar.YEAR);
    	}
    	// The time of day is whatever cal holds here: the top of dmax's week, or 00:00 when the
    	// min was moved above.
    	if(this.bucketSize.isWeek() && minMonth != maxMonth) {	// Max lies in another month: end at the last day of the min month
    	    cal.set(Calendar.YEAR, minYear);
    	    cal.set(Calendar.MONTH, minMonth);
    	    cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));	// Last day of THIS month
    	    max = cal.getTime();
    	}

    	this.axisMin = this.makeDateClassInstance(min);
    	this.axisMax = this.makeDateClassInstance(max);
    	this.nIntervals = nIntervals;
        }

    /**
     * Copies only the millisecond value into a new instance of dtClass, so no calendar fields are
     * zeroed here. Reflective failures are rethrown unchecked.
     */
    private Date makeDateClassInstance(Date d) {
   		final Date ret;
   		try {
   			ret = this.ctor.newInstance(d.getTime());
   		} catch (IllegalArgumentException e) {
   			throw new RuntimeException(e);
   		} catch (InstantiationException e) {
   			throw new RuntimeException(e);
   		} catch (IllegalAccessException e) {
   			throw new RuntimeException(e);
   		} catch (InvocationTargetException e) {
   			throw new RuntimeException(e);
   		}
   		return ret;
       }





    @Override
    public String toString() {
    	// Uses the period's default format, not the per-class one from DP2FORMAT_BY_CLASS.
    	final DateFormat dateFormat = (DateFormat) this.bucketSize.dateFormat.clone();
    	final StringBuilder sb = new StringBuilder(getClass().getName())
    	    .append("( ")
    	    .append(this.nIntervals).append('*').append(this.bucketSize.name())
    	    .append(" : [").append(dateFormat.format(this.axisMin))
    	    .append(" ... ").append(dateFormat.format(this.axisMax))
    	    .append("] from data=[").append(dateFormat.format(this.dataMin))
    	    .append(",").append(dateFormat.format(this.dataMax)).append("]")
    		.append("  )");
    	return sb.toString();
    }

}
