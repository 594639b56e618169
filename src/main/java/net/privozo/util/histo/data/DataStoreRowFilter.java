/*
 * Selects rows by index; iteration consults it only while active.
 */
package net.privozo.util.histo.data;

public interface DataStoreRowFilter {
	boolean isActive();
	boolean shouldInclude(int i);
}
