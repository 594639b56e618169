package net.privozo.ui.marker;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

/**
 * Panel that can be positioned either horizontally or vertically. Think, for example
 * something you would see in Adobe Photoshop that is adjacent to a horizontal or vertical
 * scrollbar.  This panel can be placed either vertically or horizontally.  It is the
 * responsibility of the user to add this to the correct location in the interface to match
 * the scrollbar and viewport/scrollpane scrollbar.
 * 
 * TODO - Responsibility for sorting rows should be changed so model indices are always used here
 *  so that they only have to be changed once when a table changes.  The marker groups that
 *  use view indices will need to handle the conversion
 * TODO - Updates to the list of markers or the markers themselves in a marker group should
 *  automatically trigger a recheck in the viewport that redraws the markers.
 */
public class MarkerPanel extends JPanel {
    
    /**
     * Maps a model row to its view row so markers follow sorting. The converter is null when the
     * table has no sorter.
     */
    interface ModelToViewConverter {
        public int convertModelToViewIndex(int modelIndex);
        public int convertViewToModelIndex(int viewIndex);
    }
    
    public static enum SelectAction {ADD_TO_SELECTION, REPLACE_SELECTION};
    
    public static final SelectAction REPLACE_SELECTION = SelectAction.REPLACE_SELECTION;
    
    public static final SelectAction ADD_TO_SELECTION = SelectAction.ADD_TO_SELECTION;
    
    
    /**
     * Adjust the selection on a selection model using the selection action and the
     * indices to add or replace with.
     * @param selModel
     * @param indices
     * @param selectAction
     */
    public static void setSelection(ListSelectionModel selModel
            , Collection<Integer> indices, SelectAction selectAction) {
        // A null model is ignored and a null action throws from the switch. An empty collection
        // leaves the selection untouched, even when replacing.
        if (selModel != null) {
            // Both actions share one loop; they differ only in whether the first index calls
            // setSelectionInterval.
            switch(selectAction) {
            case ADD_TO_SELECTION:
            case REPLACE_SELECTION:
                // When replacing, the first index resets the selection
                boolean first = selectAction == REPLACE_SELECTION;
                for (int index : indices) {
                    if (first) {
                        first = false;
                        selModel.setSelectionInterval(index, index);
                    }
                    else {
                        selModel.addSelectionInterval(index, index);
                    }
                }
            }
        }
    }

    private boolean debug = false;
    
    /**
     * Any table model change can alter the row count, so recount.
     */
    private TableModelListener tableModelListener = new TableModelListener() {

        @Override
        public void tableChanged(TableModelEvent e) {
            updateNumberOfIndicesForTable("tableChanged");
        } // ()
    }; // TableModelListener
    

    private final int orientation;
    
    
    private Comparator<MarkerGroup> groupComparator;
    /**
     * Orders groups by name. Groups with equal names compare as equal, and a null name throws.
     */
    private static Comparator<MarkerGroup> DEFAULT_GROUP_COMPARATOR = new Comparator<MarkerGroup>() {

        @Override
        public int compare(MarkerGroup g1, MarkerGroup g2) {
            return g1.getGroupName().compareTo(g2.getGroupName());
        }
    };
    
    /**
     * This same map instance is passed to markerViewComponent in the constructor, which creates it
     * once groupComparator is set.
     */
    private final SortedMap<MarkerGroup, MarkerViewComponent.MarkerInfo> markerGroups;

    private final MarkerViewComponent markerViewComponent;
    
    private final JScrollPane scrollPane;
    
    private final JScrollBar scrollBar;
    
    private Component viewComponent;
    
    
    public MarkerPanel(JScrollPane scrollPane) {
        this(scrollPane, SwingConstants.VERTICAL, null, DEFAULT_GROUP_COMPARATOR);
    } // ()    

