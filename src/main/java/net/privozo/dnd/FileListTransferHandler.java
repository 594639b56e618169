package net.privozo.dnd;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Classes can take advantage of DataFlavor.javaFileListFlavor transfers by
 * using this TransferHandler.
 *
 * This TransferHandler will respond to canImport() and importData() calls by
 * determining whether the source of the Transfer has a file list flavor; if
 * that's true it will call FileDrop.dropFiles() to do the actual work.
 *
 * The handler must be given a FileDrop instance that has implemented the
 * FileDrop.dropFiles() method to handle the actual drop.
 *
 * If a StringDrop is supplied as well, strings can also be accepted.
 */
public class FileListTransferHandler extends TransferHandler {
	/**
	 * The file-list flavor is kept in a field so that every file check in this class tests the
	 * same flavor.
	 */
	DataFlavor javaFileListFlavor = DataFlavor.javaFileListFlavor;

	public boolean showDataFlavors = false;
	public boolean debugMode = false;

	private final FileDrop fileDrop;
	private final StringDrop stringDrop;

	/**
	 * Create a TransferHandler for file drops.
	 * Instances of this must specify a FileDrop object to collect file list flavors.
	 */
	public FileListTransferHandler(FileDrop fileDrop) {
		this(fileDrop, null);
	}

	public FileListTransferHandler(FileDrop fileDrop, StringDrop stringDrop) {
		this.fileDrop = fileDrop;
		this.stringDrop = stringDrop;
	}

	/**
	 * Check to see if the TransferSupport transferFlavors include File list
	 * or else String. If File list is supported, return "FileList" else
	 * return "String" if a StringDrop is present and String is supported,
	 * else return null.
	 * @param support
	 * @return Possible strings are null, FileList, or String
	 */
	protected String supportsDataFlavor(TransferSupport support) {
		// The file list is tested first. A transfer that offers both a file list and a string is
		// handled as files, even when a StringDrop exists.
		if (support.isDataFlavorSupported(javaFileListFlavor)) {
			return "FileList";
		}
		// Strings are accepted only when a StringDrop was supplied. Null means the transfer has no
		// flavor this handler accepts.
		if (stringDrop != null && support.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			return "String";
		}
		return null;
	}

	protected Transferable createTransferable(JComponent c) {
		if (debugMode) {
			System.err.println("FLTH.createTransferable: entry");
		}
		Transferable trans = null;
		// Export goes entirely through the StringDrop when one exists. createTransferable,
		// exportDone and getSourceActions must all delegate the same way.
		if (stringDrop == null) {
			trans = super.createTransferable(c);
		} else {
			trans = stringDrop.createTransferable(c);
		}
		return trans;
	}

	protected void exportDone(JComponent c, Transferable t, int action) {
		if (debugMode) {
			System.err.println("FLTH.exportDone: entry");
		}
		if (stringDrop == null) {
			super.exportDone(c, t, action);
		} else {
			stringDrop.exportDone(c, t, action);
		}
	}

	public int getSourceActions(JComponent c) {
		int result;
		if (stringDrop == null) {
			result = super.getSourceActions(c);
		} else {
			result = stringDrop.getSourceActions(c);
		}
		if (debugMode) {
			System.err.println("FLTH.getSourceActions: result=" + result);
		}
		return result;
	}

	/**
	 * A paste is accepted whenever a StringDrop exists, whatever flavors the clipboard offers. A
	 * paste with no string flavor then fails in doStringDrop with an UnsupportedFlavorException.
	 */
	public boolean canImport(TransferSupport support) {
		if (debugMode) {
			System.err.println("FLTH.canImport: entry");
		}
		boolean result = false;

		// in some cases, it'll be drop, in others its paste, and in still others
		// its neither!
		if (support.isDrop()) {
			if (debugMode) {
				System.out.println("====== " + FileListTransferHandler.class.getName());
				for (DataFlavor flav : support.getDataFlavors()) {
					StringBuilder sb = new StringBuilder();
					sb.append(flav.getMimeType())
						.append(": ").append(flav.getHumanPresentableName())
						.append("= ").append(flav.getDefaultRepresentationClassAsString());
					System.out.println(sb);
				}
				System.out.println("------ ");
			}

			String dfType = supportsDataFlavor(support);
			// The bit test accepts only sources that allow COPY. COPY_OR_MOVE (3) & COPY (1) gives
			// 1 and is accepted; MOVE (2) & COPY (1) gives 0 and is refused.
			if (dfType != null                         // one of our acceptable flavors
					&& (TransferHandler.COPY & support.getSourceDropActions()) == TransferHandler.COPY   // source allows a copy
				) {
				// The drop is forced to COPY even if the user asked for a move, so the source
				// never removes its data.
				support.setDropAction(TransferHandler.COPY); // return "copy" for us
				result = true;
			}

			if (showDataFlavors) {
				DataFlavor actual[] = support.getDataFlavors();
				System.out.println("--- DataFlavors ---");
				for (DataFlavor df : actual) {
					System.out.print(df.getHumanPresentableName() + "\t" + df.toString());
					if (result) {
						System.out.println("\t" + dfType);
					}
					System.out.println();
				}
			}
		} else {
			// if we don't have a drag, then it must be a paste
			result = (stringDrop != null);
		}
		if (debugMode) {
			System.err.println("FLTH.canImport: result=" + result);
		}
		return result;
	}

