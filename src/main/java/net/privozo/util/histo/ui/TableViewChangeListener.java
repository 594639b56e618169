package net.privozo.util.histo.ui;

import java.util.EventListener;

import javax.swing.JTable;

/**
 * Indicate to listeners that a table as a whole, presently being displayed by a histogram
 * has changed. In particular, either the data or sorting state has changed,
 * or a column's width has been adjusted.
 */
public interface TableViewChangeListener extends EventListener {
  /**
   * Called when the table's data, model or sort order changes. Listeners should treat cached
   * values as stale.
   */
  public void tableDataChanged(JTable data);

  /**
   * Fired whenever a column margin of the table's column model has changed.
   * @param data
   */
  public void tableColumnWidthChanged(JTable data);
}
