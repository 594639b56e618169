package net.privozo.ui.table;

import java.awt.Dimension;
import java.util.Enumeration;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Sizing helpers for table columns and the viewport that shows them.
 */
public class TableColumnSizer {

	/**
	 * The viewport size that shows all columns at their preferred widths and the given number of rows.
	 * @param table the table
	 * @param rowCount how many rows the viewport should show
	 * @return the width as the sum of the columns' preferred widths, the height as rowCount rows
	 */
	public static Dimension getPreferredScrollableViewportSize(JTable table, int rowCount) {
		int width = 0;
		Enumeration<TableColumn> columns = table.getColumnModel().getColumns();
		while (columns.hasMoreElements()) {
			width += columns.nextElement().getPreferredWidth();
		}
		return new Dimension(width, rowCount * table.getRowHeight());
	}
}
