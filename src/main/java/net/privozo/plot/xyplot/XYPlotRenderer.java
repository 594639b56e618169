/*
 * Draws a two-axis point plot in a Swing component and reports which data point is under the
 * mouse. Coordinates from iterating the XYPlot are scaled by the plot area's width and height,
 * with optional log scaling in y, both when painting and when rebuilding rectangleToIndex, a map
 * from a small square around each drawn point to that point's iteration index. The mouse adapter
 * hit-tests against that map to build tooltips, switch the cursor and fire clickInfo property
 * changes. It also draws XOR cross hairs, which paintComponent marks as wiped. Resizes, font
 * changes, axis data events and the log toggle recompute the dimensions, the y label values and
 * the map.
 */
package net.privozo.plot.xyplot;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import net.privozo.plot.axis.Axis;
import net.privozo.plot.axis.AxisDataListener;
import net.privozo.plot.axis.AxisUtils;
import net.privozo.util.StringUtil;

public class XYPlotRenderer extends JComponent
{
    /**
     * Property fired by single left clicks; the new value is the plain-text description of the
     * clicked point, or null when no point was hit.
     */
    public static final String PROPERTY_CLICK_INFO = "clickInfo";

    /**
     * Extra pixels added to each side's inset beyond one text line and axisStandoff, leaving room
     * for axis names and labels.
     */
    private static final int AXIS_OFFSET_EXTRA = 20;

    /**
     * Fallback order for axis values that are not Comparable: it compares their toString() forms,
     * so values printing as "10" and "9" sort with "10" first.
     */
    private static final Comparator<Object> OBJECT_COMPARATOR = new Comparator<Object>() {
        public int compare(Object o1, Object o2) {
            return o1.toString().compareTo(o2.toString());
        }
    };

    private static final boolean DEBUG = false;
    /**
     * Passed to constructToolTipText to choose HTML tooltip markup or plain text for click info.
     */
    private static final boolean AS_HTML=true, AS_TEXT=false;

    private final XYPlot xyplot;

    private Insets plotInsets;

    private Color pointColor = Color.blue,
                  lineColor = Color.blue,
                   axisColor = Color.darkGray;

    private boolean drawPoints=true,
                    drawLines=true;

    private float lineOpacity=0.2f,
                  pointOpacity=0.2f;
    
    /**
     * pt_delta is the radius of drawn circles and the length of the axis end ticks; pt_widhyt, 4
     * by default, is the circle's diameter.
     */
    private int             // alter these bounding boxes to vary size of points
    		pt_delta=2,
    		pt_widhyt = pt_delta+pt_delta,
    
    		axisStandoff=4;	        // offset axis label from axis line

    /**
     * Used for the plot insets and to place the axis names.
     */
    private int charHeight;   	    	// by setFont()


    // when there is no x (or y) axis, show the row (or column) number in the mouseover text
    private boolean showColForNullYaxis,
                    showRowForNullXaxis;

    /**
     * Colour of the cross hairs that follow the mouse while it is inside the plot area.
     */
    private Color crossHairColor = Color.darkGray;

    /**
     * Set when the component repaints, which wipes any cross hair already drawn in XOR mode.
     */
    private boolean crossHairErased;



    //
    // * * *   HANDLING MOUSE EVENTS
    //
    private String clickInfo = null;

