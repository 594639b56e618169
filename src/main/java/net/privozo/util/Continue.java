package net.privozo.util;

/**
 * What a visitor returns after each item: go on, stop, or stop because of an error.
 */
public final class Continue {
    /** Go on with the next item. */
    public static final Continue CONTINUE = new Continue(true, null);
    /** Stop without an error. */
    public static final Continue STOP = new Continue(false, null);

    public final boolean shouldContinue;
    /** The error that stopped the visit, or null. */
    public final Throwable error;

    private Continue(boolean shouldContinue, Throwable error) {
        this.shouldContinue = shouldContinue;
        this.error = error;
    }

    /** @return a result that stops the visit because of the given error */
    public static Continue error(Throwable error) {
        return new Continue(false, error);
    }

    @Override
    public String toString() {
        return error != null ? "ERROR: " + error : shouldContinue ? "CONTINUE" : "STOP";
    }
}
