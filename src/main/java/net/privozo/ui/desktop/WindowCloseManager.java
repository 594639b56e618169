package net.privozo.ui.desktop;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * This class keeps track of the windows opened for desktop objects and whether they may close.
 * 
 *
 * @param <T> the type of the window to keep track of
 */
public abstract class WindowCloseManager<T> {

    private final Class<T> windowClass;
    /**
     * The frames opened for each desktop object
     */
    private Map<DesktopObject, T> frameByDesktopObject = new HashMap<>();
    /**
     * The desktop object that each frame has been opened for
     */
    private Map<T, DesktopObject> desktopObjectByFrame = new HashMap<>();

    /**
     * Constructor
     * 
     * @param windowClass the class of the windows
     */
    public WindowCloseManager(Class<T> windowClass) {
        this.windowClass = windowClass;
    }

    public Class<T> getWindowClass() {
        return windowClass;
    }

    protected abstract void addWindowCloseListener(T window);

    /**
     * Both maps are filled before the close listener is added, so a close event raised for this
     * window finds it in either map.
     */
    public void addWindow(DesktopObject desktopObject, T window) {
        frameByDesktopObject.put(desktopObject, window);
        desktopObjectByFrame.put(window, desktopObject);

        addWindowCloseListener(window);
    }

    public T getWindowFor(DesktopObject desktopObject) {
        return frameByDesktopObject.get(desktopObject);
    }

    /**
     * This is a linear scan over the open objects. The first object whose identifier equals the
     * given one wins. A null argument, and objects without an identifier, never match.
     */
    public T getWindowByIdentifier(Object windowIdentifier) {
        if (windowIdentifier != null) {
            Set<DesktopObject> dsp = frameByDesktopObject.keySet();
            for (DesktopObject desktopObject : dsp) {
                Object ident = desktopObject.getWindowIdentifier();
                if (ident != null) {
                    if (windowIdentifier.equals(ident)) {
                        return frameByDesktopObject.get(desktopObject);
                    }
                }
            }
        }
        return null;
    }

    /**
     * If the desktop object says it can be closed then this will return <tt>true</tt>.  No desktop object is the
     * same as permission to close.
     * 
     * @param window the window that might close
     * @return whether the window may close
     */
    public boolean shouldClose(T window) {
        // A window that was never added, or has already closed, maps to null here and so may
        // always close.
        DesktopObject desktopObject = desktopObjectByFrame.get(window);
        return desktopObject == null || desktopObject.canClose();
    }

    public void windowHasClosed(T window) {
        // The removal is driven from the window side. An unknown or already closed window leaves
        // both maps untouched.
        DesktopObject desktopObject = desktopObjectByFrame.remove(window);

        if (desktopObject != null) {
            frameByDesktopObject.remove(desktopObject);
        }
    }

    public Collection<T> getOpenWindows() {
        // This is the live key view of the map, not a copy, so it shrinks as windows close.
        return desktopObjectByFrame.keySet();
    }

    public boolean hasOpenWindows() {
        return !frameByDesktopObject.isEmpty();
    }

}
