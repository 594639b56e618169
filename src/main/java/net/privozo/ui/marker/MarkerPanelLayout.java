/*
 * Lays out a marker strip that sits beside a scroll pane's scroll bar: a header region sized to
 * line up with the scroll pane's column or row header, and the marker view placed after it along
 * the usable viewport length. Sizes are recomputed when the scroll pane is resized, when its
 * relevant scroll bar property changes, when the marker view fires "nIndicesChanged", or when the
 * container is laid out. Each recompute sets the marker panel's preferred size, sizes the header,
 * places and sizes the marker view, then asks the view to rebuild its rectangles and repaint.
 * Group thickness is half the scroll bar's arrow button size, read by reflection and cached.
 */
package net.privozo.ui.marker;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;

import javax.swing.JButton;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.SwingConstants;
import javax.swing.plaf.ScrollBarUI;

//---------------------------------------------------------------------------
public class MarkerPanelLayout implements LayoutManager {
	/**
	 * Fallback thickness used when no arrow button is found on the scroll bar UI.
	 */
	private static final int DEFAULT_INDEX_CELL_HEIGHT = 4;
	private static final int DEFAULT_INDEX_CELL_WIDTH = 4;
	//---------------------------------------------------------------------------
	static final String MARKER_HEADER = "header";
	static final String MARKERS_PANE  = "markers-pane";
	//---------------------------------------------------------------------------
	protected final int            orientation;
	protected final JScrollPane    scrollPane;
	//---------------------------------------------------------------------------
	protected       Component         headerComponent;
	protected final MarkerViewComponent markerViewComponent;
	//---------------------------------------------------------------------------
	private boolean debug = false;
	//---------------------------------------------------------------------------
	/*  This LayoutManager maintains the header component and the markerViewComponent.
	 *  'headerComponent' holds either the added header or null.
	 *
	 *  The 'headerComponent' is set via 'addLayoutComponent(String name, Component comp)'.
	 */
	
