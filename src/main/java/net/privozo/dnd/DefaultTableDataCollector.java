/*
 * Turns a JTable's selected or given cells into delimited text, by default tab-separated columns
 * with CRLF after each row. collectSelectedTableData maps the view selection to model rows and
 * columns and passes them to collectTableModelData. That method writes an optional header line and
 * then one line per row. Cell and header text come from protected hook methods, so subclasses can
 * change how single values are fetched or formatted.
 */
package net.privozo.dnd;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

public class DefaultTableDataCollector implements TableDataCollector {
    protected final String columnSeparator;
    protected final String rowTerminator;
    
    public DefaultTableDataCollector() {
        // Passes CRLF as the row terminator and a tab as the column separator. The two-argument
        // constructor takes the row terminator first.
        this("\r\n", "\t");
    }

    public DefaultTableDataCollector(String rowTerminator, String columnSeparator) {
        super();
        this.rowTerminator = rowTerminator;
        this.columnSeparator = columnSeparator;
    }

    @Override
    public String collectSelectedTableData(JTable jTable, boolean includeColumnHeaders) {
        String resultData = "";
        // With no rows selected, it returns the empty string without reading the model.
        int[] rows = jTable.getSelectedRows();
        if (rows != null && rows.length > 0) {
            // Get selected rows
            List<Integer> selectedRows = new ArrayList<Integer>();
            for (int row : rows) {
                // Rows keep view selection order but are stored as model indexes, so a sorted or
                // filtered view still reads the right data. Negative results are dropped.
                int modelRow = jTable.convertRowIndexToModel(row);
                if (modelRow >= 0) {
                    selectedRows.add(modelRow);
                }
            }

            // Get selected columns
            List<Integer> selectedColumns = new ArrayList<Integer>();
            // With column selection off, every column in the column model is copied, in display
            // order, whatever columns look selected.
            if (jTable.getColumnSelectionAllowed()) {
                int[] columns = jTable.getSelectedColumns();
                for (int column : columns) {
                    int modelColumn = jTable.convertColumnIndexToModel(column);
                    if (modelColumn >= 0) {
                        selectedColumns.add(modelColumn);
                    }
                }
            } else {
                Enumeration<TableColumn> columns = jTable.getColumnModel().getColumns();
                while (columns.hasMoreElements()) {
                    selectedColumns.add(columns.nextElement().getModelIndex());
                }
            }
            resultData = collectTableModelData(jTable, includeColumnHeaders, selectedRows, selectedColumns);
        }
        return resultData;
    }

    /**
     * Takes model indexes. The output is the header line if requested, then one line per row in
     * list order. Every line ends with the row terminator, including the last. For example, values
     * 1,2 and 3,4 give "1\t2\r\n3\t4\r\n".
     */
    @Override
    public String collectTableModelData(JTable jTable, boolean includeColumnHeaders, List<Integer> modelRows, List<Integer> modelColumns) {
        TableModel model = jTable.getModel();
        // Null rows mean every model row; null columns mean every column of the column model, in
        // display order.
        if (modelRows == null) {
            modelRows = new ArrayList<Integer>();
            for (int row = 0; row < model.getRowCount(); row++) {
                modelRows.add(row);
            }
        }
        if (modelColumns == null) {
            modelColumns = new ArrayList<Integer>();
            Enumeration<TableColumn> columns = jTable.getColumnModel().getColumns();
            while (columns.hasMoreElements()) {
                modelColumns.add(columns.nextElement().getModelIndex());
            }
        }
        StringBuilder resultData = new StringBuilder();
        if (includeColumnHeaders) {
            appendColumnHeaders(jTable, modelColumns, resultData);
        }
        for (Integer row : modelRows) {
            appendModelDataForRow(model, row, modelColumns, resultData);
        }
        return resultData.toString();
    }

    protected void appendModelDataForRow(TableModel model, int row, List<Integer> modelIndexes, StringBuilder sb) {
        boolean first = true;
        // The separator goes only between cells, never before the first one.
        for (Integer column : modelIndexes) {
            // Separate the columns with the column separator
            if (!first) {
                sb.append(columnSeparator);
            }
            first = false;
            appendModelCellValueAt(sb, model, row, column);
        }
        sb.append(rowTerminator);
    }
    
    protected void appendModelCellValueAt(StringBuilder resultData, TableModel model, int row, int column) {
        // A null cell adds nothing. A row of three null cells therefore yields just two separators
        // and the terminator.
        Object val = getModelCellValueAt(model, row, column);
        if (val != null) {
            resultData.append(val.toString());
        }
    }
    
    /**
     * Hook for subclasses; by default it reads the raw model value.
     */
    protected Object getModelCellValueAt(TableModel model, int row, int column) {
        return model.getValueAt(row, column);
    }

    protected void appendColumnHeaders(JTable jTable, List<Integer> modelColumns, StringBuilder sb) {
        TableColumnModel columnModel = jTable.getColumnModel();
        // Maps model index to TableColumn so header text can be found for columns listed in any
        // order. Each index passed must have a column in the column model, because the lookup
        // otherwise gives null to appendColumnHeaderValue.
        Map<Integer, TableColumn> columnMap = new HashMap<Integer, TableColumn>();
        Enumeration<TableColumn> columns = columnModel.getColumns();
        while (columns.hasMoreElements()) {
            TableColumn column = columns.nextElement();
            columnMap.put(column.getModelIndex(), column);
        }
        boolean first = true;
        for (Integer column : modelColumns) {
            if (!first) {
                sb.append(columnSeparator);
            }
            first = false;
            appendColumnHeaderValue(sb, columnMap.get(column), column);
        }
        sb.append(rowTerminator);
    }
    
    protected void appendColumnHeaderValue(StringBuilder resultData, TableColumn tableColumn, int modelIndex) {
        Object headerValue = tableColumn.getHeaderValue();
        if (headerValue != null) {
            resultData.append(headerValue.toString());
        } else {
            // The fallback label counts from 1, so model index 0 gives "Column-1".
            resultData.append("Column-").append(modelIndex + 1);
        }
    }
}
