/*
 * Counts enum constants as their own buckets and labels each by its toString, or by a caller-given
 * label when the bucket value is null.
 */
package net.privozo.util.histo.transform;

import java.util.Collection;

public class EnumCategoryTransformer<E extends Enum<E>> extends ComparableCategoryTransformer<E>
{
	private final String labelValueForNull;

	public EnumCategoryTransformer(final Class<?> type, final Collection<E> initialValues, final String labelValueForNull)
	{
		// Data and bucket type are the same, and the constructor without a value for null is used,
		// so a null datum passes through transform as null.
		super(type, type, initialValues);
		if(labelValueForNull == null)
		{
			throw new IllegalArgumentException("labelValueForNull is null");
		}
		this.labelValueForNull = labelValueForNull;
	}


	/* (non-Javadoc)
	 * @see net.privozo.util.histo.transform.CategoryTransformer#transformBucketDatumToLabel(java.lang.Object)
	 */
	public String transformBucketDatumToLabel(final E v)
	{
		return v == null ? labelValueForNull : v.toString();
	}
}
