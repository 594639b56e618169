package net.privozo.ui.desktop;

import org.apache.commons.collections15.Transformer;

/**
 * The general utility methods for opening windows for desktop objects.
 * 
 *
 * @param <T> the type of windows that are managed
 */
public interface WindowOpener<T> {

    /**
     * The creator turns a DesktopSupport into the DesktopObject that is returned.
     */
    public DesktopObject addDesktopObject(String identifier, Transformer<DesktopSupport, DesktopObject> creator);

    public T addDesktopObject(DesktopObject desktopObject);

    public T getWindowByIdentifier(Object identifier);

    /**
     * @return the number of open windows
     */
    public int getOpenWindowsCount();

}
