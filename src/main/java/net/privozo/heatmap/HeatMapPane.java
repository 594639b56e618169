package net.privozo.heatmap;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

import org.apache.commons.collections15.Transformer;

/**
 * JPanel extension for drawing a HeatMapModel as a color image.  Optionally displays 
 * a legend showing color to value mapping and tooltip for data row/column and scale value.
 *
 */
public class HeatMapPane extends JPanel implements DefaultHeatMapModel.HeatMapModelListener
{
	private HeatMapModel model;
	static public enum Tickmarks {NONE, ON_AXIS, ON_LABEL};
	
	private boolean useGraphicsYAxis = true;
	private BufferedImage bufferedImage;
	private Color[] gradient;
	private Map<Point,Integer> colorIndexByPosition;
	private double xMin;
	private double xMax;
	private double yMin;
	private double yMax;
	private boolean drawTitle;
	private boolean drawXTitle;
	private boolean drawYTitle;
	private boolean drawLegend;
	private int legendWidth = 10;
    /**
     * Field initializers run in order, so this must stay after legendWidth to read its value.
     */
    private Insets legendInsets = new Insets(0,this.legendWidth,0,this.legendWidth);	
	private boolean drawXTicks;
	private boolean drawYTicks;
	private Format valueFormat = new DecimalFormat("#.###");
	private Transformer<HeatMapLocationValue,String> toolTipFactory = new Transformer<HeatMapLocationValue,String>() {

		@Override
		public String transform(HeatMapLocationValue value) {
			switch (value.location) {
			case LEGEND:
				return "Scale:" + valueFormat.format(value.scaleValue);
			case HEATMAP:
				// A null model value is reported as empty instead of being formatted.
				Double mapValue = model.getValueAt(value.row,value.column);
				String rowTitle = model.getRowName();
				String columnTitle = model.getColumnName();
				String rowColumnTitle = String.format("%s_%d %s_%d",rowTitle,value.row,columnTitle,value.column);
				return (mapValue == null ?
						rowColumnTitle + " is empty" :
							rowColumnTitle + ": " + valueFormat.format(mapValue));
			case NEITHER:
			default:
				break;
			}
			return null;
		}
		
	};
	
	private int tickLength = 4;
    /**
     * HeatMapPane constructor using default java (0,0) coordinates.
	 * @param model		HeatMapModel to render
	 * @param gradient -- array of Colors, from low to high value of HeatMapModel.
     */
	public HeatMapPane(HeatMapModel model, Color[] gradient)
	{
		this(model, true, gradient);
	}
	

	/**
	 * HeatMapPane constructor.
	 * 
	 * @param model -- HeatMapModel
	 * @param useGraphicsYAxis -- if true, use standard java (0,0) at top-left for model coordinates.
	 *     false will use a Cartesian-style (0,0) at lower left for rendering the map.
	 * @param gradient -- array of Colors, from low to high value of map data.
	 */
	public HeatMapPane(final HeatMapModel model, final boolean useGraphicsYAxis, 
			final Color[] gradient)
	{
		// Set before setModel, because setModel calls drawData, which reads this flag.
		this.useGraphicsYAxis = useGraphicsYAxis;
		
		// The model must be set before setGradient, which reads its min/max and cell values.
		setModel(model);
		
		// Defines the color range for the heat map
		setGradient(gradient);
		
		// Define viewport dimensions
		int width = 60 + model.getColumnCount();
		int height = 60 + model.getRowCount();
		setPreferredSize(new Dimension(width,height));
		
		// Configure drawing
		setDoubleBuffered(true);
		setBackground(Color.WHITE);
		setForeground(Color.BLACK);
	
		// Draw the initial heat map
		drawData();
		
		// Set up mouse listeners for tooltip position-sensitive messages
		addMouseMotionListener(mouseAdapter);
	}

	/**
	 * @return the model
	 */
	public HeatMapModel getModel() {
		return model;
	}
	
	/**
	 * @return the valueFormat
	 */
	public Format getValueFormat() {
		return valueFormat;
	}

	/**
	 * @param valueFormat the valueFormat to set
	 */
	public void setValueFormat(Format valueFormat) {
		this.valueFormat = valueFormat;
	}

	/**
	 * @return the toolTipFactory
	 */
	public Transformer<HeatMapLocationValue,String> getToolTipFactory() {
		return toolTipFactory;
	}

