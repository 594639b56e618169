package net.privozo.ui.marker;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.BoundedRangeModel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Panel that draws each MarkerGroup's markers as rectangles along one axis, with each group in its
 * own lane across the other axis. Clicks and hovers on it are turned into indices, tooltips and
 * cursor changes.
 */
public class MarkerViewComponent extends JPanel
{
	public static final String PROPERTY_N_INDICES_CHANGED = "nIndicesChanged";
	private final static int NO_INDEX = -1;
	private final static MarkerGroup[] NO_MARKER_GROUPS = new MarkerGroup[0];
	private String tooltipPrefix;
	// 1 means the markers run vertically (along the height), otherwise horizontally
	private final int orientation;
	/**
	 * This is the map handed to the constructor, not a copy. Groups are added to and removed from
	 * it here, and its MarkerInfo values are replaced on every rectangle update.
	 */
	private final Map<MarkerGroup,MarkerInfo> markerGroups;
	private int nIndices;
	private final Component markerPanel;
	private boolean debugTTT;
	private final JScrollPane scrollPane;
	private MarkerPanel.ModelToViewConverter modelToViewConverter = null;

	private Set<MarkerGroup> debugMarkerGroups = null;

	public MarkerViewComponent(Component markerPanel, int orientation, JScrollPane scrollPane, String tooltipPrefix, Map<MarkerGroup,MarkerInfo> markerGroups)
	{
		this.markerPanel = markerPanel;
		this.orientation = orientation;
		this.scrollPane = scrollPane;
		this.markerGroups = markerGroups;
		this.tooltipPrefix = tooltipPrefix;
		this.addMouseMotionListener(new MouseMotionAdapter()
			{
				public void mouseMoved(MouseEvent e)
				{
					String ttt = constructTTT(e, true);
					if (debugTTT)
						System.out.println("mouseMoved: ttt="+ttt);
					MarkerViewComponent.this.setToolTipText(ttt);
				}
			});
		this.addMouseListener(new MouseAdapter()
			{
				public void mouseEntered(MouseEvent e)
				{
				}
				public void mouseExited(MouseEvent e)
				{
					MarkerViewComponent.this.restoreCursor();
				}
			});
	}

	/** Turns on debug output for the markers of this MarkerGroup.
	 */
	public void addDebugMarkerGroup(MarkerGroup mg)
	{
		if (debugMarkerGroups==null)
			debugMarkerGroups = new HashSet<MarkerGroup>();
		debugMarkerGroups.add(mg);
	}

	/** Turns off the per-group debug output for this MarkerGroup.
	 */
	public void removeDebugMarkerGroup(MarkerGroup mg)
	{
		if (debugMarkerGroups!=null)
			debugMarkerGroups.remove(mg);
	}

	public JScrollPane getScrollPane()
	{
		return scrollPane;
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		Color initialColor = g.getColor();
		try
		{
			Rectangle componentBounds = getBounds();
			// Clears the whole panel before drawing. Afterwards a black baseline is drawn along
			// the bottom edge.
			g.clearRect(0,0,componentBounds.width,componentBounds.height);
			g.setColor(Color.BLACK);
			int x2 = componentBounds.width-1;
			int y2 = componentBounds.height-1;
			g.drawLine(0,y2,x2,y2);

			if (markerGroups!=null && !markerGroups.isEmpty())
			{
				Iterator it = markerGroups.keySet().iterator();
				while (it.hasNext())
				{
					MarkerGroup markerGroup = (MarkerGroup)it.next();
					boolean debug = (debugMarkerGroups!=null && debugMarkerGroups.contains(markerGroup));
					if (debug)
						System.out.println("--- paintComponent: "+markerGroup.getGroupName());

					Color c1 = markerGroup.getFillColor();
					Color c2 = markerGroup.getBorderColor();
					MarkerViewComponent.MarkerInfo markerInfoList = (MarkerViewComponent.MarkerInfo)markerGroups.get(markerGroup);
					if (markerInfoList==null)
					{
						continue;
					}
					Iterator it2 = markerInfoList.rect2indexList.keySet().iterator();
					while (it2.hasNext())
					{
						Rectangle r = (Rectangle)it2.next();
						if (debug)
							System.out.println("\t"+r);
						// Draw the marker group's rectangle
						g.setColor(c1);
						g.fillRect(r.x,r.y,r.width,r.height);
						g.setColor(c2);
						g.drawRect(r.x, r.y,r.width,r.height);

						// Add in leading lines if this marker group has been
						// condensed into one marker covering multiple indices
						int nr = ((List)markerInfoList.rect2indexList.get(r)).size();
						// A merged rectangle covering several indices gets nr-1 divider lines. For
						// example, height 30 with nr 3 gives yjump 10, so lines are drawn at
						// r.y+10 and r.y+20. When the step is 1 pixel or less the dividers would
						// run together, so none are drawn.
						if (nr>1)
						{
							if (orientation==SwingConstants.VERTICAL)
							{
								int yjump = r.height / nr;
								if (yjump>1)
								{
									int x1 = r.x;
									int xEnd = x1+r.width-1;
									int y1 = r.y;
									for (int j=nr-1;j>0;j--)
									{
										y1 += yjump;
										g.drawLine(x1,y1,xEnd,y1);
									}
								}
							}
							else
							{
								int xjump = r.width / nr;
								if (xjump>1)
								{
									int x1 = r.x;
									int y1 = r.y;
									int yEnd = y1+r.height-1;
									for (int j=nr-1;j>0;j--)
									{
										x1 += xjump;
										g.drawLine(x1,y1,x1,yEnd);
									}
								}
							}
						}
					}
				}
			}
		}
		finally
		{
			g.setColor(initialColor);
		}
	}


