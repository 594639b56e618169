/*
 * Modal dialog for choosing plot axes from the columns of a JTable. The constructor keeps only the
 * columns accepted by the predicate, then lists each one as a row of a three-column choice table:
 * name, Y checkbox, X checkbox. The ticked rows are stored as row numbers in two sets. Every model
 * change calls updateOkAction, which enables or disables the plot actions. A plot action maps the
 * rows to real column indices and disposes the dialog, so the caller reads cancelled, yChosen and
 * xChosen after setVisible returns.
 */
package net.privozo.plot;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import net.privozo.ui.GuiUtil;

import org.apache.commons.collections15.Predicate;

@SuppressWarnings("serial")
public class ChooseTableColumnsDialog extends JDialog {
	private static final String X_AXIS_LABEL = "X-axis";
	private static final String Y_AXIS_LABEL = "Y-axis";

	/**
	 * Starts true, so closing the window counts as a cancel; only the plot actions clear it.
	 */
	public boolean cancelled = true;
	/**
	 * Both arrays stay null unless a plot action closed the dialog. They hold column indices of
	 * targetTable, not choice-table rows.
	 */
	public Integer[] yChosen;
	public Integer[] xChosen;

	/**
	 * Line Plot and Scatter Plot set the same fields in the same way.
	 */
	private Action scatterPlotAction = new AbstractAction("Scatter Plot(s)") {
		
		public void actionPerformed(ActionEvent e) {
			cancelled = false;
			yChosen = toColumnIndices(chosenYcolumns);
			xChosen = toColumnIndices(chosenXcolumns);
			dispose();
		}
		
	};
	
	private Action linePlotAction = new AbstractAction("Line Plot(s)") {
		
		public void actionPerformed(ActionEvent e) {
			cancelled = false;
			yChosen = toColumnIndices(chosenYcolumns);
			xChosen = toColumnIndices(chosenXcolumns);
			dispose();
		}
		
	};
	
	private Action cancelAction = new AbstractAction("Cancel") {
		
		public void actionPerformed(ActionEvent e) {
			// Also reached when the window is closed: cancelled is already true, and with
			// DISPOSE_ON_CLOSE the arrays remain null.
			cancelled = true;
			yChosen = null;
			xChosen = null;
			dispose();
		}
		
	};


	private List<Integer> chooseFromColumnIndices = new ArrayList<Integer>();
	private Set<Integer> chosenYcolumns = new HashSet<Integer>();
	private Set<Integer> chosenXcolumns = new HashSet<Integer>();
	private JTable targetTable;

	/**
	 * Turns choice-table rows into column indices of targetTable.
	 */
	private Integer[] toColumnIndices(Set<Integer> rows) {
		List<Integer> columns = new ArrayList<Integer>();
		// Row r of the choice table stands for column chooseFromColumnIndices.get(r). For example,
		// if the predicate accepted columns 1, 3 and 4, row 2 maps to column 4. The output order
		// follows HashSet iteration, not row order.
		for (Integer row : rows) {
			columns.add(chooseFromColumnIndices.get(row));
		}
		return columns.toArray(new Integer[columns.size()]);
	}
	
	/**
	 * Column 0 is the read-only name. Columns 1 and 2 are Boolean checkboxes backed by the Y and X
	 * row sets.
	 */
	private TableModel choiceTableModel = new AbstractTableModel() {
		public int getColumnCount() {
			return 3;
		}
		
		public String getColumnName(int col) {
			switch (col) {
			case 0:
				return "Variable Name";

			case 1:
				return Y_AXIS_LABEL;

			case 2:
				return X_AXIS_LABEL;

			default:
				return "Column-" + col;
			}
		}
		
		public Class<?> getColumnClass(int col) {
			return col == 0 ? String.class : Boolean.class;
		}

		public Object getValueAt(int row, int col) {
			switch (col) {
			case 0:
				return targetTable.getColumnName(chooseFromColumnIndices.get(row));

			case 1:
				return chosenYcolumns.contains(row);

			case 2:
				return chosenXcolumns.contains(row);

			default:
				return null;
			}
		}

		public int getRowCount() {
			return chooseFromColumnIndices.size();
		}

		public boolean isCellEditable(int row, int col) {
			return col != 0;
		}

		// Only Boolean values change the sets, and only for columns 1 and 2. Unticking an absent
		// row is harmless, as is ticking a present one.
		public void setValueAt(Object aValue, int row, int col) {
			if (aValue instanceof Boolean) {
				Boolean b = (Boolean) aValue;
				Set<Integer> items = null;
				
				switch (col) {
				case 1:
					items = chosenYcolumns;
					break;

				case 2:
					items = chosenXcolumns;
					break;

				default:
					break;
				}
				if (items != null) {
					if (b) {
						items.add(row);
					} else {
						items.remove(row);
					}
					// This event reaches the listener added in the constructor, which re-runs
					// updateOkAction after every tick.
					fireTableRowsUpdated(row, row);
				}
			}
		}
	};