    public MarkerPanel(JScrollPane scrollPane, String tooltipPrefix) {
        this(scrollPane, SwingConstants.VERTICAL, tooltipPrefix, DEFAULT_GROUP_COMPARATOR);
    } // ()    

    public MarkerPanel(JScrollPane scrollPane, int orientation) {
        this(scrollPane, orientation, null, DEFAULT_GROUP_COMPARATOR);
    } // ()    

    public MarkerPanel(JScrollPane scrollPane, int orientation, String tooltipPrefix) {
        this(scrollPane, orientation, tooltipPrefix, DEFAULT_GROUP_COMPARATOR);
    } // ()    

    public MarkerPanel(JScrollPane scrollPane, Comparator<MarkerGroup> groupComparator) {
        this(scrollPane, SwingConstants.VERTICAL, null, groupComparator);
    } // ()    
    
    public MarkerPanel(JScrollPane scrollPane, String tooltipPrefix, Comparator<MarkerGroup> groupComparator) {
        this(scrollPane, SwingConstants.VERTICAL, tooltipPrefix, groupComparator);
    }
    
    public MarkerPanel(JScrollPane scrollPane, int orientation, Comparator<MarkerGroup> groupComparator) {
        this(scrollPane, orientation, null, groupComparator);
    }
    
    /**
     * For the chosen axis, the scroll pane's scrollbar policy must be ALWAYS; otherwise this
     * throws IllegalArgumentException. Orientation must be VERTICAL or HORIZONTAL.
     */
    public MarkerPanel(JScrollPane scrollPane, int orientation 
            , String tooltipPrefix, Comparator<MarkerGroup> groupComparator) {
        super();

        this.groupComparator = groupComparator == null ? DEFAULT_GROUP_COMPARATOR : groupComparator;
        markerGroups = new TreeMap<MarkerGroup, MarkerViewComponent.MarkerInfo>(this.groupComparator);
        
        switch (orientation) {
        case SwingConstants.VERTICAL:
            if (JScrollPane.VERTICAL_SCROLLBAR_ALWAYS != scrollPane.getVerticalScrollBarPolicy()) {
                throw new IllegalArgumentException(
                        "invalid vertical scrollbar policy");
            }
            // The prefix is read once here. Changing the default prefixes later does not affect
            // this panel.
            if (tooltipPrefix == null) tooltipPrefix = getDefaultTooltipRowPrefix();
            setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
            break;
            
        case SwingConstants.HORIZONTAL:
            if (JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS != scrollPane
                    .getHorizontalScrollBarPolicy()) {
                throw new IllegalArgumentException(
                        "invalid horizontal scrollbar policy");
            }
            if (tooltipPrefix == null) tooltipPrefix = getDefaultTooltipColumnPrefix();
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            break;
            
        default:
            throw new IllegalArgumentException("invalid orientation");
        }
        
        this.scrollPane = scrollPane;
        this.orientation = orientation;

        // Initialize the internal data structures
        markerViewComponent = new MarkerViewComponent(this, orientation
                , scrollPane, tooltipPrefix, markerGroups);
        
        markerViewComponent.setBackground(getBackground());
        
        // Cache the scrollbar
        if (orientation == SwingConstants.VERTICAL) {
          scrollBar = scrollPane.getVerticalScrollBar();
        }
        else {
          scrollBar = scrollPane.getHorizontalScrollBar();
        }

        // TODO - Create the function for double clicking on a marked row to insert the marker group name 
        //        at the beginning of the row, unless there is a column "Notes" in which case it would be
        //        inserted in the Notes.  Remove the marker if the user deletes the name from the column.
        
        // Lay out and add the marker view 
        this.setLayout(new MarkerPanelLayout(markerViewComponent, orientation));
        
        // The string is the layout constraint for the marker view.
        add(markerViewComponent, "markers-pane");
        
        // Attempt to initialize the view component, if possible.
        updateViewComponent("MarkerPanel.init");

        // Monitor changes to view component
        scrollPane.getViewport().addContainerListener(new ContainerListener() {

            @Override
            public void componentAdded(ContainerEvent e) {
                updateViewComponent("scrollPane.compAdded");
            }

            @Override
            public void componentRemoved(ContainerEvent e) {
                updateViewComponent("scrollPane.compRemoved");
            }
        });
    } // ()
    
