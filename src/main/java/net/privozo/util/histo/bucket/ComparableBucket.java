package net.privozo.util.histo.bucket;

import java.util.Date;

import net.privozo.util.histo.HistoUtil;

/**
 * A <code>Bucket</code> implementation with a range defined by objects which implement 
 * <code>java.util.Comparable</code>.
 * 
 * @param <T>  the comparable object to use as the minimum and maximum values to define this 
 * {@link Bucket}'s range
 */
public class ComparableBucket<T extends Comparable<? super T>> extends AbstractBucket<T> {
	
	/** minimum <code>Bucket</code> element */
	private final T min;
	
	/** maximum <code>Bucket</code> element */
	private final T max;
	
	/**
	 * Only stored and reported here; neither contains nor compareTo looks at it.
	 */
	private final boolean forNullValues;
	

	/**
	 * Creates an instance of this with the given criteria.
	 * @param min  the minimum for this {@link Bucket}
	 * @param max  the maximum for this {@link Bucket}
	 * @param includeMin  whether or not to include the minimum
	 * @param includeMax  whether or not to include the maximum
	 * @param forNullValues  whether this {@link Bucket} is meant for null values
	 */
	public ComparableBucket(T min, T max, boolean includeMin, boolean includeMax, boolean forNullValues) {
		super(includeMin, includeMax);
		this.min = min;
		this.max = max;
		this.forNullValues = forNullValues;
	}
	
	public boolean isForNullValues() {
		return forNullValues;
	}
	
	public T getMinimum() {
		return min;
	}

	public T getMaximum() {
		return max;
	}

	/**
	 * Tests to see if the given value falls within the <i>Bucket</i>'s range, inclusive of
	 * the minimum and/or maximum if according to whether {@link #isIncludingMinumum} and
	 * {@link #isIncludingMaximum} return <code>true</code>, respectively.
	 * @param value  the value in question
	 * @return the return of <code>HistoUtil.isInRange(value, getMinimum(), getMaximum)</code>.
	 */
	public boolean contains(Object value) {

		// The outer catch covers a value that is not Comparable, and the inner one a
		// ClassCastException from HistoUtil.isInRange on an incompatible type. Both report false
		// rather than throwing.
		try {
			Comparable cv = (Comparable)value;
			try {
				return HistoUtil.isInRange(cv, min, max, includeMin, includeMax);
			} catch (ClassCastException e) {
				e.printStackTrace();
				return false;
			}
		} catch (ClassCastException e) {
			e.printStackTrace();
			return false;
		}
		
	}

	

	
	/**
	 * Orders by minimum, then wider range first, then by maximum. Example: [0,10] and [0,5] tie on
	 * minimum; widths 10 and 5 put [0,10] first. A null minimum on this bucket throws
	 * NullPointerException.
	 */
	public int compareTo(Bucket<T> bucket) {
		int c;
		Comparable objMin = getMinimum();
		Comparable oMin = bucket.getMinimum();
		c = objMin.compareTo(oMin);
		if (c == 0) {
			Comparable objMax = getMaximum();
			Comparable oMax = bucket.getMaximum();
			// Only objMax is type-checked; the other three bounds are cast as if they were the
			// same kind.
			if (objMax instanceof Number) {
				Double objRange = ((Number)objMax).doubleValue() - ((Number)objMin).doubleValue();
				Double oRange = ((Number)oMax).doubleValue() - ((Number)oMin).doubleValue();
				c = oRange.compareTo(objRange);
					
			} else if (objMax instanceof java.util.Date) {
				Long objRange = ((Date)objMax).getTime() - ((Date)objMin).getTime();
				Long oRange = ((Date)oMax).getTime() - ((Date)oMin).getTime();
				c = oRange.compareTo(objRange);
					
			}
			// Equal widths, or bound types that are neither Number nor Date, fall back to
			// comparing maximums.
			if (c == 0) { c = objMax.compareTo(oMax); }
			
		}
		return c;
		
	}

	/**
	 * Returns <code>true</code> if the minimum is not <code>null</code> and is
	 * less than the maximum.
	 */
	public boolean isSplittable() {
		// A null minimum is never splittable; the early return avoids calling compareTo on null.
		if (null == getMinimum()) { return false; }
		return getMinimum().compareTo(getMaximum()) < 0;
	}
	
}