	//---------------------------------------------------------------------------
	public MarkerPanelLayout(MarkerViewComponent markerViewComponent, int orientation) {
    this.markerViewComponent = markerViewComponent;
    // All sizing reads this scroll pane, and the listeners below are registered on it, so the
    // marker view must already own its scroll pane when this layout is built.
    this.scrollPane = this.markerViewComponent.getScrollPane();
		this.orientation = orientation;
		
    /*  (Any) resize of the scrollPane will trigger recompute of dim's.
     */
    scrollPane.addComponentListener(new ComponentAdapter() {
      @Override public void componentResized(ComponentEvent e) {
        // Passes true so the cached group thickness is re-read from the current scroll bar
        // buttons.
        recomputeDimensions("scrollPaneResized", true);
      }
    });

		/*  (Any) change of the scrollPane's (v or h) scrollBar will trigger recompute of dim's.
		 */
		PropertyChangeListener propertyChangeListener = new PropertyChangeListener() {
			@Override public void propertyChange(PropertyChangeEvent evt) {
				recomputeDimensions("scrollBarChanged", true);
			}
		};
		// Listens only to the scroll bar that matches the orientation, so swapping the other bar
		// triggers nothing.
		String scrollBarPropertyName = orientation == SwingConstants.VERTICAL ?
				"verticalScrollBar" : "horizontalScrollBar";
		scrollPane.addPropertyChangeListener(scrollBarPropertyName, propertyChangeListener);

    /*  Whenever nIndices changes, recompute the dimensions.
     */
    this.markerViewComponent.addPropertyChangeListener("nIndicesChanged",
        new PropertyChangeListener() {
          @Override public void propertyChange(PropertyChangeEvent evt) {
          	// Passes false because only the group count changed, so the cached thickness can be
          	// reused.
          	recomputeDimensions("nIndicesChanged", false);
          }
        }
    );


	}
	//---------------------------------------------------------------------------
	protected Component addSingletonComponent(Component comp, Component newComp) {
		// Detaches the previous component from its parent when a different one replaces it; this
		// relies on the old component still having a parent.
		if (comp != null && comp != newComp) {
			comp.getParent().remove(comp);
		}
		return newComp;
	}
	//---------------------------------------------------------------------------
	@Override
	public void addLayoutComponent(String name, Component comp) {
    if (MARKER_HEADER.equals(name)) {
			headerComponent = addSingletonComponent(headerComponent, comp);
		} else if (MARKERS_PANE.equals(name)) {
			// Only the marker view given to the constructor may be added under this key; any other
			// component throws.
			if (markerViewComponent != comp) 
				throw new IllegalStateException(MARKERS_PANE + " already added");

			addSingletonComponent(markerViewComponent, comp);
			recomputeDimensions("addLayoutComponent[init]", false);
		} else {
			// A null name also ends here, since equals is called on the constants.
			throw new IllegalArgumentException("invalid layout key " + name);
		}
	}
	//---------------------------------------------------------------------------
	@Override
	public void removeLayoutComponent(Component comp) {
    // Only the header is tracked for removal; removing the marker view leaves the layout
    // unchanged.
    if (comp == headerComponent) headerComponent = null;
	}
	//---------------------------------------------------------------------------
	@Override
	public void layoutContainer(Container parent) {
		recomputeDimensions("layoutContainer", false);
	}
	//---------------------------------------------------------------------------
	@Override
	public Dimension minimumLayoutSize(Container parent) {
		Dimension scrollerSize = scrollPane.getMinimumSize();
		int bbCount = markerViewComponent.getMarkerGroupCount();
		// The strip's thickness comes from the button-based group size, while its length comes
		// from the scroll pane's minimum.
		int bbWOrH = getMarkerGroupWorH(true);
		int mbbWidth = scrollerSize.width;
		int mbbHeight = scrollerSize.height;
    if (orientation == SwingConstants.VERTICAL)
			mbbWidth = bbWOrH;
		else
			mbbHeight = bbWOrH;

    if (headerComponent != null) {
			Dimension hcMin = headerComponent.getMinimumSize();
      if (orientation == SwingConstants.VERTICAL) {
				// Ceiling division makes all groups together at least as wide as the header's
				// minimum, e.g. header width 25 with 4 groups gives (25+3)/4 = 7 per group. With
				// one group or none, the header is ignored.
				if (bbCount > 1)
					mbbWidth = Math.max(mbbWidth, (hcMin.width + bbCount - 1) / bbCount );
			} else {
				if (bbCount > 1)
					mbbHeight = Math.max(mbbHeight, (hcMin.height + bbCount - 1) / bbCount );
			}
		}
		return new Dimension(mbbWidth, mbbHeight);
	}
	//---------------------------------------------------------------------------
	@Override
	public Dimension preferredLayoutSize(Container parent) {
		// Returns the size stored by recomputeDimensions, so it reflects the most recent
		// recompute.
		return markerViewComponent.getMarkerPanel().getPreferredSize();
	}
	//---------------------------------------------------------------------------
	public Component getHeaderComponent() {
		return this.headerComponent;
	}
	//---------------------------------------------------------------------------
	private int mworh = -1;
	//-----------------------------------------------------------
	private int getMarkerGroupWorH(boolean checkButtons) {
		// Re-reads the buttons when asked or when nothing is cached; otherwise returns the cached
		// value, e.g. a 16-pixel-wide button gives 8.
		if (checkButtons || this.mworh < 0) {
			JButton inbtn = getIncreaseButton();
			JButton decbtn = getDecreaseButton();
      if (orientation == SwingConstants.VERTICAL) {
        this.mworh = DEFAULT_INDEX_CELL_WIDTH;
        if (inbtn != null)
					this.mworh = inbtn.getPreferredSize().width/2;
        if (decbtn != null)
					this.mworh = Math.max(this.mworh, decbtn.getPreferredSize().width/2);
      } else {
        this.mworh = DEFAULT_INDEX_CELL_HEIGHT;
        if (inbtn != null)
					this.mworh = inbtn.getPreferredSize().height/2;
        if (decbtn != null)
					this.mworh = Math.max(this.mworh, decbtn.getPreferredSize().height/2);
      }
    }
		return this.mworh;
	}
	//-----------------------------------------------------------
	private void recomputeDimensions(final String methName, boolean checkButtons)
	{
    final int bbCount = markerViewComponent.getMarkerGroupCount();
		Dimension d = scrollPane.getSize();
		Insets insets = scrollPane.getInsets();
		if (debug) {
      System.out.println("--- " + methName + ": Starting with d=" + d + "  checkButtons=" + checkButtons);
      System.out.println("\tscrollPane.size: " + d + "  .insets=" + insets);
		}
    /*  Determine the 'bbWOrH' - the marker group width (or height),
		 *       half the size of the scroll bar's buttons.
     */
    final int bbWOrH = getMarkerGroupWorH(checkButtons);
		/*  Determine the size needed for the header and insets.
		 */
    final int headerDimension = getHeaderDimension();
    if (orientation == SwingConstants.VERTICAL) {
      // Reserves room for at least two groups plus one pixel, e.g. thickness 8 with 3 groups gives
      // 25, and with 1 group gives 17. The header dimension then acts as a floor.
      d.width = bbWOrH * ((bbCount <= 2) ? 2 : bbCount) + 1;
      if (d.width < headerDimension)
        d.width = headerDimension;
      // A copy is stored because d keeps being changed below for the header and marker view.
      markerViewComponent.getMarkerPanel().setPreferredSize(new Dimension(d));
      if (headerComponent != null) {
        /*  Set header to top-most area up to the headerDimension.
         */
				d.height = headerDimension;
        headerComponent.setSize(d);
      }
      // Place the markerViewComponent below the header.
      if (markerViewComponent != null) {
        // d still carries the strip width, so the marker view gets the same width as the header
        // and starts just below it.
        markerViewComponent.setLocation(0, headerDimension);
        // and, the 'usable' height of markerViewComponent depends on the viewport & headerComponent
        d.height = getMarkerViewUsableHorW(headerDimension);
        markerViewComponent.setSize(d);
      }
		
    } else { // Horizontal...
      d.height = bbWOrH * ((bbCount <= 2) ? 2 : bbCount) + 1;
      if (d.height < headerDimension)
        d.height = headerDimension;
      markerViewComponent.getMarkerPanel().setPreferredSize(new Dimension(d));
      if (headerComponent != null) {
				// Same as the vertical case with the axes swapped: the header keeps the strip
				// height and takes the row header's width plus the left inset.
				d.width = headerDimension; // Set header to left-most area up to the headerDimension.
        headerComponent.setSize(d);
      }
      if (markerViewComponent != null) {
        markerViewComponent.setLocation(headerDimension, 0);
        d.width = getMarkerViewUsableHorW(headerDimension);
				markerViewComponent.setSize(d);
      }
    }
    if (debug) {
			System.out.println(methName + "..updateDimensions: bbWOrH=" + bbWOrH
							+ "   headerDimension=" + headerDimension);
			System.out.println("\tsetting size=" + d.width + "x" + d.height);
		}
		// Runs last, so the marker view rebuilds its rectangles from the sizes set above.
		markerViewComponent.updateMarkerRectanglesAndRepaint(methName);
	}
	//-----------------------------------------------------------
	private int getHeaderDimension()
	{
		// Stays 0 when the scroll pane has no column (or row) header, so the marker view then
		// starts at the edge.
		int headerDimension = 0;
		Insets insets = scrollPane.getInsets();
    if (orientation == SwingConstants.VERTICAL) {
   		JViewport colHead = scrollPane.getColumnHeader();
			headerDimension = (colHead == null) ? 0 :
					colHead.getSize().height + ((insets == null) ? 0 : insets.top) ;
    } else { //	   Horizontal...
   		JViewport rowHead = scrollPane.getRowHeader();
    	headerDimension = (rowHead == null) ? 0 : 
					rowHead.getSize().width  + ((insets == null) ? 0 : insets.left) ;
    }
		return headerDimension;
	}
	//-----------------------------------------------------------
	private int getMarkerViewUsableHorW(int headerDimension)
	{
		Dimension d = scrollPane.getSize();
		Insets insets = scrollPane.getInsets();
		JViewport viewport = scrollPane.getViewport();
		Dimension extent = viewport.getExtentSize();
		// Requires the viewport to have a view; its size is compared with the visible extent.
		Dimension viewsize = viewport.getView().getSize();

		int usable = 0;
    if (orientation == SwingConstants.VERTICAL) {
			// When the view is shorter than the viewport, markers cover only the view's height.
			// Otherwise they cover the scroll pane height minus header and insets, e.g. 300 - 20 -
			// (2+2) = 276.
			if (extent.height > viewsize.height) 
				usable = viewsize.height;
			else {
    	  // markerViewComponent.height
    	  usable = d.height - headerDimension;
    	  if (insets != null) 
    	  	usable -= (insets.top + insets.bottom);
  		}
    } else { // Horizontal...
			// Horizontal counterpart: view width when it is narrower than the extent, else pane
			// width minus header and left/right insets.
			if (extent.width > viewsize.width)
				usable = viewsize.width;
			else {
    	  // markerViewComponent.width
    	  usable = d.width - headerDimension;
    	  if (insets != null) 
    	  	usable -= (insets.left + insets.right);
  		}
    }
		return usable;
	}
	//-----------------------------------------------------------
	private JButton getDecreaseButton() {
		// The string is the name of a field on the scroll bar UI class, looked up by
		// getIncrDecrButton.
		return getIncrDecrButton("decrButton");
	}
	//-----------------------------------------------------------
	private JButton getIncreaseButton() {
		return getIncrDecrButton("incrButton");
	}
	//-----------------------------------------------------------
	private JButton getIncrDecrButton(String fname) {
		// Gets a button of the ScrollBar, so that its width
		// (or height in horizontal) can be compared with that of the
		// header, etc.
		// The ScrollBarUI does not expose its buttons, so the named
		// field is read by reflection, searching up the UI class hierarchy.
		JButton btn = null;
		
		JScrollBar scrollBar = getRelevantScrollBar();
		if (scrollBar != null) {
			try {
				ScrollBarUI ui = scrollBar.getUI();
				Class<?> btnClass = ui.getClass();
				Field field =  null;
				// getDeclaredField sees only the class's own fields, so the loop walks up the
				// superclasses until the field is found or the hierarchy ends, leaving field null.
				while (field == null) {
					try {
						field = btnClass.getDeclaredField(fname);
					} catch (NoSuchFieldException e) {
						field = null;
						btnClass = btnClass.getSuperclass();
						if (btnClass == null) break;
						continue;
					}
					break;
				}
        if (field != null) {
          // The field is not public, so access must be enabled before reading it. A
          // SecurityException or InaccessibleObjectException is only printed, and null is returned.
          field.setAccessible(true);
          // A missing field leaves btn null, and callers then keep the default thickness.
          btn = (JButton) field.get(ui);
        }
      } catch (SecurityException e) {
				e.printStackTrace();
      } catch (InaccessibleObjectException e) {
				e.printStackTrace();
      } catch (IllegalArgumentException e) {
        e.printStackTrace();
      } catch (IllegalAccessException e) {
				e.printStackTrace();
			}
    }
		return btn;
	}
	//-----------------------------------------------------------
	private JScrollBar getRelevantScrollBar() {
		JScrollBar scrollBar = null;
		// With no scroll pane the result is null, and getIncrDecrButton then returns null.
		if (scrollPane != null)
    scrollBar = (orientation == SwingConstants.VERTICAL) ?
    		scrollPane.getVerticalScrollBar()	: scrollPane.getHorizontalScrollBar();
		return scrollBar;
	}
	//---------------------------------------------------------------------------
}
