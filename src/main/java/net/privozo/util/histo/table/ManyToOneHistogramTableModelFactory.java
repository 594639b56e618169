/*
 * Builds a histogram table model over one column of a TableModel whose cells (Many) each expand,
 * through the transformer, into a list of One values; the histogram has one row per distinct One
 * value. createHistogramTableModel wraps the column in a TableModelDataStore and hands it to
 * ManyToOneHistogramTableModel. That model views the column through ManyOfOneDataStore, a
 * flattened store with one row per produced One value. It builds sorted BucketOfOne buckets from
 * the distinct values and tallies each bucket in recount. Wherever a transform returns null or an
 * empty list, the transformer's fallback value is used instead, and nothing is produced when that
 * fallback is null. All inner classes share the one transformer field.
 */
package net.privozo.util.histo.table;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableModel;

import net.privozo.util.histo.BucketFactory;
import net.privozo.util.histo.ManyToOneCategoryTransformer;
import net.privozo.util.histo.bucket.AbstractBucket;
import net.privozo.util.histo.bucket.Bucket;
import net.privozo.util.histo.data.AbstractDataStore;
import net.privozo.util.histo.data.DataStore;
import net.privozo.util.histo.data.DataStoreRowFilter;

/**
 * Factory for generating a Histogram TableModel from another TableModel
 * showing a Category column that partitions each category into one or more component
 * sub-categories (as listed in the supplied column in the parent
 * {@link javax.swing.table.TableModel}).  Each row in the underlying
 * TableModel belongs to one or more sub-categories within this histogram.
 *
 */
public class ManyToOneHistogramTableModelFactory<Many, One> {

    /** The object that is actually doing the work of dividing categories */
    private final ManyToOneCategoryTransformer<Many, One> transformer;

    /**
     * Supplies both the histogram label and the index of the source column read from tableModel.
     */
    private HistId id;

    /**
     * Source table whose id column is wrapped as the Many data store.
     */
    private TableModel tableModel;

    /**
     * Makes buckets only from observed data, one per distinct One value, labelled and ordered by
     * the transformer.
     */
    class BucketOfOneFactory implements BucketFactory<One> {

        /**
         * Range-based bucket creation has no meaning for discrete single-value buckets, so only
         * the data-driven methods below produce buckets.
         */
        public Bucket<One>[] createBuckets(One min, One max, 
                                          boolean minInclusive, boolean maxInclusive,
                                          DataStore<One> data) {
            throw new UnsupportedOperationException();
        }

        /**
         * Returns a sorted array with one Bucket&lt;One&gt; for each distinct
         * value in the supplied store.
         * @param store the values to create buckets for
         * @return a sorted array with one Bucket&lt;One&gt; per distinct value.
         */
        public Bucket<One>[] createBucketsFromData(DataStore<One> store) {
            // Keyed by value so duplicates collapse through One's equals and hashCode; a value
            // seen five times still yields one bucket.
            Map<One, BucketOfOne> buckets = new HashMap<One, BucketOfOne>();
            Iterator<One> i = store.iterator();
            while (i.hasNext()) {
                One val = i.next();
                addBucketIfRequired(buckets, val);
            }
            return getSortedBucketArray(buckets);
        }

        /**
         * Applies the same fallback rule as the flattened store, so every value that
         * ManyOfOneDataStore can yield gets a bucket. For example, rows transforming to [a,b], []
         * and [b,c] with fallback z give buckets a, b, c and z.
         */
        public Bucket<One>[] createBucketsFromStoreOfMany(DataStore<Many> storeOfMany) {
            One valueWhenEmpty =
                transformer.getValueWhenTransformedManyIsNullOrEmpty();
            Map<One, BucketOfOne> buckets = new HashMap<One, BucketOfOne>();
            for (Many valueOfMany : storeOfMany) {
                List<One> values =
                    transformer.transform(valueOfMany);
                if (values == null || values.isEmpty()) {
                    if (valueWhenEmpty != null) {
                        addBucketIfRequired(buckets, valueWhenEmpty);
                    }
                } else {
                    for (One val : values) {
                        addBucketIfRequired(buckets, val);
                    }
                }
            }
            return getSortedBucketArray(buckets);
        }

