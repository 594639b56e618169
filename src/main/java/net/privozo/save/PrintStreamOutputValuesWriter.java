package net.privozo.save;

import java.io.PrintStream;
import java.text.Format;
import java.util.ArrayList;
import java.util.List;

import net.privozo.util.StringUtil;

public class PrintStreamOutputValuesWriter extends AbstractOutputValuesWriter {
	
	protected final PrintStream ps;
	protected final boolean wantExcelFormat;
	private final String columnSeparator;
	private boolean isCsv;
	
	public PrintStreamOutputValuesWriter(PrintStream ps, boolean isCsv, boolean wantExcelFormat) {
		this.ps = ps;
		this.wantExcelFormat = wantExcelFormat;
		this.isCsv = isCsv;
		// CSV uses commas; otherwise the output is tab-separated.
		columnSeparator = (isCsv ? "," : "\t");	
	}
	
	@Override
	public void writeHeadings(List<String> columnHeadings) {
		// The separator starts empty so no line begins with one. It carries on into the extra
		// headings.
		String separator = "";
		for (String heading : columnHeadings) {
			ps.print(separator);
			ps.print(heading);
			separator = columnSeparator;
		}
		
		List<String> extraHeadings = getExtraColumnHeadings();
		if (extraHeadings != null && !extraHeadings.isEmpty()) {
			for (String heading : extraHeadings) {
				ps.print(separator);
				ps.print(heading);
				separator = columnSeparator;
			}
		}
		ps.println();
	}

	@Override
	public void writeRowValues(int rowIndex, List<? extends Object> outputData) {
		String s;
		List<String> textValues = new ArrayList<String>();
		// Starts at -1 and is incremented first, so skipping a null still advances the index.
		int cellNum = -1;
		for (Object val : outputData) {
			++cellNum;

			if (val == null) {
				// A null becomes an empty field so the columns keep their positions.
				textValues.add("");
				continue;
			}
			
			Format f = getFormatterForClass(cellNum, val.getClass());
			if (f != null) {
				s = f.format(val);
			} else {
				s = val.toString();
				// Excel handling applies only to values without a formatter; formatted text is
				// written as is.
				if (wantExcelFormat) {
					// quote text to hopefully handle embedded commas
					if (isOnlyDigits(s)) {// make it an Excel formula to preserve leading zeros
						// For example 007 becomes ="007".
						s = "=\"" + s + '"';
					} else {
						// Quoting is for CSV only; tab-separated output is never quoted.
						boolean wantQuotes = isCsv && (s.indexOf(columnSeparator) >= 0 || s.indexOf('"') >= 0);
						if (wantQuotes) {
							s = '"' + StringUtil.doubleUpDoubleQuote(s) + '"';
						}
					}
				}
			}
			
			textValues.add(s);
		}
		
		List<String> extraCols = getExtraOutputColumnValues(rowIndex);
		if (extraCols != null && !extraCols.isEmpty()) {
			// Extra values are appended without formatting or quoting.
			textValues.addAll(extraCols);
		}
		
		printLine(textValues, columnSeparator, ps);
	}
	
	/**
	 * Print a line using the specified column separator.  The default implementation creates
	 * one output String and prints using a PrintStream.
	 * <p>
	 * effectively "println(join(columnSeparator, vals) + CR)".
	 * 
	 * @param vals - columns of values to print.
	 * @param columnSeparator - column separator
	 * @param ps - where to print the line.
	 */
	public void printLine(List<String> vals, String columnSeparator, PrintStream ps) {
		StringBuilder sb = new StringBuilder();
		sb.append(StringUtil.join(columnSeparator, new Object[] { vals }));
		sb.append(StringUtil.CR);
		
		ps.println(sb.toString());
	}
	
	@Override
	public void close() {
		// This also closes the stream that was passed in.
		if (ps != null) {
			ps.close();
		}
	}

}
