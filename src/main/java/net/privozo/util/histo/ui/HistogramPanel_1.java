/*
 * Builds a Swing panel that shows the distribution of one data column as a table of buckets with
 * tally counts. The user "chooses" buckets, which `histoController` uses to filter its own table,
 * and can explore a bucket into a finer child histogram. Each exploration level is an
 * `ExploredHisto`, kept in `rangeNameToExplored`, shown as a `CardLayout` card and listed in a
 * combo under one shared range name. `currentExploredHisto` is the level that the buttons and
 * popup act on, and `handleChosenRowsChanged` resets it from the combo selection. Mouse clicks
 * fill `popupRows`, `popupTableModel` and `popupBucketNameString`, which the popup actions and
 * `doExploreBucket` later read.
 */
package net.privozo.util.histo.ui;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

public class HistogramPanel_1 implements HistogramPanel {
	private static final boolean CLOSE_BUTTON_IN_TLC = true;
	
	private static final boolean DEBUG = true;
	
	/**
	 * Tooltips for `filterCheckBox`, switched whenever `filterActive` changes so the hover text
	 * matches the checkbox state.
	 */
	protected static final String ACTIVE_FILTER_TOOLTIP = "Tally values are constrained by filters above";
	protected static final String INACTIVE_FILTER_TOOLTIP = "Tally values are for all data";
	
	/**
	 * Receives close requests and choice-change notifications, and supplies the data table that
	 * "Select rows in table" acts on.
	 */
	private final HistoController histoController;
	
	/** If so, a close button is added at the left end of the titlebar */
	private final boolean removeable;
	
	/**
	 * Model of the primary level, built from the factory for `idBeingViewed`. `toString` and
	 * `setDataStoreRowFilter` always use this model, whichever level is showing.
	 */
	private final HistogramTableModel<?> histoTableModel;
	private final JTable histoTable;
	/**
	 * The three choice buttons are shared by every level and always act on `currentExploredHisto`.
	 * The selected/unselected pair is handed to each `ExploredHisto`, which can enable or disable
	 * them.
	 */
	private final JButton checkAllButton = new JButton(ImageStore.getIcon(ImageId.CHECK_ALL_SQUARE));
	private final JButton checkSelectedButton = new JButton(ImageStore.getIcon(ImageId.CHECK_SELECTED));
	private final JButton checkUnselectedButton = new JButton(ImageStore.getIcon(ImageId.CHECK_UNSELECTED));
	/**
	 * Toggling reapplies the zero-tally filter to every exploration level, not only the visible
	 * one, so switching levels keeps the same setting.
	 */
	private final JCheckBox hideZeroTallyBuckets = new JCheckBox(new AbstractAction("0") {
		@Override
		public void actionPerformed(ActionEvent e) {updateZeroTallyBucketsFilterInExploredHistos();}
	});
	private final JCheckBox filterCheckBox = new JCheckBox();
	/**
	 * Read-only text field showing the total tally. It is written by the tally renderer listener
	 * set up in `createTable`.
	 */
	private final JTextField totalCountLabel = new JTextField(5);

	// Popup menu stuff
	// ================
	private final JMenuItem onlyOneMenuItem = new JMenuItem("Just this one");
	/**
	 * The texts of these items are rewritten before each popup by `initialisePopupForSingle` or
	 * `initialisePopupForMultiple`.
	 */
	private final JMenuItem allExceptMenuItem = new JMenuItem("All except this");
	private final JMenuItem exploreMenuItem = new JMenuItem("Explore");
	private final JMenuItem selectInTableMenuItem = new JMenuItem("Select rows in table");
	private final JMenuItem unselectInTableMenuItem = new JMenuItem("Unselect rows in table");
	
