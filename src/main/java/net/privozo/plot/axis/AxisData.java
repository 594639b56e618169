/*
 * Holds a column's name, value class, data list and AxisValueInfo together in public final fields,
 * set once in the constructor.
 */
package net.privozo.plot.axis;

import java.util.List;

public class AxisData<T> {
    public final String name;
    public final Class<?> valueClass;
    public final List<T> data;
    public final AxisValueInfo<T> axisValueInfo;

    public AxisData(String name, Class<?> valueClass, List<T> data, AxisValueInfo<T> axisValueInfo) {
        this.name = name;
        this.valueClass = valueClass;
        this.data = data;
        this.axisValueInfo = axisValueInfo;
    }
}
