package net.privozo.util.histo.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import net.privozo.util.histo.HistogramFactory;
import net.privozo.util.histo.data.DataStoreRowFilter;
import net.privozo.util.histo.table.HistId;
import net.privozo.util.histo.table.HistIdStore;
import net.privozo.util.histo.table.HistogramTableModel;
import net.privozo.util.histo.table.TableModelHistogramFactory;

import org.apache.commons.collections15.Transformer;

/**
 * Defines a panel for controlling the filters that should be applied to a {@link JTable}. This is responsible for
 * recording the filters of the components that are active in the box, sending out any applicable events, and informing
 * the Rowfilter attached to the table.
 * <P>
 * {@link #updateActions(JTable, MouseEvent)} does hit-testing to find the {@link HistId}s relevant to a MouseEvent.
 *
 */
public class FilterControlPanel extends JPanel implements FilterControl {
	public static FilterControlPanel createForTable(JTable table) {
		TableModel model = table.getModel();
		HistIdStore histIdStore = new HistIdStore(model);
		histIdStore.populateFromUnusedModelColumns();

		HistogramFactory<TableModel, HistId> factory = new TableModelHistogramFactory(model, histIdStore);
		return new FilterControlPanel(factory, histIdStore, table, histIdStore.getInitialFilterHistIds());
	}

	/** if set, print messages to System.out */
	public static boolean DEBUG_ROWFILTER = Boolean.getBoolean(FilterControlPanel.class.getName() + ".DEBUG_ROWFILTER");

	/** if set, print messages to System.out */
	public static boolean DEBUG_DSRF = Boolean.getBoolean(FilterControlPanel.class.getName() + "DataStoreRowFilter.DEBUG_DSRF");

	/** if set, print messages to System.out */
	private static final boolean DEBUG = Boolean.getBoolean(FilterControlPanel.class.getName() + ".DEBUG");

	/**
	 * Panel names which are being debugged, or null to debug none. See also {@link #DEBUG_DSRF} for a more massive amount of
	 * data.
	 */
	public static Set<String> DEBUG_PANEL_NAMES;
	static {
		// The value is a comma-separated list whose entries are trimmed, with empty ones dropped,
		// so "a, ,b" yields {a, b}. Without the property the set stays null.
		String debugPanelNames = System.getProperty(FilterControlPanel.class.getName() + ".DEBUG_PANEL_NAMES");
		if (debugPanelNames != null) {
			Set<String> resultStrings = new HashSet<String>();
			for (String str : debugPanelNames.split(",")) {
				str = str.trim();
				if (str.length() > 0) {
					resultStrings.add(str);
				}
			}
			DEBUG_PANEL_NAMES = resultStrings;
		}
	}

	private final HistoController histoController = new HistoController() {

		private boolean debug = false;

		@Override
		public JTable getTableBeingFiltered() {
			return tableBeingFiltered;
		}

		@Override
		public void closeHistogramPane(HistogramPanel histoPane) {
			HistId histId = histoPane.getIdBeingViewed();
			closeHistoPaneInternal(histId, true);
		}

		@Override
		public void filterSelectionChanged(HistogramPanel histoPane, int colIndexBeingViewed, String filterName) {
			if (debug) {
				StringBuilder sb = new StringBuilder("filterSelectionChanged in ");
				sb.append(histoPane.getPanelName());
				sb.append(" column=").append(colIndexBeingViewed);
				System.out.println(sb);
			}
			// The mode is taken from the radio button at the time the selection changes.
			handleFilterSelectionChanged(histoPane, andOption.isSelected());
		}

		@Override
		public JTable createJTable(TableModel tablemodel) {
			return FilterControlPanel.this.createJTable(tablemodel);
		}

	};

	private static final boolean INITIAL_AND_MODE = true;

	/**
	 * Indicates whether we are in AND mode or OR mode. In AND mode, rows must match ALL filters that are present; in OR mode,
	 * rows must match AT LEAST ONE filter. Initially, we are in AND mode.
	 */
	private boolean andMode = INITIAL_AND_MODE;

