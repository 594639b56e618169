package net.privozo.util;

import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.function.Consumer;

/**
 * A job for a {@link BackgroundRunner}: generateResult runs on a background thread and may publish
 * partial results, which reach processPartial on the event thread; then exactly one of
 * onTaskComplete, onInterrupt, onException or onCancel is called there.
 *
 * @param <F> type of the final result
 * @param <P> type of the partial results
 */
public abstract class BackgroundTask<F, P> {
    private final String message;
    private final boolean interruptFuture;

    /**
     * @param message the text shown while the task runs
     * @param interruptFuture whether the task may be cancelled by interrupting its thread; the
     * runner then offers a cancel button
     */
    public BackgroundTask(String message, boolean interruptFuture) {
        this.message = message;
        this.interruptFuture = interruptFuture;
    }

    public String getMessage() {
        return message;
    }

    /** @return whether the user may cancel the task, as given to the constructor */
    public boolean getCanCancel() {
        return interruptFuture;
    }

    /**
     * Called on the event thread before the task starts.
     *
     * @return false to drop the task without running it
     */
    public boolean onTaskStart() {
        return true;
    }

    /**
     * Does the work on a background thread.
     *
     * @param publisher takes partial results, which are handed to processPartial
     */
    public abstract F generateResult(Consumer<P> publisher) throws Exception;

    /** Receives the partial results published since the last call; does nothing by default. */
    public void processPartial(List<P> partials) {
    }

    /** Receives the result of generateResult. */
    public abstract void onTaskComplete(F result);

    /** Called when the wait for the result was interrupted; does nothing by default. */
    public void onInterrupt(InterruptedException ex) {
    }

    /** Called with what generateResult threw. */
    public abstract void onException(Throwable ex);

    /** Called when the task was cancelled. */
    public abstract void onCancel(CancellationException ex);
}
