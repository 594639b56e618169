package net.privozo.json;

/**
 * An exception thrown when JSON objects don't have all the required parameters.  It generally includes a JsonMap 
 * of the information as a Map of the parameters
 *
 */
public class ParamException extends Exception {
    /**
     * Set only by the JsonMap constructors, otherwise null.
     */
    private JsonMap info;

    public ParamException() {}

    public ParamException(String message) {
        super(message);
    }

    public ParamException(Throwable cause) {
        super(cause);
    }

    public ParamException(String message, Throwable cause) {
        super(message, cause);
    }

    public ParamException(String message, JsonMap info) {
        this(message, null, info);
    }

    public ParamException(String message, Throwable cause, JsonMap info) {
        super(message, cause);
        this.info = info;
    }

    /**
     * @return the info
     */
    public JsonMap getInfo() {
        return info;
    }

}
