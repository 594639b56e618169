/*
 * Date bucket that carries the period info it was cut from; that info decides whether the bucket
 * spans a week and whether it can be split further.
 */
package net.privozo.util.histo;

import java.util.Date;

import net.privozo.util.histo.bucket.ComparableBucket;

public class DateBucket
extends ComparableBucket<Date>
{
	public final DateHistInfo dateHistInfo;
	
	public DateBucket(
			Date min, Date max, boolean minInclusive, boolean maxInclusive,
			DateHistInfo dateHistInfo)
	{
		// A null period info marks this as the bucket for null values.
		super(min, max, minInclusive, maxInclusive, dateHistInfo==null);
		this.dateHistInfo = dateHistInfo;
	}
	
	public boolean isWeek()
	{
		return (dateHistInfo != null && dateHistInfo.bucketSize.isWeek());
	}
	
	@Override
	public boolean isSplittable()
	{
		if (null == this.getMinimum())
		{
			// This is the bucket that is used for null values
			
			return false;
		}
		if (dateHistInfo != null && !dateHistInfo.bucketSize.isLowest())
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
