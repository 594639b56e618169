/*
 * Contract for building histogram bucket arrays from a data store, over the data's own range or a
 * given one.
 */
package net.privozo.util.histo;

import net.privozo.util.histo.bucket.Bucket;
import net.privozo.util.histo.data.DataStore;

public interface BucketFactory<BT>
{
	/**
	 * The separator can be overridden through a system property named after this interface.
	 */
	public static final
	String MIN_TO_MAX_DELIM = System.getProperty(BucketFactory.class.getName()+".MIN_TO_MAX_DELIM", " ... ");

	Bucket<BT>[] createBucketsFromData(DataStore<BT> data);

	Bucket<BT>[] createBuckets(
			BT userMin, BT userMax, boolean firstMinInclusive, boolean lastMaxInclusive,
			DataStore<BT> data);
}
