package net.privozo.ui.table;

import javax.swing.table.AbstractTableModel;

/**
 * An AbstractTableModel with fixed column names, a loading flag and an optional data table name.
 */
public abstract class BspAbstractTableModel extends AbstractTableModel {
    private boolean loading;
    private String[] columnNames;
    private String dataTableName;
    
    /**
     * The array is stored as given, and it fixes the column count and names for the life of the
     * model.
     */
    public BspAbstractTableModel(String... columnNames) {
        this.columnNames = columnNames;
    }

    /** The name of the data table associated with this model, if any */
    public String getDataTableName() {
        return dataTableName;
    }

    /** Set the name of the data table associated with this model */
    public void setDataTableName(String dataTableName) {
        this.dataTableName = dataTableName;
    }

    /** True if the data is being loaded */
    public final boolean isLoading() {
        return loading;
    }

    /** Set the loading flag; This will call fireTableDataChanged */
    public final void setLoading(boolean flag) {
        loading = flag;
        // This fires even when the flag is unchanged, so views always refresh after a loading
        // toggle.
        fireTableDataChanged();
    }

    @Override
    public int getColumnCount() {
        return columnNames.length;
    }

    @Override
    public String getColumnName(int columnIndex) {
        // An index outside the names array throws ArrayIndexOutOfBoundsException.
        return columnNames[columnIndex];
    }
}
