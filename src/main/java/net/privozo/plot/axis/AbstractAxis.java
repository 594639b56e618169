/*
 * Base for axes that place column values along a plot axis. It stores the column index, name,
 * optional Format and an AxisValueInfo, which supplies the minimum, maximum and distinct values.
 * getYfraction calls the subclass's getYfractionImpl and mirrors the result when the axis is
 * descending. format turns values into label text, and appendDescription and
 * appendDescriptionValues use it to build readable descriptions.
 */
package net.privozo.plot.axis;

import java.text.DateFormat;
import java.text.Format;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import net.privozo.util.Bag;
import net.privozo.util.DebugUtil;

/**
 * <p>
 * An AbstractAxis is used as a calibrator along a primary axis.
 * 
 * <p>
 * The AbstractAxis MUST be or return only immutable objects. For example: <b>YES</b> java.util.{String, Date, TimeZone}.
 * java.sql.Date, Time, Timestamp, etc. NO! <b>NO!</b> java.util.Calendar, and other mutable objects.
 */

public abstract class AbstractAxis<T> implements Axis<T> {
    /**
     * Computed once when the class loads, from the property named after this class plus
     * ".DEBUG_USERNAMES"; when true, every constructor call prints its arguments and value summary
     * to standard output.
     */
    private static boolean DEBUG = DebugUtil.isUsernamePresentInProperty(AbstractAxis.class.getName() + ".DEBUG_USERNAMES");

    private int column;
    private String name;
    /**
     * Defaults to ascending; getYfraction reads it through isAscending to decide whether to mirror
     * the subclass fraction.
     */
    private boolean ascending = true;
    private Format format;
    /**
     * Read by the minimum, maximum and distinct-value getters below, so those getters need it to
     * be non-null.
     */
    protected final AxisValueInfo<T> axisValueInfo;

    public AbstractAxis(String name, int column, Format format, AxisValueInfo<T> axisValueInfo) {
        super();
        this.name = name;
        this.column = column;
        this.format = format;

        this.axisValueInfo = axisValueInfo;

        if (DEBUG) {
            System.out.println("==== new " + this.getClass().getName() + "(" + name + " , " + column + " , " + format + ")");
            // The debug output checks for null here, so a missing value info only skips the
            // summary.
            if (axisValueInfo != null) {
                final Object minimumValue = axisValueInfo.getMinimumValue();
                final Object maximumValue = axisValueInfo.getMaximumValue();
                final List valueList = axisValueInfo.getValueList();
                System.out.print("\taxisValueInfo: [" + minimumValue + " , " + maximumValue + " ]");
                if (minimumValue != null) {
                    System.out.print("   value class=" + minimumValue.getClass().getName());
                }
                System.out.println();
                if (valueList == null) {
                    System.out.println("\tNULL valueList");
                } else {
                    System.out.println("\tvalueList has " + valueList.size() + " values");
                }
            }
        }

    }

    /**
     * {@inheritDoc}
     * 
     * @see net.privozo.plot.axis.Axis#getMinimumValue()
     */
    public Object getMinimumValue() {
        return this.axisValueInfo.getMinimumValue();
    }

    /**
     * {@inheritDoc}
     * 
     * @see net.privozo.plot.axis.Axis#getMaximumValue()
     */
    public Object getMaximumValue() {
        return this.axisValueInfo.getMaximumValue();
    }

    /**
     * {@inheritDoc}
     * 
     * @see net.privozo.plot.axis.Axis#getDistinctAxisValues()
     */
    public List<T> getDistinctAxisValues() {
        List<T> valueList = this.axisValueInfo.getValueList();
        // An unmodifiable view stops callers from changing the stored list through this axis; a
        // null list is passed through as null.
        return valueList == null ? null : Collections.unmodifiableList(valueList);
    }

    /**
     * {@inheritDoc}
     * 
     * @see net.privozo.plot.axis.Axis#format(java.lang.Object)
     */
    public final String format(Object value) {
        if (value == null) {
            // Null values become an empty string; AxisUtils.getNonBlankLabelString then shows such
            // labels as "<blank>".
            return "";
        }
        if (this.format == null) {
            // With no Format, the value's own toString is the label.
            return value.toString();
        }
        if (this.format instanceof DateFormat && !(value instanceof Date)) {
        }
        return this.format.format(value);
    }

    /**
     * {@inheritDoc}
     * 
     * @see net.privozo.plot.axis.Axis#isAscending()
     */
    public boolean isAscending() {
        return ascending;
    }

    /**
     * {@inheritDoc}
     * 
     * @see net.privozo.plot.axis.Axis#setAscending(boolean)
     */
    public void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    /**
     * {@inheritDoc}
     * 
     * @see net.privozo.plot.axis.Axis#getAxisName()
     */
    public String getAxisName() {
        return this.name;
    }

    /**
     * {@inheritDoc}
     * 
     * @see net.privozo.plot.axis.Axis#getColumn()
     */
    public int getColumn() {
        return this.column;
    }

    /**
     * {@inheritDoc}
     * 
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return this.getClass().getName() + "[label=" + this.getAxisName() + " column=" + this.column + "]";
    }

    /**
     * @see net.privozo.plot.axis.Axis#getYfraction(java.lang.Object)
     */
    public Float getYfraction(Object value) {
        Float yfraction = getYfractionImpl(value);
        // A null fraction means the value has no position and is returned unchanged; otherwise a
        // descending axis mirrors it, so 0.25 becomes 0.75.
        if (yfraction != null && !isAscending()) {
            yfraction = 1f - yfraction;
        }
        return yfraction;
    }

    /**
     * getYfraction without ascending logic
     * 
     * @param value
     * @return
     */
    protected abstract Float getYfractionImpl(Object value);

    /**
     * @see net.privozo.plot.axis.Axis#appendDescription(java.lang.String, java.lang.StringBuilder)
     */
    public void appendDescription(String indent, StringBuilder sb) {
        // The indent is written before each entry, so a caller's indent that starts with a line
        // break puts each entry on its own line.
        sb.append(indent).append("Class: ").append(this.getClass().getSimpleName());

        sb.append(indent).append(isAscending() ? "Ascending" : "Descending");
    }

    protected void appendDescriptionValues(String indent, StringBuilder sb, Collection<? extends Object> values) {
        // Null or empty input appends nothing, not even the header.
        if(values==null||values.isEmpty()){
            return;
        }
        // At most this many values are listed
        int remaining = 10;
        int i = 0;
        int n;
        // A Bag is listed by its keys, each with its count; other collections are listed value by
        // value.
        if (values instanceof Bag) {
            // Distinct values
            n = values.size();
            sb.append(indent).append("Distinct Values: ").append(n);
            Bag<Object> bag = (Bag<Object>) values;
            for (Object value : bag.keySet()) {
                sb.append(indent).append(format(value)).append(": ").append(bag.getCount(value));
                ++i;
                // remaining starts at 10 and drops once per listed entry, so at most ten entries
                // are written.
                if (--remaining <= 0) {
                    break;
                }
            }
        } else {
            // All values
            n = values.size();
            sb.append(indent).append("Values: ").append(n);
            for (Object value : values) {
                sb.append(indent).append(format(value));
                ++i;
                if (--remaining <= 0) {
                    break;
                }
            }
        }
        // i counts the entries listed; for example, a 25-element list lists 10 and then appends
        // "... 15 more".
        if (i < values.size()) {
            // Count of values not listed
            n = values.size() - i;
            sb.append(indent).append("... ").append(n).append(" more");
        }
    }
}
