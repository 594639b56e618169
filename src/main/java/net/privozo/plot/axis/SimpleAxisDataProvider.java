/*
 * Serves a fixed list of AxisData columns as a table: column i is the i-th AxisData, and row r is
 * element r of its data list.
 */
package net.privozo.plot.axis;

import java.util.List;

/**
 *
 * Class SimpleAxisDataProvider
 */
public class SimpleAxisDataProvider extends AbstractAxisDataProvider {
    List<AxisData<?>> axisDataList;
    private int rowCount;

    public SimpleAxisDataProvider(List<AxisData<?>> axisDataList) {
        this.axisDataList = axisDataList;
        // Rows stop at the shortest column, so every row has a cell in each column; sizes 5 and 3
        // give 3 rows, and an empty column list leaves Integer.MAX_VALUE.
        int len = Integer.MAX_VALUE;
        for (AxisData<?> axisData : this.axisDataList) {
            len = Math.min(len, axisData.data.size());
        }
        this.rowCount = len;
    }

    /**
     * View and model columns coincide.
     */
    public int convertToModelColumn(int columnIndex) {
        return columnIndex;
    }

    public String getColumnName(int columnIndex) {
        return this.axisDataList.get(columnIndex).name;
    }

    public Object getValueAt(int rowIndex, int columnIndex) {
        return this.axisDataList.get(columnIndex).data.get(rowIndex);
    }

    public int getRowCount() {
        return rowCount;
    }

    public int getColumnCount() {
        return this.axisDataList.size();
    }

    public Class<?> getColumnClass(int columnIndex) {
        return this.axisDataList.get(columnIndex).valueClass;
    }

    @Override
    public AxisValueInfo<?> getAxisValueInfo(int modelColumn) {
        return this.axisDataList.get(modelColumn).axisValueInfo;
    }
}
