package net.privozo.save;

import javax.swing.table.TableModel;

/**
 * This class will print the data in a TableModel in various formats depending on the
 * parameters set by the user.
 */
public class TableModelDataPrinter extends AbstractDataPrinter {

    /** The TableModel from which the data will be read. */
    private TableModel model;

    /**
     * Construct a DataPrinter with the specified model that includes the header row.
     * @param model  the TableModel from which the data will be read
     */
    public TableModelDataPrinter(TableModel model) {
        // Defaults to writing the column headings as the first row.
        this(model, true);
    }

    /**
     * Construct a DataPrinter with the specified model and header row specification.
     * @param model  the TableModel from which the data will be read
     * @param wantHeader  do we include the Column headings as the first row of data?
     */
    public TableModelDataPrinter(TableModel model, boolean wantHeader) {
	this.wantHeader = wantHeader;
        this.model = model;
    }

    @Override
    public String getColumnName(int colx) {
	return model.getColumnName(colx);
    }

    @Override
    public Object getValueAt(int row, Integer colx) {
	// row and colx are model indexes, as produced by getModelRowIteratorData and
	// getWantedModelColumns. View indexes would read the wrong cells.
	return model.getValueAt(row, colx);
    }
} // end class TableModelDataPrinter


// vim: ts=8:sw=4:tw=98:et
