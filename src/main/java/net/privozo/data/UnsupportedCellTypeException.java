/*
 * DataException for cells whose type cannot be handled. It keeps the cell type as a string, puts
 * it in front of the message, and lets callers test for the ERROR and FORMULA types.
 */
package net.privozo.data;

public class UnsupportedCellTypeException extends DataException {
    public static final String ERROR = "ERROR";
    public static final String FORMULA = "FORMULA";
    private String cellType;

    public UnsupportedCellTypeException() {
        super();
    }

    public UnsupportedCellTypeException(final String cellType, final String message) {
        this(cellType, message, null);
    }

    /**
     * A numeric type is stored as "CellType_" plus the number, so 3 becomes "CellType_3".
     * isForErrorCell and isForFormulaCell are false for such types.
     */
    public UnsupportedCellTypeException(final int cellType, final String message) {
        this("CellType_" + cellType, message, null);
    }

    /**
     * Has no type and no message, so getMessage returns null unless a line is set with setLine.
     */
    public UnsupportedCellTypeException(final Throwable dataException) {
        this(null, null, dataException);
    }

    public UnsupportedCellTypeException(final String cellType, final String message, final Throwable dataException) {
        super(message, dataException);
        this.cellType = cellType;
    }

    public String getCellType() {
        return cellType;
    }

    /**
     * Puts "#type: " in front of the message. For example, type FORMULA with message "x" gives
     * "#FORMULA: x", and a null message becomes the text "null" after the prefix.
     */
    @Override
    public String getMessage() {
        String superMessage = super.getMessage();
        if (cellType != null) {
            superMessage = "#" + cellType + ": " + superMessage;
        }
        return superMessage;
    }

    public boolean isForErrorCell() {
        return ERROR.equals(cellType);
    }

    public boolean isForFormulaCell() {
        return FORMULA.equals(cellType);
    }
}
