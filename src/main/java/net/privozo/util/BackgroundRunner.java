package net.privozo.util;

/**
 * Runs BackgroundTasks off the calling thread, showing their progress and taking cancel requests.
 */
public interface BackgroundRunner extends ProgressUpdater, CancelChecker {
    /** Starts the task; its callbacks say how it ends. */
    public void runBackgroundTask(BackgroundTask<?, ?> task);
    /** Cancels the task if it is running; a task that is not running is ignored. */
    public void cancelBackgroundTask(BackgroundTask<?, ?> task, boolean mayInterruptIfRunning);
}
