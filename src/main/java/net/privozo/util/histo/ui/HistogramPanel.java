/*
 * Declares what a histogram panel exposes: its name and component, the HistId and column it views,
 * its current table model, whether it can be removed, its filter state and membership test, and a
 * row-filter setter.
 */
package net.privozo.util.histo.ui;

import java.awt.Component;

import net.privozo.util.histo.data.DataStoreRowFilter;
import net.privozo.util.histo.table.HistId;
import net.privozo.util.histo.table.HistogramTableModel;

public interface HistogramPanel {
  public String getPanelName();

  public Component getPanelComponent();

  public HistId getIdBeingViewed();

  public int getColumnBeingViewed();

  public HistogramTableModel<?> getCurrentlySelectedHistogramTableModel();

  public boolean isRemoveable();
  
  public boolean isFilterActive();

  public boolean isValueContainedInSelectedFilters(Object object);

  public void setDataStoreRowFilter(DataStoreRowFilter filter);
}
