package net.privozo.plot.axis;

import java.text.Format;

/**
 *
 * Class LongAxis
 */
public class LongAxis extends NumberAxis<Long> {
    public LongAxis(String axisName, int column, Format format,
                      AxisValueInfo<Long> axisValueInfo) {
        super(axisName, column,
              axisValueInfo.getMinimumValue() == null ? 0L : axisValueInfo.getMaximumValue() - axisValueInfo.getMinimumValue(),
              format, axisValueInfo);
    }

    @Override
    protected Float getYfractionImpl(Object dataValue) {
        Float result = null;
        if (dataValue != null) {
            if (dataValue instanceof Long) {
                Long l = (Long) dataValue;
                // For example, minimum 100, range 200 and value 150 give 0.25. Non-Long values
                // return null. When min == max the value goes in the centre.
                return getRange().longValue() == 0 ? 0.5f : (1f * (l - getMinimumNumber().longValue())) / (1f * getRange().longValue());
            }
        }
        return result;
    }
}
