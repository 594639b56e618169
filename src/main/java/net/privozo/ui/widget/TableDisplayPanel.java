package net.privozo.ui.widget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTable;
import javax.swing.ProgressMonitor;
import javax.swing.RowSorter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import net.privozo.ui.GuiUtil;
import net.privozo.ui.marker.AbstractMarkerGroup;
import net.privozo.ui.marker.JTableSelectionMarkerGroup;
import net.privozo.ui.marker.MarkerGroup;
import net.privozo.ui.marker.MarkerMouseClickHandler;
import net.privozo.ui.marker.MarkerPanel;
import net.privozo.ui.table.RowHeaderTable;
import net.privozo.ui.table.RowHeaderTableModel;
import net.privozo.util.ProgressListener;
import net.privozo.util.StringUtil;

/**
 * This panel displays a JTable in a scroll pane with an optional RowHeaderTable.
 * It also adds a button box at the top and a vertical marker panel on the right
 * to allow lines to be drawn at various Y positions to indicate points of interest - such as row 5
 * contains bad data.
 */
public class TableDisplayPanel extends JPanel {

    /** Name of default selection marker group. */
    public static final String SELECTED_MARKER_GROUP_NAME = "Selected";

    /** Whether the row header marker group uses model indices. */
    private static final boolean USE_MODEL_INDICES = true;

    /** Singular noun used to describe rows shown - OK even if grid holds columns. */
    private static final String DEFAULT_SINGULAR_NOUN = "result";

    /** if more than this many rows when updating column widths, display a progress monitor. */
    private static final int RESIZE_PROGRESS_MONITOR_THRESHOLD = 10;

    /** Default number of rows examined when calculating column widths. */
    public static final int DEFAULT_ROWCOUNT_FOR_SIZING = 3;

    /** Debug flag for the progress monitor. */
    public static final boolean DEBUG_MONITOR = false;

    /** Number of rows examined and used to calculate preferred column widths. */
    private int rowCountForSizing;

    /** Table of data. */
    private final JTable table;

    /** Label to tell user how many rows are showing 'Nn Result(s)'. */
    private final JLabel rowsShowing = new JLabel();

    /** Checkbox to enable user option to make the JTable appear wide or constrain to visible area. */
    private final JCheckBox wideMode = new JCheckBox("Wide Mode");

    /** When table changes or sort field changed, update row count. */
    private TableModelListener tableModelListener = new TableModelListener() {
        @Override
        public void tableChanged(TableModelEvent e) {
            // The table's own listener, which updates its sorter, runs after this one, so the
            // count is read once the event has been processed.
            SwingUtilities.invokeLater(TableDisplayPanel.this::updateRowCount);
        }
    };

    /** When table changes or sort field changed, update row count. */
    private RowSorterListener rowSorterListener = new RowSorterListener() {
        @Override
        public void sorterChanged(RowSorterEvent e) {
            updateRowCount();
        }
    };

    /**
     * If true when the "wideMode" checkbox is changed, perform
     * an automatic resize table.  Once read, the flag is set to false.
     */
    private boolean needsAutoResizeOnWideMode;

    private final RowHeaderTable rowHeaderTable;
    private PromptScrollPane promptScrollPane;
    private Font doubleSizeFont;

    /**
     * Public flags; when set, clicks on the marker panel are traced to standard output or standard
     * error.
     */
    public boolean debugProposals;
    public boolean debugRightClick;

    /**
     * Marker panel shown to the east of the table's scroll pane.
     */
    private final MarkerPanel markerPanel;

    /**
     * @param table JTable
     * @param wideMode True to allow horizontal scrolling; false to shrink to viewport, see {@link JTable#setAutoResizeMode(int)}
     * @param topLeftCornerComponent  Optional header component for the marker panel.
     */
    public TableDisplayPanel(JTable table, boolean wideMode, Component topLeftCornerComponent) {
        // Uses the default sizing row count, with no row header table, no menu, extra or action
        // components.
        this(table, null, DEFAULT_ROWCOUNT_FOR_SIZING, null, null, wideMode, topLeftCornerComponent, (Component[]) null);
    }

