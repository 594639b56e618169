package net.privozo.save;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import javax.swing.JTable;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;

import net.privozo.excel.DefaultCellStyleProvider;
import net.privozo.excel.ExcelUtil;
import net.privozo.ui.FileChooserFactory;
import net.privozo.util.ProgressUpdater;

import org.apache.commons.collections15.Transformer;

/**
 * A class that aggregates the data required to save/export the data in a JTable with options to select
 * all/selected/filtered rows, Excel format or comma-separated format, etc.
 */
public class SaveTableDataOptions {
    /** A list of FileFilters for recognizing TXT and CSV (text) files */
    public static final List<FileFilter> TXT_CSV_FILE_FILTER_LIST = Collections.unmodifiableList(
            Arrays.asList(new FileFilter[] {FileChooserFactory.TXT_FILE_FILTER, FileChooserFactory.CSV_FILE_FILTER})
    );
    /** A list of FileFilters for recognizing CSV and TXT (text) files */
    public static final List<FileFilter> CSV_TXT_FILE_FILTER_LIST = Collections.unmodifiableList(
            Arrays.asList(new FileFilter[] {FileChooserFactory.CSV_FILE_FILTER, FileChooserFactory.TXT_FILE_FILTER})
    );

    /** The file where the data will go */
    public File outputFile;
    /** Which data rows to save in the output file */
    public final SaveWhichRows saveWhichRows;
    /** Which data columns to save in the output file */
    public final SaveWhichColumns saveWhichColumns;
    /** Does the user want the output in Excel format? */
    public final boolean wantExcelFormat;
    /** The File Filter that was or would be chosen by the user */
    public final FileFilter fileFilter;

    /**
     * A static factory method to create a SaveTableDataOptions object from a dialog presented to and interacted with user.
     * Returns null if the dialog was cancelled, else a SaveTableDataOptions object.  A list consisting of the TXT and CSV FileFilters will
     * be included in the dialog's FileChooser.
     *
     * @param parent           the parent window of this dialog
     * @param title            the title of this dialog
     * @param wantExcelFormat  is "Export to Excel" output desired?
     * @param table            the JTable that has the data to be saved
     * @param fileChooserFactory the factory that can produce an appropriate JFileChooser
     * @param lastFileTypeProperty  the name of the property to keep track of the last directory used
     * @param lastDirectory  the last directory to be shown; may be null
     * @param initialFile    the initial file that will be used in the dialog; may be null
     * @param droppedFileTransformer a {@link Transformer} that can alter files dropped into the dialog; may be null
     * @return null if the dialog was cancelled, else a SaveTableDataOptions object
     */
    public static SaveTableDataOptions ask(Window  parent,
                                           String  title,
                                           boolean wantExcelFormat,
                                           JTable  table,
                                           FileChooserFactory fileChooserFactory,
                                           String  lastFileTypeProperty,
                                           File    lastDirectory,
                                           File    initialFile,
                                           Transformer<File, File> droppedFileTransformer) {
        // Uses TXT then CSV, in that order. CSV_TXT_FILE_FILTER_LIST holds the same filters in the
        // reverse order.
        return ask(parent, title, wantExcelFormat, table, fileChooserFactory, lastFileTypeProperty, lastDirectory,
                initialFile, droppedFileTransformer, TXT_CSV_FILE_FILTER_LIST);
    }

