package net.privozo.util.histo.transform;

import java.util.Collection;

import net.privozo.util.histo.HistoUtil;

public class ToStringCategoryTransformer<T> extends AbstractCategoryTransformer<T,String>
{
	/**
	 * Used by the constructors that take no null representation.
	 */
	public static final String DEFAULT_VALUE_FOR_NULL = "<null>";


	public ToStringCategoryTransformer(Class<?> type)
	{
		this(type, null, DEFAULT_VALUE_FOR_NULL);
	}


	/**
	 * Constructs a transformer to count data of specified type.
	 *
	 * @param type The type of objects to count
	 * @param nullRepresentation The value given to null
	 */
	public ToStringCategoryTransformer(Class<?> type, String nullRepresentation)
	{
		this(type, null, nullRepresentation);
	}


	public ToStringCategoryTransformer(Class<?> type, Collection<T> initialValues)
	{
		this(type, initialValues, DEFAULT_VALUE_FOR_NULL);
	}


	public ToStringCategoryTransformer(Class<?> type, Collection<T> initialValues, String nullRepresentation)
	{
		// A null nullRepresentation throws IllegalArgumentException.
		super(type, String.class, initialValues, nullRepresentation);
	}


	/* (non-Javadoc)
	 * @see net.privozo.util.histo.transform.CategoryTransformer#compareBucketItems(java.lang.Object, java.lang.Object)
	 */
	public int compareBucketItems(final String v1, final String v2)
	{
		return HistoUtil.compareBucketItemsUsingValueForNull(v1, v2, getValueForNull());
	}


	/* (non-Javadoc)
	 * @see net.privozo.util.histo.transform.CategoryTransformer#transform(java.lang.Object)
	 */
	public String transform(T datum)
	{
		// A datum whose toString equals the null representation shares the null bucket. With the
		// default, for example, the string "<null>" lands there.
		return datum == null ? getValueForNull() : datum.toString();
	}


	/* (non-Javadoc)
	 * @see net.privozo.util.histo.transform.CategoryTransformer#transformBucketDatumToLabel(java.lang.Object)
	 */
	public String transformBucketDatumToLabel(String datum)
	{
		// Null buckets are labelled with the null representation. Other strings are their own
		// label.
		return datum == null ? getValueForNull() : datum;
	}
}
