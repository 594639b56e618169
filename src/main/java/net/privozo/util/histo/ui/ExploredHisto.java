/*
 * Ties one histogram table, its model and its check buttons together. The constructor wraps the
 * table in a scroll pane, listens for selection changes to enable the check-selected and
 * check-unselected buttons and any extra actions, and binds Enter and Shift+Enter to step the
 * single chosen row to the next or previous row with a non-zero count. The choose methods turn the
 * view selection into model rows, change which rows the model counts, then re-select the same view
 * rows and lead. dispose detaches the selection listener, and finalize calls it.
 */
package net.privozo.util.histo.ui;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.KeyStroke;
import javax.swing.RowFilter;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableRowSorter;

import net.privozo.util.histo.table.HistogramTableModel;

public class ExploredHisto
{
	public final String rangeName;
	public final JTable hTable;
	public final HistogramTableModel<?> hTableModel;
	public final JScrollPane scrollPane;

	private final JButton checkSelectedButton;
	private final JButton checkUnselectedButton;

	/**
	 * Actions enabled exactly while at least one row is selected; may be null.
	 */
	private final Action[] selectedActions;

	
	/**
	 * Constructs an explored histogram.
	 *  
	 * @param rangeName		The range name
	 * @param hTable			The table used to display the histogram, must not be null
	 * @param hTableModel		The table model for the histo table
	 * @param checkSelectedButton	The button to check selected
	 * @param checkUnselectedButton	The button to check unselected
	 * @param selectedActions	Actions enabled only while rows are selected, may be null
	 */
	public ExploredHisto(
			final String rangeName,
			final JTable hTable, 
			final HistogramTableModel<?> hTableModel,
			final JButton checkSelectedButton,
			final JButton checkUnselectedButton,
			final Action[] selectedActions)
	{
		this.rangeName = rangeName;
		
		this.hTable = hTable;

		this.hTableModel = hTableModel;
		
		// The table becomes the view of this scroll pane.
		this.scrollPane = new JScrollPane(this.hTable);
		
		this.checkSelectedButton = checkSelectedButton;
		this.checkUnselectedButton = checkUnselectedButton;

		this.selectedActions = selectedActions;

		// The listener and the two row actions are field initialisers, which run before this
		// constructor body, so they are already set here although declared further down.
		this.hTable.getSelectionModel().addListSelectionListener(listSelectionListener);

		// Enter steps forward, Shift+Enter backward; the bindings go into the table's
		// focused-state input map.
		final KeyStroke kstrNextRow = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		final KeyStroke kstrPrevRow = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, InputEvent.SHIFT_DOWN_MASK);
		final InputMap imap = this.hTable.getInputMap();
		imap.put(kstrNextRow, "nextRowAction");
		imap.put(kstrPrevRow, "prevRowAction");
		
		final ActionMap amap = this.hTable.getActionMap();
		amap.put("nextRowAction", nextRowAction);
		amap.put("prevRowAction", prevRowAction);
		
