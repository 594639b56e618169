package net.privozo.util.histo.table;

/**
 * Identifies a histogram by label and column.
 */
public interface HistId extends Comparable<HistId> {
	public String getLabel();
	/**
	 * The column can be null because it is an Integer rather than an int.
	 */
	public Integer getColumn();
	public Class<?> getColumnClass();
}
