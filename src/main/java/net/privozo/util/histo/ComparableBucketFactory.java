package net.privozo.util.histo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.privozo.util.histo.bucket.Bucket;
import net.privozo.util.histo.bucket.ComparableBucket;
import net.privozo.util.histo.data.DataStore;
import net.privozo.util.histo.transform.ToStringCategoryTransformer;

import org.apache.commons.collections15.Transformer;

public class ComparableBucketFactory<DT extends Comparable<DT>>
implements BucketFactory<DT>
{
	private final Transformer<DT, String> labelTransformer;

	public ComparableBucketFactory(ToStringCategoryTransformer<DT> labelTransformer)
	{
		this.labelTransformer = labelTransformer;
	}

	/**
	 * Builds the label for a bucket from its minimum and maximum.
	 */
	private String createBucketLabel(Bucket<DT> bucket)
	{
		String label;

		final DT minimum = bucket.getMinimum();
		final DT maximum = bucket.getMaximum();

		if (minimum.compareTo(maximum) == 0)
		{
			label = labelTransformer.transform(minimum);
		}
		else
		{
			StringBuilder sb = new StringBuilder();
			sb.append(labelTransformer.transform(minimum)).append(MIN_TO_MAX_DELIM);
			sb.append(labelTransformer.transform(maximum));
			label = sb.toString(); 
		}

		return label;
	}

	public Bucket<DT>[] createBucketsFromData(DataStore<DT> data)
	{
		return createBuckets(null, null, true, true, data);
	}

	/**
	 * Range and inclusivity arguments are not consulted: one single-value bucket is made per
	 * distinct non-null value, ascending by compareTo, after a null bucket when the data has nulls.
	 */
	public Bucket<DT>[] createBuckets(
			DT localMin, DT localMax, boolean firstMinInclusive, boolean lastMaxInclusive,
			DataStore<DT> data)
	{
		// Distinctness comes from equals and hashCode, so DT should keep them consistent with
		// compareTo.
		Set<DT> uniqueValuesNotNull = new HashSet<DT>();

		boolean containsNull = false;
		for (final DT dt : data)
		{
			if (dt == null)
			{
				// Nulls get a bucket of their own, first, as in the Integer and Long factories.
				containsNull = true;
			}
			else
			{
				uniqueValuesNotNull.add(dt);
			}
		}

		// order them
		List<DT> sortedUniqueValues = new ArrayList<DT>(uniqueValuesNotNull);
		final int sz = sortedUniqueValues.size();
		// Example: data 3, 1, 3, null gives the null bucket, [1,1] then [3,3]; empty data gives an
		// empty array.
		Collections.sort(sortedUniqueValues);

		final int nNull = containsNull ? 1 : 0;
		final Bucket<DT>[] buckets = new Bucket[sz + nNull];
		if (containsNull)
		{
			buckets[0] = new ComparableBucket<DT>(null, null, true, true, true);
			buckets[0].setLabel(labelTransformer.transform(null));
		}

		for (int idx=sz; --idx>=0;)
		{
			final DT unique = sortedUniqueValues.get(idx);
			final Bucket<DT> b = new ComparableBucket<DT>(unique, unique, true, true, false);
			b.setLabel(createBucketLabel(b));
			buckets[idx + nNull] = b;
		}

		return buckets;
	}
}
