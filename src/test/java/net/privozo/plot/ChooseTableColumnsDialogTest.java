/*
 * Drives ChooseTableColumnsDialog through its buttons and its window close, as a user would. The
 * run helper builds the dialog on the event thread for a one-row, four-column table whose first
 * column may not be chosen. It shows the dialog without waiting, polls until it appears, performs
 * the user's clicks on the event thread, then polls until the dialog is gone. The tests then read
 * the chosen Y and X column indices and the cancelled flag.
 */
package net.privozo.plot;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import net.privozo.ui.SwingDriver;

import org.apache.commons.collections15.Predicate;
import org.junit.Test;

public class ChooseTableColumnsDialogTest {

    /** Every column but the first may be chosen. */
    private static final Predicate<Integer> NOT_FIRST = new Predicate<Integer>() {
        public boolean evaluate(Integer column) {
            // Column 0, Name, is excluded, so the choices table lists only the other three
            // columns.
            return column != 0;
        }
    };

    /** Shows the dialog, lets the user act on the event thread, and waits until it is gone. */
    private static ChooseTableColumnsDialog run(final UserAction user) throws Exception {
        final JTable target = new JTable(new Object[][] { { "a", 1, 2.0, 3L } }, new Object[] { "Name", "Count", "Weight", "Size" });
        // The one-slot array lets the anonymous Runnable hand the dialog back to this thread.
        final ChooseTableColumnsDialog[] dialog = new ChooseTableColumnsDialog[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog[0] = new ChooseTableColumnsDialog(null, "Plot", target, NOT_FIRST, true);
            }
        });
        // The call is queued rather than waited for, so this thread can go on to poll while the
        // event thread shows the dialog.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                dialog[0].setVisible(true);
            }
        });
        // Waits at most 100 × 50 ms, five seconds, for the dialog to appear.
        for (int i = 0; i < 100 && !dialog[0].isShowing(); i++) {
            Thread.sleep(50);
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The user acts on the event thread, on the choices table found in the dialog's
                // content pane.
                user.act(dialog[0], SwingDriver.find(dialog[0].getContentPane(), JTable.class, null));
            }
        });
        for (int i = 0; i < 100 && dialog[0].isShowing(); i++) {
            Thread.sleep(50);
        }
        // Fails if the user's action did not close the dialog within the same five seconds.
        assertFalse(dialog[0].isShowing());
        return dialog[0];
    }

    interface UserAction {
        void act(ChooseTableColumnsDialog dialog, JTable choices);
    }

    /** The user ticks Y and X columns and gets the table's column indices back. */
    @Test
    public void scatterPlotChoiceGivesTableColumns() throws Exception {
        ChooseTableColumnsDialog dialog = run(new UserAction() {
            public void act(ChooseTableColumnsDialog d, JTable choices) {
                // Choice rows are the eligible table columns shifted by one: row 0 is Count, row 1
                // Weight, row 2 Size.
                assertEquals(3, choices.getRowCount());
                assertEquals("Count", choices.getValueAt(0, 0));
                // Row 1, Weight, is table column 2, hence yChosen {2}; row 2, Size, is column 3,
                // hence xChosen {3}.
                choices.setValueAt(true, 1, 1); // Weight as Y
                choices.setValueAt(true, 2, 2); // Size as X
                SwingDriver.find(d.getContentPane(), AbstractButton.class, "Scatter Plot(s)").doClick();
            }
        });
        assertFalse(dialog.cancelled);
        assertArrayEquals(new Integer[] { 2 }, dialog.yChosen);
        assertArrayEquals(new Integer[] { 3 }, dialog.xChosen);
    }

    /** A line plot takes Y columns only; closing the window is a cancel. */
    @Test
    public void linePlotAndClosingWindow() throws Exception {
        ChooseTableColumnsDialog line = run(new UserAction() {
            public void act(ChooseTableColumnsDialog d, JTable choices) {
                choices.setValueAt(true, 0, 1);
                // With no X column ticked the scatter button is disabled, while a line plot needs
                // only a Y column.
                assertFalse(SwingDriver.find(d.getContentPane(), AbstractButton.class, "Scatter Plot(s)").isEnabled());
                SwingDriver.find(d.getContentPane(), AbstractButton.class, "Line Plot(s)").doClick();
            }
        });
        assertFalse(line.cancelled);
        assertArrayEquals(new Integer[] { 1 }, line.yChosen);
        // A line plot gives an empty X array, not null.
        assertEquals(0, line.xChosen.length);

        ChooseTableColumnsDialog closed = run(new UserAction() {
            public void act(ChooseTableColumnsDialog d, JTable choices) {
                choices.setValueAt(true, 0, 1);
                // Closing the window counts as a cancel and discards the ticked Y column, leaving
                // yChosen null.
                d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING));
            }
        });
        assertTrue(closed.cancelled);
        assertNull(closed.yChosen);
    }
}
