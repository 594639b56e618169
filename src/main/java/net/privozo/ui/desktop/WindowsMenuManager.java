/*
 * Keeps a Swing menu with one item per registered window. addWindow creates the item, links it
 * both ways to the window and attaches the listeners. Choosing an item looks up its window and
 * brings it forward, restoring a Frame from minimized. When the window reports it has closed, its
 * item is dropped from the menu and from both maps. If the window's class has a public getTitle
 * returning String, the item's text also follows later "title" property changes.
 */
package net.privozo.ui.desktop;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * Manages the contents of a Windows menu
 * 
 *
 */
public class WindowsMenuManager {

    /**
     * Kept as exact inverses of each other; every add and remove touches both, and getWindowCount
     * relies on windowByMenuItem alone.
     */
    private Map<Window, JMenuItem> menuItemByWindow = new HashMap<>();
    private Map<JMenuItem, Window> windowByMenuItem = new HashMap<>();
    private JMenu windowsMenu;

    public WindowsMenuManager(JMenu windowsMenu) {
        this.windowsMenu = windowsMenu;
    }

    public int getWindowCount() {
        return windowByMenuItem.size();
    }

    public void addWindow(final Window window, String title) {

        JMenuItem windowsMenuItem = new JMenuItem(title);
        windowsMenuItem.addActionListener(windowsMenuActionListener);

        menuItemByWindow.put(window, windowsMenuItem);
        windowByMenuItem.put(windowsMenuItem, window);

        windowsMenu.add(windowsMenuItem);

        // One shared listener serves every window; it finds the menu item again through
        // menuItemByWindow.
        window.addWindowListener(windowCloseListener);

        try {
            // java.awt.Window itself has no getTitle (Frame and Dialog do), so it is looked up by
            // reflection; when absent, the item keeps the title passed in.
            Method getTitle = window.getClass().getMethod("getTitle");
            if (String.class.equals(getTitle.getReturnType()) && Modifier.isPublic(getTitle.getModifiers())) {
                window.addPropertyChangeListener("title", new TitleChangePropertyChangeListener(window, getTitle, windowsMenuItem));
            }
        } catch (NoSuchMethodException ex) {
        }
    }

    /**
     * This is used when a window has been minimized or is not visible. We want to restore
     * the frame from minimized and bring it to the front.
     */
    private void restoreFrame(Frame frame) {
        if (!frame.isVisible()) {
            frame.setVisible(true);
        }
        // Showing the frame first matters because a hidden frame is not brought forward by
        // setState or toFront.
        frame.setState(Frame.NORMAL);
        frame.toFront();
    }

    private final ActionListener windowsMenuActionListener = new ActionListener() {
        @Override
        public void actionPerformed(ActionEvent e) {

            JMenuItem menuItem = (JMenuItem) e.getSource();
            Window window = windowByMenuItem.get(menuItem);

            // Only Frame has setState, so other windows are just shown and raised.
            if (window instanceof Frame) {
                restoreFrame((Frame) window);
            } else {
                window.setVisible(true);
                window.toFront();
            }
        }
    };

    private final WindowListener windowCloseListener = new WindowAdapter() {
        @Override
        public void windowClosed(WindowEvent e) {
            Window window = (Window) e.getWindow();

            // A null result means the window was never added or was already removed, so a repeated
            // closed event changes nothing.
            JMenuItem menuItem = menuItemByWindow.remove(window);
            if (menuItem != null) {
                windowsMenu.remove(menuItem);
                windowByMenuItem.remove(menuItem);
            }
        }
    };

    class TitleChangePropertyChangeListener implements PropertyChangeListener {

        private Window window;
        private Method getTitleMethod;
        private JMenuItem menuItem;

        TitleChangePropertyChangeListener(Window window, Method getTitleMethod, JMenuItem menuItem) {
            this.window = window;
            this.getTitleMethod = getTitleMethod;
            this.menuItem = menuItem;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            try {
                // The title is read from the window itself rather than from the event; a null
                // title leaves the text as it was.
                Object title = getTitleMethod.invoke(window);
                if (title != null) {
                    menuItem.setText(title.toString());
                }
            } catch (IllegalAccessException | InvocationTargetException ex) {
                // Ignore it.  At least we tried.
            }
        }
    }
}
