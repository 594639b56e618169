/*
 * Drives saving of table data both end to end and piece by piece. askThenSave opens the
 * SaveTableDataOptions dialog through invokeLater, clicks its row and column choices and Save,
 * then passes the returned options to saveDataToFile and reads the written file back as lines,
 * with workbook rows joined by '|'. The other tests call TableModelDataPrinter and the
 * OutputValuesWriter classes directly to check formats, extra columns, the heading flag,
 * per-column cell styles and CSV quoting. Open windows are disposed after each test.
 */
package net.privozo.save;

import static net.privozo.excel.TestBooks.button;
import static net.privozo.excel.TestBooks.waitForDialog;
import static net.privozo.ui.SwingDriver.onEdt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.Format;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import net.privozo.excel.CellStyleProvider;
import net.privozo.excel.ExcelUtil;
import net.privozo.excel.TestBooks;
import net.privozo.ui.FileChooserFactory;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SaveTableDataTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void closeWindows() throws Exception {
        TestBooks.disposeAll();
    }

    private static final java.sql.Date DAY = java.sql.Date.valueOf("2021-03-04");

    /**
     * Column 2 reports Double, so the row filter below can cast its values and a Double format can
     * be picked for it; every other column reports Object.
     */
    private static TableModel model() {
        return new DefaultTableModel(new Object[][] {
            {"Smith, John", "Leeds", 5.0, DAY},
            {"Ann", "say \"hi\"", 1.0, DAY},
            {"Bob", "007", 7.5, DAY},
        }, new Object[] {"Name", "Note", "Amount", "Day"}) {
            @Override
            public Class<?> getColumnClass(int c) {
                return c == 2 ? Double.class : Object.class;
            }
        };
    }

    /** A table without its "Note" column on screen, filtered to Amount > 2, with row "Bob" selected. */
    private static JTable table() {
        JTable table = new JTable(model());
        // Removes Note from the view only. The model keeps four columns, which is why All
        // Available writes Note and Visible Columns does not.
        table.removeColumn(table.getColumnModel().getColumn(1));
        TableRowSorter<TableModel> sorter = new TableRowSorter<>(table.getModel());
        sorter.setRowFilter(new RowFilter<TableModel, Integer>() {
            @Override
            public boolean include(Entry<? extends TableModel, ? extends Integer> e) {
                // Ann's amount of 1.0 fails the filter, leaving Smith and Bob as view rows 0 and
                // 1.
                return (Double) e.getValue(2) > 2;
            }
        });
        table.setRowSorter(sorter);
        // View row 1 after filtering is Bob, because Ann is filtered out.
        table.setRowSelectionInterval(1, 1);
        return table;
    }

    /**
     * The dialog call waits for input, so it runs on the event thread through invokeLater while
     * this thread finds the dialog by title and clicks the row button, the column button and Save
     * by label. The chosen options arrive through the future, with a 20-second limit.
     */
    private SaveTableDataOptions ask(JTable table, File file, String rows, String columns) throws Exception {
        CompletableFuture<SaveTableDataOptions> result = new CompletableFuture<>();
        SwingUtilities.invokeLater(() -> result.complete(SaveTableDataOptions.ask(null, "Save rows", true, table,
                new FileChooserFactory(), null, null, file, null)));
        JDialog d = waitForDialog("Save rows");
        onEdt(() -> {
            button(d.getContentPane(), rows).doClick();
            button(d.getContentPane(), columns).doClick();
            button(d.getContentPane(), "Save").doClick();
            return null;
        });
        return result.get(20, TimeUnit.SECONDS);
    }

    private static List<String> save(JTable table, SaveTableDataOptions options) throws Exception {
        TableModelDataPrinter printer = new TableModelDataPrinter(table.getModel());
        OutputValuesWriter out = options.createOutputValuesWriter(printer, "Saved");
        // saveDataToFile must report success and the printer must hold no error.
        assertTrue(options.saveDataToFile(table, printer, out, null));
        assertNull(printer.getError());
        // A null Excel suffix means a text file, read as UTF-8 lines; otherwise the sheet named
        // "Saved" is read back with each row's cells joined by '|'.
        if (ExcelUtil.getExcelSuffix(options.outputFile) == null) {
            return Files.readAllLines(options.outputFile.toPath(), StandardCharsets.UTF_8);
        }
        Sheet s = ExcelUtil.getWorkbook(options.outputFile.getName(), options.outputFile).getSheet("Saved");
        List<String> lines = new java.util.ArrayList<>();
        for (Row r : s) {
            StringBuilder sb = new StringBuilder();
            // getLastCellNum is one past the last cell index, so this loop covers every cell of
            // the row.
            for (int c = 0; c < r.getLastCellNum(); c++) {
                sb.append(c == 0 ? "" : "|").append(ExcelUtil.getCellStringValue(r.getCell(c)));
            }
            lines.add(sb.toString());
        }
        return lines;
    }

    /** The dialog chooses rows, columns and file; saveDataToFile writes CSV, text, .xls, .xlsx. */
    @Test
    public void askThenSave() throws Exception {
        JTable table = onEdt(SaveTableDataTest::table);

        SaveTableDataOptions csv = ask(table, new File(tmp.getRoot(), "all.csv"), "All data rows", "Visible Columns");
        assertEquals(SaveWhichRows.ALL_COLLECTED, csv.saveWhichRows);
        // All collected rows include Ann even though the filter hides her. The name with a comma
        // is quoted and the hidden Note column is left out.
        assertEquals(Arrays.asList("Name,Amount,Day", "\"Smith, John\",5.0,2021-Mar-04",
                "Ann,1.0,2021-Mar-04", "Bob,7.5,2021-Mar-04"), save(table, csv));

        SaveTableDataOptions txt = ask(table, new File(tmp.getRoot(), "filtered.txt"), "Only Filtered rows", "All Available");
        // Filtered rows drop Ann, All Available brings back the hidden Note column, and the
        // tab-separated text writes 007 as ="007" so its leading zeros survive.
        assertEquals(Arrays.asList("Name\tNote\tAmount\tDay", "Smith, John\tLeeds\t5.0\t2021-Mar-04",
                "Bob\t=\"007\"\t7.5\t2021-Mar-04"), save(table, txt));

        SaveTableDataOptions xls = ask(table, new File(tmp.getRoot(), "selected.xls"), "Only Selected rows", "Visible Columns");
        // Only the selected Bob row is saved; in the workbook the Day cell reads back as the
        // number shown, not as the formatted text used in the text files.
        assertEquals(Arrays.asList("Name|Amount|Day", "Bob|7.5|44259"), save(table, xls));

        SaveTableDataOptions xlsx = ask(table, new File(tmp.getRoot(), "all.xlsx"), "All data rows", "All Available");
        // In .xlsx the whole amounts read back without a decimal part and 007 comes back as plain
        // text.
        assertEquals(Arrays.asList("Name|Note|Amount|Day", "Smith, John|Leeds|5|44259", "Ann|say \"hi\"|1|44259",
                "Bob|007|7.5|44259"), save(table, xlsx));
    }

    /** Printing a model straight to text and workbook writers, with format and extra-column providers. */
    @Test
    public void exportWithoutDialog() throws Exception {
        TableModel model = model();
        Map<Class<?>, Format> formats = new HashMap<>();
        formats.put(Double.class, new DecimalFormat("0.00"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The first false selects tab-separated output, the form csvQuoting compares with CSV.
        PrintStreamOutputValuesWriter text = new PrintStreamOutputValuesWriter(new PrintStream(bytes, true), false, false);
        text.setFormatProvider(new MapFormatProvider(formats));
        text.setExtraColumnsProvider(new ExtraColumnsProvider() {
            @Override
            public List<String> getExtraColumnHeadings() {
                return Collections.singletonList("Row");
            }

            @Override
            public List<String> getExtraOutputColumnValues(int rowIndex) {
                return Collections.singletonList("r" + rowIndex);
            }
        });
        // Rows 2 then 0, columns 0 and 2. The expected text shows rows written in iterator order,
        // two decimals from the Double format, and an extra Row column holding each model row
        // index. The heading line ends in \n and each data line in \r\n.
        new TableModelDataPrinter(model).printData(false, false, Arrays.asList(2, 0).iterator(),
                Arrays.asList(0, 2), 2, null, text);
        text.close();
        assertEquals("Name\tAmount\tRow\nBob\t7.50\tr2\r\nSmith, John\t5.00\tr0\r\n",
                bytes.toString("UTF-8"));

        Workbook wb = new HSSFWorkbook();
        ExcelWorkbookOutputValuesWriter xl = new ExcelWorkbookOutputValuesWriter(wb, "Out");
        xl.setFormatProvider(new DefaultFormatProvider());
        // Row 0 only, with columns 3 then 1, so the Day text lands in cell 0 and Leeds in cell 1.
        new TableModelDataPrinter(model).printData(false, false, Arrays.asList(0).iterator(),
                Arrays.asList(3, 1), 1, null, xl);
        assertEquals("2021-Mar-04", wb.getSheet("Out").getRow(1).getCell(0).getStringCellValue());
        assertEquals("Leeds", wb.getSheet("Out").getRow(1).getCell(1).getStringCellValue());
    }

    /** The header flag: false writes no heading line. */
    @Test
    public void headerFlag() throws Exception {
        // Both values of the printer's header flag are tried against the same single row.
        for (boolean wantHeader : new boolean[] {true, false}) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            PrintStreamOutputValuesWriter out = new PrintStreamOutputValuesWriter(new PrintStream(bytes, true), true, false);
            new TableModelDataPrinter(model(), wantHeader).printData(true, false, Arrays.asList(1).iterator(),
                    Arrays.asList(0), 1, null, out);
            assertEquals((wantHeader ? "Name\n" : "") + "Ann\r\n", bytes.toString("UTF-8"));
        }
    }

    /** The cell style and the text flag are looked up for the cell's own column. */
    @Test
    public void styleOfTheRightColumn() {
        Workbook wb = new HSSFWorkbook();
        CellStyle marked = wb.createCellStyle();
        ExcelWorkbookOutputValuesWriter xl = new ExcelWorkbookOutputValuesWriter(wb, "S") {
            @Override
            public boolean getWantNumericValueAsText(int cellNum, Object value) {
                // Only columns 1 and 3 keep digit strings as plain text; the others get a formula.
                return cellNum == 1 || cellNum == 3;
            }
        };
        xl.setCellStyleProvider(new CellStyleProvider() {
            @Override
            public CellStyle getCellStyle(int colIndex, Object value) {
                return colIndex == 1 ? marked : null;
            }
        });
        // The extra column makes the row four cells wide, so cell 3 holds the extra value and
        // shows the text flag being looked up by cell number there too.
        xl.setExtraColumnsProvider(new ExtraColumnsProvider() {
            @Override
            public List<String> getExtraColumnHeadings() {
                return Collections.singletonList("X");
            }

            @Override
            public List<String> getExtraOutputColumnValues(int rowIndex) {
                return Collections.singletonList("5");
            }
        });
        xl.writeRowValues(0, Arrays.asList("1", "2", "3"));
        Row row = wb.getSheet("S").getRow(0);
        // Only cell 1 must carry the marked style; a provider asked with the wrong column index
        // would put it elsewhere.
        assertNotEquals(marked.getIndex(), row.getCell(0).getCellStyle().getIndex());
        assertEquals(marked.getIndex(), row.getCell(1).getCellStyle().getIndex());
        assertNotEquals(marked.getIndex(), row.getCell(2).getCellStyle().getIndex());
        // Digit strings in cells 0 and 2 become formula cells, and in cells 1 and 3 they stay
        // string cells.
        assertEquals(org.apache.poi.ss.usermodel.Cell.CELL_TYPE_FORMULA, row.getCell(0).getCellType());
        assertEquals(org.apache.poi.ss.usermodel.Cell.CELL_TYPE_STRING, row.getCell(1).getCellType());
        assertEquals(org.apache.poi.ss.usermodel.Cell.CELL_TYPE_FORMULA, row.getCell(2).getCellType());
        assertEquals(org.apache.poi.ss.usermodel.Cell.CELL_TYPE_STRING, row.getCell(3).getCellType());
    }

    /** CSV (Excel format) quotes cells with commas or quotes and keeps leading zeros; tabs are not quoted. */
    @Test
    public void csvQuoting() throws Exception {
        for (boolean isCsv : new boolean[] {true, false}) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            PrintStreamOutputValuesWriter out = new PrintStreamOutputValuesWriter(new PrintStream(bytes, true), isCsv, true);
            // The trailing null becomes an empty last field, so the line ends with its separator.
            out.writeRowValues(0, Arrays.asList("Smith, John", "say \"hi\"", "007", "plain", null));
            // Quoted CSV doubles the inner quotes, while tab-separated output leaves commas and
            // quotes as they are; both forms write 007 as ="007".
            String expected = isCsv ? "\"Smith, John\",\"say \"\"hi\"\"\",=\"007\",plain,"
                                    : "Smith, John\tsay \"hi\"\t=\"007\"\tplain\t";
            assertEquals(expected + "\r\n", bytes.toString("UTF-8"));
        }
    }
}
