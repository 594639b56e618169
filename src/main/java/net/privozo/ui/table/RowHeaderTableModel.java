package net.privozo.ui.table;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

/**
 * RowHeaderTableModel is a single-column table model, used as row header for a table.
 * It provides a label for each row of the dependent table and keeps track of which
 * model rows of the dependent table are checked.
 */
public class RowHeaderTableModel extends AbstractTableModel {
	// Tracks replacement of the dependent table's model
	private PropertyChangeListener listener = new PropertyChangeListener() {
		// This keeps tableModelListener attached to whichever model the dependent table currently
		// holds.
		public void propertyChange(PropertyChangeEvent evt) {
			handleModelChanged();
		}
	};

	/**
	 * Listen to changes in dependentTableModel to maintain proper order.
	 */
	private TableModelListener tableModelListener = new TableModelListener() {
		public void tableChanged(TableModelEvent e) {
			// Updates keep their row range when model rows are view rows. Under a sorter the rows may
			// sit anywhere and a filter may change the row count, so, as with inserts and deletes,
			// this becomes a structure change.
			if (e.getType() == TableModelEvent.UPDATE && dependentTable.getRowSorter() == null) {
				int firstRow = e.getFirstRow();
				int lastRow = e.getLastRow();
				fireTableRowsUpdated(firstRow, lastRow);
			} else {
				fireTableStructureChanged();
			}
		}
	};

	private int headerColumnIndex;
	private String rowLabelPrefix;
	private boolean selectable;
	private JTable dependentTable;
	private TableModel dependentTableModel;
	/** This contains the selected rows of dependantTableModel. Don't return this; Return a copy instead. */
	private Set<Integer> dependentTableSelectedModelRows = new HashSet<Integer>();
	
	private boolean debug;
	/**
	 * This allows various rows to disallow unselecting and visually appear disabled.
	 */
	private final RowRemovable rowRemovable;
	private ChangeEvent changeEvent;
	
	/**
	 * Construct a AbstractTableModel for a TableHeader for a table.
	 * @param rowLabelPrefix is the prefix for rows if no header column value is available.
	 * @param selectable should be true if this row header is to show checkboxes.
	 * @param dependentTable is the table for which sorting should be maintained.
	 */ 
	public RowHeaderTableModel(String rowLabelPrefix, boolean selectable, JTable dependentTable, RowRemovable rowRemovable) {
		this(rowLabelPrefix, -1, selectable, dependentTable, rowRemovable);
	}

	/**@see #RowHeaderTableModel(String, boolean, JTable, RowRemovable)*/
	public RowHeaderTableModel(String rowLabelPrefix, int headerColumnIndex, boolean selectable, JTable dependentTable, RowRemovable rowRemovable) {
		this.headerColumnIndex = headerColumnIndex;
		this.rowLabelPrefix = rowLabelPrefix;
		this.selectable = selectable;
		this.dependentTable = dependentTable;
		this.rowRemovable = rowRemovable;
		// Register first, then attach once to the model already present.
		this.dependentTable.addPropertyChangeListener("model", listener);
		handleModelChanged();
	}
	
	public void setDebug(boolean b) {
		this.debug = b;
	}
	
	private void handleModelChanged() {
		if (dependentTableModel != null) {
			dependentTableModel.removeTableModelListener(tableModelListener);
		}
		dependentTableModel = dependentTable.getModel();
		if (dependentTableModel != null) {
			dependentTableModel.addTableModelListener(tableModelListener);
		}
		// Checked rows of the old model mean nothing in the new one, and the row count may differ.
		clearDependentTableModelRowSelectionInternal(true);
	}
	
	/**
	 * This is usually used by a renderer for a row marker cell for a row
	 * to accurately show the visual state of selection for that row.
	 */
	public boolean isRowSelected(Integer index) {
		// The index is a dependent model row, not a view row.
		return dependentTableSelectedModelRows.contains(index);
	}

	/** Add all the rows to the set of selected rows */
	public void addDependentTableModelRowsToSelected(Collection<Integer> rows, boolean fireEvent) {
		Integer minRow = null, maxRow = null;
		for (Integer r : rows) {
			// Rows already checked are skipped; when fireEvent is true, a data change fires even
			// if nothing was added.
			if (dependentTableSelectedModelRows.add(r)) {
				if (minRow == null) {
					minRow = maxRow = r;
				} else {	
					if (r < minRow) {
						minRow = r;
					}
					if (r > maxRow) {
						maxRow = r;
					}
				}
			}
		}
		if (fireEvent) {
			fireTableDataChanged();
		}
	}
	
