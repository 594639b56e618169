/*
 * Watches one JTable and turns its changes into two notifications for registered
 * TableViewChangeListeners. The constructor hooks the current model and row sorter, and listens
 * for the table's "model" and "sorter" properties so that replacements get rewired. Model content
 * events, model swaps and row sorter events all end in fireTableDataChanged. Column margin changes
 * end in fireTableColumnWidthChanged.
 */
package net.privozo.util.histo.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Augment a JTable's own propertyChangeListeners so a class can monitor when the underlying
 * table is altered in some way, ie, sorting, data, the table. Should be used to both allow
 * a JTable to notify a renderer that the underlying values have changed, and the data has
 * changed, requiring a new maximum value to be recorded (ie in the case of a filter change)
 */
public class TableViewMonitor {
  /**
   * Read once from the system property named after this class plus ".DEBUG". Boolean.getBoolean is
   * true only when that property is set to "true", ignoring case.
   */
  private static boolean DEBUG = Boolean.getBoolean(TableViewMonitor.class.getName()+".DEBUG");

  private final JTable table;

  private final EventListenerList listenerList = new EventListenerList();

  /**
   * Reports every change to the table model's contents as a data change.
   */
  protected TableModelListener tableModelListener = new TableModelListener(){
    public void tableChanged(TableModelEvent event){
      fireTableDataChanged();
    }
  };

  /**
   * Runs when the table's model is replaced. The old model is unhooked so its later events no
   * longer reach listeners, and the new model is hooked.
   */
  private PropertyChangeListener modelChangeListener = new PropertyChangeListener(){
    public void propertyChange(PropertyChangeEvent event){
      if (DEBUG){
        System.out.println("table model changed");
      }

      Object object = event.getOldValue();
      // The instanceof test already rejects null, so a table left without a model just skips this
      // step.
      if (object != null && object instanceof TableModel){
        ((TableModel)object).removeTableModelListener(tableModelListener);
      }

      object = event.getNewValue();
      if (object != null && object instanceof TableModel){
        ((TableModel)object).addTableModelListener(tableModelListener);
      }
      // A new model means new contents, so listeners are told even though no TableModelEvent was
      // seen.
      fireTableDataChanged();
    }
  };


  private RowSorterListener rowSorterListener = new RowSorterListener() {
    public void sorterChanged(RowSorterEvent tableRowSorter) {
      fireTableDataChanged();
    }
  };

  /**
   * Moves rowSorterListener from the old sorter to the new one. Swapping sorters fires nothing by
   * itself; only later events from the new sorter do.
   */
  private PropertyChangeListener tableSorterChangedListener = new PropertyChangeListener(){
    public void propertyChange(PropertyChangeEvent event){
      if (DEBUG){
        System.out.println("table RowSorter changed");
      }

      TableRowSorter<?> oldRowSorter = (TableRowSorter<?>)event.getOldValue();
      TableRowSorter<?> newRowSorter = (TableRowSorter<?>)event.getNewValue();

      if (oldRowSorter != null){
        oldRowSorter.removeRowSorterListener(rowSorterListener);
      }

      if (newRowSorter != null) {
        newRowSorter.addRowSorterListener(rowSorterListener);
      }
    }
  };

  /**
   * Hooks are placed on the model, sorter and column model present at construction; later model
   * and sorter swaps are followed through the property listeners above.
   */
  public TableViewMonitor(JTable table) {
    this.table = table;

    this.table.addPropertyChangeListener("model", modelChangeListener);
    this.table.addPropertyChangeListener("sorter", tableSorterChangedListener);

    // register listeners to the existing table model and rowSorter, if assigned.
    TableModel model = table.getModel();
    if (model != null){
      model.addTableModelListener(tableModelListener);
      // Takes the name of model column 1, the second column. It is set only here, so a later model
      // swap leaves it unchanged.
      valueName = model.getColumnName(1);
    }
    RowSorter rowSorter = table.getRowSorter();
    if (rowSorter != null){
      rowSorter.addRowSorterListener(rowSorterListener);
    }

    TableColumnModelListener columnModelListener = new TableColumnModelListener(){
      public void columnAdded(TableColumnModelEvent e) {
        // ignore
      }

      public void columnMarginChanged(ChangeEvent e) {
        fireTableColumnWidthChanged();
      }

      public void columnMoved(TableColumnModelEvent e) {
        // ignore
      }

      public void columnRemoved(TableColumnModelEvent e) {
        // ignore
      }

      public void columnSelectionChanged(ListSelectionEvent e) {
        // ignore
      }
    };
    // Only margin changes are forwarded; added, moved, removed and selection events on the column
    // model are ignored.
    this.table.getColumnModel().addColumnModelListener(columnModelListener);
  }

  public JTable getMonitoredTable(){
    return table;
  }

  public void addTableViewChangeListener(TableViewChangeListener listener){
    listenerList.add(TableViewChangeListener.class, listener);
  }
  public void removeTableViewChangeListener(TableViewChangeListener listener){
    listenerList.remove(TableViewChangeListener.class, listener);
  }

  protected void fireTableDataChanged(){
    Object[] listeners = listenerList.getListenerList();
    // EventListenerList stores pairs of class and listener, so the walk goes from the last pair
    // back in steps of 2. The most recently added listener is notified first.
    for (int i = listeners.length - 2; i >= 0; i -= 2){
      if (listeners[i] == TableViewChangeListener.class){
        ((TableViewChangeListener)listeners[i+1]).tableDataChanged(table);
      }
    }
  }

  protected void fireTableColumnWidthChanged(){
    Object[] listeners = listenerList.getListenerList();
    for (int i = listeners.length - 2; i >= 0; i -= 2){
      if (listeners[i] == TableViewChangeListener.class){
        ((TableViewChangeListener)listeners[i+1]).tableColumnWidthChanged(table);
      }
    }
  }

  String valueName;
}
