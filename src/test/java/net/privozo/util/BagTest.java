/*
 * Checks the Bag contract on TreeBag and HashBag: size counts distinct elements, while getCount
 * reports how many times each was added.
 */
package net.privozo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class BagTest {

    @Test
    public void treeBagCountsInSortedOrder() {
        Bag<String> bag = new TreeBag<>();
        bag.addAll(Arrays.asList("pear", "apple", "pear", "fig", "pear"));
        assertEquals(3, bag.size());
        // TreeBag iterates each distinct element once, in natural order, and toString lists each
        // element with its count.
        assertEquals(Arrays.asList("apple", "fig", "pear"), new ArrayList<>(bag));
        assertEquals("TreeBag{apple=1, fig=1, pear=3}", bag.toString());
    }

    @Test
    public void hashBagDistinctSizeAndCounts() {
        Bag<Integer> bag = new HashBag<>();
        for (int i : new int[] {1, 2, 2, 3, 3, 3}) {
            bag.add(i);
        }
        assertEquals(3, bag.size());
        assertEquals(3, bag.getCount(3));
        // getCount takes any object; the string "3" is not equal to Integer 3, so its count is 0.
        assertEquals(0, bag.getCount("3"));
        // remove takes away one occurrence and returns true. An element disappears only when its
        // count reaches zero; after that, remove returns false.
        assertTrue(bag.remove(3));
        assertEquals(2, bag.getCount(3));
        assertTrue(bag.remove(1));
        assertFalse(bag.contains(1));
        assertFalse(bag.remove(1));
        // The size of 2 counts the elements 2 and 3, since 1 is gone.
        assertEquals(2, bag.size());
    }
}
