package net.privozo.util;

/** Lets a long-running job ask whether it should stop. */
public interface CancelChecker {
    /** @return true once the user or the caller has asked to cancel */
    public boolean isCancelRequested();
}
