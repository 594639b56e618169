/*
 * Builds histogram table models for single columns of a Swing TableModel. The histogram kind comes
 * from a category transformer registered for the HistId in the HistIdStore, or else from the
 * column's class. createHistogramTableModel picks one of the create methods; each pairs a data
 * store over the column, sometimes passed through a transformer, with a bucket factory.
 * Integer-like columns with few distinct values are shown as categories instead of numeric ranges.
 * Two listener lists are kept: ChangeListeners told whenever the table changes, and build
 * listeners told around each histogram build, whose list is created only on first registration.
 */
package net.privozo.util.histo.table;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import net.privozo.time.Duration;
import net.privozo.util.histo.ComparableBucketFactory;
import net.privozo.util.histo.DateBucketFactory;
import net.privozo.util.histo.DefaultCategoryBucketFactory;
import net.privozo.util.histo.DoubleBucketFactory;
import net.privozo.util.histo.FloatBucketFactory;
import net.privozo.util.histo.HistoUtil;
import net.privozo.util.histo.HistogramFactory;
import net.privozo.util.histo.HistogramFactoryListener;
import net.privozo.util.histo.IntegerBucketFactory;
import net.privozo.util.histo.LongBucketFactory;
import net.privozo.util.histo.data.DataStore;
import net.privozo.util.histo.data.TransformingDataStore;
import net.privozo.util.histo.transform.CategoryTransformer;
import net.privozo.util.histo.transform.EnumCategoryTransformer;
import net.privozo.util.histo.transform.StringCategoryTransformer;
import net.privozo.util.histo.transform.ToStringCategoryTransformer;

import org.apache.commons.collections15.Transformer;

/**
 * A factory of HistogramTableModel's where the data comes from a TableModel.
 */
public class TableModelHistogramFactory implements HistogramFactory<TableModel, HistId> {
    
    /**
     * Shared by every instance and used as the bucket transformer for String columns in
     * createStringHistogramTableModel.
     */
    private static final StringCategoryTransformer stringCategoryTransformer = new StringCategoryTransformer();
    
    private TableModel tableModel;
    private HistIdStore histIdStore;
    
    /**
     * Classes whose values are bucketed as ints. Lookup is by exact class with contains, so a
     * subclass of any of these does not match here and falls through to the Double branch.
     */
    private static final Set<Class<? extends Number>> INTEGER_HISTO_CLASSES;
    static {
        Set<Class<? extends Number>> s = new HashSet<Class<? extends Number>>();
        s.add(Byte.class);
        s.add(Short.class);
        s.add(Integer.class);
        s.add(Duration.class);
        INTEGER_HISTO_CLASSES = Collections.unmodifiableSet(s);
    }
    
