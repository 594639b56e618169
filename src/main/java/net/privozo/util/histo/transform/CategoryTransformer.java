package net.privozo.util.histo.transform;

import java.util.Collection;

import net.privozo.util.TypedTransformer;

/**
 * DT is the raw datum type and BT the bucket value type. getInitialValues may return null.
 * Implementations here return null when built without initial values.
 */
public interface CategoryTransformer<DT,BT> extends TypedTransformer<DT, BT>
{
	/**
	 * Transforms a datum into the bucket value it is counted under.
	 * 
	 * @param datum transformed datum NOT bucket datum
	 *
	 * @return The transformed datum
	 */
	public abstract BT transform(DT datum);


	/**
	 * Compares two bucket values, used to order the buckets.
	 */
	public abstract int compareBucketItems(BT v1, BT v2);


	/**
	 * Returns the display label for a bucket value.
	 */
	public abstract String transformBucketDatumToLabel(BT datum);


	/**
	 * Returns the values to add to the histogram even if never seen.
	 * 
	 * @see #getValueForNull()
	 */
	public Collection<DT> getInitialValues();


	/**
	 * Obtain value to be used when null is transformed.
	 * @return The value for null
	 */
	public BT getValueForNull();
}