        /**
         * Order comes from BucketOfOne.compareTo, which defers to transformer.compareBucketItems,
         * not from the HashMap's iteration order.
         */
        private Bucket<One>[] getSortedBucketArray(Map<One, BucketOfOne> buckets) {
            Collection<BucketOfOne> buckets_collection = buckets.values();
            Bucket<One>[] buckets_array =
                (Bucket<One>[]) buckets_collection.toArray(new Bucket[buckets_collection.size()]);
            Arrays.sort(buckets_array);
            return buckets_array;
        }

        /**
         * The label is computed only when a value is first seen, so the transformer is asked once
         * per distinct value.
         */
        private void addBucketIfRequired(
                Map<One, BucketOfOne> buckets, One val) {
            if (!buckets.containsKey(val)) {
                BucketOfOne bkta =
                        new BucketOfOne(val);
                bkta.setLabel(
                        transformer.transformBucketDatumToLabel(val));
                buckets.put(val, bkta);
            }
        }
    }      
    

    /** Each bucket gets the value of a single One object */
    class BucketOfOne
    extends AbstractBucket<One> {
        /**
         * Serves as both minimum and maximum, so the bucket covers exactly one value.
         */
        private One value;

        /**
         * Constructs a Bucket&lt;One&gt; on the given item of type One
         * @param value the single value held by this bucket
         */
        public BucketOfOne(One value) {
            // Both ends are inclusive because the bucket's single value is at once its lower and
            // upper bound.
            super(true, true);
            this.value = value;
        }

        /**
         * Returns true if this bucket can be split in two.
         * A BucketOfOne is never splittable.
         * @return true if this bucket can be split in two.
         */
        public boolean isSplittable() { return false; }

        /**
         * Returns true if this bucket contains the given value of type One.
         * @param other Object of type One
         * @return true if this bucket contains the given value of type One.
         */
        public boolean contains(Object other) {
            // Matching follows One's equals, the same test the HashMap used to deduplicate values
            // when the buckets were built.
            return value.equals(other);
        }

        /**
         * Returns the maximum One object contained in this bucket.
         * @return the maximum One object contained in this bucket.
         */
        public One getMaximum() {
            return value;
        }

        /**
         * Returns the minimum One object contained in this bucket.
         * @return the minimum One object contained in this bucket.
         */
        public One getMinimum() {
            return value;
        }

        /**
         * Compares against the other bucket's minimum, which for a BucketOfOne is its only value;
         * Arrays.sort in getSortedBucketArray relies on this.
         */
        public int compareTo(Bucket<One> that) {
            return transformer.compareBucketItems(value, that.getMinimum());
        }
    }




    /**
     * Flattened view of the Many store: each Many row becomes as many One rows as its transform
     * returns. For list sizes 2, 0, 3 and a non-null fallback, the ranges are (0,1,0), (2,2,1)
     * and (3,5,2), giving 6 rows.
     */
    class ManyOfOneDataStore extends AbstractDataStore<One> {
        /**
         * Unflattened source store; the ranges refer to its row indices.
         */
        private DataStore<Many> storeOfMany;
        /**
         * One entry per Many row that yields at least one value, in ascending row order; rows that
         * yield nothing have no entry.
         */
        private List<RangeEntry> ranges =
                new ArrayList<RangeEntry>();

        private ManyOfOneDataStore(
                String name,
                DataStore<Many> storeOfMany) {
            super(name);
            this.storeOfMany = storeOfMany;
            // Must run before any lookup, because getValueAt and recount both read ranges.
            buildRowMap();

            this.storeOfMany.addChangeListener(
                    new ChangeListener() {
                        public void stateChanged(ChangeEvent e) {
                            // The map is rebuilt before listeners are notified, so anything they
                            // read already matches the changed source.
                            buildRowMap();
                            ManyOfOneDataStore.this.fireStateChanged();
                        }
                    }
                );
        }

        public void setDataStoreRowFilter(DataStoreRowFilter filter) {
            super.setDataStoreRowFilter(filter);
        }

