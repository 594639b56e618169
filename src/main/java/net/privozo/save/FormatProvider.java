/*
 * Looks up a Format for a cell index and value class; null means none.
 */
package net.privozo.save;

import java.text.Format;

public interface FormatProvider {
	
	public Format getFormat(int cellNum, Class<? extends Object> objClass);

}
