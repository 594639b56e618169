/*
 * Shows a modal dialog where the user ticks which columns of a target table stay visible, backed
 * by a TableConfigTableModel that holds the pending selection. The buttons act on that model: All,
 * None, Invert and Reset change only the pending selection, and Ok writes it to the target table
 * before closing. A listener on the model keeps the "Selected" count and the Ok button in step
 * with every change. The constructor measures column widths, then sizes the viewport, and only
 * then packs.
 */
package net.privozo.ui.table;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.plaf.UIResource;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

public class TableConfigDialog extends JDialog {
	/**
	 * Passed to setSelected to clear the pending selection.
	 */
	private static final TableColumn[] NO_COLUMNS   = {};
	private static final int DEFAULT_MAX_ROWS_TO_SHOW   = 10;

    public static final String HELP_ALL_ITEMS           = "Display all available columns";

	/**
	 * Closes without applying, so the target table keeps its columns as they were.
	 */
	private Action cancelAction         = new AbstractAction("Cancel") {
	    public void actionPerformed(ActionEvent actionEvent) {
	        dispose();
	    }
	};

	private final Action allItemsAction = new AbstractAction("All") {
	    public void actionPerformed(ActionEvent actionEvent) {
	        configTableModel.setAllActive();
	    }
	};

    private final Action noItemsAction  = new AbstractAction("None") {
        public void actionPerformed(ActionEvent actionEvent) {
            configTableModel.setSelected(NO_COLUMNS);
        }
    };

	private final Action invertItemsAction  = new AbstractAction("Invert") {
	    public void actionPerformed(ActionEvent actionEvent) {
	        configTableModel.setInvertActive();
	    }
	};

	/**
	 * Applies the selection first and then disposes; the listener below disables this action
	 * whenever nothing is selected, so Ok can never apply an empty selection.
	 */
	private Action applyAction          = new AbstractAction("Ok") {
	    public void actionPerformed(ActionEvent actionEvent) {
	        configTableModel.applyActiveToTargetTable();
	        dispose();
	    }
	};

	/**
	 * Discards pending edits by reloading the selection from the columns the target table
	 * currently shows.
	 */
	private Action resetAction          = new AbstractAction("Reset") {
	    public void actionPerformed(ActionEvent actionEvent) {
	        configTableModel.refreshUsedColumns();
	    }
	};


	private final TableConfigTableModel configTableModel;
	private final JTable configTable;
	private final JLabel selectedCount = new JLabel("Selected: 0");

	/**
	 *
	 * Constructor.
	 *
     * Because we are using the TableColumnSizer to size the viewport we need to ensure
     * that the maximum column width is large enough to contain any of the selection labels. E.g
     * any extra functionality added to the display of the column names must be calculated BEFORE
     * calling the pack()
	 *
	 * @param parentWindow owner of the dialog
	 * @param title Window title
	 * @param model The tablemodel holding the selection state and the columns to choose from
	 * @param additionalActions any button/action to display
	 */
	public TableConfigDialog(Window parentWindow, String title, TableConfigTableModel model, Action... additionalActions) {
        // Delegates with a default of 10 visible rows.
        this(parentWindow, title, model, DEFAULT_MAX_ROWS_TO_SHOW, additionalActions);
	}

