package net.privozo.util.histo;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import net.privozo.util.Util;
import net.privozo.util.histo.bucket.AbstractBucket;
import net.privozo.util.histo.bucket.Bucket;
import net.privozo.util.histo.data.DataStore;
import net.privozo.util.histo.transform.CategoryTransformer;

/**
 * Short-cut bucket factory for staring-point use cases. This factory simply creates
 * one bucket for every distinct value in the given dataStore.
 *
 * @param <DT> The data item type found in the DataStores
 * @param <BT> The bucket data item type, typically some kind of key.
 */
public class DefaultCategoryBucketFactory<DT, BT> implements CategoryBucketFactory<DT, BT> {
	/**
	 * Supplies the initial values, the labels, the null substitute and the bucket ordering.
	 */
	private final CategoryTransformer<DT, BT> categoryTransformer;

	/**
	 * Constructor provides the required category-transformer,
	 * which this instance will later fetch through the same accessor as is inherited
	 * from CategoryBucketFactory.
	 *
	 * @param categoryTransformer CategoryTransformer to hold.
	 */
	public DefaultCategoryBucketFactory(final CategoryTransformer<DT, BT> categoryTransformer) {
		this.categoryTransformer = categoryTransformer;
	}

	/** {@inheritDoc} */
	@Override
	public CategoryTransformer<DT, BT> getCategoryTransformer() { return this.categoryTransformer; }


	/** {@inheritDoc} */
	@Override
	public Bucket<BT>[] createBuckets(BT min, BT max, boolean showEmptyLowBucket, boolean showEmptyHighBucket, final DataStore<BT> dataStoreSample) {
		// min, max and the empty-bucket flags are not used.
		return createBucketsFromData(dataStoreSample);
	}

	@SuppressWarnings("unchecked")
	@Override
	public Bucket<BT>[] createBucketsFromData(DataStore<BT> dataStore) {
		// Values here are already bucket data, so no transform is applied. Duplicates collapse to
		// one bucket through equals and hashCode, and each label is built once per distinct value.
		final Map<BT, CategoryBucket> bucketMap = new HashMap<BT, DefaultCategoryBucketFactory<DT, BT>.CategoryBucket>();
		// The transformer's initial values get buckets even if never seen in the data.
		Collection<DT> x = this.categoryTransformer.getInitialValues();
		if(x != null) for(Bucket<BT> b : this.createBucketsUsing(x)) bucketMap.put(b.getMinimum(), (CategoryBucket)b);
		for(BT value : dataStore) {
			// null is replaced by the transformer's null value, so nulls share one bucket under
			// that value.
			if(value == null) value = (BT)this.categoryTransformer.getValueForNull();
			CategoryBucket existing = bucketMap.get(value);
			if(existing == null) {
				final String label = this.categoryTransformer.transformBucketDatumToLabel(value);
				CategoryBucket bucket = new CategoryBucket(value);
				bucket.setLabel(label);
				bucketMap.put(value, bucket);
			}
		}
		return getSortedBuckets(bucketMap.values());
	}


	/** {@inheritDoc} */
	@SuppressWarnings("unchecked")
	@Override
	public Bucket<BT>[] createBucketsUsing(final Collection<DT> values) {
		final Map<BT, CategoryBucket> bucketMap = new HashMap<BT, DefaultCategoryBucketFactory<DT, BT>.CategoryBucket>();
		for(DT value : values) {
			// Values that transform to the same bucket datum share one bucket.
			BT bucketData = this.categoryTransformer.transform(value);
			if (bucketData == null) bucketData = (BT)categoryTransformer.getValueForNull();
			CategoryBucket existing = bucketMap.get(bucketData);
			if(existing == null) {
				final String label = categoryTransformer.transformBucketDatumToLabel(bucketData);
				CategoryBucket bucket = new CategoryBucket(bucketData);
				bucket.setLabel(label);
				bucketMap.put(bucketData, bucket);
			}
		}
		return getSortedBuckets(bucketMap.values());
	}

	/**
	 * Useful method for getting a sorted array of this bucket from the incoming collection.
	 * The point here is that we start with a Collection generated from the Map-Values()
	 * and convert to a sorted array.
	 *
	 * @param cbs The buckets to sort
	 */
	private Bucket<BT>[] getSortedBuckets(final Collection<CategoryBucket> cbs) {
	    	@SuppressWarnings({"unchecked", "rawtypes"})
		final Bucket<BT>[] ret = cbs.toArray(new Bucket[cbs.size()]);
		// HashMap order is unspecified. Sorting through compareTo fixes the order using the
		// transformer's compareBucketItems.
		Arrays.sort(ret);
		return ret;
	}


	/**
	 * A bucket holding exactly one value, so its minimum and maximum are the same and it is never
	 * splittable.
	 */
	class CategoryBucket extends AbstractBucket<BT> {
		private BT value;
		CategoryBucket(BT value) {
			super(true, true);
			this.value = value;
		}
		@Override
		public boolean contains(Object o) { return Util.safeEquals(this.value, o); }
		@Override
		public BT getMaximum() { return value; }
		@Override
		public BT getMinimum() { return value; }
		@Override
		public int compareTo(Bucket<BT> o) {
			return DefaultCategoryBucketFactory.this.categoryTransformer.compareBucketItems(this.getMinimum(), o.getMinimum());
		}
		@Override
		public boolean isSplittable() { return false; }
	}

}
