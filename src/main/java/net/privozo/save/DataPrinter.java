/*
 * Contract for printing selected rows and columns to an OutputValuesWriter; printData may throw
 * IOException, and an I/O error passed to errorMessage is what getError reports.
 */
package net.privozo.save;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import net.privozo.util.ProgressUpdater;

public interface DataPrinter {

	public abstract boolean printData(boolean writeRawValues,
			boolean indexColumnHeadings, Iterator<Integer> modelRowIndexIterator,
			List<Integer> modelColumnIDs, int totalRowCount, ProgressUpdater pu,
			OutputValuesWriter outputWriter) throws IOException;

	public abstract void errorMessage(IOException ioe);

	/** Get the exception recorded when an I/O error occurred. */
	public abstract Exception getError();

}
