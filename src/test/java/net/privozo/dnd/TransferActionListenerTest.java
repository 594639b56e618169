package net.privozo.dnd;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import net.privozo.ui.SwingDriver;

public class TransferActionListenerTest {

    private static void click(List<JMenuItem> items, String label) throws Exception {
        for (JMenuItem item : items) {
            if (item.getText().equals(label)) {
                SwingUtilities.invokeAndWait(item::doClick);
                return;
            }
        }
        throw new AssertionError(label);
    }

    /** D3: the menu items act on the focused field; cut and paste go through the chained handler that handles text. */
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
        for (int i = 0; i < 50 && !SwingDriver.onEdt(field::isFocusOwner); i++) {
            Thread.sleep(100);
        }

        click(items, "Select All");
        assertEquals("hello", SwingDriver.onEdt(field::getSelectedText));
        click(items, "Cut");
        assertEquals("", SwingDriver.onEdt(field::getText));
        assertEquals("hello", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        click(items, "Paste");
        click(items, "Paste");
        assertEquals("hellohello", SwingDriver.onEdt(field::getText));
        click(items, "Select All");
        click(items, "Copy");
        assertEquals("hellohello", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
        SwingUtilities.invokeAndWait(frame::dispose);
    }
}
