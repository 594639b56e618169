/*
 * Looks up formatters in a caller-supplied map by the exact runtime class; the cell index is
 * ignored and classes not in the map yield null.
 */
package net.privozo.save;

import java.text.Format;
import java.util.Map;

public class MapFormatProvider implements FormatProvider {
	
	private final Map<Class<?>, Format> formatterByClass;
	
	public MapFormatProvider(Map<Class<?>, Format> formatterByClass) {
		this.formatterByClass = formatterByClass;
	}

	@Override
	public Format getFormat(int cellNum, Class<? extends Object> objClass) {
		return (formatterByClass.get(objClass));
	}

}