	/**
	 * @param toolTipFactory the toolTipFactory to set
	 */
	public void setToolTipFactory(Transformer<HeatMapLocationValue,String> toolTipFactory) {
		this.toolTipFactory = toolTipFactory;
	}

	/**
	 * MouseMotionListener that produces a tooltip displaying the row/column for
	 * the location of the mouse or the scale value if over the legend.
	 */
	private final MouseAdapter mouseAdapter = new MouseAdapter() {
		HeatMapCursorLocation currentWhereCursor;
		Point mouseDownPoint;
		
		@Override
		public void mouseMoved(MouseEvent event) {
			// paintInsets stays null until the first paint, and getWherePoint then returns
			// NOWHERE.
			Insets insets = paintInsets;
			HeatMapLocationValue where = getWherePoint(insets,event.getPoint());
			// The cursor is changed only when the region changes. The first move always sets it,
			// because currentWhereCursor starts null.
			if (!where.location.equals(currentWhereCursor))
			{
				currentWhereCursor = where.location;
				switch (where.location) {
				case HEATMAP:
					setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
					break;
				case LEGEND:
					setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
					break;
				case NEITHER:
					setCursor(Cursor.getDefaultCursor());
					break;
				}
			}
			// A null result from the factory, as for NEITHER, clears the tooltip.
			setToolTipText(toolTipFactory.transform(where));
		}
		
		@Override
		public void mousePressed(MouseEvent event) {
			mouseDownPoint = event.getPoint();
		}
		
		@Override
		public void mouseReleased(MouseEvent event) {
			mouseDownPoint = null;
		}
		
		@Override
		public void mouseDragged(MouseEvent event) {
		}
	};
	
	/**
	 * Determine whether point is actually over the drawn data area or the legend,
	 * and compute the row/column intersection of the point if it is on the map.
	 * If the point is not over the data area, return a location of NEITHER and 
	 * null position and scaleValue.
	 * 
	 * @param insets - Insets used for drawing
	 * @param point - position of a mouse event or cursor in graphics space relative to this component
	 */
	protected HeatMapLocationValue getWherePoint(Insets insets, Point point)
	{
		if (insets != null)
		{
			int w = getWidth();
			int h = getHeight();
			int totalHGap = insets.left+insets.right;
			int totalVGap = insets.top+insets.bottom;
			int areaHeight = h - totalVGap; 
			int areaWidth = w - totalHGap;
			Rectangle dataRect = new Rectangle(insets.left,insets.top,areaWidth,areaHeight);
			if (dataRect.contains(point))
			{
				double dQ = 1.0*areaHeight/model.getRowCount();
				// Rectangle.contains excludes the bottom and right edges, so row stays below
				// getRowCount() and column below getColumnCount(). Example: areaHeight 200 and 50
				// rows give 4 px per row; 13 px below the top is row 3.
				int row = (int)((point.y-insets.top)/dQ); 
				// With the Cartesian axis, model row 0 is drawn at the bottom.
				if (!useGraphicsYAxis) row = model.getRowCount()-1-row;
				dQ = 1.0*areaWidth/model.getColumnCount();
				int column = (int)((point.x-insets.left)/dQ); 
				setToolTipText("r,c=" + row + "," + column);
				Double scaleValue = computeScaleValue(insets,point,areaHeight);
				return new HeatMapLocationValue(HeatMapCursorLocation.HEATMAP,row,column,scaleValue);
			}
			setToolTipText(null);
			// Check for legend 
			int legendLeft = w - (legendInsets.right+legendWidth);
			Rectangle legendRect = new Rectangle(legendLeft,insets.top,legendWidth,areaHeight);
			if (legendRect.contains(point))
			{
				Double scaleValue = computeScaleValue(insets,point,areaHeight);
				return new HeatMapLocationValue(HeatMapCursorLocation.LEGEND,null,null,scaleValue);
			}
		}
		return NOWHERE;
	}
	
