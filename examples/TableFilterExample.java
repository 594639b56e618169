/*
 * Builds a window with a sorted 40-row sample table in the centre and, on the east side, a
 * histogram filter panel made for that table inside a scroll pane. The tool bar holds the dialog
 * manager's show-window action. The manager gets a callback that puts whatever panel it passes
 * into that scroll pane and revalidates the frame. The whole setup runs on the event dispatch
 * thread.
 */
import java.awt.BorderLayout;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import net.privozo.ui.widget.TableDisplayPanel;
import net.privozo.util.histo.ui.FilterControlDialogManager;
import net.privozo.util.histo.ui.FilterControlPanel;

/**
 * Example: a table of sample rows shown in a {@link TableDisplayPanel}, with the histogram filter panel
 * beside it and a tool bar button that moves the filter panel into its own window.
 */
public class TableFilterExample {
	enum Colour { RED, GREEN, BLUE }

	public static void main(String[] args) {
		SwingUtilities.invokeLater(TableFilterExample::show);
	}

	static void show() {
		String[] names = { "Name", "Count", "Date", "Colour" };
		Class<?>[] types = { String.class, Integer.class, Date.class, Colour.class };
		DefaultTableModel model = new DefaultTableModel(names, 0) {
			// Per-column classes let the auto-created row sorter and renderers treat Count as a
			// number and Date as a date instead of text.
			@Override public Class<?> getColumnClass(int column) { return types[column]; }
		};
		// Row i is dated start plus 3i days, so the last row, 39, is 117 days after start, or 57
		// days from now.
		long day = 24L * 60 * 60 * 1000, start = System.currentTimeMillis() - 60 * day;
		for (int i = 0; i < 40; i++) {
			// Names wrap after 26 rows (row 26 is "item A" again). Row 8 gets a count of 56 % 50 =
			// 6, and the colours cycle RED, GREEN, BLUE.
			model.addRow(new Object[] { "item " + (char) ('A' + i % 26), i * 7 % 50, new Date(start + i * 3 * day), Colour.values()[i % 3] });
		}
		JTable table = new JTable(model);
		table.setAutoCreateRowSorter(true);

		JFrame frame = new JFrame("Table filter example");
		FilterControlPanel filterPanel = FilterControlPanel.createForTable(table);
		JScrollPane filterScroll = new JScrollPane(filterPanel);
		FilterControlDialogManager manager = new FilterControlDialogManager(filterPanel, panel -> {
			filterScroll.setViewportView(panel);
			frame.revalidate();
		});
		JToolBar toolBar = new JToolBar();
		toolBar.add(manager.getShowWindowAction());

		frame.add(toolBar, BorderLayout.NORTH);
		frame.add(new TableDisplayPanel(table, false, null), BorderLayout.CENTER);
		frame.add(filterScroll, BorderLayout.EAST);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.pack();
		frame.setVisible(true);
	}
}
