/*
 * Turns the rows of an AxisDataProvider into points whose coordinates are fractions from the axes.
 * For each row, x comes from the x axis applied to that row's cell in the x axis's column; with no
 * x axis, x comes from rowFraction, which spreads the rows evenly. y comes from the y axis in the
 * same way. iterator() yields the points as Point2D values and showPairs prints them. An optional
 * IdentProvider names each row, and the axes, the provider and the IdentProvider are fixed at
 * construction.
 */
package net.privozo.plot.xyplot;

import java.awt.geom.Point2D;
import java.io.PrintStream;
import java.util.Iterator;

import net.privozo.plot.axis.Axis;
import net.privozo.plot.axis.AxisDataProvider;

/**
 *
 * Class XYPlot
 */
public class XYPlot implements Iterable<Point2D> {
    private final Axis<?> xaxis;
    private final Axis<?> yaxis;
    private final AxisDataProvider axisDataProvider;
    /**
     * Null for a two-axis plot, in which case both identifier getters return null.
     */
    private final IdentProvider identProvider;

    /**
     * Plot with only a y axis; the x positions are spread evenly by row.
     */
    public XYPlot(AxisDataProvider axisDataProvider, Axis<?> yaxis, IdentProvider identProvider) {
        this(axisDataProvider, yaxis, null, identProvider);
    }

    /**
     * Two-axis plot with no identifier provider.
     */
    public XYPlot(AxisDataProvider axisDataProvider, Axis<?> yaxis, Axis<?> xaxis) {
        this(axisDataProvider, yaxis, xaxis, null);
    }

    private XYPlot(AxisDataProvider axisDataProvider, Axis<?> yaxis, Axis<?> xaxis, IdentProvider identProvider) {
        this.axisDataProvider = axisDataProvider;
        this.yaxis = yaxis;
        this.xaxis = xaxis;
        this.identProvider = identProvider;
    }

    public String getIdentifierName() {
        return identProvider == null ? null : identProvider.getIdentifierName();
    }

    public Object getIdentifierValue(Integer modelRow) {
        return identProvider == null ? null : identProvider.getIdentifierValue(modelRow);
    }

    public AxisDataProvider getAxisDataProvider() {
        return axisDataProvider;
    }

    public Axis<?> getXaxis() {
        return xaxis;
    }

    public Axis<?> getYaxis() {
        return yaxis;
    }

    /**
     * A row's place along an axis that has no data of its own. For example, 5 rows give 0, 0.25,
     * 0.5, 0.75, 1. One row gives 0.
     */
    private static float rowFraction(int row, int nRows) {
        return nRows > 1 ? 1f * row / (nRows - 1) : 0f;
    }

    /**
     * Prints the row index, x and y separated by tabs; a fraction the axis cannot place is printed
     * as null.
     */
    public void showPairs(PrintStream out) {
        int nRows = axisDataProvider.getRowCount();
        int yColumnIndex = yaxis.getColumn();
        if (xaxis == null) {
            for (int row = 0; row < nRows; row++) {
                float x = rowFraction(row, nRows);
                Float y = yaxis.getYfraction(axisDataProvider.getValueAt(row, yColumnIndex));
                out.println(row + ":\t" + x + "\t" + y);
            }
        } else {
            int xColumnIndex = xaxis.getColumn();
            for (int row = 0; row < nRows; row++) {
                Float x = xaxis.getYfraction(axisDataProvider.getValueAt(row, xColumnIndex));
                Float y = yaxis.getYfraction(axisDataProvider.getValueAt(row, yColumnIndex));
                out.println(row + ":\t" + x + "\t" + y);
            }
        }
    }

    public Iterator<Point2D> iterator() {
        return new PointIterator();
    }

    class PointIterator implements Iterator<Point2D> {
        /**
         * The row count is read once, when the iterator is created; rows added later are not
         * visited.
         */
        int nPoints = axisDataProvider.getRowCount();
        /**
         * -1 marks a missing axis, and next() then uses rowFraction for that coordinate.
         */
        int xColumnIndex = xaxis == null ? -1 : xaxis.getColumn();
        int yColumnIndex = yaxis == null ? -1 : yaxis.getColumn();
        int pointIndex = 0;

        PointIterator() {
            nPoints = axisDataProvider.getRowCount();
        }

        public boolean hasNext() {
            return pointIndex < nPoints;
        }

        public Point2D next() {
            Float x;
            Float y;
            if (xColumnIndex < 0) {
                x = rowFraction(pointIndex, nPoints);
                y = yaxis.getYfraction(axisDataProvider.getValueAt(pointIndex, yColumnIndex));
            } else {
                x = xaxis.getYfraction(axisDataProvider.getValueAt(pointIndex, xColumnIndex));
                // Here y may also be missing, falling back to the row spread, whereas showPairs
                // always needs a y axis.
                y = yColumnIndex < 0 ? rowFraction(pointIndex, nPoints) : yaxis.getYfraction(axisDataProvider.getValueAt(pointIndex, yColumnIndex));
            }
            pointIndex++;
            // Point2D.Float takes float arguments, so a null fraction from getYfraction throws
            // NullPointerException when unboxed here.
            return new Point2D.Float(x, y);
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Provides an identifier for each of the points, based on the model row.
     */
    public interface IdentProvider {
        String getIdentifierName();
        Object getIdentifierValue(Integer modelRow);
    }
}