	/** Works out the marker group and indices under the mouse event and
	 *  the scroll bar value that centers the clicked index, then passes
	 *  them on to the given handler.
	 *  If the click was not on a marker, the index nearest the mouse
	 *  event is used.
	 *  @param	e	A MouseEvent that occurred on this MarkerViewComponent.
	 */
	public void handleMouseClick(MouseEvent e, JScrollBar sb, MarkerMouseClickHandler hdlr)
	{
		Point p = e.getPoint();
		List indices = null;
		MarkerGroup markerGroup = null;
		SearchResult sr = searchMarkerLists(p);
		if (sr!=null)
		{
			indices = sr.indices;
			markerGroup = sr.markerGroup;
		}

		int index = NO_INDEX;
		// With no indices or no scroll bar, NO_INDEX is passed on. markerGroup and indices are
		// also null when nothing was hit.
		if (nIndices>0 && sb!=null)
		{
			BoundedRangeModel sbbrm = sb.getModel();
			int min = sbbrm.getMinimum();
			int max = sbbrm.getMaximum();
			if (indices==null)
			{
				int i = getIndexForMouseEvent(p);
				if (i==NO_INDEX)
					i = 0;
				// Maps an index onto the scroll range. For example, min 0, max 1000, nIndices 200
				// and i 50 give 250.
				index = min + (int)((max-min)*(i*1.0/nIndices));
			}
			else
			{
				// On a marker, the middle entry of its index list is used. For a list of 4 that is
				// get(2).
				index = min + (int)((max-min)*((((Integer)indices.get(indices.size()/2)).intValue())*1.0/nIndices));
			}

			// Center markerPanel to index
			index = index - (sbbrm.getExtent()/2);
			if (index<min)
			{
				index = min;
			}
		}

		hdlr.mouseClickedOn(e, markerGroup, indices, sb, index);
	}


	/** Search for the given clicked on point and return a
	 * SearchResult containing the marker group, the marker rectangle and
	 * the indices in the list contained in markerGroups for the rectangle we click in.
	 */
	private SearchResult searchMarkerLists(Point p)
	{
		// Search each MarkerGroup to see if the click was
		// on one of its markers.
		SearchResult sr = null;
		Iterator mgit = markerGroups.keySet().iterator();
		while (mgit.hasNext())
		{
			MarkerGroup markerGroup = (MarkerGroup)mgit.next();
			MarkerInfo mi = (MarkerInfo)markerGroups.get(markerGroup);
			if (mi==null)
				continue;

			// Check each rectangle in the marker list for point containment
			Iterator markerRectangles = mi.getRectangles().iterator();
			while (markerRectangles.hasNext())
			{
				Rectangle r = (Rectangle)markerRectangles.next();
				if (r.contains(p))
				{
					// Only the inner loop is left here. Later groups are still checked, and a hit
					// in one of them replaces sr.
					List indices = (List)mi.rect2indexList.get(r);
					sr = new SearchResult(markerGroup, r, indices);
					break;
				}
			}
		}

		// No markergroup was selected, then just see if
		// one of the indices was chosen instead.
		if (sr==null)
		{
			int index = getIndexForMouseEvent(p);
			if (index!=NO_INDEX)
			{
				List indexList = new ArrayList();
				indexList.add(Integer.valueOf(index));
				sr = new SearchResult(indexList);
			}
		}
		return sr;
	}
	private static class SearchResult
	{
		public final MarkerGroup markerGroup;
		public final Rectangle rect;
		public final List<Integer> indices;
		public SearchResult(List<Integer> indices)
		{
			this(null, null, indices);
		}
		public SearchResult(MarkerGroup markerGroup, Rectangle rect, List<Integer> indices)
		{
			this.markerGroup = markerGroup;
			this.rect = rect;
			this.indices = indices;
		}
	}

