/*
 * Cuts a date range into period-sized histogram buckets with readable labels. When no full range
 * is given, each date is first normalized by setting the calendar fields listed for the date class
 * to their listed values. The normalized data is then scanned for its minimum, maximum and null
 * count. A DateHistInfo built from the range, the date class and the week setting supplies the
 * interval count and each interval's bounds. createBucketsFromHistInfo turns these into
 * DateBuckets, with an optional leading bucket for nulls.
 */
package net.privozo.util.histo;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.privozo.util.histo.bucket.Bucket;
import net.privozo.util.histo.data.DataStore;
import net.privozo.util.histo.data.TransformingDataStore;

import org.apache.commons.collections15.Transformer;

public class DateBucketFactory
implements BucketFactory<Date>
{
	private static final boolean DEBUG = false;

	private final DateFormat dateFormat;
	private DateHistInfo.AllowWeek allowWeek = DateHistInfo.AllowWeek.YES;
	private Class<? extends Date> dtClass;
	private final DateHistInfo.ZeroValue[] calendarFieldsToZero;
	private final Transformer<Date, Date> calendarFieldZeroingTransformer;
	private final String labelForNull;

	public DateBucketFactory(Class<? extends Date> dtClass, String labelForNull)
	{
		this(dtClass, null, labelForNull, DateHistInfo.AllowWeek.YES);
	}
	
	public DateBucketFactory(Class<? extends Date> dtClass, DateFormat dateFormat, String labelForNull)
	{
		this(dtClass, dateFormat, labelForNull, DateHistInfo.AllowWeek.YES);
	}
	
	public DateBucketFactory(Class<? extends Date> dtClass, DateFormat dateFormat, String labelForNull, DateHistInfo.AllowWeek allowWeek)
	{
		this.dateFormat = (dateFormat == null ? DateFormat.getDateInstance() : dateFormat);
		this.labelForNull = labelForNull;
		this.allowWeek = allowWeek;
		this.dtClass = dtClass;
		this.calendarFieldsToZero = DateHistInfo.CALENDAR_FIELDS_TO_ZERO_BY_DATE_CLASS.get(dtClass);

		// The anonymous transformer keeps one Calendar and reuses it on every call, resetting it
		// from the input date first.
		this.calendarFieldZeroingTransformer = new Transformer<Date, Date>()
		{
			Calendar c = Calendar.getInstance();
			
			public Date transform(Date d)
			{
				if (d != null && calendarFieldsToZero.length > 0)
				{
					c.setTime(d);
					for (DateHistInfo.ZeroValue zv : calendarFieldsToZero)
					{
						// Each listed field is overwritten with its listed value, so dates that
						// differ only in those fields map to equal results.
						c.set(zv.calendarField, zv.zeroValue);
					}
					d = c.getTime();
				}
				return d;
			}
		};
	}

	private String getLabelForNull()
	{
		return labelForNull;
	}

	public Transformer<Date, Date> getCalendarFieldZeroingTransformer()
	{
		return calendarFieldZeroingTransformer;
	}


	public DateHistInfo.AllowWeek getAllowWeek()
	{
		return allowWeek;
	}

	public void setAllowWeek(DateHistInfo.AllowWeek allowWeek)
	{
		this.allowWeek = allowWeek;
	}

	/**
	 * Null-value DateBuckets get labelForNull, week buckets get a start-to-end range, other
	 * DateBuckets get just their formatted start, and any other bucket gets its start through the
	 * factory's own dateFormat or labelForNull.
	 */
	private String createBucketLabel(
			Bucket<Date> bucket, boolean bucketIsLastIndex)
	{
		String label;

		final Date min = bucket.getMinimum();

		DateBucket db = null;
		if (bucket instanceof DateBucket)
		{
			db = (DateBucket)bucket;
		}

		if (db != null)
		{

			if (db.isForNullValues())
			{
				label = getLabelForNull();
			}
			else
			{
				int pp = 0;

				boolean isWeek = db.isWeek();

				Map<DateHistInfo.DatePeriod,DateFormat> dp2Format = DateHistInfo.DP2FORMAT_BY_CLASS.get(dtClass);
				DateFormat df = dp2Format.get(db.dateHistInfo.bucketSize);
				// A missing format for this period size is reported, replaced by the period's
				// builtin format and stored in the shared per-class map, so later labels for that
				// size find it without a warning.
				if (df == null)
				{
					System.err.println("WARNING: DateBucketFactory.createBucketLabel("+bucket+
							"): null dateFormat for"+
							" DateBucket.dateHistInfo.bucketSize="+db.dateHistInfo.bucketSize);
					System.err.println("Defaulting to builtin dateFormat");

					df = db.dateHistInfo.bucketSize.getDateFormat();
					dp2Format.put(db.dateHistInfo.bucketSize, df);
				}
				// DateFormat instances are mutable and unsynchronized; formatting with a clone
				// keeps the cached shared instance out of this call.
				df = (DateFormat) df.clone();

				StringBuilder sb = new StringBuilder();
				if (isWeek)
				{
					sb.append(' ');
					sb.append(df.format(min));

					sb.append(MIN_TO_MAX_DELIM);

					final Date max = bucket.getMaximum();
					if (DEBUG) sb.append(" <").append(max).append(">");
					// The flag is the bucket's maxInclusive. An exclusive max is the first day of
					// the next interval, so the label ends one day earlier: an exclusive max on
					// the 8th shows as the 7th.
					if (bucketIsLastIndex)
					{
						// include the max
						sb.append(df.format(max));
					}
					else
					{
						// we need the day before the max
						Calendar c = Calendar.getInstance();
						c.setTime(max);
						c.add(Calendar.DAY_OF_MONTH, -1);
						sb.append(df.format(c.getTime()));
					}
				}
				else
				{
					sb.append(df.format(min));
				}
				label = sb.toString();
			}
		}
		else
		{
			// we don't have a DateBucket, so just use the min
			if (min == null)
			{
				label = getLabelForNull();
			}
			else
			{
				label = dateFormat.format(min);
			}
		}

		return label;
	}

	public Bucket<Date>[] createBucketsFromData(DataStore<Date> data)
	{
		// Both range ends are null, so createBuckets replaces these inclusivity flags with true.
		return createBuckets(null, null, true, false, data);
	}

	public Bucket<Date>[] createBuckets(
			Date userMin, Date userMax, boolean firstMinInclusive, boolean lastMaxInclusive,
			DataStore<Date> data)
	{
		Bucket<Date>[] buckets;

		boolean minInclusive = firstMinInclusive;
		boolean maxInclusive = lastMaxInclusive;

		boolean containsNull = false;
		DateHistInfo histInfo;
		// The given range is used only when both ends are non-null; in that case nulls are not
		// counted and no null bucket is made.
		if (userMin != null && userMax != null)
		{
			// user provided the histogram range
			histInfo = new DateHistInfo(dtClass, userMin, userMax, maxInclusive, allowWeek);
		}
		else
		{
			// scan for the min and max of the data
			Date[] minMax = new Date[2];
			// The scan sees the dates with their fields already zeroed, so the minimum and maximum
			// fall on those normalized values.
			DataStore<Date> bvDates = new TransformingDataStore<Date,Date>("d", data, calendarFieldZeroingTransformer);
			int numNullValues = HistoUtil.scanDataForMinMax(bvDates, minMax);
			
			containsNull = numNullValues > 0;

			Date min = minMax[0];
			Date max = minMax[1];
			
			
			// A null minimum means the data has no non-null values, so the range collapses to the
			// current time.
			if (min == null)
			{
				// no data; just make 'em up
				Date now = new Date();
				histInfo = new DateHistInfo(dtClass, now, now, true, allowWeek);
			}
			else
			{
				histInfo = new DateHistInfo(dtClass, min, max, true, allowWeek);
			}
			// First and last are always inclusive when the range comes from the data.
			minInclusive = true;
			maxInclusive = true;
		}

		buckets = createBucketsFromHistInfo(minInclusive, maxInclusive, histInfo, containsNull);

		return buckets;
	}

	/**
	 * Only the first interval can get an exclusive minimum and only the last an inclusive maximum.
	 * For example, three intervals with flags false and true give bounds of (excl, excl), (incl,
	 * excl) and (incl, incl).
	 */
	public Bucket<Date>[] createBucketsFromHistInfo(
			boolean firstMinInclusive,
			boolean lastMaxInclusive,
			DateHistInfo histInfo,
			boolean hasNullBucket)
	{
		final Bucket<Date>[] buckets;
		boolean minInclusive = firstMinInclusive;
		boolean maxInclusive = lastMaxInclusive;
		final int numNullBuckets;
		if (hasNullBucket)
		{
			numNullBuckets = 1;
		}
		else
		{
			numNullBuckets = 0;
		}
		
		// build the histogram buckets
		int numBuckets = histInfo.nIntervals + numNullBuckets;
		System.out.println("DateBucketFactory creating " + numBuckets + " buckets for histInfo="+histInfo);
		List<Bucket<Date>> bucketList = new ArrayList<Bucket<Date>>(numBuckets);
		int idx;
		if (hasNullBucket)
		{
			// A null DateHistInfo makes this a null-value bucket, which is labeled with
			// labelForNull.
			Bucket<Date> nullBucket = createOneBucket(null, null, true, true, null);
			bucketList.add(nullBucket);
		}
		for (idx=0; idx<histInfo.nIntervals; idx++)
		{
			Date minDate = histInfo.getMinForInterval(idx);
			Date maxDate = histInfo.getMaxForInterval(idx);

			boolean bucketIsLastIndex = (idx == histInfo.nIntervals-1);
			Bucket<Date> bucket = createOneBucket(
					minDate, maxDate, minInclusive, (maxInclusive && bucketIsLastIndex), histInfo);
			bucketList.add(bucket);

			// second and all subsequent buckets have an inclusive min value
			minInclusive = true;
		}
		// The array's runtime type is DateBucket[], so any other Bucket returned by an overriding
		// createOneBucket would throw ArrayStoreException.
		buckets = bucketList.toArray(new DateBucket[bucketList.size()]);

		return buckets;
	}

	protected Bucket<Date> createOneBucket(
			Date minDate, Date maxDate, boolean minInclusive, boolean maxInclusive,
			DateHistInfo histInfo)
	{
		Bucket<Date> bucket = new DateBucket(minDate, maxDate, minInclusive, maxInclusive, histInfo);
		bucket.setLabel(createBucketLabel(bucket, maxInclusive));

		return bucket;
	}
}
