/*
 * Exercises ExcelUtil, ExcelRowStringArray and the WorkbookOutput/WorksheetOutput writers on
 * Apache POI workbooks in both the HSSF (.xls) and XSSF (.xlsx) formats. Workbooks are built in
 * memory, written to a temporary folder and read back through ExcelUtil, so values, sheet order,
 * styles and formats are checked after a real round trip. ExcelRowStringArray is tested as a typed
 * view of one row, in which formula cells are either refused or read through their cached results;
 * that is why those tests call evaluateAll first. The pure helpers for column names, references
 * and file suffixes are checked as well.
 */
package net.privozo.excel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import net.privozo.data.UnsupportedCellTypeException;
import net.privozo.excel.ExcelUtil.SheetInfo;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ExcelUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Calendar months are 0-based, hence m - 1, and clear() zeroes the seconds and milliseconds so
     * the result compares exactly with a cell's date.
     */
    private static Date date(int y, int m, int d, int h, int min) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, m - 1, d, h, min, 0);
        return c.getTime();
    }

    /** Create, write, reopen a workbook; sheet info, cell values, names, references, autosize. */
    @Test
    public void workbookRoundTrip() throws Exception {
        for (String suffix : new String[] {".xls", ".xlsx"}) {
            Workbook wb = ExcelUtil.createWorkbook("out" + suffix);
            // createWorkbook picks the format from the name's suffix: ".xls" gives a workbook that
            // is not XSSF, and ".xlsx" gives XSSF.
            assertTrue(wb instanceof XSSFWorkbook == !suffix.equals(".xls"));
            Sheet s = wb.createSheet("Values");
            Row r = s.createRow(0);
            Object[] values = {"Name", 12, 2.5, true, date(2021, 3, 4, 0, 0), "0123", "\"quoted\""};
            for (int c = 0; c < values.length; c++) {
                ExcelUtil.setCellValue(r.createCell(c), values[c], null);
            }
            ExcelUtil.autoSizeAllColumns(s);
            // With only one sheet present, the sheet placed before the last ends up first, as the
            // infos show.
            ExcelUtil.createAsPenultimateSheet(wb, "Front");
            File f = tmp.newFile("book" + suffix);
            try (FileOutputStream out = new FileOutputStream(f)) {
                wb.write(out);
            }

            List<SheetInfo> infos = ExcelUtil.getSheetInfoForAllSheets(f);
            assertEquals("Front", infos.get(0).name);
            assertEquals(0, infos.get(0).numberOfRows);
            assertEquals("Values", infos.get(1).name);
            assertEquals(1, infos.get(1).numberOfRows);
            // In the first-row values, true reads as -1 and the date as a day serial number; only
            // the first five values are checked.
            assertEquals(Arrays.asList("Name", "12", "2.5", "-1", "44259"), infos.get(1).firstRowValues.subList(0, 5));

            // The lookup finds "Values" even when it is asked for in upper case.
            Sheet back = ExcelUtil.getWorksheetByName(ExcelUtil.getWorkbook(f.getName(), f), "VALUES");
            Row row = back.getRow(0);
            assertEquals("12", ExcelUtil.getCellStringValue(row.getCell(1)));
            assertEquals("true", ExcelUtil.getCellStringValue(row.getCell(3)));
            // "0123" is stored as text, so its leading zero survives.
            assertEquals("0123", ExcelUtil.getCellStringValue(row.getCell(5)));
            assertEquals(date(2021, 3, 4, 0, 0), row.getCell(4).getDateCellValue());
            // The heading keys are upper-cased, so "Name" is found as NAME at column 0.
            assertEquals(Integer.valueOf(0), ExcelUtil.collectUpcasedHeadingToColumnIndexMap(row).get("NAME"));
        }
        assertEquals("A", ExcelUtil.asColumnName(0));
        // Column names count in bijective base 26, so 701 = 26 + 26*26 - 1 is the last two-letter
        // name, "ZZ".
        assertEquals("ZZ", ExcelUtil.asColumnName(701));
        // 27 is the second two-letter column, so it gives "AB".
        assertEquals("AB", ExcelUtil.toColumnName(27));
        // The row number is used as given, and the 0-based column 0 becomes C1.
        assertEquals("S!R3C1", ExcelUtil.asRnCnReference("S", 3, 0));
        assertTrue(ExcelUtil.createWorkbook(true) instanceof SXSSFWorkbook);
        // The file name is put in brackets before the sheet name, and the whole is wrapped in
        // single quotes.
        assertEquals("'[book.xls]Data'", ExcelUtil.buildFullSheetName("book.xls", "Data"));
    }

    /** Empty sheets count no rows; .xltm is a new-format suffix. */
    @Test
    public void emptySheetsAndSuffixes() {
        Workbook wb = new HSSFWorkbook();
        Sheet empty = wb.createSheet("Empty");
        // getRowCount returns the last row index plus one, which is 0 for an empty sheet and 5 for
        // a sheet whose only row is index 4.
        assertEquals(0, ExcelUtil.getRowCount(empty));
        empty.createRow(0);
        assertEquals(1, ExcelUtil.getRowCount(empty));
        Sheet gap = wb.createSheet("Gap");
        gap.createRow(4);
        assertEquals(5, ExcelUtil.getRowCount(gap));

        // The suffix is taken after the last dot and lower-cased.
        assertEquals(".xltm", ExcelUtil.getExcelSuffix("a.b.XLTM"));
        assertTrue(ExcelUtil.isNewExcelSuffix(".xltm"));
        assertTrue(ExcelUtil.isExcelSuffix(".xls"));
        // A name without an Excel suffix gives null.
        assertNull(ExcelUtil.getExcelSuffix("notes.txt"));
    }

    /** A row read as typed strings: text, numbers, formulas, dates and times. */
    @Test
    public void rowStringArray() throws Exception {
        Workbook wb = new XSSFWorkbook();
        Row r = wb.createSheet("S").createRow(0);
        r.createCell(0).setCellValue("text");
        r.createCell(1).setCellValue(42);
        r.createCell(2).setCellValue(2.75);
        r.createCell(3).setCellValue(date(2020, 12, 25, 14, 30));
        r.createCell(4).setCellValue("14:30");
        r.createCell(5).setCellValue("2020-12-25");
        r.createCell(6).setCellFormula("B1*2");
        // cell 7 missing
        r.createCell(8, Cell.CELL_TYPE_BLANK);
        // The formulas are evaluated so that cached results exist when the cells are read.
        wb.getCreationHelper().createFormulaEvaluator().evaluateAll();

        ExcelRowStringArray a = new ExcelRowStringArray(r);
        assertEquals(9, a.getColumnCount());
        assertEquals("text", a.getString(0));
        assertEquals("42", a.getString(1));
        assertEquals(Integer.valueOf(42), a.getInteger(1));
        assertEquals(2.75, a.getDouble(2), 0);
        // getCellValue gives Integer 2 for 2.75, dropping the fraction.
        assertEquals(Integer.valueOf(2), a.getCellValue(2));
        assertEquals(date(2020, 12, 25, 14, 30), a.getDate(3));
        assertEquals(date(2020, 12, 25, 14, 30), a.getDate(3, true));
        Calendar t = Calendar.getInstance();
        // The text "14:30" is parsed as a time of day.
        t.setTime(a.getTime(4));
        assertEquals(14, t.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, t.get(Calendar.MINUTE));
        // getTime on a date cell keeps both the date and the time, as a Timestamp.
        assertEquals(new Timestamp(date(2020, 12, 25, 14, 30).getTime()), a.getTime(3));
        // Text in year-month-day form parses to that date at midnight.
        assertEquals(date(2020, 12, 25, 0, 0), a.getDate(5));
        assertNull(a.getString(7));
        assertEquals("", a.getString(8));
        assertEquals("B1*2", a.getFormula(6));
        try {
            // Without stringForFormula, reading a formula cell as a string throws, and the
            // exception marks the formula case.
            a.getString(6);
            fail("formula cells throw unless stringForFormula is set");
        } catch (UnsupportedCellTypeException e) {
            assertTrue(e.isForFormulaCell());
        }
        assertEquals(Arrays.asList("text", "42", "2.75"), Arrays.asList(a.toStringArray(true)).subList(0, 3));
        // With the true flag, the formula cell comes out of toStringArray as an empty string
        // rather than throwing.
        assertEquals("", a.toStringArray(true)[6]);
    }

    /** A row that exists but holds no cells reads as an empty array. */
    @Test
    public void rowWithoutCellsGivesEmptyArray() {
        Row r = new XSSFWorkbook().createSheet("S").createRow(0);
        assertEquals(0, new ExcelRowStringArray(r).toStringArray().length);
    }

    /** A hyperlink whose label holds double quotes shows that label. */
    @Test
    public void hyperlinkLabelWithQuotes() {
        Workbook wb = new XSSFWorkbook();
        Cell cell = wb.createSheet("S").createRow(0).createCell(0);
        Hyperlink link = wb.getCreationHelper().createHyperlink(HyperlinkType.URL);
        link.setAddress("http://example.com/");
        link.setLabel("The \"Example\" site");
        ExcelUtil.setCellValue(cell, link, null);
        assertEquals("The \"Example\" site", wb.getCreationHelper().createFormulaEvaluator().evaluate(cell).getStringValue());
    }

    /** With stringForFormula set, a formula gives its cached result by type. */
    @Test
    public void formulaCachedResults() throws Exception {
        // The same cached-result reads are checked on both the HSSF and the XSSF formats.
        for (Workbook wb : new Workbook[] {new HSSFWorkbook(), new XSSFWorkbook()}) {
            Row r = wb.createSheet("F").createRow(0);
            r.createCell(0).setCellValue(21);
            r.createCell(1).setCellFormula("A1*2");
            r.createCell(2).setCellFormula("A1>1");
            r.createCell(3).setCellFormula("\"a\"&\"b\"");
            r.createCell(4).setCellFormula("A1/3");
            r.createCell(5).setCellFormula("1/0");
            wb.getCreationHelper().createFormulaEvaluator().evaluateAll();
            ExcelRowStringArray a = new ExcelRowStringArray(r);
            a.setStringForFormula(true);
            assertEquals("42", a.getString(1));
            // A true result reads as -1, as booleans do elsewhere here; 21/3 reads as "7", with no
            // decimal part.
            assertEquals("-1", a.getString(2));
            assertEquals("ab", a.getString(3));
            assertEquals("7", a.getString(4));
            try {
                // Dividing by zero leaves an error result, and reading it throws an exception
                // marked as being for an error cell.
                a.getString(5);
                fail("error result");
            } catch (UnsupportedCellTypeException e) {
                assertTrue(e.isForErrorCell());
            }
            // getRowCellValues reads formula results too, and writes "!ERROR" for the error cell
            // instead of throwing.
            assertEquals(Arrays.asList("21", "42", "-1", "ab", "7", "!ERROR"), ExcelUtil.getRowCellValues(r.getSheet(), 0));
        }
    }

    /** A styled workbook written through WorkbookOutput / WorksheetOutput. */
    @Test
    public void styledWorkbookOutput() throws Exception {
        WorkbookOutput wbo = new WorkbookOutput(new HSSFWorkbook());
        WorksheetOutput out = new WorksheetOutput(wbo, wbo.getWorkbook().createSheet("Report"));
        // The headings go into row 0 in a bold font, as the read-back check shows.
        out.emitHeadings(new String[] {"Id", "When", "At", "Code", "Plain"});
        // startNewRow moves output to the next row, so the data cells land in row 1 below the
        // headings.
        out.startNewRow();
        out.addCell(7);
        Date when = date(2022, 1, 31, 0, 0);
        out.addCell(wbo.getDateYmdCellStyle(), when);
        // Under the 24-hour time style, only the time of day of this value is shown.
        out.addCell(wbo.getTime24CellStyle(), date(1899, 12, 31, 9, 15));
        // addTextCell stores "007" as text, which keeps its leading zeros.
        out.addTextCell("007");
        out.addCell("0123");
        DefaultCellStyleProvider styles = new DefaultCellStyleProvider(wbo.getStyleFactory());
        // The provider picks a style by value type: a java.sql.Date gets the year-month-day style,
        // a java.util.Date the timestamp style, and a String none.
        assertSame(wbo.getDateYmdCellStyle(), styles.getCellStyle(0, new java.sql.Date(0)));
        assertSame(wbo.getStyleFactory().getTimestampStyle(), styles.getCellStyle(0, new Date()));
        assertNull(styles.getCellStyle(0, "x"));
        File f = tmp.newFile("report.xls");
        try (FileOutputStream fos = new FileOutputStream(f)) {
            wbo.getWorkbook().write(fos);
        }

        Workbook back = ExcelUtil.getWorkbook(f.getName(), f);
        Sheet s = back.getSheet("Report");
        Cell heading = s.getRow(0).getCell(1);
        assertEquals("When", heading.getStringCellValue());
        assertTrue(back.getFontAt(heading.getCellStyle().getFontIndex()).getBold());
        Row row = s.getRow(1);
        assertEquals(7, row.getCell(0).getNumericCellValue(), 0);
        assertEquals(when, row.getCell(1).getDateCellValue());
        // The formats read back are the exact format strings the style factory set.
        assertEquals("yyyy/mm/dd;@", row.getCell(1).getCellStyle().getDataFormatString());
        assertEquals("HH:mm:ss;@", row.getCell(2).getCellStyle().getDataFormatString());
        assertEquals("007", row.getCell(3).getStringCellValue());
        assertEquals("0123", ExcelUtil.getCellStringValue(row.getCell(4)));
    }

    @Test
    public void toColumnNameMatchesAsColumnNameForAllColumns() {
        assertEquals("ZA", ExcelUtil.toColumnName(676));
        // Checks every one of the 16384 column indices, so the two name functions agree across the
        // whole range.
        for (int c = 0; c < 16384; c++) {
            assertEquals(ExcelUtil.asColumnName(c), ExcelUtil.toColumnName(c));
        }
    }
}
