/*
 * Two standalone helpers for JUNG graphs and viewers. One tests whether a directed edge's
 * endpoints are joined by some route other than that edge alone; the other zooms the layout layer
 * out by a fixed factor.
 */
package net.privozo.jung;

import edu.uci.ics.jung.algorithms.shortestpath.DijkstraShortestPath;
import edu.uci.ics.jung.graph.DirectedGraph;
import edu.uci.ics.jung.visualization.Layer;
import edu.uci.ics.jung.visualization.RenderContext;
import edu.uci.ics.jung.visualization.VisualizationViewer;

import java.awt.geom.Point2D;

import org.apache.commons.collections15.Transformer;

public class JungFragments {

    // The edge itself gets the maximum weight so that any other route between its ends is found first.
    public static <V, E> boolean areThereMultiplePaths(
            final E edge, DirectedGraph<V, E> graph,
            Transformer<E, V> startTransformer, Transformer<E, V> endTransformer) {
        Transformer<E, Number> weights = new Transformer<E, Number>() {
            @Override
            public Integer transform(E e) {
                if (e.equals(edge)) {
                    return Integer.MAX_VALUE;
                }
                return 1;
            }
        };
        
        DijkstraShortestPath<V, E> pathfinder = new DijkstraShortestPath<V, E>(graph, weights);
        Number distance = pathfinder.getDistance(
                startTransformer.transform(edge),
                endTransformer.transform(edge));
        // A null distance means end is unreachable. A route made only of weight-1 edges scores
        // below Integer.MAX_VALUE. For example, with edge a→b plus a→c→b the distance is 2, so the
        // result is true; with a→b alone it is MAX_VALUE, so the result is false.
        return distance == null? false : (distance.intValue() < Integer.MAX_VALUE);
    }
    
    
    /**
     * Scales the layout layer by 0.9 about the view's bottom-right corner, mapped back into layout
     * space, then repaints. Each call shrinks the drawing by a further 10%, so two calls give
     * 0.81.
     */
    public static <V, E> void scaleToRightAmount(VisualizationViewer<V, E> vv) {
        RenderContext<V, E> rc = vv.getRenderContext();
        Point2D p = new Point2D.Double(vv.getWidth(), vv.getHeight()); // p is in screen coordinates.
        p = rc.getMultiLayerTransformer().inverseTransform(Layer.VIEW, p);
        rc.getMultiLayerTransformer().getTransformer(Layer.LAYOUT).scale(.9, .9, p);
        vv.repaint();
    }


}
