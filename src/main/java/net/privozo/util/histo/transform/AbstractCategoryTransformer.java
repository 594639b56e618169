package net.privozo.util.histo.transform;

import java.util.Collection;

import net.privozo.util.AbstractTypedTransformer;

public abstract class AbstractCategoryTransformer<DT, BT> extends AbstractTypedTransformer<DT, BT> implements CategoryTransformer<DT,BT>
{
	/**
	 * Identity sentinel. Passed (cast to BT) as the value for null, it leaves VALUE_FOR_NULL null
	 * instead of throwing. Only this exact instance matches.
	 */
	protected final static Object ALLOW_VALUE_FOR_NULL_AS_NULL = new Object();


	/**
	 * Null only when built by the protected constructor or with ALLOW_VALUE_FOR_NULL_AS_NULL.
	 */
	private final BT VALUE_FOR_NULL;
	private final Collection<DT> initialValues;


	/**
	 * Our ctor, taking a null value to undergo Count transformation.
	 *
	 * @param dataType		The data type to be counted
	 * @param bucketType		The types of the transformed objects, i.e. the type
	 * 					represented by each bucket and the type used to
	 * 					compare buckets
	 * @param VALUE_FOR_NULL	The transformed value given to null.  This must
	 * 					not be null.  However, if for some reason you
	 * 					want to override this behaviour using a subclass
	 * 					of this existing CategoryTransformer
	 * 					implementation, simply pass in the
	 * 					special AbstractCategoryTransformer.ALLOW_VALUE_FOR_NULL_AS_NULL
	 * 					object.
	 *
	 * @throws IllegalArgumentException if VALUE_FOR_NULL is null
	 */
	public AbstractCategoryTransformer(Class<?> dataType, Class<?> bucketType, BT VALUE_FOR_NULL)
	{
		// Delegates with no initial values, so the null check below still applies.
		this(dataType, bucketType, null, VALUE_FOR_NULL);
	}


	/**
	 * Constructs a transformer without a value for null.
	 *
	 * @param dataType		The data type to be counted
	 * @param bucketType		The types of the transformed objects
	 * @param initialValues		Values to add to histo even if never seen
	 */
	protected AbstractCategoryTransformer(Class<?> dataType, Class<?> bucketType, Collection<DT> initialValues)
	{
		// Skips the null check, so getValueForNull returns null for transformers built this way.
		super(dataType, bucketType);
		this.initialValues = initialValues;
		this.VALUE_FOR_NULL = null;
	}


	/**
	 * Our ctor, taking a null value to undergo Count transformation and initial values.
	 *
	 * @param dataType		The data type to be counted
	 * @param bucketType		The types of the transformed objects, i.e. the type
	 * 					represented by each bucket and the type used to
	 * 					compare buckets
	 * @param initialValues		Values to add to histo even if never seen
	 * @param bucketValueForNull	The transformed value given to null
	 *
	 * @throws IllegalArgumentException if bucketValueForNull is null
	 */
	public AbstractCategoryTransformer(Class<?> dataType, Class<?> bucketType, Collection<DT> initialValues, BT bucketValueForNull)
	{
		super(dataType, bucketType);
		this.initialValues = initialValues;
		// Compared by reference before the null test, because the sentinel itself is not null.
		if(bucketValueForNull == ALLOW_VALUE_FOR_NULL_AS_NULL)
		{
			VALUE_FOR_NULL = null;
		}
		else if(bucketValueForNull == null)
		{
			throw new IllegalArgumentException("valueForNull may not be null");
		}
		else
		{
			VALUE_FOR_NULL = bucketValueForNull;
		}
	}


	/* (non-Javadoc)
	 * @see net.privozo.util.histo.transform.CategoryTransformer#getInitialValues()
	 */
	public Collection<DT> getInitialValues()
	{
		return initialValues;
	}

	/* (non-Javadoc)
	 * @see net.privozo.util.histo.transform.CategoryTransformer#getValueForNull()
	 */
	public BT getValueForNull()
	{
		return VALUE_FOR_NULL;
	}
}
