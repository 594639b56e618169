package net.privozo.plot.axis;

import java.util.List;

/**
 * <p>
 * An Axis is used as a calibrator along a primary axis.
 * 
 * <p>
 * The Axis MUST be or return only immutable objects. For example: <b>YES</b> java.util.{String, Date, TimeZone}.
 * java.sql.Date, Time, Timestamp, etc. NO! <b>NO!</b> java.util.Calendar, and other mutable objects.
 */

public interface Axis<T> {
    /**
     * A descending axis reports mirrored fractions from getYfraction.
     */
    public boolean isAscending();

    public void setAscending(boolean ascending);

    public String getAxisName();

    public int getColumn();

    /**
     * Gives the value's position as a fraction of the axis length, or null when the value cannot
     * be placed. AxisUtils skips values that return null.
     */
    public Float getYfraction(Object value);

    /**
     * Label text for the value. AbstractAxis returns "" for null.
     */
    public String format(Object value);

    /**
     * Appends a readable summary of the axis to sb.
     */
    public void appendDescription(String indent, StringBuilder sb);

    /**
     * Get the minimum value. The Axis MUST return a value IFF the axis value type {@link Comparable}. Otherwise, return
     * null.
     * 
     * NOTE: the Axis AND the return value should be immutable to ensure thread safety.
     * 
     * @return the minimum value or null if the value class is not {@link Comparable}
     */
    Object getMinimumValue();

    /**
     * Get the maximum value. The Axis MUST return a value IFF the axis value type {@link Comparable}. Otherwise, return
     * null.
     * 
     * NOTE: the Axis AND the return value should be immutable to ensure thread safety.
     * 
     * @return the maximum value or null if the value class is not {@link Comparable}
     */
    Object getMaximumValue();

    /**
     * Get all the distinct values used along the axis. If there are more than the maximum distinct, returns NULL. The
     * Axis MUST return a value IFF the number of distinct values is less than the maximum distinct. Otherwise, return
     * null. The returned list SHOULD be sorted such that the index of the value can be passed consistently to
     * {@link Axis#getYfraction(Object)}.
     * 
     * NOTE: the Axis AND the return value should be immutable to ensure thread safety.
     * 
     * @return a sorted list of the values of the Axis or null if there are more than the maximum distinct values
     */
    List<T> getDistinctAxisValues();
}
