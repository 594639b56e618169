/*
 * DataException for a date value whose format cannot be handled. It can name the field and keep
 * the raw value, and getMessage appends both to the text. None of its constructors set a location,
 * but a line set with setLine still appears.
 */
package net.privozo.data;

public class UnsupportedDateFormatException extends DataException {
    /**
     * The field name and raw value are set only by the three- and four-argument constructors.
     */
    private String fieldName;
    private String fieldValue;

    public UnsupportedDateFormatException() {
        super();
    }

    public UnsupportedDateFormatException(final String s) {
        super(s);
    }

    public UnsupportedDateFormatException(final Throwable cause) {
        super(cause);
    }

    public UnsupportedDateFormatException(final String message, final Throwable cause) {
        super(message, cause);
    }

    public UnsupportedDateFormatException(final String message, final String fieldName, final String fieldValue) {
        this(message, fieldName, fieldValue, null);
    }

    public UnsupportedDateFormatException(final String message, final String fieldName, final String fieldValue, final Throwable cause) {
        super(message, cause);
        this.fieldName = fieldName;
        this.fieldValue = fieldValue;
    }

    /**
     * Builds on DataException.getMessage, so a line set with setLine comes before the field
     * details. For example, message "Bad date", field "start" and value "31/31" give "Bad date for
     * start: (31/31)".
     */
    @Override
    public String getMessage() {
        final String message = super.getMessage();
        final StringBuilder sb = new StringBuilder(message == null ? "" : message);
        if (fieldName != null) {
            sb.append(" for ").append(fieldName);
        }
        if (fieldValue != null) {
            sb.append(": (").append(fieldValue).append(')');
        }
        // A null message with nothing to add stays null.
        return message == null && sb.length() == 0 ? null : sb.toString();
    }

    /**
     * @return the fieldValue
     */
    public String getFieldValue() {
        return fieldValue;
    }

    /**
     * @return the fieldName
     */
    public String getFieldName() {
        return fieldName;
    }
}
