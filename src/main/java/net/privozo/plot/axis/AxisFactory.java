package net.privozo.plot.axis;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.privozo.time.Duration;
import net.privozo.time.TimeOfDay;

/**
 * Forwards every provider method to the wrapped provider and builds one Axis for each supported
 * column.
 */
public class AxisFactory implements AxisDataProvider {
    /**
     * Only Integer counts as integral here, so Short, Byte and any other Number type reach the
     * IllegalArgumentException in buildNumberAxis.
     */
    private static final Set<Class<? extends Number>> INTEGRAL_CLASSES = new HashSet<Class<? extends Number>>();
    static {
        INTEGRAL_CLASSES.add(Integer.class);
    }
    private final AxisDataProvider axisDataProvider;
    /**
     * When false, Time columns get a fixed full-day range instead of the range found in the data.
     */
    private boolean useDataValuesForTimeAxes;

    public AxisFactory(AxisDataProvider provider, boolean useDataValuesForTimeAxes) {
        this.axisDataProvider = provider;
        this.useDataValuesForTimeAxes = useDataValuesForTimeAxes;
    }

    public void addAxisDataListener(AxisDataListener l) {
        this.axisDataProvider.addAxisDataListener(l);
    }

    public void removeAxisDataListener(AxisDataListener l) {
        this.axisDataProvider.removeAxisDataListener(l);
    }

    public int convertToModelColumn(int column) {
        return this.axisDataProvider.convertToModelColumn(column);
    }

    public AxisValueInfo<?> getAxisValueInfo(int column) {
        return this.axisDataProvider.getAxisValueInfo(column);
    }

    public Class<?> getColumnClass(int column) {
        return this.axisDataProvider.getColumnClass(column);
    }

    public int getColumnCount() {
        return this.axisDataProvider.getColumnCount();
    }

    public String getColumnName(int column) {
        return this.axisDataProvider.getColumnName(column);
    }

    public int getRowCount() {
        return this.axisDataProvider.getRowCount();
    }

    public Object getValueAt(int row, int column) {
        return this.axisDataProvider.getValueAt(row, column);
    }

    /**
     * Builds all the supported axes for this plotter
     * 
     * @return
     */
    public List<Axis<?>> buildAxes() {
        // Skips columns that are unsupported or whose builder returns null. The list can therefore
        // be shorter than the column count, and positions in it need not match column indexes.
        final int columnCount = getColumnCount();
        final List<Axis<?>> axisList = new ArrayList<Axis<?>>(columnCount);
        for (int i = 0; i < columnCount; i++) {
            if (isAxisSupportedForColumn(i)) {
                Axis<?> axis = buildAxis(i);
                if (axis != null) {
                    axisList.add(axis);
                }
            }
        }
        return axisList;
    }

    /**
     * Indicates whether or not an axis should be created for the column provided
     * 
     * @param column
     * @return
     */
    protected boolean isAxisSupportedForColumn(int column) {
        //Some way to look at the data table and determine whether to build an axis for it
        return false;
    }

    /**
     * Construct an {@link Axis} based on the {@link AxisValueInfo}. The type of axis built can be controlled in one of
     * two ways.
     * <ol>
     * <li>Override one of the smaller more specific axis building factory methods below AND cast the AxisValueInfo of
     * the values. If the values in The AxisValueInfo are not immutable, they can convert them to a format that is.</li>
     * <li>Overrideing this method and constructing anything that you like with whatever arguments seems appropriate.
     * You are responsible for ensure that the AxisValueInfo is is acceptable to the Axis constructor and that you are
     * not modifying the in the AxisValueInfo.</li>
     * </ol>
     * 
     * @param column
     *            model column index of the axis (table model index)
     * @return the new Axis
     */
    @SuppressWarnings("unchecked")
    public Axis<?> buildAxis(int column) {
        Class<?> columnClass = getColumnClass(column);
        if (TimeOfDay.class.equals(columnClass)) {
            int a = 0;
            ++a;
        }
        String colName = getColumnName(column);
        Axis<?> axis = null;
        // Number and Date are tested before Comparable because Integer, Long, Date and similar
        // types are all Comparable. Testing Comparable first would give them a generic
        // ComparableAxis.
        if (Number.class.isAssignableFrom(columnClass)) {
            // Number
            axis = buildNumberAxis((Class<? extends Number>) columnClass, column);
        } else if (Date.class.isAssignableFrom(columnClass)) {
            // Date class
            axis = buildDateAxis((Class<? extends Date>) columnClass, column);
        } else if (Comparable.class.isAssignableFrom(columnClass)) {
            // Comparable
            axis = buildComparableAxis(columnClass, column);

        } else {
            // Otherwise, Category with no range (just distinct values)
            axis = buildCategoricalAxis(columnClass, column);
        }
        return axis;
    }

