package net.privozo.util;

/**
 * Where a piece of data came from (file, sheet, row...), for messages; stored as its text.
 */
public interface DataLocation {
    /**
     * @param full true for the whole reference (with the file or source), false for the short form
     * @return the reference as text
     */
    public String getLocationReference(boolean full);
}
