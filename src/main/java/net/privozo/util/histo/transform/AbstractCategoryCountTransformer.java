package net.privozo.util.histo.transform;

import java.util.Collection;

import net.privozo.util.histo.HistoUtil;

/**
 * Counts are the bucket type, so the bucket class is fixed to Integer here.
 */
public abstract class AbstractCategoryCountTransformer<DT> extends AbstractCategoryTransformer<DT, Integer>
{
	/**
	 * Kept here rather than in the superclass, whose copy stays null because super() below passes
	 * no initial values. getInitialValues returns this field.
	 */
	private final Collection<DT> initialValues;


	/**
	 * Our ctor, taking a null value to undergo Count transformation.
	 *
	 * @param dataType		The data type to be counted
	 * @param VALUE_FOR_NULL	The transformed value given to null
	 */
	public AbstractCategoryCountTransformer(Class<?> dataType, Integer VALUE_FOR_NULL)
	{
		this(dataType, null, VALUE_FOR_NULL);
	}


	/**
	 * Our ctor, taking a null value to undergo Count transformation and initial values.
	 *
	 * @param dataType		The data type to be counted
	 * @param initialValues	Values to add to histo even if never seen
	 * @param VALUE_FOR_NULL	The transformed value given to null
	 */
	public AbstractCategoryCountTransformer(Class<?> dataType, Collection<DT> initialValues, Integer VALUE_FOR_NULL)
	{
		// A null VALUE_FOR_NULL is rejected here with IllegalArgumentException.
		super(dataType, Integer.class, VALUE_FOR_NULL);
		this.initialValues = initialValues;
	}


	/* (non-Javadoc)
	 * @see net.privozo.util.histo.transform.CategoryTransformer#compareBucketItems(java.lang.Object, java.lang.Object)
	 */
	public final int compareBucketItems(Integer v1, Integer v2)
	{
		// This method is final, so subclasses cannot change how counts are ordered.
		return HistoUtil.compareBucketItemsUsingValueForNull(v1, v2, getValueForNull());
	}

	
	/* (non-Javadoc)
	 * @see net.privozo.util.histo.transform.CategoryTransformer#getInitialValues()
	 */
	public final Collection<DT> getInitialValues()
	{
		return initialValues;
	}
}
