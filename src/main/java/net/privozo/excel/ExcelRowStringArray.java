/*
 * Reads one spreadsheet row cell by cell, turning each cell into a string, number, boolean, date
 * or time by switching on its cell type. Every getter first looks up the cell, and a missing row
 * or cell ends the call early, with null or an empty string. Error cells, formula cells (except in
 * getString with formula mode on) and unknown types throw UnsupportedCellTypeException carrying an
 * R1C1-style reference built by ExcelUtil. Text cells holding dates or times are handed to the
 * DateUtil parsers through the private converters. Options such as formula mode, numeric mode and
 * epsilon are plain fields read on every call, so set them before reading.
 */
package net.privozo.excel;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import net.privozo.data.DataException;
import net.privozo.data.UnsupportedCellTypeException;
import net.privozo.data.UnsupportedDateFormatException;
import net.privozo.time.DateUtil;
import net.privozo.util.SafeStringArray;
import net.privozo.util.StringUtil;

import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

/** Reads an Excel row as a SafeStringArray.
 * The class throws UnsupportedCellTypeException when unsupported cell types
 * are encountered.
 */
public class ExcelRowStringArray implements SafeStringArray {
  /**
   * Readable values for the constructor's boolean: EMPTY_STRING_FOR_EMPTY_CELL is false and
   * NULL_STRING_FOR_EMPTY_CELL is its negation, true, so passing the latter makes missing cells
   * read as null.
   */
  public static final boolean EMPTY_STRING_FOR_EMPTY_CELL = false;
  public static final boolean NULL_STRING_FOR_EMPTY_CELL = !EMPTY_STRING_FOR_EMPTY_CELL;
  public static final boolean NULL_DATE_IF_ZERO_OR_BLANK = true;
  public static final boolean USE_BLANK_FOR_UNSUPPORTED_CELLTYPES = true;

  /**
   * Only decides what getString and getFormula return for a missing cell; a blank cell that exists
   * still reads as an empty string.
   */
  private final boolean nullStringForEmptyCell;
  /**
   * Tolerance handed to StringUtil.doubleToString for every numeric-to-text conversion, both plain
   * numeric cells and cached formula results.
   */
  private double epsilon = 1E-10;

  /**
   * May be null; each getter checks this and then treats every column as missing.
   */
  private final Row row;
  /**
   * Fixed when the object is built, so cells added to the row later are not counted.
   */
  private final int columnCount; 

  //=========================================================================
  // constructors
  //=========================================================================
  public ExcelRowStringArray(Row row) {
    // The one-argument form makes missing cells read as null.
    this(row, NULL_STRING_FOR_EMPTY_CELL);
  }

  public ExcelRowStringArray(Row row, boolean nullStringForEmptyCell) {
    this.row = row;
    this.nullStringForEmptyCell = nullStringForEmptyCell;
    // POI's getLastCellNum is one past the last cell index, so a row whose last cell is at index 4
    // gives 5.
    columnCount = row == null ? 0 : (int)row.getLastCellNum(); 
  }

  //=========================================================================
  // Public methods
  //=========================================================================
  public void setStringForFormula(boolean stringForFormula) {
    // Read only by getString; the other typed getters still throw for formula cells whatever this
    // is set to.
    this.stringForFormula = stringForFormula;
  }

  public void setEpsilon(double d) {
    // Stored as an absolute value, so -1E-6 and 1E-6 give the same tolerance.
    this.epsilon = Math.abs(d);   
  }

  public Row getRow() { return row; }

  @Override
  public int getColumnCount() {
    return columnCount;
  }

  /**
   * Read only by getCellValue; getInteger and getDouble ignore it.
   */
  private boolean useIntegerForNumericData = true;
  private boolean stringForFormula = false;

  public void setUseIntegerForNumericData() {
    setUseIntegerForNumericData(true);
  }

  public void setUseIntegerForNumericData(boolean b ) {
    useIntegerForNumericData = b;
  }

  public void setUseDoubleForNumericData() {
    setUseIntegerForNumericData(false);
  }