	private JTable choiceTable = new JTable(choiceTableModel);

	private JLabel message = new JLabel();

	public ChooseTableColumnsDialog(Window owner, String title, JTable theTable, Predicate<Integer> theChooseIndices) {
		this(owner, title, theTable, theChooseIndices, false);
	}

	public ChooseTableColumnsDialog(Window owner, String title, JTable theTable, Predicate<Integer> theChooseIndices, boolean allowLine) {
		super(owner, title, ModalityType.APPLICATION_MODAL);

		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

		targetTable = theTable;
		// Columns are tested in view order, so the choice rows keep the target table's column
		// order.
		int colCount = targetTable.getColumnCount();
		for (int i = 0; i < colCount; i++) {
			if (theChooseIndices.evaluate(i)) {
				chooseFromColumnIndices.add(i);
			}
		}

		choiceTableModel.addTableModelListener(new TableModelListener() {
			
			public void tableChanged(TableModelEvent e) {
				updateOkAction();
				
			}
		});
		// Runs once before any box is ticked, so both plot actions start disabled and the prompt
		// text is set.
		updateOkAction();

		Box buttons = Box.createHorizontalBox();
		if (allowLine) {
			buttons.add(new JButton(linePlotAction));
			buttons.add(Box.createHorizontalGlue());
			buttons.add(new JButton(cancelAction));
			buttons.add(Box.createHorizontalGlue());
			buttons.add(new JButton(scatterPlotAction));
		} else {
			buttons.add(new JButton(scatterPlotAction));
			buttons.add(Box.createHorizontalGlue());
			buttons.add(new JButton(cancelAction));
		}

		// The visible height is capped at ten rows; longer lists scroll.
		int visRowCount = Math.min(10, choiceTable.getRowCount());
		GuiUtil.setVisibleRowCount(choiceTable, visRowCount );

		Container c = getContentPane();
		c.add(message, BorderLayout.NORTH);
		c.add(new JScrollPane(choiceTable), BorderLayout.CENTER);
		c.add(buttons, BorderLayout.SOUTH);

		pack();
	}

	/**
	 * Line Plot needs at least one Y and no X. Scatter Plot needs at least one of each. For
	 * example, ticking Y on one row alone enables only Line Plot and asks for an X column. When
	 * both are chosen the message is cleared to an empty string.
	 */
	private void updateOkAction() {
		String msg = "";
		if (chosenXcolumns.isEmpty()) {
			if (chosenYcolumns.isEmpty()) {
				// no Y and no X chosen yet
				linePlotAction.setEnabled(false);
				scatterPlotAction.setEnabled(false);
				msg = "Choose from columns to create Plots";
			} else {
				// Y chosen but not x
				linePlotAction.setEnabled(true);
				scatterPlotAction.setEnabled(false);
				msg = "Choose from X-axis for Scatter Plots";
			}
		} else {
			// some x chosen
			if (chosenYcolumns.isEmpty()) {
				// no Y chosen yet
				linePlotAction.setEnabled(false);
				scatterPlotAction.setEnabled(false);
				msg = "Choose from Y-axis to create Scatter Plots";
			} else {
				// x and y chosen
				linePlotAction.setEnabled(false);
				scatterPlotAction.setEnabled(true);
			}
		}
		message.setText(msg);
	}
}
