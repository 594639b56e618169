/*
 * Unchecked exception whose four constructors pass their message and cause straight to
 * RuntimeException.
 */
package net.privozo.reflect;

public class InvalidFeatureException extends RuntimeException {

    public InvalidFeatureException() {
        super();
    }

    public InvalidFeatureException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidFeatureException(String message) {
        super(message);
    }

    public InvalidFeatureException(Throwable cause) {
        super(cause);
    }

} //end class InvalidFeatureException