    /**
     * This mouse adapter traps mouse events and provides information on data points:
     * tooltips, cross hairs, cursor changes and click info.
     */
    private MouseAdapter mouseAdapter = new MouseAdapter() {

        /**
         * MouseListener interface: trap all left button presses to fire a PROPERTY_CLICK_INFO property change
         */
        @Override
        public void mouseClicked(MouseEvent event) {
            // Only single left clicks count; the second event of a double click has a click count
            // of 2 and is ignored.
            if (SwingUtilities.isLeftMouseButton(event) && event.getClickCount() == 1) {
                Point p = event.getPoint();
                String oldClickInfo = clickInfo;
                clickInfo = constructToolTipText(p, AS_TEXT);
                // JComponent sends no event when old and new values are equal, so clicking the
                // same point twice, or empty space twice, notifies listeners only once.
                firePropertyChange(PROPERTY_CLICK_INFO, oldClickInfo, clickInfo);
            }
        }

        /**
         * MouseWheelListener interface
         */
        @Override
        public void mouseWheelMoved(MouseWheelEvent e) {}
        
        // prev and prevColor remember the last cross hair drawn so the next move can XOR it away;
        // onDataPoint records whether the crosshair cursor is showing.
        Point prev=null;
        Color prevColor=null;
        Integer   prevIndex=null;
        boolean onDataPoint=false;
        /**
         * MouseMotionListener interface: trap all mouse motions to provide mouseovers via tool tip and
         * cursor changes if we're on top of a data point.
         */
        @Override
        public void mouseMoved(MouseEvent event) {
            if (origin != null) {
                
                Point p = event.getPoint();
                // Screen y grows downward, so the plot area runs from antipodes.y at the top to
                // origin.y at the bottom.
                boolean inPlotArea = (origin.x <= p.x && p.x <= antipodes.x &&
                                      antipodes.y <= p.y && p.y <= origin.y);
                
                Graphics2D g2d = (Graphics2D) getGraphics();
                // In XOR mode, drawing the same line a second time restores the pixels underneath,
                // which is how the old cross hair is erased without a repaint.
                g2d.setXORMode(getBackground());
                // A repaint has already wiped the old lines, and XOR-drawing them again would
                // paint them back instead of erasing them, so the remembered position is dropped.
                if (crossHairErased) {
                    prev = null;
                    crossHairErased = false;
                }
                if (prev != null) {
                    // erase old cross hair lines
                    g2d.setColor(prevColor);
                    g2d.drawLine(prev.x, origin.y, prev.x, antipodes.y);                    
                    g2d.drawLine(origin.x, prev.y, antipodes.x, prev.y);
                    prev=null;
                }
                if (inPlotArea) {
                    prevColor = crossHairColor;
                    prev = p;
                    // draw new cross hair lines
                    g2d.setColor(prevColor);
                    g2d.drawLine(p.x, origin.y, p.x, antipodes.y);
                    g2d.drawLine(origin.x, p.y, antipodes.x, p.y);
                }

                g2d.dispose();

                // Hit-testing also runs outside the plot area, where a point's square can reach up
                // to half_widhyt pixels past the edge.
                String  toolTipText = constructToolTipText(p, AS_HTML);
                XYPlotRenderer.this.setToolTipText(toolTipText);
                boolean nowOnDataPoint = (toolTipText != null);
                // The cursor is changed only when the mouse enters or leaves a data point, not on
                // every move.
                if (nowOnDataPoint != onDataPoint) {
                    // we need to change cursor appearance
                    Cursor newCursor = Cursor.getPredefinedCursor(nowOnDataPoint ? Cursor.CROSSHAIR_CURSOR :
                                                                                   Cursor.DEFAULT_CURSOR);
                    XYPlotRenderer.this.setCursor( newCursor );
                }
                onDataPoint = nowOnDataPoint;
            }
        }
        
        
        /**
         * Creates the mouseover text (HTML or plain text) for the data point under the given Point,
         * or returns null if there is no data point there.
         */
        private String constructToolTipText(Point p, boolean AS_HTML) {
            String toolTipText = null;
            // If squares overlap, whichever containing key the HashMap yields first wins, and that
            // order is unspecified.
            Integer index = findDataIndexForPoint(p, rectangleToIndex);

            if (index != null) {
                if (!index.equals(prevIndex)) {
                    // Example: with no x axis, showRowForNullXaxis set, no identifier value, index
                    // 2 and a y axis named "Price", the plain text is "Row 3 , Price: " followed
                    // by the formatted value; the HTML form wraps the names in bold and separates
                    // the parts with BR.
                    StringBuilder sb = new StringBuilder();
                    if (AS_HTML) sb.append("<HTML>");
                    
                    Axis xaxis=xyplot.getXaxis();
                    if (xaxis==null) {
                        // need to handle mouseover of <Row Order>
                    	if (showRowForNullXaxis) {
                            // Row and column numbers are shown one-based, while index is the
                            // zero-based iteration position.
                            Object idValue = xyplot.getIdentifierValue(index);
                            if (idValue == null) {
                                if (AS_HTML) sb.append("<B>Row</B> " + (index + 1)).append("<BR/>");
                                else         sb.append("Row " + (index + 1)).append(" , ");
                            } else {
                                // Names and values are HTML-escaped so that characters such as '<'
                                // in the data are shown rather than read as markup.
                                if (AS_HTML) sb.append("<B>").append(StringUtil.htmlEscape(xyplot.getIdentifierName())).append(":</B> ").append(StringUtil.htmlEscape(String.valueOf(idValue))).append("<BR/>");
                                else         sb.append(xyplot.getIdentifierName()).append(": ").append(idValue).append(" , ");
                            }
                    	} 
                    } else {
                    	// The point's iteration index doubles as the data provider's row number
                    	// for the value lookup.
                    	Object xaxisValue = xyplot.getAxisDataProvider().getValueAt(index, xaxis.getColumn());
                        if (AS_HTML) sb.append("<B>").append(StringUtil.htmlEscape(xaxis.getAxisName())).append(":</B> ").append(StringUtil.htmlEscape(xaxis.format(xaxisValue))).append("<BR/>");
                        else         sb.append(xaxis.getAxisName()).append(": ")                             .append(xaxis.format(xaxisValue))       .append(" , ");
                    }
                    
                    Axis yaxis = xyplot.getYaxis();
                    if (yaxis==null) {
                        // need to handle mouseover of <Col Order>
                    	if (showColForNullYaxis) {
                            if (AS_HTML) sb.append("<B>Col</B> " + (index + 1));
                            else         sb.append("Col " + (index + 1));
                        }
                    } else {
                    	Object yaxisValue = xyplot.getAxisDataProvider().getValueAt(index, yaxis.getColumn());
                        if (AS_HTML) sb.append("<B>").append(StringUtil.htmlEscape(yaxis.getAxisName())).append(":</B> ").append(StringUtil.htmlEscape(yaxis.format(yaxisValue)));
                        else         sb.append(yaxis.getAxisName()).append(": ")                             .append(yaxis.format(yaxisValue));
                    }

                    toolTipText = sb.toString();
                    XYPlotRenderer.this.setToolTipText(toolTipText);
                }
            } 
            // Null when no square contains p; mouseMoved uses that to choose the default cursor.
            return toolTipText;
        }
                
        @SuppressWarnings({"ConstantConditions"})
        private Integer findDataIndexForPoint(Point p, Map<Rectangle, Integer> rectangleToIndex) {
            Rectangle rect = findDataRectangleForPoint(p, rectangleToIndex);
            return rect == null ? null : rectangleToIndex.get(rect);
        }

        private Rectangle findDataRectangleForPoint(Point p, Map<Rectangle, Integer> rectangleToIndex) {
            Rectangle result = null;
            // A map that is not yet built counts as no hit.
            if (rectangleToIndex != null) {
                // Linear scan, one contains() test per plotted point on every mouse move or click.
                for (Rectangle r : rectangleToIndex.keySet()) {
                    if (r.contains(p)) {
                        result = r;
                        break;
                    }
                }
            }

            return result;
        }
    };
    // * * * * * * * * * * * * * * * * * * * * * * *


