package net.privozo.plot.axis;

import java.text.Format;

/**
 *
 * Class DoubleAxis
 */
public class DoubleAxis extends NumberAxis<Double> {
    public DoubleAxis(String axisName, int column, Format format,
                      AxisValueInfo<Double> axisValueInfo) {
        // The range is passed down as max - min, because NumberAxis cannot subtract a generic
        // Number.
        super(axisName, column,
              axisValueInfo.getMaximumValue() - axisValueInfo.getMinimumValue(),
              format, axisValueInfo);
    }

    @Override
    protected Float getYfractionImpl(Object dataValue) {
        Float result = null;
        if (dataValue != null) {
            if (dataValue instanceof Double) {
                Double d = (Double) dataValue;
                // For example, minimum 1.0, range 4.0 and value 2.0 give 0.25. Non-Double values
                // return null.
                return (float) ((d - getMinimumNumber().doubleValue()) / (1d * getRange().doubleValue()));
            }
        }
        return result;
    }
}
