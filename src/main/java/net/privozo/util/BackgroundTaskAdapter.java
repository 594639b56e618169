package net.privozo.util;

import java.util.concurrent.CancellationException;

/**
 * An {@link BackgroundTaskAdapter} provides simple implementations of the
 * cancellation and exception handlers: both print the stack trace to the
 * console, which can be overridden.
 */
public abstract class BackgroundTaskAdapter<F, P> extends BackgroundTask<F, P> {

    /**
     * Both arguments go unchanged to BackgroundTask; this class stays abstract, so subclasses must
     * still implement whatever BackgroundTask leaves abstract, and may override these handlers.
     */
    public BackgroundTaskAdapter(String name, boolean interruptFuture) {
        super(name, interruptFuture);
    }

    /**
     * Prints the stack trace for the {@link Throwable}.
     *
     * @see BackgroundTask#onException(java.lang.Throwable)
     */
    @Override
    public void onException(Throwable ex) {
        ex.printStackTrace();
    }

    /**
     * Prints the stack trace for the {@link CancellationException}.
     *
     * @param ex the {@link CancellationException} that caused the cancellation
     * @see BackgroundTask#onCancel(CancellationException)
     */
    @Override
    public void onCancel(CancellationException ex) {
        ex.printStackTrace();
    }
}