    /**
     * A static factory method to create a SaveTableDataOptions object from a dialog presented to and interacted with user.
     * Returns null if the dialog was cancelled, else a SaveTableDataOptions object.
     *
     * @param parent           the parent window of this dialog
     * @param title            the title of this dialog
     * @param wantExcelFormat  is "Export to Excel" output desired?
     * @param table            the JTable that has the data to be saved
     * @param fileChooserFactory the factory that can produce an appropriate JFileChooser
     * @param lastFileTypeProperty  the name of the property to keep track of the last directory used
     * @param lastDirectory  the last directory to be shown; may be null
     * @param initialFile    the initial file that will be used in the dialog; may be null
     * @param droppedFileTransformer a {@link Transformer} that can alter files dropped into the dialog; may be null
     * @param fileFilters    the list of FileFilters for this Save To File dialog
     * @return null if the dialog was cancelled, else a SaveTableDataOptions object
     */
    public static SaveTableDataOptions ask(Window  parent,
                                           String  title,
                                           boolean wantExcelFormat,
                                           JTable  table,
                                           FileChooserFactory fileChooserFactory,
                                           String  lastFileTypeProperty,
                                           File    lastDirectory,
                                           File    initialFile,
                                           Transformer<File, File> droppedFileTransformer,
                                           FileFilter... fileFilters) {
        // The varargs are copied into a list. A call with no filters passes an empty list.
        ArrayList<FileFilter> fileFilterList = new ArrayList<FileFilter>();
        Collections.addAll(fileFilterList, fileFilters);
        return ask(parent, title, wantExcelFormat, table, fileChooserFactory, lastFileTypeProperty, lastDirectory, initialFile,
                droppedFileTransformer, fileFilterList);
    }

    /**
     * A static factory method to create a SaveTableDataOptions object from a dialog presented to and interacted with user.
     * Returns null if the dialog was cancelled, else a SaveTableDataOptions object.
     *
     * @param parent           the parent window of this dialog
     * @param title            the title of this dialog
     * @param wantExcelFormat  is "Export to Excel" output desired?
     * @param table            the JTable that has the data to be saved
     * @param fileChooserFactory the factory that can produce an appropriate JFileChooser
     * @param lastFileTypeProperty  the name of the property to keep track of the last directory used
     * @param lastDirectory  the last directory to be shown; may be null
     * @param initialFile    the initial file that will be used in the dialog; may be null
     * @param droppedFileTransformer a {@link Transformer} that can alter files dropped into the dialog; may be null
     * @param fileFilters    the list of FileFilters for this Save To File dialog
     * @return null if the dialog was cancelled, else a SaveTableDataOptions object
     */
    public static SaveTableDataOptions ask(Window  parent,
                                           String  title,
                                           boolean wantExcelFormat,
                                           JTable  table,
                                           FileChooserFactory fileChooserFactory,
                                           String  lastFileTypeProperty,
                                           File    lastDirectory,
                                           File    initialFile,
                                           Transformer<File, File> droppedFileTransformer,
                                           List<FileFilter> fileFilters) {
        SaveTableDataDialog dialog = new SaveTableDataDialog(parent, title, wantExcelFormat,
                table, fileChooserFactory, lastFileTypeProperty, lastDirectory, fileFilters, droppedFileTransformer);
        // The initial file must be set after construction and before setVisible, which blocks
        // until the modal dialog closes.
        dialog.setInitialFile(initialFile);
        dialog.setVisible(true);
        SaveTableDataOptions saveOptions = null;
        // cancelled is true both for Cancel and for closing the window, and either way the method
        // returns null.
        if (!dialog.cancelled) {
            saveOptions = new SaveTableDataOptions(dialog.outputFile, dialog.saveWhichRows, dialog.saveWhichColumns,
                    dialog.wantExcelFormat, dialog.getSelectedFileFilter());
        }
        return saveOptions;
    }

    /**
     * A class that contains all the info that one needs to iterate over the table model rows.
     */
    public static class ModelRowIteratorData {
        /** How many rows will the iterator return */
        public final int totalRows;
        /** The iterator to use to traverse the JTable */
        public final Iterator<Integer> iter;
        ModelRowIteratorData(int totalRows, Iterator<Integer> iter) {
            this.totalRows = totalRows;
            this.iter = iter;
        }
    }

    /**
     * Construct a SaveTableDataOptions object from the user-supplied parameters.
     *
     * @param outputFile            the user-specified File where the data will go
     * @param saveWhichRows         the rows that the user wants dumped in the outputFile
     * @param saveWhichColumns      the columns that the user wants dumped in the outputFile
     * @param wantExcelFormat       does the user want Excel formatting?
     * @param selectedFileFilter    the File Filter that was chosen by the user
     */
    public SaveTableDataOptions(File outputFile, SaveWhichRows saveWhichRows, SaveWhichColumns saveWhichColumns,
            boolean wantExcelFormat, FileFilter selectedFileFilter) {
        this.outputFile = outputFile;
        this.saveWhichRows = saveWhichRows;
        this.saveWhichColumns = saveWhichColumns;
        this.wantExcelFormat = wantExcelFormat;
        this.fileFilter = selectedFileFilter;
    }