        private void buildRowMap() {
            One valueWhenEmpty =
                    transformer.getValueWhenTransformedManyIsNullOrEmpty();
            List<RangeEntry> newRanges = 
                    new ArrayList<RangeEntry>();

            // The index starts at -1 and is raised for every Many row, skipped ones included, so
            // entries keep the source store's own row numbers.
            int i = -1;
            int rows = 0;
            for (Many m: storeOfMany) {
                i++;
                List<One> b_list = transformer.transform(m);
                if (b_list == null || b_list.isEmpty()) {
                    if (valueWhenEmpty != null) {
                        // An empty transform with a fallback takes one row holding the fallback,
                        // as the iterator does, and its entry also lets recount filter it.
                        RangeEntry entry = new RangeEntry(rows, rows, i);
                        newRanges.add(entry);
                        rows++;
                    }
                    continue;
                }
                int numItems = b_list.size();
                RangeEntry entry =
                        new RangeEntry(rows, rows+numItems-1, i);
                newRanges.add(entry);
                rows += numItems;
            }
            // The finished list replaces the old one in a single assignment, so a reader never
            // sees it half built.
            ranges = newRanges;
        }

        protected Iterator<One> getIteratorImpl() {
            // Walks the source store and expands each value lazily rather than reading ranges.
            return new StoreOfManyIterator(storeOfMany.iterator());
        }

        /**
         * Finds the owning range by a linear scan, then re-runs the transform and picks the value
         * at the offset. With the ranges (0,1,0), (2,2,1) and (3,5,2), row 4 falls in the last
         * one, so pos is 1 and the result is the second value for source row 2. A row beyond every
         * range returns null.
         */
        public One getValueAt(int row) {
            One result = null;
            for (RangeEntry r: ranges) {
                if (row >= r.fromRow && row <= r.uptoRow) {
                    Many many_value =
                            storeOfMany.getValueAt(r.manyds_row);
                    int pos = row-r.fromRow;
                    List<One> values = transformer.transform(many_value);
                    if (values == null || values.isEmpty()) {
                        result = transformer.getValueWhenTransformedManyIsNullOrEmpty();
                    } else {
                        // pos is valid only while the transform still returns the same list size
                        // it had when buildRowMap ran.
                        result = values.get(pos);
                    }
                    break;
                }
            }
            return result;
        }

        public Object getRawValueAt(int row) {
            return storeOfMany.getRawValueAt(row);
        }
    }

    /**
     * Maps the inclusive flattened rows fromRow..uptoRow to the single source row manyds_row.
     */
    class RangeEntry {
        public final int fromRow;
        public final int uptoRow;
        public final int manyds_row;
        RangeEntry(int fromRow, int uptoRow, int manyds_row) {
            this.fromRow = fromRow;
            this.uptoRow = uptoRow;
            this.manyds_row = manyds_row;
        }
    }

    /**
     * Read-ahead iterator: nextValue always holds the value next() will return, and hasNextValue
     * says whether one exists.
     */
    class StoreOfManyIterator implements Iterator<One> {

        private Iterator<Many> wrapped;
        /**
         * Null while a fallback value is being served, so the following call moves on to the next
         * Many value.
         */
        private Iterator<One> one_iterator = null; // iterates the current transformed list
        private boolean hasNextValue;
        private One nextValue;

        public StoreOfManyIterator(Iterator<Many> wrapped) {
            this.wrapped = wrapped;
            // Primes the first value, so hasNext is correct before next is ever called.
            setNext();
        }

        private void setNext() {
            // First drains the current transformed list, then advances through Many values until
            // one yields something.
            if (one_iterator != null && one_iterator.hasNext()) {
                hasNextValue = true;
                nextValue = one_iterator.next();
                return;
            } else {
                hasNextValue = false;
                nextValue = null;
            }

            while (wrapped.hasNext()) {
                Many m = wrapped.next();
                List<One> list = transformer.transform(m);
                if (list == null || list.isEmpty()) {
                    nextValue = transformer.getValueWhenTransformedManyIsNullOrEmpty();
                    // With no fallback, an empty transform adds no rows, so the loop skips to the
                    // next Many value.
                    if (nextValue == null) {
                        continue;
                    }
                    one_iterator = null;
                    hasNextValue = true;
                    return;
                } else {
                    one_iterator = list.iterator();
                    if (one_iterator.hasNext()) {
                        hasNextValue = true;
                        nextValue = one_iterator.next();
                        return;
                    }
                }
            }
        }

        public boolean hasNext() {
            return hasNextValue;
        }

        /**
         * Returns the prepared value and prepares the next one; once the source is spent it keeps
         * returning null instead of throwing.
         */
        public One next() {
            One result = nextValue;
            setNext();
            return result;
        }