	/**
	 * Uses the rows from the last popup. It does nothing when no popup has been shown yet
	 * (`popupRows` null) or the list is empty.
	 */
	private final Action tickSelectedAction = new AbstractAction("Tick View? for selected") {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (popupRows != null && !popupRows.isEmpty()) {
				currentExploredHisto.hTableModel.tickSelected(popupRows);
			}
		}
	};
	private final Action untickSelectedAction = new AbstractAction("Untick View? for selected") {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (popupRows != null && !popupRows.isEmpty()) {
				currentExploredHisto.hTableModel.untickSelected(popupRows);
			}
		}
	};
	/**
	 * Handed to every `ExploredHisto` together with the two shared buttons.
	 */
	private final Action[] selectedActions = {tickSelectedAction, untickSelectedAction};
	
	private final JPopupMenu popupMenu = new JPopupMenu();
	
	/**
	 * Model row indices, already converted from view indices, that the last double-click or popup
	 * acted on. It stays null until the first such click.
	 */
	private List<Integer> popupRows;
	
	/** The model of the table the popup was last shown for */
	private HistogramTableModel<?> popupTableModel = null;
	/**
	 * Label of the single clicked bucket. It is null after a multi-row popup, which stops
	 * `doExploreBucket` from creating a level.
	 */
	private String popupBucketNameString = null;
	
	
	// Range Stuff
	// ===========
	private final String panelName;
	private CardLayout cardLayout = new CardLayout();
	/**
	 * Holds one card per exploration level, keyed by range name. The combo's selected item names
	 * the card to show.
	 */
	private JPanel contentPane = new JPanel(cardLayout);
	/**
	 * Index 0 is `columnName` (the primary level), and later entries are explored levels in depth
	 * order. The same strings key `rangeNameToExplored` and the cards, so names must be unique.
	 */
	private final DefaultComboBoxModel exploredHistosComboModel = new DefaultComboBoxModel();
	private final JComboBox exploredHistosCombo;
	private final Map<String, ExploredHisto> rangeNameToExplored = new HashMap<String, ExploredHisto>();
	
	private final MouseListener mouseListener = new MouseAdapter() {
		private int mask = (MouseEvent.SHIFT_DOWN_MASK | MouseEvent.CTRL_DOWN_MASK);

		@Override
		public void mouseClicked(MouseEvent e) {
			int modifiersEx = e.getModifiersEx();
			// Right-clicks with Shift or Ctrl held show no popup.
			boolean ctrlOrShift = 0 != (mask & modifiersEx);
			boolean rightMouseButton = SwingUtilities.isRightMouseButton(e);
			System.out.println("ctrlOrShift="+ctrlOrShift+" rmb="+rightMouseButton);
			// A double left-click explores the bucket when its model allows it, and otherwise
			// chooses only that bucket. This matches the bold default item set in `initPopupMenu`.
			if (e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e)) {
				Point p = e.getPoint();
				JTable table = (JTable)e.getSource();
				int row = table.rowAtPoint(p);
				if (row >= 0) {
					// The row sorter and the zero-tally filter reorder and hide rows, and model
					// methods take model indices. For example, with zero rows hidden, view row 0
					// may be model row 3.
					row = table.convertRowIndexToModel(row);
					if (row >= 0) {
						// The clicked table may belong to any level, so the model is taken from
						// the table rather than from `currentExploredHisto`.
						popupTableModel = (HistogramTableModel)table.getModel();
						Bucket bucket = popupTableModel.getBucket(row);
						popupBucketNameString = bucket.getLabel();
						popupRows = new ArrayList<Integer>(1);
						popupRows.add(row);
						if (popupTableModel.isBucketExplorationSupported(row)) {
							doExploreBucket();
						} else {
							doChooseRows(popupRows);
						}
					}
				}
			} else if (!ctrlOrShift && rightMouseButton) {
				Point p = e.getPoint();
				JTable table = (JTable)e.getSource();
				int row = table.rowAtPoint(p);
				if (row >= 0) {
					row = table.convertRowIndexToModel(row);
					if (row >= 0) {
						boolean containsClickedRow = false;
						int rows[] = table.getSelectedRows();
						// Converts each selected view row to its model row in place while checking
						// whether the clicked row is among them.
						for (int i=rows.length; --i>=0; ) {
							int selectedRow = table.convertRowIndexToModel(rows[i]);
							rows[i] = selectedRow;
							if (row == selectedRow) {
								containsClickedRow = true;
							}
						}
						// A right-click inside a multi-row selection acts on the whole selection.
						// A right-click elsewhere acts only on the clicked row, even if other rows
						// are selected. For example, with rows 2 and 5 selected, clicking 5 gives
						// [2, 5], while clicking 7 gives [7].
						if (containsClickedRow) {
							if (rows.length == 1) {
								initialisePopupForSingle(table, row);
							} else {
								initialisePopupForMultiple(table, rows);
							}
						} else {
							initialisePopupForSingle(table, row);
						}
						popupMenu.show(table, p.x, p.y);
					}
				}
			}
		}
	};
	
	
	/**
	 * Fills the popup state for several rows. Explore is disabled because exploring needs one
	 * bucket label, and the label is set to null for the same reason.
	 */
	private void initialisePopupForMultiple(JTable table, int[] rows) {
		popupRows = new ArrayList<Integer>(rows.length);
		for (int row : rows) popupRows.add(row);
		popupTableModel = (HistogramTableModel)table.getModel();
		popupBucketNameString = null;
		onlyOneMenuItem.setText("Only Selected");
		allExceptMenuItem.setText("All except Selected");
		exploreMenuItem.setText("Explore: Selected");
		exploreMenuItem.setEnabled(false);
	}

	/**
	 * Keeps only buckets whose tally is above zero. The entry identifier is the model row index.
	 */
	private final RowFilter<HistogramTableModel<?>, Integer> hideZeroesRowFilter = new RowFilter<HistogramTableModel<?>, Integer>() {
		@Override
		public boolean include(Entry<? extends HistogramTableModel<?>, ? extends Integer> entry) {
			int row = entry.getIdentifier();
			Bucket b = entry.getModel().getBucket(row);
			int tally = b.getTallyCount();
			return (tally > 0);
		}
	};

	/**
	 * Applies the current zero-tally setting to all levels. When auto-sizing is on, it then
	 * recomputes each table's visible row count from the new filtered count and revalidates the
	 * card container.
	 */
	private void updateZeroTallyBucketsFilterInExploredHistos() {
		RowFilter<HistogramTableModel<?>, Integer> filter = getActiveZeroTallyBucketsFilter();
		for (ExploredHisto eh : rangeNameToExplored.values()) {
			eh.setZeroTallyBucketsFilter(filter);
		}
		if (autoSizeOnToggleShowZeroRows) {
			for (ExploredHisto eh : rangeNameToExplored.values()) {
				updateVisibleRowCount(eh.hTable);//ensure no scroll bars appear
			}
			contentPane.validate();
		}
	}

	private RowFilter<HistogramTableModel<?>, Integer> getActiveZeroTallyBucketsFilter() {
		// Returns null when the checkbox is clear. Both the toggle handler and
		// `addExploredHistoToContentPane` pass this same value to each level.
		return (hideZeroTallyBuckets.isSelected() ? hideZeroesRowFilter : null);
	}

	/**
	 * Fills the popup state for one row and enables Explore only when that row's model supports
	 * exploring it.
	 */
	private void initialisePopupForSingle(JTable table, int row) {
		popupRows = new ArrayList<Integer>(1);
		popupRows.add(row);
		popupTableModel = (HistogramTableModel)table.getModel();
		Bucket bucket = popupTableModel.getBucket(row);
		popupBucketNameString = bucket.getLabel();
		onlyOneMenuItem.setText("Only: "+popupBucketNameString);
		allExceptMenuItem.setText("All except: "+popupBucketNameString);
		exploreMenuItem.setText("Explore: "+popupBucketNameString);
		if (popupTableModel.isBucketExplorationSupported(row)) {
			exploreMenuItem.setEnabled(true);
		} else {
			exploreMenuItem.setEnabled(false);
		}
	}

	/**
	 * Registered on the model of every level. It ignores the source and passes no column model, so
	 * no column widths are copied on an ordinary choice change.
	 */
	private ChosenRowsChangedListener chosenRowsChangedListener = new ChosenRowsChangedListener() {
		@Override public void chosenRowsChanged(Object src, Set<Integer> addedRows, Set<Integer> removedRows) {
			handleChosenRowsChanged(null, addedRows, removedRows);
		}
	};
	
	/** The column in the data which this range is the distribution for */
	private final int columnBeingViewed;
	/**
	 * Also the name of the primary level, used as its combo entry and card key.
	 */
	private final String columnName;
	private final HistId idBeingViewed;

	/** If set, the column widths are initialised from the header and cell contents */
	private boolean autoInitialiseTableColumns = true;
	
	private PanelWithCentreControls histoPanel;

	/**
	 * Stored and applied only to the primary model's data store.
	 */
	private DataStoreRowFilter rowFilter;

	/**
	 * Set from `filterCheckBox`, which exists only on removeable panels. Otherwise it keeps its
	 * constructor value.
	 */
	private boolean filterActive;

	/**
	 * The one level that `removeExploredModelsFromContentPane` never discards.
	 */
	private ExploredHisto primaryExploredHisto;

	
	/**
	 * @param idBeingViewed the id of the data to get the distribution for.
	 * @param columnName
	 * @param removeable if true, a close button is added at the left end of the titlebar
	 * @param isFilterInitiallyActive
	 * @param histoController
	 * @param factory   used to create the histogram table model and to listen for model changes
	 */
	public HistogramPanel_1(HistId idBeingViewed, String columnName, boolean removeable, boolean isFilterInitiallyActive, HistoController histoController, HistogramFactory<TableModel, HistId> factory) {
		this.removeable = removeable;
		this.filterActive = isFilterInitiallyActive;
		this.columnName = columnName;
		this.idBeingViewed = idBeingViewed;
		this.columnBeingViewed = idBeingViewed.getColumn();
		this.histoController = histoController;
		this.panelName = idBeingViewed.getLabel();
		this.checkAllButton.setToolTipText("All rows");
		this.checkAllButton.setRolloverIcon(ImageStore.getIcon(ImageId.CHECK_ALL_SQUARE_FOCUS));
		this.checkAllButton.setRolloverEnabled(true);
		this.checkSelectedButton.setToolTipText("Only selected rows");
		this.checkSelectedButton.setRolloverIcon(ImageStore.getIcon(ImageId.CHECK_SELECTED_FOCUS));
		this.checkSelectedButton.setRolloverEnabled(true);
		this.checkUnselectedButton.setToolTipText("All except selected rows");
		this.checkUnselectedButton.setRolloverIcon(ImageStore.getIcon(ImageId.CHECK_UNSELECTED_FOCUS));
		this.checkUnselectedButton.setRolloverEnabled(true);
		// The "0" label is drawn struck through to show that checking it hides zero tallies.
		Font hideZerosFont = GuiUtil.getStrikeThroughFont(this.hideZeroTallyBuckets.getFont());
		this.hideZeroTallyBuckets.setFont(hideZerosFont);
		this.hideZeroTallyBuckets.setOpaque(false);
		this.hideZeroTallyBuckets.setToolTipText("Hide zero tallies");
		
		fixupButtonBorder(checkAllButton);
		fixupButtonBorder(checkSelectedButton);
		fixupButtonBorder(checkUnselectedButton);
		
		Box tlc = Box.createHorizontalBox();//Top-Left Controls
		Box trc = Box.createHorizontalBox();//Top-Right Controls
		
		// The filter toggle and the close button are built only for removeable panels.
		if (removeable) {
			filterCheckBox.setSelected(filterActive);
			filterCheckBox.setToolTipText(filterActive ? ACTIVE_FILTER_TOOLTIP : INACTIVE_FILTER_TOOLTIP);
			filterCheckBox.setIcon(ImageStore.getIcon(ImageId.FILTER_UNSELECTED));
			filterCheckBox.setSelectedIcon(ImageStore.getIcon(ImageId.FILTER_SELECTED));
			filterCheckBox.setRolloverIcon(ImageStore.getIcon(ImageId.FILTER_UNSELECTED_FOCUS));
			filterCheckBox.setRolloverSelectedIcon(ImageStore.getIcon(ImageId.FILTER_SELECTED_FOCUS));
			filterCheckBox.setBorderPaintedFlat(true);
			fixupButtonBorder(filterCheckBox);
			trc.add(filterCheckBox);
			filterCheckBox.addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent e) {
					filterActive = filterCheckBox.isSelected();
					filterCheckBox.setToolTipText(filterActive ? ACTIVE_FILTER_TOOLTIP : INACTIVE_FILTER_TOOLTIP);
					// Only the visible level is recounted. Other levels recount when they become
					// current through `handleChosenRowsChanged`.
					if (currentExploredHisto != null) currentExploredHisto.recount();
				}
			});
		}
		totalCountLabel.setToolTipText("Total of Tally");
		totalCountLabel.setEditable(false);
		totalCountLabel.setOpaque(false);
		totalCountLabel.setBorder(null);
		trc.add(totalCountLabel);
		
		JButton closeButton = null;
		if (removeable) {
			closeButton = new JButton(ImageStore.getIcon(ImageId.BLUE_CROSS));
			closeButton.setContentAreaFilled(false);
			closeButton.setFocusPainted(false);
			closeButton.setToolTipText("Close");
			closeButton.addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent e) {
					histoController.closeHistogramPane(HistogramPanel_1.this);
				}
			});
		}
		
		JLabel titleLabel = new JLabel(panelName);
		titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD));
		// The close button goes into the left box and the variable is then cleared. As a result,
		// `createPanelWithCentreControls` receives null and does not also install it as the titled
		// panel's own close button.
		if (closeButton != null) {
			tlc.add(closeButton);
			tlc.add(Box.createHorizontalStrut(4));
			closeButton = null;
		}
		tlc.add(titleLabel);
		tlc.add(Box.createHorizontalStrut(4));
		tlc.add(checkAllButton);
		tlc.add(checkSelectedButton);
		tlc.add(checkUnselectedButton);
		tlc.add(Box.createHorizontalStrut(4));
		tlc.add(hideZeroTallyBuckets);
		tlc.add(Box.createHorizontalGlue());
		
		exploredHistosCombo = new JComboBox(exploredHistosComboModel);
		exploredHistosCombo.setToolTipText("Choose exploration level");
		exploredHistosCombo.setEditable(false);
		// The primary level is the combo's first and initially selected entry.
		exploredHistosComboModel.addElement(this.columnName);
		exploredHistosComboModel.setSelectedItem(this.columnName);
		// Runs on user choices and also on programmatic selection changes, such as
		// `setSelectedItem` in `doExploreBucket`.
		exploredHistosCombo.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				doExploredHistoChanged();
			}
		});
		
		// After any model change in the factory, every exploration level except the primary is
		// discarded, later, once the table (told last) has seen the change that this refilters.
		factory.addModelChangeListener(new ChangeListener() {
			@Override public void stateChanged(ChangeEvent e) {
				SwingUtilities.invokeLater(() -> removeExploredModelsFromContentPane());
			}
		});

		histoTableModel = factory.createHistogramTableModel(idBeingViewed);
		// Starts with every bucket chosen, so the panel filters nothing until the user narrows the
		// choice.
		histoTableModel.setAllChosen();
		
		checkAllButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				currentExploredHisto.chooseAllRows();
			}
		});
		checkSelectedButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				currentExploredHisto.chooseOnlySelectedRows();
			}
		});
		checkUnselectedButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				currentExploredHisto.chooseAllExceptSelectedRows();
			}
		});

		// Both buttons start disabled because no table row is selected yet.
		checkSelectedButton.setEnabled(false);
		checkUnselectedButton.setEnabled(false);
		
		histoTable = createTable(histoTableModel, columnName);
		
		if (autoInitialiseTableColumns) {
			// Runs synchronously so preferred widths are set before the first layout. The returned
			// total is only printed.
			int totw = itcw(histoTable);
			System.out.println("Total histoTable width="+totw);
		}
		
		primaryExploredHisto = new ExploredHisto(columnName, histoTable, histoTableModel, checkSelectedButton, checkUnselectedButton, selectedActions);
		// `currentExploredHisto` must be set before any handler runs, because the choice buttons
		// dereference it.
		currentExploredHisto = primaryExploredHisto;
		addExploredHistoToContentPane(currentExploredHisto);
		
		initScrollPaneSize(currentExploredHisto);
		
		// Must precede `initPopupMenu`, which puts the combo into this panel's centre slot.
		histoPanel = createPanelWithCentreControls(tlc, closeButton, contentPane, trc);
		
		initPopupMenu();
	}

	/**
	 * A single border instance shared by every fixed-up button. Field initializers run before the
	 * constructor body, so it already exists when the constructor calls `fixupButtonBorder`.
	 */
	private Border buttonBorder = BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(), BorderFactory.createEmptyBorder(1, 1, 1, 1));
	
	private boolean autoSizeOnToggleShowZeroRows = true;

	public boolean isAutoSizeOnToggleShowZeroRows() {
		return autoSizeOnToggleShowZeroRows;
	}

	public void setAutoSizeOnToggleShowZeroRows(boolean autoSizeOnToggleShowZeroRows) {
		this.autoSizeOnToggleShowZeroRows = autoSizeOnToggleShowZeroRows;
	}

	/**
	 * Takes effect only at the next `updateVisibleRowCount`, for example when a table is created
	 * or zero rows are toggled. Values of 0 or less fall back to `DEFAULT_NROWS_PER_TABLE`.
	 */
	private int maxRowsPerHistogramTable = DEFAULT_NROWS_PER_TABLE;
	private static final int DEFAULT_NROWS_PER_TABLE = 10;
	/**
	 * Reassigned only in the constructor and in `handleChosenRowsChanged`, from the combo's
	 * selected name.
	 */
	private ExploredHisto currentExploredHisto;

	public void setMaxRowsPerHistogramTable(int n) {
		maxRowsPerHistogramTable = n;
	}

	public int getMaxRowsPerHistogramTable() {
		return maxRowsPerHistogramTable;
	}

	private void fixupButtonBorder(AbstractButton button) {
		button.setContentAreaFilled(false);
		button.setFocusPainted(false); // used to remove focus ring
		button.setBorder(buttonBorder);
	}

	@Override
	public HistogramTableModel<?> getCurrentlySelectedHistogramTableModel() {
		// Falls back to the primary model when no level is current. Otherwise it returns the
		// current level's model looked up by range name.
		return currentExploredHisto == null ? histoTableModel : rangeNameToExplored.get(currentExploredHisto.rangeName).hTableModel;
	}

	/**
	 * Wraps a `TitledPanel`. The centre slot stays empty unless `initPopupMenu` later supplies the
	 * exploration combo.
	 */
	protected PanelWithCentreControls createPanelWithCentreControls(Component top, Component closeButton, Component content, Component trc) {
		final TitledPanel tp = new TitledPanel();
		tp.setLeftDecoration(top);
		if (closeButton != null) {
			tp.setCloseButton(closeButton);
		}
		tp.setContentContainer(content);
		tp.setRightDecoration(trc);
		
		return new PanelWithCentreControls() {

			@Override
			public void setCentreControls(JComponent component) {
				tp.setCentreDecoration(component);
			}

			@Override
			public JComponent getPanelComponent() {
				return tp;
			}
		
		};
	}

	private void doExploredHistoChanged() {
		// The old table's column model is captured before `currentExploredHisto` is replaced, so
		// its widths can be copied onto the newly shown table.
		TableColumnModel oldTableColumnModel = currentExploredHisto.hTable.getColumnModel();
		String item = exploredHistosCombo.getSelectedItem().toString();
		
		if (DEBUG) System.out.println("actionPerformed: item="+item);
		cardLayout.show(contentPane, item);
		initScrollPaneSize(currentExploredHisto);
		handleChosenRowsChanged(oldTableColumnModel, null, null);
	}

	protected void handleChosenRowsChanged(TableColumnModel tcm, Set<Integer> addedRows, Set<Integer> removedRows) {
		// Falls back to the primary level's name if the combo does not exist yet.
		String selectedRangeName = (exploredHistosCombo == null ? columnName : exploredHistosCombo.getSelectedItem().toString());
		// This is null when the selected name has no level. The controller is still notified
		// below.
		currentExploredHisto = rangeNameToExplored.get(selectedRangeName);
		if (currentExploredHisto != null) {
			if (tcm != null) {
				applyColumnWidthsToTable(tcm, currentExploredHisto.hTable);
			}
			currentExploredHisto.updateButtonsFromSelectedTableRows();
			currentExploredHisto.recount();
		}
		this.histoController.filterSelectionChanged(this, columnBeingViewed, selectedRangeName);
	}

	/**
	 * Copies the old table's actual widths into the new table's preferred widths for the columns
	 * both share. For example, with 3 old and 4 new columns, only the first 3 are set.
	 */
	private void applyColumnWidthsToTable(TableColumnModel tcm, JTable table) {
		TableColumnModel table2ColumnModel = table.getColumnModel();
		int n = tcm.getColumnCount();
		n = Math.min(n, table2ColumnModel.getColumnCount());
		for (int i=0; i<n; i++) {
			table2ColumnModel.getColumn(i).setPreferredWidth(tcm.getColumn(i).getWidth());
		}
	}

	private void initPopupMenu() {
		popupMenu.add(onlyOneMenuItem);
		onlyOneMenuItem.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				doChooseRows(popupRows);
			}
		});
		
		popupMenu.add(allExceptMenuItem);
		allExceptMenuItem.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
					// Selection and lead are read before the model change and reapplied
					// afterwards, because a `JTable` can clear its selection when its model
					// reports a data change.
					ListSelectionModel lsm = currentExploredHisto.hTable.getSelectionModel();
					int leadIndex = lsm.getLeadSelectionIndex();
					int[] selectedRows = currentExploredHisto.hTable.getSelectedRows();
					currentExploredHisto.hTableModel.setChooseAllExcept(popupRows);
					restoreSelection(currentExploredHisto.hTable, leadIndex, selectedRows);
			}
		});
		
		// The default action of the popup is shown in bold
		JMenuItem focusedItem;
		
		// The combo and the Explore item are added only when some bucket can be explored. The
		// combo stays disabled until the first exploration enables it.
		if (histoTableModel.isAnyBucketExplorable()) {
			histoPanel.setCentreControls(exploredHistosCombo);
			exploredHistosCombo.setEnabled(false);
			popupMenu.add(exploreMenuItem);
			exploreMenuItem.addActionListener(new ActionListener() {
				@Override public void actionPerformed(ActionEvent e) {
					doExploreBucket();
				}
			});
			focusedItem = exploreMenuItem;
		} else {
			focusedItem = onlyOneMenuItem;
		}
		
		// The bold item is the one a double-click performs: explore when possible, otherwise
		// choose only that bucket.
		focusedItem.setFont(focusedItem.getFont().deriveFont(Font.BOLD));
		
		selectInTableMenuItem.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				doSelectInTable(true);
			}
		});
		unselectInTableMenuItem.addActionListener(new ActionListener() {
			@Override public void actionPerformed(ActionEvent e) {
				doSelectInTable(false);
			}
		});
		
		popupMenu.addSeparator();
		
		popupMenu.add(tickSelectedAction);
		popupMenu.add(untickSelectedAction);
		
		popupMenu.addSeparator();
		
		popupMenu.add(selectInTableMenuItem);
		popupMenu.add(unselectInTableMenuItem);
	}
	
	/**
	 * Walks every view row of the controller's table, maps it to a model row, reads the raw value
	 * from the current level's data store and tests it against each bucket in `popupRows`. The
	 * matching view rows are then added to or removed from that table's selection. A row matching
	 * two buckets is listed twice, which is harmless because selecting an interval again changes
	 * nothing.
	 */
	protected void doSelectInTable(boolean doSelect) {
		JTable filteredDataTable = histoController.getTableBeingFiltered();
		ListSelectionModel lsm = filteredDataTable.getSelectionModel();
		HistogramTableModel<?> hdtm = currentExploredHisto.hTableModel;
		int nRows = filteredDataTable.getRowCount();
		List<Integer> tempStore = new ArrayList<Integer>();
		for (int row=0; row<nRows; row++) {
			int modelRow = filteredDataTable.convertRowIndexToModel(row);
			if (modelRow >= 0) {
				Object rawValue = hdtm.getDataStore().getRawValueAt(modelRow);
				for (int bucketIndex : popupRows) {
					if (hdtm.isRawModelValueInBucketAt(rawValue, bucketIndex)) {
						tempStore.add(row);
					}
				}
			}
		}
		if (!tempStore.isEmpty()) {
			// Marks the updates as one adjusting batch so selection listeners can wait for the
			// final state instead of reacting to each row.
			lsm.setValueIsAdjusting(true);
			try {
				for (Integer rowI : tempStore) {
					if (doSelect) {
						lsm.addSelectionInterval(rowI, rowI);
					} else {
						lsm.removeSelectionInterval(rowI, rowI);
					}
				}
			} finally {
				lsm.setValueIsAdjusting(false);
			}
		}
	}

	/**
	 * Re-adds every saved row and then touches the saved lead with an add or remove that matches
	 * its current state. This moves the lead back to it without changing whether it is selected.
	 */
	protected void restoreSelection(JTable table, int leadIndex, int[] selectedRows) {
		ListSelectionModel lsm = table.getSelectionModel();
		lsm.setLeadSelectionIndex(leadIndex);
		for (int row : selectedRows) {
			lsm.addSelectionInterval(row, row);
		}
		if (lsm.isSelectedIndex(leadIndex)) {
			lsm.addSelectionInterval(leadIndex, leadIndex);
		} else {
			lsm.removeSelectionInterval(leadIndex, leadIndex);
		}
	}
	/**
	 * Schedules in the EventDispatchThread a process to optimise the widths of each
	 * table column.
	 * @param table a JTable with a TableModel installed
	 */
	private void initialiseTableColumnWidths(final JTable table) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override public void run() {
				itcw(table);
			}
		});
	}

	/**
	 * Initialise table column widths
	 * @param table
	 * @return the sum of the column pref widths
	 */
	private int itcw(final JTable table) {
		// Each column width is the larger of the header text width and the widest rendered cell,
		// with 10 used when both are 0. For example, a header of 40 px with cells up to 25 px
		// gives 40. Only view rows are measured, so hidden zero-tally rows do not count.
		int totalMaxw = 0;
		int nCols = table.getColumnCount();
		TableColumnModel tcm = table.getColumnModel();
		TableColumn column;
		TableCellRenderer headerRenderer;
		Component headerComponent;
		FontMetrics fm;
		JTableHeader header = table.getTableHeader();
		int maxCharsWidth;
		String text;
		for (int col=0; col<nCols; col++) {
			column = tcm.getColumn(col);
			// get header width
			headerRenderer = column.getHeaderRenderer();
			if (headerRenderer == null) {
				headerRenderer = header.getDefaultRenderer();
			}
			headerComponent = headerRenderer.getTableCellRendererComponent(table, column.getHeaderValue(), false, false, -1, col);
			fm = headerComponent.getFontMetrics(headerComponent.getFont());
			text = column.getHeaderValue().toString();
			maxCharsWidth = fm.charsWidth(text.toCharArray(), 0, text.length());
			// get max data cell width
			TableCellRenderer cellRenderer = column.getCellRenderer();
			if (cellRenderer == null) {
				cellRenderer = table.getDefaultRenderer(table.getColumnClass(col));
			}
			int maxRow = table.getRowCount();
			int maxdw = 0;
			Component dataRendererComponent;
			for (int row=0; row<maxRow; row++) {
				dataRendererComponent = cellRenderer.getTableCellRendererComponent(table, table.getValueAt(row, col), false, false, row, col);
				maxdw = Math.max(dataRendererComponent.getPreferredSize().width, maxdw);
			}
			
			// get the max of header and data cell
			int maxw = Math.max(maxCharsWidth, maxdw);
			
			maxw = (maxw <= 0 ? 10 : maxw);
			
			String colName = table.getColumnName(col);
			System.out.println("Maxw for "+colName+" (col="+col+"): hwid="+maxCharsWidth+", dwid="+maxdw+". Using max="+maxw);
			
			// set the column
			int w = maxw;
			// Column 1 (the bucket column) keeps its current preferred width, but its measured
			// width still counts in the returned total.
			if (col != 1) {
				column.setPreferredWidth(w);
			}
			totalMaxw += w;
		}
		return totalMaxw;
	}

	private void removeExploredModelsFromContentPane() {
		if (rangeNameToExplored != null) {
			// Obsolete levels are collected first because removing them also removes them from the
			// map. Doing that while iterating the map's values would fail with a
			// concurrent-modification error.
			List<ExploredHisto> obsolete = new ArrayList<ExploredHisto>();
			for (ExploredHisto eh : rangeNameToExplored.values()) {
				if (primaryExploredHisto != eh) {
					obsolete.add(eh);
				}
			}
			for (ExploredHisto eh : obsolete) {
				removeExploredHistoFromContentPane(eh);
			}
			// The combo drops the removed levels; losing a selected one selects the primary level.
			while (exploredHistosComboModel.getSize() > 1) exploredHistosComboModel.removeElementAt(1);
		}
	}

	/**
	 * Expects at least three columns: column 1 gets the bucket renderer and column 2 the tally
	 * renderer. The mouse listener, the copy handler and the row sorter are installed on every
	 * level's table the same way.
	 */
	protected JTable createTable(HistogramTableModel<?> htm, String tabName) {
		final JTable table2 = new JTable(htm);
		table2.setName(tabName);
		table2.getTableHeader().setReorderingAllowed(false);
		table2.addMouseListener(mouseListener);
		TableTransferHandler.initialiseForCopySelectAll(table2, true);
		table2.getColumnModel().getColumn(1).setCellRenderer(new BucketCellRenderer());
		final TableColumn column = table2.getColumnModel().getColumn(2);

		TableViewMonitor tableViewMonitor = new TableViewMonitor(table2);
		final TallyCellRenderer ccr = new TallyCellRenderer(tableViewMonitor);
		column.setCellRenderer(ccr);
		
		// Every table's tally renderer writes into the one shared total field. A null new value
		// clears the field, and otherwise it shows the renderer's total as a plain integer.
		ccr.addPropertyChangeListener("maxBucketCountChanged", new PropertyChangeListener() {
			NumberFormat nf = new DecimalFormat("#####");
			@Override public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getNewValue() == null) {
					totalCountLabel.setText("");
				} else {
					int count = ccr.getTotalBucketCount();
					String cstr = nf.format(count);
					totalCountLabel.setText(cstr);
				}
			}
		});
		// The sorter is what lets the zero-tally `RowFilter` hide rows and the view/model index
		// conversions work.
		table2.setRowSorter(new TableRowSorter<HistogramTableModel<?>>(htm));//autoCreateRowSorter=false by default
		updateVisibleRowCount(table2);
		return table2;
	}

	protected void updateVisibleRowCount(JTable table2) {
		// Shows the filtered row count capped at the maximum and never fewer than 2 rows. With a
		// maximum of 10, row counts of 25, 3 and 1 give 10, 3 and 2.
		int nRows = DEFAULT_NROWS_PER_TABLE;
		if (maxRowsPerHistogramTable > 0)
			nRows = Math.max(Math.min(maxRowsPerHistogramTable, table2.getRowCount()), 2);
		System.out.println("HistogramPanel.updateVisibleRowCount: " + table2.getName() + "  nRows=" + nRows +" rowCount="+table2.getRowCount());
		GuiUtil.setVisibleRowCount(table2, nRows);
	}

	private void initScrollPaneSize(ExploredHisto eh) {
	}

	@Override
	public String getPanelName() {return panelName;}
	
	/**
	 * Does nothing when no level is current. Otherwise it delegates to the array form.
	 */
	public void chooseBucketsContaining(Collection<?> values) {
		if (currentExploredHisto != null) {
			chooseBucketsContaining(values.toArray());
		}
	}
	/**
	 * A bucket is chosen if it contains any of the values, and the scan stops at the first match
	 * per bucket. If nothing matches, the existing choice is left unchanged.
	 */
	public void chooseBucketsContaining(Object[] values) {
		if (currentExploredHisto != null) {
			Set<Integer> rowsToChoose = new HashSet<Integer>();
			int row = currentExploredHisto.hTableModel.getRowCount();
			while (--row >= 0) {
				Bucket bucket = currentExploredHisto.hTableModel.getBucket(row);
				for (Object value : values) {
					if (bucket.contains(value)) {
						rowsToChoose.add(row);
						break;
					}
				}
			}
			if (!rowsToChoose.isEmpty()) {
				doChooseRows(new ArrayList<Integer>(rowsToChoose));
			}
		}
	}
	
	/**
	 * Chooses only the given model rows and keeps the table's selection and lead as they were.
	 */
	private void doChooseRows(List<Integer> rows) {
		ListSelectionModel lsm = currentExploredHisto.hTable.getSelectionModel();
		int leadIndex = lsm.getLeadSelectionIndex();
		int[] selectedRows = currentExploredHisto.hTable.getSelectedRows();
		currentExploredHisto.hTableModel.setChooseOnly(rows);
		restoreSelection(currentExploredHisto.hTable, leadIndex, selectedRows);
	}
	
	/**
	 * Creation is skipped when there is no single bucket label (a multi-row popup) or the label is
	 * already in the combo, which keeps range names unique. The child model is derived from the
	 * first popup row of the table that was clicked.
	 */
	private void doExploreBucket() {
		boolean tryCreateExplored = false;
		if (exploredHistosComboModel != null && popupBucketNameString != null) {
			tryCreateExplored = true;
		}
		if (tryCreateExplored && exploredHistosComboModel.getIndexOf(popupBucketNameString) >= 0) tryCreateExplored = false;
		if (tryCreateExplored) {
			HistogramTableModel<?> htm = popupTableModel.createFromRow(columnName, popupRows.get(0));
			if (popupBucketNameString == null) {
				popupBucketNameString = htm.getRangeName();
			}
			htm.setAllChosen();
			exploredHistosCombo.setEnabled(true);

			// Exploration levels below the selected one are discarded before adding the new one
			int selectedIndex = exploredHistosCombo.getSelectedIndex();
			int lastIndex = exploredHistosCombo.getItemCount() - 1;
			int nToRemove = lastIndex - selectedIndex;
			System.out.println("nToRemove="+nToRemove);
			if (nToRemove > 0) {
				System.out.println("Adding above bottom");
				while (lastIndex > selectedIndex) {
					System.out.println("\tremoving "+lastIndex);
					String rn = exploredHistosComboModel.getElementAt(lastIndex).toString();
					removeExploredHistoFromContentPane(rangeNameToExplored.get(rn));
					exploredHistosComboModel.removeElementAt(lastIndex);
					lastIndex--;
				}
			} else {
				System.out.println("Adding at bottom");
			}
			exploredHistosComboModel.addElement(popupBucketNameString);
			JTable histoTable = createTable(htm, popupBucketNameString);
			addExploredHistoToContentPane(new ExploredHisto(popupBucketNameString, histoTable, htm, checkSelectedButton, checkUnselectedButton, selectedActions));
			// Selecting the new entry fires the combo's action, which shows its card and makes it
			// the current level.
			exploredHistosCombo.setSelectedItem(popupBucketNameString);
		} else {
			System.out.println("Already added: "+popupBucketNameString);
		}
		histoPanel.getPanelComponent().revalidate();
	}

	/**
	 * Drops the level from the map and the card container, disposes it and stops listening to its
	 * model.
	 */
	private void removeExploredHistoFromContentPane(ExploredHisto eh) {
		rangeNameToExplored.remove(eh.rangeName);
		contentPane.remove(eh.scrollPane);
		eh.dispose();
		eh.hTableModel.removeChosenRowsChangedListener(chosenRowsChangedListener);
	}

	/**
	 * Registers the level by range name and listens for its choice changes. It also gives the
	 * level the current zero-tally filter so it matches the checkbox.
	 */
	private void addExploredHistoToContentPane(ExploredHisto eh) {
		rangeNameToExplored.put(eh.rangeName, eh);
		contentPane.add(eh.scrollPane, eh.rangeName);
		eh.hTableModel.addChosenRowsChangedListener(chosenRowsChangedListener);
		eh.setZeroTallyBucketsFilter(getActiveZeroTallyBucketsFilter());
	}

	@Override
	public Component getPanelComponent() {return histoPanel.getPanelComponent();}

	@Override
	public boolean isRemoveable() {return removeable;}
	
	@Override
	public int getColumnBeingViewed() {return columnBeingViewed;}
	
	@Override
	public HistId getIdBeingViewed() {return idBeingViewed;}
	
	@Override
	public boolean isValueContainedInSelectedFilters(Object value) {
		// Stays false when no level is current. Otherwise it reports whether the raw value falls
		// in a chosen bucket of the current level.
		boolean result = false;
		
		if (currentExploredHisto != null) {
			result = currentExploredHisto.hTableModel.isRawValueContainedInChosenRows(value);
		}
		
		return result;
	}

	/**
	 * A combo box used as a table header renderer. It returns itself for every cell and ignores
	 * the value, so it always shows the model's selected item.
	 */
	static class MyHeaderRenderer extends JComboBox implements TableCellRenderer {

		MyHeaderRenderer(DefaultComboBoxModel model) {
			super(model);
			this.setEditable(false);
		}

		@Override
		public String getName() {
			String x = super.getName();
			// Falls back to a fixed name when none has been set.
			if (x == null) x = "HistoRangeName.renderer";
			return x;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
			return this;
		}

	}

	@Override
	public String toString() {return histoTableModel.getRangeName();}

	@Override
	public void setDataStoreRowFilter(DataStoreRowFilter rowFilter) {
		this.rowFilter = rowFilter;
		// Only the primary model's data store receives the filter here.
		histoTableModel.getDataStore().setDataStoreRowFilter(this.rowFilter);
	}

	@Override
	public boolean isFilterActive() {
		return filterActive;
	}
}
