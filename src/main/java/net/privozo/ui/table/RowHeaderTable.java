package net.privozo.ui.table;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * RowHeaderTable is a JTable used as the row header for another (dependent) table.
 * Its single column shows a label for each row of the dependent table, optionally
 * with a checkbox, and follows the dependent table's sorting.
 * 
 * The RowHeaderTableModel should be used directly if you want to do more custom things.
 */
@SuppressWarnings("serial")
public abstract class RowHeaderTable extends JTable {
	/**
	 * This builds a model with a single column whose header shows columnHeader.
	 */
	private static TableColumnModel createColumnModel(String columnHeader) {
		DefaultTableColumnModel rtn = new DefaultTableColumnModel();
		TableColumn column = new TableColumn();
		column.setHeaderValue(columnHeader);
		rtn.addColumn(column);
		return rtn;
	}
	
	/**
	 * Listen to changes in dependentTableRowSorter to maintain proper order.
	 */
	private RowSorterListener rowSorterListener = new RowSorterListener() {
		// Nested sorterChanged calls that arrive while the model is still handling one are
		// dropped.
		boolean active = false;
		public void sorterChanged(RowSorterEvent e) {
			if (!active) {
				active = true;
				try {
					getRowHeaderTableModel().handleDependentTableSorterChanged();
				} finally {
					active = false;
				}
			}
		}
		
	};
	
	/**
	 * Repaint when the dependentTableModel changes.
	 */
	private TableModelListener tableModelListener = new TableModelListener() {
		public void tableChanged(TableModelEvent e) {
			// Repaint so that labels taken from the header column and the check states follow
			// edits to the dependent model.
			repaint();
		}
	};
	
	private JPopupMenu rowHeaderPopupMenu;
	
	
	private JTable dependentTable;
	private TableModel dependentTableModel;
	
	private RowSorter<? extends TableModel> dependentTableRowSorter;
	
	/**
	 * @see #RowHeaderTable(String, String, int, boolean, JTable, RowRemovable)
	 */ 
	public RowHeaderTable(String columnHeader, JTable rowHeaderTable, RowRemovable rowRemovable) {
		// Labels fall back to "Row-" plus the row number, with no header column and no checkboxes.
		this(columnHeader, "Row-", -1, false, rowHeaderTable, rowRemovable);
	}
	/**
	 * @see #RowHeaderTable(String, String, int, boolean, JTable, RowRemovable)
	 */ 
	public RowHeaderTable(String columnHeader, String rowHeaderPrefix, JTable rowHeaderTable, RowRemovable rowRemovable) {
		this(columnHeader, rowHeaderPrefix, -1, false, rowHeaderTable, rowRemovable);
	}
	
	/**
	 * @see #RowHeaderTable(String, String, int, boolean, JTable, RowRemovable)
	 */ 
	public RowHeaderTable(String columnHeader, String rowHeaderPrefix, boolean selectable, 
			JTable dependentTable, RowRemovable rowRemovable) {
		this(columnHeader, rowHeaderPrefix, -1, selectable, dependentTable, rowRemovable);
	}

