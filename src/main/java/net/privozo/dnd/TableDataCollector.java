package net.privozo.dnd;

import java.util.List;

import javax.swing.JTable;

/**
 * Classes implementing this can collect data marked for copying from a table.
 *
 */
public interface TableDataCollector {

	/**
	 * Collect data from a JTable based on the current selection
	 *
	 * @param table JTable from which to collect data
	 * @param includeHeadings boolean indicating whether column headings should be included
	 * @return String for the data, with heading names in the first line if desired
	 */
	String collectSelectedTableData(JTable table, boolean includeHeadings);

	/**
	 * Collect data from a JTable based on the row and column indices. If rows is
	 * null, use all rows; if columns is null, use all columns.
	 *
	 * @param table JTable from which to collect data
	 * @param includeHeadings boolean indicating whether column headings should be included
	 * @param rows List of row indices to include or null to include them all
	 * @param columns List of column indices to include or null to include them all
	 * @return String for the data, with heading names in the first line if desired
	 */
	String collectTableModelData(JTable table, boolean includeHeadings, List<Integer> rows, List<Integer> columns);
}