	/**
	 * Compute the value represented by the point if it were inside the legend
	 * @param insets
	 * @param point
	 * @param areaHeight
	 * @return value
	 */
	private double computeScaleValue(Insets insets, Point point, int areaHeight)
	{
		Double[] minMax = model.getValueMinMax();
		if (minMax == null) return Double.NaN;
		double scale = 1.0 * (minMax[1]-minMax[0]) / areaHeight;
		// This is the span from the bottom edge of the data area, scaled to the value range and
		// added to the minimum. Example: range 10..60 and areaHeight 100 give 0.5 per pixel, so
		// 25 px below the top gives 10+75*0.5 = 47.5.
		return minMax[0]+(areaHeight-(point.y-insets.top))*scale;
	}
	
	private static final HeatMapLocationValue NOWHERE = new HeatMapLocationValue(HeatMapCursorLocation.NEITHER,null,null,null);

	/**
	 * @param legendWidth the legendWidth to set
	 */
	public void setLegendWidth(int legendWidth) {
		// At least 2 keeps the legend fill width (legendWidth-1) positive.
		if (legendWidth < 2)
		{
			throw new IllegalArgumentException("legendWidth must be >= 2");
		}
		this.legendWidth = legendWidth;
		// The right paint inset becomes 3*legendWidth, which is 30 px by default.
		this.legendInsets = new Insets(0,legendWidth,0,legendWidth);
		repaint();
	}

	/**
	 * Sets the gradient of Colors
	 * 
	 * @param gradient array of Colors from low to high for mapping the range of model values.
	 */
	public void setGradient(Color[] gradient) {
		this.gradient = gradient;
		updateColorIndexByPosition();
	}

	/**
	 * Color for drawing a border around the legend, default is black.
	 */
	public Color getLegendBorderColor() {
		return legendBorderColor;
	}

	/**
	 * Color for drawing a border around the legend, default is black.
	 * 
	 * @param legendBorderColor the legendBorderColor to set
	 */
	public void setLegendBorderColor(Color legendBorderColor) {
		this.legendBorderColor = legendBorderColor;
	}

	/**
	 * Create a Map of the Colors associated with each row/column position
	 * in which the map value is non-null.  Maps to Color through the Colors[] gradient.
	 * Map is used by drawData for assigning colors to each point of the image.
	 */
	private void updateColorIndexByPosition()
	{
		Double[] valueMinMax = model.getValueMinMax();
		// For no non-null map values, clear the color indexes.
		if (valueMinMax == null)
		{
			if (colorIndexByPosition != null)
			{
				colorIndexByPosition.clear();
			}
		} else {
			Map<Point, Double> cellValues = model.getCellValues();
			double minValue = valueMinMax[0];
			double range = valueMinMax[1] - minValue;
			Map<Point,Integer> colorIndex = new HashMap<>();
			for (Point p : cellValues.keySet())
			{
				Double value = cellValues.get(p);
				if (value != null)
				{
					// relativePosition runs from 0 at the minimum to 1 at the maximum. If min
					// equals max this is 0/0, so NaN, and (int)Math.floor(NaN) is 0: every cell
					// takes the first color.
					double relativePosition = (value - minValue) / range;
					// Scaling by length-1 maps the maximum to the last color. Example: 5 colors,
					// range 0..10, value 7.5 gives 0.75*4 = 3, so index 3.
					double index = relativePosition * (gradient.length-1);
					colorIndex.put(p, (int)Math.floor(index));
				}
			}
	
			// The map is replaced whole rather than filled in place, so the old one stays intact
			// until the new one is complete.
			this.colorIndexByPosition = colorIndex;
			drawData();
			repaint();
		}
	}

	/**
	 * Sets coordinate bounds for the data.
	 * 
	 * @param xMin lower bound of X (column) axis value.
	 * @param xMax upper bound of X (column) axis value
	 * @param yMin lower bound of Y (row) axis value.
	 * @param yMax upper bound of Y (row) axis value.
	 */
	public void setCoordinateBounds(double xMin, double xMax, double yMin, double yMax)
	{
		this.xMin = xMin;
		this.xMax = xMax;
		this.yMin = yMin;
		this.yMax = yMax;
		repaint();
	}

	/**
	 * Sets coordinate bounds for the X (horizontal) axis.
	 * @param xMin lower bound of X (column) axis value.
	 * @param xMax upper bound of X (column) axis value
	 */
	public void setXCoordinateBounds(double xMin, double xMax) {
		this.xMin = xMin;
		this.xMax = xMax;
		repaint();
	}

	/**
	 * @param xMin - low value for X (horizontal) axis.
	 */
	public void setXMinCoordinateBounds(double xMin) {
		this.xMin = xMin;
		repaint();
	}

