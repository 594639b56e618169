package net.privozo.util.histo.ui;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import net.privozo.dnd.TableTransferHandler;
import net.privozo.ui.GuiUtil;
import net.privozo.ui.image.ImageStore;
import net.privozo.ui.image.ImageStore.ImageId;
import net.privozo.util.histo.HistogramFactory;
import net.privozo.util.histo.bucket.Bucket;
import net.privozo.util.histo.data.DataStoreRowFilter;
import net.privozo.util.histo.table.ChosenRowsChangedListener;
import net.privozo.util.histo.table.HistId;
import net.privozo.util.histo.table.HistogramTableModel;

/**
 * The graphical presentation of the histogram for a particular column in the data table.
 */
public class HistogramPanel_2 implements HistogramPanel
{
    private static final boolean CLOSE_BUTTON_IN_TLC = true;
    private static final boolean DEBUG = true;
    protected static final String ACTIVE_FILTER_TOOLTIP = "Tally values are constrained by filters above";
    protected static final String INACTIVE_FILTER_TOOLTIP = "Tally values are for all data";
    private static final int DEFAULT_NROWS_PER_TABLE = 10;

    // ================================================================
    // Icons/buttons elements ...
    // ================================================================
    private final JButton someBucketsAreExplorableButton = new JButton
    (
        new AbstractAction("Explore?")
        {
            @Override
            public void actionPerformed(ActionEvent e) 
            {
                JOptionPane.showMessageDialog(getPanelComponent(), "doExplore()");
            }
        }
    );

    // ================================================================
    // Components and paraphernalia for the panel ...
    // ================================================================
    private final HistoController histoController;
    private final boolean         removeable;
    private final HistogramTableModel<?> histoTableModel;
    private final JTable       histoTable;
    private final JButton      checkAllButton = new JButton(ImageStore.getIcon(ImageStore.ImageId.CHECK_ALL_SQUARE));
    private final JButton      checkSelectedButton = new JButton(ImageStore.getIcon(ImageStore.ImageId.CHECK_SELECTED));
    private final JButton      checkUnselectedButton = new JButton(ImageStore.getIcon(ImageStore.ImageId.CHECK_UNSELECTED));
    private final JCheckBox    hideZeroTallyBuckets = new JCheckBox
        (
            new AbstractAction("0")
            {
                @Override
                public void actionPerformed(ActionEvent ae) 
                {
                    updateZeroTallyBucketsFilterInExploredHistos();
                }
            }
        );
    private final JCheckBox   filterCheckBox = new JCheckBox();   
    private final JTextField  totalCountLabel = new JTextField(5);
    
    private final JMenuItem onlyOneMenuItem = new JMenuItem("Just this one");
    private final JMenuItem allExceptMenuItem = new JMenuItem("All except this");
    private final JMenuItem exploreMenuItem= new JMenuItem("Explore");
    private final JMenuItem selectInTableMenuItem = new JMenuItem("Select rows in table");
    private final JMenuItem unselectInTableMenuItem = new JMenuItem("Unselect rows in table");
    
    private final Action tickSelectedAction = new AbstractAction("Tick View? for selected")
    {
        @Override
        public void actionPerformed(ActionEvent e) 
        {
            // popupRows stays null until the first popup or double-click, so the action does
            // nothing before then.
            if (popupRows != null && !popupRows.isEmpty())
            {
                // The rows are model indices and are applied to the current explored histo's
                // model.
                currentExploredHisto.hTableModel.tickSelected(popupRows);
            }
        }
    };

    private final Action untickSelectedAction = new AbstractAction("Untick View? for selected")
    {
        @Override
        public void actionPerformed(ActionEvent e) 
        {
            if (popupRows != null && !popupRows.isEmpty())
            {
                currentExploredHisto.hTableModel.untickSelected(popupRows);
            }
        }
    };
    
    private final Action[] selectedActions = {tickSelectedAction, untickSelectedAction };
    private final JPopupMenu popupMenu = new JPopupMenu();

    // The mouse listener records the rows (model indices) that the popup menu actions operate on.
    private List<Integer> popupRows;  // Model rows the popup menu actions apply to
    private HistogramTableModel<?> popupTableModel = null;
    private String popupBucketNameString = null;
    

    // ================================================================
    // Data elements
    // ================================================================
    private final String panelName;

    // ================================================================
    // Member decls used in setting up presentation
    // ================================================================
    private CardLayout cardLayout = new CardLayout();
    private JPanel contentPane = new JPanel(cardLayout);

    // ================================================================
    // Hashmap of all views for this data, indexed by the range name
    // ================================================================
    private final Map<String, ExploredHisto> rangeNameToExplored = new HashMap<String, ExploredHisto>();
    