	/**
	 *	Extract the data and do the file drop or else do the string drop
	 */
	public boolean  importData(TransferSupport support) {
		if (debugMode) {
			System.err.println("FLTH.importData: entry");
		}

		// This repeats canImport, which for a drop also sets the drop action to COPY.
		if (!canImport(support)) {
			return false;
		}

		// we have to get our target and data flavor from the support object
		String err = null;
		if (support.isDrop()) {
			Transferable tx = support.getTransferable();
			// The file list is preferred here too, matching the order in supportsDataFlavor.
			if (tx.isDataFlavorSupported(javaFileListFlavor)) {
				if (debugMode) {
					System.err.println("importData: trying fileDrop");
				}
				err = doFileDrop(support);
			} else {
				// We need to check to see whether it is something from the stringDrop
				// First, is there a stringDrop and was it the one the drop targeted?
				Component comp = support.getComponent();
				// A string drop also needs the target to be one of the StringDrop's registered
				// components. Otherwise the drop fails, even though canImport accepted it.
				if (stringDrop != null && stringDrop.hasComponent(comp)) {
					// now is it a string?
					if (tx.isDataFlavorSupported(DataFlavor.stringFlavor)) {
						if (debugMode) {
							System.err.println("importData: trying stringDrop");
						}
						err = doStringDrop(support);
					} else {
						err = "Not dropping a String onto the StringDrop component";
					}
				} else {
					// if not, then no way to import String text
					err = "No stringDrop or not the right component";
				}
			}
		} else {
			// it is a pasting of a string presumably
			if (stringDrop != null) {
				err = doStringDrop(support);
			}
		}

		// if err is not null, then it didn't work
		boolean result = (err == null);

		// useful error feedback
		if (debugMode || err != null) {
			// Failure messages are always printed. Success is printed only in debug mode.
			System.err.println("importData: " + err);
		}
		return result;
	}

	/**
	 * Drop a list of files onto the component
	 */
	private String doFileDrop(TransferSupport support) {
		String err = null;

		// now we actually get our data
		Transferable tx = null;
		// This is only reached for drops, so the support has a drop location.
		DropLocationInfo dli = new DropLocationInfo(support);
		ArrayList files = new ArrayList();
		try {
			tx = support.getTransferable();
			if (tx.isDataFlavorSupported(javaFileListFlavor)) {
				// The files are copied into a new list, so dropFiles receives this ArrayList and
				// not the list held by the Transferable.
				files.addAll((List)tx.getTransferData(javaFileListFlavor));

				if (debugMode) {
					System.err.println("importData: doing fileDrop of " + files.size() + " files");
				}
				err = "fileDrop.dropFiles failed";
				fileDrop.dropFiles(support.getComponent(), files, dli);
				err = null;
			} else {
				err = "Not DataFlavor.javaFileListFlavor for fileDrop";
			}
		} catch (UnsupportedFlavorException ufe) {
			// The exception's simple class name and message become the returned error text instead
			// of being thrown.
			err = ufe.getClass().getSimpleName() + " " + ufe.getMessage();
		} catch (IOException ioe) {
			err = ioe.getClass().getSimpleName() + " " + ioe.getMessage();
		}
		return err;
	}

	/**
	 * Drop a string onto the component
	 */
	private String doStringDrop(TransferSupport support) {
		String err = null;
		try {
			// drop location is only available for an actual drop, not for a paste
			DropLocationInfo dli = null;
			// A paste has no drop location, so dropString gets a null DropLocationInfo. Its
			// contract allows this.
			if (support.isDrop()) {
				dli = new DropLocationInfo(support);
			}
			Transferable tx = support.getTransferable();
			// The cast relies on stringFlavor's representation class being String.
			String data = (String)tx.getTransferData(DataFlavor.stringFlavor);
			stringDrop.dropString(support.getComponent(), data, dli);
		} catch (UnsupportedFlavorException ufe) {
			err = ufe.getClass().getSimpleName() + " " + ufe.getMessage();
		} catch (IOException ioe) {
			err = ioe.getClass().getSimpleName() + " " + ioe.getMessage();
		}
		return err;
	}
}