    public XYPlotRenderer(XYPlot xyplot) {
        // Assigned first because setFont and updatePlotDimensions below read the y axis and
        // iterate the points.
        this.xyplot = xyplot;

        // Without a parent, getFont() can return null, so a 12-point Courier default is installed,
        // and setFont computes the insets; otherwise the insets come straight from the inherited
        // font.
        if (this.getFont()== null) {
            this.setFont(new Font("Courier", Font.PLAIN, 12));
        } else {
            updateCharHeightAndPlotInsets(this.getFont());
        }
        // One adapter serves click, motion and wheel events.
        this.addMouseListener(mouseAdapter);
        this.addMouseMotionListener(mouseAdapter);
        this.addMouseWheelListener(mouseAdapter);

        xyplot.getAxisDataProvider().addAxisDataListener(new AxisDataListener() {
            public void axisDataChanged(Object eventSource) {
                // Y label values and the hit map both depend on the data, so both are rebuilt
                // before the repaint.
                yAxisLabelValues = getLabelValues(xyplot.getYaxis(), 0, getFontMetrics(getFont()));
                XYPlotRenderer.this.rebuildRectangleToIndex("axisDataChanged"); // must do this on an axis-data-changed
                XYPlotRenderer.this.repaint();
            }

            public void axisColumnsChanged(Object eventSource) {
                yAxisLabelValues = getLabelValues(xyplot.getYaxis(), 0, getFontMetrics(getFont()));
                XYPlotRenderer.this.rebuildRectangleToIndex("axisColumnsChanged");
                XYPlotRenderer.this.repaint();
            }
        });
        this.addComponentListener(new ComponentListener() {
            public void componentResized(ComponentEvent e) {
                // Resizing changes the plot width and height that scale every point, so the y
                // labels and the hit map are recomputed.
                XYPlotRenderer.this.updatePlotDimensions(null);
            }
            public void componentShown(ComponentEvent e) {}
            public void componentMoved(ComponentEvent e) {}
            public void componentHidden(ComponentEvent e) {}
        });

        // Until the component is laid out its bounds are zero, so the plot size comes out negative
        // here; the first resize recomputes it.
        updatePlotDimensions(null);
    }



