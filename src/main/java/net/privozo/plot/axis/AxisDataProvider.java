package net.privozo.plot.axis;

/**
 * <p>
 * <code>AxisDataProvider</code> is a physical representation (e.g. <code>TableModel</code>) of the data to be graphed.
 * It is used as the source of X or Y values to generate panel coordinates along a primary axis.<br>
 * <br>
 * The coordinates should be consistent across the entire plot (don't change).<br>
 * <br>
 */
public interface AxisDataProvider {

    Object getValueAt(int row, int column);

    int getRowCount();

    int getColumnCount();

    String getColumnName(int column);

    Class<?> getColumnClass(int column);

    void addAxisDataListener(AxisDataListener l);

    void removeAxisDataListener(AxisDataListener l);

    /**
     * Maps a column index to the underlying model's index. buildAxis expects model indexes.
     */
    int convertToModelColumn(int column);

    /**
     * Supplies the range and distinct values from which an axis is built.
     */
    AxisValueInfo<?> getAxisValueInfo(int column);
}
