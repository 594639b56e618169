/*
 * Declares per-key colours, the set of keys and each key's index, for implementations.
 */
package net.privozo.plot.xyplot;

import java.awt.Color;

/**
 * Interface ColourMap.
 */
public interface ColourMap<T> {
    public Color getBackground(T type);
    public Color getForeground(T type);
    public T[] getKeyValues();
    public Integer getIndex(T keyValue);
}