    @Override
    public void setFont(Font font) {
        // Insets are computed from the new font's metrics before the superclass stores the font.
        updateCharHeightAndPlotInsets(font);
        super.setFont(font);
    }

    public boolean isShowColForNullYaxis() {
        return showColForNullYaxis;
    }

    public void setShowColForNullYaxis(boolean showColForNullYaxis) {
        this.showColForNullYaxis = showColForNullYaxis;
    }

    public boolean isShowRowForNullXaxis() {
        return showRowForNullXaxis;
    }

    public void setShowRowForNullXaxis(boolean showRowForNullXaxis) {
        this.showRowForNullXaxis = showRowForNullXaxis;
    }

    private void updateCharHeightAndPlotInsets(Font font) {
        FontMetrics fontMetrics = getFontMetrics(font);
        charHeight = fontMetrics.getHeight();
        // Example: a font with a line height of 15 gives insets of 15 + 4 + 20 = 39 pixels on
        // every side.
        int insets = charHeight + axisStandoff + AXIS_OFFSET_EXTRA;
        plotInsets=new Insets(insets, insets, insets, insets);
        updatePlotDimensions(fontMetrics);
    }

    ////////////////////////////////////////////////////////////////////////
    // The following block is probably inadvisable to change once it's
    // been set; else everything in the rectangleToIndex map will be wrong.

    public int getRect_widhyt() {
		return rect_widhyt;
	}



	public void setRect_widhyt(int rect_widhyt) {
		this.rect_widhyt = rect_widhyt;
        // Half-size is the width halved and rounded down, so 7 gives 3; the new size reaches
        // rectangleToIndex only at its next rebuild on resize, data change or log toggle.
        this.half_widhyt = (rect_widhyt >> 1);
        if (!initialising) this.repaint();
	}

    /**
     * Default pick squares are 6 pixels wide and centred on each point, a little larger than the
     * 4-pixel drawn circle.
     */
    private int half_widhyt=3,
 		   	    rect_widhyt = half_widhyt+half_widhyt;

    /**
     * Keys are squares around drawn points; values are each point's zero-based position in XYPlot
     * iteration order.
     */
    private Map<Rectangle,Integer> rectangleToIndex=null;

    ////////////////////////////////////////////////////////////////////////

    private int plotWidth, plotHeight;
    private Point origin,           // lower left
				  antipodes;	// upper right

