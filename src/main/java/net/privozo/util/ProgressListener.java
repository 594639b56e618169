/*
 * Callbacks that name their source: progress started with a total, updated with a value, finished
 * with a success flag.
 */
package net.privozo.util;

import java.util.EventListener;

public interface ProgressListener extends EventListener {

  public void progressStarted(Object source, String message, int total);
  public void progressUpdate(Object source, String message, int progress);
  public void progressFinished(Object source, String message, boolean success);
}
