package net.privozo.util;

import java.util.Collection;
import java.util.Set;

/**
 * A Collection that counts how many times each value was added. Its size and iteration cover the
 * distinct values only; getCount gives how often each was added.
 *
 * @param <E> type of the counted values
 */
public interface Bag<E> extends Collection<E> {
    /** @return how many times the value was added, 0 when absent */
    public int getCount(Object value);
    /** @return the distinct values */
    public Set<E> keySet();
}
