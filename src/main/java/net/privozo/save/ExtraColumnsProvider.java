package net.privozo.save;

import java.util.List;

/** An interface for providing extra columns for a row - generally these
 * are to be added to the end of each row of values. */
public interface ExtraColumnsProvider {
	
	/**
	 * Headings are written once and values are added for each row, both in position order, so the
	 * two lists line up column by column.
	 */
	public List<String> getExtraColumnHeadings();
	public List<String> getExtraOutputColumnValues(int rowIndex);

}
