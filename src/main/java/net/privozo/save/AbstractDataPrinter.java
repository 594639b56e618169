package net.privozo.save;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.privozo.util.ProgressUpdater;

/** Provide a convenient method for printing the data to an OutputValuesWriter. */
public abstract class AbstractDataPrinter implements DataPrinter {
	
	/**
	 * When true the progress range is 0..totalRowCount and the row count is reported directly;
	 * otherwise progress is shown as 0..100 percent.
	 */
	private boolean useRawCounts = false;
	private Exception error;
	private boolean showError;
	/** Whether printData writes the column headings as the first row. */
	protected boolean wantHeader = true;
	
	public AbstractDataPrinter() {
		this(false);
	}
	
	/** Constructor with flag to indicate if the stack trace of errors should be printed. */
	public AbstractDataPrinter(boolean showErrorMessageDialog) {
		showError = showErrorMessageDialog;
	}
	
	/** Report progress as raw row counts instead of percentages. */
	public void setUseRawCounts(boolean flag) {
		useRawCounts = flag;
	}
	
	/** (Override if it can be cancelled.) */
	public boolean isPrintingCancelled() {
		return false;
	}
	
	/** Get the heading to be written out for the column. */
	public abstract String getColumnName(int columnModelIndex);
	/** Get the data value to be written out.	 */
	public abstract Object getValueAt(int rowIndex, Integer modelColumnID);
	
	@Override
	public void errorMessage(IOException ioe) {
		// Only the most recent exception is kept. The stack trace goes to standard error only when
		// the printer was constructed with true.
		this.error = ioe;
		if (showError) {
			ioe.printStackTrace();
		}
	}
	
	@Override
	public Exception getError() {
		return error;
	}

	/**
	 * @param writeRawValues - not used by this implementation.
	 * @param indexColumnHeadings - not used by this implementation.
	 * @param modelRowIndexIterator - the iterator for the model row indexes to print.
	 * @param modelColumnIDs - the column model indexes to print out (and in the same order.)
	 * @param totalRowCount - number of rows, used for the progress range.
	 * @param pu - the progress updater.
	 * @param outputWriter - the output writer.
	 * @return true if data output OK, false if cancelled.
	 */
	@Override
	public boolean printData(boolean writeRawValues, boolean indexColumnHeadings,
			Iterator<Integer> modelRowIndexIterator,
			List<Integer> modelColumnIDs, int totalRowCount, ProgressUpdater pu,
			OutputValuesWriter outputWriter) {
		
		boolean completedOK = true;
		MyProgressUpdater progressUpdater = new MyProgressUpdater(pu, totalRowCount);
		
		List<String> columnHeadings = new ArrayList<String>();
		for (Integer modelColIndex : modelColumnIDs) {
			columnHeadings.add(getColumnName(modelColIndex));
		}
		// Headings are written before any row is checked, so an empty iterator still produces a
		// heading line.
		if (wantHeader) {
			outputWriter.writeHeadings(columnHeadings);
		}
		
		int count = 0;
		while (modelRowIndexIterator.hasNext()) {
			// This is checked before each row, so rows already written stay in the output after a
			// cancel.
			if (isPrintingCancelled()) {
				completedOK = false;
				break;
			}
			
			int modelRowIndex = modelRowIndexIterator.next();
			if (shouldIncludeRow(modelRowIndex)) {
				List<Object> vals = collectOutputColumnValues(modelRowIndex, modelColumnIDs);
				outputWriter.writeRowValues(modelRowIndex, vals);
				// Only rows passing shouldIncludeRow are counted, so with filtering the progress
				// can end below its maximum.
				count++;
				progressUpdater.setValue(count);
			}
		}
		
		// Also reached after a cancel, so the progress display is stopped on both paths.
		progressUpdater.stop();
		
		return (completedOK);
	}

	/** Collect the values to write out for the row */
	private List<Object> collectOutputColumnValues(int rowIndex, List<Integer> modelColumnIDs) {
		
		List<Object> vals = new ArrayList<Object>(modelColumnIDs.size());
		for (Integer modelColIndex : modelColumnIDs) {
			Object val = getValueAt(rowIndex, modelColIndex);
			vals.add(val);
		}
		
		return (vals);
	}
	
	/** Optionally override to exclude rows from being printed. */
	protected boolean shouldIncludeRow(int rowIndex) { return true; }

	/**
	 * Wraps a ProgressUpdater that may be null; every call does nothing when it is null.
	 */
	class MyProgressUpdater {
		private ProgressUpdater pu;
		private int maxValue;
		private int previousPercent = -1;
		
		public MyProgressUpdater(ProgressUpdater pu, int totalRowCount) {
			this.pu = pu;
			this.maxValue = totalRowCount;
			
			if (pu != null) {
				if (useRawCounts) {
					pu.setProgressRange(0, maxValue);
				} else {
					pu.setProgressRange(0, 100);
				}
			}
		}
		
		public void setValue(int v) {
			if (pu != null) {
				if (useRawCounts) {
					pu.setProgressValue(v);
				} else {
					// Example: 3 rows of 200 gives 1 percent. A total of 0 counts as 100 percent.
					int percent = maxValue > 0 ? (v * 100) / maxValue : 100;
					// Only increases are passed on, so at most 101 updates are sent however many
					// rows there are.
					if (percent > previousPercent) {
						previousPercent = percent;
						pu.setProgressValue(previousPercent);
					}
				}
			}
		}
		
		public void stop() {
			if (pu != null) {
				pu.stopProgress();
			}
		}
	}

	
}
