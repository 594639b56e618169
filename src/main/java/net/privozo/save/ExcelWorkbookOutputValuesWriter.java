/*
 * Writes headings and rows into one new sheet of an Apache POI workbook, one sheet row per call,
 * with any extra provider columns placed after the regular ones. The workbook either comes from
 * the caller, who then writes it out, or is created from a file name, and in that case close
 * writes it to that file. Each value may first be turned into text by the format provider and is
 * then passed to ExcelUtil.setCellValue along with the style from the cell style provider and the
 * text-or-numeric choice.
 */
package net.privozo.save;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.Format;
import java.util.List;

import net.privozo.excel.CellStyleProvider;
import net.privozo.excel.ExcelStyleFactory;
import net.privozo.excel.ExcelUtil;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

public class ExcelWorkbookOutputValuesWriter extends AbstractOutputValuesWriter {
	
	protected final Workbook workbook;
	protected final ExcelStyleFactory styleFactory;
	protected final Sheet sheet;
	/**
	 * Index of the next sheet row; writeHeadings and writeRowValues both take it and increment it,
	 * so the headings land in row 0 only when writeHeadings is called first.
	 */
	private int rowCount = 0;
	protected final File outputFile;
	protected final ExcelUtil.WorkbookType workbookType;
	private CellStyleProvider cellStyleProvider;
	
	/** Caller is responsible for handling file output stream. */
	public ExcelWorkbookOutputValuesWriter(Workbook workbook, String sheetName) {
		this(workbook, sheetName, new ExcelStyleFactory(workbook));
	}
	
	public ExcelWorkbookOutputValuesWriter(Workbook workbook, String sheetName, 
			ExcelStyleFactory styleFactory) {
		
		// Null marks a caller-owned workbook, which close leaves unwritten.
		outputFile = null;
		this.workbook = workbook;
		this.styleFactory = styleFactory;
		this.sheet = workbook.createSheet(sheetName);
		workbookType = ExcelUtil.WorkbookType.toWorkbookType(this.workbook);
	}

	
	/** Write to the specified file using the workbook type according to the file's extension. */
	public ExcelWorkbookOutputValuesWriter(File outFile, String sheetName) throws FileNotFoundException, IOException {
		this.outputFile = outFile;
		// ExcelUtil picks the workbook kind from the file name.
		workbook = ExcelUtil.createWorkbook(outFile.getName());
		styleFactory = new ExcelStyleFactory(workbook);
		sheet = workbook.createSheet(sheetName);
		workbookType = ExcelUtil.WorkbookType.toWorkbookType(workbook);
	}

	@Override
	public void close() throws IOException {
		if (outputFile != null) {
			// Try-with-resources closes the stream even if writing fails, while the IOException
			// still propagates to the caller.
			try (FileOutputStream fos = new FileOutputStream(outputFile)) {
				workbook.write(fos);
			}
		}
	}

	@Override
	public void writeHeadings(List<String> columnHeadings) {
		Row row = sheet.createRow(rowCount++);
		
		CellStyle style = styleFactory.getHeadingStyle();
		int cellNum = 0;
		for (String heading : columnHeadings) {
			Cell newCell = row.createCell(cellNum++);
			ExcelUtil.setCellValue(newCell, heading, style, false);
		}
		
		// Extra headings continue from the cellNum where the regular headings stopped and use the
		// same heading style.
		List<String> extraHeadings = getExtraColumnHeadings();
		if (extraHeadings != null && !extraHeadings.isEmpty()) {
			for (String heading : extraHeadings) {
				Cell newCell = row.createCell(cellNum++);
				ExcelUtil.setCellValue(newCell, heading, style, false);
			}
		}
		
	}
	
	public Workbook getWorkbook() {
		return (workbook);
	}
	
	public ExcelStyleFactory getStyleFactory() {
		return (styleFactory);
	}
	
	/** Indicate if the value is to be written as a cell value with format of text
	 * (as opposed to a numeric value).  The default implementation always return true.
	 */
	public boolean getWantNumericValueAsText(int cellNum, Object value) {
		return true;
	}
	
	public void setCellStyleProvider(CellStyleProvider cellStyleProvider) {
		this.cellStyleProvider = cellStyleProvider;
	}
	
	public CellStyle getCellStyleForValue(int cellNum, Object value) {
		return (cellStyleProvider == null ? null : cellStyleProvider.getCellStyle(cellNum, value));
	}

	@Override
	public void writeRowValues(int rowIndex, List<? extends Object> outputData) {
		Row row = sheet.createRow(rowCount++);
		
		int cellNum = 0;
		for (Object val : outputData) {
			Cell newCell = row.createCell(cellNum++);
			if (val == null) {
				ExcelUtil.setCellValue(newCell, null, null, false);
				continue;
			}
			
			// cellNum was already incremented, so cellNum - 1 is this cell's zero-based index; for
			// example, the third value is created at cell 2 and is formatted for cell 2.
			Format f = getFormatterForClass(cellNum - 1, val.getClass());
			Object obj = val;
			if (f != null) {
				// Once formatted, obj is the formatter's String, so the style and the text choice
				// are decided on that text, not on the original value.
				obj = f.format(val);
			}
			
			ExcelUtil.setCellValue(newCell, obj,
					getCellStyleForValue(cellNum - 1, obj),
					getWantNumericValueAsText(cellNum - 1, obj));
		}
		
		List<String> extraValues = getExtraOutputColumnValues(rowIndex);
		if (extraValues != null && !extraValues.isEmpty()) {
			for (String val : extraValues) {
				Cell newCell = row.createCell(cellNum++);
				if (val == null) {
					// A null extra value gets no style and is not treated as text, the same as a
					// null regular value.
					ExcelUtil.setCellValue(newCell, val, null, false);
					continue;
				}
				
				ExcelUtil.setCellValue(newCell, val,
						getCellStyleForValue(cellNum - 1, val),
						getWantNumericValueAsText(cellNum - 1, val));
			}
		}
		
	}
	
}