	private int getIndexForMouseEvent(Point p)
	{
		int index = NO_INDEX;
		if (nIndices>0)
		{
			if (orientation==SwingConstants.VERTICAL)
			{
				int h = getHeight();
				int y = p.y;
				if (y>=0)
				{
					// For example, h 400 and nIndices 100 give 4 pixels per index, so y 10 maps to
					// index 2. The result runs from 0 up to nIndices inclusive.
					float pixelsPerIndex = h * 1.0f/nIndices;
					index = (int)(y / pixelsPerIndex);
					if (index>nIndices)
					{
						index = nIndices;
					}
				}
			}
			else
			{
				int w = getWidth();
				int x = p.x;
				if (x>=0)
				{
					float pixelsPerIndex = w * 1.0f/nIndices;
					index = (int)(x / pixelsPerIndex);
					if (index>nIndices)
					{
						index = nIndices;
					}
				}
			}
		}
		return index;
	}


	private int determineIndex(Point evtPoint)
	{
		// A hit on a marker takes priority over the plain position.
		int index = getIndexFromMarkerGroup(evtPoint);
		if (index==NO_INDEX)
		{
			index = getIndexForMouseEvent(evtPoint);
		}
		return index;
	}

	private int getIndexFromMarkerGroup(Point evtPoint)
	{
		int index = NO_INDEX;
		Iterator markerGroupLists = markerGroups.values().iterator();
		while (markerGroupLists.hasNext())
		{
			MarkerInfo mi = (MarkerInfo)markerGroupLists.next();
			if (mi==null)
				continue;

			// Check each rectangle in the marker list for point containment
			Iterator markerRectangles = mi.getRectangles().iterator();
			while (markerRectangles.hasNext())
			{
				Rectangle r = (Rectangle)markerRectangles.next();
				if (r.contains(evtPoint))
				{
					// The mouse event occurred in this rectangle,
					// so we need to figure out which part of the rectangle
					// it touched.
					List indices = mi.getIndicesForRect(r);
					int nentries = indices.size();
					int localOffset = getOffsetWithinRectangle(evtPoint, r, nentries);

					// Add in this offset to the first entry to get the
					// actual index clicked on.
					Integer integer = (Integer)indices.get(0);
					int rectStartIndex = integer.intValue();
					// Assumes the rectangle's indices are consecutive and spread evenly over it.
					index = rectStartIndex+localOffset;
					break;
				}
			}

			// If we found one, stop looking
			if (index != NO_INDEX)
				break;
		}
		return index;
	}


	private int getOffsetWithinRectangle(Point evtPoint, Rectangle r, int nentries)
	{
		int offset;
		if (orientation==SwingConstants.VERTICAL)
		{
			// For example, height 30 with 3 entries gives 10 pixels each, so a point at r.y+25
			// gives offset 2.
			float pixPerEntry = (r.height*1.0f)/nentries;
			offset = (int)((evtPoint.y - r.y)/pixPerEntry);
		}
		else
		{
			float pixPerEntry = (r.width*1.0f)/nentries;
			offset = (int)((evtPoint.x - r.x)/pixPerEntry);
		}
		return offset;
	}

	public String getToolTipText(MouseEvent e)
	{
		String ttt = constructTTT(e, false);
		if (debugTTT)
			System.out.println("ttt="+ttt);
		return ttt;
	}



