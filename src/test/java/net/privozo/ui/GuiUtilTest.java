/*
 * Exercises GuiUtil against live Swing: main's dump of UI defaults, the error and choice dialogs
 * driven through SwingDriver from the test thread, and the table helpers run on the event thread
 * through SwingDriver.onEdt. The dialog tests press buttons from a helper thread, or after the
 * GuiUtil call has returned, while the dialog is showing.
 */
package net.privozo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.Test;

import net.privozo.ui.widget.ButtonBox;
import net.privozo.ui.widget.SeparatorPanel;

public class GuiUtilTest {

    /** The main program prints the UI defaults grouped by value type. */
    @Test
    public void mainPrintsUiDefaultsByType() throws Exception {
        // System.out is swapped for a UTF-8 buffer and put back in finally, so a failing main does
        // not leave later tests printing into the buffer.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            GuiUtil.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String text = out.toString("UTF-8");
        assertTrue(text, text.startsWith("uiDefaults.size="));
        // Each value type gets a heading line of "====" and the class name, and the entries under
        // it start with the key and a tab.
        assertTrue(text.contains("==== javax.swing.plaf.FontUIResource"));
        assertTrue(text.contains("Button.font\t"));
    }

    /** An error dialog shows the message, copies it, and closes; helpers build their parts. */
    @Test
    public void errorMessageDialogCopiesAndCloses() throws Exception {
        // errorMessage returns while its dialog is still showing; otherwise waitForDialog would
        // never run and the test would hang.
        GuiUtil.errorMessage(null, "Disk full", "Saving");
        Dialog dialog = SwingDriver.waitForDialog("Saving");
        SwingDriver.click(dialog, "Copy Message Details");
        // Copying puts only the message on the system clipboard, not the title.
        assertEquals("Disk full", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        SwingDriver.click(dialog, "Close");
        assertTrue(!dialog.isShowing());

        SeparatorPanel sep = GuiUtil.createLabelSeparator("Options");
        assertEquals("Options", SwingDriver.find(sep, JLabel.class, null).getText());

        AtomicInteger runs = new AtomicInteger();
        Action action = new AbstractAction("Run") {
            @Override
            public void actionPerformed(ActionEvent e) {
                runs.incrementAndGet();
            }
        };
        ButtonBox box = ButtonBox.createHorizontal(4, action, "Status", 0);
        // The box made a button for the action, and clicking it runs actionPerformed once, as the
        // counter shows.
        box.getButtonForAction(action).doClick();
        assertEquals(1, runs.get());
    }

    /** choose returns the clicked choice, and null when the dialog is closed. */
    @Test
    public void chooseReturnsChoiceOrNullOnClose() throws Exception {
        String[] choices = {"Alpha", "Beta"};
        // The clicker thread starts first because choose blocks until the dialog is answered.
        SwingDriver.clickLater("Pick", "Beta");
        assertEquals("Beta", GuiUtil.choose(null, "Pick", "Which?", null, null, "Alpha", choices));

        new Thread(() -> {
            try {
                Dialog d = SwingDriver.waitForDialog("Pick");
                // The close is posted to the event thread as a WINDOW_CLOSING event, like pressing
                // the window's close box, and choose must then return null.
                SwingUtilities.invokeLater(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
            } catch (InterruptedException ex) {
                // test ends
            }
        }).start();
        assertNull(GuiUtil.choose(null, "Pick", "Which?", null, null, "Alpha", choices));
    }

    /** Headers follow the data's model order after a column move, and a hidden column keeps its name. */
    @Test
    public void collectTabbedDataAfterColumnMoveAndHide() throws Exception {
        String result = SwingDriver.onEdt(() -> {
            JTable table = new JTable(new Object[][] {{"a", "b", "c"}}, new Object[] {"A", "B", "C"});
            // After the move the view order is B, C, A; the expected text still reads A, B, C, so
            // the output follows model order.
            table.getColumnModel().moveColumn(0, 2);
            table.selectAll();
            String moved = GuiUtil.collectTabbedData(table, false, true);
            // View column 0 is now B; removing it from the view still leaves B and b in the
            // output, as the shared expected line shows.
            table.removeColumn(table.getColumnModel().getColumn(0));
            return moved + "|" + GuiUtil.collectTabbedData(table, false, true);
        });
        // Each line ends with GuiUtil.CR and then a newline.
        String line = "A\tB\tC" + GuiUtil.CR + "\na\tb\tc" + GuiUtil.CR + "\n";
        assertEquals(line + "|" + line, result);
    }

    /** With column selection off, the shown columns are given as model indices, a hidden one left out. */
    @Test
    public void selectedModelColumnsWithHiddenColumn() throws Exception {
        List<Integer> columns = SwingDriver.onEdt(() -> {
            JTable table = new JTable(new Object[][] {{"Ann", 30, "Oslo"}}, new Object[] {"Name", "Age", "City"});
            // JTable has column selection off by default, so every shown column counts; with Name
            // removed, those are model columns 1 and 2.
            table.removeColumn(table.getColumnModel().getColumn(0));
            return GuiUtil.getSelectedModelColumns(table);
        });
        assertEquals(Arrays.asList(1, 2), columns);
    }
}
