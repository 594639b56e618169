package net.privozo.util;

/** Receives status and error messages for display.
 */
public interface StatusInfo {
    public void setMessage(String message);
    /**
     * The error counterpart of setMessage.
     */
    public void setError(String message);
}
