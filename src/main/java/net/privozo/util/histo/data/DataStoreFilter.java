/*
 * Single-method predicate deciding whether a data value is accepted.
 */
package net.privozo.util.histo.data;

public interface DataStoreFilter<T> {
	boolean accept(T data);
}
