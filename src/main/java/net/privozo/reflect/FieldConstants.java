/*
 * Shared enums that choose which fields to scan and in what order, plus constants for a boolean
 * stored as a one-character SQL column.
 */
package net.privozo.reflect;

/** Constants, e.g. Enums for use with the Field objects.
 */
public interface FieldConstants {

    public static enum WhichFields {ONLY_DECLARED, INCLUDE_SUPERCLASS};
    public static enum FieldOrder {SUPERCLASS_LAST, SUPERCLASS_FIRST};
 
    public static final String BOOLEAN_TRUE = "t";
    public static final String BOOLEAN_FALSE = "f";
    /**
     * Derived from the first character of BOOLEAN_FALSE, so the two always agree.
     */
    public static final Character BOOLEAN_FALSE_CHAR = FieldConstants.BOOLEAN_FALSE.charAt(0);
    
    public static final String GET_METHOD_FOR_DATABASE_BOOLEAN = "getString";
    public static final String SQL_DATA_TYPE_FOR_BOOLEAN = "CHAR(1)";
}
