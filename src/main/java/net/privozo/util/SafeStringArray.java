package net.privozo.util;

import java.sql.Timestamp;
import java.util.Date;

import net.privozo.data.DataException;
import net.privozo.data.UnsupportedDateFormatException;

/**
 * A row of values that can be read as strings or converted to common types.
 */
public interface SafeStringArray extends Iterable<String> {
  /**
   * The primary returned datatype.
   */
  public String getString(int idx) throws DataException;

  /**
   * Convenience method to extract the value as a {@link Date}.
   *
   * @param colIdx The input string's index to convert to date.
   */
  public Date getDate(int colIdx) throws UnsupportedDateFormatException, DataException;

  /**
   * Same as {@link #getDate(int)}, but with a flag to indicate if
   * errors should stop execution or continue.
   *
   * @param colIdx The input string's index to convert to date.
   * @param ignoreError If true, unsupported dates are not reported as errors.
   */
  public Date getDate(int colIdx, boolean ignoreError) throws UnsupportedDateFormatException, DataException;

  /**
   * Convenience method to extract the value as an {@link Integer}.
   */
  public Integer getInteger(int colIdx) throws NumberFormatException, DataException;

  /**
   * Convenience method to extract the value as a {@link Double}.
   */
  public Double getDouble(int colIdx) throws NumberFormatException, DataException;

  /**
   * Convenience method to extract the value as a {@link Timestamp}.
   */
  public Timestamp getTime(int colIdx) throws UnsupportedDateFormatException, DataException;

  /**
   * Number of columns.
   */
  public int getColumnCount();

  public static class Util {
    /**
     * Two nulls are equal; one null is not. Rows must have the same column count. A null column
     * equals only a null column.
     */
    public static boolean isEqual(SafeStringArray ssa1, SafeStringArray ssa2, boolean ignoreCase) {
      if (ssa1 == null) {
        return ssa2 == null;
      } else if (ssa2 == null) {
        return false;
      }
      int count;
      String s1;
      String s2;
      try {
        // Counts are checked first, so getString is never asked for a column past the end of the
        // shorter row.
        if ((count = ssa1.getColumnCount()) != ssa2.getColumnCount()) {
          return false;
        } else {
          for (int i = 0; i < count; i++) {
            s1 = ssa1.getString(i);
            s2 = ssa2.getString(i);
            if (s1 != null) {
              if (ignoreCase) {
                // equalsIgnoreCase(null) is false, so a null s2 counts as unequal.
                if (!s1.equalsIgnoreCase(s2)) {
                    return false;
                }
              } else if (!s1.equals(s2)) {
                return false;
              }
            } else if (s2 != null) {  // s1 is null, so check s2
              return false;
            }
          }
        }
      } catch (DataException e) {
        return false; // Unreadable values are treated as unequal
      }
      return true;
    }
  }
}
