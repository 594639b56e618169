/*
 * Supplies the Integer histogram rows that HistogramTableModel works over, holding them in one
 * array indexed by row. The constructor takes the given buckets or has the factory build them from
 * the data store, then tallies them with recount. Splitting asks the factory for buckets over one
 * bucket's own bounds, and setBuckets swaps the array in and fires the matching table event.
 */
package net.privozo.util.histo.table;

import net.privozo.util.histo.BucketFactory;
import net.privozo.util.histo.bucket.Bucket;
import net.privozo.util.histo.data.DataStore;

/**
 * A one-dimensional {@link Integer} histogram.
 *
 */
public class IntegerHistogramTableModel
    extends HistogramTableModel<Integer>
{
    private Bucket<Integer>[] buckets;


    public IntegerHistogramTableModel(final String rangeName, final DataStore<Integer> objects,
                                      final BucketFactory<Integer> factory)
    {
        this(rangeName, objects, factory, null);
    }

    public IntegerHistogramTableModel(final String rangeName, final DataStore<Integer> objects,
                                      final BucketFactory<Integer> factory, final Bucket<Integer>[] buckets)
    {
        super(rangeName, factory, objects);

        // A null array means the factory derives the buckets from the data itself; the super
        // constructor has already stored dataStore, so it can be read here.
        this.buckets = (buckets != null) ? buckets : factory.createBucketsFromData(dataStore);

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

        // A negative start, as removeBucketsBelowLevel passes, means any row may have changed;
        // otherwise the range from insertNextLevelBuckets is reported as inserted rows.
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
        final Bucket<Integer> intBucket = (Bucket<Integer>)bucket;

        final Integer minimum = intBucket.getMinimum();
        final Integer maximum = intBucket.getMaximum();
        final BucketFactory<Integer> factory = getBucketFactory();

        // The factory gets the parent's minimum, maximum and both inclusivity flags, so the
        // children are built over exactly the parent's range.
        return factory.createBuckets(minimum, maximum, intBucket.isIncludingMinumum(),
                intBucket.isIncludingMaximum(), dataStore);
    }

    @Override
    public HistogramTableModel<Integer> createFromRow(final String newName, final int row)
    {
        final Bucket<Integer> bucket = buckets[row];

        final StringBuilder newNameSb = new StringBuilder(newName);
        newNameSb.append(": ").append(bucket.getLabel());

        //Let bucket handle splitting and tallying
        final Bucket<Integer>[] innerBuckets = (Bucket<Integer>[])createInnerBuckets(bucket);

        // The sub-model shares this data store and factory but owns the inner bucket array, and
        // its constructor recounts them; for the name Age and a bucket labelled 10-20 it is named
        // "Age: 10-20".
        final IntegerHistogramTableModel subModel = new IntegerHistogramTableModel(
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
    public Bucket<Integer> getBucket(final int row)
    {
        return buckets[row];
    }
}
