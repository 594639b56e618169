/*
 * Drives FilterControlPanel through a real JFrame on the event dispatch thread. show() fills a
 * 60-row table from the generators n, s and c and docks the panel beside it, and add() picks a
 * column in the panel's combo. The tests untick histogram rows and click popups and buttons, then
 * compare the table's visible row count with count() over the same generators. Frames are recorded
 * in windows and disposed in tearDown, which also clears USE_HISTOGRAMPANEL_2, the property that
 * picks between the two histogram panel kinds. Where an edit's effect is deferred, assertions run
 * in a second invokeAndWait, which the event queue runs only after the work the first one queued.
 */
package net.privozo.util.histo.ui;

import static net.privozo.ui.SwingDriver.findAll;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Container;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import net.privozo.util.histo.IntegerBucketFactory;
import net.privozo.util.histo.data.ArrayDataStore;
import net.privozo.util.histo.table.HistId;
import net.privozo.util.histo.table.HistIdStore;
import net.privozo.util.histo.table.HistogramTableModel;
import net.privozo.util.histo.table.IntegerHistogramTableModel;

import org.junit.After;
import org.junit.Test;

/** The filter panel under Xvfb, driven through the components the user sees. */
public class FilterControlPanelTest {

	enum Colour { RED, GREEN, BLUE }

	/**
	 * Reported by the model's getColumnClass, since DefaultTableModel otherwise reports Object for
	 * every column; the order matches the columns n, s, c.
	 */
	static final Class<?>[] CLASSES = { Integer.class, String.class, Colour.class };
	static final int ROWS = 60;

	/**
	 * n(i) = i - 7, so rows 0..59 hold -7..52 and rows 0..6 are exactly the negative values.
	 */
	static Object n(int i) { return i - 7; }
	/**
	 * Null on every fifth row (i % 5 == 0), otherwise one of s0..s3 by i % 4; for example row 10
	 * is null and row 8 is s0.
	 */
	static Object s(int i) { return i % 5 == 0 ? null : "s" + (i % 4); }
	/**
	 * Null when i % 6 == 0; such rows also have i % 3 == 0, so the nulls only ever replace RED.
	 */
	static Object c(int i) { return i % 6 == 0 ? null : Colour.values()[i % 3]; }

	/**
	 * Expected row counts: how many row indices 0..ROWS-1 satisfy p, so each assertion is derived
	 * from the same generators as the data.
	 */
	static int count(IntPredicate p) {
		int k = 0;
		for (int i = 0; i < ROWS; i++) {
			k += p.test(i) ? 1 : 0;
		}
		return k;
	}

	/**
	 * Frames opened by show() and openWindow(), disposed on the EDT in tearDown.
	 */
	final List<Window> windows = new ArrayList<Window>();
	/**
	 * Reassigned by every show(); the helpers and tests read the latest model, table and panel
	 * through these fields.
	 */
	DefaultTableModel model;
	JTable table;
	FilterControlPanel panel;
	JFrame frame;

	@After
	public void tearDown() throws Exception {
		// Tests set this to pick the histogram panel kind; clearing it keeps one test's choice
		// from carrying over to the next.
		System.clearProperty("USE_HISTOGRAMPANEL_2");
		SwingUtilities.invokeAndWait(() -> windows.forEach(Window::dispose));
	}

