/*
 * Date histogram table whose rows can be drilled into. A row's bounds and inclusiveness are handed
 * back to the bucket factory to split that range. createFromRow wraps the result in a child model
 * over the same data store, named after the parent row. Preset buckets skip data-driven bucket
 * creation. Before row tests, raw dates are truncated by the factory's calendar-zeroing
 * transformer.
 */
package net.privozo.util.histo.table;

import java.util.Date;

import net.privozo.util.histo.BucketFactory;
import net.privozo.util.histo.DateBucketFactory;
import net.privozo.util.histo.bucket.Bucket;
import net.privozo.util.histo.data.DataStore;

public class DateHistogramTableModel extends HistogramTableModel<Date> {
	
	private Bucket<Date>[] buckets;
	
	public DateHistogramTableModel(String name, DataStore<Date> dataStore, BucketFactory<Date> bucketFactory, Bucket<Date>[] presetBuckets) {
		super(name, bucketFactory, dataStore);
		// Child models pass presetBuckets. A top-level model passes null and gets buckets derived
		// from the data.
		this.buckets = presetBuckets != null ? presetBuckets : bucketFactory.createBucketsFromData(this.dataStore); 
		recount();
	}

	@Override
	public Bucket<Date> getBucket(int column) {
		return buckets[column];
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
		Bucket<Date> catBucket = (Bucket<Date>)clickedParentBucket;
		Date minimum = catBucket.getMinimum();
		Date maximum = catBucket.getMaximum();
		boolean iMin = catBucket.isIncludingMinumum();
		boolean iMax = catBucket.isIncludingMaximum();

		// The parent's exact bounds and inclusive flags are passed along with the whole data
		// store, so the new buckets cover only the clicked row's range.
		return getBucketFactory().createBuckets(minimum, maximum, iMin, iMax, dataStore);
	}

	@Override
	public HistogramTableModel<Date> createFromRow(String name, int rowIndex) {
		Bucket<Date> clickedParentBucket = buckets[rowIndex];
		Bucket<Date>[] sublistBuckets = createInnerBuckets(clickedParentBucket);
		
		// For name "Sales" and a row labelled "Q1", the child is named "Sales: Q1".
		String tabName = name + ": " + clickedParentBucket.getLabel();
		// The child receives this model's data store object itself, and its constructor runs
		// recount over the preset buckets.
		HistogramTableModel<Date> childModel = new DateHistogramTableModel(tabName, this.dataStore, getBucketFactory(), sublistBuckets);
		
		return childModel;
	}

	@Override
	public boolean isRawValueContainedInRows(Object rawValue, Integer[] rows) {
		// The buckets are built from dates with calendar fields zeroed, so the raw value is zeroed the same way.
		return super.isRawValueContainedInRows(((DateBucketFactory)getBucketFactory()).getCalendarFieldZeroingTransformer().transform((Date)rawValue), rows);
	}

	@Override
	public int getRowCount() {
		return buckets.length;
	}
}
