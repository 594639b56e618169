package net.privozo.ui.desktop;

import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * Something that can be shown in its own window on the desktop of a host program.
 * The host asks it for its panel, title, menu bar and tool bar when it opens the window.
 */
public interface DesktopObject {

    /** @return the panel to show as the window contents */
    public JPanel getJPanel();

    /** @return the window title */
    public String getTitle();

    /** @return the menu bar for the window, or null for none */
    public JMenuBar getJMenuBar();

    /** @return the tool bar for the window, or null for none */
    public JToolBar getJToolBar();

    /** Called once the window has been opened. */
    public void doPostOpenActions();

    /** @return whether the window gets a close control at all */
    public boolean isClosable();

    /** @return whether the window may close now */
    public boolean canClose();

    /**
     * @return an identifier used to find an already open window for the same thing, or null
     * @see WindowCloseManager#getWindowByIdentifier(Object)
     */
    public Object getWindowIdentifier();
}