    // ================================================================
    // Mouse event handling
    // ================================================================
    private final MouseListener mouseListener = new MouseAdapter()
    {
        /**
         * Right mouse (without Ctrl or Shift): show the popup menu for the clicked/selected rows.
         * Left double-click: explore the bucket if supported, otherwise choose only that row.
         */
        int mask = InputEvent.CTRL_DOWN_MASK|InputEvent.SHIFT_DOWN_MASK;
        @Override
        public void mouseClicked(MouseEvent e)
        {
            int mods = e.getModifiersEx();  // " Ex" is extended which handles differentiation of l,m,r
            // True when either Ctrl or Shift is held. A right click with either modifier shows no
            // popup.
            boolean cntl = 0 != (mask & mods);
            boolean rmb = SwingUtilities.isRightMouseButton(e);
            {
                System.out.println("ctrlOrShift=" + cntl + " rmb=" + rmb);
            }
            if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e))
            {
                Point p = e.getPoint();
                JTable table = (JTable) e.getSource();
                int viewRow = table.rowAtPoint(p);
                // Row<0 means it didn't hit an actual row
                if (viewRow >= 0)
                {
                    int bucketRow = table.convertRowIndexToModel(viewRow);
                    // A view row can map to no model row, which gives -1. Such a row is ignored.
                    if (bucketRow >= 0)
                    {
                        // The popup state is set here, as it is for a right click, because
                        // doExploreBucket and doChooseRows read popupTableModel, popupRows and
                        // popupBucketNameString.
                        popupTableModel = (HistogramTableModel<?>) table.getModel();
                        Bucket b = popupTableModel.getBucket(bucketRow);
                        popupBucketNameString = b.getLabel();
                        popupRows = new ArrayList<Integer>(1);
                        popupRows.add(bucketRow);
                        if (popupTableModel.isBucketExplorationSupported(bucketRow))
                        {
                            doExploreBucket();
                        }
                        else
                        {
                            doChooseRows(popupRows);
                        }
                    }
                }
            }
            else if (!cntl && rmb)
            {
                Point p = e.getPoint();
                JTable table = (JTable) e.getSource();
                int bucketRow = table.rowAtPoint(p);
                if (bucketRow >= 0)
                {
                    int bucketModelRow = table.convertRowIndexToModel(bucketRow);
                    if (bucketModelRow >= 0)
                    {
                        // First, check if the clicked row is one of the selected rows
                        int[] viewRows = table.getSelectedRows();
                        // modelRows is the same array as viewRows and is converted in place. Each
                        // slot is read before it is overwritten, so after the loop the array holds
                        // model indices and the view indices are gone.
                        int[] modelRows = viewRows;
                        boolean rcrowSelected = false;
                        int len = viewRows.length;
                        while (--len >= 0)
                        {
                            int modelRow = table.convertRowIndexToModel(viewRows[len]);
                            modelRows[len] = modelRow;
                            if (bucketModelRow == modelRow)
                            {
                                rcrowSelected = true;
                            }
                        }
                        // The popup covers the whole selection only when the clicked row is part
                        // of it. Otherwise it covers the clicked row alone.
                        if (rcrowSelected)
                        {
                            if (modelRows.length == 1)
                            {
                                initialisePopupForSingle(table, bucketModelRow);
                            }
                            else
                            {
                                initialisePopupForMultiple(table, modelRows);
                            }
                        }
                        else  // the rc row is not one of the selected rows
                        {
                            initialisePopupForSingle(table, bucketModelRow);
                        }
                        // The popup is shown only after the item texts and the explore item's
                        // enabled state have been set for these rows.
                        popupMenu.show(table, p.x, p.y);
                    }
                }
            }
        }
    };
    
    private void initialisePopupForMultiple(JTable table, int[] rows) {
        // Create the popuprows list here:
        popupRows = new ArrayList<Integer>(rows.length);
        for (int row : rows)
        {
            popupRows.add(row);
        }
        popupTableModel = (HistogramTableModel<?>) table.getModel();
        popupBucketNameString = null;
        onlyOneMenuItem.setText("Only Selected");
        allExceptMenuItem.setText("All except Selected");
        this.exploreMenuItem.setText("Explore: Selected");
        // Exploration needs a single bucket, so it is disabled whenever several rows are selected.
        this.exploreMenuItem.setEnabled(false);
    }


    private final RowFilter<HistogramTableModel<?>,Integer> hideZeroesRowFilter = new RowFilter<HistogramTableModel<?>,Integer>()
    {
        @Override
        public boolean include(
                Entry<? extends HistogramTableModel<?>, ? extends Integer> entry) 
        {
            int viewRow = entry.getIdentifier();
            // Under a TableRowSorter the entry identifier is the model row index, so this reads
            // the model's bucket, not the one at a view position.
            Bucket b = entry.getModel().getBucket(viewRow);
            return 0 < b.getTallyCount();
        }        
    };

    private void updateZeroTallyBucketsFilterInExploredHistos() {
        RowFilter<HistogramTableModel<?>, Integer> ztbF = getActiveZeroTallyBucketsFilter();
        for (ExploredHisto e : rangeNameToExplored.values()) 
        {
            e.setZeroTallyBucketsFilter(ztbF);
        }
        // The row counts may have changed with the filter, so each table's visible row count is
        // recomputed and the card panel revalidated.
        if (autoSizeOnToggleShowZeroRows)
        {
            // Force updates of all table viewport sizes so that correct number
            // of rows (and the correct table height) are displayed. The zero-tally
            // value state may have just changed and there may be more/less actual
            // table cells present.
            for (ExploredHisto e : rangeNameToExplored.values())
            {
                updateVisibleRowCount(e.hTable);
            }
            contentPane.validate();
        }
    }

    /**
     * @return the hideZeroesRowFilter if checkbox selected else return null.
     */
    private RowFilter<HistogramTableModel<?>, Integer> getActiveZeroTallyBucketsFilter()
    {
        // Null means no row filter. It is what every explored histo gets while the box is
        // unchecked.
        return hideZeroTallyBuckets.isSelected()? hideZeroesRowFilter : null;
    }

    /**
     * Convenience function for initialising the popup menu for operating on just
     * one row.
     * @param table - table of interest (source of event). The "explored table".
     * @param row - row within the table. (already converted from view->model)
     */
    private void initialisePopupForSingle(JTable table, int row) 
    {
        // Create the popuprows list here:
        popupRows = new ArrayList<Integer>(1);
        popupRows.add(row);
        popupTableModel = (HistogramTableModel<?>) table.getModel();
        popupBucketNameString = popupTableModel.getBucket(row).getLabel();
        onlyOneMenuItem.setText("Only: " + popupBucketNameString);
        allExceptMenuItem.setText("All except: "+ popupBucketNameString);
        this.exploreMenuItem.setText("Explore: "+ popupBucketNameString);
        // The explore item is enabled only for buckets whose model supports exploration.
        if (popupTableModel.isBucketExplorationSupported(row))
        {
            this.exploreMenuItem.setEnabled(true);
        }
        else
        {
            this.exploreMenuItem.setEnabled(false);
        }
    }

    /**
     * Handle any change to the chosen rows in any of the explored histogram tables.
     */
    private ChosenRowsChangedListener chosenRowsChangedListener =
        new ChosenRowsChangedListener()
    {
        @Override
        public void chosenRowsChanged(Object src, Set<Integer> rowsSelected, Set<Integer> rowsUntickedOrNowHidden)
        {
            handleChosenRowsChanged(rowsSelected, rowsUntickedOrNowHidden);
        }
    };
    
    /** Column identifier (in the dataset) for the column that this is looking at. */
    private final HistId idBeingViewed;
    private final int columnBeingViewed;
    private final String columnName;

    private boolean autoInitialiseTableColumns = true;
    /** The top-level presentation panel */
    private PanelWithCentreControls histoPanel;

    // ================================================================
    // Constructor
    // ================================================================
    public HistogramPanel_2(HistId idBeingViewed,
                            String columnName,
                            boolean removeable,
                            boolean filterActive,
                            HistoController histoController,
                            HistogramFactory<TableModel, HistId> histoFactory)
    {
        this.removeable = removeable;
        this.filterActive = filterActive;
        this.columnName = columnName;
        this.idBeingViewed = idBeingViewed;
        this.columnBeingViewed = idBeingViewed.getColumn();
        this.histoController = histoController;
        this.panelName = idBeingViewed.getLabel();

        checkAllButton.setToolTipText("All rows");
        checkAllButton.setRolloverIcon(ImageStore.getIcon(ImageId.CHECK_ALL_SQUARE_FOCUS));
        checkAllButton.setRolloverEnabled(true);
        checkSelectedButton.setToolTipText("Only selected rows");
        checkSelectedButton.setRolloverIcon(ImageStore.getIcon(ImageId.CHECK_SELECTED_FOCUS));
        checkSelectedButton.setRolloverEnabled(true);
        checkUnselectedButton.setToolTipText("All except selected rows");
        checkUnselectedButton.setRolloverIcon(ImageStore.getIcon(ImageId.CHECK_UNSELECTED_FOCUS));
        checkUnselectedButton.setRolloverEnabled(true);
        // The check box label "0" is struck through to stand for hiding zero tallies.
        final Font displayedFont = GuiUtil.getStrikeThroughFont(hideZeroTallyBuckets.getFont());
        hideZeroTallyBuckets.setFont(displayedFont);
        hideZeroTallyBuckets.setOpaque(false);
        hideZeroTallyBuckets.setToolTipText("Hide zero tallies");

        fixupButtonBorder(checkAllButton);
        fixupButtonBorder(checkSelectedButton);
        fixupButtonBorder(checkUnselectedButton);
        
        Box rightBox = Box.createHorizontalBox();
        if (this.removeable)
        {
            filterCheckBox.setSelected(filterActive);
            filterCheckBox.setToolTipText(filterActive? ACTIVE_FILTER_TOOLTIP : INACTIVE_FILTER_TOOLTIP);
            filterCheckBox.setIcon(ImageStore.getIcon(ImageId.FILTER_UNSELECTED));
            filterCheckBox.setSelectedIcon(ImageStore.getIcon(ImageId.FILTER_SELECTED));
            filterCheckBox.setRolloverIcon(ImageStore.getIcon(ImageId.FILTER_UNSELECTED_FOCUS));
            filterCheckBox.setRolloverSelectedIcon(ImageStore.getIcon(ImageId.FILTER_SELECTED_FOCUS));
            filterCheckBox.setBorderPaintedFlat(true);
            fixupButtonBorder(filterCheckBox);
            rightBox.add(filterCheckBox);
            filterCheckBox.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        // Only the current explored histo is recounted when the filter box is
                        // toggled.
                        HistogramPanel_2.this.filterActive = filterCheckBox.isSelected();
                        filterCheckBox.setToolTipText(HistogramPanel_2.this.filterActive? ACTIVE_FILTER_TOOLTIP : INACTIVE_FILTER_TOOLTIP);
                        if (null != currentExploredHisto)
                        {
                            currentExploredHisto.recount();
                        }
                    }
                }
            );
        }
        
        totalCountLabel.setToolTipText("Total of Tally");
        totalCountLabel.setEditable(false);
        totalCountLabel.setOpaque(false);
        totalCountLabel.setBorder(null);   
        rightBox.add(totalCountLabel);
        
                
        JButton topLeftButton = null;
        if (removeable)
        {
            topLeftButton = new JButton(ImageStore.getIcon(ImageId.BLUE_CROSS));
            topLeftButton.setContentAreaFilled(false);
            topLeftButton.setFocusPainted(false);
            topLeftButton.setToolTipText("Close");
            topLeftButton.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        histoController.closeHistogramPane(HistogramPanel_2.this);
                    }
                }
            );
        }

        Box leftBox = Box.createHorizontalBox();
        JLabel titleLabel = new JLabel(panelName);
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
        if (null != topLeftButton && CLOSE_BUTTON_IN_TLC)
        {    
            leftBox.add(topLeftButton);
            leftBox.add(Box.createHorizontalStrut(4));
            // The button is cleared once it sits in the left box, so it is not also passed on as
            // the close-button component; createPanelWithCentreControls skips setCloseButton for
            // null.
            topLeftButton = null;
        }
        leftBox.add(titleLabel);
        leftBox.add(Box.createHorizontalStrut(4));
        leftBox.add(checkAllButton);
        leftBox.add(checkSelectedButton);
        leftBox.add(checkUnselectedButton);
        leftBox.add(Box.createHorizontalStrut(4));
        leftBox.add(hideZeroTallyBuckets);
        leftBox.add(Box.createHorizontalGlue());
       
        // This stays disabled until a bucket has been explored.
        someBucketsAreExplorableButton.setEnabled(false);

        histoFactory.addModelChangeListener
        (
            new ChangeListener()
            {
                @Override
                public void stateChanged(ChangeEvent e)
                {
                    // Later, once the table (told last) has seen the change that this refilters.
                    SwingUtilities.invokeLater(() -> removeExploredModelsFromContentPane());
                }
            }
        );
        
        histoTableModel = histoFactory.createHistogramTableModel(idBeingViewed);
        // All buckets start chosen, so the panel initially filters nothing out.
        histoTableModel.setAllChosen();
        checkAllButton.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                currentExploredHisto.chooseAllRows();   
            }        
        });
        checkSelectedButton.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                currentExploredHisto.chooseOnlySelectedRows();   
            }        
        });
        checkUnselectedButton.addActionListener(new ActionListener() 
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                currentExploredHisto.chooseAllExceptSelectedRows();
            }        
        });
        // Both selection-dependent buttons start disabled; they are handed to the primary
        // ExploredHisto below.
        checkSelectedButton.setEnabled(false);
        checkUnselectedButton.setEnabled(false);

        histoTable = createTable(histoTableModel, this.columnName);
        if (autoInitialiseTableColumns)
        {
            int totalColumnsWidth = itcw(histoTable);
            System.out.println("Total histoTable width=" + totalColumnsWidth);
        }
        primaryExploredHisto = new ExploredHisto(this.columnName, histoTable, histoTableModel,
                checkSelectedButton, checkUnselectedButton, selectedActions);
        // The button listeners read currentExploredHisto when clicked, so it must be set before
        // the panel is shown.
        this.currentExploredHisto = primaryExploredHisto;
        addExploredHistoToContentPane(currentExploredHisto);
        initScrollPaneSize(currentExploredHisto);

        histoPanel = createPanelWithCentreControls(leftBox, topLeftButton, contentPane, rightBox);

        // This must run after histoPanel is assigned, because initPopupMenu calls
        // histoPanel.setCentreControls when any bucket is explorable.
        initPopupMenu();
    }
    
    private Border buttonBorder = BorderFactory.createCompoundBorder
    (
        BorderFactory.createRaisedBevelBorder(),
        BorderFactory.createEmptyBorder(1, 1, 1, 1)
    );

    /** Controls whether the visible row count of the tables is updated when toggling the hide-zero-tallies option. */
    public boolean isAutoSizeOnToggleShowZeroRows() {
        return autoSizeOnToggleShowZeroRows;
    }

    public void setAutoSizeOnToggleShowZeroRows(boolean autoSizeOnToggleShowZeroRows) {
        this.autoSizeOnToggleShowZeroRows = autoSizeOnToggleShowZeroRows;
    }



    private boolean autoSizeOnToggleShowZeroRows = true;
    /** Maximum number of visible rows per table; 0 or less means a fixed 10 rows. */
    private int maxRowsPerHistogramTable = 10;
    
    public void setMaxRowsPerHistogramTable(int n) {
        maxRowsPerHistogramTable = n;
    }
    
    public int getMaxRowsPerHistogramTable() {
        return maxRowsPerHistogramTable;
    }

    private void fixupButtonBorder(AbstractButton b)
    {
        b.setContentAreaFilled(false);
        b.setFocusPainted(false);
        b.setBorder(buttonBorder);
    }

    
    /**
     * Return the histogram (table model) whose chosen buckets are currently applied as the filter:
     * that of the current explored histogram, or the primary model if there is none.
     */
    @Override
    public HistogramTableModel<?> getCurrentlySelectedHistogramTableModel() 
    {
        if (null != currentExploredHisto)
        {
            // currentExploredHisto must have been registered through
            // addExploredHistoToContentPane; otherwise the map lookup returns null.
            ExploredHisto ehis = rangeNameToExplored.get(currentExploredHisto.rangeName);
            return ehis.hTableModel;
        }
        else
        {
            return histoTableModel; 
        }
    }

    // ================================================================
    // Content set up (from view-specific definition on derived class ...
    // ================================================================

    /** This allows the client set up of panel component */
    protected PanelWithCentreControls createPanelWithCentreControls(Component tlc, Component trc, Component centre, Component brc)
    {
        final TitledPanel tp = new TitledPanel();
        tp.setLeftDecoration(tlc);
        // With no close component the panel gets no close button.
        if (trc != null)
        {
            tp.setCloseButton(trc);
        }
        
        tp.setContentContainer(centre);
        tp.setRightDecoration(brc);
        return new PanelWithCentreControls()
        {
            @Override
            public void setCentreControls(JComponent control)
            {
                tp.setCentreDecoration(control);
            }

            @Override
            public JComponent getPanelComponent()
            {
                return tp;
            }
        };
    }
    
    // ================================================================
    // 
    // ================================================================

    /**
     * @TODO - not sure which table we should be looking at: primary?
     */
    protected void handleChosenRowsChanged(Set<Integer> rowsSelected, Set<Integer> rowsUntickedOrNowHidden)
    {
        System.err.println(getClass().getSimpleName() + ".handleChosenRowsChanged()");
        String rangeName = this.columnName;
        // The histo looked up is the one keyed by this panel's column name, which is the primary
        // histo's range name, so every chosen-rows change makes the primary histo current again,
        // whichever table raised it. If no histo is registered under that name,
        // currentExploredHisto becomes null.
        currentExploredHisto = rangeNameToExplored.get(rangeName);
        if (currentExploredHisto != null)
        {
            currentExploredHisto.updateButtonsFromSelectedTableRows();

            HashSet<Integer> filteredIn = new HashSet<Integer>(rowsSelected);
            filteredIn.removeAll(rowsUntickedOrNowHidden);
            HashSet<Integer> filteredOut = new HashSet<Integer>(rowsUntickedOrNowHidden);
            filteredOut.removeAll(rowsUntickedOrNowHidden);
                    
            // The total number shown may have changed, so recount.
            {
                currentExploredHisto.recount();
            }
        }
        // The controller is notified even when no histo is registered under the column name.
        histoController.filterSelectionChanged(HistogramPanel_2.this, columnBeingViewed, rangeName);
    }
    
    /** Set the preferred column widths of the target table from the current widths of the source columns. */
    private void applyColumnWidthsToTable(TableColumnModel sourceTcm, JTable targetTable)
    {
        TableColumnModel targetTcm = targetTable.getColumnModel();
        // Only the columns both models have are copied, and widths are matched by column position.
        int ncolsToProcess = Math.min(sourceTcm.getColumnCount(), targetTcm.getColumnCount());
        for (int i = 0; i < ncolsToProcess; i++)
        {
            TableColumn sourceCol = sourceTcm.getColumn(i);
            int width = sourceCol.getWidth();
            TableColumn targetCol = targetTcm.getColumn(i);
            targetCol.setPreferredWidth(width);
        }
    }
    
    // ================================================================
    // 
    // ================================================================

    private void initPopupMenu()
    {
        popupMenu.add(onlyOneMenuItem);
        onlyOneMenuItem.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    doChooseRows(popupRows);
                }
            }
        );
        
        popupMenu.add(allExceptMenuItem);
        allExceptMenuItem.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    // The lead and the selected view rows are captured before the chosen set
                    // changes, so the same view rows can be selected again afterwards.
                    int leadSelectedRow = currentExploredHisto.hTable.getSelectionModel().getLeadSelectionIndex();
                    int[] viewSelectedRows = currentExploredHisto.hTable.getSelectedRows();
                    currentExploredHisto.hTableModel.setChooseAllExcept(popupRows);
                    
                    // Now: restore the selection
                    restoreSelection(currentExploredHisto.hTable, leadSelectedRow, viewSelectedRows);
                }
            }
        );

        // The default (bold) item: "Explore" if any bucket is explorable, otherwise "Only".
        JMenuItem font = onlyOneMenuItem;
        if (histoTableModel.isAnyBucketExplorable())
        {
            histoPanel.setCentreControls(someBucketsAreExplorableButton);
            someBucketsAreExplorableButton.setEnabled(false);
            popupMenu.add(exploreMenuItem);
            exploreMenuItem.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        doExploreBucket();
                    }
                }
            );
            font = exploreMenuItem;
        }

        font.setFont(font.getFont().deriveFont(Font.BOLD));

        selectInTableMenuItem.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    doSelectInTable(true);
                }
            }
        );
        unselectInTableMenuItem.addActionListener(new ActionListener()
            {
                @Override
                public void actionPerformed(ActionEvent e)
                {
                    doSelectInTable(false);
                }
            }
        );
        popupMenu.addSeparator();
        popupMenu.add(tickSelectedAction);
        popupMenu.add(untickSelectedAction);
        popupMenu.addSeparator();
        popupMenu.add(selectInTableMenuItem);
        popupMenu.add(unselectInTableMenuItem);
    }

    /**
     * Select (or unselect) the rows in the table being filtered whose values fall
     * in any of the popup buckets.
     * @param select - if true then we will set the row selection, if false then we will unset those selections.
     * The non-matching rows will be unaffected.
     */
    protected void doSelectInTable(boolean select)
    {
        JTable table = histoController.getTableBeingFiltered();
        ListSelectionModel selectionModel = table.getSelectionModel(); 
        HistogramTableModel tableModel = currentExploredHisto.hTableModel;
        
        // The "row" in the loops below is the rowIndex in the view
        // The "mrow" in the loops below is the rowIndex converted to the model.

        // Collect all the rows that will be impacted in a list, before impacting any of them.
        List<Integer> mrowsToProcess = new ArrayList<Integer>();
        int n = table.getRowCount();
        for (int row = 0; row < n; row++)
        {
            int mrow = table.convertRowIndexToModel(row);
            if (!(mrow >= 0))
            {
                continue;
            }
            // The filtered table's model row index is used directly as a row of this histogram's
            // data store, so both must index the same rows.
            Object value = tableModel.getDataStore().getRawValueAt(mrow);
            for (Integer popupRow : popupRows)
            {
                if (tableModel.isRawModelValueInBucketAt(value, popupRow))
                {
                    // The list actually receives view row indices, which are what the filtered
                    // table's selection model works in. A row whose value falls in several popup
                    // buckets is added more than once; adding or removing the same interval again
                    // changes nothing.
                    mrowsToProcess.add(row);
                }
            }
        }
        
        // With no matching rows the selection model is not touched at all.
        if (!mrowsToProcess.isEmpty())
        {
            // Marking the changes as adjusting lets listeners treat the whole batch as one change.
            // The finally block clears the flag even if one change throws.
            selectionModel.setValueIsAdjusting(true);
            try
            {
                for (Integer mrow : mrowsToProcess)
                {
                    if (select)
                    {
                        selectionModel.addSelectionInterval(mrow, mrow);
                    }
                    else
                    {
                        selectionModel.removeSelectionInterval(mrow, mrow);
                    }
                }
            }
            finally
            {
                selectionModel.setValueIsAdjusting(false);
            }
        }
    }
    
    /** Restore leadSelRow as the "lead" selection and add each of selRows to the selection. */
    protected void restoreSelection(JTable table, int leadSelRow, int[] selRows)
    {
        ListSelectionModel selModel = table.getSelectionModel();
        // Each saved view row is added back into the selection, and the lead is then put back
        // on the saved lead row without changing which rows are selected.
        selModel.setLeadSelectionIndex(leadSelRow);
        for (int row : selRows)
        {
            selModel.addSelectionInterval(row, row);
        }
        if (selModel.isSelectedIndex(leadSelRow))
        {
            selModel.addSelectionInterval(leadSelRow, leadSelRow);
        }
        else
        {
            selModel.removeSelectionInterval(leadSelRow, leadSelRow);
        }
    }

    /** ItcW - initialise Table Column Widths */
    private int itcw(JTable table)
    {
        int totalColumnsWidth = 0;
        int columnCount = table.getColumnCount();
        TableColumnModel colModel = table.getColumnModel();
        JTableHeader tableHeader = table.getTableHeader();
        int rowCount = table.getRowCount();
        for (int col = 0; col < columnCount; col++)
        {
            TableColumn tableColumn = colModel.getColumn(col);
            TableCellRenderer hrend = tableColumn.getHeaderRenderer();
            if (hrend == null)
            {
                hrend = tableHeader.getDefaultRenderer();
            }
            // Row -1 asks the renderer for a header cell.
            Component rendc = hrend.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, -1, col);
            Font hfont = rendc.getFont();
            FontMetrics metrics = rendc.getFontMetrics(hfont);
            char[] chars = tableColumn.getHeaderValue().toString().toCharArray();
            int charsWidth = metrics.charsWidth(chars, 0, chars.length);

            TableCellRenderer drend = tableColumn.getCellRenderer();
            if (drend == null)
            {
                drend = table.getDefaultRenderer(table.getColumnClass(col));
            }

            int maxDataColWidth = 0;
            for (int row = 0; row < rowCount; row++)
            {
                rendc = drend.getTableCellRendererComponent(table, table.getValueAt(row, col), false, false, row, col);
                // This is the renderer component's preferred width for this cell value.
                int dwid = rendc.getPreferredSize().width;
                maxDataColWidth = Math.max(dwid, maxDataColWidth);
            }
            
            // We do have to have some kind of size:
            int maxw = Math.max(charsWidth, maxDataColWidth);
            if (maxw <= 0)
            {
                // Columns with no measurable width get 10 pixels.
                maxw = 10;
            }
            String colName = table.getColumnName(col);
            {
                System.out.println("Maxw for " + colName + " (col="+col+"): hwid=" + charsWidth + ", dwid=" + maxDataColWidth + ". Using max=" + maxw);
            }
            // Column 1 (the bucket column) keeps its preferred width.
            int colGuess = maxw;
            // Column 1, the bucket column, keeps its preferred width, but its measured width is
            // still added to the total.
            if (col != 1)
                tableColumn.setPreferredWidth(colGuess);
            totalColumnsWidth += colGuess;
        }
        return totalColumnsWidth;
    }
    
    /**
     * Remove the next-level buckets of the current histogram and collect the
     * explored histograms other than the primary one.
     */
    private void removeExploredModelsFromContentPane()
    {
        if (rangeNameToExplored != null)
        {
            // Only the level-0 buckets of the current histo's model are kept when the factory's
            // model changes.
            this.currentExploredHisto.hTableModel.removeBucketsBelowLevel(1);
            List<ExploredHisto> exploredList = new ArrayList<ExploredHisto>();
            for (ExploredHisto h :  rangeNameToExplored.values())
            {
                if (primaryExploredHisto != h)  // Reference equality
                {
                    exploredList.add(h);
                }
            }
        }
    }

    /**
     * Create the table for a histogram model, with the bucket and tally renderers installed.
     */
    protected JTable createTable(HistogramTableModel<?> tModel, String rangeName)
    {
        JTable table = new JTable(tModel);
        table.setName(rangeName);
        
        table.getTableHeader().setReorderingAllowed(false);
        table.addMouseListener(mouseListener);

        TableTransferHandler.initialiseForCopySelectAll(table, true);

        // Bucket Range column - column 1
        TableColumn col = table.getColumnModel().getColumn(1);
        col.setCellRenderer(new BucketCellRenderer());

        // Tally count column - column 2
        col = table.getColumnModel().getColumn(2);
        TableViewMonitor viewMonitor = new TableViewMonitor(table);
        final TallyCellRenderer tallyRenderer = new TallyCellRenderer(viewMonitor);
        col.setCellRenderer(tallyRenderer);
        tallyRenderer.addPropertyChangeListener
        (
            "maxBucketCountChanged",
            new PropertyChangeListener()
            {
                // The "#####" pattern prints whole numbers without grouping, so 12345 shows as
                // "12345" and 1234567 as "1234567".
                NumberFormat nf = new DecimalFormat("#####");
                        
                @Override
                public void propertyChange(PropertyChangeEvent evt)
                {
                    // A null new value clears the total instead of showing a number.
                    if (evt.getNewValue() == null)
                    {
                        totalCountLabel.setText("");
                    }
                    else
                    {
                        int atc = tallyRenderer.getTotalBucketCount();
                        String str = this.nf.format(atc);
                        totalCountLabel.setText(str);
                    }
                }
            }
        );
        
        // The sorter is what the view-to-model conversions in the mouse handler and the hide-zero
        // row filter work through.
        TableRowSorter<HistogramTableModel<?>> trs = new TableRowSorter<HistogramTableModel<?>>(tModel);
        table.setRowSorter(trs);

        // ================================================================
        // Ensure sufficient visible rows available for user to click on
        // using JTable class.
        // ================================================================

        updateVisibleRowCount(table);
        return table;
    }

    /**
     * @param table - probably the currently selected one.
     */
    protected void updateVisibleRowCount(JTable table)
    {
        // This fixed count applies when the maximum is 0 or less.
        int nVisibleRows = 10;
        if (maxRowsPerHistogramTable >0)
        {
            // The row count is capped at the maximum and floored at 2. With a maximum of 10: 3
            // rows gives 3, 0 rows gives 2, 25 rows gives 10. A maximum of 0 or less keeps the
            // fixed 10.
            nVisibleRows = Math.max(Math.min(maxRowsPerHistogramTable, table.getRowCount()), 2);
        }
        
        System.out.println((HistogramPanel.class.getSimpleName()+".updateVisibleRowCount: " + table.getName() + 
                "  nRows="+nVisibleRows + " rowCount="+table.getRowCount()));
        GuiUtil.setVisibleRowCount(table, nVisibleRows); 
    }

    /** No additional scroll pane sizing is currently applied. */
    private void initScrollPaneSize(ExploredHisto exploredHisto)
    {
    }

    /**
     * Return the title or name of this panel.
     */
    @Override
    public String getPanelName()
    {
        return panelName;
    }

    /** Find bucket that contains any one of the selection collection. */
    public void chooseBucketsContaining(Collection<?> values)
    {
        if (currentExploredHisto != null)
        {
            // The collection is only converted to an array; the array overload does the work.
            chooseBucketsContaining(values.toArray());
        }
    }

    /** 
     * Find the buckets that contain any one of the values and choose only those.
     */
    public void chooseBucketsContaining(Object[] values)
    {
        if (currentExploredHisto != null)
        {
            Set<Integer> rowsSubset = new HashSet<Integer>();
            int n = currentExploredHisto.hTableModel.getRowCount();
            // Rows are model indices. A bucket is added once, at the first value it contains.
            while (--n >= 0)
            {
                Bucket b = currentExploredHisto.hTableModel.getBucket(n);
                for (Object v : values)
                {
                    if (b.contains(v))
                    {
                        rowsSubset.add(n);
                        break;
                    }
                }
            }
            // An empty match leaves the chosen buckets unchanged, rather than choosing none.
            if (!rowsSubset.isEmpty())
            {
                doChooseRows(new ArrayList<Integer>(rowsSubset));
            }
        }
    }

    private void doChooseRows(List<Integer> rows)
    {
        // The selection is captured before setChooseOnly and restored after it, as in the "All
        // except" action. rows are model indices.
        int leadSelectedRow = currentExploredHisto.hTable.getSelectionModel().getLeadSelectionIndex();
        int[] viewSelectedRows = currentExploredHisto.hTable.getSelectedRows();
        currentExploredHisto.hTableModel.setChooseOnly(rows);
        // Now: restore the selection
        restoreSelection(currentExploredHisto.hTable, leadSelectedRow, viewSelectedRows);
    }
    
    /**
     * Explore the first popup bucket: create a histogram model from that row and
     * insert the next-level buckets after it in the popup table model.
     */
    private void doExploreBucket()
    {
        // Only the first popup row is explored. The explore item is disabled for multi-row popups,
        // and a double-click sets a single row.
        HistogramTableModel<?> h = popupTableModel.createFromRow(columnName, popupRows.get(0));
        // Use the range name when no bucket name is known
        if (popupBucketNameString == null)
        {
            popupBucketNameString = h.getRangeName();
        }
        h.setAllChosen();
        
        // The next-level buckets go into the popup table's model after the explored row. The model
        // created above supplies only the fallback name.
        popupTableModel.insertNextLevelBuckets(popupRows.get(0));

      someBucketsAreExplorableButton.setEnabled(true);

    histoPanel.getPanelComponent().revalidate();
    }

    /** Add a new table (and graphics) for the new histogram. */
    private void addExploredHistoToContentPane(ExploredHisto exploredHisto)
    {
        // Histos are keyed by range name. A second histo with the same name replaces the map
        // entry, while its scroll pane is still added as another card.
        rangeNameToExplored.put(exploredHisto.rangeName, exploredHisto);
        contentPane.add(exploredHisto.scrollPane, exploredHisto.rangeName);
        exploredHisto.hTableModel.addChosenRowsChangedListener(chosenRowsChangedListener);
        // A newly added histo picks up the current state of the hide-zero check box.
        exploredHisto.setZeroTallyBucketsFilter(getActiveZeroTallyBucketsFilter());
    }

    @Override
    public Component getPanelComponent()
    {
        return histoPanel.getPanelComponent();
    }
    
    /** Whether this panel can be closed by the user. */ 
    @Override
    public boolean isRemoveable()
    {
        return this.removeable;
    }

    /** The column in the dataset that is being viewed. */
    @Override
    public int getColumnBeingViewed()
    {
        return this.columnBeingViewed;
    }

    /**
     * Return the identification (name, label, groups, type, etc. ...) of the 
     * thing we're looking at.
     */
    @Override
    public HistId getIdBeingViewed()
    {
        return this.idBeingViewed;
    }
    
    /**
     * Return whether the raw value falls in one of the chosen buckets of the
     * current explored histogram; false if there is none.
     */
    @Override
    public boolean isValueContainedInSelectedFilters(Object rawValueAt)
    {
        boolean valueChosen = false;
        if (null != currentExploredHisto)
        {
            // With no current explored histo no value counts as chosen.
            valueChosen = currentExploredHisto.hTableModel.isRawValueContainedInChosenRows(rawValueAt);
        }
        return valueChosen;
    }
    
    /**
     * Header renderer showing a non-editable combo box of range names.
     */
    static class MyHeaderRenderer extends JComboBox implements TableCellRenderer
    {
        MyHeaderRenderer(DefaultComboBoxModel xRangeModel)
        {
            super(xRangeModel);
            setEditable(false);
        }

        @Override
        public String getName()
        {
            String name = super.getName();
            // An unnamed renderer reports a fixed default name.
            return name == null?"HistoRangeName.renderer" : name;
        }
        
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
        {
            // The same combo box is returned for every header cell, and the value is ignored.
            return this;
        }
    }

    @Override
    public String toString()
    {
        // The text shown for this panel is the primary model's range name.
        return histoTableModel.getRangeName();
    }

    /**
     * Update the data store underlying the primary histogram table
     * with the row filter.
     */
    @Override
    public void setDataStoreRowFilter(DataStoreRowFilter rf)
    {
        // The filter is kept and applied to the primary histogram's data store.
        this.rowFilter = rf;
        histoTableModel.getDataStore().setDataStoreRowFilter(rowFilter);
    }

    private DataStoreRowFilter rowFilter;

    /**
     * Whether tally values are constrained by the other filters (set from the filter check box).
     */
    private boolean filterActive;
    private ExploredHisto primaryExploredHisto;
    private ExploredHisto currentExploredHisto;

    @Override
    public boolean isFilterActive()
    {
        return this.filterActive;
    }

}
