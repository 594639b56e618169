/*
 * Bag backed by a TreeMap, keeping elements in natural order; createEmptyContents copies a given
 * map's counts when one is passed.
 */
package net.privozo.util;

import java.util.Map;
import java.util.TreeMap;

public class TreeBag<E> extends AbstractBag<E> {

    @Override
    protected String getToStringPrefix() {
        return "TreeBag";
    }

    @Override
    protected Map<E, Integer> createEmptyContents(Map<E, Integer> contents) {
        return contents == null ? new TreeMap<E, Integer>() : new TreeMap<>(contents);
    }
}
