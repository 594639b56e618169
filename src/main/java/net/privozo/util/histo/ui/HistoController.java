package net.privozo.util.histo.ui;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * Connects histogram panels to the table they filter.
 */
public interface HistoController {
  /**
  * The table whose rows are presently being filtered.
  */
  public JTable getTableBeingFiltered();

  /**
  * Create a JTable to display the given table model.
  */
  public JTable createJTable(TableModel tableModel);

  /**
  * The given histogram pane is closing.
  */
  public void closeHistogramPane(HistogramPanel pane);

  /**
  * The filter selection of the given histogram panel has changed.
  */
  public void filterSelectionChanged(HistogramPanel histogramPanel, int totalSelected, String noneSelected);
}