	private String constructTTT(MouseEvent e, boolean changeCursor)
	{
		//First determine if we're right on a marker - if so include that in the tooltip.
		Point p = e.getPoint();
		String ttt = null;
		SearchResult sr = searchMarkerLists(p);

		if (sr==null)
		{
			// Returning null means no tooltip is shown.
			return null;
		}

		// Stays NO_INDEX in the marker branch, so a marker with no name shows tooltipPrefix
		// followed by -1.
		int index = NO_INDEX;
		if (sr.markerGroup!=null)
		{
			// A markergroup was selected
			switch(sr.indices.size())
			{
				case 0:
				{
					break; // Empty markergroup -- shouldn't happen
				}
				case 1:
				{
					Integer i = sr.indices.get(0);
					// The markers are kept as view indices; a group in model rows names the model row.
					if (modelToViewConverter!=null && sr.markerGroup.getUsesModelIndices())
						i = modelToViewConverter.convertViewToModelIndex(i);
					ttt = sr.markerGroup.getIndexName(i);
					break;
				}
				default:
				{
					ttt = sr.indices.size() + " " + sr.markerGroup.getGroupName();
					break;
				}
			}
		}
		else
		{
			// searchMarkerLists has already found no marker here, so this falls back to the
			// position under the mouse.
			index = determineIndex(p);
			if (index != NO_INDEX)
			{
				if (!markerGroups.isEmpty())
				{
					Integer ind = new Integer(index);
					Iterator iter = markerGroups.keySet().iterator();
					while (iter.hasNext())
					{
						MarkerGroup mgi = (MarkerGroup)iter.next();
						Integer mInd = ind;
						if (modelToViewConverter!=null && mgi.getUsesModelIndices())
							mInd = modelToViewConverter.convertViewToModelIndex(ind);
						ttt = mgi.getIndexName(mInd);
						if (ttt!=null)
							break;
					}
				}
			}
		}

		if (ttt==null)
		{
			ttt = tooltipPrefix+index;
			if (changeCursor)
				restoreCursor();
		}
		else
		{
			// The hand cursor appears only when a name was found.
			if (changeCursor)
				setHandCursor();
		}

		return ttt;
	}

	public void setModelToViewConverter(MarkerPanel.ModelToViewConverter converter)
	{
		this.modelToViewConverter = converter;
	}

	/* ====================================================================== */
	/* ===============    MANAGE MOUSE CURSOR CHANGES     =================== */
	/* ====================================================================== */
	private final Cursor handCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	/**
	 * Holds the cursor from before the hand was shown, or null while the hand is not showing.
	 */
	private Cursor oldCursor = null;
	private void restoreCursor()
	{
		if (oldCursor!=null)
		{
			setCursor(oldCursor);
			oldCursor = null;
		}
	}
	private void setHandCursor()
	{
		// Only the first switch saves the cursor, so repeated hovers never store the hand cursor
		// as the one to restore.
		if (oldCursor==null)
			oldCursor = getCursor();
		setCursor(handCursor);
	}

	boolean debug;

	/* ====================================================================== */
	/* ====================  ChangeListener Handling  ======================= */
	/* ====================================================================== */

