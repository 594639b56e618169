package net.privozo.heatmap;

/**
 * Container for where the cursor is, and the value of the cell the cursor is
 * currently in.
 * 
 */
public class HeatMapLocationValue
{
	public final HeatMapCursorLocation location;
	public final Integer column;
	public final Integer row;
	public final Double scaleValue;

	/**
	 * Arguments come row first, then column, unlike the field order.
	 */
	public HeatMapLocationValue(HeatMapCursorLocation loc, Integer rowVal,
			Integer colVal, Double val)
	{
		location = loc;
		column = colVal;
		row = rowVal;
		scaleValue = val;
	}
}