  /** Converts the value to a String value.
   * @throws UnsupportedCellTypeException
   */
  @Override
  public String getString(int columnIndex) throws UnsupportedCellTypeException {
    // Uses the null-or-empty choice fixed in the constructor.
    return getString(columnIndex, nullStringForEmptyCell);
  }

  /** Converts the value to a String value.
   * @param columnIndex
   * @param nullIfNull If true, returns null, else returns empty string for null Excel cells
   * @throws UnsupportedCellTypeException
   */
  public String getString(int columnIndex, boolean nullIfNull) throws UnsupportedCellTypeException {
    // The null checks on row and cell let a missing row read like a row of missing cells.
    Cell cell = row == null ? null : row.getCell(columnIndex);
    // A missing cell follows the flag, but a present blank cell returns "" below whatever the flag
    // says.
    if(cell == null) return nullIfNull ? null : "";
    switch(cell.getCellType()) {
      case Cell.CELL_TYPE_BLANK :
        return "";
      case Cell.CELL_TYPE_BOOLEAN : // 4
        // Booleans use the spreadsheet convention where TRUE is -1, so TRUE becomes "-1" and FALSE
        // "0"; getInteger and getDouble use the same numbers.
        return cell.getBooleanCellValue() ? "-1" : "0";
      case Cell.CELL_TYPE_ERROR : { // 5
        throw new UnsupportedCellTypeException("ERROR", ExcelUtil.asRnCnReference(row, columnIndex));
      }
      case Cell.CELL_TYPE_FORMULA : { // 2
        if(stringForFormula) {
          // This returns the formula's cached result, read by its type, not the formula text.
          // getFormula returns the text.
          switch(cell.getCachedFormulaResultType()) {
            case Cell.CELL_TYPE_NUMERIC : return StringUtil.doubleToString(cell.getNumericCellValue(), epsilon);
            case Cell.CELL_TYPE_BOOLEAN : return cell.getBooleanCellValue() ? "-1" : "0";
            case Cell.CELL_TYPE_ERROR : throw new UnsupportedCellTypeException("ERROR", ExcelUtil.asRnCnReference(row, columnIndex));
            // Covers cached string results and any other cached type that is not numeric, boolean
            // or error.
            default : return cell.getRichStringCellValue().getString();
          }
        }
        else {
          // With formula mode off, the message carries the formula text as well as the cell
          // reference, to show the caller what was rejected.
          throw new UnsupportedCellTypeException("FORMULA", ExcelUtil.asRnCnReference(row, columnIndex) + " " + cell.getCellFormula());
        }
      }
      case Cell.CELL_TYPE_NUMERIC :  { // 0
        final double dbl = cell.getNumericCellValue();
        // Numbers are not formatted as dates here, so a date cell reads as its serial day number.
        return StringUtil.doubleToString(dbl, epsilon);
      }
      case Cell.CELL_TYPE_STRING: // 1
        return cell.getRichStringCellValue().getString();
      default : {
        throw new UnsupportedCellTypeException(cell.getCellType(), ExcelUtil.asRnCnReference(row, columnIndex));
      }
    }
  }

  /** Converts the FORMULA to a String value.
   * See overloaded method for nullStringForEmptyCell. Returns the formula.
   * @throws UnsupportedCellTypeException
   */
  public String getFormula(int columnIndex) throws UnsupportedCellTypeException {
    // Applies the constructor's missing-cell choice; any cell present that is not a formula
    // throws.
    return getFormula(columnIndex, nullStringForEmptyCell);
  }

  /** Converts the FORMULA to a String value.
   * Returns the formula.
   * @param columnIndex
   * @param nullIfEmpty If true, returns null, else returns empty string for null Excel cells
   * @throws UnsupportedCellTypeException
   */
  public String getFormula(int columnIndex, boolean nullIfEmpty) throws UnsupportedCellTypeException {
    Cell cell = row == null ? null : row.getCell(columnIndex);
    if(cell == null) return nullIfEmpty ? null : "";
    if(Cell.CELL_TYPE_FORMULA == cell.getCellType()) {
      // Returns the formula text rather than its cached result, unlike getString in formula mode.
      return cell.getCellFormula();
    }
    else {
      throw new UnsupportedCellTypeException(cell.getCellType(), ExcelUtil.asRnCnReference(row, columnIndex));
    }
  }

