/*
 * Builds XY plot views in real frames and checks what the XYPlotRenderer reports for mouse moves
 * and clicks, and how its checkboxes change drawing. Tests create data through PlotUtils, either
 * as x/y pairs for a scatter plot or as columns in a SimpleAxisDataProvider with axes from
 * AxisFactory. They then wrap an XYPlot in an XYplotViewPanel and show it. Points are located with
 * plotXYtoDrawXY, which turns axis fractions between 0 and 1 into pixels, and synthetic events are
 * sent there. Swing work runs inside invokeAndWait, and each frame is disposed in a finally block
 * so a failed assertion leaves no window open.
 */
package net.privozo.plot.xyplot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.sql.Time;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import net.privozo.plot.axis.Axis;
import net.privozo.plot.axis.AxisData;
import net.privozo.plot.axis.AxisFactory;
import net.privozo.plot.axis.SimpleAxisDataProvider;

import org.junit.Test;

public class XYPlotTest {

    private static JFrame show(XYplotViewPanel view) {
        // The frame is shown and validated so the renderer has a real size before fractions are
        // turned into pixels.
        JFrame frame = new JFrame(view.getTitle());
        frame.setContentPane(view.getJPanel());
        frame.setSize(500, 400);
        frame.setVisible(true);
        frame.validate();
        return frame;
    }

