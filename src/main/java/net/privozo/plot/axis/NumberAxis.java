/*
 * Base for numeric axes. It keeps the minimum and maximum from the axis value info and a range
 * that each subclass computes and passes in, because Number itself has no subtraction. Subclasses
 * place values in getYfractionImpl using getMinimumNumber and getRange. appendDescription prints
 * the bounds and the collected values.
 */
package net.privozo.plot.axis;

import java.text.Format;
import java.util.List;

import net.privozo.util.Bag;
import net.privozo.util.TreeBag;

/**
 *
 * Class NumberAxis
 */
public abstract class NumberAxis<T extends Number> extends AbstractAxis<T> {
    private Number minimum;
    private Number maximum;
    private Number range;
    private Bag<T> valueCounts;

    public NumberAxis(String axisName, int column, Number range,
                      Format format, AxisValueInfo<T> axisValueInfo) {
        super(axisName, column, format, axisValueInfo);
        minimum = axisValueInfo.getMinimumValue();
        maximum = axisValueInfo.getMaximumValue();
        List<T> values = axisValueInfo.getValueList();
        // valueCounts stays null for a null or empty list; otherwise every element is added,
        // repeats included.
        if (values != null && !values.isEmpty()) {
            valueCounts = new TreeBag<T>();
            for (T value : values) {
                valueCounts.add(value);
            }
        }
        // range is taken as given and is not checked against maximum minus minimum; subclasses
        // test it for zero before dividing.
        this.range = range;
    }

    @Override
    public String toString() {
        return getClass().getName() + "[name=" + getAxisName() +
               " column=" + getColumn() +
               " range=" + getRange() + " from " + getMinimumNumber() + " to " + getMaximumNumber() + "]";
    }

    public Number getMinimumNumber() {
        return minimum;
    }

    public Number getMaximumNumber() {
        return maximum;
    }

    public Number getRange() {
        return range;
    }

    @Override
    public void appendDescription(String delim, StringBuilder buffer) {
        super.appendDescription(delim, buffer);

        buffer.append(delim).append("From: ").append(format(minimum));
        buffer.append(delim).append("To: ").append(format(maximum));

        appendDescriptionValues(delim, buffer, valueCounts);
    }

    @Override
    protected abstract Float getYfractionImpl(Object dataValue);
}
