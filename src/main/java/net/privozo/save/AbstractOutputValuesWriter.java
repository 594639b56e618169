/*
 * Base for output writers that keeps an optional format provider and extra-columns provider and
 * forwards lookups to them. Each helper returns null when its provider is unset, so subclasses
 * must check before using the result while writing headings and rows.
 */
package net.privozo.save;

import java.text.Format;
import java.util.List;
import java.util.regex.Pattern;

public abstract class AbstractOutputValuesWriter implements OutputValuesWriter {
	
	/** Pattern to check if string is all digits for Excel formulae */
	private final Pattern onlyDigitsPattern = Pattern.compile("^[0-9]+$");

	private FormatProvider formatProvider;
	private ExtraColumnsProvider extraColumnsProvider;
	
	@Override
	public void setFormatProvider(FormatProvider provider) {
		this.formatProvider = provider;
	}
	
	@Override
	public void setExtraColumnsProvider(ExtraColumnsProvider provider) {
		this.extraColumnsProvider = provider;
	}
	
	public Format getFormatterForClass(int cellNum, Class<? extends Object> objClass) {
		return (formatProvider == null ? null : formatProvider.getFormat(cellNum, objClass));
	}
	
	/**
	 * Null gives false; "007" matches, but "" and "-7" do not, since the pattern needs one or more
	 * of the digits 0-9 and nothing else.
	 */
	protected boolean isOnlyDigits(String s) {
		boolean b = false;
		if (s != null) {
			b = onlyDigitsPattern.matcher(s).matches();
		}
		
		return (b);
	}
	
	protected List<String> getExtraColumnHeadings() {
		return (extraColumnsProvider == null ? null : extraColumnsProvider.getExtraColumnHeadings());
	}
	
	protected List<String> getExtraOutputColumnValues(int rowIndex) {
		return (extraColumnsProvider == null ? null : extraColumnsProvider.getExtraOutputColumnValues(rowIndex));
	}

}
