/*
 * Places Date values on an axis as the fraction of the way from the minimum to the maximum date,
 * counted in milliseconds. The constructor fixes the minimum and the range from the axis value
 * info. getYfractionImpl measures each value against them, and appendDescription lists the bounds
 * and the distinct values.
 */
package net.privozo.plot.axis;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 *
 * Class DateAxis
 */
public class DateAxis extends AbstractAxis<Date> {
    /**
     * Reused by the constructor and by every getYfractionImpl call, so the axis keeps changing
     * state between calls.
     */
    private Calendar calendar = Calendar.getInstance();
    private final long minimumInMillis;
    private final long rangeInMillis;

    public DateAxis(String axisName, int column, Format format,
                    AxisValueInfo<Date> axisValueInfo) {
        super(axisName, column, (format != null) ? format : new SimpleDateFormat("yyyy/MMM/dd HH:mm:ss"), axisValueInfo);

        // No minimum means there were no values; a zero range makes every Date go to the centre.
        if (axisValueInfo.getMinimumValue() == null) {
            minimumInMillis = rangeInMillis = 0;
            return;
        }
        calendar.setTime(axisValueInfo.getMinimumValue());
        minimumInMillis = calendar.getTimeInMillis();

        calendar.setTime(axisValueInfo.getMaximumValue());
        rangeInMillis = calendar.getTimeInMillis() - minimumInMillis;
    }

    @Override
    protected Float getYfractionImpl(Object dataValue) {
        Float result = null;
        if (dataValue != null) {
            if (dataValue instanceof Date) {
                Date date = (Date) dataValue;
                if (rangeInMillis <= 0) {
                    result = 0.5f;
                } else {
                    calendar.setTime(date);
                    // For example, minimum 0 ms, range 1000 ms and a date at 250 ms give 0.25; a
                    // zero or negative range gives 0.5, and non-Date values give null.
                    return (1f * (calendar.getTimeInMillis() - minimumInMillis) / rangeInMillis);
                }
            }
        }
        return result;
    }

    @Override
    public void appendDescription(String linefeed, StringBuilder buffer) {
        super.appendDescription(linefeed, buffer);

        buffer.append(linefeed).append("From: ").append(format(getMinimumValue()));
        buffer.append(linefeed).append("To: ").append(format(getMaximumValue()));

        appendDescriptionValues(linefeed, buffer, getDistinctAxisValues());
    }
}
