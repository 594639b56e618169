/*
 * Adds or closes histogram filter panels by HistId and registers listeners for filter control
 * events.
 */
package net.privozo.util.histo.ui;

import net.privozo.util.histo.table.HistId;

public interface FilterControl
{
	public void addFilterControlListener(FilterControlListener l);
	public void removeFilterControlListener(FilterControlListener l);
	public HistogramPanel addHistoPanel(HistId id);
	public void closeHistoPane(HistId id);
}
