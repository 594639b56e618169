/*
 * Checked database exception that can keep the SQL text involved. Only the cause-and-SQL
 * constructor sets it, and getMessage shows it after the message.
 */
package net.privozo.db;

public class DbException extends Exception {
    private String sql;

    public DbException() {
        super();
    }

    public String getSql() {
        return sql;
    }

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }

    public DbException(Throwable cause, String sql) {
        super(cause);
        this.sql = sql;
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Appends the SQL in brackets when set, as in " (SQL: select 1)". A null message becomes the
     * text "null" before it.
     */
    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (sql != null) {
            message += " (SQL: " + sql + ')';
        }
        return message;
    }
}
