package net.privozo.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * Test helper: finds showing dialogs and components, and clicks buttons on the event thread.
 */
public final class SwingDriver {

    private SwingDriver() {
    }

    /** Run on the event thread and return the result. */
    public static <T> T onEdt(java.util.concurrent.Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception ex) {
                error.set(ex);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    /**
     * Drag with the mouse from a point of one showing component to a point of another, in small
     * steps so the drag gesture and the drop target see it.
     */
    private static void drag(java.awt.Robot robot, Component from, java.awt.Point pFrom, Component to, java.awt.Point pTo)
            throws Exception {
        java.awt.Point a = onEdt(() -> { java.awt.Point p = new java.awt.Point(pFrom);
            SwingUtilities.convertPointToScreen(p, from); return p; });
        java.awt.Point b = onEdt(() -> { java.awt.Point p = new java.awt.Point(pTo);
            SwingUtilities.convertPointToScreen(p, to); return p; });
        robot.setAutoDelay(20);
        robot.mouseMove(a.x, a.y);
        robot.mousePress(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        for (int i = 1; i <= 20; i++) {
            robot.mouseMove(a.x + (b.x - a.x) * i / 20, a.y + (b.y - a.y) * i / 20);
        }
        robot.mouseMove(b.x + 1, b.y);
        robot.mouseMove(b.x, b.y);
        robot.mouseRelease(java.awt.event.InputEvent.BUTTON1_DOWN_MASK);
        Thread.sleep(300);
    }

    /**
     * Drag as {@link #drag} does, then wait up to 30 s for the outcome to arrive; where nothing arrived, drag once
     * more and wait again. The caller asserts on the outcome after. Robot.waitForIdle is not used: while a drop is
     * under way it can stall for 10 s.
     */
    public static void dragUntil(java.awt.Robot robot, Component from, java.awt.Point pFrom, Component to,
            java.awt.Point pTo, java.util.concurrent.Callable<Boolean> arrived) throws Exception {
        for (int gesture = 0; gesture < 2; gesture++) {
            drag(robot, from, pFrom, to, pTo);
            for (int i = 0; i < 300; i++) {
                if (onEdt(arrived)) {
                    return;
                }
                Thread.sleep(100);
            }
        }
    }

    /** Wait up to 10 s for a showing dialog whose title contains the text. */
    public static Dialog waitForDialog(String titlePart) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing() && ((Dialog) w).getTitle() != null
                        && ((Dialog) w).getTitle().contains(titlePart)) {
                    return (Dialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No dialog titled " + titlePart);
    }

    /** All components of the given type below root, in depth-first order. */
    public static <T extends Component> List<T> findAll(Container root, Class<T> type) {
        List<T> result = new ArrayList<>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                result.add(type.cast(c));
            }
            if (c instanceof Container) {
                result.addAll(findAll((Container) c, type));
            }
        }
        return result;
    }

    /** Find a component of the type, and with the text when it is a button, depth first. */
    public static <T extends Component> T find(Container root, Class<T> type, String buttonText) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (buttonText == null
                    || (c instanceof AbstractButton && buttonText.equals(((AbstractButton) c).getText())))) {
                return type.cast(c);
            }
            if (c instanceof Container) {
                T found = find((Container) c, type, buttonText);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Click the button with this text in the dialog, on the event thread. */
    public static void click(Container root, String buttonText) throws Exception {
        AbstractButton button = onEdt(() -> find(root, AbstractButton.class, buttonText));
        if (button == null) {
            throw new AssertionError("No button " + buttonText);
        }
        SwingUtilities.invokeAndWait(button::doClick);
    }

    /** From another thread: wait for the dialog, then click the button in it. */
    public static Thread clickLater(String titlePart, String buttonText) {
        Thread t = new Thread(() -> {
            try {
                click(waitForDialog(titlePart), buttonText);
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        t.setDaemon(true);
        t.start();
        return t;
    }
}
