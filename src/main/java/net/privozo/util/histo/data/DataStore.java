package net.privozo.util.histo.data;

import javax.swing.event.ChangeListener;

/**
 * A named, iterable source of histogram values. Iteration and index access are separate paths: the
 * stores here apply the row filter only while iterating, so getValueAt and getRawValueAt reach
 * every row by its unfiltered index. Listeners are notified when the filter or data change.
 */
public interface DataStore<T> extends Iterable<T> {

	/**
	 * Retrieves the data store's name.
	 * @return the name of the data source
	 */
	String getDataStoreName();
	
	
	/**
	 * Adds the specified <code>ChangeListener</code> to catch changes in the
	 * historam data.
	 * @param cl the <code>ChangeListener</code> to register 
	 * @see #removeChangeListener(ChangeListener)
	 */
	void addChangeListener(ChangeListener cl);

	/**
	 * Removes the <code>ChangeListener</code>s from this <code>DataStore</code>.
	 * @param cl the <code>ChangeListener</code> to remove
	 * @see #addChangeListener(ChangeListener)
	 */
	void removeChangeListener(ChangeListener cl);

	/**
	 * Sets the given <code>DataStoreRowFilter</code> to determine which values to 
	 * omit and which to include.  When this changes, an event should be fired via the
	 * {@link ChangeListener} mechanism defined via the {@link #addChangeListener(ChangeListener)}.
	 * As an example, a filter might exclude <code>null</code> values when 
	 * rendering but include them in model ops to keep them "balanced"
	 * between two data stores so that they may be compared in a sane
	 * graphical envrionment.
	 * @param df  the <code>DataStoreRowFilter</code> to define how to filter out any data
	 * @see #getDataStoreRowFilter()
	 */
	void setDataStoreRowFilter(DataStoreRowFilter df);
	
	
	/**
	 * Retrieves the currently set {@link DataStoreRowFilter} used to determine which values to 
	 * omit and which to include.   
	 * @return the {@link DataStoreRowFilter} used to define how to filter out any data
	 * @see #setDataStoreRowFilter(DataStoreRowFilter)
	 */
	DataStoreRowFilter getDataStoreRowFilter();
	
	
	/**
	 * Retrieves the value at the given index.  This might be a row (typically), but
	 * could be a column as well.
	 * @param index  the index or row to retrieve
	 * @return the value at the given
	 */
	T getValueAt(int index);
	
	
	/** just like getValueAt, but returns the actual element even if filtered */
	Object getRawValueAt(int index);

}