  /**
   * 
   * @param columnIndex
   * @return An object representing the specified cell type:
   * <UL>
   * <LI>CELL_TYPE_NUMERIC = { Integer or Double}</LI>
   * <LI>CELL_TYPE_STRING = String</LI>
   * <LI>CELL_TYPE_BLANK = empty String</LI>
   * <LI>CELL_TYPE_BOOLEAN = Boolean</LI>
   * </UL>
   * null is returned for a missing cell.
   * @throws UnsupportedCellTypeException for FORMULA, ERROR and unknown cell types
   */
  public Object getCellValue(int columnIndex) throws UnsupportedCellTypeException {
    Cell cell = row == null ? null : row.getCell(columnIndex);
    // Unlike getString, a missing cell always gives null here, while a blank cell gives "".
    if(cell == null) return null;
    switch(cell.getCellType()) {
      case Cell.CELL_TYPE_BLANK : { // 3
        return "";
      }
      case Cell.CELL_TYPE_BOOLEAN : { // 4
        return cell.getBooleanCellValue() ? Boolean.TRUE : Boolean.FALSE;
      }
      case Cell.CELL_TYPE_ERROR : { // 5
        throw new UnsupportedCellTypeException("ERROR", ExcelUtil.asRnCnReference(row, columnIndex));
      }
      case Cell.CELL_TYPE_FORMULA : { // 2
        throw new UnsupportedCellTypeException("FORMULA", ExcelUtil.asRnCnReference(row, columnIndex) + " " + cell.getCellFormula());
      }
      case Cell.CELL_TYPE_NUMERIC :  { // 0
        if(useIntegerForNumericData) {
          // Integer mode, the default, narrows with a Java cast, which drops the fraction toward
          // zero: 3.7 becomes 3 and -3.7 becomes -3.
          return new Integer((int)cell.getNumericCellValue());
        }
        else {
          return new Double(cell.getNumericCellValue());
        }
      }
      case Cell.CELL_TYPE_STRING : { // 1
        return cell.getRichStringCellValue().getString();
      }
      default : {
        throw new UnsupportedCellTypeException(cell.getCellType(), ExcelUtil.asRnCnReference(row, columnIndex));
      }
    }
  }

  /**
   * A missing or blank cell, or a text cell that is empty after trimming, returns null instead of
   * zero.
   */
  @Override
  public Integer getInteger(int colIndex) throws UnsupportedCellTypeException, NumberFormatException {
    final Cell cell = row == null ? null : row.getCell(colIndex);
    if(cell == null) return null;
    switch(cell.getCellType()) {
      case Cell.CELL_TYPE_BLANK : { // 3
        return null;
      }
      case Cell.CELL_TYPE_BOOLEAN : { // 4
        return cell.getBooleanCellValue() ? Integer.valueOf(-1) : Integer.valueOf(0);
      }
      case Cell.CELL_TYPE_ERROR : { // 5
        throw new UnsupportedCellTypeException("ERROR", ExcelUtil.asRnCnReference(row, colIndex));
      }
      case Cell.CELL_TYPE_FORMULA : { // 2
        throw new UnsupportedCellTypeException("FORMULA", ExcelUtil.asRnCnReference(row, colIndex));
      }
      case Cell.CELL_TYPE_NUMERIC :  { // 0
        // The cast drops any fraction, so 2.9 becomes 2; values beyond the int range clamp to
        // Integer.MAX_VALUE or MIN_VALUE.
        return Integer.valueOf((int)cell.getNumericCellValue());
      }
      case Cell.CELL_TYPE_STRING :
      { // 1
        final String s = cell.getRichStringCellValue().getString().trim();
        // Text is trimmed first, so " 42 " gives 42, while "4.5" or "abc" throws
        // NumberFormatException from the Integer constructor.
        return s.length() <= 0 ? null : new Integer(s);
      }
      default:
      {
        throw new UnsupportedCellTypeException(cell.getCellType(), ExcelUtil.asRnCnReference(row, colIndex));
      }
    }
  }