	public TableConfigDialog(Window parentWindow, String title, final TableConfigTableModel configTableModel, int maxRowsToShow, Action... additionalActions) {
		super(parentWindow, title, ModalityType.APPLICATION_MODAL);

	    this.configTableModel = configTableModel;
	    // Every model change re-evaluates both values, including bulk changes from All, None,
	    // Invert and Reset.
	    this.configTableModel.addTableModelListener(new TableModelListener() {
	        @Override
	        public void tableChanged(TableModelEvent arg0) {
	            applyAction.setEnabled(configTableModel.isAnyColumnSelected());
	            selectedCount.setText("Selected: " + configTableModel.getSelectedColumnCount());
	        }
	    });

	    // The listener only fires on later changes, so the initial state is set here by hand.
	    selectedCount.setText("Selected: " + this.configTableModel.getSelectedColumnCount());
	    applyAction.setEnabled(this.configTableModel.isAnyColumnSelected());

		configTable = new JTable(this.configTableModel ) {
			@Override
            public Dimension getPreferredScrollableViewportSize() {
				Dimension d = super.getPreferredScrollableViewportSize();
				// Caps the viewport width at the table's own preferred width, so the scroll pane
				// is never wider than its columns.
				return new Dimension(Math.min(getPreferredSize().width, d.width), d.height);
			}
		};

		configTable.setRowSorter(new TableRowSorter<TableConfigTableModel>(this.configTableModel));
		// Installed before initialiseColumnWidths so the check column is measured with this
		// renderer.
		configTable.setDefaultRenderer(Boolean.class, new MyBooleanRenderer());

		allItemsAction.putValue(Action.SHORT_DESCRIPTION, HELP_ALL_ITEMS);
		invertItemsAction.putValue(Action.SHORT_DESCRIPTION, "Toggle selection state for all columns");

		// Must run before the viewport is sized, because TableColumnSizer and pack() use the
		// widths fixed here.
		initialiseColumnWidths();

		// For example, with 25 columns and the default of 10, the viewport shows 10 rows and
		// scrolls; with 4 columns it shows exactly 4.
		int rowCount = Math.min(maxRowsToShow, this.configTableModel.getRowCount());
		Dimension prefScroll = TableColumnSizer.getPreferredScrollableViewportSize(configTable, rowCount);
		configTable.setPreferredScrollableViewportSize(prefScroll);

		Box buttons = Box.createHorizontalBox();
		buttons.add(Box.createHorizontalStrut(4));
		buttons.add(new JButton(applyAction));
		buttons.add(Box.createHorizontalStrut(4));
		buttons.add(new JButton(resetAction));
		buttons.add(Box.createHorizontalStrut(8));
		// Glue on both sides of All/None/Invert (and any extra actions) centres that group between
		// Ok/Reset and Cancel.
		buttons.add(Box.createHorizontalGlue());
		buttons.add(new JButton(allItemsAction));
		buttons.add(new JButton(noItemsAction));
		buttons.add(new JButton(invertItemsAction));
		if (additionalActions != null) {
		    for (Action action : additionalActions) {
		        buttons.add(new JButton(action));
		    }
		}
		buttons.add(Box.createHorizontalGlue());
		buttons.add(Box.createHorizontalStrut(8));
		buttons.add(new JButton(cancelAction));
		buttons.add(Box.createHorizontalStrut(4));

		Container c = getContentPane();
		c.add(BorderLayout.NORTH, selectedCount);
		c.add(BorderLayout.CENTER, new JScrollPane(configTable));
		c.add(BorderLayout.SOUTH, buttons);

		pack();
	}

	private void initialiseColumnWidths() {
		TableColumnModel tcm = configTable.getColumnModel();
		TableColumn col = tcm.getColumn(0);
		TableCellRenderer renderer = configTable.getDefaultRenderer(Boolean.class);
		// Measures a checked box with no real row (-1, -1), then adds 8 pixels of padding; the max
		// width stops the check column from growing.
		int width = renderer.getTableCellRendererComponent(configTable, Boolean.TRUE, false, false, -1, -1).getPreferredSize().width;
		width += 8;
		col.setPreferredWidth(width);
		col.setMaxWidth(width);

		col = tcm.getColumn(1);
		width = 0;

		renderer = configTable.getDefaultRenderer(configTableModel.getColumnClass(1));
		// Takes the widest rendered name plus 8 pixels; with no rows the name column gets width 0.
		int count = configTable.getRowCount();
		while (--count >= 0) {
			Object obj = configTableModel.getValueAt(count, 1);
			Component comp = renderer.getTableCellRendererComponent(configTable, obj, false, false, count, 1);
			int rowWidth = comp.getPreferredSize().width + 8;
			width = Math.max(width, rowWidth);
		}
		col.setPreferredWidth(width);
		col.setMaxWidth(width);
	}

	/**
	 * Draws each selection flag as a centred check box, with selection colours and a focus border
	 * taken from the table.
	 */
	static class MyBooleanRenderer extends JCheckBox implements TableCellRenderer, UIResource {
		/**
		 * Keeps a one-pixel inset when the cell lacks focus.
		 */
		private static final Border noFocusBorder = new EmptyBorder(1, 1, 1, 1);

		public MyBooleanRenderer() {
			super();
			setHorizontalAlignment(JLabel.CENTER);
			setBorderPainted(true);
		}

		public Component getTableCellRendererComponent(JTable table, Object value,
				boolean isSelected, boolean hasFocus, int row, int column) {
			if (isSelected) {
				setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			} else {
				setForeground(table.getForeground());
				setBackground(table.getBackground());
			}
			// A null value renders as unchecked.
			setSelected((value != null && (Boolean) value));

			if (hasFocus) {
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			} else {
				setBorder(noFocusBorder);
			}

			// A tooltip appears only on the check column, showing why that column cannot be
			// deselected; a null reason clears any earlier tip, since this one component is reused
			// for every cell.
			String tip = null;
			TableModel model = table.getModel();
			if (model instanceof TableConfigTableModel) {
			    TableConfigTableModel configModel = (TableConfigTableModel) model;
			    if (0 == table.convertColumnIndexToModel(column)) {
			        // The row is converted through the sorter so the reason matches the column
			        // under the cursor even after sorting.
			        int rowModelIndex = table.convertRowIndexToModel(row);
                    if (rowModelIndex >= 0) {
                        tip = configModel.getWhyCantDeselect(rowModelIndex);
                    }
			    }
			}
			setToolTipText(tip);

			return this;
		}
	}

}
