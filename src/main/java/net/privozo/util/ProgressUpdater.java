/*
 * Drives a progress display: its message, min-to-max range, current value, and stop.
 */
package net.privozo.util;

public interface ProgressUpdater {
  public void setProgressString(String message);
  public void setProgressRange(final int min, final int max);
  public void setProgressValue(int value);
  public void stopProgress();
}
