/*
 * Interface for objects that expose a single Character code through getCharCode.
 */
package net.privozo.db;

public interface CharCodeLookup {
    public Character getCharCode();
}
