/*
 * Checks that TransferActionListener's menu items cut, copy, paste and select all in the field
 * that has focus. It also checks how a ChainingTransferHandler splits transfers between its
 * handlers. The chain holds a file-only FileListTransferHandler and then one with a
 * DefaultStringDrop, and the tests expect files to reach the first and text to reach the second.
 * The field must truly own focus before the items are clicked, so the test clicks it with a Robot
 * and waits for focus.
 */
package net.privozo.dnd;

import static org.junit.Assert.assertEquals;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import net.privozo.ui.SwingDriver;

public class TransferActionListenerTest {

    /**
     * A menu item is found by its label and clicked on the event thread; a missing label fails
     * with that label as the message.
     */
    private static void click(List<JMenuItem> items, String label) throws Exception {
        for (JMenuItem item : items) {
            if (item.getText().equals(label)) {
                SwingUtilities.invokeAndWait(item::doClick);
                return;
            }
        }
        throw new AssertionError(label);
    }

    /** The menu items act on the focused field; cut and paste go through the chained handler that handles text. */
    @Test
    public void menuItemsCutCopyPasteThroughChain() throws Exception {
        TransferActionListener listener = new TransferActionListener();
        List<JMenuItem> items = listener.getCCPmenuItems();
        JTextField field = SwingDriver.onEdt(() -> new JTextField("hello", 20));
        JFrame frame = SwingDriver.onEdt(() -> {
            field.setTransferHandler(new ChainingTransferHandler(new FileListTransferHandler((c, f, i) -> { }),
                    new FileListTransferHandler((c, f, i) -> { }, new DefaultStringDrop(field))));
            TransferActionListener.initMapsForCCP(field);
            JFrame f = new JFrame("Edit");
            f.add(field);
            f.setBounds(50, 50, 300, 80);
            f.setVisible(true);
            return f;
        });
        Robot robot = new Robot();
        robot.waitForIdle();
        Point p = SwingDriver.onEdt(() -> { Point q = new Point(10, 10); SwingUtilities.convertPointToScreen(q, field); return q; });
        robot.mouseMove(p.x, p.y);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
        // Waits up to about five seconds, 50 tries of 100 ms, for the click to give the field
        // focus.
        for (int i = 0; i < 50 && !SwingDriver.onEdt(field::isFocusOwner); i++) {
            Thread.sleep(100);
        }

        click(items, "Select All");
        assertEquals("hello", SwingDriver.onEdt(field::getSelectedText));
        click(items, "Cut");
        // Cut removes the selected text and puts it on the clipboard.
        assertEquals("", SwingDriver.onEdt(field::getText));
        assertEquals("hello", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        click(items, "Paste");
        // Each paste lands at the caret, which sits at the end after the previous paste, so two
        // pastes give "hellohello".
        click(items, "Paste");
        assertEquals("hellohello", SwingDriver.onEdt(field::getText));
        click(items, "Select All");
        click(items, "Copy");
        assertEquals("hellohello", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    /** After a file is dropped on a chained field, a paste of text goes to the handler that takes text. */
    @Test
    public void pasteAfterFileDrop() throws Exception {
        File file = File.createTempFile("drop", ".txt");
        List<File> dropped = Collections.synchronizedList(new ArrayList<>());
        JTextField field = SwingDriver.onEdt(() -> new JTextField(20));
        JLabel source = SwingDriver.onEdt(() -> FileListTransferHandlerTest.fileSource(file));
        JFrame frame = SwingDriver.onEdt(() -> {
            // The first handler records dropped files; the second has a no-op file callback and
            // handles text.
            field.setTransferHandler(new ChainingTransferHandler(new FileListTransferHandler((c, f, i) -> dropped.addAll(f)),
                    new FileListTransferHandler((c, f, i) -> { }, new DefaultStringDrop(field))));
            JFrame f = new JFrame("Drop");
            f.add(source, BorderLayout.NORTH);
            f.add(field, BorderLayout.SOUTH);
            f.setBounds(50, 50, 300, 150);
            f.setVisible(true);
            return f;
        });
        Robot robot = new Robot();
        robot.waitForIdle();
        Thread.sleep(300);
        // The file dropped on the field reaches the first handler of the chain.
        SwingDriver.dragUntil(robot, source, new Point(10, 5), field, new Point(10, 5), () -> !dropped.isEmpty());
        assertEquals(Collections.singletonList(file), dropped);
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("zz"), null);
        // Once the drop is done, the paste action from the field's action map still inserts "zz"
        // into the empty field through the text handler.
        SwingUtilities.invokeAndWait(() -> field.getActionMap().get("paste").actionPerformed(new ActionEvent(field, ActionEvent.ACTION_PERFORMED, null)));
        assertEquals("zz", SwingDriver.onEdt(field::getText));
        SwingUtilities.invokeAndWait(frame::dispose);
    }
}