    /**
     * Order matters here. Listeners are detached from the old view before the new view is read.
     * The converter is cleared so a stale sorter is never used; registration sets it again if a
     * sorter exists.
     */
    private void updateViewComponent(String methodName) {
        if (viewComponent != null) unregisterOldViewComponent(methodName);
        markerViewComponent.setModelToViewConverter(null);
        
        // Remove old listeners and add new ones, if any.
        viewComponent = scrollPane.getViewport().getView();
        if (viewComponent != null) registerNewViewComponent(methodName);
    }

    /** Monitor changes to the viewComponent size - When it changes the marker boxes need to be updated  */
    private ComponentListener viewComponentResizeListener = new ComponentAdapter() {
        @Override
        public void componentResized(ComponentEvent e) {
            markerViewComponent.updateMarkerRectanglesAndRepaint("viewComponentResized");
        }
    };

    /**
     * For a JTable, this listens for resizing, sorter replacement, sort changes and model changes.
     * For a JList, it listens for resizing and list data changes.
     */
    private void registerNewViewComponent(String methodName) {
    
        viewComponent.addComponentListener(viewComponentResizeListener);
        
        if (viewComponent instanceof JTable) {
            tableBeingViewed = (JTable) viewComponent;
            tableBeingViewed.addPropertyChangeListener("sorter", tableSorterChangedListener);
            
            // Assumes any sorter is a TableRowSorter; any other RowSorter type fails this cast.
            @SuppressWarnings("unchecked")
            TableRowSorter<? extends TableModel> sorter = 
                (TableRowSorter<? extends TableModel>) tableBeingViewed.getRowSorter();
            if (sorter == null)
                markerViewComponent.setModelToViewConverter(null);
            else {
                sorter.addRowSorterListener(rowSorterListener);
                markerViewComponent.setModelToViewConverter(createModelToViewConverter(sorter));
            }
            
            // The row count is taken once before the model listener is attached; later counts come
            // from tableModelListener.
            updateNumberOfIndicesForTable(methodName + ":registerNewComponent");
            
            tableBeingViewed.getModel().addTableModelListener(tableModelListener);

        } // JTable
        
        else if (viewComponent instanceof JList) {
            listBeingViewed = (JList) viewComponent;
            
            // TODO - If the list has a sorter, also monitor that, and if the filtered output changes, that should
            //  affect the marker output.  This is not a high-priority poor class of interface.
           
            updateNumberOfIndicesForList();
            
            // TODO - set model to view converter on the marker view component
            
            listBeingViewed.getModel().addListDataListener(listDataListener);
        } // JList
    }

    /**
     * Mirrors registerNewViewComponent. It must run while viewComponent still refers to the old
     * view.
     */
    private void unregisterOldViewComponent(String methodName) {
        viewComponent.removeComponentListener(viewComponentResizeListener);
        
        if (viewComponent instanceof JTable) {
            
            TableModel tableModel = ((JTable) viewComponent).getModel();

            JTable table = (JTable) viewComponent;
            
            RowSorter rowSorter = table.getRowSorter();
            if (rowSorter != null) {
                rowSorter.removeRowSorterListener(rowSorterListener);
            }

            table.removePropertyChangeListener("sorter", tableSorterChangedListener);
            tableModel.removeTableModelListener(tableModelListener);
        }
        else if (viewComponent instanceof JList) {
            ((JList) viewComponent).getModel().removeListDataListener(listDataListener);
        }
    }

