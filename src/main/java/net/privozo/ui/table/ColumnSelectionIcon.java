package net.privozo.ui.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

/**
 * An Icon that shows lines so that the corresponding Column Header is assumed to have a Title
 * and the box will then correspond to the table body below it.
 */
public class ColumnSelectionIcon implements Icon {
	private final static int WH = 9;
	
	@Override
	public int getIconHeight() {
		return WH;
	}
	
	@Override
	public int getIconWidth() {
		return WH;
	}
	
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Color oldColor = g.getColor();
		try {
			g.setColor(c.getForeground());
			// On the 9x9 box, lines at y and y+3 form the title band, and verticals at x offsets
			// 0, 4 and 8 run from y+1 to y+8.
			g.drawLine(x, y, x + WH - 1, y);
			g.drawLine(x, y + 3, x + WH - 1, y + 3);
			for (int i = 0; i < WH; i += 4) {
				g.drawLine(x + i, y + 1, x + i, y + WH - 1);
			}
		} finally {
			// The caller's Graphics colour is restored even if drawing throws.
			g.setColor(oldColor);
		}
	}
}