  @Override
  public Double getDouble(int colIndex) throws NumberFormatException, DataException {
    Cell cell = row == null ? null : row.getCell(colIndex);
    if(cell == null) return null;
    switch(cell.getCellType()) {
      case Cell.CELL_TYPE_BLANK : { // 3
        return null;
      }
      case Cell.CELL_TYPE_BOOLEAN : { // 4
        return cell.getBooleanCellValue() ? Double.valueOf(-1) : Double.valueOf(0);
      }
      case Cell.CELL_TYPE_ERROR : { // 5
        throw new UnsupportedCellTypeException("ERROR", ExcelUtil.asRnCnReference(row, colIndex));
      }
      case Cell.CELL_TYPE_FORMULA : { // 2
        throw new UnsupportedCellTypeException("FORMULA", ExcelUtil.asRnCnReference(row, colIndex));
      }
      case Cell.CELL_TYPE_NUMERIC :  { // 0
        // The primitive double is autoboxed to the Double return type.
        return cell.getNumericCellValue();
      }
      case Cell.CELL_TYPE_STRING : { // 1
        // Unlike getInteger, empty text here throws NumberFormatException instead of returning
        // null.
        return new Double(cell.getRichStringCellValue().getString());
      }
      default : {
        throw new UnsupportedCellTypeException(cell.getCellType(), ExcelUtil.asRnCnReference(row, colIndex));
      }
    }
  }

  @Override
  public Date getDate(int columnIndex) throws UnsupportedCellTypeException, UnsupportedDateFormatException {
    // Both short overloads pass nullIfZero false and no format list, so a zero serial number
    // becomes a date instead of null.
    return getDate(columnIndex, false);
  }

  @Override
  public Date getDate(int columnIndex, boolean autoParse) throws UnsupportedCellTypeException, UnsupportedDateFormatException {
    return getDate(columnIndex, false, null, autoParse);
  }
  
  /**
   * Patterns for rendering a numeric date as text before it is parsed again when autoParse is set.
   */
  private DateFormat dmy_dateFormat = new SimpleDateFormat("dd-MM-yyyy");
  private DateFormat dmy_hms_dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

  /**
   * Numeric cells are converted as spreadsheet serial dates, and text cells are parsed by
   * DateUtil; booleans, errors and formulas throw.
   */
  public Date getDate(int columnIndex, boolean nullIfZero, DateFormat[] dateFormats, boolean autoParse) throws UnsupportedCellTypeException, UnsupportedDateFormatException {
    final Cell cell = row == null ? null : row.getCell(columnIndex);
    if(cell == null) return null;
    int cellType = cell.getCellType();
    if(dateFormats != null) throw new UnsupportedOperationException("code is changing");
    switch (cellType) {
      case Cell.CELL_TYPE_BLANK: { // 3
        return null;
      }
      case Cell.CELL_TYPE_BOOLEAN: {
        throw new UnsupportedCellTypeException("Boolean", ExcelUtil.asRnCnReference(row, columnIndex));
      }
      case Cell.CELL_TYPE_ERROR: {
        throw new UnsupportedCellTypeException("ERROR", ExcelUtil.asRnCnReference(row, columnIndex));
      }
      case Cell.CELL_TYPE_FORMULA: {
        throw new UnsupportedCellTypeException("FORMULA", ExcelUtil.asRnCnReference(row, columnIndex)); 
      }
      case Cell.CELL_TYPE_NUMERIC: {
        final double dbl = cell.getNumericCellValue();
        // With nullIfZero, a serial value of exactly 0 means no date; any other number, even a
        // tiny one, is converted.
        if(nullIfZero && (0 == dbl)) return null;
        // POI reads the number as a day count with the fraction as the time of day, so a fraction
        // of .5 is noon.
        Date dateValue = HSSFDateUtil.getJavaDate(dbl);
        if(autoParse) {
          // With autoParse, the date is formatted as day-month-year text, with time of day only
          // when one is present, and then goes through the same string parsing as text cells.
          if(hasTimeComponent(dateValue)) {
            dateValue = convertStringToDateTime(dmy_hms_dateFormat.format(dateValue), columnIndex, nullIfZero, autoParse);
          }
          else {
            dateValue = convertStringToDate(dmy_dateFormat.format(dateValue), columnIndex, nullIfZero, autoParse);
          }   
        }
        return dateValue;
      }
      case Cell.CELL_TYPE_STRING: { // 1
        // Text cells always use the date-and-time parser, so a text value may carry a time part.
        return convertStringToDateTime(cell.getRichStringCellValue().getString(), columnIndex, nullIfZero, autoParse);
      }
      default: {
        throw new UnsupportedCellTypeException(cellType, ExcelUtil.asRnCnReference(row, columnIndex));
      }
    }
  }

