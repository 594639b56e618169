/*
 * Renders histogram table cells: a bucket is shown by its label, prefixed with one bullet per
 * level the model reports for it, and every cell of an unselected row whose tally is zero is
 * greyed. Each render records the table and view cell, so that a later tool-tip request made while
 * the menu shortcut key is held describes the label in that last rendered cell, which need not be
 * the cell under the mouse.
 */
package net.privozo.util.histo.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

import net.privozo.util.histo.bucket.Bucket;
import net.privozo.util.histo.table.HistogramTableModel;

public class BucketCellRenderer extends DefaultTableCellRenderer
{
	private final static String BULLET = "\u2022 ";
	/**
	 * Foreground for unselected rows whose tally column holds zero.
	 */
	private final static Color ZERO_VALUE_COLOR = new Color(192, 192, 192);
	
	// the last rendered table and cell location, used for the tool-tip.
	private JTable lastTable;
    private int lastViewRow;
    private int lastViewColumn;

	
	
	/* (non-Javadoc)
	 * @see javax.swing.JComponent#getToolTipText(java.awt.event.MouseEvent)
	 */
	public String getToolTipText(MouseEvent event)
	{
		final int modifiers = event.getModifiers();
		// The custom tool-tip appears only while the platform menu shortcut modifier is held and
		// at least one cell has been rendered; in all other cases the default tool-tip is
		// returned.
		if(
			(0 != (Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() & modifiers)) &&
			(lastTable != null)
		)
		{
			final TableModel mdl = lastTable.getModel();
			if(mdl instanceof HistogramTableModel)
			{
				final int v = lastTable.convertRowIndexToModel(lastViewRow);
				final int c = lastTable.convertColumnIndexToModel(lastViewColumn);
				// Negative indices are skipped, so getValueAt is only asked for converted model
				// positions.
				if(v >= 0 && c >= 0)
				{
					final Object obj = mdl.getValueAt(v, c);
					if(obj instanceof Bucket)
					{
						final Bucket<?> bb = (Bucket<?>)obj;
						final String lbl = bb.getLabel();
						// Example: label "abc" gives 'abc' (3 chars); a null label gives 'null'
						// (null).
						return "'" + lbl + "' (" + (lbl == null ? "null" : lbl.length() + " chars") + ')';
					}
				}
			}
		}
		return super.getToolTipText(event);
	}

	
	/* (non-Javadoc)
	 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Store the last table and row location (in the view) for later.
		lastTable = table;
		lastViewRow = row;
		lastViewColumn = column;
		
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

		// Selection colours win: the zero-tally grey is only considered for unselected rows.
		Color fore = isSelected ? table.getSelectionForeground() : table.getForeground();
		
		if(!isSelected)
		{
			TableModel mdl = table.getModel();
			if(mdl instanceof HistogramTableModel)
			{
				// The tally is read from the model, so the view row is converted first; sorting or
				// filtering makes view and model rows differ.
				int v = table.convertRowIndexToModel(row);
				if(v >= 0)
				{
					// the count column
					Object cnt = mdl.getValueAt(v, HistogramTableModel.TALLY_COLUMN_INDEX);
					if (cnt instanceof Number)
					{
						Number cntn = (Number)cnt;
						if(cntn.intValue() == 0)
						{
							fore = ZERO_VALUE_COLOR;
						}
					}
				}
			}
		}
		
		setForeground(fore);
		
		if(value instanceof Bucket)
		{
			Bucket<?> bb = (Bucket<?>)value;
			TableModel mdl = table.getModel();
			if(mdl instanceof HistogramTableModel)
			{
				HistogramTableModel<?> mdlHT = (HistogramTableModel<?>)mdl;
				Integer l = mdlHT.getBucketLevel(bb);
				if(l != null)
				{
					int lvl = l.intValue();

					StringBuilder sb = new StringBuilder();
					// Example: level 2 yields two bullets before the label (lvl goes 1, 0, then -1
					// stops); level 0 or below yields the bare label.
					while(--lvl >= 0)
					{
						sb.append(BULLET);
					}
					sb.append(bb.getLabel());

					setText(sb.toString());
				}
			}
		}
		return this;
	}

	
	/* (non-Javadoc)
	 * @see javax.swing.table.DefaultTableCellRenderer#setValue(java.lang.Object)
	 */
	protected void setValue(Object value)
	{
		// Called from the super render call, so a bucket first shows its plain label; the text is
		// replaced with the bulleted form above only when the model knows the bucket's level.
		if(value instanceof Bucket)
		{
			setText(((Bucket<?>)value).getLabel());
		}
		else
		{
			super.setValue(value);
		}
	}
}
