/*
 * Checked exception a TokenWriter throws to stop StringTemplate's token walk, with the four usual
 * Exception constructor forms.
 */
package net.privozo.util;

public class TokenWriteException extends Exception {

    public TokenWriteException() {
        super();
    }

    public TokenWriteException(String message) {
        super(message);
    }

    public TokenWriteException(Throwable throwable) {
        super(throwable);
    }

    public TokenWriteException(String message, Throwable cause) {
        super(message, cause);
    }
}