    protected Axis<?> buildNumberAxis(Class<? extends Number> columnClass, int column) {
        Axis<?> axis = null;
        // Duration is tested first. All tests here compare exact classes, so a subclass of
        // Duration is rejected.
        if (Duration.class == columnClass) {
            axis = buildDurationAxis(columnClass, column);
        } else if (Long.class == columnClass) {
            axis = buildLongAxis(columnClass, column);
        } else if (Float.class == columnClass || Double.class == columnClass) {
            // Float/Double
            axis = buildDoubleAxis(columnClass, column);
        } else if (INTEGRAL_CLASSES.contains(columnClass)) {
            // Integer
            axis = buildIntegerAxis(columnClass, column);
        } else {
            // Thrown for any other Number type. It propagates out of buildAxes and aborts the
            // whole loop.
            throw new IllegalArgumentException("Unsupported Axis class: " + columnClass.getName());
        }
        return axis;
    }

    /**
     * Returns null for classes that are neither Date nor Number, so the axis formats those values
     * with toString().
     */
    protected Format getFormatForColumn(Class<?> columnClass, int column) {
        if (Date.class.isAssignableFrom(columnClass)) {
            return getDateFormat((Class<? extends Date>) columnClass, column);
        } else if (Number.class.isAssignableFrom(columnClass)) {
            return getNumberFormat((Class<? extends Number>) columnClass, column);
        }
        return null;
    }

    public NumberFormat getNumberFormat(Class<? extends Number> columnClassOfAxisValues, int column) {
        // Null means numbers are formatted with toString(). A subclass overrides this to supply a
        // NumberFormat.
        return null;
    }

    public DateFormat getDateFormat(Class<? extends Date> columnClassOfAxisValues, int column) {
        String formatToUse = getDateFormatString(columnClassOfAxisValues, column);
        if (formatToUse == null) {
            formatToUse = DEFAULT_DATE_FORMAT_STRING;
        }
        // Creates a new SimpleDateFormat on every call, so axes never share one. SimpleDateFormat
        // is not thread-safe.
        return new SimpleDateFormat(formatToUse);
    }

    private static final String DEFAULT_DATE_FORMAT_STRING = "yyyy/MMM/dd HH:mm:ss";
    /**
     * Looked up by exact class, so a Date subclass that is not listed gets null and then the
     * default pattern. Example: Timestamp values show milliseconds, and java.sql.Date values show
     * no time.
     */
    private static Map<Class<?>, String> dateFormatStrings = new HashMap<Class<?>, String>();
    static {
        dateFormatStrings.put(java.util.Date.class, DEFAULT_DATE_FORMAT_STRING);
        dateFormatStrings.put(java.sql.Date.class, "yyyy/MMM/dd");
        dateFormatStrings.put(java.sql.Time.class, "HH:mm:ss");
        dateFormatStrings.put(java.sql.Timestamp.class, "yyyy/MMM/dd HH:mm:ss.SSS");
    }

    /**
     * Ideally, we would use the type of the axis (e.g. Date, Float, Integer, String), but usually we will use it to
     * build Axis based on the column type: Date(java.sql.Timestamp, etc), Number(Float, Long, etc), etc.
     */
    protected String getDateFormatString(Class<? extends Date> columnClassOfAxisValues, int column) {
        return dateFormatStrings.get(columnClassOfAxisValues);
    }

    /**
     * Checks only the minimum value, and a null minimum passes. A mismatch throws
     * IllegalArgumentException before any axis is built.
     */
    protected void ensureCompatibleClass(AxisValueInfo<?> axisValueInfo, Class<?> clazz) {
        Object minimumValue = axisValueInfo.getMinimumValue();
        if (minimumValue != null && !clazz.isAssignableFrom(minimumValue.getClass())) {
            throw new IllegalArgumentException("values are not " + clazz.getName());
        }
    }

