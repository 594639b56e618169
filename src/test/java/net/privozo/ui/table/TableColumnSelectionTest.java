package net.privozo.ui.table;

import static org.junit.Assert.assertEquals;

import java.awt.Dialog;
import java.util.Enumeration;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableColumn;

import org.junit.Test;

import net.privozo.ui.SwingDriver;

public class TableColumnSelectionTest {

    private static String headings(JTable table) {
        StringBuilder sb = new StringBuilder();
        Enumeration<TableColumn> e = table.getColumnModel().getColumns();
        while (e.hasMoreElements()) {
            sb.append(e.nextElement().getHeaderValue());
        }
        return sb.toString();
    }

    /** T3: a named group, chosen at build, shows only its columns; the config dialog shows all again. */
    @Test
    public void initialChoiceByNameAndConfigDialog() throws Exception {
        JTable table = SwingDriver.onEdt(() -> new JTable(new Object[][] {{1, 2, 3, 4}}, new Object[] {"A", "B", "C", "D"}));
        TableConfigTableModel configModel = SwingDriver.onEdt(() -> new TableConfigTableModel(table));
        SwingUtilities.invokeAndWait(() -> {
            TableColumnSelectionButton button = TableColumnSelectionButton.createFor(table)
                    .addChoice("Basic;Core fields", "A", "C")
                    .addChoice("Rest", "B", "D")
                    .setInitialChoice("Basic")
                    .build();
            assertEquals("AC", headings(table));
            button.setSelectedColumns("Rest");
            assertEquals("BD", headings(table));
        });

        new Thread(() -> {
            try {
                Dialog dialog = SwingDriver.waitForDialog("Configure");
                SwingDriver.click(dialog, "All");
                SwingDriver.click(dialog, "Ok");
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        }).start();
        SwingUtilities.invokeAndWait(() -> new TableConfigDialog(null, "Configure", configModel).setVisible(true));
        assertEquals("ABCD", SwingDriver.onEdt(() -> headings(table)));
    }
}
