package net.privozo.excel;

import org.apache.poi.ss.usermodel.CellStyle;

public class DefaultCellStyleProvider implements CellStyleProvider {
  private ExcelStyleFactory styleFactory;
  private boolean international;

  //====================================================
  // Constructors
  //====================================================
  public DefaultCellStyleProvider(ExcelStyleFactory factory) {
    this(factory, false);
  }

  /**
   * 
   * @param styleFactory Allows the formatter to set styles for Date, Time, and Timestamp types
   * @param international if true, uses the 24-hour time style and the plain date style instead of the y-m-d date style.
   */
  public DefaultCellStyleProvider(ExcelStyleFactory styleFactory, boolean international) {
    this.styleFactory = styleFactory;
    this.international = international;
  }

  //====================================================
  // interface methods
  //====================================================
  @Override
  public CellStyle getCellStyle(int colIndex, Object value) {
    CellStyle style = null;
    if(value != null ) {
      Class clz = value.getClass();
      // Classes are compared exactly, so subclasses of these types get no style. Timestamp matches
      // its own branch, not java.util.Date's, regardless of branch order.
      if(java.sql.Time.class.equals(clz)) {
        style = international ? styleFactory.getTime24Style() : styleFactory.getTimeStyle();
      } else if(java.sql.Date.class.equals(clz)) {
        style = international ? styleFactory.getDateStyle() : styleFactory.getDateYmdStyle();
      } else if(java.sql.Timestamp.class.equals(clz)) {
        style = styleFactory.getTimestampStyle();
      } else if(java.util.Date.class.equals(clz)) {
          style = styleFactory.getTimestampStyle();
      }
    }
    // The result is null for a null value or any other type, meaning no extra style is applied.
    return style;
  }
}
