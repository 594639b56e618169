/*
 * DataException subtype for a duplicate field. It adds no state and only forwards to the
 * DataException constructors that take no location.
 */
package net.privozo.data;

public class DuplicateFieldException extends DataException {

    public DuplicateFieldException() {
        super();
    }

    public DuplicateFieldException(String message, Throwable cause) {
        super(message, cause);
    }

    public DuplicateFieldException(String message) {
        super(message);
    }

    public DuplicateFieldException(Throwable cause) {
        super(cause);
    }
}
