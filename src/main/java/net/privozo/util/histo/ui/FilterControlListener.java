/*
 * Callback contract for changes to a collection of histogram panels, and for histogram panels
 * being added to or removed from a table.
 */
package net.privozo.util.histo.ui;

import java.util.Collection;
import java.util.EventListener;

import javax.swing.JTable;

public interface FilterControlListener extends EventListener {
	
	public void filtersChanged(Object source, Collection<HistogramPanel> filters);
	
	/**
	 * Both panel callbacks pass the affected JTable along with the panel.
	 */
	public void histogramPanelAdded(Object source, JTable table, HistogramPanel panel);

	public void histogramPanelRemoved(Object source, JTable table, HistogramPanel panel);
	
}
