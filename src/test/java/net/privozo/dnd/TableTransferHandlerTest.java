/*
 * Checks TableTransferHandler's keyboard copy and select-all on a JTable, and the text that
 * DefaultTableDataCollector produces. Rows come out tab-separated with CRLF line ends, optionally
 * after a heading line.
 */
package net.privozo.dnd;

import static org.junit.Assert.assertEquals;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.Test;

import net.privozo.ui.SwingDriver;

public class TableTransferHandlerTest {

    private static JTable table() {
        return new JTable(new Object[][] {{"a", 1}, {"b", 2}, {"c", 3}}, new Object[] {"Name", "N"});
    }

    /**
     * Runs the action that the table's input map binds to the key stroke, with no real key event.
     */
    private static void press(JTable table, String key) {
        Object name = table.getInputMap().get(KeyStroke.getKeyStroke(key));
        Action action = table.getActionMap().get(name);
        action.actionPerformed(new ActionEvent(table, ActionEvent.ACTION_PERFORMED, null));
    }

    /** Ctrl+C copies the selected rows as tab-separated text with headings; Ctrl+A selects all. */
    @Test
    public void copyAndSelectAll() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTable table = table();
            // The true flag makes the copied text start with the column headings, as the clipboard
            // check shows.
            TableTransferHandler.initialiseForCopySelectAll(table, true);
            table.setRowSelectionInterval(1, 1);
            press(table, "ctrl C");
            press(table, "ctrl A");
            assertEquals(3, table.getSelectedRowCount());
        });
        // Only row b was copied, because select-all ran after the copy.
        assertEquals("Name\tN\r\nb\t2\r\n",
                Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
    }

    /** Null rows or columns mean all of them; a hidden column is left out of "all". */
    @Test
    public void collectorNullMeansAll() throws Exception {
        String text = SwingDriver.onEdt(() -> {
            JTable table = table();
            DefaultTableDataCollector collector = new DefaultTableDataCollector();
            String all = collector.collectTableModelData(table, true, null, null);
            table.removeColumn(table.getColumnModel().getColumn(1));
            // With headings off and the row list [2], only row c is written, and only the
            // still-visible Name column.
            return all + "|" + collector.collectTableModelData(table, false, java.util.Arrays.asList(2), null);
        });
        assertEquals("Name\tN\r\na\t1\r\nb\t2\r\nc\t3\r\n|c\r\n", text);
    }
}