        public void remove() {
            throw new UnsupportedOperationException(); // not supported, wrapper is read-only
        }
    }

    /**
     * Histogram over the flattened store whose rows are the sorted single-value buckets and whose
     * tallies come from recount.
     */
    class ManyToOneHistogramTableModel extends HistogramTableModel<One> {
        private DataStore<Many> storeOfMany;
        private BucketOfOneFactory bucketOfOneFactory;
        private Bucket<One>[] buckets;

        public ManyToOneHistogramTableModel(HistId id,
                BucketOfOneFactory bucketOfOneFactory,
                DataStore<Many> storeOfMany) {
            super(id.getLabel(), bucketOfOneFactory,
                  new ManyOfOneDataStore("b", storeOfMany));
            this.storeOfMany = storeOfMany;
            this.bucketOfOneFactory = bucketOfOneFactory;
            // Buckets come from the unflattened store, so they exist before recount reads them.
            this.buckets = bucketOfOneFactory.createBucketsFromStoreOfMany(storeOfMany);
            recount();
            storeOfMany.addChangeListener(
                    new ChangeListener() { public void stateChanged(ChangeEvent e) {
                        System.out.println("StoreOfMany.stateChanged");
                    }});
        }

        protected Bucket[] getBuckets() {
            return buckets;
        }

        /**
         * A negative firstRow signals a whole-table change; otherwise rows firstRow..lastRow are
         * reported as inserted.
         */
        protected void setBuckets(Bucket[] buckets, int firstRow, int lastRow) {
            this.buckets = buckets;
            if (firstRow < 0) {
                fireTableDataChanged();
            } else {
                fireTableRowsInserted(firstRow, lastRow);
            }
        }

        /**
         * Inner buckets are not supported, as each bucket holds a single One value.
         * @param root
         * @throws UnsupportedOperationException always
         */
        @Override
        protected Bucket[] createInnerBuckets(Bucket root) {
            throw new UnsupportedOperationException();
        }

        public HistogramTableModel<One> createFromRow(String name, int row) {
            throw new UnsupportedOperationException();
        }

        /**
         * The row must lie in 0..getRowCount()-1, or array access throws.
         */
        public Bucket<One> getBucket(int row) {
            return buckets[row];
        }

        public int getRowCount() {
            return buckets.length;
        }

        /**
         * Tallies how often each bucket's value occurs across all Many values and counts repeats
         * within one list. For lists [a,b,a] and [b] with buckets a and b, the counts are a=2 and
         * b=2.
         */
        @Override
        public void recount() {
            One valueWhenListIsNullOrEmpty =
                    transformer.getValueWhenTransformedManyIsNullOrEmpty();

            int numRows = getRowCount();
            int[] counts = new int[numRows];
            DataStoreRowFilter filter = dataStore.getDataStoreRowFilter();
            // With an active filter, only source rows that have a range entry and pass
            // shouldInclude are counted. Rows without an entry yield no values anyway, so they add
            // nothing.
            if (filter != null && filter.isActive()) {
                ManyOfOneDataStore manyOfOneDataStore =
                        (ManyOfOneDataStore) dataStore;
                for (RangeEntry r: manyOfOneDataStore.ranges) {
                    int manyds_row = r.manyds_row;
                    if (!filter.shouldInclude(manyds_row)) {
                        continue;
                    }
                    Many many_value =
                            manyOfOneDataStore.storeOfMany.getValueAt(manyds_row);
                    incrementCountsForManyValue(valueWhenListIsNullOrEmpty, numRows, counts,
                                                many_value);
                }
            } else {
                for (Object many_value_obj: storeOfMany) {
                    Many many_value = (Many) many_value_obj;
                    incrementCountsForManyValue(valueWhenListIsNullOrEmpty, numRows, counts,
                                                many_value);
                }
            }
            // Counts are applied in a single pass after tallying, so buckets never show a partial
            // count.
            for (int row=0; row<numRows; row++) {
                buckets[row].setTallyCount(counts[row]);
            }
            // One event refreshes every row, since any count may have changed.
            fireTableDataChanged();
        }

