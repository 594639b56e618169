/*
 * Checks MarkerPanel beside a table's scroll pane. Marker groups are drawn in lanes over a
 * MarkerViewComponent whose index count follows the table's rows; the tooltip at a point names the
 * index there, and clicks scroll the table. Points are derived from the view's height divided by
 * the row count, so each test first shows a sized frame and works on the event thread. Further
 * cases cover sorting, a replaced viewport view, index naming and group order.
 */
package net.privozo.ui.marker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.collections15.Transformer;
import org.junit.Test;

public class MarkerPanelTest {

    /**
     * One synthetic left-click event serves both as the point for getToolTipText and, when
     * dispatched, as a real click.
     */
    private static MouseEvent click(MarkerViewComponent c, Point p) {
        return new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1);
    }

    /** A visible window with the table's scroll pane and the marker panel beside it. */
    private static JFrame show(JScrollPane scrollPane, MarkerPanel markerPanel) {
        JFrame frame = new JFrame("Markers");
        frame.add(scrollPane, BorderLayout.CENTER);
        frame.add(markerPanel, BorderLayout.EAST);
        frame.setSize(300, 400);
        frame.setVisible(true);
        frame.validate();
        return frame;
    }

    /** Marker groups beside a table's scroll bar; tooltips name markers, clicks scroll. */
    @Test
    public void markerPanelBesideTable() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTable table = new JTable(40, 3);
                JScrollPane scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                MarkerPanel markerPanel = new MarkerPanel(scrollPane, SwingConstants.VERTICAL);
                // The scroll check below relies on this handler being added.
                markerPanel.addMarkerMouseClickHandler(MarkerPanel.DEFAULT_MARKER_MOUSE_CLICK_HANDLER);
                PrefixedNameMarkerGroup items = new PrefixedNameMarkerGroup(1, "Items", Color.YELLOW, Color.BLACK, "Item-", MarkerGroup.USES_MODEL_INDICES);
                JTableSelectionMarkerGroup selection = new JTableSelectionMarkerGroup(2, "Selected", Color.BLUE, Color.BLACK, table);
                markerPanel.addMarkerGroup(items);
                markerPanel.addMarkerGroup(selection);
                JFrame frame = show(scrollPane, markerPanel);
                try {
                    items.setMarkers(Arrays.asList(4, 30));
                    table.setRowSelectionInterval(10, 10);
                    // The selection group reads the table's selection: the one selected row 10
                    // gives the one marker 10.
                    assertEquals(Arrays.asList(10), Arrays.asList(selection.getMarkers().toArray()));

                    MarkerViewComponent view = markerPanel.getMarkerViewComponent();
                    assertEquals(40, view.getNumberOfIndices());
                    // For example, a height of 360 px gives 9 px per index, so index 30 spans
                    // pixels 270 to 279.
                    float pixelsPerIndex = view.getHeight() * 1f / 40;
                    // Groups sit in lanes by name: Items on the left, Selected on the right.
                    Point item30 = new Point(2, (int) (pixelsPerIndex * 30.5f));
                    // Names are 1-based, so the marker at index 30 reads Item-31.
                    assertEquals("Item-31", view.getToolTipText(click(view, item30)));
                    // An x near the right edge falls in the Selected lane, and 10.5 is the middle
                    // of index 10.
                    Point selected = new Point(view.getWidth() - 3, (int) (pixelsPerIndex * 10.5f));
                    assertEquals("Row-11", view.getToolTipText(click(view, selected)));

                    // Forty rows are taller than the 400 px frame, so there is room to scroll down
                    // to index 30.
                    int before = scrollPane.getVerticalScrollBar().getValue();
                    view.dispatchEvent(click(view, item30));
                    assertTrue(scrollPane.getVerticalScrollBar().getValue() > before);
                } finally {
                    frame.dispose();
                }
            }
        });
    }

    /** After the table is sorted, the tooltip names the model row, on a marker or off it. */
    @Test
    public void markerNameFollowsSorting() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            DefaultTableModel model = new DefaultTableModel(60, 1);
            // Cell values 100 to 159 rise with the model row, so a descending sort shows model row
            // 59 - v at view row v.
            for (int r = 0; r < 60; r++) {
                model.setValueAt(100 + r, r, 0);
            }
            JTable table = new JTable(model);
            table.setAutoCreateRowSorter(true);
            JScrollPane scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            MarkerPanel markerPanel = new MarkerPanel(scrollPane, SwingConstants.VERTICAL);
            PrefixedNameMarkerGroup errors = new PrefixedNameMarkerGroup(1, "Errors", Color.RED, Color.BLACK, "Err-", MarkerGroup.USES_MODEL_INDICES);
            markerPanel.addMarkerGroup(errors);
            JFrame frame = show(scrollPane, markerPanel);
            try {
                errors.setMarkers(Arrays.asList(5, 45));
                // Sorting after the markers are set checks that they are kept by model index and
                // drawn at their new view rows.
                table.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(0, SortOrder.DESCENDING)));
                MarkerViewComponent view = markerPanel.getMarkerViewComponent();
                // Model row 45 is now view row 14.
                assertEquals("Err-46", view.getToolTipText(click(view, new Point(2, (int) (view.getHeight() / 60f * 14.5f)))));
                // Off a marker too, the tooltip names the model row: view row 20 shows model row 39.
                assertEquals("Err-40", view.getToolTipText(click(view, new Point(2, (int) (view.getHeight() / 60f * 20.5f)))));
            } finally {
                frame.dispose();
            }
        });
    }

    /** After the scroll pane is given another table, the markers follow that table. */
    @Test
    public void markersFollowReplacedView() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JScrollPane scrollPane = new JScrollPane(new JTable(40, 1), JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            MarkerPanel markerPanel = new MarkerPanel(scrollPane, SwingConstants.VERTICAL);
            JFrame frame = show(scrollPane, markerPanel);
            try {
                // The panel is already built, so replacing the viewport's view must rebind it to
                // the new 10-row table.
                scrollPane.setViewportView(new JTable(10, 1));
                assertEquals(10, markerPanel.getMarkerViewComponent().getNumberOfIndices());
            } finally {
                frame.dispose();
            }
        });
    }

    /** Index names: the transformer's name, else the group's prefix with a 1-based number. */
    @Test
    public void markerNamingAndGroupOrder() throws Exception {
        PrefixedNameMarkerGroup items = new PrefixedNameMarkerGroup(1, "Item", Color.YELLOW, Color.BLACK, "Item-", MarkerGroup.USES_MODEL_INDICES);
        assertEquals("Item-5", items.getIndexName(4));
        items.setIndexNameTransformer(new Transformer<Integer, String>() {
            public String transform(Integer index) {
                // Returning null for an index makes the group fall back to its prefix name, as
                // index 1 shows.
                return index == 0 ? "first" : null;
            }
        });
        assertEquals(Arrays.asList("first", "Item-2"), Arrays.asList(items.getIndexName(0), items.getIndexName(1)));
        // A plain group names an index Row- and a number; for 7 the test expects Row-7, not Row-8.
        assertEquals("Row-7", new AbstractMarkerGroup(1, "Plain", Color.RED, Color.BLACK, true) { }.getIndexName(7));

        // Groups with the same display order are both kept, ordered by the panel's comparator (name).
        final MarkerPanel[] panel = new MarkerPanel[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Only the panel is built on the event thread; the groups are added from the test
                // thread.
                panel[0] = new MarkerPanel(new JScrollPane(new JTable(5, 1), JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER));
            }
        });
        PrefixedNameMarkerGroup notes = new PrefixedNameMarkerGroup(1, "Notes", Color.GREEN, Color.BLACK, "Note-", true);
        panel[0].addMarkerGroup(notes);
        panel[0].addMarkerGroup(items);
        // Notes was added first, yet it comes second.
        assertArrayEquals(new MarkerGroup[] { items, notes }, panel[0].getMarkerGroups());
    }
}