		// Sets the starting enabled state from whatever selection the table already has.
		updateButtonsFromSelectedTableRows();
	}



	/**
	 * Sets the filter used to select buckets actually displayed in the table.
	 */
	public void setZeroTallyBucketsFilter(RowFilter<HistogramTableModel<?>,Integer> filter)
	{
		// The table must already carry a TableRowSorter: another sorter type fails the cast, and
		// no sorter leads to a NullPointerException on setRowFilter.
		TableRowSorter<?> sorter = (TableRowSorter<?>)hTable.getRowSorter();
		@SuppressWarnings("unchecked")
		TableRowSorter<HistogramTableModel<?>> genSorter = (TableRowSorter<HistogramTableModel<?>>)sorter;
		genSorter.setRowFilter(filter); 
	}



	/**
	 * Recounts the histogram table model.
	 */
	void recount()
	{
		hTableModel.recount();
	}

	
	
	/**
	 * Acts only when exactly one row is selected and it is chosen in the model; it makes the next
	 * view row below with a positive count the only chosen and selected row, or beeps if there is
	 * none. Example: selection at view row 3, rows 4 and 5 at zero, row 6 at 7 gives row 6.
	 */
	private Action nextRowAction = new AbstractAction()
	{
		public void actionPerformed(ActionEvent e)
		{
			final int[] viewRowSelection = hTable.getSelectedRows();
			if(viewRowSelection.length == 1)
			{
				final int viewRow = viewRowSelection[0];
				final int modelRow = hTable.convertRowIndexToModel(viewRow);
				if(modelRow >= 0 && hTableModel.isRowChosen(modelRow))
				{
					Integer nextModelRow = findRowWithNonZeroCount(viewRow + 1);
					if(nextModelRow != null)
					{
						final Set<Integer> chosenModelRows = new HashSet<Integer>(1);
						chosenModelRows.add(nextModelRow);

						hTableModel.setChooseOnly(chosenModelRows);

						// The selection model works on view indices, so the found model row is
						// converted back to a view row.
						final int nextViewRow = hTable.convertRowIndexToView(nextModelRow);
						
						hTable.getSelectionModel().setSelectionInterval(nextViewRow, nextViewRow);
					}
					else
					{
						Toolkit.getDefaultToolkit().beep();
					}
				}
			}
		}

		// Scans view rows downward from startViewRow to the end and returns the first model row
		// with a positive count, or null; starting at the row count returns null at once.
		private Integer findRowWithNonZeroCount(int startViewRow)
		{
			Integer nextModelRow = null;
			int rowCount = hTable.getRowCount();
			for(int nextViewRow = startViewRow; nextViewRow < rowCount; nextViewRow++)
			{
				int row = hTable.convertRowIndexToModel(nextViewRow);
				if(row >= 0)
				{
					long countAtRow = hTableModel.getCountAtRow(row);
					if(countAtRow > 0)
					{
						nextModelRow = row;
						break;
					}
				}
			}
			return nextModelRow;
		}
	};


	/**
	 * Mirror of nextRowAction scanning upward; with view row 0 selected the search starts at -1,
	 * finds nothing and beeps.
	 */
	private Action prevRowAction = new AbstractAction()
	{
		public void actionPerformed(ActionEvent e)
		{
			final int[] viewRowSelection = hTable.getSelectedRows();
			if(viewRowSelection.length == 1)
			{
				final int viewRow = viewRowSelection[0];
				final int modelRow = hTable.convertRowIndexToModel(viewRow);
				if(modelRow >= 0 && hTableModel.isRowChosen(modelRow))
				{
					Integer prevModelRow = findRowWithNonZeroCount(viewRow - 1);
					if(prevModelRow != null)
					{
						final Set<Integer> chosenModelRows = new HashSet<Integer>(1);
						chosenModelRows.add(prevModelRow);

						hTableModel.setChooseOnly(chosenModelRows);

						final int prevViewRow = hTable.convertRowIndexToView(prevModelRow);
						
						hTable.getSelectionModel().setSelectionInterval(prevViewRow, prevViewRow);
					}
					else
					{
						Toolkit.getDefaultToolkit().beep();
					}
				}
			}
		}

		// Scans view rows from startViewRow down to 0 and returns the first model row with a
		// positive count, or null.
		private Integer findRowWithNonZeroCount(int startViewRow)
		{
			Integer prevModelRow = null;
			for(int prevViewRow = startViewRow; prevViewRow >= 0; prevViewRow--)
			{
				int row = hTable.convertRowIndexToModel(prevViewRow);
				if(row >= 0)
				{
					long countAtRow = hTableModel.getCountAtRow(row);
					if(countAtRow > 0)
					{
						prevModelRow = row;
						break;
					}
				}
			}
			return prevModelRow;
		}
	};

	
	/**
	 * Removes the selection listener from the table; also called from finalize.
	 */
	void dispose()
	{
		// Removes the same listener instance that the constructor added.
		hTable.getSelectionModel().removeListSelectionListener(listSelectionListener);
	}

	
	/* (non-Javadoc)
	 * @see java.lang.Object#finalize()
	 */
	protected void finalize() throws Throwable
	{
		// The finally block makes super.finalize run even when dispose throws.
		try
		{
			dispose();
		}
		finally
		{
			super.finalize();
		}
	}

	
	/**
	 * Enables the Check Selected Button If the selection on the Table Changes
	 */
	void updateButtonsFromSelectedTableRows()
	{
		// Example: 3 of 10 rows selected enables both buttons; all 10 selected enables only
		// check-selected since no unselected row remains; none selected disables both buttons and
		// every selected action.
		int n = hTable.getSelectedRowCount();
		boolean enabled = n > 0;
		checkSelectedButton.setEnabled(enabled);
		checkUnselectedButton.setEnabled(enabled && n < hTable.getRowCount());

		if(selectedActions != null)
		{
			for(Action act : selectedActions)
			{
				act.setEnabled(enabled);
			}
		}
	}

	
	/**
	 * This listens for table selection changes, so we can enable the check selected and check unselected buttons.
	 */
	private final ListSelectionListener listSelectionListener = new ListSelectionListener()
	{
		public void valueChanged(ListSelectionEvent e)
		{
			// Updates once per finished selection change, skipping the intermediate events of a
			// drag.
			if(!e.getValueIsAdjusting())
			{
				ExploredHisto.this.updateButtonsFromSelectedTableRows();
			}
		}
	};


	/**
	 * Returns the model indices of the selected view rows, dropping negative conversions; when
	 * viewRows is non-null it also collects every selected view index, including ones whose
	 * conversion failed.
	 */
	private Collection<Integer> getSelectedModelRows(List<Integer> viewRows)
	{
		int[] selected = hTable.getSelectedRows();
		List<Integer> selectedModelRows = new ArrayList<Integer>(selected.length);
		if(selected.length > 0)
		{
			for(int v : selected)
			{
				if(viewRows != null) viewRows.add(v);
				int m = hTable.convertRowIndexToModel(v);
				if(m >= 0) selectedModelRows.add(m);
			}
		}
		return selectedModelRows;
	}
	
	
	/**
	 * Re-adds each saved view row to the selection, then re-applies the old lead index in its
	 * current selected state, which makes it the lead again without changing which rows are
	 * selected.
	 */
	private void setSelectedRows(Collection<Integer> viewRows, int leadIndex)
	{
		for(Integer v : viewRows)
		{
			int vv = v;
			hTable.addRowSelectionInterval(vv, vv);
		}
		ListSelectionModel lsm = hTable.getSelectionModel();
		if (lsm.isSelectedIndex(leadIndex)) {
			lsm.addSelectionInterval(leadIndex, leadIndex);
		} else {
			lsm.removeSelectionInterval(leadIndex, leadIndex);
		}
	}
	
	
	/**
	 * Checks selected rows, and only selected rows.  Leaves the ones checked
	 * but not selected, as unchecked (not counted).
	 */
	void chooseOnlySelectedRows()
	{
		// The view selection and lead are saved before the model changes so they can be restored
		// afterwards.
		List<Integer> viewRows = new ArrayList<Integer>();
		Collection<Integer> rows = getSelectedModelRows(viewRows);
		// Nothing happens when no selected view row maps to a model row.
		if(!rows.isEmpty())
		{
			int oldLeadIndex = hTable.getSelectionModel().getLeadSelectionIndex();
			hTableModel.setChooseOnly(rows);

			setSelectedRows(viewRows, oldLeadIndex);
	
			// Returns keyboard focus to the table, so Enter and Shift+Enter act on it afterwards.
			hTable.requestFocus();
		}
	}
	
	
	/**
	 * Checks all BUT the selected rows.
	 */
	void chooseAllExceptSelectedRows()
	{
		List<Integer> viewRows = new ArrayList<Integer>();
		Collection<Integer> rows = getSelectedModelRows(viewRows);
		if(!rows.isEmpty())
		{
			int oldLeadIndex = hTable.getSelectionModel().getLeadSelectionIndex();
			hTableModel.setChooseAllExcept(rows);

			setSelectedRows(viewRows, oldLeadIndex);
	
			hTable.requestFocus();
		}
	}
	

	void chooseAllRows()
	{
		final List<Integer> viewRows;
		final int[] selected = hTable.getSelectedRows();
		final int oldLeadIndex = hTable.getSelectionModel().getLeadSelectionIndex();
		// Unlike the other choose methods, this runs even with an empty selection and then
		// restores nothing.
		if(selected.length == 0)
		{
			viewRows = null;
		}
		else
		{
			viewRows = new ArrayList<Integer>(selected.length);
			for(int v : selected)
			{
				viewRows.add(v);
			}
		}
		hTableModel.setAllChosen();

		if(viewRows != null)
		{
			setSelectedRows(viewRows, oldLeadIndex);
		}
	
		hTable.requestFocus();
	}
}
