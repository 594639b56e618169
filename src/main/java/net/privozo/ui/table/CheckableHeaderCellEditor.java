/*
 * Edits a row-header cell as a checkbox. If the table's model is a RowHeaderTableModel, the view
 * row is mapped to a model row of the dependent table, and that row's label and checked state fill
 * the box.
 */
package net.privozo.ui.table;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableModel;

/**
 * A CheckBox for Edit mode
 */
public class CheckableHeaderCellEditor extends DefaultCellEditor {

	private JCheckBox checkBox;
	
	public CheckableHeaderCellEditor() {
		this(SwingConstants.LEFT);
	}
	
	public CheckableHeaderCellEditor(int alignment) {
		super(new JCheckBox());
		checkBox = (JCheckBox) getComponent();
		checkBox.setHorizontalAlignment(alignment);
		checkBox.setBorder(null);
	}
	
	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, 
			boolean isSelected, int row, int column) {
		// Called first so DefaultCellEditor sets the box from the cell value. The lines below then
		// replace that text and checked state with the model's.
		Component rtn = super.getTableCellEditorComponent(
				table, value, isSelected, row, column);

		TableModel model = table.getModel();
		if (model instanceof RowHeaderTableModel) {
			RowHeaderTableModel marker = (RowHeaderTableModel) model;
			row = marker.getDependentTableModelRow(row);
			if (row >= 0) {
				checkBox.setText(marker.getRowLabel(row));
				checkBox.setSelected(marker.isRowSelected(row));
			} else {
				// A negative mapped row has no dependent row, so the box is left blank and
				// unchecked.
				checkBox.setText("");
				checkBox.setSelected(false);
			}
		}
		
		return rtn;
	}
}
