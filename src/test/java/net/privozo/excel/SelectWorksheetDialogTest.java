/*
 * Drives the worksheet-selection dialog from the test thread. Each test opens the dialog on the
 * event thread through invokeLater and completes a CompletableFuture with whatever the dialog call
 * returns. It then waits for the dialog by its title and clicks and selects on the event thread
 * through onEdt. The result is read from the future with a 20 second limit, so a dialog that never
 * returns fails the test instead of hanging it. Workbooks are written by TestBooks.create into a
 * temporary folder.
 */
package net.privozo.excel;

import static net.privozo.excel.TestBooks.button;
import static net.privozo.excel.TestBooks.waitFor;
import static net.privozo.excel.TestBooks.waitForDialog;
import static net.privozo.ui.SwingDriver.findAll;
import static net.privozo.ui.SwingDriver.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractAction;
import javax.swing.JDialog;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import net.privozo.excel.ExcelUtil.SheetInfo;
import net.privozo.excel.SelectWorksheetDialog.SelectWorksheetMode;
import net.privozo.excel.SelectWorksheetDialog.SelectWorksheetPanel;
import net.privozo.excel.SelectWorksheetDialog.SheetInfoTableModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SelectWorksheetDialogTest {
    /**
     * Gives each test a fresh directory for its workbook files, which is removed after the test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void closeWindows() throws Exception {
        // Runs after each test, whether it passed or failed, so a dialog left open by a failed
        // assertion cannot block the tests that follow.
        TestBooks.disposeAll();
    }

    /**
     * Finds a table by its model class rather than by position, since the dialog holds more than
     * one JTable; throws AssertionError when none matches.
     */
    private static JTable table(JDialog d, Class<?> modelClass) {
        for (JTable t : findAll(d, JTable.class)) {
            if (modelClass.isInstance(t.getModel())) {
                return t;
            }
        }
        throw new AssertionError("no table for " + modelClass);
    }

    /** Pick a first data row and accept, on .xlsx and .xls; cancel gives null. */
    @Test
    public void singleWorksheetWithFirstRow() throws Exception {
        // Runs the same checks on both file formats, each with its own freshly written workbook.
        for (String suffix : new String[] {".xlsx", ".xls"}) {
            File book = TestBooks.create(tmp.getRoot(), suffix);
            // The dialog call runs on the event thread, so its return value is handed back to this
            // thread through the future.
            CompletableFuture<SheetInfo> result = new CompletableFuture<>();
            // null parent: the javadoc allows it (its icon lookup used to throw NPE).
            SwingUtilities.invokeLater(() -> result.complete(
                    SelectWorksheetDialog.askUserForSingleWorksheet(null, "Pick", book, 1, "First Data Row")));
            JDialog d = waitForDialog("Pick");
            JTable sheets = table(d, SheetInfoTableModel.class);
            // Loading reads the formula cells of each first row; the empty sheet is left out.
            waitFor("sheets of " + suffix, () -> sheets.getRowCount() > 0);
            JTable preview = table(d, SelectWorksheetDialog.PreviewTableModel.class);
            onEdt(() -> {
                // Of the workbook's three sheets only Data and Other are listed here, while the
                // second dialog below lists all three.
                assertEquals(2, sheets.getRowCount());
                assertEquals("Data", sheets.getValueAt(0, 0));
                // rows 0, <empty row>, 2, 3, 4, 5, <empty row>, 7
                assertEquals(8, preview.getRowCount());
                // Row 1 of the Data sheet was never created, so the preview shows the placeholder
                // text in its place.
                assertEquals("<empty row>", preview.getValueAt(1, 1));
                // Use Sheet starts disabled and is clicked only after a first data row has been
                // set.
                assertFalse(button(d.getContentPane(), "Use Sheet").isEnabled());
                // Preview row 2 is the headings row, so choosing it gives firstRowIndex 2 and the
                // four heading texts checked below.
                preview.setRowSelectionInterval(2, 2);
                button(d.getContentPane(), "First Data Row").doClick();
                button(d.getContentPane(), "Use Sheet").doClick();
                return null;
            });
            SheetInfo info = result.get(20, TimeUnit.SECONDS);
            assertEquals("Data", info.name);
            assertEquals(Integer.valueOf(2), info.firstRowIndex);
            assertEquals(Arrays.asList("Name", "Qty", "Price", "Total"), info.firstRowValues);

            // A second dialog with 0 and no first-row label; cancelling it must make the call
            // return null.
            CompletableFuture<SheetInfo> cancelled = new CompletableFuture<>();
            SwingUtilities.invokeLater(() -> cancelled.complete(
                    SelectWorksheetDialog.askUserForSingleWorksheet(null, "Pick again", book, 0)));
            JDialog d2 = waitForDialog("Pick again");
            // Here all three sheets, Empty included, are listed.
            waitFor("sheets", () -> table(d2, SheetInfoTableModel.class).getRowCount() == 3);
            onEdt(() -> { button(d2.getContentPane(), "Cancel").doClick(); return null; });
            assertNull(cancelled.get(20, TimeUnit.SECONDS));
        }
    }

    /** Tick two sheets in the Wanted column and accept. */
    @Test
    public void multipleWorksheets() throws Exception {
        File book = TestBooks.create(tmp.getRoot(), ".xlsx");
        // The multiple-sheet call returns an array holding the ticked sheets.
        CompletableFuture<SheetInfo[]> result = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> result.complete(
                SelectWorksheetDialog.askUserForMultipleWorksheets(null, "Pick sheets", book, 0)));
        JDialog d = waitForDialog("Pick sheets");
        JTable sheets = table(d, SheetInfoTableModel.class);
        waitFor("sheets", () -> sheets.getRowCount() == 3);
        onEdt(() -> {
            // Column 0 is the Wanted checkbox column; setting its value to true ticks that sheet.
            assertEquals("Wanted", sheets.getColumnName(0));
            assertFalse(button(d.getContentPane(), "Use Selected Sheets").isEnabled());
            // Ticks rows 0 and 2, Data and Other, which enables the accept button.
            sheets.setValueAt(true, 0, 0);
            sheets.setValueAt(true, 2, 0);
            assertTrue(button(d.getContentPane(), "Use Selected Sheets").isEnabled());
            button(d.getContentPane(), "Use Selected Sheets").doClick();
            return null;
        });
        SheetInfo[] chosen = result.get(20, TimeUnit.SECONDS);
        assertEquals(2, chosen.length);
        assertEquals("Data", chosen[0].name);
        assertEquals("Other", chosen[1].name);
        // Other's first row holds the formulas 1<2 and "x"&"y"; their cached results come back as
        // the strings -1 and xy.
        assertEquals(Arrays.asList("-1", "xy"), chosen[1].firstRowValues);
    }

    /** Changing the preview row count before any sheet is selected must not throw. */
    @Test
    public void rowSpinnerWithNoSheet() throws Exception {
        onEdt(() -> {
            // Builds the panel directly, without a dialog, in SINGLE mode with both trailing
            // arguments null and an action that does nothing.
            SelectWorksheetPanel panel = new SelectWorksheetPanel(new AbstractAction("Use") {
                @Override
                public void actionPerformed(java.awt.event.ActionEvent e) {
                }
            }, SelectWorksheetMode.SINGLE, null, null);
            // Sets the first JSpinner found. The test passes if this does not throw and no sheet
            // is reported as selected.
            findAll(panel, JSpinner.class).get(0).setValue(40);
            assertNull(panel.getSelectedSheetInfo());
            return null;
        });
    }
}
