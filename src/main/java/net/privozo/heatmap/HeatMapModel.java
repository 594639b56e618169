package net.privozo.heatmap;

import java.awt.Point;
import java.util.Map;

/**
 *
 * Common API for specifying a heat-map. A heat-map is a visual arrangement of
 * scaled colored squares. The horizontal axis is the 'independent variable' and
 * the vertical axis is the 'dependent variable'.
 *
 */
public interface HeatMapModel
{
    public abstract int getColumnCount();

    public abstract int getRowCount();

    /**
     * DefaultHeatMapModel reads i as the row and j as the column, both here and in getValueAt.
     */
    public abstract String getNonNumberValueAt(int i, int j);

    public abstract Double getValueAt(int i, int j);

    public abstract String getDescriptionAt(int row, int column);

    public abstract String getHeatMapTitle();

    /**
     * Sets the title of the heat Map. This may be displayed in various
     * locations when the Widget is used.
     *
     * @param txt The title
     */
    public abstract void setHeatMapTitle(String txt);

    public abstract void setRowTitle(String txt);

    public abstract void setColumnTitle(String txt);

    public abstract String getColumnTitle();

    public abstract String getRowTitle();

    public abstract String getColumnName();

    public abstract String getRowName();

    /**
     * Adds the specified listener to receive events.
     *
     * @param l the listener.
     */
    public abstract void addHeatMapModelListener(DefaultHeatMapModel.HeatMapModelListener l);

    /**
     * Removes the specified listener.
     *
     * @param l the listener.
     */
    public abstract void removeHeatMapModelListener(DefaultHeatMapModel.HeatMapModelListener l);

    /**
     * DefaultHeatMapModel returns {smallest, largest}, or null before any cell values are set.
     */
    public Double[] getValueMinMax();

    public abstract Map<Point, Double> getCellValues();

}
