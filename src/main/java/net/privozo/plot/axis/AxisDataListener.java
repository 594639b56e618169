package net.privozo.plot.axis;

import java.util.EventListener;

/**
 * <p>
 * An AxisDataListener is notified of changes to an AxisDataProvider.<br>
 * <br>
 */

public interface AxisDataListener extends EventListener {
    /**
     * This method gets called when the contents of the axis change, but NOT the number or class of the axis values. For
     * example, a <code>TableModel</code> where the number and type of the values remain constant, but they change. This
     * would NOT typically be triggered by a single cell updates (e.g. {@link TableModelEvent.UPDATE}).
     * 
     * @param sender
     *            the AxisDataProvider that changed
     * @see TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
     */
    void axisDataChanged(Object sender);

    /**
     * This method gets called every time the #columns and/or column data types of the axis change. For example, a
     * <code>TableModel</code> with columns added, column deleted or the order changed, or just the way values are
     * calculated (types changed) regardless of the total values changing.
     * 
     * @param sender
     *            the AxisDataProvider that changed
     * @see TableModelListener#tableChanged(javax.swing.event.TableModelEvent)
     */
    void axisColumnsChanged(Object sender);
}
