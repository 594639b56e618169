/*
 * Histogram table for any Comparable type. Its rows are built once by the bucket factory from the
 * whole data store, and counts are filled by recount at the end of construction. Row expansion and
 * child models are not supported; both throw UnsupportedOperationException.
 */
package net.privozo.util.histo.table;

import net.privozo.util.histo.BucketFactory;
import net.privozo.util.histo.bucket.Bucket;
import net.privozo.util.histo.data.DataStore;

public class ComparableHistogramTableModel<DT extends Comparable<? super DT>> extends HistogramTableModel<DT> {

	private Bucket<DT>[] buckets;
	
	public ComparableHistogramTableModel(String name, DataStore<DT> dataStore, BucketFactory<DT> bucketFactory) {
		super(name, bucketFactory, dataStore);
		
		// No bounds are given, and both ends are marked as included, so the factory works from the
		// data store alone.
		this.buckets = bucketFactory.createBuckets(null, null, true, true, this.dataStore);
		// recount runs after buckets are assigned, because counting needs the bucket array.
		recount();
	}

	@Override
	public int getRowCount() {
		return buckets.length;
	}

	@Override
	public Bucket<DT> getBucket(int column) {
		return buckets[column];
	}

	@Override
	protected Bucket[] getBuckets() {
		return buckets;
	}

	@Override
	protected void setBuckets(Bucket[] buckets, int firstRow, int lastRow) {
		this.buckets = buckets;
		// A negative firstRow refreshes the whole table. Otherwise rows firstRow through lastRow
		// are reported as inserted.
		if(firstRow < 0)
			fireTableDataChanged();
		else
			fireTableRowsInserted(firstRow, lastRow);
	}
	
	@Override
	protected Bucket[] createInnerBuckets(Bucket clickedParentBucket) {
		throw new UnsupportedOperationException();
	}

	@Override
	public HistogramTableModel<DT> createFromRow(String name, int rowIndex) {
		throw new UnsupportedOperationException();
	}
}
