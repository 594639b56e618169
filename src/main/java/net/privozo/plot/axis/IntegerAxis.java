package net.privozo.plot.axis;

import java.text.Format;

/**
 *
 * Class IntegerAxis
 */
public class IntegerAxis extends NumberAxis<Integer> {
    public IntegerAxis(String axisName, int column, Format format,
                      AxisValueInfo<Integer> axisValueInfo) {
        super(axisName, column,
              axisValueInfo.getMinimumValue() == null ? 0 : axisValueInfo.getMaximumValue() - axisValueInfo.getMinimumValue(),
              format, axisValueInfo);
    }

    @Override
    protected Float getYfractionImpl(Object dataValue) {
        Float result = null;
        if (dataValue != null) {
            // A non-Integer value throws ClassCastException here.
            Integer intValue = (Integer) dataValue;
            // The 1f forces float division. For example, minimum 0, range 3 and value 1 give about
            // 0.333, where integer division would give 0. When min == max the value goes in the centre.
            result = getRange().intValue() == 0 ? 0.5f : 1f * (intValue - getMinimumNumber().intValue()) /
                     getRange().intValue();
        }
        return result;
    }
}
