/*
 * A Bag that keeps its value counts in a HashMap made by createEmptyContents.
 */
package net.privozo.util;

import java.util.HashMap;
import java.util.Map;

public class HashBag<E> extends AbstractBag<E> {

    @Override
    protected String getToStringPrefix() {
        return "HashBag";
    }

    @Override
    protected Map<E, Integer> createEmptyContents(Map<E, Integer> contents) {
        // Null gives an empty map; otherwise a new map holding the same counts.
        return contents == null ? new HashMap<E, Integer>() : new HashMap<>(contents);
    }
}
