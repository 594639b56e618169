package net.privozo.util.histo.bucket;

/**
 * A <code>Bucket</code> is essentially a tally mark identifier for 
 * <code>Comparable</code> objects that help show relative numbers that fall between the
 * <code>Bucket</code>'s bounds.
 */
public interface Bucket<DT> extends Comparable<Bucket<DT>> {
	/**
	 * Retrieves a label for this <code>Bucket</code>.
	 * @return a label for this bucket
	 */
	String getLabel();
	
	/**
	 * This method must be implemented to set a label for this
	 * <code>Bucket</code>.
	 * @param label the label for this <code>Bucket</code>
	 */
	void setLabel(String label);

	/**
	 * Retrieves the number of <code>Comparable</code>s that have been tallied in this 
	 * <code>Bucket</code>.
	 * @return the number of items that have fallen into this <code>Bucket</code>'s bounds
	 * @see #setTallyCount(int)
	 */
	int getTallyCount();

	/**
	 * Sets the number of <code>Comparable</code>s that have been tallied in this <code>Bucket</code> 
	 * to <code>count</code>.
	 * @param count  the number to set as the tally counter for this <code>Bucket</code>
	 * @see #getTallyCount()
	 */
	void setTallyCount(int count);

	/**
	 * Determines whether or not this <code>Bucket</code> considers its minimum value part of its 
	 * number range.  
	 * @return if this <code>Bucket</code> considers its minimum inclusive (part of its range)
	 * @see #isIncludingMaximum()
	 */
	boolean isIncludingMinumum();

	/**
	 * Determines whether or not this <code>Bucket</code> considers its maximum value part of its 
	 * number range.
	 * @return if this <code>Bucket</code> considers its maximum inclusive (part of its range)
	 * @see #isIncludingMinumum()
	 */
	boolean isIncludingMaximum();

	/**
	 * Retrieves this Bucket's defined minimum.  Please note that whether or not the minimum
	 * is to be considered part of this <code>Bucket</code>'s range is defined by
	 * <code>this.isIncludingMinumum()</code>; see {@link #isIncludingMinumum()}
	 * @return the mimumum value defined to describe this <code>Bucket</code>'s range
	 */
	DT getMinimum();
	
	/**
	 * Retrieves this Bucket's defined maximum.  Please note that whether or not the maximum
	 * is to be considered part of this <code>Bucket</code>'s range is defined by
	 * <code>this.isIncludingMaximum()</code>; see {@link #isIncludingMaximum()}
	 * @return the mximum value defined to describe this <code>Bucket</code>'s range
	 */
	DT getMaximum();
	
	/**
	 * Determines whether or not this <code>Bucket</code>'s given <code>range</code> contains the 
	 * specified <code>value</code>, taking into account the implementing type's definition of
	 * inclusion of the minimum value (defined by <code>this.isIncludingMinumum()</code>) and maximum
	 * value (defined by <code>this.isIncludingMaximum()</code>).
	 * @param value  the value in question
	 * @return <code>true</code> if the specified <code>value</code> falls within the range defined 
	 * by this implementing <code>Bucket</code>'s minimum and maximum
	 */
	boolean contains(Object value);
	
	/**
	 * The <code>Bucket</code> must be splittable before it can be split.  This
	 * method defines whether or not this can occur.  As an example, if the range
	 * is zero, the <i>Bucket</i> is not splittable.
	 * @return if this <i>Bucket</i> is splittable
	 */
	boolean isSplittable();
	
}