	/** Set this as the new set of selected rows */
	public void setDependentTableModelRowsToSelected(Collection<Integer> rows) {
		// Clear silently, then add with one data change, so listeners see a single update.
		clearDependentTableModelRowSelectionInternal(false);
		addDependentTableModelRowsToSelected(rows);
	}
	
	/**
	 * This adds a group of rows to the marked set
	 */
	public void addDependentTableModelRowsToSelected(Collection<Integer> rows) {
		addDependentTableModelRowsToSelected(rows, true);
	}
	
	/** Toggle the check state of the rows in the rows collection */
	public void toggleDependentTableModelRows(Collection<Integer> rows) {
		// A row listed twice is toggled twice and ends unchanged; a data change always fires.
		for (Integer r : rows) {
			if (dependentTableSelectedModelRows.contains(r)) {
				dependentTableSelectedModelRows.remove(r);
			} else {
				dependentTableSelectedModelRows.add(r);
			}
		}
		fireTableDataChanged();
	}
	
	/**
	 * This removes a group of rows from the selected set, skipping rows that are not removable.
	 */
	public void removeDependentTableModelRowsFromSelected(List<Integer> rows) {
		Integer minRow = null, maxRow = null;
		for (Integer r : rows) {
			// The removability test runs before removal, so refused rows stay checked; an event
			// fires only if some row was actually removed.
			if ((rowRemovable == null || rowRemovable.isRowRemovable(dependentTableModel, r)) &&
					dependentTableSelectedModelRows.remove(r)) {
				if (minRow == null) {
					minRow = maxRow = r;
				} else {	
					if (r < minRow) {
						minRow = r;
					}
					if (r > maxRow) {
						maxRow = r;
					}
				}
			}
		}
		if (minRow != null) {
			fireTableDataChanged();
		}
	}

	/**
	 * This marks a single model row as selected and repaints the view row that shows it.
	 */
	public void setDependantTableModelRowSelected(int rowIndex) {
		dependentTableSelectedModelRows.add(rowIndex);
		int viewRow = dependentTable.convertRowIndexToView(rowIndex);
		fireTableRowsUpdated(viewRow, viewRow);
	}
	
	/**
	 * This clears the entire set of selected rows without firing a change event.
	 */
	public void clearDependentTableModelRowSelection() {
		clearDependentTableModelRowSelectionInternal(false);
	}
	
	/**
	 * This clears the set of selected row indices, optionally firing fireTableDataChanged.
	 */
	protected void clearDependentTableModelRowSelectionInternal(boolean fireChange) {
		// The set is replaced rather than cleared, so a copy already iterating the old set is not
		// disturbed.
		dependentTableSelectedModelRows = new HashSet<Integer>();
		if (fireChange) {
			fireTableDataChanged();
		}
	}
	
	/** True if this row header shows checkboxes */
	public boolean isSelectable() {
		return selectable;
	}
	
	/**
	 * Set the prefix used for row labels; fires fireTableDataChanged if it changed.
	 */
	public void setRowPrefix(String rowLabelPrefix) {
		// A null current prefix always counts as changed, so a null-to-null call still fires.
		boolean changed = this.rowLabelPrefix == null || !this.rowLabelPrefix.equals(rowLabelPrefix);
		this.rowLabelPrefix = rowLabelPrefix;
		if (changed) {
			fireTableDataChanged();
		}
	}

	@Override
	public int getColumnCount() {
		return 1;
	}

	@Override
	public int getRowCount() {
		// The row count follows the dependent table's view, so filtered-out rows have no header
		// row.
		return dependentTable.getRowCount();
	}
	
	@Override
	public Class<?> getColumnClass(int column) {
		return String.class;
	}

	@Override
	public Object getValueAt(int row, int column) {
		String rowLabel = getRowLabel(getDependentTableModelRow(row));
		if (debug) {
			System.out.println("RHTM.rowLabelAt(" + row + "," + column + ") = " + rowLabel);
		}
		return rowLabel;
	}

