package net.privozo.plot.axis;

import java.text.Format;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import net.privozo.util.Util;

import org.apache.commons.collections15.Transformer;

/**
 *
 * Class CategoryAxis.  Can track N distinct points.
 */
public class CategoryAxis<T> extends AbstractAxis<T> {
    /**
     * Holds the distinct values in sorted order, one position each. May be null only when a
     * toFloatTransformer places values instead.
     */
    private List<T> data;
    /**
     * Rotates the index positions with wrap-around. At 0, each position is simply the value's list
     * index.
     */
    private int positionOfFirstValue = 0;
    /**
     * Maps each value to its index in data.
     */
    private Map<T,Integer> positionByValue = new HashMap<T,Integer>();
    private final Transformer<T,Float> toFloatTransformer;
    private Float minFloatValue;
    private float rangeFloatValue;
    /**
     * Makes sure a ClassCastException is printed at most once per axis, not once per point.
     */
    private boolean reportedClassCastException;
    /**
     * Orders the distinct values: natural order for Comparable values, otherwise by toString(), as
     * PlotUtils orders them. Nulls come first.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static final Comparator<Object> VALUE_ORDER = new Comparator<Object>() {
        public int compare(Object o1, Object o2) {
            return o1 instanceof Comparable ? Util.safeCompare((Comparable) o1, o2)
                    : Util.safeCompare(o1 == null ? null : o1.toString(), o2 == null ? null : o2.toString());
        }
    };

    public CategoryAxis(String axisName, int columnIndex, Format format,
                        AxisValueInfo<T> axisValueInfo, Transformer<T,Float> toFloatTransformer) {
        super(axisName, columnIndex, format, axisValueInfo);
        this.toFloatTransformer = toFloatTransformer;

        data = axisValueInfo.getValueList();
        // The value list holds the raw rows, unsorted and with repeats; values are placed over
        // its sorted distinct values.
        if (data != null) {
            data = new ArrayList<T>(new LinkedHashSet<T>(data));
            Collections.sort(data, VALUE_ORDER);
        }
        // With a transformer, values are scaled between the transformed minimum and maximum.
        // Without one, data must be present or there is nothing to place.
        if (toFloatTransformer != null) {
            this.minFloatValue = toFloatTransformer.transform(axisValueInfo.getMinimumValue());
            // For example, a minimum of 2 and a maximum of 10 give a range of 8.
            this.rangeFloatValue = toFloatTransformer.transform(axisValueInfo.getMaximumValue()) - this.minFloatValue;
        } else if (data == null) {
            throw new IllegalStateException("Axis '" + getAxisName() + "' -- no toFloatTransformer() supplied for null data");
        }

        if (data != null) {
            int index = 0;
            for (T value : data) {
                positionByValue.put(value, index++);
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getName() + "[name=" + getAxisName() +
               " column=" + getColumn() +
               " data.items.n=" + getValueCount() + "]";
    }

    public int getValueCount() {
        return data == null ? 0 : data.size();
    }

    /** Returns the value at the given index, or null if there are no individual values. */
    public T getValueAt(int index) {
        return data == null ? null : data.get(index);
    }

    /**
     * Returns the relative position (from 0 to 1) of the given value,
     * or null if it cannot be placed on this axis.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override protected Float getYfractionImpl(Object dataValue) {
        Float result = null;
        if (dataValue != null) {
            if (toFloatTransformer != null) {
                try {
                    // The raw cast lets any object reach the transformer. A value of the wrong
                    // type throws ClassCastException, which is caught below and leaves the result
                    // null.
                    Float floatValue = (Float) ((Transformer) toFloatTransformer).transform(dataValue);
                    if (floatValue != null) {
                        // For example, a value of 6 with minimum 2 and range 8 gives (6 - 2) / 8 =
                        // 0.5.
                        return rangeFloatValue == 0 ? 0.500f : (floatValue - minFloatValue) / rangeFloatValue;
                    }
                } catch (final ClassCastException e) {
                    if (!this.reportedClassCastException) {
                        this.reportedClassCastException = true;
                        // The trace is printed later on the Swing event thread.
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                e.printStackTrace();
                            }
                        });
                    }
                }
            } else {
                // a single value goes in the centre
                if (data.size() == 1) {
                    // With a single value, the division by size - 1 below would be by zero.
                    result = 0.500f;
                } else {
                    // A value that is not in data gets no position and returns null.
                    Integer pos = positionByValue.get(dataValue);
                    if (pos != null) {
                        int shifted = (pos + positionOfFirstValue) % data.size();
                        // For example, with 5 values, index 2 gives 2 / 4 = 0.5. The first value
                        // maps to 0 and the last to 1.
                        result = shifted * 1f / (data.size() - 1);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void appendDescription(String linefeed, StringBuilder buffer) {
        super.appendDescription(linefeed, buffer);

        if (data == null) {
            buffer.append("No individual data values");
        } else {
            appendDescriptionValues(linefeed, buffer, data);
        }
    }
}
