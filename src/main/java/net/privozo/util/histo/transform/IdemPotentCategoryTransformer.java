/*
 * Base for transformers whose bucket value is the datum itself: transform returns its input
 * unchanged and the label is its toString, so subclasses supply only the ordering.
 */
package net.privozo.util.histo.transform;

public abstract class IdemPotentCategoryTransformer<T> extends AbstractCategoryTransformer<T, T>
{
	public IdemPotentCategoryTransformer(Class<?> type, T VALUE_FOR_NULL)
	{
		// The super constructor rejects a null VALUE_FOR_NULL unless it is the
		// ALLOW_VALUE_FOR_NULL_AS_NULL marker.
		super(type, type, VALUE_FOR_NULL);
	}


	/* (non-Javadoc)
	 * @see net.privozo.util.histo.transform.CategoryTransformer#compareBucketItems(java.lang.Object, java.lang.Object)
	 */
	public abstract int compareBucketItems(T v1, T v2);

	/* (non-Javadoc)
	 * @see net.privozo.util.histo.transform.CategoryTransformer#transform(java.lang.Object)
	 */
	public T transform(T datum)
	{
		return datum;
	}


	/* (non-Javadoc)
	 * @see net.privozo.util.histo.transform.CategoryTransformer#transformBucketDatumToLabel(java.lang.Object)
	 */
	public String transformBucketDatumToLabel(T datum)
	{
		return datum.toString();
	}
}
