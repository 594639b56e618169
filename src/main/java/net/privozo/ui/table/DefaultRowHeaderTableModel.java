/*
 * Labels the rows of a row header from one column of the dependent table's model. When that column
 * gives no value, the label is built from a prefix plus the row index, and changing the prefix
 * notifies listeners.
 */
package net.privozo.ui.table;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * RowHeaderTableModel which can use a particular column in a TableModel as the labels in the RowHeaderTableModel.
 */
public class DefaultRowHeaderTableModel extends RowHeaderTableModel
{
	private final int headerColumnIndex;
	private String rowLabelPrefix;

	public DefaultRowHeaderTableModel(int headerColumnIndex, String rowLabelPrefix, boolean rowLabelsVisible, JTable dependentTable, RowRemovable rowRemover)
	{
		// The prefix goes to the superclass as well, but getRowLabel reads only this class's copy,
		// which setRowLabelPrefix updates.
		super(rowLabelPrefix, rowLabelsVisible, dependentTable, rowRemover);
		this.headerColumnIndex = headerColumnIndex;
		this.rowLabelPrefix = rowLabelPrefix;
	}

	public void setRowLabelPrefix(String rowLabelPrefix)
	{
		// Any change fires an event, including a null old prefix, even when the new one is null
		// too; setting null over a non-null prefix also counts, since equals(null) is false.
		boolean changed = this.rowLabelPrefix == null || (! this.rowLabelPrefix.equals(rowLabelPrefix));
		this.rowLabelPrefix = rowLabelPrefix;
		if(changed)
			fireTableDataChanged();
	}

	public String getRowLabelPrefix()
	{
		return rowLabelPrefix;
	}

	@Override
	public String getRowLabel(int row)
	{
		Object label = null;
		TableModel tm = getDependentTableModel();

		// A column index out of range, or a row past the end of the dependent model, leaves the
		// label null so the fallback below is used.
		if(headerColumnIndex >= 0 && headerColumnIndex < tm.getColumnCount() && row < tm.getRowCount())
			label = tm.getValueAt(row, headerColumnIndex);

		if(label == null)
		{
			// For example, prefix "Row " and row 3 give "Row 3"; with no prefix the label is
			// empty.
			if(this.rowLabelPrefix != null)
				label = new StringBuilder(this.rowLabelPrefix).append(row).toString();
			else
				label = "";
		}

		return label.toString();
	}
}
