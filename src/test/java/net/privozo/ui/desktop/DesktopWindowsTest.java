/*
 * Builds a minimal host that opens each DesktopObject in its own JFrame, tracked by a
 * WindowCloseManager and listed in a WindowsMenuManager's menu. The test opens one object on the
 * event thread and looks it up by identifier. It checks that the menu follows title changes and
 * reopens a hidden frame, and that closing asks the object first. The closed state is checked in a
 * second event-thread task, after the close events have run.
 */
package net.privozo.ui.desktop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import org.apache.commons.collections15.Transformer;
import org.junit.Test;

public class DesktopWindowsTest {

    /** A host program: opens each DesktopObject in a frame, listed in a Windows menu. */
    static class Host implements DesktopSupport, WindowOpener<JFrame> {
        final JMenu windowsMenu = new JMenu("Windows");
        final WindowsMenuManager menuManager = new WindowsMenuManager(windowsMenu);
        /**
         * Closing is a two-step hand-off: windowClosing asks shouldClose and disposes only on
         * consent, and windowClosed, fired after dispose, tells the manager to drop the window.
         */
        final WindowCloseManager<JFrame> closeManager = new WindowCloseManager<JFrame>(JFrame.class) {
            @Override
            protected void addWindowCloseListener(final JFrame window) {
                window.addWindowListener(new WindowAdapter() {
                    @Override
                    public void windowClosing(WindowEvent e) {
                        if (shouldClose(window)) {
                            window.dispose();
                        }
                    }
                    @Override
                    public void windowClosed(WindowEvent e) {
                        windowHasClosed(window);
                    }
                });
            }
        };

        @Override
        public Window getDialogOwnerWindow() {
            return null;
        }
        @Override
        public Image getIconImage() {
            return null;
        }
        @Override
        public void errorMessage(String msg, String title) {
            // Any error reported to the host fails the test at once.
            throw new AssertionError(title + ": " + msg);
        }
        @Override
        public DesktopObject addDesktopObject(String identifier, Transformer<DesktopSupport, DesktopObject> creator) {
            DesktopObject object = creator.transform(this);
            addDesktopObject(object);
            return object;
        }
        @Override
        public JFrame addDesktopObject(DesktopObject object) {
            JFrame frame = new JFrame(object.getTitle());
            // With DO_NOTHING_ON_CLOSE, only the listener's dispose closes the frame, which lets
            // canClose refuse.
            frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
            frame.setJMenuBar(object.getJMenuBar());
            frame.add(object.getJPanel());
            frame.pack();
            // The frame is registered with both managers before it is shown, and post-open actions
            // run only once it is visible.
            closeManager.addWindow(object, frame);
            menuManager.addWindow(frame, object.getTitle());
            frame.setVisible(true);
            object.doPostOpenActions();
            return frame;
        }
        @Override
        public JFrame getWindowByIdentifier(Object identifier) {
            return closeManager.getWindowByIdentifier(identifier);
        }
        @Override
        public int getOpenWindowsCount() {
            return closeManager.getOpenWindows().size();
        }
    }

    static class Note extends JPanel implements DesktopObject {
        /**
         * Starts false, so canClose refuses until the test sets it.
         */
        boolean closable;
        Note(DesktopSupport support) {
            add(new JLabel("note"));
        }
        public JPanel getJPanel() { return this; }
        public String getTitle() { return "Note 1"; }
        public JMenuBar getJMenuBar() { return null; }
        public JToolBar getJToolBar() { return null; }
        public void doPostOpenActions() { }
        public boolean isClosable() { return true; }
        public boolean canClose() { return closable; }
        /**
         * Must match the identifier the test passes to getWindowByIdentifier.
         */
        public Object getWindowIdentifier() { return "note-1"; }
    }

    /** Open a desktop object, find it, follow its title in the menu, refuse then allow closing. */
    @Test
    public void openFindAndCloseDesktopWindow() throws Exception {
        Host host = new Host();
        SwingUtilities.invokeAndWait(() -> {
            Note note = (Note) host.addDesktopObject("note-1", Note::new);
            JFrame frame = host.getWindowByIdentifier("note-1");
            assertSame(frame, host.closeManager.getWindowFor(note));
            assertEquals(1, host.getOpenWindowsCount());
            // The menu item text tracks the frame's current title, not the title the frame was
            // added with.
            frame.setTitle("Renamed");
            assertEquals("Renamed", host.windowsMenu.getItem(0).getText());

            frame.setVisible(false);
            // Clicking the menu item brings the hidden frame back into view.
            host.windowsMenu.getItem(0).doClick();
            assertTrue(frame.isVisible());

            // This first close is refused because closable is still false, so the frame stays
            // displayable.
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            assertTrue(frame.isDisplayable());
            note.closable = true;
            frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
        });
        // dispose queues WINDOW_CLOSED on the event queue, so the listener runs only after the
        // first task; this second task sees the frame gone from the manager and from the menu.
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(0, host.getOpenWindowsCount());
            assertEquals(0, host.windowsMenu.getItemCount());
            assertFalse(host.closeManager.hasOpenWindows());
        });
    }
}