	public String getRowLabel(int row) {
		Object label = null;
		// The header column value is used only when the index and row are in range; otherwise, or
		// if the value is null, the label is prefix plus row, e.g. "Row-" and 3 give "Row-3", or
		// "" with no prefix.
		if (headerColumnIndex >= 0 && headerColumnIndex < dependentTableModel.getColumnCount() && row < dependentTableModel.getRowCount()) {
			label = dependentTableModel.getValueAt(row, headerColumnIndex);
		}
		if (label == null) {
			if (rowLabelPrefix != null) {
				label = rowLabelPrefix + row;
			} else {
				label = "";
			}
		}
		return label.toString();
	}

	/**
	 * @see javax.swing.table.AbstractTableModel#isCellEditable(int, int)
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		// The cell is editable only if selectable and, when rowRemovable is set, the row is
		// removable; this also blocks checking a refused row.
		boolean editable = selectable;
		if (rowRemovable != null) {
			int modelRow = dependentTable.convertRowIndexToModel(row);
			if (!rowRemovable.isRowRemovable(dependentTableModel, modelRow)) {
				editable = false;
			}
		}
		if (debug) {
			System.out.println("isCellEditable(" + row + "," + column + ") = " + editable);
		}
		return editable;
	}

	@Override
	public void setValueAt(Object value, int row, int column) {
		if (debug) {
			System.out.println("RHTM.setValueAt(" + value + "," + row + "," + column + ")");
		}
		// The selected set holds model indices of the dependent table,
		// while the row passed in is a view index.
		int modelRow = dependentTable.convertRowIndexToModel(row);
		if (selectable) {
			// The value must be a Boolean, which a JCheckBox-based DefaultCellEditor supplies.
			if (((Boolean) value).booleanValue()) {
				dependentTableSelectedModelRows.add(modelRow);
			} else {
				dependentTableSelectedModelRows.remove(modelRow);
			}
		}
		// ChangeListeners are told before the table update, and they are told even when the model
		// is not selectable.
		fireStateChanged();
		fireTableRowsUpdated(row, row);
	}

	/** Add a ChangeListener */
	public void addChangeListener(ChangeListener l) {
		listenerList.add(ChangeListener.class, l);
	}

	/** Remove a ChangeListener */
	public void removeChangeListener(ChangeListener l) {
		listenerList.remove(ChangeListener.class, l);
	}

	/**
	 * Notify all listeners that the state of the model has changed.
	 * The event is only created once.
	 */
	protected void fireStateChanged() {
		Object[] listeners = listenerList.getListenerList();
		// listenerList holds class/listener pairs; walking back from the end notifies the most
		// recently added first, sharing one lazily made event.
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				if (changeEvent == null) {
					changeEvent = new ChangeEvent(this);
				}
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
			}
		}
	}

	/** Return the number of selected rows */
	public int getSelectedDependentTableModelRowCount() {
		return dependentTableSelectedModelRows.size();
	}
	
	/**
	 * Return an unmodifiable copy of the selected model rows, retrying a few times
	 * if a ConcurrentModificationException occurs while copying.
	 */
	public Set<Integer> getSelectedDependentTableModelRowIndices() {
		Set<Integer> rtn = null;
		// There are up to three tries with 500 ms sleeps between them, so at most 1 s waiting
		// before the third failure is rethrown.
		int loops = 3;
		while (rtn == null) {
			try {
				rtn = new HashSet<Integer>(dependentTableSelectedModelRows);
				rtn = Collections.unmodifiableSet(rtn);
			} catch (ConcurrentModificationException e) {
				if (--loops <= 0) {
					throw e;
				} else {
					try {
						Thread.sleep(500L);
					} catch (InterruptedException ie) {
						// ignore
					}
				}
			}
		}
		return rtn;
	}
	
	public int getDependentTableModelRow(int viewRow) {
		int rtn;
		try {
			rtn = dependentTable.convertRowIndexToModel(viewRow);
		} catch (NullPointerException e) {
			System.err.println("RowHeaderTable.getDependentTableModelRow(" + viewRow + "): NPE");
			// On a NullPointerException the view row is used as the model row.
			rtn = viewRow;
		}
		return rtn;
	}
	
	public void handleDependentTableSorterChanged() {
		// Sorting reorders view rows, so every label and check state must be redrawn.
		fireTableDataChanged();
	}

	/** The TableModel for the dependent Table */
	public TableModel getDependentTableModel() {
		return dependentTableModel;
	}
	
}
