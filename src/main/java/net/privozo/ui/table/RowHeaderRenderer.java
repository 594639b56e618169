package net.privozo.ui.table;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

/**
 * Renders a row label the way a table header cell is drawn.
 */
@SuppressWarnings("serial")
public class RowHeaderRenderer extends JLabel implements TableCellRenderer {

	/**
	 * @param centred true to centre the label, false to align it left
	 */
	public RowHeaderRenderer(boolean centred) {
		setOpaque(true);
		setHorizontalAlignment(centred ? SwingConstants.CENTER : SwingConstants.LEFT);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		JTableHeader header = table.getTableHeader();
		if (header != null) {
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			setFont(header.getFont());
		}
		setText(value == null ? "" : value.toString());
		return this;
	}
}
