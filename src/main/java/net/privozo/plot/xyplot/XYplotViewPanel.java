/*
 * Wraps an XYPlotRenderer in a panel for the desktop framework, with a strip of check boxes that
 * toggle renderer options. The constructor configures the renderer while its initialising flag is
 * set, so those setters do not each repaint, then copies the renderer's state into the boxes
 * before attaching their listeners. The DesktopObject methods expose the panel with its title, no
 * menu or tool bar, and a numeric window id per instance.
 */
package net.privozo.plot.xyplot;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.JCheckBox;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import net.privozo.ui.desktop.DesktopObject;

public class XYplotViewPanel 
	extends JPanel 
		implements DesktopObject {
	
	private String title;

	XYPlotRenderer renderer;
	JCheckBox drawLines = new JCheckBox("Draw Lines"),
			  drawPoints = new JCheckBox("Draw Points"),
			  useLogForYaxis = new JCheckBox("Logarithmic scale"),
			  opaque=null;

	/**
	 * Constructor
	 * @param title
	 * @param xyplot
	 */
	public XYplotViewPanel(String title, XYPlot xyplot) {
		super(new BorderLayout());
		this.title=title;
		renderer = new XYPlotRenderer(xyplot);
		// Batches the setters below into one repaint when the flag is cleared.
		renderer.setInitialising(true);
        
        renderer.setShowRowForNullXaxis(true);

        // Lines are drawn by default only when the plot has no x axis.
        renderer.setDrawLines(xyplot.getXaxis()==null);
        renderer.setDrawPoints(true);
        renderer.setPointColor(Color.blue);
        renderer.setPointOpacity(1f);
        
		renderer.setInitialising(false);

        drawLines.setSelected(renderer.isDrawLines());
        drawLines.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent event) {
            	renderer.setDrawLines(drawLines.isSelected());
            }
        });
        drawPoints.setSelected(renderer.isDrawPoints());
        drawPoints.addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent event) {
            	renderer.setDrawPoints(drawPoints.isSelected());
            }
        });
        
        // Set before the listener is attached, so the initial state does not call setUseLogForY.
        useLogForYaxis.setSelected(renderer.getUseLogForY());
        // An ItemListener also reacts to programmatic setSelected calls, unlike the action
        // listeners on the other boxes.
        useLogForYaxis.addItemListener( new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
	        	renderer.setUseLogForY(useLogForYaxis.isSelected());		
			}
		});

        Box bottomPanel = Box.createHorizontalBox();
        bottomPanel.add(useLogForYaxis);
        // The Draw Lines box is offered only when there is no x axis, matching the default above.
        if (xyplot.getXaxis()==null) {
        	bottomPanel.add(Box.createHorizontalStrut(10));
        	bottomPanel.add(drawLines);
        }
        // Glue pushes anything added after it to the right edge.
        bottomPanel.add(Box.createHorizontalGlue());
        if (opaque != null) {
        	opaque.setSelected(isOpaque());
        	opaque.addItemListener(new ItemListener() {
    			
    			@Override
    			public void itemStateChanged(ItemEvent e) {
        			boolean newOpaque = opaque.isSelected();
        			XYplotViewPanel.this.setOpaque(newOpaque);
        			renderer.setOpaque(newOpaque);
        			Color dt = renderer.getBackground();
        			Color new_bg = new Color(dt.getRed(), dt.getGreen(), dt.getBlue(), newOpaque ? 0 : 255);
        			renderer.setBackground(new_bg);
        			System.out.println("new_bg.alpha="+new_bg.getAlpha());
        			setBackground(new_bg);
    			}
    		});
	        bottomPanel.add(opaque);
        }
        // The option strip goes at the top and the renderer fills the remaining space.
        add(bottomPanel, BorderLayout.NORTH);
        add(renderer, BorderLayout.CENTER);
	}
	
	@Override
	public JPanel getJPanel() {
		return this;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public JMenuBar getJMenuBar() {
		return null;
	}

	@Override
	public JToolBar getJToolBar() {
		return null;
	}

	@Override
	public void doPostOpenActions() {
		// Repaints once the panel has been opened.
		repaint();
	}

	@Override
	public boolean isClosable() {
		return true;
	}

	@Override
	public boolean canClose() {
		return true;
	}

	private static int nextId=0;  // must be statically defined, so that multiple XYplotViewPanels have unique ids
	/**
	 * Ids start at 1 and go up by one for each panel constructed, so the first panel gets 1 and
	 * the second 2.
	 */
	private final Integer windowId = ++nextId;
	@Override
	public Object getWindowIdentifier() {
		return windowId;
	}

}