    /** Create new factory for a parent table. */
    public TableModelHistogramFactory(TableModel tableModel, HistIdStore histIdStore) {
        this.tableModel = tableModel;
        this.histIdStore = histIdStore;
        
        // notify our listeners whenever the table model changes
        tableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                notifyModelChangeListeners();
            }
        });
    }
    
    /**
     * @return the model
     */
    public TableModel getModel() {
        return tableModel;
    }
    
    /**
     * Holds ChangeListeners only; histogram build listeners are kept separately in hfListenerList.
     */
    protected final EventListenerList listenerList = new EventListenerList();
    /** Only one {@link javax.swing.event.ChangeEvent} is needed,
     * since the event source tells us the source of the event. */
    private ChangeEvent changeEvent = new ChangeEvent(this);
    
    /** Notify listeners that this model has changed.
     * This does not rebuild the histogram.
     */
    protected void notifyModelChangeListeners() {
        // Notify all listeners based on the ChangeEvent type
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            // getListenerList returns class and listener in pairs, so the index steps by two from
            // the last pair and the most recently added listener is told first.
            if (listeners[i]==ChangeListener.class) {
                ((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
            }
        }
    }
    
    /**
     * Adds a ChangeListener to listen to ChangeEvent's.
     */
    public void addModelChangeListener(ChangeListener listener) {
        // EventListenerList ignores a null listener, and adding the same listener twice makes it
        // notified twice.
        listenerList.add(ChangeListener.class, listener);
    }
    
    /**
     * Remove a ChangeListener that is interested in ChangeEvent's.
     */
    public void removeModelChangeListener(ChangeListener listener) {
        listenerList.remove(ChangeListener.class, listener);
    }
    
    /**
     * Returns the class the id's data has after any category transformer: the transformer's target
     * class when one is registered, otherwise the table column's declared class.
     */
    protected Class<?> getIdClass(HistId id) {
        Class<?> clazz;
        // If the id has a category transformer, figure out what class to
        // look for data for this id in the data model.
        CategoryTransformer<?,?> transformer = histIdStore.getCategoryTransformerForId(id);
        if (transformer != null) {
            clazz = transformer.getToClass();
        } else {
            int modelCol = id.getColumn();
            clazz = tableModel.getColumnClass(modelCol);
        }
        return clazz;
    }
    
    /**
     * Stays null until the first addHistogramFactoryListener; while it is null, both fire methods
     * return at once.
     */
    private EventListenerList hfListenerList;
    
    /** Adds a listener that is told when building of each histogram starts and finishes.
     */
    public void addHistogramFactoryListener(HistogramFactoryListener listener) {
        if (hfListenerList == null) {
            hfListenerList = new EventListenerList();
        }
        hfListenerList.add(HistogramFactoryListener.class, listener);
    }
    
    public void removeHistogramFactoryListener(HistogramFactoryListener listener) {
        // Removing before any listener was added does nothing.
        if (hfListenerList != null) {
            hfListenerList.remove(HistogramFactoryListener.class, listener);
        }
    }
    
    /**
     * Listeners are told in last-added-first order, like the change listeners.
     */
    protected void fireStartBuildingHistogram(HistId id) {
        if (hfListenerList == null) {
            return;
        }
        Object[] listeners = hfListenerList.getListenerList();
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==HistogramFactoryListener.class) {
                ((HistogramFactoryListener)listeners[i+1]).startBuildingHistogram(this, id);
            }
        }
    }
    
    /**
     * model is null when building threw or the column class was unsupported.
     */
    protected void fireFinishedBuildingHistogram(HistId id, HistogramTableModel<?> model) {
        if (hfListenerList == null) {
            return;
        }
        Object[] listeners = hfListenerList.getListenerList();
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==HistogramFactoryListener.class) {
                ((HistogramFactoryListener)listeners[i+1]).finishBuildingHistogram(this, id, model);
            }
        }
    }
    
    /**
     * Order matters: a registered transformer wins over the column class, and Date and Number are
     * checked before Comparable because those types are usually Comparable too. For example, a
     * Long column goes to the Long builder, a BigDecimal column to the Double builder, and a
     * String column to the String category builder. Start is fired before any work and finish in
     * the finally block, so every start gets a finish; if building throws, finish reports a null
     * model and the exception still propagates.
     */
    public HistogramTableModel<?> createHistogramTableModel(HistId id) {
        fireStartBuildingHistogram(id);
        HistogramTableModel<?> model = null;
        try {
            CategoryTransformer<?,?> transformer = histIdStore.getCategoryTransformerForId(id);
            if (transformer != null) {
                model = createCategoryHistogramTableModelUsingTransformer(id, transformer);
            } else {
                int modelCol = id.getColumn();
                Class<?> currentColClass = tableModel.getColumnClass(modelCol);
                if (Date.class.isAssignableFrom(currentColClass)) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Date> dateCurrentColClass = (Class<? extends Date>)currentColClass;
                    model = createDateHistogramTableModel(id, dateCurrentColClass);
                } else if (Number.class.isAssignableFrom(currentColClass)) {
                    // Exact class match against the integer set; Long and Float are then tested by
                    // identity as well.
                    if (INTEGER_HISTO_CLASSES.contains(currentColClass)) {
                        model = createIntegerHistogramTableModel(id);
                    } else if (Long.class == currentColClass) {
                        model = createLongHistogramTableModel(id);
                    } else if (Float.class == currentColClass) {
                        model = createFloatHistogramTableModel(id);
                    } else {
                        // Double, BigDecimal, BigInteger all hit the default value
                        model = createDoubleHistogramTableModel(id);
                    }
                } else if (String.class.isAssignableFrom(currentColClass)) {
                    model = createStringHistogramTableModel(id);
                } else if (Comparable.class.isAssignableFrom(currentColClass)) {
                    // Reached by Comparable types that are not Date, Number or String, such as
                    // enums.
                    model = createComparableHistogramTableModel(id);
                } else {
                    Integer modelColObj = id.getColumn();
                    // Such classes get no histogram; the finally block still fires the finish
                    // event, with a null model.
                    throw new IllegalArgumentException("Not supported for id "+id+", col="+modelColObj+", class="+currentColClass.getName());
                }
            }
        } finally {
            fireFinishedBuildingHistogram(id, model);
        }
        return model;
    }
    
    protected DecimalFormat getScoreNumberFormat() {
        // Two decimal places, so 0.456 prints as 0.46; a new instance is returned on each call.
        return new DecimalFormat("0.00");
    }
    
    protected LongBucketFactory createLongBucketFactory(HistId id) {
        // Pattern "0" prints whole numbers only, so 1234 prints as 1234.
        return new LongBucketFactory(new DecimalFormat("0"), getLabelForNull(id));
    }
    
    protected IntegerBucketFactory createIntegerBucketFactory(HistId id) {
        return new IntegerBucketFactory(new DecimalFormat("0"), getLabelForNull(id));
    }
    
    protected DateBucketFactory createDateBucketFactory(Class<? extends Date> dateClass, HistId id) {
        return new DateBucketFactory(dateClass, getLabelForNull(id));
    }
    
    /** Label for objects that are null for this histogram.
     * This method can be overriden to provide more specific labels.
     */
    public String getLabelForNull(@SuppressWarnings("unused") HistId histId) {
        // Null label for the Long, Integer, Date, Double and Float bucket factories; String and
        // transformer category histograms do not pass it.
        return "<no-value>";
    }
    
    protected DataStore<?> createTableModelDataStore(TableModel tableModel, HistId id) {
        // Every builder obtains its column data through this method, so overriding it changes the
        // source for all histogram kinds.
        return new TableModelDataStore<Object>(id.getLabel(), tableModel, id.getColumn());
    }
    
    protected DataStore<?> createCategoryDataStore(HistId id, CategoryTransformer<?,?> transformer) {
        // Raw column values pass through the transformer before bucketing, and the same
        // transformer is given to the bucket factory.
        DataStore<?> s = createTableModelDataStore(tableModel, id);
        @SuppressWarnings("unchecked")
        TransformingDataStore<?,?> t = new TransformingDataStore(id.getLabel(), s, transformer);
        return t;
    }
    
    protected HistogramTableModel<?> createCategoryHistogramTableModelUsingTransformer(HistId id, CategoryTransformer<?,?> transformer) {
        @SuppressWarnings("rawtypes")
        DataStore store = createCategoryDataStore(id, transformer);
        @SuppressWarnings("unchecked")
        DefaultCategoryBucketFactory<?,?> bucketFactory = new DefaultCategoryBucketFactory(transformer);
        return new CategoryHistogramTableModel<>(id.getLabel(), store, bucketFactory);
    }
    
    /**
     * Cells pass through the bucket factory's calendar-field zeroing transformer before reaching
     * the model, and that same factory then builds the buckets.
     */
    protected HistogramTableModel<?> createDateHistogramTableModel(HistId id, Class<? extends Date> dateClass) {
        String label = id.getLabel();
        DataStore<?> tableModelDataStore = createTableModelDataStore(tableModel, id);
        DateBucketFactory bucketFactory = createDateBucketFactory(dateClass, id);
        Transformer<?,?> calendarFieldZeroingTransformer = bucketFactory.getCalendarFieldZeroingTransformer();
        @SuppressWarnings("unchecked")
        DataStore<Date> yearDataStore = new TransformingDataStore(id.getLabel(), tableModelDataStore, calendarFieldZeroingTransformer);
        return new DateHistogramTableModel(label, yearDataStore, bucketFactory, null);
    }
    
    protected int getUniqueNumberCategoryLimit() {
        // Integer-like columns with at most this many distinct values, 10 here, are shown as a
        // category histogram.
        return 10;
    }
    
    /**
     * Scans the column once for distinct int values. Cells 7, 7, 9, 12, 9 give three distinct
     * values, under the default limit of 10, so a category histogram over their strings is built;
     * an eleventh distinct value ends the scan and a ranged integer histogram is built instead. A
     * null cell counts as one distinct value, since HashSet accepts null.
     */
    protected HistogramTableModel<?> createIntegerHistogramTableModel(HistId id) {
        // Byte, Short and Duration cells come through as Integers (intValue).
        @SuppressWarnings("unchecked")
        DataStore<?> integerModelDataStore = new TransformingDataStore<Number, Integer>(id.getLabel(),
            (DataStore<Number>) createTableModelDataStore(tableModel, id), n -> n == null ? null : n.intValue());
        // the maximum number of unique categories to show as a bar graph - used below
        int uniqueCategoryLimit = getUniqueNumberCategoryLimit();
        // count the distinct values, stopping as soon as there are more than the limit
        HashSet<Object> set = new HashSet<Object>();
        // The column is read in full here before the chosen model reads it again, so a column with
        // few distinct values is iterated twice.
        for (Integer obj : (DataStore<Integer>) integerModelDataStore) {
            boolean added = set.add(obj);
            // added is tested first so repeats of known values never end the scan; with the
            // default limit the break happens on the eleventh distinct value.
            if (added && set.size() > uniqueCategoryLimit) {
                // too big - don't double loop
                set = null; // no longer useable
                break;
            }
        }
        // The category path builds a new store from the raw column, so the intValue conversion
        // above does not apply to it; the transformer is keyed by id.getColumnClass().
        if (set != null) {
            // small numbers selection should be displayed
            // as a category histogram even though underlying model is a number.
            // ie: "grade-level' column would be 3, 3, 4, 6, 5, 6, 8, 6
            return createCategoryHistogramTableModelUsingTransformer(id,
                new ToStringCategoryTransformer<Integer>(id.getColumnClass()));
            
        }
        // large number of integers
        String label = id.getLabel();
        // Reuses the converted store, so Byte, Short and Duration cells reach this model as
        // Integer.
        IntegerBucketFactory bucketFactory = createIntegerBucketFactory(id);
        @SuppressWarnings("unchecked")
        DataStore<Integer> store = (DataStore<Integer>)integerModelDataStore;
        return new IntegerHistogramTableModel(label, store, bucketFactory);
    }
    
    /**
     * Only reached for columns whose class is exactly Long, so the cells match the cast of the
     * store.
     */
    protected HistogramTableModel<?> createLongHistogramTableModel(HistId id) {
        DataStore<?> longModelDataStore = createTableModelDataStore(tableModel, id);
        String label = id.getLabel();
        LongBucketFactory bucketFactory = createLongBucketFactory(id);
        @SuppressWarnings("unchecked")
        DataStore<Long> store = (DataStore<Long>)longModelDataStore;
        return new LongHistogramTableModel(label, store, bucketFactory);
    }
    
    /**
     * Picks buckets from id.getColumnClass(), which may differ from the table column class used
     * for dispatch in createHistogramTableModel.
     */
    protected HistogramTableModel<?> createComparableHistogramTableModel(HistId id) {
        @SuppressWarnings("unchecked")
        DataStore<? extends Comparable> store = (DataStore<? extends Comparable>)createTableModelDataStore(tableModel, id);
        
        // how to transform this type
        ComparableHistogramTableModel<?> result;
        Class<?> clazz = id.getColumnClass();
        // assume that Enums will have their names as categories
        if (Enum.class.isAssignableFrom(clazz)) {
            @SuppressWarnings("unchecked")
            Class<? extends Enum> enumClazz = (Class<? extends Enum>) clazz;
            Object nullObject = null;
            // The enum constants and null are supplied up front, so null cells have a bucket. The
            // null label here is fixed at "<null>" and does not go through getLabelForNull, so
            // overriding that method does not change enum columns.
            @SuppressWarnings("unchecked")
            Collection<Object> c = new HistoUtil.EnumValues(enumClazz).valuesList();
            c.add(nullObject);
            @SuppressWarnings("unchecked")
            EnumCategoryTransformer<?> e = new EnumCategoryTransformer(enumClazz, c, "<null>");
            @SuppressWarnings("unchecked")
            DefaultCategoryBucketFactory<?,?> f = new DefaultCategoryBucketFactory(e);
            result = new ComparableHistogramTableModel(id.getLabel(), store, f);
        } else {
            @SuppressWarnings("unchecked")
            ToStringCategoryTransformer<?> transformer = new ToStringCategoryTransformer(id.getColumnClass());
            // A second store over the same column is created here; the store made at the top of
            // the method is used only by the enum branch.
            @SuppressWarnings("unchecked")
            DataStore<? extends Comparable> tableModelDataStore = (DataStore<? extends Comparable>)createTableModelDataStore(tableModel, id);
            @SuppressWarnings("unchecked")
            ComparableBucketFactory<?> bucketFactory = new ComparableBucketFactory(transformer);
            String label = id.getLabel();
            result = new ComparableHistogramTableModel(label, tableModelDataStore, bucketFactory);
        }
        return result;
    }
    
    /**
     * Score columns, as reported by histIdStore, take their format from the store and start with
     * preset score buckets; other columns print three decimals, so 2.5 prints as 2.500, and start
     * with no initial buckets.
     */
    protected HistogramTableModel<?> createDoubleHistogramTableModel(HistId id) {
        // any Number other than the integer types, Long and Float
        DataStore<?> doubleModelDataStore = createTableModelDataStore(tableModel, id);
        NumberFormat numberFormat;
        DoubleBucketFactory.DoubleBucket[] intialBuckets = null;
        Integer modelCol = id.getColumn();
        if (histIdStore.isScoreColumn(modelCol)) {
            numberFormat = histIdStore.getScoreNumberFormat(modelCol);
            intialBuckets = DoubleBucketFactory.createScoreBuckets(null);
        } else {
            numberFormat = new DecimalFormat("0.000");
        }
        DoubleBucketFactory bucketFactory = new DoubleBucketFactory(numberFormat, getLabelForNull(id));
        String label = id.getLabel();
        @SuppressWarnings("unchecked")
        DataStore<Double> store = (DataStore<Double>)doubleModelDataStore;
        return new DoubleHistogramTableModel(label, store, bucketFactory, intialBuckets);
    }
    
    /**
     * Same steps as the Double builder but with Float buckets; a column is routed here only when
     * its class is exactly Float.
     */
    protected HistogramTableModel<?> createFloatHistogramTableModel(HistId id) {
        // known to be a Float column
        DataStore<?> doubleModelDataStore = createTableModelDataStore(tableModel, id);
        NumberFormat numberFormat;
        FloatBucketFactory.FloatBucket[] intialBuckets = null;
        Integer modelCol = id.getColumn();
        if (histIdStore.isScoreColumn(modelCol)) {
            numberFormat = histIdStore.getScoreNumberFormat(modelCol);
            intialBuckets = FloatBucketFactory.createScoreBuckets(null);
        } else {
            numberFormat = new DecimalFormat("0.000");
        }
        FloatBucketFactory bucketFactory = new FloatBucketFactory(numberFormat, getLabelForNull(id));
        String label = id.getLabel();
        @SuppressWarnings("unchecked")
        DataStore<Float> store = (DataStore<Float>)doubleModelDataStore;
        return new FloatHistogramTableModel(label, store, bucketFactory, intialBuckets);
    }
    
    /**
     * String cells are grouped as categories through the shared stringCategoryTransformer, with no
     * null label from getLabelForNull.
     */
    protected HistogramTableModel<?> createStringHistogramTableModel(HistId id) {
        @SuppressWarnings("rawtypes")
        DataStore store = createTableModelDataStore(tableModel, id);
        String label = id.getLabel();
        @SuppressWarnings("unchecked")
        DefaultCategoryBucketFactory<?,?> bucketFactory = new DefaultCategoryBucketFactory(stringCategoryTransformer);
        return new CategoryHistogramTableModel<>(label, store, bucketFactory);
    }
    
}