	/**
	 * @param xMax - high value for X (horizontal) axis.
	 */
	public void setXMaxCoordinateBounds(double xMax) {
		this.xMax = xMax;
		repaint();
	}

	/**
	 * Sets coordinate bounds for the Y (vertical) axis.
	 * 
	 * @param yMin lower bound of Y (row) axis value.
	 * @param yMax upper bound of Y (row) axis value
	 */
	public void setYCoordinateBounds(double yMin, double yMax) {
		this.yMin = yMin;
		this.yMax = yMax;
		repaint();
	}

	/**
	 * @param yMin - low value for y (vertical) axis.
	 */
	public void setYMinCoordinateBounds(double yMin) {
		this.yMin = yMin;
		repaint();
	}

	/**
	 * @param yMax - high value for y (vertical) axis.
	 */
	public void setYMaxCoordinateBounds(double yMax) {
		this.yMax = yMax;
		repaint();
	}

	/**
	 * Whether to draw the Heat Map title or not
	 * 
	 * @param title - true to draw otherwise false.
	 */
	public void setDrawTitle(boolean title)
	{
		this.drawTitle = title;
		repaint();
	}

	/**
	 * Whether to draw the title for the X (horizontal) axis or not.
	 * 
	 * @param title - true to draw otherwise false.
	 */
	public void setDrawXAxisTitle(boolean title)
	{
		this.drawXTitle = title;
		repaint();
	}

	/**
	 * Whether to draw the title for the Y (vertical) axis or not.
	 * 
	 * @param title - true to draw otherwise false.
	 */
	public void setDrawYAxisTitle(boolean title)
	{
		this.drawYTitle = title;
		repaint();
	}

	/**
	 * Whether to draw the legend with map colors and value range.
	 * 
	 * @param legend - true to draw otherwise false.
	 */
	public void setDrawLegend(boolean legend)
	{
		this.drawLegend = legend;
		repaint();
	}

	/**
	 * Whether to draw ticks on the X (horizontal) axis.
	 * 
	 * @param x - true to draw otherwise false.
	 */
	public void setDrawXTicks(boolean x)
	{
		this.drawXTicks = x;
		repaint();
	}

	/**
	 * Whether to draw ticks on the Y (vertical) axis.
	 * 
	 * @param y - true to draw otherwise false.
	 */
	public void setDrawYTicks(boolean y)
	{
		this.drawYTicks = y;
		repaint();
	}

	/**
	 * Notify heat map pane that the data model has changed and it needs re-rendering.
	 */
	@Override
	public void heatMapModelChanged(final Object source) {
		updateColorIndexByPosition();
		drawData();
		repaint();
	}

	
	public void setModel(HeatMapModel newModel) {
		// The listener moves to the new model, so change events from the old model no longer
		// redraw this pane.
		if (this.model != null)
		{
			this.model.removeHeatMapModelListener(this);
		}
		this.model = newModel;
		if (this.model != null)
		{
			this.model.addHeatMapModelListener(this);
		}
		// drawData reads the model, so newModel must be non-null here. The gradient is still
		// null while the constructor runs, and the constructor's setGradient computes the indexes.
		if (gradient != null) updateColorIndexByPosition();
		drawData();
		repaint();
	}
	/**
	 * Whether model row 0 is at the top (java graphics style) or at the bottom
	 * (Cartesian style) of the rendered map.
	 */
	public void setUseGraphicsYAxis(boolean useGraphicsYAxis)
	{
		this.useGraphicsYAxis = useGraphicsYAxis;
		drawData();
		repaint();
	}
	/**
	 * Create a color bit map of map data using colorIndexByPosition gradient colors.
	 *
	 */
	private void drawData()
	{
		int height = model.getRowCount();
		int width = model.getColumnCount();
		// Make sure we can build the heat map
		if (height <=0 || width <=0 || this.colorIndexByPosition == null)
		{
			bufferedImage = null;
			return;
		}
		Color background = getBackground();

		// Create an image where map data is to be created
		// One pixel per cell. Example: 100 columns by 40 rows give a 100x40 image.
		BufferedImage bi = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);

