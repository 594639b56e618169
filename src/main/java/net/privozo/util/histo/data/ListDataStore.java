package net.privozo.util.histo.data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class ListDataStore<T> extends AbstractDataStore<T> {
	
	private final List<T> list;

	/**
	 * Creates an instance of this with the given name and collection data.
	 * @param name
	 * @param coll
	 */
	public ListDataStore(String name, Collection<T> coll) {
		super(name);
		
		// A List is used directly, so later changes to it show through. Any other collection is
		// copied once in its iteration order.
		if (coll instanceof List) {
			list = (List<T>)coll;
		} else {
			list = new ArrayList<T>(coll);
		}
	}

	protected Iterator<T> getIteratorImpl() {
		return list.iterator();
	}

	public T getValueAt(int index) {
		return list.get(index);
	}

	
}
