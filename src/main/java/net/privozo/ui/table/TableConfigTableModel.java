package net.privozo.ui.table;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.commons.collections15.Transformer;

/**
 *
 * Table model used to configure which columns of a JTable are displayed.
 * 
 * Each row represents one TableColumn of the target table, with a "selected" flag and the column's header name.
 * A cached list of all columns in the associated table is maintained along with a set of the currently selected 
 * columns. Changes are only applied to the target table when {@link #applyActiveToTargetTable()} is called.
 * 
 * Columns for which the "why can't deselect" transformer returns a non-null reason are not editable and are
 * never removed from the target table.
 *
 */
public class TableConfigTableModel extends AbstractTableModel {
    
    /**
     * Model column indices of this table: 0 holds the checkbox, 1 holds the header name.
     */
    public static final int COLUMN_SELECTED     = 0;
    public static final int COLUMN_NAME         = 1;
    
    /**
     * Default rule, under which every column may be deselected.
     */
    private static final Transformer<Integer, String> ALWAYS_NULL_WHY_CANT_DESELECT = new Transformer<Integer, String>() {
        @Override
        public String transform(Integer modelIndex) {
            return null;
        }
    };
    
    /**
     * Contains the TableColumns which are currently selected. Will only ever contain 
     * selected TableColumns.
     */
    private Set<TableColumn> active = new HashSet<>();
    
    /**
     * Contains ALL the TableColumns of the target table, irrespective of their selection state. 
     * Will contain both selected and deselected TableColumns.
     */
    private List<TableColumn> allColumns;
    
    /**
     * The table we are configuring the selection for. Will NOT be in the target state until the {@link #applyActiveToTargetTable()} method 
     * has been called
     */
    private JTable targetTable;

    /**
     * Given a column's model index, returns the reason why that column cannot be deselected,
     * or null if it may be deselected.
     */
    private Transformer<Integer, String> whyCantDeselect = ALWAYS_NULL_WHY_CANT_DESELECT;
    