    private void establishOpacity(Graphics2D g2d, float opacity) {
        // less than opaque and we need to worry about color compositing issues.
        if (opacity < 1.0) {
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                opacity));
        } else {
            g2d.setPaintMode();
        }
    }

    /**
     * Both start at zero because plotWidth and plotHeight are unset when these initializers run;
     * updatePlotDimensions overwrites them.
     */
    private float xrange=plotWidth, yrange=plotHeight;

    /**
     *  update plot area dimensions. note that the xrange/yrange attributes are used in construction of all
     *  plot points, while plotWidth, plotHeight, origin and antipodes are used in painting the axes.
     */
    private void updatePlotDimensions(FontMetrics fontMetrics){
        if (fontMetrics == null) {
            fontMetrics = getFontMetrics(getFont());
        }
        Rectangle bounds = getBounds();
        // Example: a 400x300 component with 39-pixel insets gives a 322x222 plot area, origin (39,
        // 261) and antipodes (361, 39).
        plotWidth  = bounds.width - (plotInsets.left + plotInsets.right);
        plotHeight = bounds.height - (plotInsets.top + plotInsets.bottom);
        
        origin = new Point(plotInsets.left, plotHeight + plotInsets.top);	// lower left
        antipodes = new Point(origin.x + plotWidth, origin.y - plotHeight);	// upper right

        //
        // NOTE: these are the values used in calculating the x and y pixel values for a given data point!!!
        //
        xrange = plotWidth;
        yrange = plotHeight;

        yAxisLabelValues = getLabelValues(xyplot.getYaxis(), 0, fontMetrics);

        // rebuild our map of Rectangle->dataIndex, used for the tooltips
        rectangleToIndex = null;
        // Every square's position depends on xrange, yrange and origin, so the whole map is
        // rebuilt after they change.
        rebuildRectangleToIndex("ctor");
    }

    private void rebuildRectangleToIndex(String reason) {
    	// Logs each rebuild and its trigger to standard output.
    	System.out.println("XYPlotRenderer.rebuildRectangleToIndex("+reason+")");
    	Map<Rectangle, Integer> newMap = new HashMap<Rectangle, Integer>();
    	int dataIndex = 0;
    	int x, y;
    	// Repeats the transform in plotXYtoDrawXY inline; the two must agree or the hit squares
    	// drift away from the drawn points.
    	for (Point2D p : xyplot) {
    		// x of 0 lands on origin.x and x of 1 on the right edge of the plot area.
    		x = origin.x + (int)(p.getX()*xrange);
        	if (useLogForY) {
            	double yval = p.getY();
            	// In log mode, non-positive y values are pinned to the bottom edge.
            	if (yval <= 0.0){
                    y = origin.y;
            	} else {
                    // Base-2 log of y + 1: y = 1 maps to 1 (the top edge), y = 0.5 to about 0.585,
                    // and y = 3 to 2, above the top edge.
                    double tmp = (Math.log10(yval+1) / log10_of_2);
                    y = origin.y - (int)(tmp * yrange);
            	}
        	} else {
                y = origin.y - (int)(p.getY() * yrange);
        	}
    		
			// Points on the same pixel give equal rectangles, so the later index replaces the
			// earlier one and only it can be picked.
			newMap.put(new Rectangle(x-half_widhyt,y-half_widhyt,
					 		   		 rect_widhyt,rect_widhyt), dataIndex++);
		}
    	// The field is replaced only once the map is complete, so readers see the old map or the
    	// finished new one.
    	rectangleToIndex=newMap;
	}


    /**
     * Collect up distinct axis values from the xyplot. We collect them into a list and sort it!
     */
    private List<Object> getLabelValues(Axis<?> axis, int row, FontMetrics fontMetrics) {
        Object[] axisValue=null;
        // No axis means no labels, and paintAxisLabels then draws none.
        if (axis == null) return null;
            // An axis without distinct values (e.g. a java.sql.Time column) gets labels spread
            // from its minimum to its maximum.
            List<Object> axisValues = axis.getDistinctAxisValues() == null ? AxisUtils.collectMinMaxLabelValues(axis) : new ArrayList<Object>(axis.getDistinctAxisValues());
            System.out.println("in getLabelValues(), axisValues are:");
            // An empty list is passed on unsorted; the first value's type decides the ordering for
            // all values.
            if (axisValues.size() > 0) {
                if (axisValues.get(0) instanceof Comparable) {
                    // Natural ordering needs every value to be comparable with the others, as the
                    // first one is.
                    Collections.sort((List) axisValues);
                } else {
                    Collections.sort(axisValues, OBJECT_COMPARATOR);
                }
            }

            // The row, plot size and font metrics go to AxisUtils, which picks the labels to keep.
            return AxisUtils.collectLabelValues(row,axis,axisValues,plotWidth,plotHeight,fontMetrics);
    }



    /**
     * PLAIN VANILLA ACCESSOR/MUTATORS
     */

    public Color getCrossHairColor() {
        return crossHairColor;
    }

    public void setCrossHairColor(Color crossHairColor) {
        this.crossHairColor = crossHairColor;
        // Repaints are held back while initialising is set; setInitialising(false) repaints once.
        if (!initialising) this.repaint();
    }

    public float getLineOpacity() {
        return lineOpacity;
    }

    public void setLineOpacity(float lineOpacity) {
        // Clamped to the range 0 to 1, so 1.5 becomes 1 and -0.2 becomes 0.
        this.lineOpacity = Math.min(1.0f, Math.max(0f,lineOpacity));
        if (!initialising) this.repaint();
    }

    public float getPointOpacity() {
        return pointOpacity;
    }

    public void setPointOpacity(float pointOpacity) {
        // Clamped to 0 to 1, like the line opacity.
        this.pointOpacity = Math.min(1.0f, Math.max(0f, pointOpacity));
        if (!initialising) this.repaint();
    }

    public Color getPointColor() {
        return pointColor;
    }

    public void setPointColor(Color pointColor) {
        this.pointColor = pointColor;
        if (!initialising) this.repaint();
    }

    public Color getLineColor() {
        return lineColor;
    }

    public void setLineColor(Color lineColor) {
        this.lineColor = lineColor;
        if (!initialising) this.repaint();
    }

    public Color getAxisColor() {
        return axisColor;
    }

    public void setAxisColor(Color axisColor) {
        this.axisColor = axisColor;
        if (!initialising) this.repaint();
    }

    public boolean isDrawPoints() {
        return drawPoints;
    }

    public void setDrawPoints(boolean drawPoints) {
        this.drawPoints = drawPoints;
        if (!initialising) this.repaint();
    }

    public boolean isDrawLines() {
        return drawLines;
    }

    public void setDrawLines(boolean drawLines) {
        this.drawLines = drawLines;
        if (!initialising) this.repaint();
    }


    @Override protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        // A repaint wipes any XOR cross hair, so the mouse handler must not try to erase it again.
        crossHairErased = true;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
            RenderingHints.VALUE_ANTIALIAS_ON);

        // Our axes are determined by plotWidth and plotHeight, offset by the plotInsets.
        g2d.setColor(axisColor);

        // Draw the x axis at a point just below the lowest point available to plot.
        final int offset=origin.y + axisStandoff;
        // The x axis sits axisStandoff pixels below the plot's bottom edge, with pt_delta-long
        // ticks pointing down at both ends.
        int right = antipodes.x;
        g2d.drawLine(origin.x, offset, right, offset);
        g2d.drawLine(origin.x, offset, origin.x, offset + pt_delta);
        g2d.drawLine(right, offset, right, offset + pt_delta);
        
        if (xyplot.getXaxis() != null) {
            // The name's baseline is charHeight + axisStandoff below the plot's bottom edge, under
            // the axis line.
            g2d.drawString(xyplot.getXaxis().getAxisName(), origin.x, origin.y + charHeight + axisStandoff);
        } else {
            g2d.drawString("<Row Order>", origin.x, origin.y + charHeight + axisStandoff);
        }

        // Draw the y axis at a point left of the leftmost point available to plot.
        final int baseline = origin.x - axisStandoff;
        final int bottom = antipodes.y;
        // The y axis sits axisStandoff pixels left of the plot, with ticks pointing left at both
        // ends.
        g2d.drawLine(baseline, origin.y,  baseline, bottom);
        g2d.drawLine(baseline, origin.y,  baseline - pt_delta, origin.y);
        g2d.drawLine(baseline, bottom,  baseline - pt_delta, bottom);

        // rotate the coordinate space to draw our y-axis label in the correct orientation.
        AffineTransform originalTransform = g2d.getTransform();
        // Rotating by -90 degrees makes the y axis name run from bottom to top.
        g2d.rotate(-Math.PI / 2);
        

        try {
            Point axisPoint = getAxisPoint();
            Point2D.Float drawOrigin= new Point2D.Float();
            // getAxisPoint's unrotated coordinates are mapped through the inverse of the rotated
            // transform, giving the start point in the rotated space that drawString uses.
            g2d.getTransform().inverseTransform(new Point2D.Float(axisPoint.x, axisPoint.y)
            									, drawOrigin);
            String yAxisName = xyplot.getYaxis() != null ? xyplot.getYaxis().getAxisName() : "<Col Order>";
            System.out.println("drawing '"+yAxisName+"' at "+drawOrigin.getX()+","+drawOrigin.getY());
            g2d.drawString(yAxisName, drawOrigin.x, drawOrigin.y);
        } catch (NoninvertibleTransformException e) {
            // On failure the y axis name is skipped, and the transform reset below still runs.
            System.err.println(e.getMessage());
        }
        // Reset the coordinate space to its original transform.
        g2d.setTransform(originalTransform);


        // Draw the data points and/or lines.
        Point previous = null, translated = new Point();
        // draw lines first
        if (drawLines) {
            g2d.setColor(lineColor);
            establishOpacity(g2d, lineOpacity);
            // Lines join consecutive points in XYPlot iteration order.
            Iterator iter =xyplot.iterator();
            while (iter.hasNext()) {
                Point2D p = (Point2D) iter.next();
                translated = plotXYtoDrawXY(p,translated);
                // Connect the dots.
                if (previous != null) {
                    g2d.setColor(lineColor);
                    g2d.drawLine(previous.x, previous.y, translated.x, translated.y);
                }
                // Copied because translated is reused for the next point.
                previous = new Point(translated);
            }
        }
        // draw points second, so they 'float' above the lines
        if (drawPoints) {
            g2d.setColor(pointColor);
            establishOpacity(g2d, pointOpacity);
            
            Iterator iter = xyplot.iterator();
            while (iter.hasNext()) {
                Point2D p = (Point2D) iter.next();
                // Each point is a circle of diameter pt_widhyt centred on its pixel.
                translated = plotXYtoDrawXY(p,translated);
                // A single point is a circle.
                g2d.drawOval(translated.x-pt_delta, translated.y-pt_delta, pt_widhyt, pt_widhyt);
            }
        }
        
        // Labels are painted after the data, so they sit on top.
        paintAxisLabels(g2d);
    }

    /**
     * Dividing a log10 result by this converts it to base 2.
     */
    private final double log10_of_2 = Math.log10(2);
    /**
     * Recomputed on resize, font change and axis data events.
     */
    private List<Object> yAxisLabelValues;
    
    /**
     * Example: origin (39, 261), xrange 322, yrange 222 and p (0.5, 0.25) give x = 39 + 161 = 200
     * and y = 261 - 55 = 206. toBeUsed is reused when given, so the paint loops do not allocate,
     * and a new Point is returned otherwise.
     */
    protected Point plotXYtoDrawXY(Point2D p, Point toBeUsed) {
    	int x = origin.x + (int)(p.getX()*xrange);
    	int y;

    	if (useLogForY) {
	    	 double yval = p.getY();
	     	if (yval <= 0.0){
	             y = origin.y;
	     	} else {
	             double tmp = (Math.log10(yval+1) / log10_of_2);
	             y = origin.y - (int)(tmp * yrange);
	     	}
     	} else 
            y = origin.y - (int)(p.getY() * yrange);
    	
    	if (toBeUsed == null) toBeUsed=new Point(x,y);
    	else {
    		toBeUsed.x = x;
    		toBeUsed.y=y;
		}
		return toBeUsed;
	}

	private Color axisLabelColor = Color.red;

    protected void paintAxisLabels(Graphics2D g2d) {
    	
        // Label heights come from yaxis.getYfraction, a linear position that matches the points
        // only without log scaling, so labels are skipped in log mode and when there is no y axis.
        if (useLogForY || yAxisLabelValues == null) return;
        
        Color previous=g2d.getColor();
        g2d.setColor(axisLabelColor);
        
    	Axis yaxis=xyplot.getYaxis();
        int yDisplayLeft=0;
        for (Object y : yAxisLabelValues) {
            // Labels start at the component's left edge, with the baseline at the value's fraction
            // of the plot height above origin.
            int topLeftX = yDisplayLeft,
            topLeftY = origin.y - (int)((yaxis.getYfraction(y)) * yrange);
            g2d.drawString(yaxis.format(y), topLeftX, topLeftY);
	}
        
        // The caller's colour is restored.
        g2d.setColor(previous);
		return;
	}

	/**
	 * Half a text line left of the y axis line and level with the plot bottom, so the rotated y
	 * axis name starts there and runs upward.
	 */
	private Point getAxisPoint() {
		int x = origin.x - axisStandoff - charHeight/2;
		int y = origin.y;
		return new Point( x, y );
	}
    /**
     * While true, the setters that check it skip repainting.
     */
    private boolean initialising=false;


    //
    // ACCESSOR/MUTATOR methods for specific fields
    //

    public boolean getUseLogForY() {
        return useLogForY;
    }

    public void setUseLogForY(boolean useLogForY) {
        this.useLogForY = useLogForY;
        // Point y positions change, so the hit map is rebuilt; unlike the other setters, this one
        // repaints even while initialising.
        rebuildRectangleToIndex("setUseLogForY");
        this.repaint();
    }
    private boolean useLogForY;    // flip this to cause Y axis to be drawn on log scale



    
    public void setInitialising(boolean initialising) {
    	this.initialising = initialising;
        // Clearing the flag triggers one repaint, showing everything that was set during
        // initialisation.
        if (!this.initialising) this.repaint();
    }


}
