/*
 * Turns one object into a list of category values, and declares how values compare, how a value
 * becomes a label, and a fallback value.
 */
package net.privozo.util.histo;

import java.util.Collection;
import java.util.List;

import net.privozo.util.TypedTransformer;

public interface ManyToOneCategoryTransformer<Many,One> extends TypedTransformer<Many,Collection<One>> {
	@Override
	List<One> transform( Many manyObject );

	int compareBucketItems( One left, One right );

	String transformBucketDatumToLabel( One key );

	One getValueWhenTransformedManyIsNullOrEmpty();

}
