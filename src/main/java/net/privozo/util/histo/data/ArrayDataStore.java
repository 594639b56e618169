/*
 * Data store backed by the given array reference, iterated in index order with no copying.
 */
package net.privozo.util.histo.data;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ArrayDataStore<N> extends AbstractDataStore<N> {
	private N[] data;

	public ArrayDataStore(String name, N[] data) {
		super(name);
		this.data = data;
	}

	
	public N getValueAt(int index) {
		return data[index];
	}

	protected Iterator<N> getIteratorImpl() {
		return new Iterator<N>() {
			int index = 0;
			public boolean hasNext() { return index < data.length; }
			public N next() {
				// Past the end the iterator throws NoSuchElementException rather than returning
				// null.
				if (index >= data.length) {
					throw new NoSuchElementException();
				} else {
					return data[index++];
				}
			}
			public void remove() { throw new UnsupportedOperationException(); }
		};
	}


}
