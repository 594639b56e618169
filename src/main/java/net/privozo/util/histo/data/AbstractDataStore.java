/*
 * Base data store that keeps a name, an optional row filter and change listeners. Subclasses
 * supply getIteratorImpl and getValueAt; iterator() wraps the subclass iterator in a
 * RowFilterIterator whenever a filter is set and active, so filtering happens during iteration
 * while getValueAt stays unfiltered.
 */
package net.privozo.util.histo.data;

import java.util.Iterator;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

public abstract class AbstractDataStore<T> implements DataStore<T> {

	/**
	 * Debug tracing is on when the system property named after this class plus .DEBUG is true.
	 */
	private static final boolean ADS_DEBUG = Boolean.getBoolean(AbstractDataStore.class.getName() + ".DEBUG");

	/**
	 * Creates an instance of this with the given name.
	 * @param name the description or name of the data source
	 */
	public AbstractDataStore(String name) { this.name = name; }
	protected final String name;
	
	public String getDataStoreName() { return name; }
	
	public Object getRawValueAt(int index) { return getValueAt(index); }
	
	public String toString() { return getClass().getName() + '[' + name + ']'; }
	
	
	
	// Row Filter mechanism
	
	public void setDataStoreRowFilter(DataStoreRowFilter df) { rowFilter = df; fireStateChanged(); }
	public DataStoreRowFilter getDataStoreRowFilter() { return rowFilter; }
	private DataStoreRowFilter  rowFilter;
	
	
	
	
	
	// Event firing mechanism for the ChangeListeners...
	protected EventListenerList listenerList = new EventListenerList();
	/**
	 * Created on the first addChangeListener, so it is set whenever a listener exists; one event
	 * object is reused.
	 */
	private ChangeEvent changeEvent = null;
	public void addChangeListener(ChangeListener l) {
		if (changeEvent == null) { changeEvent = new ChangeEvent(this); }
		listenerList.add(ChangeListener.class, l);
	}
	public void removeChangeListener(ChangeListener l) { listenerList.remove(ChangeListener.class, l); }
	/**
	 * EventListenerList stores class and listener in alternating slots, hence the step of two from
	 * the last pair.
	 */
	protected void fireStateChanged() {
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length-2; i>=0; i-=2) {
			if (listeners[i]==ChangeListener.class) { ((ChangeListener)listeners[i+1]).stateChanged(changeEvent); }
		}
	}

	
	
	
	public final Iterator<T> iterator() {
		Iterator<T> iter = getIteratorImpl();
		
		// isActive is checked on each call, so a filter can be switched off without removing it.
		if (rowFilter != null && rowFilter.isActive()) { iter = new RowFilterIterator(rowFilter, iter); }

		return iter;
	}
	protected abstract Iterator<T> getIteratorImpl();
	/**
	 * Reads one element ahead so hasNext answers from the cached result; the constructor primes
	 * the first match.
	 */
	class RowFilterIterator implements Iterator<T> {

	    RowFilterIterator(DataStoreRowFilter filter, Iterator<T> wrapped) {
	    	this.filter = filter;
	    	this.wrapped = wrapped;
	    	setNext();
	    }
	    
	    
		private T nextValue;
		private boolean nextAvailable = false;
		private final DataStoreRowFilter filter;
		private final Iterator<T> wrapped;
		private void setNext() {
			if (ADS_DEBUG) { System.out.println("------- Entering " + getClass().getName() + '.' + name + ".setNext:"); }
			nextAvailable = false;
			nextValue = null;
			Object nxtVal = null;
			while (wrapped.hasNext()) {
				nxtVal = wrapped.next();
				// Counts every wrapped element from 0, so the filter sees unfiltered positions:
				// with a,b,c,d and a filter keeping even rows, iteration yields a then c.
				row++;
				if (ADS_DEBUG) { System.out.println("\tchecking row=" + row + " with value=" +  nxtVal); }
				if (filter.shouldInclude(row)) {
					nextAvailable = true;
					nextValue = (T)nxtVal;
					break;
				}
			}
			if (ADS_DEBUG) { System.out.println("---- Exiting " + name + ".setNext: returning with nextAvailable=" + nextAvailable + " nv=" + nextValue); }
		}

		
		
		public boolean hasNext() { return nextAvailable; }
		
		
		private int row = -1;
		/**
		 * Returns the cached match after advancing to the next one.
		 */
		public T next() {
			Object current = nextValue;
			setNext();
			return (T)current;
		}

		public void remove() { throw new  UnsupportedOperationException(); }
		
	}
}
