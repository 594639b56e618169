/*
 * Base for transformers that map one datum to a list of bucket values, so one datum can be counted
 * under several buckets; subclasses supply the mapping, bucket ordering, labels and the value used
 * when the mapping yields nothing.
 */
package net.privozo.util.histo.transform;

import java.util.Collection;
import java.util.List;

import net.privozo.util.AbstractTypedTransformer;
import net.privozo.util.histo.ManyToOneCategoryTransformer;

public abstract class AbstractManyToOneCategoryTransformer<Many,One> extends AbstractTypedTransformer<Many, Collection<One>> implements ManyToOneCategoryTransformer<Many,One>
{
	public AbstractManyToOneCategoryTransformer(Class<?> dataType, Class<?> bucketType)
	{
		super(dataType, bucketType);
	}


	/**
	 * The return type narrows the inherited Collection<One> result to a List.
	 */
	public abstract List<One> transform(Many datum);


	public abstract int compareBucketItems(One v1, One v2);

	public abstract String transformBucketDatumToLabel(One datum);


	/* (non-Javadoc)
	 * @see net.privozo.util.histo.ManyToOneCategoryTransformer#getValueWhenTransformedManyIsNullOrEmpty()
	 */
	public abstract One getValueWhenTransformedManyIsNullOrEmpty();
}
