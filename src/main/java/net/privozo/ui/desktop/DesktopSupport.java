package net.privozo.ui.desktop;

import java.awt.Image;
import java.awt.Window;

/**
 * The services a host program offers to the desktop objects and dialogs it opens.
 * It is implemented by the program that uses this library.
 */
public interface DesktopSupport {

    /** @return the window that dialogs should be owned by, or null */
    public Window getDialogOwnerWindow();

    /** @return the icon image for new windows, or null */
    public Image getIconImage();

    /**
     * Show an error message to the user.
     * @param msg the message
     * @param title the dialog title
     */
    public void errorMessage(String msg, String title);
}