	private JLabel applyLabel = new JLabel("Apply:");
	private final JRadioButton andOption = new JRadioButton("All", INITIAL_AND_MODE);
	private final JRadioButton orOption = new JRadioButton("Any", !INITIAL_AND_MODE);
	{
		applyLabel.setToolTipText("Apply ALL or ANY filters");
		andOption.setToolTipText("Show rows with values in all chosen filter groups");
		orOption.setToolTipText("Show rows with values in any chosen filter groups");
	}

	/**
	 * Just a list of all the components which are related to "applying," and which therefore we may want to enable/disable
	 * together.
	 */
	private final JComponent[] applyComponents = { applyLabel, andOption, orOption };

	/**
	 * The RowFilter which governs which rows will be shown by the JTable. This consults with the underlying HistoModel(s) to
	 * apply the user's choices.
	 */
	private final RowFilter<TableModel, Integer> rowFilter = new RowFilter<TableModel, Integer>() {

		@Override
		public boolean include(Entry<? extends TableModel, ? extends Integer> entry) {
			final Integer row = entry.getIdentifier();
			final TableModel model = entry.getModel();
			Transformer<Integer, Object> atT = new Transformer<Integer, Object>() {
				@Override
				public Object transform(Integer col) {
					// row is a model row index, and col is a model column supplied by each panel.
					return model.getValueAt(row, col);
				}
			};

			/*
			 * The starting value, unless the override filter decides otherwise:
			 * 
			 * With no filters, or in AND mode, the row defaults to (true) include. In OR mode with filters present, the default is
			 * exclude (false).
			 */
			boolean include;
			// These starting values must match getInitialInclude() when no override is set. When
			// an override is present, it decides the starting value instead.
			if (histoPanelStack.isEmpty()) {
				include = overrideFilter == null ? true : overrideFilter.include(entry);
			} else if (andMode) {
				include = overrideFilter == null ? true : overrideFilter.include(entry);
			} else {
				include = overrideFilter == null ? false : overrideFilter.include(entry);
			}

			return checkFilter(include, atT);
		}
	};

	/**
	 * Listener that re-applies our RowFilter when the table's rowSorter is replaced.
	 */
	private final PropertyChangeListener rowSorterPropertyChangeListener = new PropertyChangeListener() {
		@Override
		public void propertyChange(PropertyChangeEvent propertyChangeEvent) {
			@SuppressWarnings("unchecked")
			RowSorter<TableModel> newRowSorter = (RowSorter<TableModel>) propertyChangeEvent.getNewValue();
			if (newRowSorter != null) {
				// The replacing sorter gets our rowFilter so filtering survives a later
				// setRowSorter call, and any filter it carried is replaced. A sorter of any other
				// type is left without our filter.
				if (newRowSorter instanceof TableRowSorter<?>) {
					System.err.println("FilterControlPanel-Warning: over-riding existing rowFilter in changed rowSorter");
					rowSorter = (TableRowSorter<TableModel>) newRowSorter;
					rowSorter.setRowFilter(rowFilter);
				} else {
					System.err.println("FilterControlPanel-Warning: new rowSorter is not an instance of TableRowSorter");
				}
			}
		}
	};

	/**
	 * Panel which is used to hold all histogram panels and do appropriate box layout.
	 */
	private final HistogramBoxPanel histogramBoxPanel = new HistogramBoxPanel();

	/**
	 * Table that is being filtered via this controller.
	 */
	private final JTable tableBeingFiltered;

	/**
	 * RowSorter which records and accomplishes our filtering functions on the table.
	 */
	public TableRowSorter<TableModel> rowSorter;

	/**
	 * A mapping of HistoPanels, by HistIDs, used for keeping track of all those that are active (being displayed).
	 */
	private final Map<HistId, HistogramPanel> histoPaneById = new HashMap<HistId, HistogramPanel>();

	/**
	 * A stack of currently-selected histogram panels which are applying filters to the table.
	 */
	private final LinkedList<HistogramPanel> histoPanelStack = new LinkedList<HistogramPanel>();

	/**
	 * Storage of all HistIds to be made available.
	 */
	private final HistIdStore histIdStore;

	/**
	 * Factory used to create HistogramTableModels for the HistogramPanels.
	 */
	private final HistogramFactory<TableModel, HistId> factory;