    /**
     * @param table JTable
     * @param rowHeaderTable Optional row header table
     * @param menuComponents Optional components placed before the "Showing:" label.
     * @param extraComponents List of extra components/strings to add to the ButtonBox.
     * @param wideMode True to allow horizontal scrolling; false to shrink to viewport, see {@link JTable#setAutoResizeMode(int)}
     * @param topLeftCornerComponent  Optional header component for the marker panel.
     */
    public TableDisplayPanel(JTable table, RowHeaderTable rowHeaderTable, Component[] menuComponents, List<Object> extraComponents, boolean wideMode, Component topLeftCornerComponent) {
        this(table, rowHeaderTable, DEFAULT_ROWCOUNT_FOR_SIZING, menuComponents, extraComponents, wideMode, topLeftCornerComponent, (Component[]) null);
    }

    /**
     * @param table JTable
     * @param rowHeaderTable Optional row header table
     * @param menuComponents Optional components placed before the "Showing:" label.
     * @param extraComponents List of extra components/strings to add to the ButtonBox.
     * @param wideMode True to allow horizontal scrolling; false to shrink to viewport, see {@link JTable#setAutoResizeMode(int)}
     * @param topLeftCornerComponent  Optional header component for the marker panel.
     * @param actionComponents Optional components placed after the resize button.
     */
    public TableDisplayPanel(JTable table, RowHeaderTable rowHeaderTable, Component[] menuComponents, List<Object> extraComponents, boolean wideMode, Component topLeftCornerComponent, Component... actionComponents) {
        this(table, rowHeaderTable, DEFAULT_ROWCOUNT_FOR_SIZING, menuComponents, extraComponents, wideMode, topLeftCornerComponent, actionComponents);
    }

