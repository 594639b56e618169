/*
 * Float-valued histogram table whose rows can be drilled into. A row's bounds and inclusive flags
 * go back to the bucket factory to build finer buckets. Those buckets become the rows of a child
 * model over the same data store, named after the parent row. A top-level model gets its buckets
 * from the factory and the data.
 */
package net.privozo.util.histo.table;

import net.privozo.util.histo.BucketFactory;
import net.privozo.util.histo.bucket.Bucket;
import net.privozo.util.histo.data.DataStore;

public class FloatHistogramTableModel extends HistogramTableModel<Float> {

	private Bucket<Float>[] buckets;
	
	public FloatHistogramTableModel(String name, DataStore<Float> undividedFloatBucket, BucketFactory<Float> bucketFactory) {
		// A null presetBuckets means the four-argument constructor asks the factory for buckets
		// derived from the data.
		this(name, undividedFloatBucket, bucketFactory, null);
	}
	
	public FloatHistogramTableModel(String name, DataStore<Float> undividedFloatBucket, BucketFactory<Float> bucketFactory, Bucket<Float>[] presetBuckets) {
		super(name, bucketFactory, undividedFloatBucket);
		// The preset array is used as given, so changes to it later change this model's rows.
		this.buckets = presetBuckets != null ? presetBuckets : bucketFactory.createBucketsFromData(this.dataStore); 
		// recount runs once the buckets exist, because it fills their counts.
		recount();
	}

	@Override
	protected Bucket[] getBuckets() {
		return buckets;
	}

	@Override
	protected void setBuckets(Bucket[] buckets, int firstRow, int lastRow) {
		this.buckets = buckets;
		// A negative firstRow triggers a full table refresh. Otherwise only the inserted rows
		// firstRow through lastRow are announced.
		if(firstRow < 0)
			fireTableDataChanged();
		else
			fireTableRowsInserted(firstRow, lastRow);
	}
	
	@Override
	protected Bucket[] createInnerBuckets(Bucket clickedParentBucket) {
		@SuppressWarnings("unchecked")
		Bucket<Float> catBucket = (Bucket<Float>)clickedParentBucket;
		Float minimum = catBucket.getMinimum();
		Float maximum = catBucket.getMaximum();
		boolean iMin = catBucket.isIncludingMinumum();
		boolean iMax = catBucket.isIncludingMaximum();

		// The parent's range and edge inclusion are reused, so the child buckets subdivide exactly
		// the clicked row.
		return getBucketFactory().createBuckets(minimum, maximum, iMin, iMax, dataStore);
	}

	@Override
	public HistogramTableModel<Float> createFromRow(String name, int rowIndex) {
		Bucket<Float> clickedParentBucket = buckets[rowIndex];
		// For name "Weights" and a row labelled "1-2", the child is named "Weights: 1-2".
		String tabName = name + ": " + clickedParentBucket.getLabel();
		Bucket<Float>[] sublistBuckets = createInnerBuckets(clickedParentBucket);
		
		HistogramTableModel<Float> childModel = new FloatHistogramTableModel(tabName, this.dataStore, getBucketFactory(), sublistBuckets);
		return childModel;
	}

	@Override
	public int getRowCount() {
		return buckets.length;
	}

	@Override
	public Bucket<Float> getBucket(int column) {
		return buckets[column];
	}
}
