package net.privozo.plot.axis;

import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.privozo.time.Duration;

public class AxisUtils {
    /**
     * Number of evenly spaced labels generated before the maximum is appended.
     */
    private static final int N_CONTINUUM_PARTS = 9;

    private AxisUtils() {
    }

    /**
     * @param axis
     * @return a list of values either from the minimum value to maximum value of the axis
     */
    public static List<Object> collectMinMaxLabelValues(Axis<?> axis) {
        // Returns the minimum, then values stepping by a tenth of the range, nine entries in all,
        // then the maximum. Example: 0 to 100 gives 0, 10, ..., 80, then 100. Integral types
        // truncate the step, so 0 to 25 steps by 2 and gives 0, 2, ..., 16, then 25.
        List<Object> values = new ArrayList<Object>();
        // For continuous axes, we distribute the labels across the length of
        // the axis: nine steps of a tenth of the range each, followed by the maximum
        Object x = axis.getMinimumValue();
        Object y = axis.getMaximumValue();
        // The type comes from the minimum value. A null minimum skips generation and falls through
        // to the two-element fallback.
        Class<?> valueClass = x == null ? null : x.getClass();
        if (valueClass != null) {
            if (Date.class.isAssignableFrom(valueClass)) {
                // Date values
                long xv = ((Date) x).getTime();
                long yv = ((Date) y).getTime();
                long span = (yv - xv) / 10;
                long v = xv;
                for (int i = 0; i < N_CONTINUUM_PARTS; ++i) {
                    Date d;

                    // Create a new one of the same type
                    if (valueClass == Timestamp.class) {
                        // Each label keeps the exact class of the minimum, so format and
                        // getYfraction see the same type as the data.
                        d = new Timestamp(v);
                    } else if (valueClass == Time.class) {
                        d = new Time(v);
                    } else if (valueClass == java.sql.Date.class) {
                        d = new java.sql.Date(v);
                    } else {
                        d = new Date(v);
                    }
                    values.add(d);
                    v += span;
                }
                // The maximum is appended as given rather than computed, so truncation in the step
                // never loses the end value.
                values.add(y);
            } else if (Number.class.isAssignableFrom(valueClass)) {
                // Number values
                if (Double.class.equals(valueClass)) {
                    Double xv = (Double) x;
                    Double yv = (Double) y;
                    Double span = (yv - xv) / 10d;
                    Double v = xv;
                    for (int i = 0; i < N_CONTINUUM_PARTS; ++i) {
                        values.add(new Double(v));
                        v += span;
                    }
                    values.add(y);
                } else if (Float.class.equals(valueClass)) {
                    Float xv = (Float) x;
                    Float yv = (Float) y;
                    Float span = (yv - xv) / 10f;
                    Float v = xv;
                    for (int i = 0; i < N_CONTINUUM_PARTS; ++i) {
                        values.add(new Float(v));
                        v += span;
                    }
                    values.add(y);
                } else if (Long.class.equals(valueClass)) {
                    Long xv = (Long) x;
                    Long yv = (Long) y;
                    Long span = (yv - xv) / 10;
                    Long v = xv;
                    for (int i = 0; i < N_CONTINUUM_PARTS; ++i) {
                        values.add(new Long(v));
                        v += span;
                    }
                    values.add(y);
                } else if (Duration.class.equals(valueClass)) {
                    final int xv = ((Duration) x).intValue();
                    final int yv = ((Duration) y).intValue();
                    final int span = (yv - xv) / 10;
                    int v = xv;
                    for (int i = 0; i < N_CONTINUUM_PARTS; ++i) {
                        values.add(new Duration(v));
                        v += span;
                    }
                    values.add(y);
                } else if (Integer.class.equals(valueClass)) {
                    int xv = (Integer) x;
                    int yv = (Integer) y;
                    int span = (yv - xv) / 10;
                    int v = xv;
                    for (int i = 0; i < N_CONTINUUM_PARTS; ++i) {
                        values.add(new Integer(v));
                        v += span;
                    }
                    values.add(y);
                } else if (Short.class.equals(valueClass)) {
                    short xv = (Short) x;
                    short yv = (Short) y;
                    short span = (short) ((yv - xv) / 10);
                    short v = xv;
                    for (int i = 0; i < N_CONTINUUM_PARTS; ++i) {
                        values.add(new Short(v));
                        v += span;
                    }
                    values.add(y);
                }
            }
        }
        // Reached for value classes not handled above, such as String or Byte, and for a null
        // minimum. The list then holds just the minimum and the maximum, either of which may be
        // null.
        if (values == null || values.isEmpty()) {
            values = new ArrayList<Object>();
            values.add(x);
            values.add(y);
        }
        return values;
    }

