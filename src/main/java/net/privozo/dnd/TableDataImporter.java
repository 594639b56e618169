package net.privozo.dnd;

import javax.swing.TransferHandler;

/**
 * Classes implementing this interface can import data for a JTable as either a
 * drop or a paste mechanism.
 *
 */
public interface TableDataImporter {
	/**
	 * Consulted only when an importer was supplied to TableTransferHandler.
	 */
	boolean canImport(TransferHandler.TransferSupport support);
	boolean importData(TransferHandler.TransferSupport support);
}
