package net.privozo.db;

/**
 * A CrazyDriverException is thrown when the database driver reports that it "has gone crazy".
 * @see java.sql.SQLException
 */
@SuppressWarnings("serial")
public class CrazyDriverException extends DbException {

    public CrazyDriverException() {
        super();
    }

    /**
     * @param message the message
     */
    public CrazyDriverException(String message) {
        super(message);
    }

    /**
     * @param cause the underlying cause
     */
    public CrazyDriverException(Throwable cause) {
        // DbUtil.checkForCrazyDriverException uses this form. It wraps the SQLException whose
        // message contains "Driver has gone crazy".
        super(cause);
    }

    /**
     * @param cause the underlying cause
     * @param message the message
     */
    public CrazyDriverException(Throwable cause, String message) {
        super(message, cause);
    }

    /**
     * @param message the message
     * @param cause the underlying cause
     */
    public CrazyDriverException(String message, Throwable cause) {
        super(message, cause);
    }

}