  @Override
  public Timestamp getTime(int columnIndex) throws UnsupportedDateFormatException, DataException {
    // nullIfZero is false here, so a zero numeric cell becomes a timestamp instead of null.
    return getTime(columnIndex, false);
  }

  /** Returns a Timestamp created from an Excel time field.
   * 
   * @param columnIndex
   * @param nullIfZero
   * @throws DataException
   */
  public Timestamp getTime(int columnIndex, boolean nullIfZero) throws UnsupportedDateFormatException, DataException {
    final Cell cell = row == null ? null : row.getCell(columnIndex);
    if(cell == null) return null;
    Date dateTime;
    Timestamp time;
    int cellType = cell.getCellType();
    switch (cellType) {
      case Cell.CELL_TYPE_BLANK: { // 3
        return null;
      }
      case Cell.CELL_TYPE_BOOLEAN: {
        throw new UnsupportedCellTypeException("Boolean", ExcelUtil.asRnCnReference(row, columnIndex));
      }
      case Cell.CELL_TYPE_ERROR: {
        throw new UnsupportedCellTypeException("ERROR", ExcelUtil.asRnCnReference(row, columnIndex));
      }
      case Cell.CELL_TYPE_FORMULA: {
        throw new UnsupportedCellTypeException("FORMULA", ExcelUtil.asRnCnReference(row, columnIndex)); 
      }
      case Cell.CELL_TYPE_NUMERIC: {
        final double dbl = cell.getNumericCellValue();
        if(nullIfZero && (0 == dbl)) return null;
        dateTime = HSSFDateUtil.getJavaDate(dbl);
        // The Timestamp keeps the full date and time from the serial number; only text cells are
        // reduced to a time of day.
        time = new Timestamp(dateTime.getTime());
        return time;
      }
      case Cell.CELL_TYPE_STRING: { // 1
          // Text such as "14:30" is parsed as a time of day by convertStringToTime.
          return convertStringToTime(cell.getRichStringCellValue().getString(), columnIndex, nullIfZero);
      }
      default: {
        throw new UnsupportedCellTypeException(cellType, ExcelUtil.asRnCnReference(row, columnIndex));
      }
    }
  }

  //============================================================
  // private methods
  //============================================================
  private boolean hasTimeComponent(Date dateValue) {
    // Uses the default time zone, the same one the Calendar in convertStringToTime uses.
    Calendar cal = Calendar.getInstance();
    cal.setTime(dateValue);
    // Milliseconds are not checked, so a value at midnight plus a few milliseconds counts as a
    // plain date.
    return cal.get(Calendar.HOUR_OF_DAY)!= 0 ||
    cal.get(Calendar.MINUTE) != 0 ||
    cal.get(Calendar.SECOND) != 0;
  }

  private Date convertStringToDate(String value, int columnIndex, boolean nullIfZero, boolean autoParse) throws UnsupportedDateFormatException {
    // The empty and zero-date checks run only with nullIfZero; otherwise the value goes to
    // DateUtil unchanged, and an empty string throws below if no date comes back.
    if(nullIfZero) {
      if(value == null) return null;
      final String trimmed = value.trim();
      if((trimmed.length() <= 0) || "0000-00-00".equals(trimmed)) return null;
    }
    Date dt = net.privozo.time.DateUtil.parseDate(value, autoParse);
    if(dt != null) return dt;
    // Reached only when DateUtil returns null; the message adds the cell reference so the bad
    // value can be found in the sheet.
    throw new UnsupportedDateFormatException("Invalid date: " + value + " in " + ExcelUtil.asRnCnReference(row, columnIndex));
  }

