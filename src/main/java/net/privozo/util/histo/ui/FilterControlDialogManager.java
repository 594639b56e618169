package net.privozo.util.histo.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

import net.privozo.ui.GuiUtil;

import org.apache.commons.collections15.Closure;

/**
 * Class used to manage display of a filter control panel inside of a separate window,
 * horizontally centred on the main window of the owner panel.
 * 
 */
public class FilterControlDialogManager {
	
	private static final String SHOW_FILTER_CONTROLS_WINDOW = "Show Filter Controls Window";
	private static final String UNDOCK_FILTER_CONTROLS_WINDOW = "Undock Filter Controls Window";

	/**
	 * Loads the bundled filter icon; if reading throws IOException, draws a 24x24 image with a
	 * blue one-pixel border instead.
	 */
	public static BufferedImage createFilterDialogImage() {
		BufferedImage img;
		try(InputStream in = FilterControlDialogManager.class.getResourceAsStream("images/filter.png")) {
			img = ImageIO.read(in);
		}
		catch(IOException ex) {
			final int size = 24;
			img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
			Graphics g = img.getGraphics();
			g.setColor(Color.WHITE);
			g.clearRect(0, 0, size, size);
			g.setColor(Color.BLUE);
			g.drawLine(0, 0, 0, size-1);
			g.drawLine(0, size-1, size-1, size-1);
			g.drawLine(size-1, size-1, size-1, 0);
			g.drawLine(size-1, 0, 0, 0);
			g.dispose();
		}
		return img;
	}




	
	

	/**
	 * The panel leaves the closed window, and clearing the field lets the next action build a
	 * fresh window; a restore closure, when set, receives the panel back.
	 */
	private WindowListener filterControlWindowCloseListener = new WindowAdapter() {
		@Override public void windowClosed(WindowEvent e) {
			filterControlWindow.removeWindowListener(this);
			filterControlWindow.getLayeredPane().remove(filterControlPanel);
			filterControlWindow = null;
			if(restoreClosure != null) {
				restoreClosure.execute(filterControlPanel);
				showWindowAction.putValue(Action.SHORT_DESCRIPTION, UNDOCK_FILTER_CONTROLS_WINDOW);
			}
		}
	};
	private JFrame filterControlWindow;
	private Closure<JComponent> restoreClosure;
	private final FilterControlPanel filterControlPanel;

	private final Action showWindowAction = new AbstractAction() {
		@Override
		public void actionPerformed(ActionEvent e) {
			// A null window means none is open; otherwise the existing one is brought to the
			// front.
			if(filterControlWindow == null) {
				Window owner = GuiUtil.getOwnerWindow(filterControlPanel);
				
				filterControlWindow = new JFrame("Filter Controls");
				filterControlWindow.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				filterControlWindow.addWindowListener(filterControlWindowCloseListener);
				filterControlWindow.setContentPane(filterControlPanel);
				filterControlWindow.pack();
				// With no histograms the packed window is very short, so 200 pixels of height are
				// added.
				if(filterControlPanel.getNumberOfHistograms() <= 0) {
					Dimension size = filterControlWindow.getSize();
					size.height += 200;
					filterControlWindow.setSize(size);
				}
				putValue(Action.SHORT_DESCRIPTION, SHOW_FILTER_CONTROLS_WINDOW);
				filterControlWindow.setVisible(true);
				// Placed after being shown. Example: owner at x=100 with width 800 and window
				// width 300 gives 100+400-150=350. The result is clamped at 0 so the left edge
				// stays on screen.
				if(owner != null) {
					// centre the window horizontally on the owner's window, aligned with its top
					Point loc = owner.getLocationOnScreen();
					Rectangle owner_bounds = owner.getBounds();
					int new_x = loc.x + owner_bounds.width/2;
					int new_y = loc.y;
					new_x = Math.max(0, new_x - filterControlWindow.getSize().width/2);
					filterControlWindow.setLocation(new Point(new_x, new_y));
				}
			}
			else {
				GuiUtil.moveWindowToFront(filterControlWindow);
			}
		}
	};
	
	public FilterControlDialogManager(FilterControlPanel filterControlPanel) {
		this(filterControlPanel, null);
	}
	
	public FilterControlDialogManager(FilterControlPanel filterControlPanel, Closure<JComponent> restoreClosure) {
		this.restoreClosure = restoreClosure;
		this.filterControlPanel = filterControlPanel;
		// Re-checks the owner whenever the panel gains a new ancestor, so the close listener
		// follows re-parenting.
		this.filterControlPanel.addAncestorListener(ancestorListener);
		
		// setup the action data
		showWindowAction.putValue(Action.SHORT_DESCRIPTION, SHOW_FILTER_CONTROLS_WINDOW);
		showWindowAction.putValue(Action.LARGE_ICON_KEY, new ImageIcon(createFilterDialogImage()));
		
		updateCloseHandler();
	}
	
	/**
	 * The window closed listener for the owner window of the filterControlPanel
	 */
	private WindowListener ownerCloseListener = new WindowAdapter() {
		// Closing the owner also disposes the floating window so it does not outlive it.
		@Override public void windowClosed(WindowEvent e) {
			if(ownerCloseWindow != null)
				ownerCloseWindow.removeWindowListener(this);
			if(filterControlWindow != null)
				filterControlWindow.dispose();
		}
	};
	private Window ownerCloseWindow;
	
	private AncestorListener ancestorListener = new AncestorListener() {
		public void ancestorRemoved(AncestorEvent event) {}
		public void ancestorMoved(AncestorEvent event) {}
		public void ancestorAdded(AncestorEvent event) {
			updateCloseHandler();
		}
	};

	/**
	 * Keeps a close listener on at most one owner window. The floating window is skipped because
	 * it hosts the panel while undocked.
	 */
	private void updateCloseHandler() {
		Window owner = GuiUtil.getOwnerWindow(filterControlPanel);
		if(owner == null) {
			if(ownerCloseWindow != null) {
				ownerCloseWindow.removeWindowListener(ownerCloseListener);
				ownerCloseWindow = null;
			}
		}
		else if(owner != filterControlWindow && ownerCloseWindow != owner) {
			if(ownerCloseWindow != null) {
				ownerCloseWindow.removeWindowListener(ownerCloseListener);
			}
			ownerCloseWindow = owner;
			if(ownerCloseWindow != null)
				ownerCloseWindow.addWindowListener(ownerCloseListener);
		}
	}
	
	
	/**
	 * Change the restorer closure used for the filter control dialog.
	 * @param restoreClosure The closure called to restore the filter control
	 */
	public void setRestoreClosure(Closure<JComponent> restoreClosure) {
		// Takes effect on the next close; with null, closing does not restore the panel.
		this.restoreClosure = restoreClosure;
	}
	
	
	/**
	 * The Action used to control the dialog that contains the filter control panel.
	 * This automatically uses the FilterControlPanel supplied in the constructor.
	 */
	public Action getShowWindowAction() { return showWindowAction; }
}
