/*
 * Supplies the Long histogram rows that HistogramTableModel tallies, chooses and splits, kept in
 * one array indexed by row. Without given buckets, the constructor asks the factory for buckets
 * with no minimum or maximum, both ends included, over the data store, then counts them. Splitting
 * reuses the factory on a bucket's bounds, and setBuckets replaces the array and tells table
 * listeners what changed.
 */
package net.privozo.util.histo.table;

import net.privozo.util.histo.BucketFactory;
import net.privozo.util.histo.bucket.Bucket;
import net.privozo.util.histo.data.DataStore;

/**
 * A one-dimensional (1D) Long integer histogram.
 *
 */
public class LongHistogramTableModel
    extends HistogramTableModel<Long>
{
    private Bucket<Long>[] buckets;


    public LongHistogramTableModel(final String rangeName, final DataStore<Long> objects,
                                   final BucketFactory<Long> factory)
    {
        this(rangeName, objects, factory, null);
    }

    public LongHistogramTableModel(final String rangeName, final DataStore<Long> objects,
                                   final BucketFactory<Long> factory, final Bucket<Long>[] buckets)
    {
        super(rangeName, factory, objects);

        // Null bounds with both flags true leave the factory to size the range from the data
        // store; dataStore is already set by the super constructor.
        this.buckets = (buckets != null) ? buckets :
            factory.createBuckets(null, null, true, true, dataStore);

        //finding the count for each bucket and setting it on the bucket
        recount();
    }


    @Override
    protected Bucket[] getBuckets()
    {
        return buckets;
    }

    @Override
    protected void setBuckets(final Bucket[] newBuckets, final int start, final int end)
    {
        buckets = newBuckets;

        // A start below zero, as removeBucketsBelowLevel sends with -1, refreshes the whole table;
        // a split instead reports its start-to-end range as inserted rows.
        if (start < 0)
        {
            fireTableDataChanged();
        }
        else
        {
            fireTableRowsInserted(start, end);
        }
    }


    @Override
    protected Bucket[] createInnerBuckets(final Bucket bucket)
    {
        final Bucket<Long> longBucket = (Bucket<Long>)bucket;

        final Long minimum = longBucket.getMinimum();
        final Long maximum = longBucket.getMaximum();
        final BucketFactory<Long> factory = getBucketFactory();

        // The parent's bounds and end inclusivity go to the factory unchanged, so the inner
        // buckets stay within the parent's range.
        return factory.createBuckets(minimum, maximum, longBucket.isIncludingMinumum(),
                longBucket.isIncludingMaximum(), dataStore);
    }


    @Override
    public HistogramTableModel<Long> createFromRow(final String newName, final int row)
    {
        final Bucket<Long> bucket = buckets[row];

        final StringBuilder newNameSb = new StringBuilder(newName);
        newNameSb.append(": ").append(bucket.getLabel());

        //Let bucket handle splitting and tallying
        final Bucket<Long>[] innerBuckets = (Bucket<Long>[])createInnerBuckets(bucket);

        // Built with the inner buckets as its rows and the same data store and factory, so its
        // constructor recount tallies only those buckets; splitting row 2 of "Size" names it
        // "Size: " plus that bucket's label.
        final LongHistogramTableModel subModel = new LongHistogramTableModel(
            newNameSb.toString(), dataStore, getBucketFactory(), innerBuckets);

        return subModel;
    }




    //-------------------
    // TableModel Props
    //-------------------

    @Override
    public int getRowCount()
    {
        return buckets.length;
    }

    @Override
    public Bucket<Long> getBucket(final int row)
    {
        return buckets[row];
    }
}