    public TableConfigTableModel(final JTable table) { 
        this.targetTable = table;
        resetAllColumns();
        
        // When the target table is given a new column model, the row list is rebuilt and change
        // listeners are notified. The selection set is left as it is.
        targetTable.addPropertyChangeListener("columnModel", new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent arg0) {
                resetAllColumns();
                fireStateChanged();
            }
        });
    }
    
    public void setCannotDeselectColumnTransformer(Transformer<Integer, String> aWhyCantDeselect) {
        // Passing null restores the default rule.
        whyCantDeselect = aWhyCantDeselect == null ? ALWAYS_NULL_WHY_CANT_DESELECT : aWhyCantDeselect;
    }
    
    /**
     * Only columns present in the target's column model at this moment become rows. Columns that a
     * later apply removes stay listed, because apply does not rebuild this list.
     */
    private void resetAllColumns() {
        // use the table column model to obtain the ordering from the view, which can differ from the model
        TableColumnModel tcm      = targetTable.getColumnModel();
        allColumns      = new ArrayList<>(tcm.getColumnCount());
        Enumeration<TableColumn> elements = tcm.getColumns();
        while (elements.hasMoreElements()) {
            allColumns.add(elements.nextElement());
        }

        fireTableDataChanged();
    }
    
    public JTable getTargetTable() {
        return targetTable;
    }
    
    /**
     * Marks all columns as selected.<br />
     * NB: the target table is NOT changed until 
     * the {@link #applyActiveToTargetTable()} method has been called
     */
    public void setAllActive() {
        // Columns already selected are ignored by the set. Fixed columns are included too.
        active.addAll(allColumns);
        fireTableDataChanged();
    }
    
    /**
     * Replaces the selection with the given columns. Passing null or an empty array
     * deselects all columns.
     */
    public void setSelected(TableColumn[] selectedColumns) {
        // Columns that are not rows are still counted as selected, but apply ignores them.
        active.clear();
        if (selectedColumns != null) {
            Collections.addAll(active, selectedColumns);
        }
        fireTableDataChanged();
    }
    
    public boolean isAnyColumnSelected() {
        return !active.isEmpty();
    }
    
    void refreshUsedColumns() {
        active.clear();
        Enumeration<TableColumn> cols = targetTable.getColumnModel().getColumns();
        while (cols.hasMoreElements()) {
            active.add(cols.nextElement());
        }
        fireTableDataChanged();
    }
    
    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
        case COLUMN_SELECTED:
            return Boolean.class;
        case COLUMN_NAME:
            return String.class;
        default:
            return Object.class;
        }
    }
    
    @Override
    public String getColumnName(int column) {
        switch (column) {
        case COLUMN_SELECTED:
            return "";
        case COLUMN_NAME:
            return "Name";
        default:
            return null;
        }
    }
    
    @Override
    public int getColumnCount() {
        return 2;
    }
    
    @Override
    public int getRowCount() {
        return allColumns.size();
    }
    
    @Override
    public Object getValueAt(int row, int column) {
        TableColumn tc = allColumns.get(row);
        switch (column) {
        case COLUMN_SELECTED:
            return isSelected(tc);
        case COLUMN_NAME:
            return tc.getHeaderValue().toString();
        default:
            return null;
        }
    }
    
    @Override
    public boolean isCellEditable(int row, int column) {
        boolean editable = false;
        if (column == COLUMN_SELECTED) {
            TableColumn tc = allColumns.get(row);
            // Editability depends on the column's model index in the target table, not on this row
            // number.
            String reason = whyCantDeselect.transform(tc.getModelIndex());
            editable = reason == null;
        }
        
    	return editable;
    }
    
    @Override
    public void setValueAt(Object value, int row, int column) {
    	// Values in other columns, and values that are not Boolean, are ignored.
    	if (column == COLUMN_SELECTED && (value instanceof Boolean)) {
    		setActive(allColumns.get(row), (Boolean) value);
    	}
    }
    
    public void setActive(TableColumn tc, boolean isActive) {
        // TableColumn does not override equals, so the lookup is by identity. A column that is not
        // a row is silently ignored.
        int row = allColumns.indexOf(tc);
        if (row >= 0) {
            setActiveImpl(row, tc, isActive);
        }
    }
    
    private void setActiveImpl(int row, TableColumn tc, boolean isActive) {
        if (isActive) {
            active.add(tc);
        } else {
            active.remove(tc);
        }
        fireTableRowsUpdated(row, row);
    }
    
    public List<TableColumn> getCurrentColumnsFromTargetTable() {
        TableColumnModel tcm                  = targetTable.getColumnModel();
        List<TableColumn> currentlyDisplayed  = new ArrayList<>(tcm.getColumnCount());
        Enumeration<TableColumn> elements = tcm.getColumns();
        while (elements.hasMoreElements()) {
            currentlyDisplayed.add(elements.nextElement());
        }
        return currentlyDisplayed;
    }
    
    /**
     * With this flag set to <b>true</b> all non-fixed columns are removed from the target table and the
     * selected columns are re-added in the order of {@link #getAllColumns()}.
     * <p>If this flag is set to <b>false</b> only deselected columns are removed and newly selected
     * columns are appended; the order of the columns already in the target table is preserved.
     * @see #getCurrentColumnsFromTargetTable()
     */
    private boolean applyReinstatesOriginalOrder = true;
    
    /**
     * This method will apply the changes to the target table that the user has 
     * made in the configuration dialog.
     */
    public void applyActiveToTargetTable() {
        List<TableColumn> nonDisplayed = new ArrayList<>();
        List<TableColumn> displayed    = new ArrayList<>();
        Set<TableColumn> fixed         = new HashSet<>();
        
        // Fixed columns are never removed or added here, whatever their selection state.
        for (TableColumn tc : allColumns) {
            if (null != whyCantDeselect.transform(tc.getModelIndex())) {
                fixed.add(tc);
            } else if (active.contains(tc)) {
                displayed.add(tc);
            } else {
                nonDisplayed.add(tc);
            }
        }
        
        TableColumnModel tcm               = targetTable.getColumnModel();
        
        // The displayed columns are copied before the column model is changed, so the removals
        // below do not disturb iteration.
        Collection<TableColumn> currentlyDisplayed = getCurrentColumnsFromTargetTable();
        
        // Fixed columns keep their place and the selected ones are re-added after them in row
        // order. For example, rows A, B (fixed), C with all selected end up displayed as B, A, C.
        // A fixed column that is not displayed stays hidden.
        if (applyReinstatesOriginalOrder) {
            for (TableColumn tc : currentlyDisplayed) {
                if (!fixed.contains(tc)) {
                    tcm.removeColumn(tc);
                }
            }
            
            for (TableColumn tc : displayed) {
                tcm.addColumn(tc);
            }
        } else {
            // Only selected columns that are not already displayed are appended, so the current
            // order is kept.
            for (TableColumn tc : nonDisplayed) {
                if (currentlyDisplayed.contains(tc) && !fixed.contains(tc)) {
                    tcm.removeColumn(tc);
                }
            }
            
        	System.out.println("Adding: " + describe(displayed));
            for (TableColumn tc : displayed) {
                if (!currentlyDisplayed.contains(tc)) {
                    tcm.addColumn(tc);
                }
            }
        }
    }
    
    private String describe(List<TableColumn> cols) {
    	StringBuilder sb = new StringBuilder();
    	for (TableColumn tc : cols) {
    		if (sb.length() > 0) {
    			sb.append(" ");
    		}
    		sb.append(tc.getHeaderValue());
    	}
    	
    	return sb.toString();
    }
    
    /**
     * Returns ALL TableColumns shown in this model, in row order.
     */
    public List<TableColumn> getAllColumns() {
        // This is the live list, not a copy.
        return allColumns;
    }

    /**
     * Returns an unmodifiable view of the currently selected columns.
     */
    public Set<TableColumn> getSelectedColumns() {
        // setInvertActive replaces the backing set, so a view obtained before an invert keeps
        // showing the old selection.
        return Collections.unmodifiableSet(active);
    }
    
    public int getSelectedColumnCount() {
        return active.size();
    }
    
    /**
     * Whether this TableColumn is currently selected in this model.
     */
    public boolean isSelected(TableColumn tc) {
        return active.contains(tc);
    }
    
    private List<ChangeListener> changeListeners;
    
    public void addChangeListener(ChangeListener cl) {
        if (changeListeners == null) {
            changeListeners = new ArrayList<>();
        }
        changeListeners.add(cl);
    }
    
    public void removeChangeListener(ChangeListener cl) {
        if (changeListeners != null) {
            changeListeners.remove(cl);
        }
    }
    
    private ChangeEvent changeEvent;
    
    protected void fireStateChanged() {
        if (changeListeners != null && !changeListeners.isEmpty()) {
            if (changeEvent == null) {
                changeEvent = new ChangeEvent(this);
            }
            // Iterates over a copy, so a listener may add or remove listeners during notification.
            // A single event instance is reused.
            for (ChangeListener changeListener : changeListeners.toArray(new ChangeListener[changeListeners.size()])) {
                changeListener.stateChanged(changeEvent);
            }
        }
    }

    public void setInvertActive() {
        // The inversion is taken against the rows only. Selected columns that are not rows are
        // dropped, and fixed columns are toggled as well, although apply ignores them.
        Set<TableColumn> inverse = new HashSet<>(getAllColumns());
        inverse.removeAll(active);
        active = inverse;
        fireTableDataChanged();
    }
    
    public String getWhyCantDeselect(TableColumn tc) {
        return whyCantDeselect.transform(tc.getModelIndex());
    }
    
    /**
     * The row is a model row of this table, not a view row.
     */
    public String getWhyCantDeselect(int row) {
        TableColumn tc = allColumns.get(row);
        return whyCantDeselect.transform(tc.getModelIndex());
    }
    
    
}
