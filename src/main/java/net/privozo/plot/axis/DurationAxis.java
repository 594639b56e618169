package net.privozo.plot.axis;

import java.text.Format;

import net.privozo.time.Duration;

/**
 *
 * Class DurationAxis
 */
public class DurationAxis extends NumberAxis<Duration> {
    public DurationAxis(String axisName, int column, Format format,
                      AxisValueInfo<Duration> axisValueInfo) {
        // The range is the Duration difference between the maximum and minimum values.
        super(axisName, column,
              axisValueInfo.getMinimumValue() == null ? new Duration(0) : axisValueInfo.getMaximumValue().minus(axisValueInfo.getMinimumValue()),
              format, axisValueInfo);
    }

    @Override
    protected Float getYfractionImpl(Object dataValue) {
        Float result = null;
        if (dataValue != null) {
            Duration duration = (Duration) dataValue;
            // Works on int values. For example, minimum 10, range 40 and value 30 give 0.5. A
            // non-Duration value throws ClassCastException. When min == max the value goes in the centre.
            result = getRange().intValue() == 0 ? 0.5f : 1f * (duration.intValue() - getMinimumNumber().intValue()) /
                     getRange().intValue();
        }
        return result;
    }
}