    protected Axis<?> buildDateAxis(Class<? extends Date> columnClassOfAxisValues, int column) {
        Format format = getFormatForColumn(columnClassOfAxisValues, column);
        String columnName = getColumnName(column);
        AxisValueInfo<?> axisValueInfo;
        // Only exact java.sql.Time columns can get the fixed day range.
        boolean justTimePart = Time.class.equals(columnClassOfAxisValues);
        if (this.useDataValuesForTimeAxes || !justTimePart) {
            axisValueInfo = getAxisValueInfo(column);
            ensureCompatibleClass(axisValueInfo, Date.class);
        } else {
            // Force the ranges to be the entire day from 0 to 24
            Calendar cal = Calendar.getInstance();
            // Clearing every field leaves the calendar at the epoch in the default time zone. So x
            // is 00:00:00.000 and y is 23:59:59.999 on that same day.
            cal.clear();
            Date x = cal.getTime();
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            cal.set(Calendar.MILLISECOND, 999);
            Date y = cal.getTime();
            // There is no value list, so this axis has a range but no distinct values.
            axisValueInfo = new AxisValueInfo<Date>(null, x, y);
        }
        return new DateAxis(columnName, column, format, (AxisValueInfo<Date>) axisValueInfo);
    }

    protected CategoryAxis<?> buildCategoricalAxis(Class<?> columnClassOfAxisValues, int column) {
        AxisValueInfo<?> axisValueInfo = getAxisValueInfo(column);
        Format format = getFormatForColumn(columnClassOfAxisValues, column);
        String columnName = getColumnName(column);
        CategoryAxis<?> axis = new CategoryAxis<Object>(columnName, column, format, (AxisValueInfo<Object>) axisValueInfo, null);
        return axis;
    }

    protected DoubleAxis buildDoubleAxis(Class<? extends Number> columnClassOfAxisValues, int column) {
        Format format = getFormatForColumn(columnClassOfAxisValues, column);
        AxisValueInfo<?> axisValueInfo = getAxisValueInfo(column);
        DoubleAxis axis = new DoubleAxis(getColumnName(column), column, format, (AxisValueInfo<Double>) axisValueInfo);
        return axis;
    }

    protected LongAxis buildLongAxis(Class<? extends Number> columnClassOfAxisValues, int column) {
        Format format = getFormatForColumn(columnClassOfAxisValues, column);
        AxisValueInfo<?> axisValueInfo = getAxisValueInfo(column);
        LongAxis axis = new LongAxis(getColumnName(column), column, format, (AxisValueInfo<Long>) axisValueInfo);
        return axis;
    }

    protected IntegerAxis buildIntegerAxis(Class<? extends Number> columnClassOfAxisValues, int column) {
        Format format = getFormatForColumn(columnClassOfAxisValues, column);
        AxisValueInfo<?> axisValueInfo = getAxisValueInfo(column);
        IntegerAxis axis = new IntegerAxis(getColumnName(column), column, format, (AxisValueInfo<Integer>) axisValueInfo);
        return axis;
    }

    protected DurationAxis buildDurationAxis(Class<? extends Number> columnClassOfAxisValues, int column) {
        Format format = getFormatForColumn(columnClassOfAxisValues, column);
        AxisValueInfo<?> axisValueInfo = getAxisValueInfo(column);
        DurationAxis axis = new DurationAxis(getColumnName(column), column, format, (AxisValueInfo<Duration>) axisValueInfo);
        return axis;
    }

    protected ComparableAxis buildComparableAxis(Class<?> columnClassOfAxisValues, int column) {
        if ("Duration".equals(getColumnName(column))) {
            int a = 0;
            ++a;
        }
        AxisValueInfo<?> axisValueInfo = getAxisValueInfo(column);
        // Rejects a non-Comparable minimum before the unchecked cast below.
        ensureCompatibleClass(axisValueInfo, Comparable.class);
        @SuppressWarnings({"rawtypes", "unchecked"})
        AxisValueInfo<? extends Comparable> comparableValueInfo = (AxisValueInfo<? extends Comparable>) axisValueInfo;
        Format format = getFormatForColumn(columnClassOfAxisValues, column);
        ComparableAxis comparableAxis = new ComparableAxis(getColumnName(column), column, format, (AxisValueInfo<Comparable>) comparableValueInfo);
        return comparableAxis;
    }

}
