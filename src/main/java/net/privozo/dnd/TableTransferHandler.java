package net.privozo.dnd;

import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

/**
 * Exports the selected cells as a plain string and allows copy only. Imports are delegated to an
 * optional TableDataImporter; without one, the table rejects every drop and paste.
 */
public class TableTransferHandler extends TransferHandler {

	/**
	 * Do initialisation of transfer handler and support maps for copy and select all
	 * @param table JTable on which to do the initialisation
	 * @param includeHeadings boolean to include the heading names if true
	 * @return The TableTransferHandler for reference
	 */
	public static TableTransferHandler initialiseForCopySelectAll(JTable table, boolean includeHeadings) {
		return initialiseForCopySelectAll(table, includeHeadings, null, null);
	}

	/**
	 * Do initialisation of transfer handler and support maps for copy and select all
	 * @param table JTable on which to do the initialisation
	 * @param includeHeadings boolean to include the heading names if true
	 * @param dataImporter TableDataImporter instance to do the imports
	 * @param dataCollector TableDataCollector instance to do the data collection; if null, use DefaultTableDataCollector
	 * @return The TableTransferHandler for reference
	 */
	public static TableTransferHandler initialiseForCopySelectAll(JTable table, boolean includeHeadings, TableDataImporter dataImporter, TableDataCollector dataCollector) {
		// Ctrl+C through these maps reaches this handler's createTransferable. TransferHandler's
		// copy action uses the handler installed on the component.
		TableTransferHandler tth = new TableTransferHandler(includeHeadings, dataImporter, dataCollector);
		table.setTransferHandler(tth);
		table.setDragEnabled(true);
		// Only Copy and Select All are added to the table's maps.
		TransferActionListener.initMapsForCopySelectAll(table);
		return tth;
	}

	private boolean includeHeadings = false;
	private final TableDataImporter tableDataImporter;
	private final TableDataCollector tableDataCollector;

	/**
	 * Create a TableTransferHandler that does not include headings
	 */
	public TableTransferHandler() {
		this(false, null, null);
	}

	/**
	 * Create a TableTransferHandler that does not include headings
	 * @param tableDataImporter TableDataImporter instance to do the imports
	 */
	public TableTransferHandler(TableDataImporter tableDataImporter) {
		this(false, tableDataImporter, null);
	}

	/**
	 * Create a TableTransferHandler that does not include headings
	 * @param dataCollector TableDataCollector instance to do the data collection; if null, use DefaultTableDataCollector
	 */
	public TableTransferHandler(TableDataCollector dataCollector) {
		this(false, null, dataCollector);
	}

	/**
	 * Create a TableTransferHandler that either includes headings or not, as captured
	 * in the includeHeadings parameter
	 */
	public TableTransferHandler(boolean includeHeadings) {
		this(includeHeadings, null, null);
	}

	/**
	 * Create a TableTransferHandler that either includes headings or not, as captured
	 * in the includeHeadings parameter
	 * @param includeHeadings if true, headings are included; otherwise no
	 * @param tableDataImporter TableDataImporter instance to do the imports
	 * @param dataCollector TableDataCollector instance to do the data collection; if null, use DefaultTableDataCollector
	 */
	public TableTransferHandler(boolean includeHeadings, TableDataImporter tableDataImporter, TableDataCollector dataCollector) {
		this.includeHeadings = includeHeadings;
		this.tableDataImporter = tableDataImporter;
		// A null collector is replaced by the default, so tableDataCollector is never null.
		if (dataCollector == null) {
			this.tableDataCollector = new DefaultTableDataCollector();
		} else {
			this.tableDataCollector = dataCollector;
		}
	}

	/**
	 * Determine whether to include headings in the transfer from this table
	 * @return boolean true to include the headings, false to exclude
	 */
	public boolean isIncludeHeadings() {
		return includeHeadings;
	}

	/**
	 * Set whether to include headings in the transfer from this table.
	 * @param includeHeadings true to include headings when copying from this table
	 */
	public void setIncludeHeadings(boolean includeHeadings) {
		this.includeHeadings = includeHeadings;
	}

	/**
	 * Signal that this table can export a Transferable for copying
	 * @param c Component to test whether it supports copying
	 * @return int specifying which actions are supported
	 */
	public int getSourceActions(JComponent c) {
		// Always COPY, so drags from the table never move data and exportDone has nothing to
		// remove.
		return TransferHandler.COPY;
	}

	/**
	 * Get the table data to be transfered to the receiver/target
	 * @param c Component requesting the data, should be table
	 * @return Transferable containing the table data
	 */
	@Override
	protected Transferable createTransferable(JComponent c) {
		// A component that is not a JTable still exports, but with empty text rather than null.
		String transferableStr = "";
		if (c instanceof JTable) {
			JTable table = (JTable)c;
			// includeHeadings is read at export time, so setIncludeHeadings takes effect on the
			// next copy or drag.
			transferableStr = this.tableDataCollector.collectSelectedTableData(table, this.includeHeadings);
		}
		return new StringSelection(transferableStr);
	}

	/**
	 * If the copy were a SHIFT-drag move, for example, you may want to remove
	 * the data from the export location during this call
	 * @param c JComponent from which the data was exported
	 * @param t Transferable being exported
	 * @param action action that occurred during the export
	 */
	protected void exportDone(JComponent c, Transferable t, int action) {
		// Don't need to do any moving in this case
	}

	/**
	 * Determine whether the data can be imported, as decided by the TableDataImporter
	 * @param support TransferSupport describing the proposed import
	 * @return boolean true if there is an importer and it accepts the data, false if not
	 */
	@Override
	public boolean canImport(TransferHandler.TransferSupport support) {
		// With no importer, every drop and paste is rejected.
		if (this.tableDataImporter == null) {
			return false;
		}

		return tableDataImporter.canImport(support);
	}

	/**
	 * Import the data to the receiving component using the TableDataImporter.
	 * @param support TransferSupport holding the data to be imported
	 * @return boolean true if the importData succeeded and false if if failed
	 */
	@Override
	public boolean importData(TransferHandler.TransferSupport support) {
		if (!canImport(support)) {
			return false;
		}

		if (this.tableDataImporter == null) {
			return false;
		}

		return tableDataImporter.importData(support);
	}
}
