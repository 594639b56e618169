/*
 * Paints a HeatMapPane into an off-screen 400x400 image and checks the pixel colours at cell
 * centres, the tooltips produced by synthetic mouse-move events, and legend lookups. Cell centres
 * come from insets() here, so a change to the pane's own insets must be matched there. Every test
 * runs on the event thread through invokeAndWait and builds its own model and pane.
 */
package net.privozo.heatmap;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class HeatMapPaneTest {

    /**
     * The heat gradient's colours: the assertions expect the lowest value to get the first colour
     * and the highest value the last.
     */
    private static final Color[] COLOURS = Gradient.HEAT.getColours();

    /** A 4x4 model holding 10 + 12*row + 4*column, so 10..58. */
    private static DefaultHeatMapModel model(boolean reversed) {
        double[][] values = new double[4][4];
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 4; c++) {
                // Example: row 3, column 2 gives 10 + 36 + 8 = 54; reversed gives 68 - 54 = 14, so
                // the same 10..58 range runs the other way.
                values[r][c] = reversed ? 68 - (10 + 12 * r + 4 * c) : 10 + 12 * r + 4 * c;
            }
        }
        DefaultHeatMapModel model = new DefaultHeatMapModel("row", "col");
        model.setCellValues(values);
        return model;
    }

    private static HeatMapPane pane(DefaultHeatMapModel model) {
        HeatMapPane pane = new HeatMapPane(model, COLOURS);
        pane.setDrawLegend(true);
        // A fixed size gives known cell positions without a layout pass.
        pane.setSize(400, 400);
        return pane;
    }

    private static BufferedImage paint(HeatMapPane pane) {
        // ARGB, so colourAt compares full colours including alpha.
        BufferedImage image = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        pane.paint(g);
        g.dispose();
        return image;
    }

    /** The insets paintComponent uses. */
    private static Insets insets(HeatMapPane pane) {
        FontMetrics fm = pane.getFontMetrics(pane.getFont());
        // The height of one line of text. Every inset except the fixed 30-pixel right one is a
        // multiple of it.
        int glyph = fm.getMaxAscent() + fm.getMaxDescent();
        return new Insets(2 * glyph, 3 * glyph + 4, 2 * glyph + 3 * glyph / 4 + 4, 30);
    }

    /** Centre of a cell of a 4x4 map on the screen. */
    private static Point cell(HeatMapPane pane, int row, int col) {
        Insets in = insets(pane);
        // Each of the four rows and columns gets an equal share of the space inside the insets,
        // and the centre lies half a cell past the start of its cell.
        double width = (pane.getWidth() - in.left - in.right) / 4.0, height = (pane.getHeight() - in.top - in.bottom) / 4.0;
        return new Point((int) (in.left + (col + 0.5) * width), (int) (in.top + (row + 0.5) * height));
    }

    private static Color colourAt(BufferedImage image, Point p) {
        // The true argument keeps the pixel's alpha byte.
        return new Color(image.getRGB(p.x, p.y), true);
    }

    private static String toolTipAt(HeatMapPane pane, Point p) {
        // The tooltip text is read right after a move to the point is dispatched, so it reflects
        // that position.
        pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_MOVED, 0, 0, p.x, p.y, 0, false));
        return pane.getToolTipText();
    }

    /** Cells coloured through the gradient, tooltips naming row, column and value. */
    @Test
    public void heatMapWithGradientAndTooltips() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                DefaultHeatMapModel model = model(false);
                assertEquals(4, model.getRowCount());
                assertEquals(4, model.getColumnCount());
                HeatMapPane pane = pane(model);
                BufferedImage image = paint(pane);
                // The lowest value, 10, sits at the top left and the highest, 58, at the bottom
                // right, so they take the two end colours.
                assertEquals(COLOURS[0], colourAt(image, cell(pane, 0, 0)));
                assertEquals(COLOURS[COLOURS.length - 1], colourAt(image, cell(pane, 3, 3)));
                assertEquals("row_3 col_2: 54", toolTipAt(pane, cell(pane, 3, 2)));
                // Point (1,1) lies in the top-left margin, outside every cell, so it has no
                // tooltip.
                assertEquals(null, toolTipAt(pane, new Point(1, 1)));

                // The combo box renderer labels a gradient with its display name.
                JLabel label = (JLabel) new GradientComboBoxRenderer().getListCellRendererComponent(new JList<Object>(), Gradient.HEAT, 0, false, false);
                assertEquals("Heat", label.getText());
            }
        });
    }

    /** The legend reads from the data's minimum at the bottom to its maximum at the top. */
    @Test
    public void legendCoversDataRange() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                HeatMapPane pane = pane(model(false));
                // Fixed insets here rather than the font-based ones, so legend y positions are
                // known exactly.
                Insets insets = new Insets(20, 40, 20, 30);
                int legendX = pane.getWidth() - 15;
                // y 20 is the top inset edge and gives the maximum, 58. y 200 is halfway down the
                // 360 pixels between the insets, giving 58 - 0.5 * 48 = 34.
                HeatMapLocationValue top = pane.getWherePoint(insets, new Point(legendX, 20));
                assertEquals(HeatMapCursorLocation.LEGEND, top.location);
                assertEquals(58.0, top.scaleValue, 1e-9);
                assertEquals("Scale:58", pane.getToolTipFactory().transform(top));
                assertEquals(34.0, pane.getWherePoint(insets, new Point(legendX, 200)).scaleValue, 1e-9);
                // (5,5) lies in the corner margin, on neither the map nor the legend.
                assertEquals(HeatMapCursorLocation.NEITHER, pane.getWherePoint(insets, new Point(5, 5)).location);
            }
        });
    }

    /** New model values and a new model are recoloured; the Cartesian axis flips drawing and tooltips. */
    @Test
    public void redrawsOnModelChangeAndAxisFlip() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                DefaultHeatMapModel model = model(false);
                HeatMapPane pane = pane(model);
                // Painted once before the values change, so the second paint must pick up the new
                // values.
                paint(pane);
                // The reversed values put 58 at the top left and 10 at the bottom right.
                model.setCellValues(model(true).getCellValues());
                BufferedImage image = paint(pane);
                assertEquals(COLOURS[COLOURS.length - 1], colourAt(image, cell(pane, 0, 0)));
                assertEquals(COLOURS[0], colourAt(image, cell(pane, 3, 3)));

                // With the graphics Y axis off, row 0 is drawn at the bottom. Screen row 0, column
                // 3 now shows model row 3, column 3, which holds 10 after the reversal.
                pane.setUseGraphicsYAxis(false);
                image = paint(pane);
                assertEquals(COLOURS[0], colourAt(image, cell(pane, 0, 3)));
                assertEquals("row_3 col_3: 10", toolTipAt(pane, cell(pane, 0, 3)));
                assertEquals("row_0 col_0: 58", toolTipAt(pane, cell(pane, 3, 0)));

                // Still flipped: screen top right is model row 3, column 3, which holds 58 in the
                // unreversed model.
                pane.setModel(model(false));
                assertEquals(COLOURS[COLOURS.length - 1], colourAt(paint(pane), cell(pane, 0, 3)));
            }
        });
    }

    /** Before the model gets its values, moving the mouse over the map shows an empty cell. */
    @Test
    public void mouseOverModelWithoutValues() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            HeatMapPane pane = pane(new DefaultHeatMapModel("row", "col"));
            paint(pane);
            assertEquals("row_0 col_0 is empty", toolTipAt(pane, new Point(200, 200)));
        });
    }

    /** With a short gradient, the legend shows a value in the colour of a cell holding it. */
    @Test
    public void legendColourMatchesCellOfSameValue() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The values run from -1 to 11, a span of 12, which is the divisor in the legend y
            // below; columns 1 and 2 (6.75 and 9.5) are the ones checked.
            double[] row = {-1, 6.75, 9.5, 11};
            DefaultHeatMapModel model = new DefaultHeatMapModel("row", "col");
            model.setCellValues(new double[][] {row, row, row, row});
            HeatMapPane pane = new HeatMapPane(model, new Color[] {Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED});
            pane.setDrawLegend(true);
            pane.setSize(400, 400);
            BufferedImage image = paint(pane);
            Insets in = insets(pane);
            for (int col = 1; col < 3; col++) {
                // Legend y for a value is the bottom of the map area minus the value's fraction of
                // the range times the area height; for 6.75 the fraction is 7.75 / 12.
                int y = (int) (pane.getHeight() - in.bottom - (row[col] + 1) / 12 * (pane.getHeight() - in.top - in.bottom));
                // Legend pixels are sampled at x = width - 15, the same column the legend test
                // uses.
                assertEquals(colourAt(image, cell(pane, 0, col)), colourAt(image, new Point(pane.getWidth() - 15, y)));
            }
        });
    }
}