    /**
     * These defaults apply only when a constructor receives a null tooltip prefix.
     */
    private String defaultTooltipRowPrefix = "Row#";
    private String defaultTooltipColumnPrefix = "Col#";
    private JList<?> listBeingViewed;
    
    public String getDefaultTooltipRowPrefix() {
        return defaultTooltipRowPrefix;
    }

    public void setDefaultTooltipRowPrefix(
            String defaultTooltipRowPrefix) {
        this.defaultTooltipRowPrefix = defaultTooltipRowPrefix;
    }

    public String getDefaultTooltipColumnPrefix() {
        return defaultTooltipColumnPrefix;
    }

    public void setDefaultTooltipColumnPrefix(
            String defaultTooltipColumnPrefix) {
        this.defaultTooltipColumnPrefix = defaultTooltipColumnPrefix;
    }
    
    /**
     * Every list data change only recounts; marker positions are not recomputed here.
     */
    private ListDataListener listDataListener = new ListDataListener() {
        
        @Override
        public void contentsChanged(ListDataEvent e) {
            // TODO - Update the markers positions and repaint
            updateNumberOfIndicesForList();
        }
        
        @Override
        public void intervalAdded(ListDataEvent e) {
            // TODO - Update the markers positions and repaint
            updateNumberOfIndicesForList();
        }
        
        @Override
        public void intervalRemoved(ListDataEvent e) {
            // TODO - Update the markers positions and repaint
            updateNumberOfIndicesForList();
        }
    };

    /** If a table is set, this is it.  Null otherwise. */
    private JTable tableBeingViewed;
    
    /** Monitor sorting changes to the sorter on the table */
    private final RowSorterListener rowSorterListener = new RowSorterListener() {
        // Sorting or filtering changes both the visible row count and where each marker sits, so
        // recount and then recompute the rectangles.
        @Override
        public void sorterChanged(RowSorterEvent event) {
            updateNumberOfIndicesForTable("sorterChanged");
            
            // Update the row boxes
            markerViewComponent.updateMarkerRectanglesAndRepaint("sorterChanged");
        }
    };

    /**
     * Moves rowSorterListener from the old sorter to the new one and swaps the converter. A null
     * new sorter clears the converter.
     */
    private final PropertyChangeListener tableSorterChangedListener = new PropertyChangeListener() {
        
        @Override
        public void propertyChange(PropertyChangeEvent e) {
            @SuppressWarnings("unchecked")
            TableRowSorter<? extends TableModel> oldSorter = (TableRowSorter<? extends TableModel>) e.getOldValue();
            @SuppressWarnings("unchecked")
            TableRowSorter<? extends TableModel> newSorter = (TableRowSorter<? extends TableModel>) e.getNewValue();
            if (oldSorter != null) {
                oldSorter.removeRowSorterListener(rowSorterListener);
            }
            if (newSorter != null) {
                markerViewComponent.setModelToViewConverter(createModelToViewConverter(newSorter));
                newSorter.addRowSorterListener(rowSorterListener);
            }
            else {
                markerViewComponent.setModelToViewConverter(null);
            }
        } // ()
    }; // Monitor sorter    

    /** The row header component.  May the non-marked component. */
    private Component headerComponent;


    private void updateNumberOfIndicesForList() {
        setNumberOfIndices(listBeingViewed.getModel().getSize());
    }
    /**
     * With a sorter, the count is the number of view rows. For example, 100 model rows filtered
     * down to 40 gives 40.
     */
    private void updateNumberOfIndicesForTable(String methodName) {
        if (debug) System.out.println("updateNumberOfIndicesForTable(" + methodName + ")");
        RowSorter<?> rowSorter = tableBeingViewed.getRowSorter();
        if (rowSorter == null) {
            setNumberOfIndices(tableBeingViewed.getRowCount());
        } else {
            setNumberOfIndices(rowSorter.getViewRowCount());
        }
    }
    
    public MarkerViewComponent getMarkerViewComponent() {
        return markerViewComponent;
    }