    /**
     * Get an iterator over the rows selected by the user.  Remember that the Iterator contains rows as seen
     * by the TableModel.  If there is filtering, sorting, etc at the UI level, then the corresponding
     * view row indexes must be converted to TableModel indexes before they are added to the Iterator's data.
     *
     * @param table  the table that contains the desired rows
     * @return the desired iterator data
     */
    public ModelRowIteratorData getModelRowIteratorData(JTable table) {
        TableModel model = table.getModel();
        final int totRows;
        final Iterator<Integer> iter;
        if (SaveWhichRows.ALL_COLLECTED == saveWhichRows) {
            // The count is fixed at call time. The iterator yields model rows 0 to totRows-1
            // regardless of sorting or filtering.
            totRows = model.getRowCount();
            iter = new Iterator<Integer>() {

                int nextRow = 0;

                @Override
                public boolean hasNext() {
                    return nextRow < totRows;
                }

                @Override
                public Integer next() {
                    if (nextRow >= totRows) {
                        throw new NoSuchElementException();
                    }
                    return nextRow++;
                }

                @Override
                public void remove() {
                    throw new UnsupportedOperationException();
                }
            };
        } else if (saveWhichRows == SaveWhichRows.ONLY_SELECTED) {
            // Selected view rows are converted to model rows, and negative results are dropped.
            // totRows therefore comes from the list size rather than from the selection length.
            int[] selectedRows = table.getSelectedRows();  // These will be table view rows
            List<Integer> modelRows = new ArrayList<Integer>(selectedRows.length);
            for (int selVRow : selectedRows) {
                int modelRow = table.convertRowIndexToModel(selVRow);
                if (modelRow >= 0) {
                    modelRows.add(modelRow);
                }
            }
            totRows = modelRows.size();
            iter = modelRows.iterator();
        } else if (saveWhichRows == SaveWhichRows.ONLY_FILTERED) {
            // These are the rows the view shows, in view (sorted) order, each converted to its
            // model index.
            int vtotRows = table.getRowCount();  // Some rows may be filtered out
            List<Integer> modelRows = new ArrayList<Integer>(vtotRows);
            for (int vRowx=0; vRowx<vtotRows; vRowx++) {
                int modelRowx = table.convertRowIndexToModel(vRowx);
                if (modelRowx >= 0) {
                    modelRows.add(modelRowx);
                }
            }
            totRows = modelRows.size();
            iter = modelRows.iterator();
        } else {
            // A null saveWhichRows also ends up here, because the comparisons above use == and so
            // cannot throw.
            throw new IllegalArgumentException("saveWhichRows=" + saveWhichRows);
        }
        ModelRowIteratorData iteratorData = new ModelRowIteratorData(totRows, iter);
        return iteratorData;
    }

    /**
     * Create an {@link OutputValuesWriter} for the output file: a text writer, or a writer for an Excel
     * workbook with a {@link DefaultCellStyleProvider}.
     *
     * @param printer  an instance of {@link DataPrinter}
     * @param sheetName  the name of the sheet to create or modify in the workbook
     * @return the writer or null if there was a problem
     */
    public OutputValuesWriter createOutputValuesWriter(DataPrinter printer, String sheetName) {
        OutputValuesWriter out = null;

        try {
            // A null workbook type for the file means plain text output. Any recognised workbook
            // type goes to the Excel writer.
            if (ExcelUtil.WorkbookType.toWorkbookType(outputFile) == null) {
                // The user wants text output (as opposed to some derivative of Excel).
                PrintStream printStream = null;
                // Ends-with-".csv" is checked case-insensitively, so "Data.CSV" is written as CSV.
                // Line 680 must apply the same rule.
                boolean wantCSV = outputFile.getName().toLowerCase().endsWith(".csv");
                // PrintStream(File) creates or truncates the file. A FileNotFoundException is an
                // IOException and is handled by the catch below.
                printStream = new PrintStream(outputFile);
                out = new PrintStreamOutputValuesWriter(printStream, wantCSV, wantExcelFormat);
                out.setFormatProvider(new DefaultFormatProvider());
            } else {
                // The user wants an Excel-style output.  Set up Excel formatting/styling
                // using the DefaultCellStyleProvider class.

                ExcelWorkbookOutputValuesWriter xlWriter = new ExcelWorkbookOutputValuesWriter(outputFile, sheetName);
                xlWriter.setCellStyleProvider(new DefaultCellStyleProvider(xlWriter.getStyleFactory()));
                out = xlWriter;
            }
        } catch (IOException ex) {
            // After the error is reported the method returns null. Callers must check for null
            // before calling saveDataToFile, which closes out unconditionally.
            printer.errorMessage(ex);
        }
        return out;
    }

