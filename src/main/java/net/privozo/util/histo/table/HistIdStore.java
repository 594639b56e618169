package net.privozo.util.histo.table;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.swing.table.TableModel;

import net.privozo.util.histo.transform.CategoryTransformer;

import org.apache.commons.collections15.Transformer;

/**
 * <p>
 * A store of possible histograms for a given dataset.  Associates
 * model column name (or an override name) to model column index.
 * </p>
 */
public class HistIdStore
{
    /**
     * Shared empty array so that getInitialFilterHistIds can return "no filters" without
     * allocating on each call.
     */
    protected static final HistId[] NO_HISTIDS = new HistId[0];

    /**
     * Shared by every score column. It rounds to two decimals, so 3.14159 is shown as "3.14" and 2
     * as "2.00".
     */
    public static final DecimalFormat DEFAULT_SCORE_NUMBER_FORMAT = new DecimalFormat("0.00");


    // a store of the index of the column in the dataset model to its histogram identifiers
    private final Map<Integer, Set<HistId>> column2hidset = new HashMap<Integer, Set<HistId>>();
    /**
     * Labels are unique across the whole store, and addHistId rejects a repeat. A single column
     * may still carry several HistIds under different labels.
     */
    private final Map<String, HistId> label2hid = new HashMap<String, HistId>();
    /**
     * Entries are only ever added, by addHistId with score set. A column listed here gets
     * DEFAULT_SCORE_NUMBER_FORMAT.
     */
    private final Set<Integer> scoreColumns = new HashSet<Integer>();

    private final TableModel tableModel;

    /**
     * Holds at most one transformer per HistId. A second put for the same id replaces the first.
     */
    private Map<HistId, CategoryTransformer<?, ?>> idToCategoryTransformer =
        new HashMap<HistId, CategoryTransformer<?, ?>>();


    public HistIdStore(final TableModel tableModel)
    {
        this.tableModel = tableModel;
    }


    public TableModel getTableModel()
    {
        return tableModel;
    }

    public HistId addCategoryTransformer(final int index, final CategoryTransformer<?, ?> catTrans)
    {
        // The label defaults to the model's own column name, so it clashes with any HistId already
        // registered under that name.
        return addCategoryTransformer(tableModel.getColumnName(index), index, catTrans);
    }

    public HistId addCategoryTransformer(final String label, final int index,
            final CategoryTransformer<?, ?> catTrans)
    {
        // addHistId throws on a duplicate label before this put runs, so no transformer is kept
        // for a rejected label.
        final HistId hid = addHistId(label, index);
        idToCategoryTransformer.put(hid, catTrans);

        return hid;
    }

    public CategoryTransformer<?, ?> getCategoryTransformerForId(final HistId id)
    {
        CategoryTransformer<?, ?> categoryTransformer = null;

        if (idToCategoryTransformer != null)
        {
            categoryTransformer = idToCategoryTransformer.get(id);
        }

        return categoryTransformer;
    }


    /**
     * Adds a new HistId for the given column index, using the column's
     * actual name as the label.
     *
     * @param index The index of the column to associate.
     * @return The histogram identifier.
     * @throws IllegalArgumentException if the label already exists.
     */
    public HistId addHistId(final int index)
    {
        return addHistId(tableModel.getColumnName(index), index, false);
    }

    public HistId addHistId(final int index, final boolean score)
    {
        return addHistId(tableModel.getColumnName(index), index, score);
    }

    public HistId addHistId(final String label, final int index)
    {
        return addHistId(label, index, false);
    }

    /**
     * Throws IllegalArgumentException when the label is taken, and in that case nothing is
     * changed. Otherwise the id is added to both the per-column set and the label map.
     */
    public HistId addHistId(final String label, final int index, final boolean score)
    {
        if (label2hid.containsKey(label))
        {
            throw new IllegalArgumentException(label + " already exists");
        }

        // The column class is read once and kept in the HistId, so later changes in the model are
        // not reflected in it.
        final Class<?> columnClass = tableModel.getColumnClass(index);
        final HistId hid = new HistIdImpl(label, index, columnClass);

        // Per-column sets are created lazily. A column that has never had an id has no entry at
        // all.
        Set<HistId> hids = column2hidset.get(hid.getColumn());
        if (hids == null)
        {
            hids = new HashSet<HistId>();
            column2hidset.put(hid.getColumn(), hids);
        }

        hids.add(hid);
        label2hid.put(hid.getLabel(), hid);

        if (score)
        {
            scoreColumns.add(hid.getColumn());
        }

        return hid;
    }

    public Set<HistId> getAllHistIds()
    {
        // Builds a fresh set on each call, so changes the caller makes do not reach the store.
        final Set<HistId> allHids = new HashSet<HistId>();
        for (Set<HistId> hids : column2hidset.values())
        {
            allHids.addAll(hids);
        }
        return allHids;
    }

    public Set<HistId> getIdsForColumn(final Integer column)
    {
        final Set<HistId> hids = column2hidset.get(column);
        // Returns null, not an empty set, for a column with no ids. The read-only view still
        // reflects ids added later.
        return hids == null ? null : Collections.unmodifiableSet(hids);
    }

