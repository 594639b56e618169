/*
 * Shows that MessageDisplayer puts up an error dialog from a non-event thread, carrying the
 * exception's message and the error message type, and that confirm returns true for Yes and false
 * for No.
 */
package net.privozo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Dialog;

import javax.swing.JOptionPane;

import org.junit.Test;

public class MessageDisplayerTest {

    /** A message from a worker thread shows a dialog; confirm answers Yes/No. */
    @Test
    public void messageFromAnyThreadAndConfirm() throws Exception {
        MessageDisplayer displayer = new MessageDisplayer(null);
        displayer.errorMessage(new IllegalStateException("bad input"), "Import");
        Dialog dialog = SwingDriver.waitForDialog("Import");
        // The option pane is looked up on the event thread, where Swing components should be read.
        JOptionPane pane = SwingDriver.onEdt(() -> SwingDriver.find(dialog, JOptionPane.class, null));
        assertEquals("bad input", pane.getMessage());
        assertEquals(JOptionPane.ERROR_MESSAGE, pane.getMessageType());
        SwingDriver.click(dialog, "OK");

        // The click is scheduled before confirm is called, because confirm waits for an answer.
        SwingDriver.clickLater("Really?", "Yes");
        assertTrue(displayer.confirm("Delete it?", "Really?"));
        SwingDriver.clickLater("Really?", "No");
        assertFalse(displayer.confirm("Delete it?", "Really?"));
    }
}
