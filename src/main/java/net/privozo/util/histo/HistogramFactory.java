package net.privozo.util.histo;

import javax.swing.event.ChangeListener;

import net.privozo.util.histo.table.HistogramTableModel;

/**
 * Interface for building different Model-types from which {@link javax.swing.table.TableModel TableModels} can be spawned.
 *
 * @param <M> the type of model/domain object upon which the histogram is based
 * @param <ID> the id of the histogram to be created/spawned from the model
 */
public interface HistogramFactory<M, ID> {
	/**
	 * Returns the domain object that histograms are built from.
	 */
	M getModel();

	void addModelChangeListener( ChangeListener l );

	void removeModelChangeListener( ChangeListener l );

	/**
	 * Builds the table model for the histogram identified by histogramId.
	 */
	HistogramTableModel<?> createHistogramTableModel( ID histogramId );

	void addHistogramFactoryListener( HistogramFactoryListener l );

	void removeHistogramFactoryListener( HistogramFactoryListener l );
}
