/*
 * Callback for changes to a set of chosen rows, passing the reporter, the new chosen rows and the
 * removed rows.
 */
package net.privozo.util.histo.table;

import java.util.EventListener;
import java.util.Set;

public interface ChosenRowsChangedListener extends EventListener {
	public void chosenRowsChanged(Object reporter, Set<Integer> newChosenRows, Set<Integer> removedRows);
}
