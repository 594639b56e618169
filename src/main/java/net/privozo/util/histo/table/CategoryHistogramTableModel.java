/*
 * Shows one row per category produced by a category bucket factory, with each row's count taken
 * from the data store. The factory's transformer is used to test raw values against rows. recount
 * tallies stored items directly and gives each bucket the count of its minimum. Rows cannot be
 * expanded into inner buckets or child models; both operations throw
 * UnsupportedOperationException.
 */
package net.privozo.util.histo.table;

import net.privozo.util.Bag;
import net.privozo.util.HashBag;
import net.privozo.util.histo.CategoryBucketFactory;
import net.privozo.util.histo.bucket.Bucket;
import net.privozo.util.histo.data.DataStore;
import net.privozo.util.histo.transform.CategoryTransformer;

public class CategoryHistogramTableModel<DT,BT> extends HistogramTableModel<BT> {

	private final CategoryTransformer<DT,BT> categoryTransformer;
	private Bucket<BT>[] buckets;
	
	@SuppressWarnings("unchecked")
	public CategoryHistogramTableModel(String name, DataStore<BT> dataStore, CategoryBucketFactory<DT,BT> categoryBucketFactory) {
		super(name, categoryBucketFactory, dataStore);
		this.categoryTransformer = categoryBucketFactory.getCategoryTransformer();
		// The categories are the initial values together with whatever the data store holds.
		this.buckets = categoryBucketFactory.createBucketsFromData(this.dataStore);

		// recount reads the buckets field, so it must run after the buckets are created.
		recount();
	}

	@Override
	public Bucket<BT> getBucket(int column) {
		return buckets[column];
	}

	@Override
	public int getRowCount() {
		return buckets.length;
	}

	@Override
	public boolean isRawValueContainedInRows(Object candidate, Integer[] mustContainItemsFromRows) {
		boolean hasValue = false;
		try {
			// The cast is unchecked, so a wrong type shows up as a ClassCastException inside
			// transform. It is printed, and the method returns false.
			@SuppressWarnings("unchecked")
			DT transformFrom = (DT)candidate;
			Object transformed = categoryTransformer.transform(transformFrom);
			if(transformed != null) {
				int rowCount = getRowCount();
				for(int row : mustContainItemsFromRows) {
					if(row >= 0 && row < rowCount) {
						Bucket<BT> bucket = getBucket(row);
						if(bucket.contains(transformed)) {
							hasValue = true;
							break;
						}
					}
				}
			}
		} catch(ClassCastException cce) {
			cce.printStackTrace();
		}
		
		return hasValue;
	}

	@Override
	public void recount() {
		Bag bag = new HashBag();
		for(@SuppressWarnings("unchecked")
		DT obj : (DataStore<DT>)dataStore) {
			@SuppressWarnings("unchecked")
			BT bt = (BT)((obj != null) ? obj : categoryTransformer.getValueForNull());
			bag.add(bt);
		}
		
		for(Bucket<BT> bucket : buckets)
			bucket.setTallyCount(bag.getCount(bucket.getMinimum()));
		
		fireTableDataChanged();
	}

	@Override
	protected Bucket[] getBuckets() {
		return buckets;
	}

	@Override
	protected void setBuckets(Bucket[] buckets, int firstRow, int lastRow) {
		this.buckets = buckets;
		// A negative firstRow means the whole table is refreshed. Otherwise only rows firstRow
		// through lastRow are reported as inserted.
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
	public HistogramTableModel<BT> createFromRow(String name, int rowIndex) {
		throw new UnsupportedOperationException();
	}
}
