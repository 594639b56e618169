package net.privozo.save;

import java.io.IOException;
import java.util.List;

/** Interface for writing spreadsheet-like data to various output stream formats. */
public interface OutputValuesWriter {
	
	/**
	 * Set providers before writeHeadings, so that extra headings and extra row values are written
	 * together.
	 */
	public void setFormatProvider(FormatProvider provider);
	public void setExtraColumnsProvider(ExtraColumnsProvider provider);
	public void writeHeadings(List<String> columnHeadings);
	public void writeRowValues(int rowIndex, List<? extends Object> outputData);
	public void close() throws IOException;

}
