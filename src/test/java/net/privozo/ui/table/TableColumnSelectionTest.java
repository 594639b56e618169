/*
 * Tests column visibility on a JTable three ways: a selection button built from named column
 * groups, a popup selector, and the config dialog. Every Swing step runs on the event thread
 * through invokeAndWait or SwingDriver.onEdt. The headings helper joins the visible headers into
 * one string, which captures both which columns show and their order. In the first test the
 * dialog's setVisible call sits inside invokeAndWait, so a helper thread is started beforehand to
 * do its clicks.
 */
package net.privozo.ui.table;

import static org.junit.Assert.assertEquals;

import java.awt.Dialog;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import org.junit.Test;

import net.privozo.ui.SwingDriver;

public class TableColumnSelectionTest {

    /**
     * Concatenates header values in the column model's current order, so hidden columns drop out;
     * a table with headers A to D, all shown, reads ABCD.
     */
    private static String headings(JTable table) {
        StringBuilder sb = new StringBuilder();
        Enumeration<TableColumn> e = table.getColumnModel().getColumns();
        while (e.hasMoreElements()) {
            sb.append(e.nextElement().getHeaderValue());
        }
        return sb.toString();
    }

    /** A named group, chosen at build, shows only its columns; the config dialog shows all again. */
    @Test
    public void initialChoiceByNameAndConfigDialog() throws Exception {
        // The table and its config model are both built on the event thread, before the button
        // hides any column.
        JTable table = SwingDriver.onEdt(() -> new JTable(new Object[][] {{1, 2, 3, 4}}, new Object[] {"A", "B", "C", "D"}));
        TableConfigTableModel configModel = SwingDriver.onEdt(() -> new TableConfigTableModel(table));
        SwingUtilities.invokeAndWait(() -> {
            // setInitialChoice("Basic") selects the choice labelled "Basic;Core fields", so the
            // text before the semicolon serves as its name; build applies it at once, leaving only
            // A and C.
            TableColumnSelectionButton button = TableColumnSelectionButton.createFor(table)
                    .addChoice("Basic;Core fields", "A", "C")
                    .addChoice("Rest", "B", "D")
                    .setInitialChoice("Basic")
                    .build();
            assertEquals("AC", headings(table));
            button.setSelectedColumns("Rest");
            assertEquals("BD", headings(table));
        });

        // The dialog below is shown from inside invokeAndWait, so this thread waits for the dialog
        // titled Configure, ticks All and then confirms with Ok.
        new Thread(() -> {
            try {
                Dialog dialog = SwingDriver.waitForDialog("Configure");
                SwingDriver.click(dialog, "All");
                SwingDriver.click(dialog, "Ok");
            } catch (Exception ex) {
                // The lambda is a Runnable, which cannot throw checked exceptions, so failures are
                // rethrown unchecked.
                throw new RuntimeException(ex);
            }
        }).start();
        SwingUtilities.invokeAndWait(() -> new TableConfigDialog(null, "Configure", configModel).setVisible(true));
        // All four columns are back after Ok, including A and C, which the Rest choice had hidden.
        assertEquals("ABCD", SwingDriver.onEdt(() -> headings(table)));
    }

    /** A selector without the config dialog shows its popup even for a table of many columns. */
    @Test
    public void selectorWithoutDialogShowsPopup() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The frame is shown so the invoker button is on screen when the popup opens against
            // it.
            JTable table = new JTable(1, 15);
            JButton invoker = new JButton("Columns");
            JFrame frame = new JFrame();
            frame.add(invoker);
            frame.pack();
            frame.setVisible(true);
            try {
                new TableColumnSelector(invoker, "Columns", table, e -> { }, false).showPopup(invoker);
                // The open popup is read from the global menu selection path; its first element is
                // the top-level popup.
                JPopupMenu popup = (JPopupMenu) MenuSelectionManager.defaultManager().getSelectedPath()[0];
                assertEquals("Select Columns", popup.getLabel());
            } finally {
                // Clearing the global selection path in finally closes the popup even when the
                // assertion fails, so it cannot carry over into later tests.
                MenuSelectionManager.defaultManager().clearSelectedPath();
                frame.dispose();
            }
        });
    }

    /** With nothing selected yet, Ok of the config dialog leaves the table's columns alone. */
    @Test
    public void configDialogOkNeedsASelection() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            JTable table = new JTable(1, 3);
            TableConfigDialog dialog = new TableConfigDialog(null, "Configure", new TableConfigTableModel(table));
            // The dialog is never made visible, so doClick runs straight through on this thread
            // with nothing to wait for.
            SwingDriver.find(dialog.getContentPane(), JButton.class, "Ok").doClick();
            dialog.dispose();
            // JTable(1, 3) gets the default column names A, B and C, so ABC means all three
            // columns stayed visible.
            assertEquals("ABC", headings(table));
        });
    }
}
