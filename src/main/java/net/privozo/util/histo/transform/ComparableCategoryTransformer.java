package net.privozo.util.histo.transform;

import java.util.Collection;

import net.privozo.util.histo.HistoUtil;

/**
 * Buckets are the data values themselves, so DT doubles as the bucket type and must be Comparable.
 */
public abstract class ComparableCategoryTransformer<DT extends Comparable<? super DT>> extends AbstractCategoryTransformer<DT,DT>
{
	public ComparableCategoryTransformer(Class<?> type, Class<?> type2, Collection<DT> initialValues, DT VALUE_FOR_NULL)
	{
		super(type, type2, initialValues, VALUE_FOR_NULL);
	}


	/**
	 * Constructs a transformer without a value for null.
	 *
	 * @param type		The data type to be counted
	 * @param type2		The bucket type
	 * @param initialValues		Values to add to histo even if never seen
	 */
	protected ComparableCategoryTransformer(Class<?> type, Class<?> type2, Collection<DT> initialValues)
	{
		// Leaves the value for null unset, so getValueForNull returns null.
		super(type, type2, initialValues);
	}


	/* (non-Javadoc)
	 * @see net.privozo.util.histo.transform.CategoryTransformer#transform(java.lang.Object)
	 */
	public DT transform(final DT datum)
	{
		// Identity: a null datum stays null rather than becoming the value for null.
		return datum;
	}


	/* (non-Javadoc)
	 * @see net.privozo.util.histo.transform.CategoryTransformer#compareBucketItems(java.lang.Object, java.lang.Object)
	 */
	public int compareBucketItems(final DT v1, final DT v2)
	{
		return HistoUtil.compareBucketItemsUsingValueForNull(v1, v2, getValueForNull());
	}
}
