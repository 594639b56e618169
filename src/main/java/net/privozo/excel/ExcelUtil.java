/*
 * Static helpers for Apache POI spreadsheets: sorting file suffixes into the old binary (HSSF) and
 * newer XML (XSSF) formats, opening or creating workbooks to match a suffix, building text
 * references and column letters, reading rows and cells as strings, writing Java values into
 * cells, and measuring a sheet's used area. Opening and creating both start from getExcelSuffix
 * and the suffix tests, then either build an HSSFWorkbook directly or load a class named in
 * WorkbookType by reflection. Sheet summaries come from getSheetInfoForAllSheets, which joins
 * getRowCount with getFirstRowCellValues. The only shared state is the static suffix sets and map,
 * filled once when the class loads.
 */
package net.privozo.excel;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.privozo.data.DuplicateFieldException;
import net.privozo.data.UnsupportedCellTypeException;
import net.privozo.util.StringUtil;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ExcelUtil {

    public static final int PALETTE_INDEX_NEGATIVE_1    = 0x7FFF;

    /**
     * Each suffix set holds lowercase entries with their leading dot, and all are read-only after
     * the static block.
     */
    private static final Set<String> HSSF_SUFFICES;
    private static final Set<String> XSSF_SUFFICES;
    private static final Set<String> EXCEL_SUFFICES;
    static {
        // Each set is copied before wrapping, so the later change to x cannot leak into
        // XSSF_SUFFICES.
        final Set<String> s = new HashSet<>();
                            s.add(".xls"); s.add(".xlt"); s.add(".xla");
        HSSF_SUFFICES   =   Collections.unmodifiableSet(new HashSet<>(s));

        final Set<String> x = new HashSet<>();
                            x.add(".xlsx"); x.add(".xlsm"); x.add(".xltx");
                            x.add(".xltm"); x.add(".xlam");
        XSSF_SUFFICES   =   Collections.unmodifiableSet(new HashSet<>(x));

        // x is changed only after XSSF_SUFFICES took its own copy, so the combined set holds all
        // eight suffixes while the XSSF set keeps its five.
        x.addAll(HSSF_SUFFICES);
        EXCEL_SUFFICES  =   Collections.unmodifiableSet(x);
    }

    /**
     * The match ignores case but needs the dot: ".XLS" gives true, "xls" gives false, null gives
     * false.
     */
    public static boolean isOldExcelSuffix(String suffix) {
        if (suffix == null) return false;
        return HSSF_SUFFICES.contains(suffix.toLowerCase());
    }

    public static boolean isNewExcelSuffix(String suffix) {
        if (suffix == null) return false;
        return XSSF_SUFFICES.contains(suffix.toLowerCase());
    }

    public static boolean isExcelSuffix(String suffix) {
        if (suffix == null) return false;
        return EXCEL_SUFFICES.contains(suffix.toLowerCase());
    }

    public static String getExcelSuffix(File file) {
        return file == null ? null : getExcelSuffix(file.getPath());
    }

    public static String getExcelSuffix(String path) {
        if (path == null)
            return null;

        // p <= 0 rejects names with no dot and names whose only dot is first, so ".xls" alone
        // yields null.
        int p = path.lastIndexOf('.');
        if (p <= 0)
            return null;

        // The suffix is lowercased before the lookup, so "Book.XLSX" returns ".xlsx"; any suffix
        // outside the known set gives null.
        String suffix = path.toLowerCase().substring(p);
        return EXCEL_SUFFICES.contains(suffix) ? suffix : null;
    }

    public static String buildFullSheetName(File file, Workbook workbook, int sheetIndex) {
        String sheetName = workbook.getSheetName(sheetIndex);
        return buildFullSheetName(file.getPath(), sheetName);
    }

    public static String buildFullSheetName(File file, String sheetName) {
        return buildFullSheetName(file.getPath(), sheetName);
    }

    public static String buildFullSheetName(String fileName, String sheetName) {
        // For file "a.xls" and sheet "Data" this gives '[a.xls]Data' inside single quotes; neither
        // part is escaped.
        return "'[" + fileName + "]" + sheetName + "'";
    }

    public static String asRnCnReference(Row row, int columnIndex) {
        return asRnCnReference(null, row, columnIndex);
    }

    public static String asRnCnReference(String sheetName, Row row, int columnIndex) {
        // getRowNum is 0-based, so one is added to match the 1-based row parameter below.
        return asRnCnReference(sheetName, row.getRowNum()+1, columnIndex);
    }

    public static String asRnCnReference(String sheetName,
                                          int rowNumberIfForReal, /*starts with 1!*/
                                          int colIndex) {         /*starts with 0!*/
        // Row 3 with column 0 gives "R3C1"; a negative column gives just "R3", and sheet "S" turns
        // that into "S!R3".
        String s = (colIndex >= 0) ? "R" + rowNumberIfForReal + "C" + (colIndex+1)
                                   : "R" + rowNumberIfForReal;
        if (sheetName != null)
            s = sheetName + "!" + s;
        return s;
    }

    /**
     * Same bijective base-26 scheme as toColumnName: 28 yields 'C', then i becomes 28/26-1 = 0,
     * giving 'A', reversed to "AC".
     */
    public static String asColumnName(int i) {
        List<Character> chars = new ArrayList<>();
        for (;i >= 26; i = i / 26 - 1) {
            int m = i % 26;
            chars.add((char)('A' + m));
        }
        chars.add((char)('A' + i));

        StringBuilder sb = new StringBuilder();
        int n = chars.size();
        while (--n >= 0) sb.append(chars.get(n));
        return sb.toString();
    }

    /**
     * This is the palette index of the cell's font color, not of the cell's fill.
     */
    public static short getPaletteColorIndexForCell(Workbook workbook, Cell cell) {
        return getFontForCell(workbook, cell).getColor();       // Cannot this be null?
    }

    public static Font getFontForCell(Workbook workbook, Cell cell) {
        CellStyle cellStyle = cell.getCellStyle();
        // The font is looked up in the workbook by the index stored in the cell's style.
        return workbook.getFontAt(cellStyle.getFontIndex());
    }

    /**
     * Each of the three triplet parts is written as two lowercase hex digits, so 255, 0, 128
     * becomes "#ff0080".
     */
    public static String getCssColor(HSSFColor hssfColor) {
        Formatter f = new Formatter();
        int n = 0; Short[] shorts = new Short[3];
        for (short s : hssfColor.getTriplet())
            shorts[n++] = s;
        // The cast spreads the array as the varargs list, so each Short fills one %02x.
        String result = f.format("#%02x%02x%02x", (Object[])shorts).toString();
        // The formatter is closed once the string has been taken from it.
        f.close();
        return result;
    }

    /**
     * Sheet names are compared ignoring case and the first match wins; no match gives null, and a
     * null sheetName throws NullPointerException.
     */
    public static Sheet getWorksheetByName(Workbook w, String sheetName) {
        int n = w.getNumberOfSheets();
        for (int i = 0; i < n; i ++)
            if (sheetName.equalsIgnoreCase(w.getSheetName(i)))
                return w.getSheetAt(i);
        return null;
    }

    /**
     * Converts a column index to the name of the column.
     *
     * <pre>
     *  0 =  A
     *  1 =  B
     *  ...
     * 26 = AA
     * 27 = AB - etc.
     * </pre>
     *
     * @param     col     The column index (0-based).
     * @return            String with column name.
     */
    public static String toColumnName(int col) {
        int base = 65; // 'A';
        StringBuilder result = new StringBuilder();
        // The rest is lowered by one after each letter to make up for the missing zero: 27 yields
        // 'B' then 'A', reversed to "AB"; 676 yields 'A' then 'Z', "ZA".
        while (col >= 26) {
            int n = col % 26;
            result.append(new Character((char)(base + n)));
            col = col / 26 - 1;
        }
        result.append((char)(base + col));
        // Letters were appended least significant first, so reversing puts the leading letter in
        // front.
        return result.reverse().toString();
    }

    public static int getRowCount(Sheet sheetAt) {
        // getLastRowNum is 0-based, so one is added; rows missing inside the range still count.
        // An empty sheet also gives 0 from getLastRowNum, so it is told apart by having no rows.
        return sheetAt.getPhysicalNumberOfRows() == 0 ? 0 : sheetAt.getLastRowNum() + 1;
    }

    public static int getCellCount(Row row) {
        // getLastCellNum is one past the last used index, so this counts gaps as cells; a null row
        // gives 0.
        return row == null ? 0 : (int)row.getLastCellNum();
    }

    /**
     * Keys are the uppercased heading text and values are 0-based column indices; missing or
     * non-string cells are skipped.
     */
    public static Map<String, Integer> collectUpcasedHeadingToColumnIndexMap(Row worksheetRow) throws DuplicateFieldException {
        Map<String, Integer> headingsToColumnPositions = new HashMap<>();
        short numColumns = worksheetRow.getLastCellNum();
        for (int j = 0; j < numColumns; j ++) {
            Cell headingCell       = worksheetRow.getCell(j);
            if ((headingCell == null) || (headingCell.getCellType() != Cell.CELL_TYPE_STRING)) {
                continue;
            }
            String heading         = headingCell.getRichStringCellValue().getString();
            // Duplicates are found after uppercasing, so "Name" in column 0 and "NAME" in column 3
            // throw with index=4, which is 1-based.
            if (headingsToColumnPositions.containsKey(heading.toUpperCase()))
                throw new DuplicateFieldException("duplicate field: " + heading + " at index=" + (j+1));
            headingsToColumnPositions.put(heading.toUpperCase(), j);
        }
        return headingsToColumnPositions;
    }

    /**
     * Summary of one sheet; firstRowIndex stays null unless setFirstRowAndValues is called, and
     * only firstRowValues can be swapped afterwards.
     */
    public static class SheetInfo {
        public final String name;
        public final int    numberOfRows;
        public List<String> firstRowValues;
        public Integer      firstRowIndex;

        public SheetInfo(String name, int numberOfRows, List<String> firstRowValues) {
            this.name             = name;
            this.numberOfRows     = numberOfRows;
            this.firstRowValues   = firstRowValues;
        }

        public void setFirstRowAndValues(Integer firstRowIndex, List<String> firstRowValues) {
            this.firstRowIndex = firstRowIndex;
            this.firstRowValues = firstRowValues;
        }

        /**
         * Shows only the number of first-row values, or <null>, not the values themselves.
         */
        @Override public String toString() {
            return "SheetInfo[" + name
                    + ", nRows=" + numberOfRows
                    + " nValues=" + (firstRowValues == null ? "<null>" : Integer.toString(firstRowValues.size()))
                    + ", firstRowIndex=" + firstRowIndex;
        }
    }

    /**
     * The stream is closed by try-with-resources once the workbook has been read; the format is
     * taken from fileName, not from the file's own name.
     */
    public static Workbook getWorkbook(String fileName, File file) throws FileNotFoundException, IOException {
        try (InputStream in = new FileInputStream(file)) {
            return getWorkbook(fileName, file.getPath(), in);
        }
    }

    /**
     * The format is chosen from the suffix of fileName alone, not the stream's content; a null or
     * unknown suffix ends in FileNotFoundException.
     */
    public static Workbook getWorkbook(String fileName, String path, InputStream in) throws FileNotFoundException, IOException {
        Workbook workbook     = null;

        String suffix = getExcelSuffix(fileName);

        if (isOldExcelSuffix(suffix)) {
            // Old-format files are read through a POIFSFileSystem built on the stream.
            POIFSFileSystem fs = new POIFSFileSystem(in);
            workbook           = new HSSFWorkbook(fs);
        }
        else if (isNewExcelSuffix(suffix)) {
            // This text only decorates the error messages below.
            String cast = "(InputStream)";
            try {
                // The XSSF class is named only by string in WorkbookType and loaded at run time,
                // and each reflection failure is turned into FileNotFoundException.
                Constructor<?> constructor = Class.forName(WorkbookType.XLS_X.apacheClassName)
                    .getConstructor(InputStream.class);
                workbook = (Workbook)constructor.newInstance(in);
            }
            catch (ClassNotFoundException e) {
                throw new FileNotFoundException("XSSFWorkbook is not in the CLASSPATH");
            } catch (NoSuchMethodException e) {
                throw new FileNotFoundException("missing constructor XSSFWorkbook" + cast);
            } catch (InstantiationException e) {
                throw new FileNotFoundException("XSSFWorkbook" + cast + ": " + e.getMessage());
            } catch (IllegalAccessException e) {
                throw new FileNotFoundException("XSSFWorkbook" + cast + ": " + e.getMessage());
            } catch (InvocationTargetException e) {
                throw new FileNotFoundException("XSSFWorkbook" + cast + ": " + e.getMessage());
            }
        }
        else {
            throw new FileNotFoundException("unsupported name: '" + fileName + "'");
        }
        return workbook;
    }

    public static enum WorkbookType {
        XLS            ("org.apache.poi.hssf.usermodel.HSSFWorkbook"),
        XLS_X          ("org.apache.poi.xssf.usermodel.XSSFWorkbook"),
        XLS_X_STREAM   ("org.apache.poi.xssf.streaming.SXSSFWorkbook")
        ;
        public final String apacheClassName;
        public final String baseApacheClassName;

        /**
         * baseApacheClassName is the part after the last dot, e.g. "SXSSFWorkbook", used in error
         * messages.
         */
        WorkbookType(String apacheClassName) {
            this.apacheClassName      = apacheClassName;
            int p = this.apacheClassName.lastIndexOf('.');
            this.baseApacheClassName = this.apacheClassName.substring(p + 1);
        }

        /**
         * Only an exact match on the runtime class name counts, so a subclass or any other
         * Workbook implementation gives null.
         */
        public static WorkbookType toWorkbookType(Workbook workbook) {
            String      name    = workbook.getClass().getName();
            WorkbookType result = null;
            for (WorkbookType t : WorkbookType.values())
                if (t.apacheClassName.equals(name)) {
                    result = t;
                    break;
                }
            return result;
        }

        /**
         * Decided by the file name's suffix only; this never returns XLS_X_STREAM, and a name with
         * no dot or only a leading dot gives null.
         */
        public static WorkbookType toWorkbookType(File file) {
            WorkbookType result       = null;
            String      f             = file.getName().toLowerCase();
            int         p             = f.lastIndexOf('.');
            String      suffix        = p > 0 ? f.substring(p) : null;

            if (ExcelUtil.isOldExcelSuffix(suffix))
                result = XLS;
            else  if (ExcelUtil.isNewExcelSuffix(suffix))
                result = XLS_X;
            return result;
        }

        public boolean isStreaming() {
            return XLS_X_STREAM.equals(this);
        }
    }

    /**
     * Every type is tried before failing, so one RuntimeException lists all missing class names,
     * separated by spaces.
     */
    public static void ensurePoiClassesAvailable() {
        List<String> names  = new ArrayList<>();

        for (WorkbookType type : WorkbookType.values())
            try {
                Class.forName(type.apacheClassName);
            } catch (ClassNotFoundException e) {
                names.add(type.apacheClassName);
            }

        if (! names.isEmpty())
            throw new RuntimeException("Missing classes: " + StringUtil.join(" ", names));
    }

    public static Workbook createWorkbook(String fileName) throws IOException {
        return createWorkbook(fileName, false);
    }

    public static Workbook createWorkbook(String fileName, boolean wantStreaming) throws IOException {
        String      suffix       = getExcelSuffix(fileName); // will return null for unrecognized names
        // Any suffix that is not old-format, including null for unknown names, gets an XLSX type:
        // "report.csv" with wantStreaming false yields XLS_X.
        WorkbookType workbookType = isOldExcelSuffix(suffix)
                                    ? WorkbookType.XLS
                                    : wantStreaming ? WorkbookType.XLS_X_STREAM : WorkbookType.XLS_X;
        return createWorkbook(workbookType);
    }

    public static Workbook createWorkbook(boolean wantStreaming) throws IOException {
        // Streaming needs the XLSX format; otherwise this yields the XLS type.
        WorkbookType workbookType = wantStreaming ? WorkbookType.XLS_X_STREAM : WorkbookType.XLS;
        return createWorkbook(workbookType);
    }

    /**
     * Uses the no-argument constructor; any reflection failure becomes an IOException with the
     * short class name, the cause's message if it has one, and the cause attached.
     */
    public static Workbook createWorkbook(WorkbookType workbookType) throws IOException {
        Workbook            workbook          = null;
        Throwable           exception         = null;
        try {
            Constructor<?>  constructor     = Class.forName(workbookType.apacheClassName).getConstructor();
            workbook                        = (Workbook)constructor.newInstance();
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException | IllegalAccessException | InvocationTargetException e) {
            exception      = e;
        }
        if (exception != null) {
            String message      = exception.getMessage();
            String printStreamMessage = workbookType.baseApacheClassName + (message == null ? "" : ": " + message);
            throw new IOException(printStreamMessage, exception);
        }
        return workbook;
    }

    public static List<SheetInfo> getSheetInfoForAllSheets(File file) throws FileNotFoundException, IOException {
        return getSheetInfoForAllSheets(getWorkbook(file.getPath(), file));
    }

    public static List<SheetInfo> getSheetInfoForAllSheets(Workbook workbook) {
                    // This first list is replaced in both branches below; a null workbook gives an
                    // empty list.
                    List<SheetInfo> result = new ArrayList<>();
        if (workbook == null)
            result = new ArrayList<>();
        else {
            int nSheets = workbook.getNumberOfSheets();
            // Sized to the sheet count, as exactly one SheetInfo is added per sheet, in sheet
            // order.
            result      = new ArrayList<>(nSheets);
            for (int i = 0; i < nSheets; i ++) {
                Sheet sheet = workbook.getSheetAt(i);
                result.add(new SheetInfo(workbook.getSheetName(i),
                                         getRowCount(sheet),
                                         getFirstRowCellValues(sheet)));
            }
        }
        return result;
    }

    /**
     * Returns the cell values of the first row of the given worksheet if it exists,
     * otherwise, an empty list will be returned.
     */
    public static List<String> getFirstRowCellValues(Sheet sheet) {
        // For a sheet with no rows getRow finds nothing, which is what yields the empty list.
        return getRowCellValues(sheet, sheet.getFirstRowNum());
    }

    /**
     * rowNumber is the 0-based index given to getRow; a missing row gives an empty list.
     */
    public static List<String> getRowCellValues(Sheet sheet, int rowNumber) {
        List<String> valuesList = new ArrayList<>();
        Row row = sheet.getRow(rowNumber);
        if (row != null) {
            ExcelRowStringArray rowArray = new ExcelRowStringArray(row, false);
            rowArray.setStringForFormula(true);
            // The loop runs to getCellCount, so gaps inside the row produce entries and the list
            // keeps column positions.
            for (int col = 0, nCols = getCellCount(row); col < nCols; col ++) {
                String value;
                try {
                    value = rowArray.getString(col);
                } catch (UnsupportedCellTypeException e) {
                    // A cell type the reader cannot render becomes "!" followed by the type taken
                    // from the exception, so one bad cell does not stop the row.
                    value = "!" + e.getCellType();
                }
                valuesList.add(value);
            }
        }
        return valuesList;
    }

    public static void setCellValue(Cell cell, Object value, CellStyle cellStyle) {
        setCellValue(cell, value, cellStyle, false);
    }

    /**
     * The value's runtime type is tested in a fixed order; Calendar comes before Date, and a null
     * value leaves the cell content unchanged while the style is still applied.
     */
    public static void setCellValue(Cell cell, Object value, CellStyle cellStyle, boolean forceExplicitNumericValue) {
        if (value != null) {
            // Every Number is stored as a double, so a Long beyond 2^53 loses its low digits.
            if (value instanceof Boolean)
                cell.setCellValue(((Boolean)value).booleanValue());
            else if (value instanceof Number)
                cell.setCellValue(((Number)value).doubleValue());
            else if (value instanceof Calendar)
                cell.setCellValue((Calendar)value);
            else if (value instanceof Date)
                cell.setCellValue((Date)value);
            else if (value instanceof RichTextString)
                cell.setCellValue((RichTextString)value);
            else if (value instanceof Hyperlink) {
                Hyperlink   hl      = (Hyperlink)value;
                String      label   = hl.getLabel();
                String      address = hl.getAddress();
                // Quotes are doubled for the formula: address a"b becomes "a""b"; without a label
                // the formula has one argument.
                String      formula = "HYPERLINK(\"" + address.replace("\"", "\"\"") + "\""
                                        + (label == null ? "" : ",\"" + label.replace("\"", "\"\"") + "\"") + ")";
                cell.setCellFormula(formula);
                cell.setHyperlink(hl);
            }
            else {
                String s = value.toString();
                // Digits-only text such as "00123" would otherwise lose its leading zeros as a
                // number; with forceExplicitNumericValue it is stored as plain text.
                if (s.matches("^[0-9]*$")) {
                    if (forceExplicitNumericValue) {
                        cell.setCellValue(s);
                    } else {
                        cell.setCellValue(s);
                        try {
                            // The string formula ="00123" keeps the digits as text; if either call
                            // cannot be linked at run time, the formula is cleared and the plain
                            // string stays.
                            cell.setCellFormula("\"" + s + "\"");
                            cell.setCellType(Cell.CELL_TYPE_FORMULA);
                        } catch (NoSuchMethodError e) {
                            cell.setCellFormula(null);
                        }
                    }
                } else if (s.matches("^\".*\"$")) {
                    String v = s.substring(1, s.length()-1);
                    if (v.indexOf('"') >= 0)
                        cell.setCellValue(s);
                    else {
                        cell.setCellValue(v);
                        cell.setCellFormula(s);
                        cell.setCellType(Cell.CELL_TYPE_FORMULA);
                    }
                } else
                    cell.setCellValue(s);
            }
        }
        // The style is applied even when value is null, so a cell can be styled without content.
        if (cellStyle != null)
            cell.setCellStyle(cellStyle);
    }

    /**
     * Names for the boolean third argument of getCellStringValue.
     */
    public static final boolean NUMERIC_ONLY_VERBATIM = true;

    public static final boolean NUMERIC_ONLY_AS_FORMULA = false;

    /**
     * Blank cells are shown as "<blank>".
     */
    public static String getCellStringValue(Cell cell) {
        return getCellStringValue(cell, "<blank>", NUMERIC_ONLY_AS_FORMULA);
    }

    public static String getCellStringValue(Cell cell, String blankString) {
        return getCellStringValue(cell, blankString, NUMERIC_ONLY_AS_FORMULA);
    }

    /**
     * Formula cells give their formula text rather than a computed result; a quoted-string formula
     * is unwrapped, so "00123" written by setCellValue reads back as 00123.
     */
    public static String getCellStringValue(Cell cell, String blankString, boolean numericValueDirectly) {
        String result;
        switch (cell.getCellType()) {
            case Cell.CELL_TYPE_STRING:
                result = cell.getStringCellValue();
                break;
            case Cell.CELL_TYPE_NUMERIC: {
                double d       = cell.getNumericCellValue();
                // NaN and infinite values print through Double.toString as "NaN" or "Infinity";
                // dates stored as numbers come back as their serial number.
                if (Double.isNaN(d)) {
                    result = Double.toString(d);
                } else if (Double.isInfinite(d)) {
                    result = Double.toString(d);
                } else {
                    Double    D        = new Double(d);
                    double    D_abs    = Math.abs(D);
                    // A whole number equals its floor, so 3.0 is whole and prints "3", while 3.5
                    // prints "3.5"; the range checks use the absolute value, so -5.0 prints "-5".
                    boolean   is_long  = new Double(Math.floor(D)).compareTo(D) == 0;
                    if (is_long) {
                        if (D_abs <= (double)Long.MAX_VALUE) {
                            // 3e9 passes the long check but not the int check, so it prints
                            // "3000000000".
                            if (D_abs <= (double)Integer.MAX_VALUE) {
                                result = Integer.toString(D.intValue());
                            } else {
                                result = Long.toString(D.longValue());
                            }
                        } else {
                            // Whole values beyond the long range, such as 1e20, keep the double
                            // form "1.0E20".
                            result = Double.toString(d);
                        }
                    } else {
                        result = Double.toString(d);
                    }
                }
                break;
            }
            case Cell.CELL_TYPE_BOOLEAN:
                boolean     b = cell.getBooleanCellValue();
                result        = Boolean.toString(b);
                break;
            case Cell.CELL_TYPE_BLANK:
                result = blankString;
                break;
            case Cell.CELL_TYPE_ERROR:
                // The error's numeric code is shown, not a name for it.
                int errorCode = cell.getErrorCellValue();
                result = "Error: " + Integer.toString(errorCode);
                break;
            case Cell.CELL_TYPE_FORMULA:
                result = cell.getCellFormula();
                if (result.matches("^\".*\"$"))
                    result = result.substring(1, result.length()-1);
                break;
            default:
                int type = cell.getCellType();
                result = "<Unsupported type:" + type + ">";
                break;
        }
        return result;
    }

    /**
     * The Rectangle packs the first row into x, the first column into y, the column count into
     * width and the row count into height; rows 2 to 4 with cells spanning columns 0 to 5 give (2,
     * 0, 6, 3).
     */
    public static Rectangle getUsedArea(Sheet sheet) {
        final int firstRowIndex    = sheet.getFirstRowNum();
        final int lastRowIndex     = sheet.getLastRowNum();
        int       firstColumnIndex = 0;
        int       lastColumnIndex  = 0;

        for (int rowIndex = firstRowIndex; rowIndex <= lastRowIndex; rowIndex ++) {
            Row row = sheet.getRow(rowIndex);
            if (row != null) {
                // Column bounds start from the first row and are then widened by min and max over
                // each later row that exists.
                if (rowIndex == firstRowIndex) {
                    firstColumnIndex = row.getFirstCellNum();
                    lastColumnIndex = row.getLastCellNum() - 1;
                } else {
                    firstColumnIndex = Math.min(firstColumnIndex, row.getFirstCellNum());
                    lastColumnIndex = Math.max(lastColumnIndex, row.getLastCellNum() - 1);
                }
            }
        }

        return new Rectangle(firstRowIndex, firstColumnIndex,
                lastColumnIndex - firstColumnIndex + 1,
                lastRowIndex - firstRowIndex + 1);    
    }

    public static void autoSizeAllColumns(Sheet sheet) {
        Rectangle usedArea = getUsedArea(sheet);
        // getUsedArea puts the first column in y and the column count in width
        for (int col = usedArea.y, end = usedArea.y + usedArea.width - 1; col <= end; col ++) {
            // Each column in the used range is sized from its content, gaps included.
            sheet.autoSizeColumn(col);
        }
    }

    public static Sheet createAsPenultimateSheet(Workbook workbook, String name) {
        // The new sheet goes in just before the current last sheet: with sheets A, B and C the
        // order becomes A, B, new, C; with none it is put at index 0.
        int backSheetIndex = workbook.getNumberOfSheets()-1;
        if (backSheetIndex < 0)
            backSheetIndex = 0;
        Sheet sheet = workbook.createSheet(name);
        // The order is set by name, so it acts on the sheet just created under that name.
        workbook.setSheetOrder(name, backSheetIndex);
        return sheet;
    }

    private static Map<Character, Character> replacements = new HashMap<>();
    static {
        // maps base-26 digits to column letters
        String N = "0123456789abcdefghijklmnop";
        String A = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // Characters are paired by position, '0' to 'A' up to 'p' to 'Z'.
        for (int i = 0; i < N.length(); i ++)
            replacements.put(N.charAt(i), A.charAt(i));
    }
}
