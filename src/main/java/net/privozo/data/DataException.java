/*
 * Checked exception for problems in data that can carry a source location and the raw text line
 * involved. getMessage folds both into the message text, and getSuperMessage gives back the bare
 * message. The location can only be set by a constructor; the line can only be set afterwards with
 * setLine.
 */
package net.privozo.data;

import net.privozo.util.DataLocation;

public class DataException extends Exception {
    private DataLocation dataLocation;
    /**
     * Raw text of the offending input line. It is added to the message under a "line=" prefix.
     */
    private String line;

    public DataException() {
        super();
    }

    public DataException(String message) {
        super(message);
    }

    public DataException(Throwable cause) {
        super(cause);
    }

    public DataException(Throwable cause, DataLocation dataLocation) {
        super(cause);
        this.dataLocation = dataLocation;
    }

    public DataException(String message, Throwable cause) {
        super(message, cause);
    }

    public DataException(String message, DataLocation dataLocation) {
        super(message);
        this.dataLocation = dataLocation;
    }

    public DataException(String message, Throwable cause, DataLocation dataLocation) {
        super(message, cause);
        this.dataLocation = dataLocation;
    }

    public DataLocation getDataLocation() {
        return dataLocation;
    }

    /**
     * Adds " at " and the location reference, then a newline with "line=" and the line. For
     * example, message "bad value" with line "a,b" gives "bad value\nline=a,b".
     */
    @Override
    public String getMessage() {
        String message = super.getMessage();
        StringBuilder sb = new StringBuilder(message == null ? "" : message);
        if (dataLocation != null) {
            sb.append(" at ").append(dataLocation.getLocationReference(true));
        }
        if (line != null) {
            sb.append("\nline=").append(line);
        }
        // A null message with nothing to add stays null.
        return message == null && sb.length() == 0 ? null : sb.toString();
    }

    public String getLine() {
        return line;
    }

    public void setLine(String line) {
        this.line = line;
    }

    /**
     * Returns the message as Throwable holds it, without the location or the line.
     */
    public String getSuperMessage() {
        return super.getMessage();
    }
}