    /**
     * Creates a table display panel.  The table is put into a scroll pane with a
     * button box above it holding the "Showing:" label, the Wide Mode checkbox
     * and the resize button, and a marker panel on the right.
     * @param table JTable to display.
     * @param rowHeaderTable Optional identification of rows by user-visible data.
     * @param rowCountForSizing number of rows examined when calculating column widths.
     * @param menuComponents Optional components placed before the "Showing:" label.
     * @param extraComponents Optional components to be placed between "Showing:" label and the Wide Mode checkbox.
     * @param wideMode <code>false</code> to constrain columns to the viewport width, <code>true</code> to allow columns beyond viewport width.
     * @param topLeftCornerComponent Optional header component for the marker panel.
     * @param actionComponents Optional components placed after the resize button.
     */
    public TableDisplayPanel(JTable table, RowHeaderTable rowHeaderTable, int rowCountForSizing, Component[] menuComponents, List<Object> extraComponents, boolean wideMode, Component topLeftCornerComponent, Component... actionComponents) {
        super(new BorderLayout());
        this.table = table;
        this.rowHeaderTable = rowHeaderTable;
        this.rowCountForSizing = rowCountForSizing;

        // Removing the label's border keeps it aligned with the plain "Showing: " text beside it.
        rowsShowing.setBorder(null);

        // listen for when the row sorter is replaced.
        table.addPropertyChangeListener("sorter", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                updateRowSorterListener(evt);
            }
        });

        // listen for when the model is replaced.
        table.addPropertyChangeListener("model", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                TableModel oldModel = (TableModel) evt.getOldValue();
                if (oldModel != null) {
                    // Detach from the replaced model so its later events no longer refresh the
                    // label and the listener is not left registered on two models.
                    oldModel.removeTableModelListener(tableModelListener);
                }

                TableModel newModel = (TableModel) evt.getNewValue();
                if (newModel != null) {
                    newModel.addTableModelListener(tableModelListener);
                }
                updateRowCount();
            }
        });
        // The "model" property listener only fires when the model is later replaced, so the model
        // present at construction has to be hooked up here directly.
        table.getModel().addTableModelListener(tableModelListener);

        // also listen when the sort column is changed.
        updateRowSorterListener(null);

        //
        // resize columns, examining getRowCountForSizing() rows; shows a progress
        // monitor for larger tables.
        //
        final JTable readOnlyTable = this.table;
        final Action resizeTable = new AbstractAction("<=>") {

            @Override
            public void actionPerformed(ActionEvent e) {
                MyProgressListener listener = null;
                // The monitor is only worth showing when more than 10 rows are visible. The count
                // is of view rows, so filtered-out rows do not count.
                if (readOnlyTable.getRowCount() > RESIZE_PROGRESS_MONITOR_THRESHOLD) {
                    listener = new MyProgressListener();
                }
                // The finally block closes any monitor even when sizing throws, so no progress
                // dialog is left open.
                try {
                    // The sizing count is passed unchecked here, unlike
                    // initialiseTableColumnWidths(), which skips a count of zero or less.
                    GuiUtil.initialiseTableColumnWidths(readOnlyTable, getRowCountForSizing(), true, listener);
                } finally {
                    if (listener != null) {
                        listener.close();
                    }
                }
            }
        };
        resizeTable.putValue(Action.SHORT_DESCRIPTION, "Resize Columns"); //$NON-NLS-1$

        // horizontal scroller
        this.wideMode.setSelected(wideMode);
        this.wideMode.setToolTipText("<HTML>Uncheck to constrain the columns to the viewport width<br/>Check to allow columns to grow wider and use scrollbar"); //$NON-NLS-1$
        // Checked means AUTO_RESIZE_OFF, so columns keep their widths and the horizontal scrollbar
        // is used. Unchecked means the following columns give way so the table fits the viewport.
        this.table.setAutoResizeMode(this.wideMode.isSelected() ? JTable.AUTO_RESIZE_OFF : JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
        this.wideMode.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                TableDisplayPanel.this.table.setAutoResizeMode(TableDisplayPanel.this.wideMode.isSelected() ? JTable.AUTO_RESIZE_OFF : JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
                if (needsAutoResizeOnWideMode) {
                    // The flag is cleared before resizing, so a single request causes at most one
                    // automatic resize.
                    needsAutoResizeOnWideMode = false;
                    // A null event is passed because the resize action never reads its event.
                    resizeTable.actionPerformed(null);
                }
            }
        });

        //
        // Button box
        //
        List<Object> list = new ArrayList<Object>();
        list.add(4);
        if (menuComponents != null) {
            Collections.addAll(list, menuComponents);
            list.add(10);
        }
        list.add("Showing: ");
        list.add(rowsShowing);
        if (extraComponents != null) {
            list.addAll(extraComponents);
        }
        list.add(0);
        list.add(this.wideMode);
        list.add(10);
        list.add(resizeTable);
        if (actionComponents != null) {
            Collections.addAll(list, actionComponents);
        }
        // The whole list goes in as one element of the array.
        final ButtonBox bottomPanel = ButtonBox.createHorizontal(10, new Object[]{list});
        bottomPanel.setBorder(new EmptyBorder(2,2,2,2));

        //
        // Table panel
        //
        promptScrollPane = new PromptScrollPane(this.table, ""); //$NON-NLS-1$
        promptScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        promptScrollPane.setPromptColor(Color.RED);

        // Debug Right Click with JTable.
        MarkerMouseClickHandler mouseClickHandler = new MarkerMouseClickHandler() {
            @Override
            public void mouseClickedOn(MouseEvent evt, MarkerGroup markerGroup, List<Integer> markerRows, JScrollBar scrollbar, int scrollbarProposedValue) {
                // Clicks that hit no marker group arrive with a null group, so a placeholder name
                // is used.
                String name = markerGroup == null
                        ? "<nogroup>"
                        : markerGroup.getGroupName();

                if (debugProposals) {
                    // markerRows is dereferenced without a check, so the handler relies on it
                    // never being null.
                    StringBuilder sb = new StringBuilder(name).append(' ').append(markerRows.size()).append(" indexes:");
                    for (Integer ix : markerRows) {
                        sb.append(' ').append(ix);
                    }
                    sb.append(", propose=").append(scrollbarProposedValue);
                    System.out.println(sb);
                }

                // Only single clicks are acted on; double and later clicks are ignored here.
                if (evt.getClickCount() == 1) {
                    if (SwingUtilities.isLeftMouseButton(evt)) {
                        // single-click move scrollbar
                        if (scrollbar != null && scrollbarProposedValue >= 0) {
                            scrollbar.setValue(scrollbarProposedValue);
                        }

                    } else if (SwingUtilities.isRightMouseButton(evt)) {
                        if (debugRightClick) {
                            // right click shows info.
                            StringBuilder sb = new StringBuilder();
                            if (markerRows.isEmpty()) {
                                sb.append("No markers");
                            } else {
                                String nl = "";
                                // With several markers a count heading comes first and each entry
                                // goes on its own line. Rows 3 and 7 with no group print "2
                                // markers:\nrow#3\nrow#7". A single marker has no heading and no
                                // leading newline.
                                if (markerRows.size() > 1) {
                                    sb.append(markerRows.size()).append(" markers:");
                                    nl = "\n";
                                }
                                if (markerGroup == null) {
                                    for (Integer markix : markerRows) {
                                        sb.append(nl).append("row#").append(markix);
                                        nl = "\n";
                                    }
                                } else {
                                    for (Integer markix : markerRows) {
                                        // When there is a group, that group names each index
                                        // instead of the raw row number.
                                        sb.append(nl).append(markerGroup.getIndexName(markix));
                                        nl = "\n";
                                    }
                                }
                            }
                            System.err.println(sb);
                        }
                    }
                }
            }
        };

        // marker panel on the right
        markerPanel = new MarkerPanel(promptScrollPane, 1);
        if (topLeftCornerComponent != null) {
            markerPanel.setHeaderComponent(topLeftCornerComponent);
        }
        markerPanel.addMarkerMouseClickHandler(mouseClickHandler);

        //
        // Shading to mirror the table's Selection.
        //
        Color shadeTableSelection = table.getSelectionBackground();
        // The selection shading tracks the table's own selection background, with a darker variant
        // of the same colour as the second colour.
        final JTableSelectionMarkerGroup selectionShader = new JTableSelectionMarkerGroup(1, SELECTED_MARKER_GROUP_NAME, shadeTableSelection, shadeTableSelection.darker(), table);
        markerPanel.addMarkerGroup(selectionShader);

        // add row highlighter group
        if (this.rowHeaderTable != null) {
            final RowHeaderTableModel rowHeaderModel = this.rowHeaderTable.getRowHeaderTableModel();
            // The group takes its name from the header of the row header table's first column.
            // That column must exist and its header value must be non-null. With model indices,
            // markers follow model rows and stay put when the view is sorted or filtered.
            final AbstractMarkerGroup mg = new AbstractMarkerGroup(2, this.rowHeaderTable.getColumnModel().getColumn(0).getHeaderValue().toString(), Color.decode("0xccffff"), Color.BLUE, USE_MODEL_INDICES) {
                @Override
                public String getIndexName(Integer index) {
                    // use regular naming of rows.
                    String name = indexNameTransformer != null ? (String) indexNameTransformer.transform(index) : TableDisplayPanel.this.rowHeaderTable.getMarkerIndexName(index); //$NON-NLS-1$
                    if (name == null) {
                        // no name available - use group name and index
                        name = getGroupName() + "-" + index; //$NON-NLS-1$
                    }
                    return name;
                }
            };
            markerPanel.addMarkerGroup(mg);

            // Markers are rebuilt both when the row header model signals a change and when its
            // data changes, so selection and content edits are both reflected.
            rowHeaderModel.addChangeListener(new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    updateMarkers("stateChanged", rowHeaderTable, mg); //$NON-NLS-1$
                }
            });
            rowHeaderModel.addTableModelListener(new TableModelListener() {
                @Override
                public void tableChanged(TableModelEvent e) {
                    updateMarkers("tableChanged", rowHeaderTable, mg); //$NON-NLS-1$
                }
            });

            // add row header table on the left
            this.promptScrollPane.setRowHeaderView(this.rowHeaderTable);
            final JTableHeader tableHeader = this.rowHeaderTable.getTableHeader();
            // The header is shown in the scroll pane's corner rather than above its own columns,
            // so dragging to reorder or resize it is turned off.
            tableHeader.setReorderingAllowed(false);
            tableHeader.setResizingAllowed(false);
            (this.promptScrollPane).setCorner(ScrollPaneConstants.UPPER_LEFT_CORNER, tableHeader);
        }

        add("North", bottomPanel); //$NON-NLS-1$
        add("Center", this.promptScrollPane); //$NON-NLS-1$
        add("East", markerPanel); //$NON-NLS-1$
    }



    /**
     * Adaptor between ProgressListener and ProgressMonitor.
     *
     */
    class MyProgressListener implements ProgressListener {
        ProgressMonitor monitor;

        public MyProgressListener() {
        }

        public void close() {
            if (monitor != null) {
                // The field is cleared before close() so that a nested call, such as
                // progressFinished during closing, finds no monitor and does not close it twice.
                ProgressMonitor value = monitor;
                monitor = null;
                value.close();
            }
        }

        @Override
        public void progressFinished(Object source, String operation, boolean success) {
            close();
        }

        @Override
        public void progressStarted(Object source, String operation, int maximum) {
            // Only the first start creates the dialog. A repeated start keeps the first maximum.
            if (monitor == null) {
                monitor = new ProgressMonitor(TableDisplayPanel.this, "Resizing...", null, 0, maximum); //$NON-NLS-1$
            }
        }

        @Override
        public void progressUpdate(Object source, String operation, int value) {
            // Updates that arrive before progressStarted, or after close, are dropped.
            if (monitor != null) {
                monitor.setProgress(value);
            }
        }
    }

    public MarkerPanel getMarkerPanel() {
        return markerPanel;
    }

    public void setDebugProposals(boolean enable) {
        debugProposals = enable;
    }

    /** Get the table's scroll pane.
     * @return table scroll pane.
     */
    public PromptScrollPane getTableScrollPane() {
        return promptScrollPane;
    }

    /** Display message on top of JTable.
     * @param prompt Prompt to display over the table.
     * @param alwaysShown <code>true</code> to display the prompt always visible and in a double size font.
     */
    public void setPromptForTableScrollPane(String prompt, boolean alwaysShown) {
        if (alwaysShown) {
            // The doubled font is derived once from the pane's font at first use and reused after
            // that.
            if (doubleSizeFont == null) {
                Font font = promptScrollPane.getFont();
                // e.g. a 12 point pane font becomes 24 point.
                doubleSizeFont = font.deriveFont(font.getSize() * 2f);
            }
            promptScrollPane.setFont(doubleSizeFont);
        }
        promptScrollPane.setPrompt(prompt);
        promptScrollPane.setPromptAlwaysVisible(alwaysShown);
    }

    private void updateMarkers(String reason, JTable _rowHeaderTable, MarkerGroup _mg) {
        // The row header table's model must be a RowHeaderTableModel, or this cast fails.
        RowHeaderTableModel rtm = (RowHeaderTableModel) _rowHeaderTable.getModel();
        // Markers are replaced as a whole with the dependent table's selected model rows, matching
        // the group's use of model indices.
        _mg.setMarkers(rtm.getSelectedDependentTableModelRowIndices());
    }


    // Moves the sorter listener from the old row sorter to the table's current one, then refreshes the row count.
    private void updateRowSorterListener(PropertyChangeEvent evt) {
        // A null event is the first call from the constructor, where there is no previous sorter
        // to detach from.
        if (evt != null) {
            RowSorter oldSorter = (RowSorter) evt.getOldValue();
            if (oldSorter != null) {
                oldSorter.removeRowSorterListener(rowSorterListener);
            }
        }
        RowSorter newSorter = table.getRowSorter();
        if (newSorter != null) {
            newSorter.addRowSorterListener(rowSorterListener);
        }
        // Refresh immediately, since swapping the sorter can change the visible row count without
        // any sorter event firing.
        updateRowCount();
    }

    private String singularNoun = DEFAULT_SINGULAR_NOUN;


    /** Set the noun used to describe the rows shown, for example, "11 results",
     * and update the row count label.
     * @param singular noun used in label "Nn singular"
     */
    public void setShowingSingularNoun(String singular) {
        singularNoun = singular;
        this.updateRowCount();
    }

    private void updateRowCount() {
        // getRowCount is the view count after any sorter filtering, and the model count is the
        // total. So rows < total means a filter is hiding rows.
        int rows = table.getRowCount();
        int total = table.getModel().getRowCount();
        StringBuilder sb = new StringBuilder();
        if (rows < total) {
            // A filtered view shows both counts in red, e.g. 12 visible of 40 gives "12 / 40".
            sb.append(rows).append(" / ").append(total); //$NON-NLS-1$
            rowsShowing.setForeground(Color.RED);
        } else {
            rowsShowing.setForeground(Color.BLACK);
            // With a null noun only the bare number is shown. Otherwise the count is pluralised,
            // e.g. 11 with "result" gives "11 results".
            if (singularNoun == null) {
                sb.append(rows);
            } else {
                StringUtil.pluralise(sb, rows, singularNoun, true);
            }
        }
        rowsShowing.setText(sb.toString());
    }


    /** Get number of rows examined when calculating column widths.
     * @return number of rows examined when calculating column widths.
     */
    public int getRowCountForSizing() {
        return rowCountForSizing;
    }

    /** Examine this many rows when calculating column widths.
     * @param rowCountForSizing  data rows to use as basis for calculating column widths.
     */
    public void setRowCountForSizing(int rowCountForSizing) {
        this.rowCountForSizing = rowCountForSizing;
    }

    public void initialiseTableColumnWidths() {
        final int rowCount = getRowCountForSizing();
        // A count of zero or less skips sizing altogether. Unlike the resize button, no progress
        // monitor is shown.
        if (rowCount > 0) {
            GuiUtil.initialiseTableColumnWidths(table, rowCount, true);
        }
    }
}
