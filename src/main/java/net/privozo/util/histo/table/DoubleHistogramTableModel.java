/*
 * Double-valued histogram table whose rows can be drilled into. createInnerBuckets asks the bucket
 * factory to split one row's range using that row's bounds and inclusive flags. createFromRow
 * wraps those buckets in a child model that shares the data store and is named after the parent
 * row. Without preset buckets, the factory builds buckets from the data.
 */
package net.privozo.util.histo.table;

import net.privozo.util.histo.BucketFactory;
import net.privozo.util.histo.bucket.Bucket;
import net.privozo.util.histo.data.DataStore;

public class DoubleHistogramTableModel extends HistogramTableModel<Double> {

	private Bucket<Double>[] buckets;
	
	public DoubleHistogramTableModel(String name, DataStore<Double> undividedDoubleBucket, BucketFactory<Double> bucketFactory) {
		// No preset buckets are passed, so the buckets are built from the data store.
		this(name, undividedDoubleBucket, bucketFactory, null);
	}
	
	public DoubleHistogramTableModel(String name, DataStore<Double> undividedDoubleBucket, BucketFactory<Double> bucketFactory, Bucket<Double>[] presetBuckets) {
		super(name, bucketFactory, undividedDoubleBucket);
		// The constructor keeps presetBuckets as given, so the caller's array becomes this model's
		// rows.
		this.buckets = presetBuckets != null ? presetBuckets : bucketFactory.createBucketsFromData(this.dataStore); 
		// recount must follow bucket assignment because it counts into these buckets.
		recount();
	}

	@Override
	protected Bucket[] getBuckets() {
		return buckets;
	}

	@Override
	protected void setBuckets(Bucket[] buckets, int firstRow, int lastRow) {
		this.buckets = buckets;
		if(firstRow < 0)
			fireTableDataChanged();
		else
			fireTableRowsInserted(firstRow, lastRow);
	}
	
	@Override
	protected Bucket[] createInnerBuckets(Bucket clickedParentBucket) {
		@SuppressWarnings("unchecked")
		Bucket<Double> catBucket = (Bucket<Double>)clickedParentBucket;
		Double minimum = catBucket.getMinimum();
		Double maximum = catBucket.getMaximum();
		boolean iMin = catBucket.isIncludingMinumum();
		boolean iMax = catBucket.isIncludingMaximum();

		// Both bounds and inclusive flags come from the parent, so a value on an excluded parent
		// edge stays outside the child buckets too.
		return getBucketFactory().createBuckets(minimum, maximum, iMin, iMax, dataStore);
	}

	@Override
	public HistogramTableModel<Double> createFromRow(String name, int rowIndex) {
		Bucket<Double> clickedParentBucket = buckets[rowIndex];
		// For name "Prices" and a row labelled "0-10", the child is named "Prices: 0-10".
		String tabName = name + ": " + clickedParentBucket.getLabel();
		Bucket<Double>[] sublistBuckets = createInnerBuckets(clickedParentBucket);
		
		// The child gets the same data store object, limited only by its preset buckets.
		HistogramTableModel<Double> childModel = new DoubleHistogramTableModel(tabName, this.dataStore, getBucketFactory(), sublistBuckets);
		return childModel;
	}

	@Override
	public int getRowCount() {
		return buckets.length;
	}

	@Override
	public Bucket<Double> getBucket(int column) {
		return buckets[column];
	}
}