	void show() {
		model = new DefaultTableModel(new String[] { "n", "s", "c" }, 0) {
			@Override
			public Class<?> getColumnClass(int col) {
				return CLASSES[col];
			}
		};
		for (int i = 0; i < ROWS; i++) {
			model.addRow(new Object[] { n(i), s(i), c(i) });
		}
		table = new JTable(model);
		panel = FilterControlPanel.createForTable(table);
		frame = new JFrame("test");
		windows.add(frame);
		frame.getContentPane().add(new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, panel, new JScrollPane(table)));
		frame.setSize(1000, 800);
		frame.setVisible(true);
		frame.validate();
	}

	/** Picks the column's id in the "-- Add Filter --" combo. */
	HistogramPanel add(String label) {
		// The first combo under the panel is the add-filter combo; index 0 is its prompt, hence
		// the loop starting at 1.
		JComboBox<?> combo = findAll(panel, JComboBox.class).get(0);
		for (int i = 1; i < combo.getItemCount(); i++) {
			Object item = combo.getItemAt(i);
			if (label.equals(item.toString())) {
				// Selecting the item is what adds the filter, after which the panel must hold a
				// histogram panel for that id.
				combo.setSelectedIndex(i);
				HistogramPanel hp = panel.getHistogramPanelForId((HistId) item);
				assertNotNull(hp);
				return hp;
			}
		}
		throw new AssertionError(label + " not offered");
	}

	/** The histogram JTable of the panel that shows the given model. */
	static JTable histoTable(HistogramPanel hp, HistogramTableModel<?> m) {
		// Matched by model identity rather than by taking the first JTable found.
		for (JTable t : findAll((Container) hp.getPanelComponent(), JTable.class)) {
			if (t.getModel() == m) {
				return t;
			}
		}
		throw new AssertionError("no table for " + m);
	}

	static JTable histoTable(HistogramPanel hp) {
		return histoTable(hp, hp.getCurrentlySelectedHistogramTableModel());
	}

	static void click(JTable t, int viewRow, int button, int clicks) {
		// Aims 3 pixels inside column 1 of the row; the event is a popup trigger only for the
		// right button, and clicks is 2 for the double-click that explores a bucket.
		Rectangle r = t.getCellRect(viewRow, 1, true);
		t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
				r.x + 3, r.y + 3, clicks, button == MouseEvent.BUTTON3, button));
	}

	/** Right-clicks a bucket row and clicks the popup item with the given text. */
	void popup(JTable t, int viewRow, String item) {
		click(t, viewRow, MouseEvent.BUTTON3, 1);
		// Searches only the frame's root pane, which holds the menu items only when the popup is
		// shown inside the frame; isShowing keeps items not on screen from matching.
		for (JMenuItem mi : findAll(frame.getRootPane(), JMenuItem.class)) {
			if (mi.isShowing() && item.equals(mi.getText())) {
				mi.doClick();
				return;
			}
		}
		throw new AssertionError("no popup item " + item);
	}

	/**
	 * Total rows the histogram counts, over every bucket row; compared with count() to check which
	 * rows it sees.
	 */
	static int sum(HistogramTableModel<?> m) {
		int k = 0;
		for (int r = 0; r < m.getRowCount(); r++) {
			k += m.getCountAtRow(r);
		}
		return k;
	}

	/**
	 * Returns the first button under c whose tooltip or text equals tip, so search order decides
	 * if two match.
	 */
	static AbstractButton button(Container c, String tip) {
		for (AbstractButton b : findAll(c, AbstractButton.class)) {
			if (tip.equals(b.getToolTipText()) || tip.equals(b.getText())) {
				return b;
			}
		}
		throw new AssertionError("no button " + tip);
	}

	@Test
	public void filterTableRows() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			show();
			HistogramPanel n = add("n");
			// Rows 0..6 hold n -7..-1, so 60 - 7 = 53 rows remain.
			histoTable(n).setValueAt(false, 0, 0); // untick [-10 ... -1)
			assertEquals(count(i -> i >= 7), table.getRowCount());

			HistogramPanel s = add("s");
			// The s histogram counts only the 53 rows the n filter lets through.
			assertEquals(count(i -> i >= 7), sum(s.getCurrentlySelectedHistogramTableModel()));
			JTable hs = histoTable(s);
			assertEquals("<null>", hs.getValueAt(0, 1).toString());
			// Row 1 is the first bucket after <null>; its popup offers Only and All except for
			// that value.
			popup(hs, 1, "Only: s0");
			assertEquals(count(i -> i >= 7 && "s0".equals(s(i))), table.getRowCount());
			popup(hs, 1, "All except: s0");
			assertEquals(count(i -> i >= 7 && !"s0".equals(s(i))), table.getRowCount());
			// Clears the s filter, leaving just n's untick.
			button((Container) s.getPanelComponent(), "All rows").doClick();
			assertEquals(count(i -> i >= 7), table.getRowCount());

			hs.setValueAt(false, 0, 0); // untick <null>
			// Rows 10, 15, ..., 55 have a null s, so 53 - 10 = 43 rows remain.
			assertEquals(count(i -> i >= 7 && s(i) != null), table.getRowCount());
			button(panel, "Any").doClick();
			// Any joins the filters with OR: rows 1..4 and 6 pass on s alone, giving 53 + 5 = 58.
			assertEquals(count(i -> i >= 7 || s(i) != null), table.getRowCount());
			button(panel, "All").doClick();
			assertEquals(count(i -> i >= 7 && s(i) != null), table.getRowCount());

			// every enum bucket ticked: rows with a null colour stay
			HistogramPanel c = add("c");
			JTable hc = histoTable(c);
			// Unticking then reticking one colour bucket leaves every bucket ticked, so the count
			// must stay at 43.
			hc.setValueAt(false, 1, 0);
			hc.setValueAt(true, 1, 0);
			assertEquals(count(i -> i >= 7 && s(i) != null), table.getRowCount());
		});
	}

	@Test
	public void exploreThenEditWithPanel1() throws Exception {
		exploreThenEdit(false);
	}

	@Test
	public void exploreThenEditWithPanel2() throws Exception {
		System.setProperty("USE_HISTOGRAMPANEL_2", "true");
		exploreThenEdit(true);
	}

	void exploreThenEdit(boolean panel2) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The class name suffix shows the property chose the panel kind.
			HistogramPanel n = explore(panel2);
			assertTrue(n.getClass().getSimpleName().endsWith(panel2 ? "_2" : "_1"));
			HistogramTableModel<?> m = n.getCurrentlySelectedHistogramTableModel();
			// After exploring [0 ... 9), panel 1 shows 5 histogram rows and panel 2 shows 12.
			assertEquals(panel2 ? 12 : 5, m.getRowCount());
			// The row of [0 ... 1) differs by panel; afterwards panel 1 shows 8 table rows and
			// panel 2 shows ROWS - 2.
			histoTable(n).setValueAt(false, panel2 ? 2 : 0, 0); // untick [0 ... 1)
			assertEquals(panel2 ? ROWS - 2 : 8, table.getRowCount());

			// Sets the last row's n from 52 to 0; the reaction runs later on the EDT, so the
			// checks move to the next invokeAndWait.
			model.setValueAt(0, ROWS - 1, 0);
		});
		SwingUtilities.invokeAndWait(() -> { // the explored buckets go once the table has seen the edit
			// Read through the field, since the first task's lambda cannot hand back a value.
			HistogramPanel n = explored;
			HistogramTableModel<?> m = n.getCurrentlySelectedHistogramTableModel();
			// Back to 7 buckets that again count all 60 rows.
			assertEquals(7, m.getRowCount());
			assertEquals(ROWS, sum(m));
			// the ticks stay on their buckets ([0 ... 9) lost its tick with its child's in HP2),
			// and the table shows just the rows of the ticked buckets
			int shown = 0;
			for (int r = 0; r < m.getRowCount(); r++) {
				boolean ticked = (Boolean) histoTable(n).getValueAt(r, 0);
				// Only panel 2's row 1 may be unticked; the bucket label names the row in a
				// failure message.
				assertEquals(m.getBucket(r).toString(), !panel2 || r != 1, ticked);
				shown += ticked ? m.getCountAtRow(r) : 0;
			}
			assertEquals(shown, table.getRowCount());
			if (!panel2) {
				// Panel 1's own combo is left with a single item.
				assertEquals(1, findAll((Container) n.getPanelComponent(), JComboBox.class).get(0).getItemCount());
			}
			button((Container) n.getPanelComponent(), "All rows").doClick();
			// With the filter reset, unticking bucket 0 gives 53 rows; row 59 now has n = 0 and
			// stays shown.
			histoTable(n).setValueAt(false, 0, 0);
			assertEquals(count(i -> i >= 7), table.getRowCount());
		});
	}

	@Test
	public void showWindowAction() throws Exception {
		// Collects what the restore callback receives when the window is closed.
		final List<JComponent> restored = new ArrayList<JComponent>();
		SwingUtilities.invokeAndWait(() -> {
			show();
			openWindow(new FilterControlDialogManager(panel, restored::add).getShowWindowAction()).dispose();
		});
		// Checked in a later task so the events that dispose queued are handled first.
		SwingUtilities.invokeAndWait(() -> assertEquals(1, restored.size()));
		assertSame(panel, restored.get(0));
	}

	@Test
	public void showWindowAgainWithoutRestoreClosure() throws Exception {
		final Action[] showWindow = new Action[1];
		SwingUtilities.invokeAndWait(() -> {
			show();
			// Built without a restore callback; the action is kept to reopen the window in the
			// next task.
			showWindow[0] = new FilterControlDialogManager(panel).getShowWindowAction();
			openWindow(showWindow[0]).dispose();
		});
		// Reopening after dispose must again show the panel in a visible window, which openWindow
		// asserts.
		SwingUtilities.invokeAndWait(() -> openWindow(showWindow[0]));
	}

	/** Invokes the action; the visible "Filter Controls" window must hold the panel. */
	JFrame openWindow(Action showWindow) {
		showWindow.actionPerformed(null);
		JFrame w = null;
		// The last visible frame with this title wins; it is added to windows so tearDown disposes
		// it.
		for (Frame f : Frame.getFrames()) {
			if ("Filter Controls".equals(f.getTitle()) && f.isVisible()) {
				w = (JFrame) f;
			}
		}
		assertNotNull(w);
		windows.add(w);
		// The panel itself must be the content pane, not wrapped in another container.
		assertSame(panel, w.getContentPane());
		return w;
	}

	@Test
	public void columnHeaderActions() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			show();
			// Header column 1 is s; the event is a right-click popup trigger on that header cell.
			Rectangle r = table.getTableHeader().getHeaderRect(1);
			MouseEvent me = new MouseEvent(table.getTableHeader(), MouseEvent.MOUSE_CLICKED, 0, 0, r.x + 2, r.y + 2, 1, true,
					MouseEvent.BUTTON3);
			FilterActionUpdateResult res = panel.updateActions(table, me);
			JPopupMenu menu = new JPopupMenu();
			res.initialiseMenu(menu);
			assertEquals("Add filter for s", ((JMenuItem) menu.getComponent(0)).getText());
			assertEquals(1, res.createActionsForAdd().size());
			Action add = res.createActionsForAdd().get(0);
			assertEquals("Add filter for s", add.getValue(Action.NAME));
			add.actionPerformed(null);
			// inactiveIds holds the id s had before it was added, used here to look up its panel.
			HistId s = res.inactiveIds.get(0);
			assertNotNull(panel.getHistogramPanelForId(s));

			// A fresh result after adding offers removal, and clicking its first menu item removes
			// the filter again.
			res = panel.updateActions(table, me);
			assertEquals("Remove filter for s", res.createActionsForRemove().get(0).getValue(Action.NAME));
			menu = new JPopupMenu();
			res.initialiseMenu(menu);
			((JMenuItem) menu.getComponent(0)).doClick();
			assertNull(panel.getHistogramPanelForId(s));
		});
	}

	@Test
	public void comboEventsAndTalliesWithZerosHidden() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			show();
			// Ids are built from the model's columns alone, apart from the panel.
			HistIdStore store = new HistIdStore(model);
			store.populateFromUnusedModelColumns();
			HistIdComboBoxModel cm = new HistIdComboBoxModel("prompt", "none", store.getAllHistIds(), table);
			cm.setInitiallyActive(new java.util.HashSet<HistId>());
			final List<ListDataEvent> events = new ArrayList<ListDataEvent>();
			cm.addListDataListener(new ListDataListener() {
				public void intervalAdded(ListDataEvent e) { events.add(e); }
				public void intervalRemoved(ListDataEvent e) { events.add(e); }
				public void contentsChanged(ListDataEvent e) { }
			});
			HistId s = store.getIdForLabel("s");
			// Activating and then deactivating s each fire one event at index 3, and s returns to
			// the same slot.
			assertSame(s, cm.getElementAt(3));
			cm.setActive(s);
			cm.setInactive(s);
			assertEquals(3, events.get(0).getIndex0());
			assertEquals(3, events.get(1).getIndex0());
			assertSame(s, cm.getElementAt(3));

			// tallies 3, 0, 0, 0, 1: with the zero rows hidden the total is still 4
			IntegerHistogramTableModel hm = new IntegerHistogramTableModel("x", new ArrayDataStore<Integer>("x",
					new Integer[] { 0, 0, 0, 45 }), new IntegerBucketFactory(java.text.NumberFormat.getIntegerInstance(), "-"));
			JTable t = new JTable(hm);
			// Hides buckets whose count is 0, so the view holds only the 3 and the 1.
			TableRowSorter<HistogramTableModel<?>> sorter = new TableRowSorter<HistogramTableModel<?>>(hm);
			sorter.setRowFilter(new javax.swing.RowFilter<HistogramTableModel<?>, Integer>() {
				@Override
				public boolean include(Entry<? extends HistogramTableModel<?>, ? extends Integer> e) {
					return e.getModel().getCountAtRow(e.getIdentifier()) > 0;
				}
			});
			t.setRowSorter(sorter);
			TallyCellRenderer tr = new TallyCellRenderer(new TableViewMonitor(t));
			// Renders the value 3 for view row 0, column 2, then paints into an offscreen image
			// before the totals are read.
			tr.getTableCellRendererComponent(t, 3, false, false, 0, 2);
			tr.paint(new BufferedImage(50, 20, BufferedImage.TYPE_INT_RGB).getGraphics());
			// Total 3 + 1 = 4 and maximum 3 over the visible rows.
			assertEquals(4, tr.getTotalBucketCount());
			assertEquals(Integer.valueOf(3), tr.getMaximumBucketCount());
		});
	}

	/**
	 * Set by explore so a later EDT task can reach the explored panel.
	 */
	HistogramPanel explored;

	/** Shows the table with a filter on "n" in the chosen panel, and explores its bucket [0 ... 9). */
	HistogramPanel explore(boolean panel2) {
		// Set before show and add so that the histogram panel add creates is of the chosen kind.
		System.setProperty("USE_HISTOGRAMPANEL_2", String.valueOf(panel2));
		show();
		explored = add("n");
		// A double-click on row 1, the bucket [0 ... 9), explores it.
		click(histoTable(explored), 1, MouseEvent.BUTTON1, 2);
		return explored;
	}

	@Test
	public void addOrRemoveRowAfterExploring() throws Exception {
		// k runs through four cases: panel 1 add, panel 1 remove, panel 2 add, panel 2 remove.
		for (int k = 0; k < 4; k++) {
			final boolean panel2 = k > 1, addRow = k % 2 == 0;
			SwingUtilities.invokeAndWait(() -> {
				explore(panel2);
				if (addRow) {
					// Appends a row with n = 2, inside the explored bucket.
					model.addRow(new Object[] { 2, null, null });
				} else {
					model.removeRow(0);
				}
			});
			SwingUtilities.invokeAndWait(() -> { // every bucket ticked: each model row shown in place
				// Equal counts and matching values per row show that no row is hidden or
				// reordered.
				assertEquals(model.getRowCount(), table.getRowCount());
				for (int r = 0; r < table.getRowCount(); r++) {
					assertEquals(model.getValueAt(r, 0), table.getValueAt(r, 0));
				}
			});
		}
	}

	@Test
	public void editAfterClosingExploredPanel() throws Exception {
		final List<Throwable> thrown = new ArrayList<Throwable>(); // also by the work the edits leave for later
		SwingUtilities.invokeAndWait(() -> {
			// Collects exceptions that escape later work on the EDT, so the assertion below fails
			// on them.
			Thread.currentThread().setUncaughtExceptionHandler((t, e) -> thrown.add(e));
			button((Container) explore(false).getPanelComponent(), "Close").doClick();
			model.setValueAt(1, 0, 0);
			model.addRow(new Object[] { 2, null, null });
		});
		SwingUtilities.invokeAndWait(() -> {
			// Removed before asserting so the handler does not outlive the test.
			Thread.currentThread().setUncaughtExceptionHandler(null);
			assertEquals("[]", thrown.toString());
			// With the only filter closed, all 61 rows show, the added one included.
			assertEquals(ROWS + 1, table.getRowCount());
		});
	}

	@Test
	public void exploreTwiceThenUntickParentWithPanel2() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			JTable t = histoTable(explore(true));
			int rows = t.getRowCount();
			click(t, 1, MouseEvent.BUTTON1, 2);
			// Exploring the same bucket a second time must not add histogram rows.
			assertEquals(rows, t.getRowCount());
			t.setValueAt(false, 1, 0); // untick [0 ... 9) and with it its children
			// Rows 7..16 are hidden, leaving 7 + 43 = 50.
			assertEquals(count(i -> i < 7 || i > 16), table.getRowCount());
		});
	}

	@Test
	public void filterAfterTheTableGetsANewSorter() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			show();
			// Replaces the sorter after the panel was attached; the filter must still reach the
			// new sorter.
			table.setRowSorter(new TableRowSorter<DefaultTableModel>(model));
			histoTable(add("n")).setValueAt(false, 0, 0); // untick [-10 ... -1)
			assertEquals(count(i -> i >= 7), table.getRowCount());
		});
	}

	@Test
	public void onlySelectedRowsKeepsTheSelection() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			show();
			HistogramPanel n = add("n");
			JTable t = histoTable(n);
			t.setRowSelectionInterval(3, 3);
			t.addRowSelectionInterval(1, 1); // lead on row 1
			button((Container) n.getPanelComponent(), "Only selected rows").doClick();
			// Both rows stay selected after the table is cut down to them.
			assertArrayEquals(new int[] { 1, 3 }, t.getSelectedRows());
		});
	}
}
