package net.privozo.ui.table;

import javax.swing.table.TableModel;

/**
 * Implement this interface to add some conditions to a RowHeaderTable row.
 */
public interface RowRemovable {
	/**
	 * false keeps the row checked, makes its header cell non-editable, and draws it grey.
	 */
	boolean isRowRemovable(TableModel model, int row);
	/**
	 * This is asked only for removable, unchecked rows; true paints the cell red.
	 */
	boolean isWarningAppropriate(TableModel model, int row);
}
