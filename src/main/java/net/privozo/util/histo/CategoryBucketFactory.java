/*
 * Bucket factory for categorical data that exposes the transformer from raw values to bucket
 * values and can build buckets from a given collection of distinct raw values.
 */
package net.privozo.util.histo;

import java.util.Collection;

import net.privozo.util.histo.bucket.Bucket;
import net.privozo.util.histo.data.DataStore;
import net.privozo.util.histo.transform.CategoryTransformer;

public interface CategoryBucketFactory<DT, BT>
extends BucketFactory<BT>
{
	CategoryTransformer<DT, BT> getCategoryTransformer();

	Bucket<BT>[] createBuckets(
			BT userMin, BT userMax, boolean firstMinInclusive, boolean lastMaxInclusive,
			DataStore<BT> data);

	Bucket<BT>[] createBucketsFromData(DataStore<BT> data);

	Bucket<BT>[] createBucketsUsing(Collection<DT> uniqueValues);
}