	/**
	 * Model for our availableHistIdsCombo.
	 */
	private final HistIdComboBoxModel availableHistIdsModel;

	/**
	 * Combo box from which we allow users to select the Filters that they want to apply to the table.
	 */
	private final JComboBox availableHistIdsCombo;

	public FilterControlPanel(HistogramFactory<TableModel, HistId> factory, HistIdStore histIdStore, JTable tableBeingFiltered,
			HistId[] initialFilterHistIds) {
		this(factory, histIdStore, tableBeingFiltered, initialFilterHistIds, null);
	}

	public FilterControlPanel(HistogramFactory<TableModel, HistId> factory, HistIdStore histIdStore, JTable tableBeingFiltered,
			HistId[] initialFilterHistIds, JComponent rightComponent) {
		super(new BorderLayout());
		this.factory = factory;
		this.histIdStore = histIdStore;

		this.tableBeingFiltered = tableBeingFiltered;

		// The store's column indices are model indices of this table, so the table and the store
		// must share one model instance.
		if (tableBeingFiltered.getModel() != histIdStore.getTableModel()) {
			throw new IllegalArgumentException("model mismatch");
		}
		availableHistIdsModel = new HistIdComboBoxModel("-- Add Filter --", "-- All in use --", this.histIdStore.getAllHistIds(),
				this.tableBeingFiltered);
		availableHistIdsModel.addPropertyChangeListener("noLongerAvailable", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				Set<HistId> goingAway = (Set<HistId>) evt.getNewValue();
				for (HistId histId : goingAway) {
					// Passing false skips setInactive, because the combo model is the source of
					// this removal.
					closeHistoPaneInternal(histId, false);
				}
			}
		});

		/**
		 * Create a combo box which will show the available filters for this table.
		 */
		this.availableHistIdsCombo = new JComboBox(availableHistIdsModel);

		// The apply controls start disabled, and HistogramBoxPanel enables them once two panels
		// are shown.
		setApplyControlsEnabled(false);

		/**
		 * Set up and Or
		 */
		ButtonGroup bg = new ButtonGroup();
		bg.add(andOption);
		bg.add(orOption);
		andOption.setSelected(andMode);

		ActionListener bhandler = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				FilterControlPanel.this.andMode = andOption.isSelected();
				// Passing the stack size recounts every panel, because a change of mode affects
				// all the counts.
				rowSorterAllRowsChanged(histoPanelStack.size());
			}
		};

		andOption.addActionListener(bhandler);
		orOption.addActionListener(bhandler);

		Box northControls = Box.createHorizontalBox();
		northControls.add(Box.createHorizontalStrut(4));
		northControls.add(andOption);
		northControls.add(Box.createHorizontalStrut(10));
		northControls.add(orOption);
		northControls.add(Box.createHorizontalStrut(10));
		northControls.add(availableHistIdsCombo);
		if (rightComponent != null) {
			northControls.add(Box.createHorizontalGlue());
			northControls.add(rightComponent);
		}

		northControls.add(Box.createHorizontalGlue());
		add(northControls, BorderLayout.NORTH);

		/*
		 * To prevent the categorical-filter panels from growing unmanagebly large, we put them inside a panel that has a
		 * scrollbar.
		 */
		JScrollPane scrollPane = new JScrollPane(histogramBoxPanel, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS,
				JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		add(scrollPane, BorderLayout.CENTER);

		establishRowSorterOnTable();

		Set<HistId> initialHistIds = addInitialFilters(initialFilterHistIds);
		availableHistIdsModel.setInitiallyActive(initialHistIds);

		availableHistIdsCombo.setToolTipText("Click to display the list of available filters");
		availableHistIdsCombo.setEditable(false);
		availableHistIdsCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Object selectedItem = availableHistIdsCombo.getSelectedItem();
				// The combo model also holds the placeholder strings, and this check ignores them.
				// Choosing an id that is already shown returns its existing panel.
				if (selectedItem != null && HistId.class.isAssignableFrom(selectedItem.getClass())) {
					try {
						addHistoPanel((HistId) selectedItem);
					} catch (ClassCastException ex) {
						// A ClassCastException is shown to the user in a dialog instead of
						// escaping the Swing event handler.
						ex.printStackTrace();
						JOptionPane.showMessageDialog(FilterControlPanel.this, "Perhaps make " + selectedItem.getClass().getName()
								+ " be Comparable?\n" + ex.getMessage(), "Internal Error", JOptionPane.ERROR_MESSAGE);
					}
				}
			}
		});
	}

	public HistogramFactory<TableModel, HistId> getHistogramFactory() {
		return factory;
	}

	private Set<HistId> addInitialFilters(HistId[] initialFilterHistIds) {
		Set<HistId> initialIds = new HashSet<HistId>();
		if (initialFilterHistIds != null) {
			// Despite its name, first is false only for the first id, so that panel is created
			// inactive and the rest active. Duplicate ids are skipped, and no events are fired for
			// initial panels.
			boolean first = false;
			for (HistId histId : initialFilterHistIds) {
				if (!initialIds.contains(histId)) {
					initialIds.add(histId);
					// the first one is added inactive, the rest active
					addHistoPanelInternal(histId, false, first);
					first = true;
				}
			}
		}
		return initialIds;
	}

	/**
	 * Finds or creates a {@link TableRowSorter} for the table being filtered, and sets our {@link #rowFilter} on it.
	 */
	@SuppressWarnings("unchecked")
	private void establishRowSorterOnTable() {
		RowSorter<?> existingRowSorter = tableBeingFiltered.getRowSorter();
		// An existing sorter must be a TableRowSorter, because any other RowSorter type fails this
		// cast.
		rowSorter = (TableRowSorter<TableModel>) existingRowSorter;
		if (rowSorter == null) {
			// The sorter is built on the table's model, which the constructor has checked is the
			// store's model.
			rowSorter = new TableRowSorter<TableModel>(tableBeingFiltered.getModel());
			tableBeingFiltered.setRowSorter(rowSorter);
		}

		if (rowSorter.getRowFilter() != null) {
			System.err.println("Warning: over-riding existing rowFilter");
		}
		rowSorter.setRowFilter(rowFilter);

		// Check for any subsequent row sorter replacement ===========================
		tableBeingFiltered.addPropertyChangeListener("rowSorter", rowSorterPropertyChangeListener);
	}

	/**
	 * Create the proper type of JTable to hold the histogram.
	 */
	protected JTable createJTable(TableModel histoModel) {
		return new JTable(histoModel);
	}

	/**
	 * Finds the filters for the model column under the mouse: those that can be removed and those not yet shown.
	 */
	public FilterActionUpdateResult updateActions(JTable table, MouseEvent me) {
		FilterActionUpdateResult filterActionUpdateResult = null;

		Point p = me.getPoint();
		// columnAtPoint returns -1 when the point is outside every column.
		int viewCol = table.columnAtPoint(p);
		if (viewCol >= 0) {
			// The index is converted because view columns may be reordered, while the store is
			// keyed by model column.
			int modelCol = table.convertColumnIndexToModel(viewCol);
			if (modelCol >= 0) {
				Set<HistId> idsForColumn = this.histIdStore.getIdsForColumn(modelCol);
				if (idsForColumn != null) {
					List<HistId> removeableIds = new ArrayList<HistId>();
					List<HistId> unavailableIds = new ArrayList<HistId>();
					for (HistId histId : idsForColumn) {
						HistogramPanel histoPanel = this.getHistogramPanelForId(histId);
						// An id with no panel is offered for adding. A shown panel is offered for
						// removal only if it is removable.
						if (histoPanel == null) {
							unavailableIds.add(histId);
						} else if (histoPanel.isRemoveable()) {
							removeableIds.add(histId);
						}
					}

					if (!removeableIds.isEmpty() || !unavailableIds.isEmpty()) {
						// Sorting requires the HistId values to be mutually comparable.
						Collections.sort(removeableIds);
						Collections.sort(unavailableIds);
						filterActionUpdateResult = new FilterActionUpdateResult(this, modelCol, removeableIds, unavailableIds);
					}
				}
			}
		}
		// This is null when the point is not on a column, the column has no ids, or none of its
		// ids can be added or removed.
		return filterActionUpdateResult;
	}

	/**
	 * Enable or disable all of the Apply-related items in the top of the panel.
	 * 
	 * @param enabled The desired state.
	 */
	private void setApplyControlsEnabled(boolean enabled) {
		for (JComponent component : applyComponents) {
			component.setEnabled(enabled);
		}
	}

	/**
	 * Show the given histogram in our list. If it's already being viewed, returns the associated HistogramPanel, else creates
	 * and returns a new HistogramPanel.
	 * 
	 * @param histId
	 * @return the given (or new) HistogramPanel
	 */
	@Override
	public HistogramPanel addHistoPanel(HistId histId) {
		HistogramPanel histoPane = getHistogramPanelForId(histId);
		if (histoPane == null) {
			histoPane = addHistoPanelInternal(histId, true, true);
		}
		return histoPane;
	}

	@Override
	public void closeHistoPane(HistId hId) {
		closeHistoPaneInternal(hId, true);
	}

	private HistogramPanel addHistoPanelInternal(HistId histId, boolean fireEvent, boolean isActive) {

		HistogramPanel histoPane = createHistogramPanel(histId, fireEvent, isActive);

		histogramBoxPanel.addHistoPanel(histoPane.getPanelComponent());

		availableHistIdsModel.setActive(histId);

		fireHistogramPanelAdded(tableBeingFiltered, histoPane);
		return histoPane;
	}

	private void closeHistoPaneInternal(HistId histId, boolean fireEvent) {

		HistogramPanel histo = getHistogramPanelForId(histId);
		if (histo == null) {
			return;
		}

		histogramBoxPanel.removeHistoPanel(histo.getPanelComponent());

		HistogramPanel hp = getHistogramPanelForId(histId);
		// The index must be taken before the panel leaves the stack. The newer panels at indices 0
		// to index-1 keep their positions after the removal, and they are the ones recounted.
		int index = histoPanelStack.indexOf(hp);
		histoPanelStack.remove(hp);
		histId = hp.getIdBeingViewed();
		histoPaneById.remove(histId);

		// Panels closed from the combo model's "noLongerAvailable" event arrive with fireEvent
		// false, so the model is not updated twice.
		if (fireEvent) {
			availableHistIdsModel.setInactive(histId);
		}

		rowSorterAllRowsChanged(index);

		fireHistogramPanelRemoved(histo);
	};

	public int getNumberOfHistograms() {
		return histoPanelStack.size();
	}

	public RowFilter<TableModel, Integer> getRowFilter() {
		return rowFilter;
	}

	/*
	 * ================================================================================================================= Nested Classes
	 * =================================================================================================================
	 */

	class HistogramBoxPanel extends JPanel {

		/**
		 * Count of how many histogram panes are being displayed in this container at the moment.
		 */
		private int nHistoPanes = 0;

		HistogramBoxPanel() {
			// BoxLayout needs a reference to this container, which cannot be used in the super
			// call, so the layout is set afterwards.
			super(null);
			setOpaque(false);

			this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
			// The glue always stays last. Panels are inserted before it at index nHistoPanes, so
			// they fill from the top in the order added, oldest first.
			add(Box.createVerticalGlue());
			setBackground(Color.GREEN);
		}

		/**
		 * Remove the given component (actually a JPanel) containing said histogram.
		 * 
		 * @param histoPaneComponent
		 */
		public void removeHistoPanel(Component histoPaneComponent) {
			remove(histoPaneComponent);
			nHistoPanes--;
			// If one or no components are left, disable apply; then redraw self
			if (nHistoPanes <= 1) {
				setApplyControlsEnabled(false); // Can't "And" or "Or" a single item
			}

			revalidate();
			repaint();
		}

		/**
		 * Add a new histogram panel.
		 * 
		 * @param histoPaneComponent
		 */
		public void addHistoPanel(Component histoPaneComponent) {
			add(histoPaneComponent, nHistoPanes);
			nHistoPanes++;

			// If 2nd component, enable apply
			if (nHistoPanes == 2) {
				// Apply is enabled exactly when the count reaches 2, which matches the disable at
				// 1 or fewer.
				setApplyControlsEnabled(true);
			}

			// Allow layout to run again giving proper sizes, and re-draw.
			revalidate();
			repaint();
		}

	}

	/*
	 * ================================================================================================================= EVENT HANDLING
	 * =================================================================================================================
	 */

	private final EventListenerList listenerList = new EventListenerList();
	private RowFilter<? super TableModel, ? super Integer> overrideFilter;

	@Override
	public void addFilterControlListener(FilterControlListener l) {
		listenerList.add(FilterControlListener.class, l);
	}

	@Override
	public void removeFilterControlListener(FilterControlListener l) {
		listenerList.remove(FilterControlListener.class, l);
	}

	private ChangeEvent event;

	/**
	 * Notify the listeners of the given change
	 * 
	 * @param histoPanesBelow The histogram panels which are below the one that was changed.
	 */
	protected void fireFiltersChanged(List<HistogramPanel> histoPanesBelow) {
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying those
		// that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			// EventListenerList stores (class, listener) pairs, hence the step of 2 starting from
			// the last pair.
			if (listeners[i] == FilterControlListener.class) {
				if (event == null) {
					event = new ChangeEvent(this);
				}
				((FilterControlListener) listeners[i + 1]).filtersChanged(this, histoPanesBelow);
			}
		}
	}

	protected void fireHistogramPanelAdded(JTable tableBeingViewed, HistogramPanel panelAdded) {
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying those
		// that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == FilterControlListener.class) {
				if (event == null) {
					event = new ChangeEvent(this);
				}
				((FilterControlListener) listeners[i + 1]).histogramPanelAdded(this, tableBeingViewed, panelAdded);
			}
		}
	}

	protected void fireHistogramPanelRemoved(HistogramPanel panelRemoved) {
		Object[] listeners = listenerList.getListenerList();
		// Process the listeners last to first, notifying those
		// that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == FilterControlListener.class) {
				if (event == null) {
					event = new ChangeEvent(this);
				}
				((FilterControlListener) listeners[i + 1]).histogramPanelRemoved(this, tableBeingFiltered, panelRemoved);
			}
		}
	}

	private void handleFilterSelectionChanged(HistogramPanel histogramPanel, boolean andMode) {

		// Position of the changed panel in the stack
		int updateToThisIndex = histoPanelStack.indexOf(histogramPanel);
		// A closed panel, no longer in the stack, still hears of table edits and filters nothing.
		if (updateToThisIndex < 0) {
			return;
		}

		// The mode is stored here so that the rowFilter and the DataStoreRowFilters see the radio
		// button state at the time of the change.
		this.andMode = andMode;

		// Actually cause the rowFilter to update itself
		rowSorterAllRowsChanged(updateToThisIndex);
		repaint(); // Show the changes in the GUI

	}

	/**
	 * Call allRowsChanged on the rowSorter, then recount the histogram panels before the changed one in the stack and notify
	 * the listeners.
	 * 
	 * @param updateToThisIndex The 0-based index of the filter that was changed; panels before this index are recounted.
	 */
	private void rowSorterAllRowsChanged(int updateToThisIndex) {
		rowSorter.allRowsChanged();
		// The panels before the changed index are the newer ones, whose counts depend on it. With
		// [C, B, A] and B changed (index 1), only C is recounted. Passing the stack size recounts
		// every panel.
		List<HistogramPanel> histoPanesBelow = histoPanelStack.subList(0, updateToThisIndex);
		if (DEBUG)
			System.out.println("FCP.CTI.rowSorterAllRowsChanged: updateToThisIndex=" + updateToThisIndex + ", sublist: "
					+ histoPanesBelow);
		for (HistogramPanel histoPanel : histoPanesBelow) {
			HistogramTableModel histoModel = histoPanel.getCurrentlySelectedHistogramTableModel();
			histoModel.recount();
		}

		fireFiltersChanged(histoPanesBelow);
	}

	/*
	 * ================================================================================================================= Utility Methods
	 * =================================================================================================================
	 */

	public HistogramPanel getHistogramPanelForId(HistId hId) {
		return this.histoPaneById.get(hId);
	}

	/**
	 * Create a new histogram panel and push it onto the stack of histogram panels.
	 */
	private HistogramPanel createHistogramPanel(HistId histId, boolean fireEvent, boolean setActive) {

		@SuppressWarnings("boxing")
		int modelCol = histId.getColumn();
		// The model column's name becomes the panel's ident.
		String ident = tableBeingFiltered.getModel().getColumnName(modelCol);

		HistogramPanel histoPane;
		// The system property USE_HISTOGRAMPANEL_2 chooses the panel implementation, and it is
		// read again for every new panel.
		if (Boolean.getBoolean("USE_HISTOGRAMPANEL_2")) {
			histoPane = new HistogramPanel_2(histId, ident, fireEvent, setActive, this.histoController, factory);
		} else {
			histoPane = new HistogramPanel_1(histId, ident, fireEvent, setActive, this.histoController, factory);
		}

		// push adds at the head, so index 0 is always the newest panel and the last index the
		// oldest. Adding A, then B, then C gives the stack [C, B, A].
		histoPanelStack.push(histoPane);

		histoPaneById.put(histId, histoPane);

		// The filter is set after the push, so the panel is already in the stack when its filter
		// looks itself up.
		histoPane.setDataStoreRowFilter(new DataStoreRowFilterImpl(histoPane));

		return histoPane;
	}

	private class DataStoreRowFilterImpl implements DataStoreRowFilter {

		private boolean debug;

		DataStoreRowFilterImpl(HistogramPanel histoPane) {
			this.histoPane = histoPane;

			// Per-panel debug output is on when the panel's name is listed in DEBUG_PANEL_NAMES.
			this.debug = DEBUG_PANEL_NAMES != null ? DEBUG_PANEL_NAMES.contains(this.histoPane.getPanelName()) : false;
		}

		private final HistogramPanel histoPane;

		@Override
		public boolean isActive() {
			return histoPane.isFilterActive();
		}

		@Override
		public boolean shouldInclude(int row) {

			boolean result = true; // Default to include row
			int nStack = histoPanelStack.size();
			int startIndex = histoPanelStack.indexOf(histoPane);

			// Skip it if we can't find the current histoPane, or there's nothing to do
			if (startIndex < 0) {
				if (debug) {
					System.out.println("FCP-DSRF." + histoPane.getPanelName() + ": returning true, startIndex=" + startIndex);
				}
			} else if (startIndex + 1 >= nStack) {
				if (debug) {
					System.out.println("FCP-DSRF." + histoPane.getPanelName() + ": returning true, startIndex=" + startIndex);
				}
			} else { // have items remaining
				// Only panels added before this one are consulted, so each panel counts just the
				// rows that pass the older filters. With [C, B, A], C checks B and A, B checks
				// only A, and A checks nothing.
				List<HistogramPanel> itemsBelow = histoPanelStack.subList(startIndex + 1, nStack);
				if (itemsBelow.isEmpty()) {
					if (debug) {
						System.out.println("FCP-DSRF." + histoPane.getPanelName() + ": returning true, empty sublist");
					}
				} else {

					try {
						Map<String, Object> map = new LinkedHashMap<String, Object>();
						HistogramPanel histogramPanelThatCausedExclusion = null;
						Object exitValue = null;

						// The row must be among the chosen values of every older panel. The first
						// miss excludes it and stops the loop.
						if (andMode) {
							/*
							 * Goes through the sublist of histogramPanels, for which the row must be included in EVERY ONE; if not,
							 * it is removed by returning false.
							 */

							result = true;
							for (HistogramPanel hp : itemsBelow) {
								HistogramTableModel hpModel = hp.getCurrentlySelectedHistogramTableModel();
								Object value = hpModel.getDataStore().getRawValueAt(row);
								map.put(hp.getPanelName(), value);
								if (!hpModel.isRawValueContainedInChosenRows(value)) {
									result = false;
									histogramPanelThatCausedExclusion = hp;
									exitValue = value;
									break;
								}
							}

						} else {
							/*
							 * Goes through the sublist of histogramPanels, for which the row must be included by ANY ONE, or
							 * removed by returning false if not in any.
							 */
							result = false;
							// The first older panel that contains the value includes the row. If
							// none does, the row stays excluded.
							for (HistogramPanel hp : itemsBelow) {
								HistogramTableModel hpModel = hp.getCurrentlySelectedHistogramTableModel();
								Object value = hpModel.getDataStore().getRawValueAt(row);
								map.put(hp.getPanelName(), value);
								if (hpModel.isRawValueContainedInChosenRows(value)) {
									result = true;
									histogramPanelThatCausedExclusion = hp;
									exitValue = value;
									break;
								}
							}
						}
						if (debug) {
							StringBuilder sb = new StringBuilder("FCP-DSRF:");
							sb.append(andMode ? "AND-" : "OR-");
							sb.append(histoPane.getPanelName());
							if (histogramPanelThatCausedExclusion != null) {
								sb.append(".").append(histogramPanelThatCausedExclusion.getPanelName());
								sb.append(" exitValue=").append(exitValue);
							}
							sb.append(": returning ").append(result).append(" at row=").append(row);
							if (map.isEmpty()) {
								sb.append("\n\tNo checked values");
							} else {
								for (Map.Entry<String, Object> entry : map.entrySet()) {
									sb.append("\n\t");
									sb.append(entry.getKey()).append("->").append(entry.getValue());
								}
							}
							System.out.println(sb);
						}

					} catch (ConcurrentModificationException ex) {
						// A change to the stack during this iteration is logged, and the current
						// result is returned instead of the exception propagating.
						System.err.println("======== FCP-DSRF." + histoPane.getPanelName() + ": DataStoreRowFilter.shouldInclude(tm,"
								+ row + ")");
						ex.printStackTrace();
					}
				}
			}

			if (DEBUG_DSRF) {
				System.out.println("=== FCP.DataStoreRowFilter[" + histoPane.getPanelName() + "] shouldInclude(" + row + ")="
						+ result);
			}
			return result;
		}

	}

	public void setOverrideFilter(RowFilter<? extends TableModel, ? extends Integer> overrideFilter) {
		this.overrideFilter = (RowFilter<? super TableModel, ? super Integer>) overrideFilter;
		// This only refilters the table. Panel counts are not recounted and listeners are not
		// notified, unlike rowSorterAllRowsChanged.
		rowSorter.allRowsChanged();
	}

	public boolean getInitialInclude() {
		// This is the same default the rowFilter uses without an override: true with no panels or
		// in AND mode, false in OR mode.
		return histoPanelStack.isEmpty() ? true : andMode ? true : false;
	}

	/**
	 * 
	 * @param include Indicates whether the row should be included by specific argument-constraints.
	 * @param atT Gives the row's value for a model column.
	 * @return whether the row is to be shown
	 */
	public boolean checkFilter(boolean include, Transformer<Integer, Object> atT) {
		/*
		 * Do our own filtering with the histoModels' sets of active IDs
		 */
		if (histoPanelStack.isEmpty()) {
			/*
			 * No further logic can be applied if there are no filters.
			 */
			return include;
		}

		if (andMode) {
			/*
			 * The row is included only if the code-defined filters include it AND every histogram contains the value.
			 */
			if (!include) {
				return false;
			}
			for (HistogramPanel histogramPanel : histoPanelStack) {
				// for this row in the current column, get the corresponding value, e.g. FishId.
				Object value = atT.transform(histogramPanel.getColumnBeingViewed());

				/*
				 * If any one of the histoPanes does NOT have the specified value displayed, then this row ISN'T included.
				 */
				if (!histogramPanel.isValueContainedInSelectedFilters(value)) {
					return false;
				}
			}
			// If every filterPanel supplied a matching value, then return true.
			return true;

		} else {
			/*
			 * Overall, or means that if the code-defined filters decide that the row should show, there's NO need to apply it to any
			 * histoPanes. Else if ONE of them has it, consider it included.
			 */
			if (include) {
				return true;
			}
			for (HistogramPanel histogramPanel : histoPanelStack) {
				// for this row in the current column, get the corresponding value, e.g. FishId.
				Object value = atT.transform(histogramPanel.getColumnBeingViewed());

				if (histogramPanel.isValueContainedInSelectedFilters(value)) {
					return true;
				}
			}
		}
		// No histoPane contains the value.
		return false;
	}
}
