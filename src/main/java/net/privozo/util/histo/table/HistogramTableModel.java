package net.privozo.util.histo.table;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.privozo.ui.table.BspAbstractTableModel;
import net.privozo.util.histo.BucketFactory;
import net.privozo.util.histo.bucket.Bucket;
import net.privozo.util.histo.data.DataStore;
import net.privozo.util.histo.ui.TallyTable;

/**
 * A one-dimensional histogram.
 *
 * @param <BT> The type that the data is bucketted on.
 */
public abstract class HistogramTableModel<BT>
    extends BspAbstractTableModel
    implements TallyTable
{
    /**
     * The index of the column that indicates if a bucket is chosen.
     */
    public static final int CHOSEN_COLUMN_INDEX = 0;
    /**
     * The three column indices must stay in the same order as the headings passed to the
     * superclass constructor.
     */
    public static final int RANGE_COLUMN_INDEX = 1;
    public static final int TALLY_COLUMN_INDEX = 2;

    /**
     * Shared empty initial value. It is replaced, never modified, when the chosen rows change.
     */
    private static final Integer[] NO_ROW_CHOSEN = new Integer[0];

    public static final String TALLY_HEADING = "Tally";
    public static final String VIEW_HEADING  = "View?";

    /**
     * Read once when the class loads, from a system property named after the class, for example
     * -Dnet.privozo.util.histo.table.HistogramTableModel.DEBUG=true.
     */
    public static boolean DEBUG =
        Boolean.getBoolean(HistogramTableModel.class.getName()+".DEBUG");

    private final String rangeName;

    /** keeps track of which rows are chosen */
    private Set<Integer> rowChosen = new HashSet<Integer>();
    /** an array representation of the rows chosen */
    private Integer[] rowChosenArray = NO_ROW_CHOSEN;
    protected final DataStore<BT> dataStore;
    private final BucketFactory<BT> factory;


    /**
     * Creates a new model for the given set of objects and factory that can create the
     * buckets.
     *
     * @param rangeName The name of the line.
     * @param factory The factory to create the buckets for the histogram.
     * @param dataStore Some access to the objects themselves that will be used in the
     *      comparisons.
     */
    public HistogramTableModel(final String rangeName,
                               final BucketFactory<BT> factory,
                               final DataStore<BT> dataStore)
    {
        // The order gives column 0 "View?", column 1 rangeName and column 2 "Tally", which matches
        // the index constants.
        super(VIEW_HEADING, rangeName, TALLY_HEADING);

        this.rangeName = rangeName;
        this.factory = factory;
        this.dataStore = dataStore;
        // Every change in the data store re-tallies all buckets and refreshes the whole table.
        dataStore.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(final ChangeEvent e)
            {
                recount();
            }
        });

        if (DEBUG)
        {
            System.err.println(this.getClass().getName() + " -- ctor");
        }
    }


    public BucketFactory<BT> getBucketFactory()
    {
        return factory;
    }

    public DataStore<BT> getDataStore()
    {
        return dataStore;
    }

    public String getRangeName()
    {
        return rangeName;
    }

    @Override
    public String toString()
    {
        return rangeName;
    }

    /**
     * A non-null fireTableRowUpdated repaints only that row. A null one repaints every row whose
     * chosen state differs from before.
     */
    private void setRowChosen(Set<Integer> rowsChosen, final Integer fireTableRowUpdated)
    {
        //Auto chooser, if line held 100%
        final Set<Integer> newChosen = new HashSet<Integer>(rowsChosen);

        // Parent/child linking only applies once some bucket has been split, meaning the maximum
        // level is above 0.
        if (bucketLevelMap != null && bucketLevelMap.getMaxLevel() > 0)
        {
            final Map<Bucket<?>, Integer> bucketRows = new HashMap<Bucket<?>, Integer>();
            final Bucket<?>[] buckets = getBuckets();
            int index = buckets.length;
            while(--index >= 0)
            {
                bucketRows.put(buckets[index], Integer.valueOf(index));
            }

            final Set<Bucket<?>> splitBuckets = bucketLevelMap.getParentBuckets();
            for (final Bucket<?> bucket: splitBuckets)
            {
                final Bucket<?>[] childBuckets = bucketLevelMap.getInnerBuckets(bucket);
                if (childBuckets != null)
                {
                    final Integer rowForParent = bucketRows.get(bucket);

                    //checks each parent bucket: a newly chosen parent chooses all its
                    //children, a previously chosen parent is unchosen unless all its
                    //children are chosen, a parent just unchosen unchooses its children,
                    //and an unchosen parent is chosen when all its children are chosen
                    if (newChosen.contains(rowForParent))
                    {
                        final boolean allChosen = getAllChildrenChosen(childBuckets, newChosen, bucketRows);

                        // Example with parent row 2 and children 3 and 4. Ticking 2 alone also
                        // chooses 3 and 4. Unticking 3 while 2 stays chosen unchooses 2. Ticking 3
                        // and 4 while 2 is unchosen chooses 2.
                        if (this.rowChosen.contains(rowForParent))
                        {
                            if (!allChosen)
                            {
                                newChosen.remove(rowForParent);
                            }
                        }
                        else
                        {
                            for (final Bucket<?> innerBucket: childBuckets)
                            {
                                final Integer rowIndex = bucketRows.get(innerBucket);
                                if (rowIndex == null)
                                {
                                    //Safety measure, let's fail soft with a shout-out
                                    System.err.println("Missing row for inner bucket: " + innerBucket);
                                }
                                else
                                {
                                    newChosen.add(rowIndex);
                                }
                            }
                        }
                    }
                    //unchoose the children of a parent just unchosen while they all were chosen
                    else if (this.rowChosen.contains(rowForParent) && getAllChildrenChosen(childBuckets, this.rowChosen, bucketRows))
                    {
                        for (final Bucket<?> innerBucket: childBuckets)
                        {
                            newChosen.remove(bucketRows.get(innerBucket));
                        }
                    }
                    //choose the parent if all of its children are chosen
                    else if (getAllChildrenChosen(childBuckets, newChosen, bucketRows))
                    {
                        newChosen.add(rowForParent);
                    }
                }
            }
        }

        // The new state is installed before any event fires, so renderers and listeners read the
        // new choice.
        final Set<Integer> previousChosen = this.rowChosen;
        this.rowChosen = newChosen;

        // Rebuilt as a snapshot on each change, and this array is what getChosenRows hands out.
        this.rowChosenArray = newChosen.toArray(new Integer[newChosen.size()]);

        if (fireTableRowUpdated == null)
        {
            //Fire only the rows that changed, rather than the whole table.
            final Set<Integer> unionChosen = new HashSet<Integer>(previousChosen);
            unionChosen.addAll(this.rowChosen);

            final Set<Integer> intersectionChosen = new HashSet<Integer>(previousChosen);
            intersectionChosen.retainAll(this.rowChosen);

            final Set<Integer> trueChanges = unionChosen;
            trueChanges.removeAll(intersectionChosen);

            if (DEBUG)
            {
                System.out.println("newChosen:\t"+newChosen);
                System.out.println("oldChosen:\t"+previousChosen);
                System.out.println("intersection:\t"+intersectionChosen);
                System.out.println("outsiders:\t"+trueChanges);
            }

            for (final int row : trueChanges)
            {
                fireTableRowsUpdated(row, row);
            }
        }
        else
        {
            fireTableRowsUpdated(fireTableRowUpdated, fireTableRowUpdated);
        }

        // Listeners get the replaced set and the new one. Neither set is modified after this call.
        fireChosenRowsChanged(previousChosen, newChosen);
    }

    /**
     * A child that has no row is reported and skipped rather than counted as unchosen. An empty
     * child array gives true.
     */
    public boolean getAllChildrenChosen(final Bucket<?>[] childBuckets,
                                        final Set<Integer> newChosen,
                                        final Map<Bucket<?>, Integer> bucketRows)
    {
        boolean allChosen = true;

        for (final Bucket<?> bucket: childBuckets)
        {
            final Integer rowIndex = bucketRows.get(bucket);
            if (rowIndex == null)
            {
                //Safety measure, let's fail soft with a shout-out
                System.err.println("Missing row for inner bucket: " + bucket);
            }
            else if (!newChosen.contains(rowIndex))
            {
                allChosen = false;
                break;
            }
        }

        return allChosen;
    }


    /**
     * Adds every row whose tally is zero or below, leaving existing entries in the set.
     */
    private void addRowsWithZeroBucketCount(final Set<Integer> affected)
    {
        final int rowCount = getRowCount();
        int row=rowCount;
        while (--row>=0)
        {
            if (getBucket(row).getTallyCount() <= 0)
            {
                affected.add(Integer.valueOf(row));
            }
        }
    }


    public void tickSelected(final Collection<Integer> selectedRows)
    {
        // Adds to the current choice. The parent/child rules in setRowChosen may then add or drop
        // more rows.
        final Set<Integer> newChosen = new HashSet<Integer>(rowChosen);
        newChosen.addAll(selectedRows);

        setRowChosen(newChosen, null);
    }

    public void untickSelected(final Collection<Integer> selectedRows)
    {
        final Set<Integer> newChosen = new HashSet<Integer>(rowChosen);
        newChosen.removeAll(selectedRows);

        setRowChosen(newChosen, null);
    }

    public void setAllChosen()
    {
        final Set<Integer> newChosen = new HashSet<Integer>(rowChosen);

        int row = getRowCount();
        while (--row >= 0)
        {
            newChosen.add(row);
        }
        setRowChosen(newChosen, null);
    }

    public void setChooseOnly(final Collection<Integer> selected)
    {
        // Replaces the whole choice with a copy, so later changes to the argument have no effect.
        // A chosen parent in the selection counts as newly chosen, so it brings its children along
        // instead of being unchosen for having lost them.
        rowChosen = new HashSet<Integer>(rowChosen);
        rowChosen.removeAll(selected);
        setRowChosen(new HashSet<Integer>(selected), null);
    }

    public void setChooseAllExcept(final Collection<Integer> unchecked)
    {
        final HashSet<Integer> allBut = new HashSet<Integer>();

        int row = getRowCount();
        while (--row>=0)
        {
            allBut.add(row);
        }

        allBut.removeAll(unchecked);

        setRowChosen(allBut, null);
    }


    public boolean getAllRowsAreChosen()
    {
        // Compares counts only, so it holds only while every chosen index lies in
        // 0..getRowCount()-1.
        return rowChosenArray.length == getRowCount();
    }

    /**
     * Gets rows currently chosen.
     *
     * @return The rows that are currently chosen; never <code>null</code>;
     * may not be effectively immutable.
     */
    public Integer[] getChosenRows()
    {
        // This is the internal array. Writing into it changes what isRawValueContainedInChosenRows
        // checks.
        return rowChosenArray;
    }


    /**
     * Checks if the given value is contained in any of the given group of ranges.
     *
     * @param rawValue The value to be checked.
     * @param rows The set of histogram view rows that are to be checked.
     * @return Whether or not the value is contained in at least one of the rows provided.
     */
    public boolean isRawValueContainedInRows(final Object rawValue, final Integer[] rows)
    {
        boolean found = false;

        try
        {
            final int rowCount = getRowCount();
            for (final int row : rows)
            {
                //Test against underlying upper/lower selected bounds
                if(row >= 0 && row < rowCount &&
                    getBucket(row).contains(rawValue))
                {
                    //in at least one of the buckets
                    found = true;
                    break;
                }
            }
        }
        catch (final ClassCastException cce)
        {
            cce.printStackTrace();
        }

        return found;
    }


    @Override
    public abstract int getRowCount();

    @Override
    public final Object getValueAt(final int rowIndex, final int columnIndex)
    {
        Object cellData;

        switch (columnIndex)
        {
            case CHOSEN_COLUMN_INDEX:
                cellData = Boolean.valueOf(isRowChosen(rowIndex));
                break;
            case RANGE_COLUMN_INDEX:
                cellData = getBucket(rowIndex);
                break;
            case TALLY_COLUMN_INDEX:
                cellData = Integer.valueOf(getCountAtRow(rowIndex));
                break;
            default:
                cellData = null;
        }

        return cellData;
    }

    /**
     * Gets the count at the given row.
     *
     * @param row The row index to check the count for.
     * @return The count at the given row index.
     */
    public int getCountAtRow(final int row)
    {
        final Bucket<BT> bucket = getBucket(row);

        return bucket.getTallyCount();
    }

    public boolean isRowChosen(final int row)
    {
        return rowChosen.contains(row);
    }


    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex)
    {
        boolean isEditable;

        switch(columnIndex)
        {
            case CHOSEN_COLUMN_INDEX:
                isEditable = true;
                break;
            default:
                isEditable = false;
        }

        return isEditable;
    }

    @Override
    public void setValueAt(final Object aValue, final int row, final int col)
    {
        // A null value is ignored. A value that is not a Boolean throws ClassCastException.
        if (col == CHOSEN_COLUMN_INDEX && aValue != null)
        {
            final Set<Integer> newChosen = new HashSet<Integer>(rowChosen);
            if (((Boolean)aValue).booleanValue())
            {
                newChosen.add(row);
            }
            else
            {
                newChosen.remove(row);
            }

            // No row is passed, so every row whose chosen state changed, linked rows included, is fired.
            setRowChosen(newChosen, null);
        }
    }


    public void addChosenRowsChangedListener(final ChosenRowsChangedListener listener)
    {
        listenerList.add(ChosenRowsChangedListener.class, listener);
    }
    public void removeChosenRowsChangedListener(final ChosenRowsChangedListener listener)
    {
        listenerList.remove(ChosenRowsChangedListener.class, listener);
    }

    protected void fireChosenRowsChanged(final Set<Integer> previouslyChosen, final Set<Integer> currentChosen)
    {
        // Guaranteed to return a non-null array
        final Object[] listeners = listenerList.getListenerList();

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i >= 0; i-=2)
        {
            if (listeners[i] == ChosenRowsChangedListener.class)
            {
                ((ChosenRowsChangedListener)listeners[i+1]).chosenRowsChanged(this, previouslyChosen, currentChosen);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Class<?> getColumnClass(final int col)
    {
        Class<?> columnClass;

        switch (col)
        {
            case CHOSEN_COLUMN_INDEX:
                columnClass = Boolean.class;
                break;
            case RANGE_COLUMN_INDEX:
                columnClass = Bucket.class;
                break;
            case TALLY_COLUMN_INDEX:
                columnClass = Integer.class;
                break;
            default:
                columnClass = Object.class;
        }

        return columnClass;
    }


    public abstract Bucket<BT> getBucket(final int row);


    /**
     * Determines if there are any buckets here that can be explored more by
     * splitting them into smaller buckets.
     *
     * @return Whether or not there are even partial buckets that can be expanded.
     */
    public boolean isAnyBucketExplorable()
    {
        boolean found = false;

        final int rowCount = getRowCount();
        for (int row = 0; row < rowCount; row++)
        {
            if (getBucket(row).isSplittable())
            {
                found = true;
                break;
            }
        }

        return found;
    }


    /**
     * Whether the bucket at the given row can be split into smaller buckets.
     */
    public boolean isBucketExplorationSupported(final int row)
    {
        return getBucket(row).isSplittable();
    }


    public abstract HistogramTableModel<BT> createFromRow(final String newName, final int row);


    /**
     * Rows are scanned from top to bottom. A value increments every split parent that contains it
     * and stops at the first containing bucket with no inner buckets. Example: parent row 2 split
     * into rows 3 and 4. A value inside row 3 counts in rows 2 and 3, so each parent shows the
     * total of its children.
     */
    public void recount()
    {
        final int rowCount = getRowCount();
        // Counts are gathered first and written in a second pass, so no bucket holds a partial
        // tally in between.
        final int[] tallies = new int[rowCount];

        for (final BT data : dataStore)
        {
            for (int rowIndex=0; rowIndex < rowCount; rowIndex++)
            {
                final Bucket<BT> bucket = getBucket(rowIndex);

                if (bucket.contains(data))
                {
                    tallies[rowIndex]++;

                    //Only bucket into the most specific bucket
                    if (bucketLevelMap == null || bucketLevelMap.getInnerBuckets(bucket) == null)
                    {
                        break;
                    }
                }
            }
        }

        for (int row=0; row < rowCount; row++)
        {
            getBucket(row).setTallyCount(tallies[row]);
        }
        // A whole-table refresh, since every tally may have changed.
        fireTableDataChanged();
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public int getTallyRowCount()
    {
        return getRowCount();
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public String getTallyLabel(final int row)
    {
        return getBucket(row).getLabel();
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public int getTallyCount(final int row)
    {
        return getBucket(row).getTallyCount();
    }

    public boolean isRawValueContainedInChosenRows(final Object rawValue)
    {
        return isRawValueContainedInRows(rawValue, rowChosenArray);
    }

    public boolean isRawModelValueInBucketAt(final Object rawValue, final Integer row)
    {
        return getBucket(row).contains(rawValue);
    }

    /**
     * Creates directly inner (child) nodes from the given bucket.
     *
     * @param bucket The bucket to split into sub-buckets.
     * @return The immediate inner buckets - one level only - though they may subsume other sub-buckets.
     */
    protected abstract Bucket[] createInnerBuckets(Bucket bucket);

    /**
     * Gets all buckets (rows) in this histogram.
     *
     * @return The array of buckets.
     */
    protected abstract Bucket[] getBuckets();

    /**
     * Sets non-destructively ({@link DataStore} is untouched) buckets into the model.
     *
     * @param newBuckets The new set of buckets to use.
     * @param start The starting insertion cursor location; a negative value indicates
     * that all of the model's data has changed.
     * @param end The ending insertion cursor location (inclusive).
     */
    protected abstract void setBuckets(Bucket[] newBuckets, int start, int end);

    // this map of level + bucket is utilized in order to maintain the hierarchy
    // of bucket splits
    private BucketLevelMap bucketLevelMap = null;

    /**
     * Inserts inner (child) buckets from the piece at the selected row and level.
     *
     * @param parentRow The row index to create sub-buckets from.
     */
    public void insertNextLevelBuckets(final int parentRow)
    {
        final Bucket<BT>[] oldBuckets = getBuckets();
        if (bucketLevelMap == null)
        {
            // Created lazily on the first split, seeded with the buckets shown at that moment.
            bucketLevelMap = new BucketLevelMap(oldBuckets);
        }

        final Bucket<BT> bucket = oldBuckets[parentRow];
        //A bucket that has its inner buckets already is not split again
        if (bucketLevelMap.getInnerBuckets(bucket) != null)
        {
            return;
        }
        //Let bucket handle splitting and tallying
        final Bucket<BT>[] innerBuckets = createInnerBuckets(bucket);

        //Add inner buckets to the proper maps
        final int newLevel = bucketLevelMap.getBucketLevel(bucket)+1;
        final Bucket<BT>[] newBuckets = bucketLevelMap.addInnerBuckets(oldBuckets, parentRow, innerBuckets, newLevel);

        //Update next (now defunct) rows chosen, adjusting to new number...
        final int lastIndexOfInnerBuckets = innerBuckets.length;
        final Set<Integer> newRowChosen = new HashSet<Integer>(rowChosen.size()+lastIndexOfInnerBuckets);
        for (final Integer index : rowChosen)
        {
            if (index <= parentRow)
            {
                newRowChosen.add(index);
            }
            else
            {
                newRowChosen.add(index+lastIndexOfInnerBuckets);
            }
        }
        // New children take on the parent's chosen state.
        if (rowChosen.contains(parentRow))
        {
            //If the parent was checked, check the new inner buckets
            for(int count=1; count <= lastIndexOfInnerBuckets; count++)
            {
                newRowChosen.add(parentRow+count);
            }
        }
        // Assigned directly rather than through setRowChosen, so neither the parent/child rules
        // nor the chosen-rows listeners run here.
        rowChosen = newRowChosen;
        rowChosenArray = newRowChosen.toArray(new Integer[newRowChosen.size()]);

        setBuckets(newBuckets, parentRow, parentRow+lastIndexOfInnerBuckets-1);

        // Runs after setBuckets so the new rows get tallies.
        recount();
    }


    /**
     * Keeps only buckets whose level is strictly below the given level, and their chosen state.
     * For example, level 2 keeps levels 0 and 1. Does nothing before the first split.
     */
    public void removeBucketsBelowLevel(final int level)
    {
        if (bucketLevelMap != null)
        {
            final Bucket<BT>[] oldBuckets = getBuckets();
            final List<Bucket<BT>> newBuckets = new ArrayList<Bucket<BT>>(oldBuckets.length);
            //A kept bucket takes its chosen state along to its new row
            final Set<Integer> newRowChosen = new HashSet<Integer>(rowChosen.size());
            int oldRow = 0;
            for(final Bucket<BT> bucket : oldBuckets)
            {
                final int bucketLevel = bucketLevelMap.getBucketLevel(bucket).intValue();

                if (bucketLevel < level)
                {
                    if (rowChosen.contains(oldRow))
                    {
                        newRowChosen.add(newBuckets.size());
                    }
                    newBuckets.add(bucket);
                }
                oldRow++;
            }
            //Parents whose inner buckets are gone are no longer split (live key set)
            final Iterator<Bucket<?>> parents = bucketLevelMap.getParentBuckets().iterator();
            while (parents.hasNext())
            {
                if (bucketLevelMap.getBucketLevel(parents.next()) >= level-1)
                {
                    parents.remove();
                }
            }
            // Assigned before the table refresh, so no stale row is fired; setRowChosen below
            // then tells the chosen-rows listeners, which refilter.
            rowChosen = newRowChosen;

            // A start of -1 tells setBuckets that the whole table changed.
            setBuckets(newBuckets.toArray(new Bucket[newBuckets.size()]), -1, -1);

            recount();
            setRowChosen(newRowChosen, null);
        }
    }


    public Integer getBucketLevel(final Bucket<?> bucket)
    {
        // Null until the first split creates the level map.
        Integer level = null;

        if (bucketLevelMap != null)
        {
            level = bucketLevelMap.getBucketLevel(bucket);
        }

        return level;
    }
}
