/*
 * Creates and caches the fonts, cell styles and data format indexes of one POI workbook, so that
 * each cached getter adds its object to the workbook only on the first call and returns that same
 * object afterwards. Styles get their fonts and format indexes through the other getters, so one
 * normal font, for example, is shared by most styles. Format strings all go through
 * getFormatIndex, which remembers the DataFormat result per string. createCopyOf and
 * setColorPalette are the only members that are not cached lookups.
 */
package net.privozo.excel;

import java.util.HashMap;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Workbook;

public class ExcelStyleFactory {

	/**
	 * The square brackets let hours run past 24, so a value of 1.5 days shows as 36:00:00 rather
	 * than wrapping round to 12:00:00.
	 */
	private static final String DURATION_FORMAT_STRING = "[h]:mm:ss";
	/**
	 * The ;@ after the date pattern starts a second format section, which Excel uses to show text
	 * values held in a cell with this format.
	 */
	private static final String DMY_FORMAT_STRING = "dd/mm/yyyy;@";
	private static final String TIME12_FORMAT_STRING = "hh:mm:ss;@";
	private static final String YMD_FORMAT_STRING = "yyyy/mm/dd;@";
	private static final String TIME24_FORMAT_STRING = "HH:mm:ss;@";
	
	public static final String DEFAULT_FONT_NAME = "Calibri";
	
	/**
	 * Every font the factory creates (normal, hyperlink, bold, bold red and red) is given this
	 * name.
	 */
	protected final String fontName;
	
	protected final Workbook workbook;
	/**
	 * Created once in the constructor and shared by all format lookups.
	 */
	protected final DataFormat dataFormat;
	
	// Caches data format indexes by format string
	private final Map<String, Short> formatToIndex = new HashMap<String, Short>();
	
	/**
	 * The font and style fields stay null until their getter first runs, and they are never reset
	 * afterwards.
	 */
	private Font normalFont;
	private CellStyle normalStyle = null;
	
	private Font hyperlinkFont;
	private CellStyle hyperlinkStyle = null;
	
	private CellStyle textStyle = null;
			
	private CellStyle dateStyle = null;
	private CellStyle timeStyle = null;
	private CellStyle timestampStyle = null;
	private CellStyle securityClassificationStyle = null;
	private CellStyle verticalAlignStyle = null;
	private CellStyle durationStyle = null;
	
	private Font boldFont;
	private Font boldRedFont;
	private CellStyle headingStyle;
	private CellStyle boldRedCellStyle;
	private Font redFont;
	private CellStyle dateYmdStyle;
	private CellStyle time24Style;

	public ExcelStyleFactory(Workbook workbook) {
		// Uses DEFAULT_FONT_NAME for all fonts.
		this(workbook, DEFAULT_FONT_NAME);
	}

	public ExcelStyleFactory(Workbook workbook, String fontName) {
		this.workbook = workbook;
		this.fontName = fontName;
		// A null workbook fails here with a NullPointerException, before any getter can be used.
		dataFormat = this.workbook.createDataFormat();
	}

	public String getFontName() {
		return fontName;
	}

	/**
	 * Returns the (cached) index of the given data format, looked up via
	 * DataFormat.getFormat the first time it is requested.
	 */
	public Short getFormatIndex(String format) {
		// A null result means this string has not been looked up yet. For example, the first
		// getDateStyle call runs dataFormat.getFormat("dd/mm/yyyy;@") and stores the index it
		// returns. Every later request for the same string returns the cached index without
		// calling DataFormat again.
		Short index = formatToIndex.get(format);
		
		if (index == null) {
			index = dataFormat.getFormat(format);
			formatToIndex.put(format, index);		
		}
		
		return index;
	}

	public Short getDateFormatIndex() {
		return getFormatIndex(DMY_FORMAT_STRING);
	}
	
	public Short getTimeFormatIndex() {
		return getFormatIndex(TIME12_FORMAT_STRING);
	}
	
	public Short getDateYmdFormatIndex() {
		return getFormatIndex(YMD_FORMAT_STRING);
	}
	
	public Short getTime24FormatIndex() {
		return getFormatIndex(TIME24_FORMAT_STRING);
	}
	
	public Short getDurationFormatIndex() {
		return getFormatIndex(DURATION_FORMAT_STRING);
	}

