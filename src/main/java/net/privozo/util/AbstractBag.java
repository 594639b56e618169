package net.privozo.util;

import java.util.AbstractCollection;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * A Bag kept as a map from each distinct value to its count. Subclasses choose the map.
 *
 * @param <E> type of the counted values
 */
public abstract class AbstractBag<E> extends AbstractCollection<E> implements Bag<E> {

    private final Map<E, Integer> contents = createEmptyContents(null);

    /**
     * @param contents null for a new empty map, otherwise a map to copy
     * @return the map that holds the counts
     */
    protected abstract Map<E, Integer> createEmptyContents(Map<E, Integer> contents);

    /** @return the name that toString puts before the counts */
    protected abstract String getToStringPrefix();

    /** Counts the value once more; always true, since the bag changes. */
    @Override
    public boolean add(E value) {
        contents.merge(value, 1, Integer::sum);
        return true;
    }

    /** Counts the value once less; the value leaves the bag when its count reaches 0. */
    @Override
    public boolean remove(Object value) {
        @SuppressWarnings("unchecked")
        E key = (E) value;
        Integer count = contents.get(key);
        if (count == null) {
            return false;
        }
        if (count > 1) {
            contents.put(key, count - 1);
        } else {
            contents.remove(key);
        }
        return true;
    }

    @Override
    public int getCount(Object value) {
        Integer count = contents.get(value);
        return count == null ? 0 : count;
    }

    @Override
    public Set<E> keySet() {
        return contents.keySet();
    }

    /** The number of distinct values. */
    @Override
    public int size() {
        return contents.size();
    }

    @Override
    public boolean contains(Object value) {
        return contents.containsKey(value);
    }

    @Override
    public void clear() {
        contents.clear();
    }

    /** Iterates over the distinct values; remove drops a value with all its count. */
    @Override
    public Iterator<E> iterator() {
        return contents.keySet().iterator();
    }

    /** For example "TreeBag{a=2, b=1}". */
    @Override
    public String toString() {
        return getToStringPrefix() + contents;
    }
}
