/*
 * Drives real drag and drop and paste through FileListTransferHandler in a visible Swing frame
 * with a Robot. A label whose handler exports one file as javaFileListFlavor is dragged onto a
 * panel and then onto a JTree. The callback given to the handler records the files and the
 * DropLocationInfo it receives. Setup runs on the event thread through SwingDriver.onEdt, and each
 * drag lasts until the callback has fired. A last step checks that pasted text is inserted through
 * the DefaultStringDrop handed to the handler.
 */
package net.privozo.dnd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.junit.Test;

import net.privozo.ui.SwingDriver;

public class FileListTransferHandlerTest {

    /** A source that drags one file, as a file manager would. */
    static class FileSource extends TransferHandler {
        final File file;
        FileSource(File file) {
            this.file = file;
        }
        @Override
        public int getSourceActions(JComponent c) {
            // Only COPY is offered, which matches the action passed to exportAsDrag.
            return COPY;
        }
        @Override
        protected Transferable createTransferable(JComponent c) {
            return new Transferable() {
                public DataFlavor[] getTransferDataFlavors() {
                    return new DataFlavor[] {DataFlavor.javaFileListFlavor};
                }
                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return DataFlavor.javaFileListFlavor.equals(flavor);
                }
                // The flavor argument is not checked, since the file list flavor is the only one
                // advertised.
                public Object getTransferData(DataFlavor flavor) {
                    return Collections.singletonList(file);
                }
            };
        }
    }

    /** A label that drags the file when the mouse drags it. */
    static JLabel fileSource(File file) {
        JLabel source = new JLabel("drag me");
        source.setTransferHandler(new FileSource(file));
        source.addMouseMotionListener(new MouseAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                // Starting the export from mouseDragged is what turns a Robot drag over the label
                // into a drag gesture.
                source.getTransferHandler().exportAsDrag(source, e, TransferHandler.COPY);
            }
        });
        return source;
    }

    /** Dropping a file hands it to the FileDrop with its drop location; pasting text inserts it through the StringDrop. */
    @Test
    public void fileDropAndTextPaste() throws Exception {
        File file = File.createTempFile("drop", ".txt");
        List<File> dropped = new ArrayList<>();
        List<DropLocationInfo> targets = new ArrayList<>();
        JFrame frame = SwingDriver.onEdt(() -> {
            JFrame f = new JFrame("Drop");
            JLabel source = fileSource(file);
            // The callback gets the target component, the file list and the drop location; the
            // lists are filled during the drop and read once dragUntil returns.
            FileListTransferHandler handler = new FileListTransferHandler((comp, files, info) -> {
                dropped.addAll(files);
                targets.add(info);
            });
            JPanel target = new JPanel();
            target.setTransferHandler(handler);
            JTree tree = new JTree(new String[] {"one", "two", "three"});
            tree.setRootVisible(true);
            // INSERT mode makes the tree report drop positions between rows, and the second drop
            // relies on that.
            tree.setDropMode(DropMode.INSERT);
            tree.setTransferHandler(handler);
            f.add(source, BorderLayout.NORTH);
            f.add(target, BorderLayout.CENTER);
            f.add(tree, BorderLayout.EAST);
            f.setBounds(50, 50, 300, 300);
            f.setVisible(true);
            return f;
        });
        Robot robot = new Robot();
        // waitForIdle and a short sleep let the frame appear on screen before the Robot moves to
        // it.
        robot.waitForIdle();
        Thread.sleep(300);
        Component source = frame.getContentPane().getComponent(0);
        Component target = frame.getContentPane().getComponent(1);
        // dragUntil is given a condition that turns true once a file has arrived at the callback.
        SwingDriver.dragUntil(robot, source, new Point(10, 5), target, new Point(150, 150), () -> !dropped.isEmpty());
        assertEquals(Collections.singletonList(file), dropped);
        assertSame(target, targets.get(0).component);

        // Dropped between the second and third child: the rectangle is the parent's (the root row).
        JTree tree = (JTree) frame.getContentPane().getComponent(2);
        // The visible root is row 0, so row 3 is the child "three"; aiming just inside its top
        // edge drops before it, at index 2 under the root.
        Rectangle third = SwingDriver.onEdt(() -> tree.getRowBounds(3));
        SwingDriver.dragUntil(robot, source, new Point(10, 5), tree, new Point(third.x + 5, third.y + 1),
                () -> dropped.size() > 1);
        assertEquals(Integer.valueOf(2), targets.get(1).rowOrIndex);
        // For an insert between children, the reported rectangle is the bounds of the parent's
        // row, row 0.
        assertEquals(SwingDriver.onEdt(() -> tree.getRowBounds(0)), targets.get(1).rect);

        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("pasted "), null);
        String text = SwingDriver.onEdt(() -> {
            JTextArea area = new JTextArea("text");
            // The file callback does nothing, and text goes to the DefaultStringDrop, which
            // inserts it at the caret.
            area.setTransferHandler(new FileListTransferHandler((c, f, i) -> { }, new DefaultStringDrop(area)));
            // The caret at 0 makes "pasted " land before "text".
            area.setCaretPosition(0);
            area.getActionMap().get(TransferHandler.getPasteAction().getValue(javax.swing.Action.NAME))
                .actionPerformed(new ActionEvent(area, ActionEvent.ACTION_PERFORMED, null));
            // The frame is disposed in the same event-thread task, before the assertion runs.
            frame.dispose();
            return area.getText();
        });
        assertEquals("pasted text", text);
    }
}