	/**
	 * Returns a normal font (with no special formatting).
	 */
	public Font getNormalFont() {
		if (normalFont == null) {
			// Creating the font only once keeps the workbook from collecting duplicate font
			// records, since every style that uses it calls this getter.
			normalFont = workbook.createFont();
			normalFont.setFontName(getFontName());
		}
		
		return normalFont;
	}
	
	/**
	 * Returns an underlined blue font for hyperlinks.
	 */
	public Font getHyperlinkFont() {
		if (hyperlinkFont == null) {
			hyperlinkFont = workbook.createFont();
			hyperlinkFont.setFontName(getFontName());
			hyperlinkFont.setUnderline(Font.U_SINGLE);
			hyperlinkFont.setColor(IndexedColors.BLUE.getIndex());
		}
		return hyperlinkFont;
	}
	
	/**
	 * Returns a style for hyperlinks.
	 */
	public CellStyle getHyperlinkStyle() {
		if (hyperlinkStyle == null) {
			hyperlinkStyle = workbook.createCellStyle();
			// No data format is set, so cells with this style keep the workbook's default number
			// format.
			hyperlinkStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
			hyperlinkStyle.setFont(getHyperlinkFont());
		}
		return hyperlinkStyle;
	}
	
	/**
	 * Returns a style where the text will be formatted as is. 
	 */
	public CellStyle getTextStyle() {
		if (textStyle == null) {
			textStyle = workbook.createCellStyle();
			textStyle.setFont(getNormalFont());
			// The string "text" goes through the same cache as the other patterns and is stored
			// under the key "text".
			textStyle.setDataFormat(this.getFormatIndex("text"));
			
			textStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
		}
		
		return textStyle;
	}

	public CellStyle getDateStyle() {
		// The date, time, Ymd date, 24-hour time, timestamp and duration styles differ only in
		// their format index. Each one also sets top alignment and the normal font.
		if (dateStyle == null) {
			dateStyle = workbook.createCellStyle();
			dateStyle.setDataFormat(getDateFormatIndex());
			dateStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
			
			dateStyle.setFont(getNormalFont());
		}

		return dateStyle;
	}

	public CellStyle getTimeStyle() {
		if (timeStyle == null) {
			timeStyle = workbook.createCellStyle();
			timeStyle.setDataFormat(getTimeFormatIndex());
			timeStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
			
			timeStyle.setFont(getNormalFont());
		}

		return timeStyle;
	}
	
	public CellStyle getDateYmdStyle() {
		if (dateYmdStyle == null) {
			dateYmdStyle = workbook.createCellStyle();
			dateYmdStyle.setDataFormat(getDateYmdFormatIndex());
			dateYmdStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
			
			dateYmdStyle.setFont(getNormalFont());
		}

		return dateYmdStyle;
	}
	
	public CellStyle getTime24Style() {
		if (time24Style == null) {
			time24Style = workbook.createCellStyle();
			time24Style.setDataFormat(getTime24FormatIndex());
			time24Style.setVerticalAlignment(CellStyle.VERTICAL_TOP);
			
			time24Style.setFont(getNormalFont());
		}

		return time24Style;
	}
	
	public Short getTimestampFormatIndex() {
		// The pattern is written inline rather than as a constant, but it is still cached by its
		// string.
		return getFormatIndex("yyyy-mmm-dd hh:mm:ss");
	}
	
	public CellStyle getTimestampStyle() {
		if (timestampStyle == null) {
			timestampStyle = workbook.createCellStyle();
			timestampStyle.setDataFormat(getTimestampFormatIndex());
			timestampStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);

			timestampStyle.setFont(getNormalFont());
		}

