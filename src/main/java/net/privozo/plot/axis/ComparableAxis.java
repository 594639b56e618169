/*
 * Places Comparable values by their sorted position; with no transformer, CategoryAxis throws
 * IllegalStateException if the value list is null.
 */
package net.privozo.plot.axis;

import java.text.Format;

/**
 *
 * Class ComparableAxis
 */
public class ComparableAxis extends CategoryAxis<Comparable> {
    public ComparableAxis(String axisName, int axisColumn, Format format,
                          AxisValueInfo<Comparable> axisValueInfo) {
        super(axisName, axisColumn, format, axisValueInfo, null);
    }
}
