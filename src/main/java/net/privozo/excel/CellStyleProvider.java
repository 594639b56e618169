package net.privozo.excel;

import org.apache.poi.ss.usermodel.CellStyle;

/** Interface created to add additional formatting to cells. The ExcelStyleFactory
 * provides the styles; this interface defines a way to easily apply those styles.<BR>
 * @see ExcelStyleFactory
 */
public interface CellStyleProvider {
  /**
   * Implementations may return null; the default one does when no style applies.
   */
  public CellStyle getCellStyle(int colIndex, Object value);
}
