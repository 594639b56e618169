package net.privozo.util.histo.ui;

import java.util.EventListener;

/**
* Notification of any change to a HistogramTableModel's subject bucket list - either
* additional buckets added, removed or changed. 
*/
public interface HistogramChangeListener extends EventListener {

  /**
   * obj identifies the source of the change.
   */
  public void histogramBucketsChanged(Object obj);
}
