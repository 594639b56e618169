package net.privozo.heatmap;

/**
 * Where the cursor is over a HeatMapPane: on the map cells, on the legend, or on neither.
 * 
 */
public enum HeatMapCursorLocation
{
	HEATMAP, LEGEND, NEITHER
}
