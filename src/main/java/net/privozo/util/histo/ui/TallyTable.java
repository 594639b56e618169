package net.privozo.util.histo.ui;

/**
A tally table is a model which has the ability to return what the "value" of
being rendered within a particular row is; ie, the label, and how many times it occurs
within a data set.
*/
public interface TallyTable {
	/**
	 * Number of tally rows.
	 */
	public int getTallyRowCount();
	/**
	 * Label of the given row.
	 */
	public String getTallyLabel(int row);
	/**
	 * How often that row's label occurs.
	 */
	public int getTallyCount(int row);
}
