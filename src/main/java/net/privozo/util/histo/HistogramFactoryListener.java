/*
 * Callbacks telling listeners that a histogram with a given id has started building, and later
 * handing over its finished table model.
 */
package net.privozo.util.histo;

import java.util.EventListener;

import net.privozo.util.histo.table.HistId;
import net.privozo.util.histo.table.HistogramTableModel;

public interface HistogramFactoryListener extends EventListener {

	void startBuildingHistogram( Object source, HistId histogramId );

	void finishBuildingHistogram( Object source, HistId histogramId, HistogramTableModel<?> builtHistogramModel );

}
