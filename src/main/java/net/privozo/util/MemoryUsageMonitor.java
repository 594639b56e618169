/*
 * Keeps a text summary of JVM heap use and refreshes it every two seconds on a daemon thread,
 * notifying registered ChangeListeners after each refresh. The summary is built once in the
 * constructor, so getMemoryUsage has a value before the first tick. Listeners run on the monitor
 * thread, and all of them get the same event object.
 */
package net.privozo.util;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class MemoryUsageMonitor {
  private final Thread memoryMonitor;
  private final EventListenerList listenerList = new EventListenerList();
  private final ChangeEvent event = new ChangeEvent(this);
  /**
   * Volatile because the monitor thread writes it while other threads read it.
   */
  private volatile String memoryUsage;

  public MemoryUsageMonitor() {
    // Initialize memoryUsage before starting monitor
    updateMemoryUsage();

    memoryMonitor = new Thread(new Runnable() {
      @Override
      public void run() {
        while (true) {
          updateMemoryUsage();
          ChangeListener[] changeListeners = listenerList.getListeners(ChangeListener.class);
          // An exception from one listener is printed and does not stop the other listeners or the
          // loop.
          for (ChangeListener changeListener : changeListeners) {
            try {
              changeListener.stateChanged(event);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          try {
            Thread.sleep(2000);
          } catch (InterruptedException e) {
          }
        }
      }
    });
    memoryMonitor.setDaemon(true);
    memoryMonitor.start();
  }

  public String getMemoryUsage() {
    return memoryUsage;
  }

  private void updateMemoryUsage() {
    Runtime runtime = Runtime.getRuntime();
    long current = runtime.totalMemory(); // current memory allocated from OS
    long free = runtime.freeMemory(); // unused memory allocated from OS
    long max = runtime.maxMemory(); // max we can ever allocate

    // Calculate used memory and percent of max memory used
    long used = current - free;
    // Measured against the maximum heap, not the current allocation: 256 MB used of a 1024 MB max
    // gives 25.00%.
    double usedPercentage = 100.0 * used / max;

    StringBuilder sb = new StringBuilder();
    sb.append("Mem: ");
    sb.append(String.format("%.1fMb used of %.1fMb = %5.2f%%", bytesToMegabytes(used), bytesToMegabytes(max), usedPercentage));
    // Only report the current allocation when the JVM has a max limit
    if (max != Long.MAX_VALUE) {
      sb.append(String.format(" current=%.1fMb", bytesToMegabytes(current)));
    }

    memoryUsage = sb.toString();
  }

  private static final double MEGABYTE = 1024 * 1024;

  private double bytesToMegabytes(long bytes) {
    return bytes / MEGABYTE;
  }

  public void addChangeListener(ChangeListener l) {
    listenerList.add(ChangeListener.class, l);
  }
  public void removeChangeListener(ChangeListener l) {
    listenerList.remove(ChangeListener.class, l);
  }
}