    /**
     * Get marker group by name.
     * @param groupName
     * @return The group or null if not found.
     */
    public MarkerGroup getMarkerGroupByName(String groupName) {
        return markerViewComponent.getMarkerGroupByName(groupName);
    }

    public MarkerGroup[] getMarkerGroups() {
        return markerViewComponent.getMarkerGroups();
    }
    
    public void addMarkerGroup(MarkerGroup markerGroup) {
       markerViewComponent.addMarkerGroup(markerGroup);
    } // addMarkerGroup(...)
    
    public void removeMarkerGroup(MarkerGroup markerGroup) {
        markerViewComponent.removeMarkerGroup(markerGroup);
    }

    private void setNumberOfIndices(int numRows) {
        markerViewComponent.setNumberOfIndices(numRows);
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * Optional header component.  It can be used for to allow these numbers align with non-marked group
     * @param headerComponent
     */
    public void setHeaderComponent(Component headerComponent) {
        // Only one header is kept. The previous header is removed before the new one is added, and
        // passing null simply removes it.
        if (this.headerComponent != null) {
            this.remove(this.headerComponent);
            this.headerComponent = null;
        }
        this.headerComponent = headerComponent;
        if (this.headerComponent != null) {
            this.add(this.headerComponent, "header");
        }
    }

    /**
     * Get the current header component
     * @return the header component, or null if none is set
     */
    public Component getHeaderComponent() {
        return headerComponent;
    }
    
    /**
     * The converter captures this particular sorter, so it must be replaced whenever the table's
     * sorter changes, as tableSorterChangedListener does.
     */
    private ModelToViewConverter createModelToViewConverter(final TableRowSorter<? extends TableModel> sorter) {
        return new ModelToViewConverter() {
            
            @Override
            public int convertModelToViewIndex(int modelIndex) {
                return sorter.convertRowIndexToView(modelIndex);
            }

            @Override
            public int convertViewToModelIndex(int viewIndex) {
                return sorter.convertRowIndexToModel(viewIndex);
            }
        };
    }

    /**
     * Keeps the listener created for each handler so removal can find it. Add each handler only
     * once: a second add replaces the map entry, and only the latest listener can then be removed.
     */
    private Map<MarkerMouseClickHandler, MouseListener> mmchToListener = 
            new HashMap<MarkerMouseClickHandler, MouseListener>();
    
    /**
     * Add a click handler for this marker pane.
     * @param mmch
     */
    public void addMarkerMouseClickHandler(final MarkerMouseClickHandler mmch) {
        MouseListener listener = new MouseAdapter() {
         
            @Override
            public void mouseClicked(MouseEvent event) {
              // scrollBar is the bar matching the panel's orientation.
              markerViewComponent.handleMouseClick(event, scrollBar, mmch);
            }
        };
        mmchToListener.put(mmch, listener);
        markerViewComponent.addMouseListener(listener);
    }
    
    public void removeMarkerMouseClickHandler(MarkerMouseClickHandler mmch) {
        MouseListener listener = mmchToListener.remove(mmch);
        if (listener != null) {
            markerViewComponent.removeMouseListener(listener);
        }
    }

    /**
     * A single left click scrolls to the given index, which is used directly as the scroll bar
     * value. Double clicks, a negative index or a null scroll bar are ignored.
     */
    public static final MarkerMouseClickHandler DEFAULT_MARKER_MOUSE_CLICK_HANDLER = new MarkerMouseClickHandler() {
        
        @Override
        public void mouseClickedOn(MouseEvent event, MarkerGroup markerGroup
                , List<Integer> modelRows, JScrollBar scrollBar, int index) {
            if ((event.getClickCount() == 1) && SwingUtilities.isLeftMouseButton(event) && 
                    (scrollBar != null) && (index >= 0)) {
                scrollBar.setValue(index);
            }
        } // mouseClickedOn(...)
    };

} // class
