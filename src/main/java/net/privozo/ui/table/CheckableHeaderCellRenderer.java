/*
 * Draws a row-header cell as a checkbox showing the dependent table's row label and checked state.
 * With a RowRemovable, a row that cannot be unchecked gets light gray text. A removable row that
 * is unchecked and flagged for a warning gets a red background.
 */
package net.privozo.ui.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

public class CheckableHeaderCellRenderer extends JCheckBox implements TableCellRenderer {
	private final RowRemovable rowRemovable;
	
	public CheckableHeaderCellRenderer() {
		this(SwingConstants.LEFT, null);
	}

	public CheckableHeaderCellRenderer(int alignment) {
		this(alignment, null);
	}
	
	public CheckableHeaderCellRenderer(RowRemovable rowRemovable) {
		this(SwingConstants.LEFT, rowRemovable);
	}
	
	public CheckableHeaderCellRenderer(int alignment, RowRemovable rowRemovable) {
		super();
		setHorizontalAlignment(alignment);
		this.rowRemovable = rowRemovable;
		setBorder(null);
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		TableModel model = table.getModel();
		Color fg = Color.BLACK;
		Color bg = table.getBackground();
		if (model instanceof RowHeaderTableModel) {
			RowHeaderTableModel marker = (RowHeaderTableModel) model;
			row = marker.getDependentTableModelRow(row);
			if (row >= 0) {
				setText(marker.getRowLabel(row));
				
				// The table's own selection flag is replaced by the checked state kept in the
				// model, so the red warning follows the checkbox.
				isSelected = marker.isRowSelected(row);
				setSelected(isSelected);
				
				if (rowRemovable != null) {
					TableModel dependentTableModel = marker.getDependentTableModel();
					if (rowRemovable.isRowRemovable(dependentTableModel, row)) {
						if (!isSelected && rowRemovable.isWarningAppropriate(dependentTableModel, row)) {
							bg = Color.red;
						}
					} else {
						fg = Color.lightGray;
					}
				}
				
			} else {
				setText("");
				setSelected(false);
			}
		}
		// The same component paints every cell, so both colours are set on each call. Without
		// this, a red or gray cell would carry its colours into the next cell painted.
		setForeground(fg);
		setBackground(bg);
		return this;
	}
}
