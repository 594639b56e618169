/*
 * Supplies the fixed parts of a category transformer whose bucket values are Integers: the source
 * class and optional initial values given at construction, Integer as the target class, and a
 * required bucket value for null data. Subclasses supply only transform. Comparison of bucket
 * values goes to HistoUtil together with that null value, so missing data is ordered by the
 * configured number.
 */
package net.privozo.util.histo.filter;

import java.util.Collection;

import net.privozo.util.histo.HistoUtil;
import net.privozo.util.histo.transform.CategoryTransformer;

/**
 * Base for cases where the bucketed value will be an Integer
 */
public abstract class AbstractToIntegerCategoryTransformer<T> implements CategoryTransformer<T,Integer> {

	private final Class<?> fromClass;
	private final Collection<T> initialValues;
	private final Integer valueForNull;
	
	public AbstractToIntegerCategoryTransformer(Class<?> fromClass, Integer valueForNull) {
		// No initial values are given, so getInitialValues returns null for objects built this
		// way.
		this(fromClass, null, valueForNull);
	}
	
	public AbstractToIntegerCategoryTransformer(Class<?> fromClass, Collection<T> initialValues, Integer valueForNull) {
		// The null value is required because compareBucketItems passes it to HistoUtil for every
		// comparison.
		if(valueForNull == null)
			throw new IllegalArgumentException("valueForNull may not be null");
		
		this.fromClass = fromClass;
		this.initialValues = initialValues;
		this.valueForNull = valueForNull;
	}
	
	@Override
	public final Class<?> getFromClass() {
		return fromClass;
	}

	@Override
	public final Class<?> getToClass() {
		return Integer.class;
	}

    @Override
	public int compareBucketItems(Integer item1, Integer item2) {
	    return HistoUtil.compareBucketItemsUsingValueForNull(item1, item2, getValueForNull());
	}

	@Override
	public Collection<T> getInitialValues() {
		return initialValues;
	}

	@Override
	public Integer getValueForNull() {
		return valueForNull;
	}

	@Override
	public abstract Integer transform(T fromDatum);

}