	private ChangeListener markerGroupChangeListener = new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				updateMarkerRectanglesAndRepaint("markerGroupChanged");
			}
		};


	/**
	 * This only records the count and notifies listeners. Rectangles keep their old layout until
	 * updateMarkerRectanglesAndRepaint runs. An unchanged value fires no event.
	 */
	public void setNumberOfIndices(int nIndices)
	{
		int oldIndices = this.nIndices;
		this.nIndices = nIndices;
		firePropertyChange(PROPERTY_N_INDICES_CHANGED, oldIndices, this.nIndices);
	}

	public void addMarkerGroup(MarkerGroup mg)
	{
		// The new group starts with no rectangles until the next update.
		markerGroups.put(mg, new MarkerInfo());
		firePropertyChange("markerGroupAdded", null, mg);
		mg.addChangeListener(markerGroupChangeListener);
		mg.addPropertyChangeListener("colorChanged", colorChangeListener);

		if (debug)
		{
			StringBuilder sb = new StringBuilder("addMarkerGroup(");
			sb.append(mg.getGroupName()).append(") nMarkerGroups=");
			sb.append(markerGroups.size()).append(":");
			Iterator mgit = markerGroups.keySet().iterator();
			while (mgit.hasNext())
			{
				MarkerGroup mgval = (MarkerGroup)mgit.next();
				sb.append("\t").append(mgval.getGroupName());
			}
			System.out.println(sb);
		}
	}

	public void removeMarkerGroup(MarkerGroup mgToBeRemoved)
	{
		// Just get rid of this MarkerGroup
		MarkerInfo removed = (MarkerInfo)markerGroups.remove(mgToBeRemoved);
		// Listeners are detached only if the group was actually registered.
		if (removed!=null)
		{
			mgToBeRemoved.removePropertyChangeListener("colorChanged", colorChangeListener);
			mgToBeRemoved.removeChangeListener(markerGroupChangeListener);
		}
		// Always rebuilds, because the remaining groups shift into new lanes.
		updateMarkerRectanglesAndRepaint("markerGroupChanged");
	}


	public void updateMarkerRectanglesAndRepaint(String reason)
	{
		updateMarkerRectangles(reason);
		revalidate();
		repaint();
	}

	private PropertyChangeListener colorChangeListener = new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent e)
			{
				repaint();
			}
		};

	private void updateMarkerRectangles(String reason)
	{
		int nMarkerGroups = markerGroups.size();
		if (debug)
		{
			System.out.println("---------- updateMarkerRectangles("+reason+") nIndices="+nIndices);
			System.out.println("\tnMarkerGroups="+nMarkerGroups);
		}

		// Without indices or groups there is nothing to lay out, and every group is given an empty
		// MarkerInfo.
		if (nIndices>0 && !markerGroups.isEmpty())
		{
			Dimension d = getSize();
			int along;
			float pixperIndex;
			int constHorW;
			if (orientation==SwingConstants.VERTICAL)
			{
				// along is the whole-pixel marker length, and pixperIndex is the exact position
				// step. For example, height 250 with 100 indices gives along 2 and pixperIndex
				// 2.5, so index 7 starts at y 17. Width 60 with 3 groups gives lanes 20 wide.
				along = d.height / nIndices;
				pixperIndex = (d.height*1.0f)/nIndices;
				constHorW = (int)(d.width / nMarkerGroups);
			}
			else
			{
				along = d.width / nIndices;
				pixperIndex = (d.width*1.0f)/nIndices;
				constHorW = (int)(d.height / nMarkerGroups);
			}
			if (debug)
				System.out.println("\tpixperIndex="+pixperIndex+"  constHorW="+constHorW);

			// Mark the locations along the sides for the markers
			int x1 = 0;
			int y1 = 0;
			Iterator mgIter = markerGroups.keySet().iterator();
			while (mgIter.hasNext())
			{
				MarkerGroup mgi = (MarkerGroup)mgIter.next();
				boolean debug = (this.debug || (debugMarkerGroups!=null && debugMarkerGroups.contains(mgi)));
				if (debug)
					System.out.println("--- updating rectangles: "+mgi.getGroupName()+": x="+x1+" y="+y1);
				Rectangle lastR = null;
				Rectangle r;
				// A fresh MarkerInfo replaces the group's previous rectangles.
				MarkerInfo mi = new MarkerInfo();
				Collection indexList = mgi.getMarkers();
				if (modelToViewConverter!=null && mgi.getUsesModelIndices())
					indexList = convertIndicesToView(mgi.getGroupName(), indexList);
				int loopCount=0;
				Iterator it = indexList.iterator();
				while (it.hasNext())
				{
					Integer mm = (Integer)it.next();
					if (orientation==SwingConstants.VERTICAL)
					{
						y1 = (int)(pixperIndex * mm.intValue());
						r = new Rectangle(x1,y1,constHorW,(int)(pixperIndex * (mm.intValue()+1)) - y1);
					}
					else
					{
						x1 = (int)(pixperIndex * mm.intValue());
						r = new Rectangle(x1,y1,(int)(pixperIndex * (mm.intValue()+1)) - x1,constHorW);
					}
					// Merging only ever happens with the previous rectangle. Adjacent indices
					// therefore join only when they arrive one after the other in ascending order.
					lastR = mi.updateIndexList(lastR, r, mm);
					if (debug)
						System.out.println("\t\tr1="+lastR.x+","+lastR.y+"  "+lastR.width+"x"+lastR.height);
					++loopCount;
				}

				markerGroups.put(mgi, mi);
				if (orientation==SwingConstants.VERTICAL)
					x1 += constHorW;
				else
					y1 += constHorW;
			}
		}
		else
		{
			// If we have no indices, clear out the old rectangles for the known marker groups
			// but keep the groups themselves.
			List list = new ArrayList(markerGroups.keySet());
			Iterator li = list.iterator();
			while (li.hasNext())
			{
				MarkerGroup mgi = (MarkerGroup)li.next();
				markerGroups.put(mgi, new MarkerInfo());
			}
		}
	}

	private Collection convertIndicesToView(String groupName, Collection indexList)
	{
		List modelIndexList = new ArrayList(indexList.size());
		Iterator it = indexList.iterator();
		while (it.hasNext())
		{
			Integer mIndex = (Integer)it.next();
			int vIndex = modelToViewConverter.convertModelToViewIndex(mIndex);
			// A negative view index means the entry is not shown
			if (vIndex>=0)
				modelIndexList.add(Integer.valueOf(vIndex));
		}
		// Sorted so that neighbouring view indices arrive in order and merge into one rectangle.
		Collections.sort(modelIndexList);
		if (debug)
		{
			System.out.println("---- converted: "+groupName);
			System.out.println("\tFROM: "+indexList);
			System.out.println("\t  TO: "+modelIndexList);
		}
		return modelIndexList;
	}

	/**
	 * Maps each marker rectangle of one group to the indices it covers, in the order they were
	 * added.
	 */
	class MarkerInfo
	{
		Map<Rectangle, List<Integer>> rect2indexList = new HashMap<Rectangle, List<Integer>>();
		/** Adds the index for this rectangle and returns the rectangle that
		 *  handles this index. If the test rectangle is adjacent to the lastRB
		 *  rectangle to indicate multiple indices, it will grow lastRB and return it.
		 *  Otherwise it returns the testRect.
		 */
		public Rectangle updateIndexList(Rectangle lastRB, Rectangle testRect, Integer index)
		{
			List ilist = null;
			// Make an enlarged rectangle to better check for adjacency
			// since rectangles that just touch at their edges aren't detected
			// as intersecting
			Rectangle bigTest = new Rectangle(testRect);
			// Grows by one pixel along the marker axis, so a rectangle that starts exactly where
			// lastRB ends still counts as touching.
			if (orientation==SwingConstants.VERTICAL)
				bigTest.grow(0, 1);
			else
				bigTest.grow(1, 0);

			Rectangle registerRB = lastRB;
			if (lastRB!=null && lastRB.intersects(bigTest))
			{
				// The key must be removed before add() changes it. Rectangle's hash depends on its
				// bounds, so a key changed while still in the map could no longer be found.
				ilist = (List)rect2indexList.remove(registerRB);
				// Grows lastRB in place to the union. For example, lastRB at y 0 with height 2 and
				// a test at y 2 with height 2 give bigTest y 1..5, so lastRB becomes y 0..5.
				registerRB.add(bigTest);
			}
			else
				registerRB = testRect;

			if (ilist==null)
			{
				ilist = new ArrayList();
			}
			rect2indexList.put(registerRB, ilist);
			ilist.add(index);
			return registerRB;
		}

		public Set<Rectangle> getRectangles()
		{
			return rect2indexList.keySet();
		}

		public List<Integer> getIndicesForRect(Rectangle bounds)
		{
			// Lookup is by the rectangle's current bounds, so it returns null for a rectangle not
			// registered here.
			return rect2indexList.get(bounds);
		}
	}

	public int getMarkerGroupCount()
	{
		return markerGroups.size();
	}

	public MarkerGroup getMarkerGroupByName(String name)
	{
		MarkerGroup mg = null;
		if (!markerGroups.isEmpty())
		{
			for (Iterator iter = markerGroups.keySet().iterator(); iter.hasNext();)
			{
				MarkerGroup mgN = (MarkerGroup)iter.next();
				// Group names are matched ignoring case, and the first match in iteration order is
				// returned.
				if (name.equalsIgnoreCase(mgN.getGroupName()))
				{
					mg = mgN;
					break;
				}
			}
		}
		return mg;
	}

	public MarkerGroup[] getMarkerGroups()
	{
		MarkerGroup[] existing = NO_MARKER_GROUPS;
		if (!markerGroups.isEmpty())
		{
			Set<MarkerGroup> keys = markerGroups.keySet();
			existing = keys.toArray(new MarkerGroup[keys.size()]);
		}
		return existing;
	}

	public int getNumberOfIndices()
	{
		return nIndices;
	}

	public Component getMarkerPanel()
	{
		return markerPanel;
	}
}
