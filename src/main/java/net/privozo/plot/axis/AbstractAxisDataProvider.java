package net.privozo.plot.axis;

import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;

/**
 * <p>
 * An AbstractAxisDataProvider is used as a source of X or Y values to generate panel coordinates along a primary
 * axis.<br>
 * <br>
 * The coordinates should be consistent across the entire plot (don't change).<br>
 * <br>
 */

public abstract class AbstractAxisDataProvider implements AxisDataProvider {
    /**
     * True only for the event a TableModel fires when the whole table's data changes: rows 0
     * through Integer.MAX_VALUE, all columns, type UPDATE. A structure change starts at
     * TableModelEvent.HEADER_ROW, so it returns false here.
     */
    public static boolean isAllDataChanged(TableModelEvent e) {
        if (e.getFirstRow() != 0) {
            return false;
        }
        if (e.getLastRow() != Integer.MAX_VALUE) {
            return false;
        }
        if (e.getColumn() != TableModelEvent.ALL_COLUMNS) {
            return false;
        }
        if (e.getType() != TableModelEvent.UPDATE) {
            return false;
        }
        return true;
    }

    /**
     * Stores alternating class and listener entries, and both fire methods rely on this pair
     * layout.
     */
    private EventListenerList listenerList = new EventListenerList();

    /**
     * Adds an <code>AxisDataListener</code> to the provider.
     * 
     * @param l
     *            the <code>AxisDataListener</code> to be added
     */
    public void addAxisDataListener(AxisDataListener l) {
        listenerList.add(AxisDataListener.class, l);
    }

    /**
     * Removes an <code>AxisDataListener</code> from the provider.
     * 
     * @param l
     *            the <code>AxisDataListener</code> to be removed
     */
    public void removeAxisDataListener(AxisDataListener l) {
        listenerList.remove(AxisDataListener.class, l);
    }

    protected void fireAxisDataChanged() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            // Stepping by two from the end visits each pair's class slot, with its listener at i +
            // 1. The most recently added listener is notified first.
            if (listeners[i] == AxisDataListener.class) {
                ((AxisDataListener) listeners[i + 1]).axisDataChanged(this);
            }
        }
    }

    /**
     * Uses the same pair walk as fireAxisDataChanged, but signals a change in the columns or their
     * types rather than in the values.
     */
    protected void fireAxisColumnsChanged() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == AxisDataListener.class) {
                ((AxisDataListener) listeners[i + 1]).axisColumnsChanged(this);
            }
        }
    }
}