    /**
     * @param centerX
     *            the X coordinate of the center of the label in the tick box
     * @param axis
     *            the axis to build the label for
     * @param values
     *            the actual values to be used to label the axis
     * @param x
     *            the left most edge of the actual axis on the panel
     * @param labelBoxHeight
     *            the box width to keep the labels from overlapping
     * @param fm
     *            the current font metrics of the current graphics of the panel being rendered
     * @return a list of non-overlapping labels for the axis in terms of the X coordinate of the tick center
     */
    public static List<Object> collectLabelValues(int centerX, Axis<?> axis, List<?> values, int x, int labelBoxHeight,
            FontMetrics fm) {
        // Labels are kept greedily in list order, and the last value is always included.
        int size = values.size();
        List<Object> labelValues = new ArrayList<Object>();
        // Avoid overlap by testing the labels in order, greedily keeping each label that
        // doesn't overlap the previously kept one.

        // The last label is computed first: as soon as a label overlaps it, the last
        // label is used instead and the scan stops.
        int lastIndex = size - 1;
        Rectangle boxLast = null;
        Object valueLast = null;
        if (lastIndex >= 0) {
            valueLast = values.get(lastIndex);
            // The last label's box is computed first so that every candidate can be checked
            // against it.
            boxLast = constructLabelRectangle(axis, size, valueLast, lastIndex, centerX, labelBoxHeight, fm);
        }

        Rectangle boxPrev = null;
        for (int i = 0; i < size; ++i) {
            Object value = values.get(i);
            Rectangle box = constructLabelRectangle(axis, size, value, i, centerX, labelBoxHeight, fm);
            if (box != null) {
                // Once a candidate overlaps the last label, the last label is added and the scan
                // stops. The last entry's own box also overlaps boxLast whenever it has a non-zero
                // size.
                if (boxLast != null && boxLast.intersects(box)) {
                    labelValues.add(valueLast);
                    break;
                }
                // A candidate is compared only with the most recently kept box, not with every
                // kept box.
                if (boxPrev == null || !boxPrev.intersects(box)) {
                    labelValues.add(value);
                    boxPrev = box;
                }
            }
        }
        // Adds the last value when the loop never added it. Because contains uses equals, an equal
        // value already in the list prevents a duplicate.
        if (valueLast != null && !labelValues.contains(valueLast)) {
            labelValues.add(valueLast);
        }
        return labelValues;
    }

    public static String getNonBlankLabelString(Axis<?> axis, Object value) {
        String label = axis.format(value);
        if (label != null && label.isEmpty()) {
            // If label is "", print something like <blank> so the user doesn't think the label is gone due to
            // overlaps.
            label = "<blank>";
        }
        return label;
    }

    /**
     * Returns null when the axis cannot place the value. The x argument is the tick centre, and it
     * becomes the label's left edge.
     */
    public static Rectangle constructLabelRectangle(Axis<?> axis, int size, Object value, int i, int x, int labelBoxHeight,
            FontMetrics fm) {
        Rectangle box = null;
        Float yfraction = axis.getYfraction(value);
        if (yfraction != null) {
            String label = getNonBlankLabelString(axis, value);
            if (label != null) {
                char[] c = label.toCharArray();
                int width = fm.charsWidth(c, 0, c.length);

                // Centres the label on x but never lets it start left of 0. Example: a width of 60
                // at centre 20 gives a left edge of 0 instead of -10.
                x = Math.max(0, x - width / 2);

                // Example: a fraction of 0.5 in a 200-pixel box gives y = 100.
                int y = (int) (yfraction * labelBoxHeight);
                // We'll put it at the edge of the box if we'll allow it, else inside
                int labelHeight = fm.getAscent() + fm.getDescent() + fm.getLeading();
                // The first and last labels are shifted so that they sit beyond the end ticks
                // instead of on them.
                if (i == 0) {// minimum (max if not ascending)
                    if (axis.isAscending()) {
                        // Below bottom
                        y += labelHeight + labelHeight;// Some space between the bottom tick and this label
                    } else {
                        // Above top
                        y -= labelHeight;
                    }
                } else if (i == size - 1) {// maximum (min if not ascending)
                    if (!axis.isAscending()) {
                        // Below bottom
                        y += labelHeight;
                    }
                }

                box = new Rectangle(x, y, width, labelHeight);
            }
        }
        return box;
    }
}