        /**
         * Applies the same fallback rule as the data store: the fallback is counted once for an
         * empty or null list, and nothing when the fallback is null.
         */
        private void incrementCountsForManyValue(One valueWhenListIsNullOrEmpty,
                                                 int numRows, int[] counts,
                                                 Many many_value) {
            List<One> catv_iter =
                        transformer.transform(many_value);
            if (catv_iter == null || catv_iter.isEmpty()) {
                if (valueWhenListIsNullOrEmpty != null) {
                    incrementCountIfBucketContainsValue(numRows, counts, valueWhenListIsNullOrEmpty);
                }
            } else {
                for (One cat_value: catv_iter) {
                    incrementCountIfBucketContainsValue(numRows, counts, cat_value);
                }
            }
        }

        /**
         * Linear search that stops at the first match, since each value belongs to at most one
         * single-value bucket; a value with no bucket is not counted.
         */
        private void incrementCountIfBucketContainsValue(int numRows, int[] counts, One cat_value) {
            for (int row=0; row<numRows; row++) {
                if (buckets[row].contains(cat_value)) {
                    counts[row]++;
                    break;
                }
            }
        }

        @Override
        public boolean isRawValueContainedInRows(Object valueFromStoreOfMany, Integer[] row_indices) {
            boolean result = false;

            int numRows = getRowCount();

            try {
                Many catv = (Many) valueFromStoreOfMany;
                List<One> catv_iter =
                        transformer.transform(catv);
                if (catv_iter == null || catv_iter.isEmpty()) {
                    One valueWhenListIsNullOrEmpty =
                            transformer.getValueWhenTransformedManyIsNullOrEmpty();
                    if (valueWhenListIsNullOrEmpty != null) {
                        for (Integer v: row_indices) {
                            int idx = v;
                            if (idx < 0 || idx >= numRows) {
                                continue;
                            }
                            Bucket<One> bucket = buckets[idx];
                            result = bucket.contains(valueWhenListIsNullOrEmpty);
                            if (result) { break; }
                        }
                    }
                } else {
                    // The label lets the first match end both loops at once, because one hit is
                    // enough.
                    OUTER:
                    for (One o: catv_iter) {
                        Object object = o;
                        for (Integer v: row_indices) {
                            int idx = v;
                            if (idx < 0 || idx >= numRows) {
                                continue;
                            }
                            Bucket<One> bucket = buckets[idx];
                            result = bucket.contains(object);
                            if (result) { break OUTER; }
                        }
                    }
                }
            }
            catch(ClassCastException e) {
                e.printStackTrace();
                result = false;
            }
            return result;
        }

        /**
         * Like isRawValueContainedInRows but for a single row, with no range check, so an invalid
         * row throws from getBucket.
         */
        public boolean isRawModelValueInBucketAt(Object valueFromStoreOfMany, Integer tableRowObject) {
            int row = tableRowObject;

            Bucket<One> bucket = getBucket(row);
            boolean result = false;

            Many m_value = (Many) valueFromStoreOfMany;  
            List<One> catv_iter =
                    transformer.transform(m_value);
            if (catv_iter == null || catv_iter.isEmpty()) {
                One valueWhenListIsNullOrEmpty =
                    transformer.getValueWhenTransformedManyIsNullOrEmpty();
                if (valueWhenListIsNullOrEmpty != null) {
                    result = bucket.contains(valueWhenListIsNullOrEmpty);
                }
            } else {
                for (One val: catv_iter) {
                    result = bucket.contains(val);
                    if (result) { break; }
                }
            }
            return result;
        }

    }

    /**
     * Only stores its arguments, so no data is read until createHistogramTableModel is called.
     */
    public ManyToOneHistogramTableModelFactory(
            HistId id,
            TableModel tableModel,
            ManyToOneCategoryTransformer<Many, One> transformer) {
        super();
        this.id = id;
        this.tableModel = tableModel;
        this.transformer = transformer;
    }


    /**
     * Each call makes a new data store, bucket factory and model over the same table column.
     */
    public HistogramTableModel<One> createHistogramTableModel() {
        TableModelDataStore<Many> storeOfMany =
                new TableModelDataStore<Many>(id.getLabel(), tableModel, id.getColumn());
        BucketOfOneFactory bucketOfOneFactory =
                new BucketOfOneFactory();
        return new ManyToOneHistogramTableModel(id, bucketOfOneFactory, storeOfMany);
    }

}
