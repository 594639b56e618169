/*
 * Tests path finding and rendering helpers on a four-vertex JUNG graph whose edges are named by
 * their end letters. PathFinder must return all simple paths between two vertices, either as a
 * list or one at a time through a Closure, and JungFragments must tell whether an edge's ends are
 * also joined some other way. The rendering tests paint a 300x300 VisualizationViewer into an
 * image on the Swing event thread. They check that MagnifyingLabelVertexRenderer fills labels with
 * its paint, that an empty label does not stop painting, and that scaleToRightAmount sets the
 * layout scale.
 */
package net.privozo.jung;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.swing.SwingUtilities;

import edu.uci.ics.jung.algorithms.layout.CircleLayout;
import edu.uci.ics.jung.graph.DirectedSparseGraph;
import edu.uci.ics.jung.visualization.Layer;
import edu.uci.ics.jung.visualization.RenderContext;
import edu.uci.ics.jung.visualization.VisualizationViewer;
import edu.uci.ics.jung.visualization.decorators.ToStringLabeller;
import edu.uci.ics.jung.visualization.renderers.Renderer;

import org.apache.commons.collections15.Closure;
import org.apache.commons.collections15.Transformer;
import org.junit.Test;

public class JungTest {

    /** a-b, b-c, a-c, c-d: edges are named by their two ends. */
    private static DirectedSparseGraph<String, String> graph() {
        DirectedSparseGraph<String, String> g = new DirectedSparseGraph<String, String>();
        for (String e : new String[] { "ab", "bc", "ac", "cd" }) {
            // The first letter is the source vertex and the second the destination, so edge ab
            // runs from a to b.
            g.addEdge(e, e.substring(0, 1), e.substring(1));
        }
        return g;
    }

    /** A 300x300 view of the graph whose labels the MagnifyingLabelVertexRenderer fills in red. */
    private static VisualizationViewer<String, String> redLabelView(Transformer<String, String> labels) {
        VisualizationViewer<String, String> vv = new VisualizationViewer<String, String>(
                new CircleLayout<String, String>(graph()), new Dimension(300, 300));
        // The viewer is never placed in a window, so its size is set directly to give the paint
        // the full 300x300 area.
        vv.setSize(300, 300);
        vv.getRenderContext().setVertexLabelTransformer(labels);
        // Overriding getPaintFor makes each label red, which the pixel count in
        // magnifyingLabelsAndScaling looks for.
        vv.getRenderer().setVertexLabelRenderer(new MagnifyingLabelVertexRenderer<String, String>() {
            public Paint getPaintFor(RenderContext<String, String> rc, String vertex) {
                return Color.RED;
            }
        });
        return vv;
    }

    /**
     * START and END recover an edge's ends from its name, the same way graph() built them.
     */
    private static final Transformer<String, String> START = new Transformer<String, String>() {
        public String transform(String edge) {
            return edge.substring(0, 1);
        }
    };
    private static final Transformer<String, String> END = new Transformer<String, String>() {
        public String transform(String edge) {
            return edge.substring(1);
        }
    };

    /** All simple paths, and whether an edge's ends are joined another way. */
    @Test
    public void pathsAndMultiplePaths() {
        DirectedSparseGraph<String, String> g = graph();
        // From a to c there are two simple paths: the direct edge, and the path through b.
        assertEquals(new HashSet<List<String>>(Arrays.asList(Arrays.asList("a", "b", "c"), Arrays.asList("a", "c"))),
                new HashSet<List<String>>(new PathFinder<String, String>(g).getPaths("a", "c")));
        final List<List<String>> emitted = new ArrayList<List<String>>();
        // d has no outgoing edge, yet two paths are expected, d-c-b and d-c-a-b, so paths follow
        // edges in either direction. Each path is copied before it is stored, so the record does
        // not depend on whether the finder reuses its list.
        PathFinder.findPathsBetween(g, "d", "b", new Closure<List<String>>() {
            public void execute(List<String> path) {
                emitted.add(new ArrayList<String>(path));
            }
        });
        assertEquals(2, emitted.size());
        assertTrue(emitted.contains(Arrays.asList("d", "c", "b")));
        // ac is also joined by a-b-c, while cd is the only link to d.
        assertTrue(JungFragments.areThereMultiplePaths("ac", g, START, END));
        assertFalse(JungFragments.areThereMultiplePaths("cd", g, START, END));
    }

    /** Labels filled with the renderer's paint, and the view scaled down by 0.9. */
    @Test
    public void magnifyingLabelsAndScaling() throws Exception {
        // invokeAndWait waits for the work to finish and hands any failure, assertions included,
        // back to the test wrapped in an InvocationTargetException.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                VisualizationViewer<String, String> vv = redLabelView(new ToStringLabeller<String>());
                vv.setBackground(Color.WHITE);
                // White vertices on a white background leave the centred red labels as the only
                // strongly red pixels.
                vv.getRenderContext().setVertexFillPaintTransformer(new Transformer<String, Paint>() {
                    public Paint transform(String v) {
                        return Color.WHITE;
                    }
                });
                vv.getRenderer().getVertexLabelRenderer().setPosition(Renderer.VertexLabel.Position.CNTR);
                BufferedImage image = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                vv.paint(g);
                g.dispose();
                int red = 0;
                for (int x = 0; x < 300; x++) {
                    for (int y = 0; y < 300; y++) {
                        Color c = new Color(image.getRGB(x, y));
                        // A pixel counts as red when its red is above 200 and its green and blue
                        // are under 80, which allows for anti-aliased edges.
                        red += c.getRed() > 200 && c.getGreen() < 80 && c.getBlue() < 80 ? 1 : 0;
                    }
                }
                // More than 20 such pixels shows the labels were filled with the renderer's paint;
                // the message carries the count for diagnosis.
                assertTrue("red label pixels: " + red, red > 20);

                JungFragments.scaleToRightAmount(vv);
                // The scale of the layout layer, read from the multi-layer transformer, must be
                // 0.9 within rounding.
                assertEquals(0.9, vv.getRenderContext().getMultiLayerTransformer().getTransformer(Layer.LAYOUT).getScale(), 1e-9);
            }
        });
    }

    /** A vertex with an empty label is drawn without one, and the graph still paints. */
    @Test
    public void emptyLabelIsSkipped() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Only vertex a gets an empty label; the others keep their names.
                VisualizationViewer<String, String> vv = redLabelView(new Transformer<String, String>() {
                    public String transform(String v) {
                        return "a".equals(v) ? "" : v;
                    }
                });
                // The test passes when painting finishes without an exception.
                vv.paint(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB).createGraphics());
            }
        });
    }
}
