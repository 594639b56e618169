/*
 * Holds the distinct value list, minimum and maximum that axes read through their getters; the
 * fields are final and the getters return the stored references as given.
 */
package net.privozo.plot.axis;

import java.util.List;

public class AxisValueInfo<T> {
    private final List<T> valueList;
    private final T minimumValue;
    private final T maximumValue;

    public AxisValueInfo(List<T> valueList, T minimumValue, T maximumValue) {
        this.valueList = valueList;
        this.minimumValue = minimumValue;
        this.maximumValue = maximumValue;
    }

    public T getMinimumValue() {
        return minimumValue;
    }

    public T getMaximumValue() {
        return maximumValue;
    }

    public List<T> getValueList() {
        return valueList;
    }

}
