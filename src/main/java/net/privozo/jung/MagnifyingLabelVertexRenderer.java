/*
 * Draws vertex labels as filled glyph outlines instead of stamping a Swing component. Subclasses
 * choose the fill paint per vertex. labelVertex follows the inherited JUNG routine for the anchor:
 * find the vertex's screen point and shape bounds, measure the prepared label component, then pick
 * the anchor from the inherited position, or from the positioner when that is AUTO.
 * labelVertex_ORIG uses the same anchor steps but paints the component through the renderer pane.
 */
package net.privozo.jung;

import edu.uci.ics.jung.algorithms.layout.Layout;
import edu.uci.ics.jung.graph.Graph;
import edu.uci.ics.jung.graph.util.Context;
import edu.uci.ics.jung.visualization.Layer;
import edu.uci.ics.jung.visualization.RenderContext;
import edu.uci.ics.jung.visualization.renderers.BasicVertexLabelRenderer;
import edu.uci.ics.jung.visualization.transform.BidirectionalTransformer;
import edu.uci.ics.jung.visualization.transform.shape.GraphicsDecorator;
import edu.uci.ics.jung.visualization.transform.shape.ShapeTransformer;
import edu.uci.ics.jung.visualization.transform.shape.TransformingGraphics;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * A vertex label renderer that fills the label text as a shape, using the
 * paint supplied by {@link #getPaintFor(RenderContext, Object)}.
 */
public abstract class MagnifyingLabelVertexRenderer<V, E> extends BasicVertexLabelRenderer<V, E> {

        /**
         * Consulted only when the inherited position is AUTO; it picks a side from the vertex's
         * screen point and the viewer size.
         */
        private Positioner positioner = new OutsidePositioner();

        /**
         * A null return leaves the graphics context's current paint in use for the label.
         */
        public abstract Paint getPaintFor(RenderContext<V,E> rc, V vertex);

        public void labelVertex(RenderContext<V, E> rc, Layout<V, E> layout, 
        		V v, String label) {
        	Graph<V, E> graph = layout.getGraph();
        	// Vertices rejected by the render context's include predicate get no label at all.
        	if(!rc.getVertexIncludePredicate().evaluate(
        			Context.<Graph<V,E>,V>getInstance(graph,v))) {
        		return;
        	}
        	Point2D pt = (Point2D)layout.transform(v);
        	// The layout layer's transform turns the layout coordinate into the screen point that
        	// the vertex shape is translated to below.
        	Point2D ptXform = rc.getMultiLayerTransformer().transform(Layer.LAYOUT, pt);
            float x = (float)ptXform.getX();
            float y = (float)ptXform.getY();
            
            Component component = prepareRenderer(rc, rc.getVertexLabelRenderer(), 
                    label, rc.getPickedVertexState().isPicked(v), v);
            
            GraphicsDecorator g = rc.getGraphicsContext();
            
            // The label is drawn as an outline, but the prepared component's preferred size still
            // sets the box that getAnchorPoint positions against the vertex bounds.
            Dimension d = component.getPreferredSize();
            
            AffineTransform vertexXform = AffineTransform.getTranslateInstance(x,y);
            
            Shape vertexShape = 
            	rc.getVertexShapeTransformer().transform(v);
            
            vertexShape = vertexXform.createTransformedShape(vertexShape);
            
            Rectangle2D vertexBounds = vertexShape.getBounds2D();
            
            Point anchorPoint = null;
            if(position == Position.AUTO) {
                Dimension vv_d = rc.getScreenDevice().getSize();
                if(vv_d.width == 0 || vv_d.height == 0) {
                    // this occurs if the graph is visualized off-screen
                    vv_d = rc.getScreenDevice().getPreferredSize();
                }
                anchorPoint = getAnchorPoint(vertexBounds, d, positioner.getPosition(x, y, vv_d));
            } else {
                anchorPoint = getAnchorPoint(vertexBounds, d, position);
            }
            

            Font font = g.getFont();
            // TextLayout rejects an empty string, so an empty label ends the call here. The anchor
            // work above has already run by then.
            if(label.isEmpty()) return;
            TextLayout tl = new TextLayout(label, font, g.getFontRenderContext());
            // The outline's baseline is offset by the ascent, so glyphs hang below
            // anchorPoint.y rather than rising above it.
            AffineTransform textXform = AffineTransform.getTranslateInstance(anchorPoint.x, anchorPoint.y + tl.getAscent());
            // Passing the label to g.fill as a Shape lets a TransformingGraphics context reshape
            // the glyph outlines themselves, not just move a drawn component.
            Shape shape = tl.getOutline(textXform);
            Paint oldPaint = g.getPaint();
            // The caller's paint is saved first and restored after the fill, so the subclass paint
            // affects only this label.
            Paint b = getPaintFor(rc, v);
            if(b != null) g.setPaint(b);
            g.setRenderingHint
            	(RenderingHints.KEY_ANTIALIASING, 
            			RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint
            	(RenderingHints.KEY_TEXT_ANTIALIASING, 
            			RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.fill(shape);
            g.setPaint(oldPaint);
            
        }
        
        /**
         * Same predicate, position and anchor steps as labelVertex, with one difference: when the
         * graphics context is a TransformingGraphics whose transformer is a ShapeTransformer, the
         * vertex shape goes through that transformer before its bounds are taken.
         */
        public void labelVertex_ORIG(RenderContext<V, E> rc, Layout<V, E> layout, 
        		V v, String label) {
        	Graph<V, E> graph = layout.getGraph();
        	if(!rc.getVertexIncludePredicate().evaluate(
        			Context.<Graph<V,E>,V>getInstance(graph,v))) {
        		return;
        	}
        	Point2D pt = (Point2D)layout.transform(v);
        	Point2D ptXform = rc.getMultiLayerTransformer().transform(Layer.LAYOUT, pt);
            float x = (float)ptXform.getX();
            float y = (float)ptXform.getY();
            
            Component component = prepareRenderer(rc, rc.getVertexLabelRenderer(), 
                    label, rc.getPickedVertexState().isPicked(v), v);
            
            GraphicsDecorator g = rc.getGraphicsContext();
            
            Dimension d = component.getPreferredSize();
            
            AffineTransform vertexXform = AffineTransform.getTranslateInstance(x,y);
            
            Shape newShape = 
            	rc.getVertexShapeTransformer().transform(v);
            
            newShape = vertexXform.createTransformedShape(newShape);
            
            if(rc.getGraphicsContext() instanceof TransformingGraphics){
            	BidirectionalTransformer transformer = ((TransformingGraphics)rc.getGraphicsContext()).getTransformer();
            	if (transformer instanceof ShapeTransformer){
	            	ShapeTransformer shapeXformer = (ShapeTransformer)transformer;
	                newShape = shapeXformer.transform(newShape);
            	}
            }
            Rectangle2D vertexBounds = newShape.getBounds2D();
            
            Point anchorPoint = null;
            if(position == Position.AUTO) {
                Dimension vv_d = rc.getScreenDevice().getSize();
                if(vv_d.width == 0 || vv_d.height == 0) {
                    // this occurs if the graph is visualized off-screen
                    vv_d = rc.getScreenDevice().getPreferredSize();
                }
                anchorPoint = getAnchorPoint(vertexBounds, d, positioner.getPosition(x, y, vv_d));
            } else {
                anchorPoint = getAnchorPoint(vertexBounds, d, position);
            }
            
            // The whole label component is painted at the anchor with its preferred width and
            // height, using the render context's renderer pane.
            g.draw(component, rc.getRendererPane(), 
                    anchorPoint.x, anchorPoint.y, d.width, d.height, true);
            
        }
}
