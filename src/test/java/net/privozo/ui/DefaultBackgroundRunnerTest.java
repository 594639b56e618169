/*
 * Runs BackgroundTask instances through a DefaultBackgroundRunner whose blocking pane is installed
 * as a frame's glass pane. The tests check which thread each callback runs on, that the pane
 * blocks while a task runs and unblocks afterwards, that the pane's Cancel button reaches
 * onCancel, and that focus can return to the window once the pane is unblocked. Each test shows a
 * fresh frame first, and the frame is disposed after it. The waits use latches or polling with
 * time limits rather than fixed timing.
 */
package net.privozo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import net.privozo.ui.widget.BlockingPane;
import net.privozo.util.BackgroundTask;

public class DefaultBackgroundRunnerTest {

    /**
     * JUnit creates a new instance for each test, so each test gets its own runner; its blocking
     * pane goes into the frame that showFrame builds.
     */
    private final DefaultBackgroundRunner runner = new DefaultBackgroundRunner("Test", null);
    private JFrame frame;

    private void showFrame() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame("Runner");
            // The pane must be the glass pane so that blocking covers the frame and its Cancel
            // button can be clicked.
            frame.setGlassPane(runner.getBlockingPane());
            frame.setSize(300, 200);
            frame.setVisible(true);
        });
    }

    @After
    public void closeFrame() throws Exception {
        SwingUtilities.invokeAndWait(() -> frame.dispose());
    }

    /** The task runs in the background, partials and result arrive on the event thread. */
    @Test
    public void runsTaskWithPartialResults() throws Exception {
        showFrame();
        List<Integer> partials = new ArrayList<>();
        List<String> result = new ArrayList<>();
        List<Boolean> blockedWhileRunning = new ArrayList<>();
        // Every end callback counts down, so a failure or a cancel also releases the wait instead
        // of hanging until the timeout; the checks on result then tell the outcomes apart.
        CountDownLatch done = new CountDownLatch(1);
        runner.runBackgroundTask(new BackgroundTask<String, Integer>("Counting", false) {
            @Override
            public String generateResult(Consumer<Integer> publisher) throws Exception {
                assertFalse(SwingUtilities.isEventDispatchThread());
                for (int i = 1; i <= 3; i++) {
                    publisher.accept(i);
                }
                // Recorded on the worker while the task is still running, to show the pane blocks
                // during generateResult.
                blockedWhileRunning.add(runner.getBlockingPane().isBlocking());
                return "counted";
            }
            @Override
            public void processPartial(List<Integer> chunk) {
                assertTrue(SwingUtilities.isEventDispatchThread());
                partials.addAll(chunk);
            }
            @Override
            public void onTaskComplete(String value) {
                result.add(value);
                done.countDown();
            }
            @Override
            public void onException(Throwable ex) {
                done.countDown();
            }
            @Override
            public void onCancel(CancellationException ex) {
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        runner.waitForBackgroundToFinish();
        // An empty task on the event thread runs after the events queued before it, so the partial
        // chunks and the unblock have been handled before the asserts.
        SwingUtilities.invokeAndWait(() -> { });
        assertEquals("[counted]", result.toString());
        assertEquals("[1, 2, 3]", partials.toString());
        assertEquals("[true]", blockedWhileRunning.toString());
        assertFalse(runner.getBlockingPane().isBlocking());
    }

    /** The blocking pane's Cancel button cancels the task and its onCancel runs. */
    @Test
    public void cancelButtonReachesTask() throws Exception {
        showFrame();
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch cancelled = new CountDownLatch(1);
        runner.runBackgroundTask(new BackgroundTask<String, Object>("Waiting", true) {
            @Override
            public String generateResult(Consumer<Object> publisher) throws Exception {
                started.countDown();
                // Sleeps long enough that only a cancel can end the task within the five-second
                // wait below.
                Thread.sleep(30000);
                return "too late";
            }
            @Override
            public void onTaskComplete(String value) {
            }
            @Override
            public void onException(Throwable ex) {
            }
            @Override
            public void onCancel(CancellationException ex) {
                cancelled.countDown();
            }
        });
        assertTrue(started.await(10, TimeUnit.SECONDS));
        BlockingPane pane = runner.getBlockingPane();
        // Clicking Cancel must set isCancelRequested and lead to onCancel; the pane state is then
        // checked on the event thread, where it changes.
        SwingDriver.click(pane, "Cancel");
        assertTrue(cancelled.await(5, TimeUnit.SECONDS));
        assertTrue(runner.isCancelRequested());
        SwingUtilities.invokeAndWait(() -> assertFalse(pane.isBlocking()));
    }

    /** Once the pane is unblocked, focus can leave its Cancel button for the window's fields. */
    @Test
    public void focusLeavesCancelAfterUnblock() throws Exception {
        showFrame();
        BlockingPane pane = runner.getBlockingPane();
        JTextField field = SwingDriver.onEdt(() -> (JTextField) frame.getContentPane().add(new JTextField(10)));
        JButton cancel = SwingDriver.onEdt(() -> SwingDriver.find(pane, JButton.class, "Cancel"));
        SwingUtilities.invokeAndWait(() -> {
            frame.validate();
            pane.block("Working", true);
        });
        // Waits up to about five seconds, 50 polls of 100 ms, for Cancel to take focus after the
        // pane blocks.
        for (int i = 0; i < 50 && !SwingDriver.onEdt(cancel::isFocusOwner); i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(() -> {
            pane.unblock();
            // The focus request goes in the same event-thread step as unblock, and the poll below
            // waits for focus to land on the field.
            field.requestFocusInWindow();
        });
        for (int i = 0; i < 50 && !SwingDriver.onEdt(field::isFocusOwner); i++) {
            Thread.sleep(100);
        }
        assertTrue(SwingDriver.onEdt(field::isFocusOwner));
    }
}