  private Date convertStringToDateTime(String value, int columnIndex, boolean nullIfZero, boolean autoParse) throws UnsupportedDateFormatException {
    if(nullIfZero) {
      if(value == null) return null;
      final String trimmed = value.trim();
      // The all-zero pattern is matched only after trimming, so padded zero dates also read as
      // null.
      if((trimmed.length() <= 0) || "0000-00-00 00:00:00".equals(trimmed)) return null;
    }
    UnsupportedDateFormatException exDate = null;
    try {
      Date dt = net.privozo.time.DateUtil.parseDateAndTime(value, autoParse);      
      if(dt != null) return dt;
    }
    catch(UnsupportedDateFormatException ex) {
      // The parser's exception is kept and passed on as the cause of the new one, which adds the
      // cell reference.
      exDate = ex; 
    }
    throw new UnsupportedDateFormatException("Invalid date: " + value + " in " + ExcelUtil.asRnCnReference(row, columnIndex), exDate);
  }

  private Timestamp convertStringToTime(String timeAsString, int columnIndex, boolean nullIfZero) throws UnsupportedDateFormatException {
    if(nullIfZero) {
      if(timeAsString == null) return null;
      final String trimmed = timeAsString.trim();
      // With nullIfZero, both the seconds and the minutes-only zero times read as null.
      if((trimmed.length() <= 0) || "00:00:00".equals(trimmed) || "00:00".equals(trimmed)) return null;
    }
    // The array is read as hour, minute and an optional third element for seconds.
    final int[] time = DateUtil.parseTime(timeAsString);
    if(time == null) {
      throw new UnsupportedDateFormatException("Invalid time: " + timeAsString + " in " + ExcelUtil.asRnCnReference(row, columnIndex));
    }
    final Calendar calendar = Calendar.getInstance();
    // The day part comes from epoch 0 in the local zone, for example 1 January 1970 in UTC;
    // seconds and milliseconds stay at that instant's values unless a third element sets seconds.
    calendar.setTimeInMillis(0);

    calendar.set(Calendar.HOUR_OF_DAY, time[0]);
    calendar.set(Calendar.MINUTE, time[1]);
    if(time.length > 2) {
      calendar.set(Calendar.SECOND, time[2]);
    }
    // For "14:30" in UTC the result is 1970-01-01 14:30:00.
    return new Timestamp(calendar.getTimeInMillis());
  }


  /**
   * @return String[] with the cell values as strings; unsupported cell types cause a RuntimeException.
   */
  public String[] toStringArray() {
    // Without ignoreErrors, the first unsupported cell stops the whole array with a
    // RuntimeException.
    return toStringArray(false);
  }

  /**
   * @return String[] with the cell values as strings
   * @param ignoreErrors If true, cells with unsupported types or errors are treated as empty strings.
   */
  public String[] toStringArray(boolean ignoreErrors) {
    short max = row == null ? 0 : row.getLastCellNum();
    // Math.max keeps the array size at zero or more, since POI returns -1 for a row with no cells.
    String[] values = new String[Math.max(0, max)];
    for(short c = 0; c < max; c++) {
      try {
        // The two-argument getString is not used, so missing cells come out as null or "" per the
        // constructor's choice.
        values[c] = getString(c);
      }
      catch(UnsupportedCellTypeException ex) {
        // The wrapped cause keeps the cell reference from UnsupportedCellTypeException.
        if(ignoreErrors) values[c] = "";
        else throw new RuntimeException(ex);
      }
    }
    return values;
  }
  
  /** Returns true if row.getCell(columnIndex) returns null. Otherwise, returns false.
   * 
   * @param columnIndex
   */
  public boolean isNull(int columnIndex) {
    // A blank cell that exists is not null here, and a missing row makes every column null.
    return row == null ? true : null == row.getCell(columnIndex);    
  }

  @Override
  public Iterator<String> iterator() {
      // Uses the error-ignoring array, so iterating never throws for unsupported cells, though
      // missing cells may yield null elements.
      return Arrays.asList(toStringArray(true)).iterator();
  }
}
