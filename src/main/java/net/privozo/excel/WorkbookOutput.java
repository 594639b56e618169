/*
 * Wraps a POI Workbook together with one ExcelStyleFactory built for it, and hands out cell styles
 * by role by forwarding to that factory.
 */
package net.privozo.excel;

import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Workbook;

public class WorkbookOutput
{
	private final Workbook wb;
	private final ExcelStyleFactory styleFactory;
	
	public WorkbookOutput(Workbook wb)
	{
		this.wb = wb;
		this.styleFactory = new ExcelStyleFactory(this.wb);
	}
	
	public Workbook getWorkbook()
	{
		return this.wb;
	}

	public ExcelStyleFactory getStyleFactory()
	{
		return this.styleFactory;
	}

	public CellStyle getHeadingCellStyle()
	{
		return this.styleFactory.getHeadingStyle();
	}

	public CellStyle getErrorCellStyle()
	{
		// Errors are shown with the factory's bold red style.
		return this.styleFactory.getBoldRedCellStyle();
	}

	public CellStyle getTextCellStyle()
	{
		return this.styleFactory.getTextStyle();
	}

	public CellStyle getDateYmdCellStyle()
	{
		return this.styleFactory.getDateYmdStyle();
	}

	public CellStyle getTime24CellStyle()
	{
		return this.styleFactory.getTime24Style();
	}

}