    private static MouseEvent mouse(Component c, int id, Point p) {
        // A left-button event at the point with a click count of 1; the same helper serves both
        // moves and clicks.
        return new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1);
    }

    private static JCheckBox checkBox(XYplotViewPanel view, String text) {
        // Only the direct children of the view's first component are searched, which is where the
        // option checkboxes are.
        for (Component c : ((java.awt.Container) view.getComponent(0)).getComponents()) {
            if (c instanceof JCheckBox && text.equals(((JCheckBox) c).getText())) {
                return (JCheckBox) c;
            }
        }
        // null means there is no such box, which a test uses to show that an option is absent.
        return null;
    }

    /** A scatter plot view of Double x and Float y values, with tooltips, clicks and log scale. */
    @Test
    public void scatterPlotView() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                List<PlotUtils.Pair<Double, Float>> items = new ArrayList<PlotUtils.Pair<Double, Float>>();
                // Eleven points, x from 0 to 10 and y its square, so (10, 100) is the maximum on
                // both axes.
                for (int i = 0; i <= 10; i++) {
                    final double x = i;
                    final float y = i * i;
                    items.add(new PlotUtils.Pair<Double, Float>() {
                        public Double getX() { return x; }
                        public Float getY() { return y; }
                    });
                }
                XYplotViewPanel view = PlotUtils.createScatterPlotView("Squares", Double.class, Float.class, "n", "square", items);
                JFrame frame = show(view);
                try {
                    XYPlotRenderer renderer = view.renderer;
                    final List<Object> clicks = new ArrayList<Object>();
                    // Records each click info the renderer fires.
                    renderer.addPropertyChangeListener(XYPlotRenderer.PROPERTY_CLICK_INFO, new PropertyChangeListener() {
                        public void propertyChange(PropertyChangeEvent e) {
                            clicks.add(e.getNewValue());
                        }
                    });
                    // The last point (10, 100) sits at the top right corner of the plot area.
                    Point last = renderer.plotXYtoDrawXY(new Point2D.Float(1f, 1f), null);
                    renderer.dispatchEvent(mouse(renderer, MouseEvent.MOUSE_MOVED, last));
                    // The tooltip is HTML with each axis name in bold followed by its value,
                    // written as a decimal for both the Double and the Float column.
                    assertEquals("<HTML><B>n:</B> 10.0<BR/><B>square:</B> 100.0", renderer.getToolTipText());
                    renderer.dispatchEvent(mouse(renderer, MouseEvent.MOUSE_CLICKED, last));
                    // One click fires one event whose value describes the point as plain text.
                    assertEquals(Collections.<Object>singletonList("n: 10.0 , square: 100.0"), clicks);

                    JCheckBox log = checkBox(view, "Logarithmic scale");
                    // The log checkbox switches the y axis to log scale; a scatter plot draws no
                    // lines and offers no Draw Lines box.
                    log.doClick();
                    assertTrue(renderer.getUseLogForY());
                    assertFalse(renderer.isDrawLines());
                    assertEquals(null, checkBox(view, "Draw Lines"));
                } finally {
                    frame.dispose();
                }
            }
        });
    }

    /** A scatter plot of no items has no points. */
    @Test
    public void emptyScatterPlot() {
        XYPlot plot = PlotUtils.createScatterPlot(Double.class, Double.class, "x", "y", new ArrayList<PlotUtils.Pair<Double, Double>>());
        assertFalse(plot.iterator().hasNext());
    }

    /**
     * A line plot of one column in row order. A java.sql.Time column with the fixed day
     * range has no distinct values, and its labels run over the range (this used to throw NPE).
     */
    @Test
    public void linePlotOfTimeColumn() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                List<Time> times = new ArrayList<Time>();
                for (int i = 0; i < 5; i++) {
                    // Hours 0 to 4, as milliseconds from the epoch.
                    times.add(new Time(3600000L * i));
                }
                List<AxisData<?>> columns = new ArrayList<AxisData<?>>();
                columns.add(PlotUtils.createAxisData("start", Time.class, times));
                SimpleAxisDataProvider provider = new SimpleAxisDataProvider(columns);
                Axis<?> yAxis = new AxisFactory(provider, false).buildAxis(0);
                // With data values off, a Time axis uses the fixed day range, so it lists no
                // distinct values.
                assertEquals(null, yAxis.getDistinctAxisValues());

                // With no x axis, rows are spread along x in row order, which the hover below
                // relies on.
                XYplotViewPanel view = new XYplotViewPanel("Start times", new XYPlot(provider, yAxis, (XYPlot.IdentProvider) null));
                JFrame frame = show(view);
                try {
                    XYPlotRenderer renderer = view.renderer;
                    JCheckBox lines = checkBox(view, "Draw Lines");
                    // A line plot starts with lines drawn and the checkbox ticked; one click turns
                    // both off.
                    assertTrue(lines.isSelected() && renderer.isDrawLines());
                    lines.doClick();
                    assertFalse(renderer.isDrawLines());
                    // The third row is drawn half way along the x axis.
                    Point third = renderer.plotXYtoDrawXY(new Point2D.Float(0.5f, yAxis.getYfraction(times.get(2))), null);
                    renderer.dispatchEvent(mouse(renderer, MouseEvent.MOUSE_MOVED, third));
                    // The tooltip numbers rows from 1 and shows the value as the axis formats it.
                    assertEquals("<HTML><B>Row</B> 3<BR/><B>start:</B> " + yAxis.format(times.get(2)), renderer.getToolTipText());
                } finally {
                    frame.dispose();
                }
            }
        });
    }

    /** A plot with only an x axis puts its rows in order up the y axis. */
    @Test
    public void plotWithoutYaxis() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                List<AxisData<?>> columns = new ArrayList<AxisData<?>>();
                columns.add(PlotUtils.createAxisData("n", Integer.class, 3, 1, 2));
                SimpleAxisDataProvider provider = new SimpleAxisDataProvider(columns);
                // Here the y axis is null and the column's axis goes on x.
                XYplotViewPanel view = new XYplotViewPanel("n", new XYPlot(provider, null, new AxisFactory(provider, false).buildAxis(0)));
                JFrame frame = show(view);
                try {
                    XYPlotRenderer renderer = view.renderer;
                    renderer.paint(new BufferedImage(renderer.getWidth(), renderer.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
                    // The first row holds the largest value, 3, so it is drawn at the bottom right.
                    Point first = renderer.plotXYtoDrawXY(new Point2D.Float(1f, 0f), null);
                    renderer.dispatchEvent(mouse(renderer, MouseEvent.MOUSE_MOVED, first));
                    // With no y axis the tooltip has only the x line, which still ends in a break.
                    assertEquals("<HTML><B>n:</B> 3<BR/>", renderer.getToolTipText());
                } finally {
                    frame.dispose();
                }
            }
        });
    }
}