		return timestampStyle;
	}
	
	public CellStyle getVerticalAlignStyle() {
		// It has the same font and alignment as getNormalStyle, but the two are separate style
		// objects in the workbook, and changing one leaves the other as it is.
		if (verticalAlignStyle == null) {
			verticalAlignStyle = workbook.createCellStyle();
			verticalAlignStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
			
			verticalAlignStyle.setFont(getNormalFont());
		}

		return verticalAlignStyle;
	}
	
	public CellStyle getDurationStyle() {
		if (durationStyle == null) {
			durationStyle = workbook.createCellStyle();
			durationStyle.setDataFormat(getDurationFormatIndex());
			durationStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
			
			durationStyle.setFont(getNormalFont());
		}

		return durationStyle;
	}

	public CellStyle getNormalStyle() {
		if (normalStyle == null) {
			normalStyle = workbook.createCellStyle();
			normalStyle.setFont(getNormalFont());
			normalStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
		}
		
		return normalStyle;
	}
	
	public Font getBoldFont() {
		if (boldFont == null) {
			boldFont = workbook.createFont();
			boldFont.setFontName(getFontName());
			// setBoldweight with BOLDWEIGHT_BOLD is the older POI way of making a font bold.
			boldFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
		}
		return boldFont;
	}
	
	public Font getBoldRedFont() {
		if (boldRedFont == null) {
			boldRedFont = workbook.createFont();
			boldRedFont.setFontName(getFontName());
			boldRedFont.setBoldweight(Font.BOLDWEIGHT_BOLD);
			boldRedFont.setColor(IndexedColors.RED.getIndex());
		}
		return boldRedFont;
	}
	
	public Font getRedFont() {
		if (redFont == null) {
			redFont = workbook.createFont();
			redFont.setFontName(getFontName());
			redFont.setColor(IndexedColors.RED.getIndex());
		}
		return redFont;
	}
	

	public CellStyle getHeadingStyle() {
		if (headingStyle == null) {
			// Unlike most styles here, this one sets no vertical alignment, so it keeps the
			// workbook default.
			headingStyle = workbook.createCellStyle();
			headingStyle.setFont(getBoldFont());
		}
		
		return headingStyle;
	}
	
	// Sets an RGB colour at the given index of the custom palette
	// (only works for HSSF workbooks).
	public void setColorPalette(short index, byte[] rgb) {
		// The cast throws ClassCastException for any workbook that is not an HSSFWorkbook. rgb
		// needs at least three entries (red, green, blue), or the access below throws
		// ArrayIndexOutOfBoundsException.
		HSSFPalette palette = ((HSSFWorkbook)workbook).getCustomPalette();
		palette.setColorAtIndex(index, rgb[0], rgb[1], rgb[2]);
	}
	
	public CellStyle createCopyOf(CellStyle style) {
		// Each call adds a new style to the workbook, and the result is not cached.
		CellStyle copy = workbook.createCellStyle();
		copy.setAlignment(style.getAlignment());
		copy.setVerticalAlignment(style.getVerticalAlignment());
		copy.setWrapText(style.getWrapText());
		copy.setBorderBottom(style.getBorderBottom());
		copy.setBorderTop(style.getBorderTop());
		copy.setBorderLeft(style.getBorderLeft());
		copy.setBorderRight(style.getBorderRight());
		copy.setBottomBorderColor(style.getBottomBorderColor());
		copy.setTopBorderColor(style.getTopBorderColor());
		copy.setRightBorderColor(style.getRightBorderColor());
		copy.setLeftBorderColor(style.getLeftBorderColor());
		copy.setDataFormat(style.getDataFormat());
		copy.setFillBackgroundColor(style.getFillBackgroundColor());
		copy.setFillForegroundColor(style.getFillForegroundColor());
		copy.setFillPattern(style.getFillPattern());
		
		// The source style's font index is looked up in this factory's workbook, so it names the
		// font at that index in this workbook.
		Font fontAt = workbook.getFontAt(style.getFontIndex());
		if (fontAt != null) {
			// When no font is found, the copy keeps the default font that createCellStyle gave it.
			copy.setFont(fontAt);
		}
		
		copy.setHidden(style.getHidden());
		copy.setIndention(style.getIndention());
		copy.setLocked(style.getLocked());
		copy.setRotation(style.getRotation());
		
		return copy;
	}
	
	public CellStyle getBoldRedCellStyle() {
		// This style uses the bold red font and top alignment, with no data format.
		if (boldRedCellStyle == null) {
			boldRedCellStyle = workbook.createCellStyle();
			boldRedCellStyle.setFont(getBoldRedFont());
			boldRedCellStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
		}

		return boldRedCellStyle;
	}
	public CellStyle getSecurityClassificationStyle() {
		if (securityClassificationStyle == null) {
			// This style uses the red font, which is not bold, with top alignment and no data
			// format.
			securityClassificationStyle = workbook.createCellStyle();
			securityClassificationStyle.setFont(getRedFont());
			securityClassificationStyle.setVerticalAlignment(CellStyle.VERTICAL_TOP);
		}

		return securityClassificationStyle;
	}


}
