/*
 * Holds a provider of Date rows for a time-of-day plot. Setting a provider moves a change listener
 * from the old provider to the new one and scans the new provider's dates for the earliest and
 * latest non-null values. AbstractRowDataProvider supplies change-listener bookkeeping, and
 * DateRowDataProvider serves rows from a List of Dates.
 */
package net.privozo.util.histo.ui;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public class TimeOfDayPlot extends JComponent {
  TimeOfDayPlot(){
    rowDataProvider = null;

    changeListener = new ChangeListener(){
      public void stateChanged(ChangeEvent changeEvent){
      }
    };
  }

  public void setRowDataProvider(RowDataProvider<Date> provider){
    // Unhooks the listener from the previous provider so that provider's later changes no longer
    // reach this plot.
    if (this.rowDataProvider != null){
      this.rowDataProvider.removeChangeListener(changeListener);
    }

    this.rowDataProvider = provider;

    if (this.rowDataProvider != null){
      this.rowDataProvider.addChangeListener(changeListener);
      // The scan runs only for a non-null provider; passing null just detaches the current one.
      rescanData();
    }
  }

  private void rescanData(){
    Date earliest = null;
    Date latest = null;

    // Null dates are skipped, and the first non-null date seeds both the earliest and latest
    // values.
    for (Date d : rowDataProvider){
      if (d != null){
        if (earliest == null){
          earliest = d;
          latest = d;
        } else {
          // Comparisons are strict, so a date equal to the current earliest or latest replaces
          // neither.
          if (d.before(earliest)){
            earliest = d;
          }
          if (latest.before(d)){
            latest = d;
          }
        }
      }
    }
  }

  /**
   * Data consists of plotting a number of occurances on a time of day basis.
   */
  public interface RowDataProvider<T> extends Iterable<T> {
    public int getRowCount();
    public T getRowValueAt(int row);

    public void addChangeListener(ChangeListener listener);
    public void removeChangeListener(ChangeListener listener);

    public Iterator<T> iterator();
  }

  public abstract static class AbstractRowDataProvider<T> implements RowDataProvider<T> {
    private final EventListenerList listenerList = new EventListenerList();
    private ChangeEvent changeEvent;

    public void addChangeListener(ChangeListener listener){
      listenerList.add(ChangeListener.class, listener);
    }

    public void removeChangeListener(ChangeListener listener){
      listenerList.remove(ChangeListener.class, listener);
    }

    protected void fireStateChanged(){
      Object[] o = listenerList.getListenerList();
      for (int i = o.length-2; i>=0; i-=2){
        if (o[i] == ChangeListener.class) {
          // One ChangeEvent, with this provider as its source, is created on first use and reused
          // for every later notification.
          if (changeEvent == null){
            changeEvent = new ChangeEvent(this);
          }
          ((ChangeListener)o[i+1]).stateChanged(changeEvent);
        }       
      }
    }
  }

  public static class DateRowDataProvider extends AbstractRowDataProvider<Date> {
    private List<Date> dates;

    /**
     * Keeps the given list and reads through it, so the row count, row values and iterator all
     * reflect that list.
     */
    DateRowDataProvider(List<Date> dates){
      this.dates = dates;
    }

    public int getRowCount() {
      return dates.size();
    }

    public Date getRowValueAt(int row) {
      return dates.get(row);
    }

    public Iterator<Date> iterator() {
      return dates.iterator();
    }
  }

  private RowDataProvider<Date> rowDataProvider;
  private ChangeListener changeListener;
}