    /**
     * Save the data in the table to the output file.
     *
     * @param table    the table with the data to be saved
     * @param printer  an instance of {@link DataPrinter}
     * @param out      an instance of {@link OutputValuesWriter}
     * @param progressBar  the progress updater passed on to the printer
     * @return the result reported by the printer
     */
    public boolean saveDataToFile(JTable table, DataPrinter printer,
            OutputValuesWriter out, ProgressUpdater progressBar) {
        boolean gotData = false;
        ModelRowIteratorData modelRowIteratorData = getModelRowIteratorData(table);
        List<Integer> wantedModelColumns = getWantedModelColumns(table);
        // This must match the CSV test in createOutputValuesWriter, or the printer and the writer
        // would disagree on the format.
        boolean wantCSV = outputFile.getName().toLowerCase().endsWith(".csv");
        try {
            gotData = printer.printData(wantCSV, wantExcelFormat, modelRowIteratorData.iter, wantedModelColumns,
                    modelRowIteratorData.totalRows, progressBar, out);
        } catch (IOException ex) {
            printer.errorMessage(ex);
        } finally {
            // The writer is closed even when printing failed. A close error is reported but does
            // not change the returned result.
            try {
                out.close();
            } catch (IOException ex) {
                printer.errorMessage(ex);
            }
        }
        return gotData;
    }

    /**
     * Get a List of Integers for the TableModel columns that the user wants saved.
     * @param table  the JTable that contains the columns
     * @return a List of column indexes, per the TableModel
     */
    public List<Integer> getWantedModelColumns(JTable table) {
        // View column count for the two visible options. ALL_AVAILABLE replaces it with the
        // model's count.
        int totCols = table.getColumnCount();
        List<Integer> modelColList = new ArrayList<Integer>(totCols);

        if (SaveWhichColumns.VISIBLE_COLUMNS == saveWhichColumns) {
            for (int colx=0; colx<totCols; colx++) {
                int modelColIndx = table.convertColumnIndexToModel(colx);
                if (modelColIndx >= 0) {
                    modelColList.add(modelColIndx);
                }
            }
        } else if (SaveWhichColumns.VISIBLE_COLUMNS_IN_MODEL_ORDER == saveWhichColumns) {
            for (int colx=0; colx<totCols; colx++) {
                int modelColIndx = table.convertColumnIndexToModel(colx);
                if (modelColIndx >= 0) {
                    modelColList.add(modelColIndx);
                }
            }
            // Now sort into model index order
            Collections.sort(modelColList);
        } else if (SaveWhichColumns.ALL_AVAILABLE == saveWhichColumns) {
            TableModel model = table.getModel();
            totCols = model.getColumnCount();
            modelColList = new ArrayList<Integer>(totCols);
            for (int modelColIndx=0; modelColIndx<totCols; modelColIndx++) {
                modelColList.add(modelColIndx);
            }
        } else {
            // A null saveWhichColumns also ends up here.
            throw new IllegalArgumentException("saveWhichColumns=" + saveWhichColumns);
        }
        return modelColList;
    }
} // end class SaveTableDataOptions


// vim: sw=4