	/**
	 * Construct a JTable to be used as a row-header table.
	 * @param columnHeader is the single column header for the row header table, generally the label for the column.
	 * @param rowHeaderPrefix is the prefix for the numeric label for a row to allow it to be described.
	 * 	If null, no label will be shown.
	 * @param headerColumnIndex is the column of the dependent table model whose values are used as row labels, or -1.
	 * @param selectable should be true if this table should display checkboxes.
	 * @param dependentTable is the table for which this table should display header labels.
	 * @param rowRemovable if non-null, decides which rows may be unchecked and which unchecked rows
	 *  are shown with a red warning background.
	 */ 
	public RowHeaderTable(String columnHeader, final String rowHeaderPrefix, final int headerColumnIndex, boolean selectable, 
			JTable dependentTable, final RowRemovable rowRemovable) {
		// The model registers its own listeners on dependentTable before this table sets its
		// field.
		super(new RowHeaderTableModel(rowHeaderPrefix, headerColumnIndex, selectable, dependentTable, rowRemovable), createColumnModel(columnHeader));
		if (selectable) {
			// With no prefix, labels are usually empty, so the checkbox is centred; otherwise it
			// sits left next to its label.
			final int labelAlignment = (rowHeaderPrefix == null || rowHeaderPrefix.length() <= 0) ? SwingConstants.CENTER : SwingConstants.LEFT;
			setDefaultEditor(Object.class, new CheckableHeaderCellEditor(labelAlignment));
			setDefaultRenderer(Object.class, new CheckableHeaderCellRenderer(labelAlignment, rowRemovable));
		} else {
			setDefaultRenderer(Object.class, new RowHeaderRenderer(false));
		}
		
		this.dependentTable = dependentTable;
		
		// The listener is moved each time the table's sorter is replaced; the direct call hooks
		// the current sorter.
		this.dependentTable.addPropertyChangeListener("sorter", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				handleSorterChanged();
			}
		});
		handleSorterChanged();
		
		// Likewise, the listener follows model replacement; the direct call hooks the current
		// model.
		this.dependentTable.addPropertyChangeListener("model", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				handleModelChanged();
			}
		});
		handleModelChanged();
		
		setIntercellSpacing(new Dimension(0, 0));
		Dimension d = getPreferredSize();
		// The column is fixed to the preferred width of the single column.
		setColumnWidth(d.width);
	}
	
	/**
	 * Set the fixed width of the single column, also used as the preferred viewport width.
	 */
	public void setColumnWidth(int width) {
		// Setting min and max to the same width stops the column being resized; the viewport gets
		// that width too.
		Dimension d = getPreferredScrollableViewportSize();
		d.width = width;
		setPreferredScrollableViewportSize(d);
		TableColumn col = getColumnModel().getColumn(0);
		col.setMinWidth(width);
		col.setMaxWidth(width);
	}
	
	private void handleModelChanged() {
		// Unhook the old model first so a replaced model no longer triggers repaints.
		if (dependentTableModel != null) {
			dependentTableModel.removeTableModelListener(tableModelListener);
		}
		dependentTableModel = dependentTable.getModel();
		if (dependentTableModel != null) {
			dependentTableModel.addTableModelListener(tableModelListener);
		}
	}
	
	private void handleSorterChanged() {
		if (dependentTableRowSorter != null) {
			dependentTableRowSorter.removeRowSorterListener(rowSorterListener);
		}
		dependentTableRowSorter = dependentTable.getRowSorter();
		if (dependentTableRowSorter != null) {
			dependentTableRowSorter.addRowSorterListener(rowSorterListener);
		}
	}

	/** Get a name suitable for display associated with a marker index */
	public abstract String getMarkerIndexName(final int markerIndex);

	/** Get the RowHeaderTableModel that does the work for this table */
	public RowHeaderTableModel getRowHeaderTableModel() {
		return (RowHeaderTableModel) getModel();
	}
	
	/** Get the table on which the row header is based */
	public JTable getDependentTable() {
		return dependentTable;
	}
	
	private Action checkAllAction = new AbstractAction("Check All Showing") {
		public void actionPerformed(ActionEvent e) {
			// Only model rows that map to a view row are collected; rows the sorter filters out
			// convert to -1 and are skipped.
			int rows = dependentTableModel.getRowCount();
			List<Integer> toAdd = new ArrayList<Integer>(rows);
			for (int i = rows; --i >= 0;) {
				if (dependentTable.convertRowIndexToView(i) >= 0) {
					toAdd.add(i);
				}
			}
			getRowHeaderTableModel().addDependentTableModelRowsToSelected(toAdd);
		}
	};
	
	private Action uncheckAllAction = new AbstractAction("Uncheck All Showing") {
		public void actionPerformed(ActionEvent e) {
			int rows = dependentTableModel.getRowCount();
			List<Integer> toRemove = new ArrayList<Integer>(rows);
			for (int i = rows; --i >= 0;) {
				if  (dependentTable.convertRowIndexToView(i) >= 0) {
					toRemove.add(i);
				}
			}
			// Rows that rowRemovable refuses stay checked, because the model skips them.
			getRowHeaderTableModel().removeDependentTableModelRowsFromSelected(toRemove);
		}
	};
	
	public void setCheckAllActionLabel(String label) {
		checkAllAction.putValue(Action.NAME, label);
	}

	public void setUncheckAllActionLabel(String label) {
		uncheckAllAction.putValue(Action.NAME, label);
	}

	public void addStandardPopupMenu(String toolTipMessage) {
		// The menu and listeners are built only on the first call; later calls, including a new
		// tooltip, change nothing.
		if (rowHeaderPopupMenu == null) {
			rowHeaderPopupMenu = new JPopupMenu();
			rowHeaderPopupMenu.add(checkAllAction);
			rowHeaderPopupMenu.add(uncheckAllAction);
			
			final JTableHeader th = getTableHeader();
			if (toolTipMessage != null) {
				th.setToolTipText(toolTipMessage);
			}
			
			MouseAdapter mouseAdapter = new MouseAdapter() {
				@Override public void mouseClicked(MouseEvent e) {
					final Object source = e.getSource();
					// A double left-click on the header checks all showing rows; a single click on
					// the header or a right-click on the table opens the menu.
					if (e.getClickCount() == 2 && source == th && SwingUtilities.isLeftMouseButton(e)) {
						checkAllAction.actionPerformed(null);
					} else if (e.getClickCount() == 1 && 
							(source == th || SwingUtilities.isRightMouseButton(e))) {
						Point p = e.getPoint();
						if (source == th) {
							rowHeaderPopupMenu.show(th, p.x, p.y);
						} else if (source == RowHeaderTable.this) {
							if (getPopupLocation(e) == null) {
								p = e.getPoint();
							}
							rowHeaderPopupMenu.show(RowHeaderTable.this, p.x, p.y);
						}
					}
				}
			};
			th.addMouseListener(mouseAdapter);
			addMouseListener(mouseAdapter);
		}
	}
	
	private boolean debugging;

	/**
	 * The flag is passed to the model, which then prints a trace of labels, edits and editability
	 * to standard output.
	 */
	public void setDebugging(boolean debugging) {
		this.debugging = debugging;
		TableModel m = getModel();
		if (m != null && m instanceof RowHeaderTableModel) {
			RowHeaderTableModel rhtm = (RowHeaderTableModel) m;
			rhtm.setDebug(this.debugging);
		}
	}

	public boolean isDebugging() {
		return debugging;
	}

}
