/*
 * Presents another data store with each value passed through a Transformer. Row filters are stored
 * on and applied by the underlying store, and its change events are re-fired to this store's
 * listeners.
 */
package net.privozo.util.histo.data;

import java.util.Iterator;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.commons.collections15.Transformer;

public class TransformingDataStore<D,B> extends AbstractDataStore<B> {
	
	private Transformer<D, B> transformer;
	private DataStore<D> raw_ds;

	public TransformingDataStore(String name, DataStore<D> raw_ds, Transformer<D, B> transformer) {
		super(name);
		this.raw_ds = raw_ds;
		this.transformer = transformer;
		this.raw_ds.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent event) {
				fireStateChanged();
			}
		});
		
	}

	
	
	
	/**
	 * Delegating leaves this store's own filter unset, so iterator() does not filter again on top
	 * of the underlying store's filtering.
	 */
	public void setDataStoreRowFilter(DataStoreRowFilter df) {
		raw_ds.setDataStoreRowFilter(df);
	}
	
	public DataStoreRowFilter getDataStoreRowFilter() {
		return raw_ds.getDataStoreRowFilter();
	}
	
	public B getValueAt(int index) {
		D rawValue = raw_ds.getValueAt(index);
		return transformer.transform(rawValue);
	}

	/**
	 * Returns the untransformed value from the underlying store.
	 */
	public Object getRawValueAt(int index) { return raw_ds.getValueAt(index); }
	
	
	protected Iterator<B> getIteratorImpl() { return new D2Biterator(raw_ds.iterator()); }
	class D2Biterator implements Iterator<B> {
		private Iterator<D> dtiter;

		D2Biterator(Iterator<D> dtiter) {
			this.dtiter = dtiter;
		}
		
		public boolean hasNext() { return dtiter.hasNext(); }

		public B next() {
			D td = dtiter.next() ;
			return transformer.transform(td);
		}

		public void remove() { dtiter.remove(); }
	}
}
