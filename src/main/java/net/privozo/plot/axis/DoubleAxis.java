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
        // Number. Float columns come here too, so the values are read as Numbers.
        super(axisName, column,
              axisValueInfo.getMinimumValue() == null ? 0d : ((Number) axisValueInfo.getMaximumValue()).doubleValue() - ((Number) axisValueInfo.getMinimumValue()).doubleValue(),
              format, axisValueInfo);
    }

    @Override
    protected Float getYfractionImpl(Object dataValue) {
        Float result = null;
        if (dataValue != null) {
            if (dataValue instanceof Number) {
                double d = ((Number) dataValue).doubleValue();
                // For example, minimum 1.0, range 4.0 and value 2.0 give 0.25. Non-Number values
                // return null. When min == max, every value goes in the centre, as in DateAxis.
                return getRange().doubleValue() == 0 ? 0.5f : (float) ((d - getMinimumNumber().doubleValue()) / (1d * getRange().doubleValue()));
            }
        }
        return result;
    }
}
