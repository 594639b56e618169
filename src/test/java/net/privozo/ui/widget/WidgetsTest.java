/*
 * Drives several Swing widgets in code and inspects the results: TableDisplayPanel's row count and
 * empty-table prompt, ButtonBox strut spacing, check-selection button enabling, status line
 * colours and FileSpecWidget's file handling. Three helpers do the inspecting: a recursive
 * component search, a lookup of the label whose text starts with a digit, and a count of pure red
 * pixels after painting into an image. Component work runs on the event thread. In the
 * file-chooser test, a second thread answers the chooser that the Browse click opens.
 */
package net.privozo.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableRowSorter;

import org.junit.Test;

import net.privozo.ui.FileChooserFactory;
import net.privozo.ui.StatusInfoLine;
import net.privozo.ui.SwingDriver;
import net.privozo.ui.table.RowHeaderTable;

public class WidgetsTest {

    /**
     * Depth-first search of every component below root, in child order, so nested panels are
     * searched as well; root itself is never tested.
     */
    private static List<Component> all(Container root, Class<?> type) {
        List<Component> found = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                found.add(c);
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, type));
            }
        }
        return found;
    }

    /**
     * Picks out the count label as the first label whose text begins with a digit; for three
     * unfiltered rows it returns "3 results", and null if no label matches.
     */
    private static String showing(TableDisplayPanel panel) {
        for (Component c : all(panel, JLabel.class)) {
            String text = ((JLabel) c).getText();
            if (text != null && text.matches("\\d.*")) {
                return text;
            }
        }
        return null;
    }

    /**
     * Paints the component into an RGB image of its current size and counts pixels exactly equal
     * to Color.RED. BufferedImage rejects a zero width or height, so the component must already be
     * laid out.
     */
    private static int countRed(Component c) {
        BufferedImage img = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        c.paint(img.getGraphics());
        int red = 0;
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < img.getHeight(); y++) {
                red += img.getRGB(x, y) == Color.RED.getRGB() ? 1 : 0;
            }
        }
        return red;
    }

    /** The row count follows filtering; the prompt is painted over an empty table; a row header is shown. */
    @Test
    public void tableDisplayPanelCountsRowsAndPrompts() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            DefaultTableModel model = new DefaultTableModel(new Object[][] {{"a"}, {"b"}, {"c"}}, new Object[] {"Name"});
            JTable table = new JTable(model);
            TableRowSorter<DefaultTableModel> sorter = new TableRowSorter<>(model);
            table.setRowSorter(sorter);
            // The anonymous subclass supplies getMarkerIndexName, so markers are named with the
            // same Row- prefix passed to the constructor.
            RowHeaderTable header = new RowHeaderTable("#", "Row-", true, table, null) {
                @Override
                public String getMarkerIndexName(int markerIndex) {
                    return "Row-" + markerIndex;
                }
            };
            TableDisplayPanel panel = new TableDisplayPanel(table, header, null, null, false, null);
            // Unfiltered, the label reads "N results". Under a filter it shows visible / total:
            // here 1 / 3, since only "b" matches the regex.
            assertEquals("3 results", showing(panel));
            sorter.setRowFilter(RowFilter.regexFilter("b"));
            assertEquals("1 / 3", showing(panel));
            // The panel installs the given header table as the scroll pane's row header view.
            assertSame(header, panel.getTableScrollPane().getRowHeader().getView());

            panel.setPromptForTableScrollPane("Nothing found", false);
            JFrame frame = new JFrame();
            frame.add(panel);
            frame.pack();
            // The frame is packed and then given a fixed size, so the scroll pane has a real area
            // for countRed to paint.
            frame.setSize(400, 300);
            frame.validate();
            PromptScrollPane scroll = panel.getTableScrollPane();
            // Red pixels serve here as evidence that the prompt was painted. With three rows in
            // the model, none appear.
            assertEquals(0, countRed(scroll));
            model.setRowCount(0);
            // Emptying the model and revalidating is what makes the prompt appear.
            frame.validate();
            assertTrue(countRed(scroll) > 0);
            frame.dispose();
        });
    }

    /** The count follows a row removed under an unsorted sorter, and a new model on a table without a sorter. */
    @Test
    public void tableDisplayPanelCountFollowsModelChanges() throws Exception {
        // Models and tables are built off the event thread, but the panels and every later change
        // are made on it, so listener callbacks run where Swing expects them.
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{"a"}, {"b"}, {"c"}, {"d"}}, new Object[] {"Name"});
        JTable sorted = new JTable(model);
        // The auto-created sorter has no sort keys, so this checks that a removal seen only
        // through the sorter still updates the count.
        sorted.setAutoCreateRowSorter(true);
        JTable plain = new JTable(1, 1);
        TableDisplayPanel first = SwingDriver.onEdt(() -> new TableDisplayPanel(sorted, false, null));
        TableDisplayPanel second = SwingDriver.onEdt(() -> new TableDisplayPanel(plain, false, null));
        SwingUtilities.invokeAndWait(() -> model.removeRow(0));
        // Swapping the whole model on a table without a sorter must also be picked up, not only
        // row events on the first model.
        SwingUtilities.invokeAndWait(() -> plain.setModel(new DefaultTableModel(3, 1)));
        // Both read 3: four rows minus the one removed, and the new three-row model.
        assertEquals("3 results|3 results", SwingDriver.onEdt(() -> showing(first) + "|" + showing(second)));
    }

    /** A number between items gives one strut of that size, across and down. */
    @Test
    public void buttonBoxNumberGivesOneStrut() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JButton save = new JButton("Save"), tail = new JButton("Tail"), p = new JButton("p"), q = new JButton("q");
            for (ButtonBox box : new ButtonBox[] {ButtonBox.createHorizontal(0, "Name:", save, 15, tail), ButtonBox.createVertical(0, p, 12, q)}) {
                // Each box is sized to its preferred size and laid out directly, so component
                // positions are final without placing it in a frame.
                box.setSize(box.getPreferredSize());
                box.doLayout();
            }
            // Gap = tail's x minus save's right edge; exactly 15 means the int 15 became one strut
            // with no extra spacing added.
            assertEquals(15, tail.getX() - save.getX() - save.getWidth());
            assertEquals(12, q.getY() - p.getY() - p.getHeight());
        });
    }

    /** The check buttons follow the table's selection and report clicks. */
    @Test
    public void checkSelectionButtonsFollowSelection() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTable table = new JTable(3, 1);
            CheckSelectionButtonsPanel panel = new CheckSelectionButtonsPanel(CheckSelectionButtonsPanel.ALL, table);
            JButton selectedOnly = null;
            JButton exceptSelected = null;
            // The two buttons are told apart by their tooltip text.
            for (Component c : all(panel, JButton.class)) {
                JButton b = (JButton) c;
                if ("Only selected rows".equals(b.getToolTipText())) {
                    selectedOnly = b;
                } else if ("All except selected rows".equals(b.getToolTipText())) {
                    exceptSelected = b;
                }
            }
            // With no rows selected, "Only selected rows" is disabled.
            assertFalse(selectedOnly.isEnabled());
            table.setRowSelectionInterval(0, 0);
            // Selecting one of the three rows enables both buttons.
            assertTrue(selectedOnly.isEnabled() && exceptSelected.isEnabled());
            table.selectAll();
            // With every row selected, "All except selected rows" would leave nothing, and it
            // becomes disabled.
            assertFalse(exceptSelected.isEnabled());
            AtomicInteger clicks = new AtomicInteger();
            panel.addCheckSelectedActionListener(e -> clicks.incrementAndGet());
            selectedOnly.doClick();
            // A listener added after construction receives exactly one call for one click.
            assertEquals(1, clicks.get());
        });
    }

    /** Status line colours, and the file widget's typed, browsed and normalised file. */
    @Test
    public void statusLineAndFileSpecWidget() throws Exception {
        // A fresh temporary directory gives the typed and chosen names a real parent directory.
        File dir = Files.createTempDirectory("fsw").toFile();
        AtomicInteger changes = new AtomicInteger();
        // The widget is built on the event thread and handed out of onEdt for the chooser part of
        // the test.
        FileSpecWidget widget = SwingDriver.onEdt(() -> {
            StatusInfoLine status = new StatusInfoLine(true);
            JLabel label = (JLabel) all(status, JLabel.class).get(0);
            status.setError("Select a row");
            assertEquals(Color.RED, label.getForeground());
            status.setMessage("Ready");
            assertEquals("Ready", label.getText());
            assertFalse(Color.RED.equals(label.getForeground()));
            status.clear();
            // clear leaves a single space in the label rather than empty text.
            assertEquals(" ", label.getText());

            FileSpecWidget w = new FileSpecWidget(null, new JLabel("Save to:"), null, new FileChooserFactory(), "save",
                    FileSpecWidget.Mode.OutputFile, Arrays.asList(FileChooserFactory.TXT_FILE_FILTER, FileChooserFactory.CSV_FILE_FILTER));
            w.addChangeListener(e -> changes.incrementAndGet());
            // Setting a .txt file selects the matching TXT filter and fires the change listener,
            // which is checked once onEdt returns.
            w.setFile(new File(dir, "typed.txt"));
            assertSame(FileChooserFactory.TXT_FILE_FILTER, w.getSelectedFileFilter());
            return w;
        });
        assertTrue(changes.get() > 0);

        // The Browse click below blocks the event thread inside invokeAndWait until the chooser
        // closes, so this thread waits for the Save dialog, picks a name without an extension and
        // approves it.
        new Thread(() -> {
            try {
                Dialog dialog = SwingDriver.waitForDialog("Save");
                SwingUtilities.invokeAndWait(() -> {
                    // Chooser changes are made through invokeAndWait, so they happen on the event
                    // thread while the chooser is open.
                    JFileChooser chooser = SwingDriver.find(dialog, JFileChooser.class, null);
                    chooser.setSelectedFile(new File(dir, "chosen"));
                    chooser.approveSelection();
                });
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }).start();
        SwingUtilities.invokeAndWait(() -> SwingDriver.find(widget, JButton.class, "Browse...").doClick());
        // The extensionless choice comes back as chosen.csv, and the widget's filter switches to
        // CSV to match it.
        assertEquals(new File(dir, "chosen.csv"), widget.getFile());
        assertSame(FileChooserFactory.CSV_FILE_FILTER, widget.getSelectedFileFilter());
    }
}