		// Set the color for each pixel in the heatmap image based on Map values
		Graphics2D bg = bi.createGraphics();
		// Paint each valid map row/column with the appropriate map color
		for (int c=0;c<width;c++)
		{
			for (int r=0;r<height;r++)
			{
				// With the Cartesian axis, image row r shows model row height-1-r, so model row 0
				// lands at the bottom. The flip is baked into the image and follows the flag as of
				// the last drawData call.
				Color cellColor = getCellColor(useGraphicsYAxis ? r : (height-1-r),c);
				if (cellColor == null)
				{
					cellColor = background;
				}
				bg.setColor(cellColor);
				bg.fillRect(c, r, 1, 1);
			}
		}
		bg.dispose();
		// Map data rendered to an image.
		this.bufferedImage = bi;
	}

	/**
	 * Compute the map color for the given row/column.  This provides terse coding in draw data
	 * of the test to decide on color of each map cell.
	 * 
	 * @param row - row of data
	 * @param column - column of data
	 * @return Color of that map origin or null if no data maps there.
	 */
	private Color getCellColor(int row, int column)
	{
		Color cellColor = null;
		if (colorIndexByPosition != null)
		{
			// Keys are Point(x = column, y = row), the same layout as the model's cell values.
			Integer colorIndex = colorIndexByPosition.get(new Point(column,row));
			if (colorIndex != null)
			{
				// The index was computed against this gradient's length in
				// updateColorIndexByPosition.
				cellColor = gradient[colorIndex];
			}
		}
		return cellColor;
	}
	
	private NumberFormat tickLabelFormat = new DecimalFormat("##.##");
	private Insets paintInsets;
	/**
	 * @return the tickLabelFormat
	 */
	public NumberFormat getTickLabelFormat() {
		return tickLabelFormat;
	}

	/**
	 * @param tickLabelFormat the tickLabelFormat to set
	 */
	public void setTickLabelFormat(NumberFormat tickLabelFormat) {
		this.tickLabelFormat = tickLabelFormat;
		repaint();
	}

	private Color legendBorderColor = Color.BLACK;

	/**
	 * Render the heat map image, legend, ticks and axes titles.
	 * 
	 */
	@Override
	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);

		// Make the text legibly anti-aliased 
		Graphics2D g2 = (Graphics2D)g;
		g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

		// Compute buffer area for drawing inside component
		int glyphHeight = g.getFontMetrics().getMaxAscent()
				+g.getFontMetrics().getMaxDescent();
		// Top leaves room for the title, left for the rotated Y labels and title, and bottom for
		// the X labels and title. Right holds the legend. Example: glyph 16, tick 4, legend 10
		// give top 32, left 52, bottom 48 and right 30.
		paintInsets = new Insets(2*glyphHeight,  
				3*glyphHeight+this.tickLength,
				2*glyphHeight + 3*glyphHeight/4+this.tickLength,
				legendInsets.left+legendInsets.right+legendWidth);
		
		// Basic dimensions of map panel in pixels, clip off what is above top & left of map
		int totalHGap = paintInsets.left+paintInsets.right;
		int totalVGap = paintInsets.top+paintInsets.bottom;
		int w = getWidth();
		int h = getHeight();
		int areaHeight = h - totalVGap; 
		int areaWidth = w - totalHGap; 
		// ay is the screen y of the bottom edge of the data area. Y ticks and X ticks start from
		// it.
		int ay = h-paintInsets.bottom;

		// Clear the buffer
		setOpaque(true);
		g.setColor(getBackground());
		g.fillRect(0, 0, w, h);

		// Draw map
		if (bufferedImage == null)
		{
			drawData();
		}
		if (bufferedImage != null)
		{
			// The image holds one pixel per cell and is scaled into the data area. The +1 keeps
			// the border line off the first row and column.
			g.drawImage(bufferedImage, 
				paintInsets.left+1, paintInsets.top+1, 
				w-(paintInsets.right), ay, 
				0, 0, bufferedImage.getWidth(), bufferedImage.getHeight(), null);
		}

		// Add border
		g.setColor(getForeground());
		g.drawRect(paintInsets.left, paintInsets.top,areaWidth,areaHeight);

		int textHeight = glyphHeight;
		// Draw title
		String title = model.getHeatMapTitle();
		if (drawTitle && title != null)
		{
			int titleWidth = g.getFontMetrics().stringWidth(title);
			int tx2 = (w - titleWidth)/2;
			// The baseline centres one glyph in the top inset.
			int ty2 = (paintInsets.top - textHeight)/2 + g.getFontMetrics().getAscent();
			g.drawString(title, tx2,ty2);
		}

		// One tick per 50 px. Below 50 px the count is 0: dY casts Infinity to Integer.MAX_VALUE
		// and only tick 0 draws.
		int iXtic = areaWidth/50;
		int iYtic = areaHeight/50;
		String testString = "";
		int dX,dY;
		if(drawYTicks)
		{
			// Example: areaHeight 230 gives 4 intervals of 57 px, and label i reads yMin + i/4 of
			// the Y range.
			dY = (int) ((double) areaHeight/iYtic);
			int y,x;

			// Y axis units
			for (int i=0;i<=iYtic;i++)
			{
	        	x = paintInsets.left - tickLength;
	        	y = ay - i*dY;
				g.drawLine(x,y,paintInsets.left,y);
			}
			
			// After this rotation a user point (X, Y) lands at screen (-Y, X). So X follows the
			// tick's screen y, and Y = -2*textHeight puts labels 2 glyphs in from the left.
			g2.rotate(Math.PI/2);
			for (int i=0;i<=iYtic;i++)
			{
	        	x = ay - i*dY;
	        	y = -(textHeight+textHeight);
	        	testString = tickLabelFormat.format((iYtic == 0 ? 0.0 : (double)i/iYtic)*(yMax-yMin)+yMin);
	        	int testWidth = g.getFontMetrics().stringWidth(testString);
		        g.drawString(testString, x-testWidth/2, y);
			}
			// Undo the rotation so later drawing uses screen axes.
			g2.rotate(-Math.PI/2);
		}

		// Draw Y NameUnit axis title
		title = model.getRowTitle();
		if (drawYTitle && title!=null)
		{
			int titleLength = title.length();
			// Centering assumes about 8 px per character, as the title is not measured.
			int tx2 = h/2-4*titleLength;
			int ty  = -textHeight/2;
			g2.rotate(Math.PI/2);
			g.drawString(title, tx2, ty);
			g2.rotate(-Math.PI/2);
		}
		
		// Draw X axis ticks
		if(drawXTicks)
		{
			dX = (int) ((double) areaWidth/iXtic);
			int y,x;
			// X axis units
			for (int i=0;i<=iXtic;i++)
			{
	        	x = paintInsets.left+i*dX;
	        	y = ay;
				g.drawLine(x,y,x,y+tickLength);
	        	testString = tickLabelFormat.format((iXtic == 0 ? 0.0 : (double)i/iXtic)*(xMax-xMin)+xMin);
	        	int testWidth = g.getFontMetrics().stringWidth(testString);
		        // Label baselines sit 1.5 glyphs above the bottom, and the X title sits 0.5 glyph
		        // above it.
		        g.drawString(testString, paintInsets.left+i*dX-testWidth/2, h-(textHeight+textHeight/2));
			}

		}

		// Draw X NameUnit axis title
		title = model.getColumnTitle();
		if (drawXTitle && title!=null)
		{
			int titleWidth = g.getFontMetrics().stringWidth(title);
			int tx2 = (w - titleWidth)/2;
			int ty  = h - textHeight/2; 
			g.drawString(title, tx2, ty);
		}

		// Draw optional Legend with gradient color map
		if (drawLegend && gradient != null)
		{
			int x = w-(legendInsets.right+legendWidth);
			int level = areaHeight-1;
			int size = areaHeight;
			int width = legendWidth-1;
			int height = 1;

			g.setColor(legendBorderColor);
			g.drawRect(x,paintInsets.top,legendWidth,areaHeight);
			x++;

			// Draw cell in incremental colors/values from top to bottom of axis
			while (--level >= 0)
			{
				// Level 0 is the bottom row of the data area, so low colors sit at the bottom of
				// the legend.
				int y = h-(paintInsets.bottom+1)-level;
				// The row shows the value (level+1)/size of the range, as its tooltip reads, and is
				// coloured as a cell holding that value. Example: areaHeight 100 and 5 colors, level
				// 98 gives 0.99*4 = 3.96, so index 3; only the maximum itself takes the last color.
				int index = (int)(1.0*(level+1)/size*(gradient.length-1));
				g.setColor(gradient[index]);
	            g.fillRect(x,y,width,height);
			}
		}
	}

}
