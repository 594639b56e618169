/*
 * Writes a POI sheet row by row and cell by cell: startNewRow creates the next row and resets the
 * column counter, and each addCell appends one cell to its right. startNewRow must be called
 * before any addCell, since row starts out null.
 */
package net.privozo.excel;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class WorksheetOutput
{
	/**
	 * Values passed as the dataAsIs flag of ExcelUtil.setCellValue.
	 */
	public static final boolean NUMERIC_ONLY_VERBATIM = true;
	public static final boolean NUMERIC_ONLY_AS_FORMULA = !NUMERIC_ONLY_VERBATIM;

	private WorkbookOutput wbo;
	private Sheet sheet;
	private int nextRowidx;
	private Row row;
	private int nextCellidx;

	public WorksheetOutput(WorkbookOutput wbo, Sheet sheet)
	{
		this.nextRowidx = 0;
		this.wbo = wbo;
		this.sheet = sheet;
	}

	public Sheet getSheet()
	{
		return sheet;
	}

	public void emitHeadings(String[] hdgs)
	{
		startNewRow();
		for(String hdg : hdgs)
			addCell(wbo.getHeadingCellStyle(), NUMERIC_ONLY_AS_FORMULA, hdg);
	}

	public Row startNewRow()
	{
		this.row = this.sheet.createRow(this.nextRowidx++);
		this.nextCellidx = 0;
		return this.row;
	}

	/**
	 * Unstyled cells use the formula flag, while any call that passes a style uses the verbatim
	 * flag.
	 */
	public Cell addCell(Object value)
	{
		return addCell(null, NUMERIC_ONLY_AS_FORMULA, value);
	}

	public Cell addCell(CellStyle style, Object value)
	{
		return addCell(style, NUMERIC_ONLY_VERBATIM, value);
	}
	
	public Cell addTextCell(Object value)
	{
		return addCell(wbo.getTextCellStyle(), NUMERIC_ONLY_VERBATIM, value);
	}

	public Cell addCell(CellStyle style, boolean dataAsIs, Object value)
	{
		// Columns count from zero in each row, so three addCell calls fill columns 0, 1 and 2.
		Cell cell = row.createCell(nextCellidx++);
		ExcelUtil.setCellValue(cell, value, style, dataAsIs);
		return cell;
	}
}