    /**
     * @param label The label of the histogram identifier to retrieve.
     * @return The HistId object for the given label; <code>null</code> if none exists.
     */
    public HistId getIdForLabel(final String label)
    {
        return label2hid.get(label);
    }

    public boolean isScoreColumn(final Integer column)
    {
        return scoreColumns.contains(column);
    }

    /**
     * Provides a default implementation that will assign all of the table column
     * indices to corresponding HistId objects in the store.  Functionally
     * equivalent to calling
     * <code>populateFromUnusedModelColumns(null, null)</code>
     */
    public void populateFromUnusedModelColumns()
    {
        populateFromUnusedModelColumns(null, null);
    }

    public void populateFromUnusedModelColumns(final Transformer<Integer, String> labelReplacementTransformer)
    {
        populateFromUnusedModelColumns(labelReplacementTransformer, null);
    }

    public void populateFromUnusedModelColumns(final Collection<Integer> columnsToExclude)
    {
        populateFromUnusedModelColumns(null, columnsToExclude);
    }

    public void populateFromSpecifiedColumnIndices(final Collection<Integer> columnsToInclude,
                                                      final Transformer<Integer, String> labelReplacementTransformer,
                                                      final Collection<Integer> autoBox)
    {
        for (final Integer index : columnsToInclude)
        {
            // Columns that already hold a HistId are skipped, so calling this again does not add
            // them twice.
            if (!column2hidset.containsKey(index) && isHistogramSupportedFor(index))
            {
                final boolean scoreColumn = isScoreColumn(index);
                // A null from the transformer falls back to the model column name. A label that
                // already exists makes addHistId throw part way through the loop, and columns
                // handled before that point stay added.
                String label = labelReplacementTransformer == null ? null : labelReplacementTransformer.transform(index);
                if (label == null)
                {
                    label = tableModel.getColumnName(index);
                }

                addHistId(label, index, scoreColumn);
            }
        }
    }

    public void populateFromUnusedModelColumns(
        final Transformer<Integer, String> labelReplacementTransformer,
        final Collection<Integer> columnsToExclude)
    {
        int count = tableModel.getColumnCount();
        // Columns are walked from last to first. If two columns end up with the same label, the
        // higher index is registered first and the lower one throws.
        while (--count >= 0)
        {
            if(!column2hidset.containsKey(count) && isHistogramSupportedFor(count))
            {
                final boolean scoreColumn = isScoreColumn(count);
                String label = labelReplacementTransformer == null ?
                        null : labelReplacementTransformer.transform(count);
                if (label == null)
                {
                    label = tableModel.getColumnName(count);
                }

                addHistId(label, count, scoreColumn);
            }
        }
    }


    /**
     * @return The format for numbers to be used for the given
     * column; <code>null</code> for columns that are not score columns.
     */
    public NumberFormat getScoreNumberFormat(final Integer column)
    {
        return scoreColumns.contains(column) ? DEFAULT_SCORE_NUMBER_FORMAT : null;
    }

    /**
     * Determines whether or not the given column type is supported for histogram.
     * <p>
     * This implementation supports {@link String Strings}, {@link java.util.Date Dates},
     * {@link Number Numbers} and any other {@link Comparable} type.
     *
     * @param columnIndex The model index of the column to check.
     * @return Whether or not the given column is supported to be used as a histogram.
     */
    protected boolean isHistogramSupportedFor(final int columnIndex)
    {
        // A model that reports Object.class, which is the AbstractTableModel default, gets no
        // histogram for that column.
        final Class<?> columnClass = tableModel.getColumnClass(columnIndex);

        final boolean isSupported;
        if (String.class == columnClass)
        {
            isSupported = true;
        }
        else if (Date.class.isAssignableFrom(columnClass))
        {
            //Assumes Dates are comparable, but may not be true in the case of a subclass
            isSupported = true;
        }
        else if (Number.class.isAssignableFrom(columnClass))
        {
            //Assumes Numbers are comparable, but may not be true in the case of a subclass
            isSupported = true;
        }
        else if (Comparable.class.isAssignableFrom(columnClass))
        {
            //Assume comparable...
            isSupported = true;
        }
        else
        {
            isSupported = false;
        }

        return isSupported;
    }


    public HistId[] getInitialFilterHistIds()
    {
        return NO_HISTIDS;
    }


    static class HistIdImpl
        implements HistId
    {
        private final String label;
        private final Integer column;
        private final Class<?> columnClass;


        /**
         * The column index is boxed here, and that Integer is the key used in column2hidset.
         */
        HistIdImpl(final String label, final int column, final Class<?> columnClass)
        {
            this.label = label;
            this.column = column;
            this.columnClass = columnClass;
        }


        @Override
        public String toString()
        {
            return label;
        }


        @Override
        public String getLabel()
        {
            return label;
        }

        @Override
        public Integer getColumn()
        {
            return column;
        }

        @Override
        public Class<?> getColumnClass()
        {
            return columnClass;
        }

        /**
         * Ordering uses the label alone, and labels are unique within a store. equals and hashCode
         * are not overridden, so sets and the transformer map match instances by identity.
         */
        @Override
        public int compareTo(final HistId o)
        {
            return getLabel().compareTo(o.getLabel());
        }
    }

}
