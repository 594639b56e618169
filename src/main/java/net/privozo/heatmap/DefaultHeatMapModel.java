package net.privozo.heatmap;

import java.awt.Point;
import java.util.Collections;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.event.EventListenerList;

/**
 * 
 * Common API for specifying a heat-map. A heat-map is a visual arrangement of
 * scaled colored squares. The horizontal axis is the 'independent variable' and
 * the vertical axis is the 'dependent variable'.
 * 
 * 
 */
public class DefaultHeatMapModel implements HeatMapModel
{
	private String rowName, columnName;

	/**
	 * Keys are Point(x = column, y = row).
	 */
	private Map<Point, Double> cellValues = new HashMap<Point, Double>();

	private final EventListenerList listenerList = new EventListenerList();

	// SORRY, a sloppy shortcut. But creating this 'on the fly' is error prone
	// and messy; as getValueMinMax() can be called from the listener chain
	// before we get to this point.
	private Double smallestValue, largestValue;

	private int rowCount, columnCount;

	private String columnTitle, rowTitle, title;

	private Map<Point, String> nonNumberValues;

	public DefaultHeatMapModel(String rowName, String columnName)
	{
		this.rowName = rowName;
		this.columnName = columnName;
	}

	@Override
	public String getHeatMapTitle()
	{
		return title;
	}

	@Override
	public void setHeatMapTitle(String title)
	{
		this.title = title;
		fireHeatMapModelChanged();
	}

	/**
	 * Sets the cell values. NOTE: MUST be a rectangular array AND must be the
	 * same x,y as previously!!
	 * 
	 * @param hmpi values indexed as [row][column]
	 */
	public void setCellValues(double[][] hmpi)
	{
		// Create a Map from this values[] ...
		final int nRows = hmpi.length;
		// At least one row is required, and every row is taken to have the length of row 0.
		final int nCols = hmpi[0].length;

		Map<Point, Double> tmpMap = new HashMap<Point, Double>();
		for (int cIdx = 0; cIdx < nCols; cIdx++)
			for (int rIdx = 0; rIdx < nRows; rIdx++)
			{
				// TODO: SHould really implement a Test for Double.NaN?
				Double val = hmpi[rIdx][cIdx];
				// x is the column index and y is the row index, as in the Map form.
				tmpMap.put(new Point(cIdx, rIdx), val);
			}
		setCellValues(tmpMap);
	}

	/**
	 * Sets the cell values. NOTE: Must be the same x,y as previously!!
	 * 
	 * @param hmpi values keyed by (column, row)
	 */
	public void setCellValues(Map<Point, Double> hmpi)
	{
		setCellValues(hmpi, null);
	}

	public void setCellValues(Map<Point, Double> hmpi,
			Map<Point, String> nonNumbers)
	{
		// Null values are skipped. If no value is non-null, the smallest stays Double.MAX_VALUE
		// and the largest stays -Double.MAX_VALUE.
		double maxVal = -Double.MAX_VALUE;
		double minVal = Double.MAX_VALUE;

		// Non-number cells also count toward the row and column extents. An empty map leaves both
		// at 0.
		int maxX = -1, maxY = -1;
		// TODO: Terrible! We should change this to an array[][] of floats with
		// missing value markers!!
		// Find x,y max
		for (Point p : hmpi.keySet())
		{
			maxY = Math.max(maxY, p.y);
			maxX = Math.max(maxX, p.x);
			Double val = hmpi.get(p);
			if (val != null)
			{
				maxVal = Math.max(maxVal, val);
				minVal = Math.min(minVal, val);
			}
		}
		// Terrible - add in the Map<Point,String> 'String' elements!!
		if (nonNumbers != null)
			for (Point p : nonNumbers.keySet())
			{
				maxY = Math.max(maxY, p.y);
				maxX = Math.max(maxX, p.x);
			}
		// All fields are set before the event fires, so listeners read the new state.
		rowCount = maxY + 1;
		columnCount = maxX + 1;
		smallestValue = minVal;
		largestValue = maxVal;
		// The caller's map itself is kept. getValueAt sees later changes to it, but the min and
		// max do not.
		cellValues = hmpi;
		nonNumberValues = nonNumbers;
		fireHeatMapModelChanged();
	}

	/**
	 * Fire changed event.
	 */
	protected void fireHeatMapModelChanged()
	{
		// Guaranteed to return a non-null array
		Object[] listeners = listenerList
				.getListeners(DefaultHeatMapModel.HeatMapModelListener.class);
		// Notify the listeners first to last
		for (int i = 0; i < listeners.length; i++)
		{
			((HeatMapModelListener) listeners[i]).heatMapModelChanged(this);
		}
	}

	/**
	 * Adds the specified listener to receive events.
	 * 
	 * @param l the listener.
	 */
	@Override
	public void addHeatMapModelListener(HeatMapModelListener l)
	{
		// Each listener later receives this model as the event argument.
		listenerList.add(HeatMapModelListener.class, l);
	}

	/**
	 * Removes the specified listener.
	 * 
	 * @param l the listener.
	 */
	@Override
	public void removeHeatMapModelListener(HeatMapModelListener l)
	{
		listenerList.remove(HeatMapModelListener.class, l);
	}

	@Override
	public int getColumnCount()
	{
		return columnCount;
	}

	@Override
	public int getRowCount()
	{
		return rowCount;
	}

	@Override
	public String getNonNumberValueAt(int row, int column)
	{
		return nonNumberValues == null ? null : nonNumberValues
				.get(new Point(column, row));
	}

	@Override
	public Double getValueAt(int row, int column)
	{
		// Returns null for a cell with no numeric entry.
		return cellValues.get(new Point(column, row));

	}

	@Override
	public String getDescriptionAt(int row, int column)
	{
		// For example, rowName "Plate", row 3, columnName "Well" and column 5 give "Plate_3 ,
		// Well_5".
		return String.format("%s_%d ,  %s_%d", rowName, row, columnName, column);
	}

	@Override
	public String getColumnTitle()
	{
		return columnTitle;
	}

	@Override
	public String getColumnName()
	{
		return columnName;
	}

	@Override
	public String getRowName()
	{
		return rowName;
	}

	@Override
	public String getRowTitle()
	{
		return rowTitle;
	}

	@Override
	public void setRowTitle(String txt)
	{
		rowTitle = txt;
		fireHeatMapModelChanged();
	}

	@Override
	public void setColumnTitle(String txt)
	{
		columnTitle = txt;
		fireHeatMapModelChanged();
	}

	@Override
	public Double[] getValueMinMax()
	{
		// Returns null only until the first setCellValues call; that call sets both values.
		if (smallestValue == null || largestValue == null)
			return null;
		Double[] result = { smallestValue, largestValue };
		return result;
	}

	@Override
	public Map<Point, Double> getCellValues()
	{
		// This is a read-only view over the stored map, so changes made through the caller's map
		// still show.
		return Collections.unmodifiableMap(cellValues);
	}

	public interface HeatMapModelListener extends EventListener
	{
		/**
		 * Notification that this event has happened.
		 */
		void heatMapModelChanged(Object event);
	}

}
