package net.privozo.ui.table;

import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.apache.commons.collections15.Transformer;

/**
 * Controls which columns of one target table are visible, through a checkbox popup or through
 * TableConfigDialog. Selections are staged in a TableConfigTableModel and reach the table only
 * when applied.
 */
public class TableColumnSelector {
    // if there are at least this many columns, rather show the table configure dialog
    private static final int SHOW_DIALOG_THRESHOLD = 15;

    /**
     * Given a JTable, build a map to access a TableColumn using its associated column name.
     * @param table
     * @return the map
     */
    public static Map<String,TableColumn> buildHeadingToTableColumnMap(JTable table) {
        Map<String,TableColumn> tableColumnMap = new HashMap<>();
        TableColumnModel tcm = table.getColumnModel();
        for( int i=0, len=tcm.getColumnCount(); i<len; i++ ) {
            TableColumn tc = tcm.getColumn(i);
            Object cno = tc.getHeaderValue();
            // Header values must be non-null. With duplicate headings, the later column replaces
            // the earlier one. Only columns now in the column model are mapped.
            tableColumnMap.put( cno.toString(), tc );
        }
        return tableColumnMap;
    }
    
    /**
     * Make a TableColumn[] array.
     * @param mapCnameToTc map between column name and TableColumn
     * @param cnames list of column names to extract
     * @return array of TableColumn
     */
    public static TableColumn[] buildTableColumnArray(Map<String,TableColumn> mapCnameToTc, String[] cnames) {
        List<TableColumn> a = new ArrayList<>(cnames.length);
        for( String cname : cnames ) {
            TableColumn tc = mapCnameToTc.get(cname);
            // Unknown names are skipped with a warning, so the result keeps cnames order but may
            // be shorter, or even empty.
            if( tc == null ) {
                System.err.println("Warning: Missing TableColumn for columnName='"+cname+"'");
            } else {
                a.add(tc);
            }
        }
        TableColumn[] tca = a.toArray( new TableColumn[a.size()] );
        return tca;
    }
    
    /**
     * (Re)order and select the active columns, to be exactly those that
     * are specified.
     * @param table             JTable for which to configure column display
     * @param modelClass the class that we expect tableModel to be assignable from
     * @param columnNames      Columns to display, in order of display
     */
    public static void initDisplayedTableColumns(JTable table, Class<? extends TableModel> modelClass, String[] columnNames) {
        TableModel tableModel = table.getModel();
        if( !modelClass.isAssignableFrom(tableModel.getClass()) ) {
            throw new IllegalArgumentException("Class for tableModel is "+tableModel.getClass().getName()+" and should be assignable to "+modelClass.getName());
        }
        TableColumnModel tableColumnModel = table.getColumnModel();
        
        // Make sure the model matches the view
        int tccount = tableColumnModel.getColumnCount();
        // Equal counts mean every model column is in the view, so each one can be found by heading
        // and re-added below.
        if( tableModel.getColumnCount() != tccount ) {
            throw new IllegalArgumentException("Column count mismatch: TableColumnModel has "+tccount+" but model has "+tableModel.getColumnCount());
        }
        
        Map<String, TableColumn> mapCnameToTc = TableColumnSelector.buildHeadingToTableColumnMap(table);
        List<TableColumn> a = new ArrayList<>(columnNames.length);
        for( String cname : columnNames ) {
            TableColumn tc = mapCnameToTc.get(cname);
            if( tc == null ) {
                // Thrown before the column model is touched, so a bad name leaves the table as it
                // was.
                throw new RuntimeException("Missing TableColumn for cname='"+cname+"'"); // fail early and often
            } else {
                a.add(tc);
            }
        }
        
        // remove all columns then add back in the required columns in the list order
        for( TableColumn tc : mapCnameToTc.values() ) {
            // Columns not named stay removed. For example, columns A,B,C with names {C,A} leave C,
            // then A.
            tableColumnModel.removeColumn(tc);
        }
        for( TableColumn tc : a ) {
            tableColumnModel.addColumn(tc);
        }
    }

    
    private Map<TableColumn,JCheckBox> checkBoxByTableColumn = new HashMap<>();
    private Map<JCheckBox,TableColumn> checkBoxToTableColumn = new HashMap<>();
    private JPopupMenu popupMenu;
    /**
     * A checkbox only stages its column. Apply stays enabled while at least one column is staged.
     */
    private ActionListener actionListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            JCheckBox cb = (JCheckBox) e.getSource();
            TableColumn tc = checkBoxToTableColumn.get(cb);
            configTableModel.setActive(tc, cb.isSelected());
            applyAction.setEnabled(configTableModel.isAnyColumnSelected());
            changeListener.stateChanged(changeEvent);
        }
    };
    /**
     * Closes the popup without applying, then opens the dialog at its current location.
     */
    private final Action showConfigureDialogAction = new AbstractAction("Configure...") {
        public void actionPerformed(ActionEvent e) {
            hidePopupMenu(false);
            showTableConfigDialog(null);
        }
    };
    /**
     * Ticks every box, stages all columns and applies them to the table.
     */
    private final Action allItemsAction = new AbstractAction("All") {
        public void actionPerformed(ActionEvent e) {
            for( JCheckBox cb : checkBoxToTableColumn.keySet() ) {
                cb.setSelected(true);
            }
            configTableModel.setAllActive();
            hidePopupMenu(true);
        }
    };
    private final Action applyAction = new AbstractAction("Apply") {
        public void actionPerformed(ActionEvent e) {
            hidePopupMenu(true);
        }
    };
    /**
     * Closes without applying. Staged changes stay in configTableModel until the next showPopup
     * reloads them from the table.
     */
    private final Action cancelAction = new AbstractAction("Cancel") {
        public void actionPerformed(ActionEvent e) {
            System.out.println( "----cancel----");
            hidePopupMenu(false);
        }
    };

    private final ChangeListener changeListener; 
    private final ChangeEvent changeEvent;

    private TableConfigDialog tableConfigDialog;
    private TableConfigTableModel configTableModel;
    private JTable table;
    
    public TableColumnSelector(Component invoker, String dialogTitle, JTable table, ChangeListener changeListener, boolean allowConfigDialog, Action... otherActions) {
        this.table = table;
        this.changeListener = changeListener;
        
        configTableModel = new TableConfigTableModel(this.table);

        if( allowConfigDialog ) {
            // establish the parent window for the dialog
            Window w = null;
            // Walks up from the invoker's parent to the enclosing window. An invoker not yet
            // placed in a window, such as a button still being constructed, leaves the dialog with
            // a null owner.
            for( Component comp=invoker.getParent(); w == null && comp != null; ) {
                if( !(comp instanceof Window) ) {
                    comp = comp.getParent();
                } else {
                    w = (Window) comp;
                    break;
                }
            }
            
            tableConfigDialog = new TableConfigDialog(w, dialogTitle, configTableModel, otherActions);
        }
        
        changeEvent = new ChangeEvent(this);
        
        // Any config model change replaces popupMenu, so code must read the field rather than keep
        // an earlier menu.
        configTableModel.addChangeListener( new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                System.out.println( "TableColumnSelector: configTableModel.stateChanged");
                rebuildPopupMenu(invoker, otherActions);
            }
        });
        
        // initialise the action(s)
        allItemsAction.putValue(Action.SHORT_DESCRIPTION, "Display all available columns");
        
        // Build popupMenu and the set of column choices
        rebuildPopupMenu(invoker, otherActions);
    }
    
    public JTable getTable() {
        return table;
    }
    
    /**
     * Create the column selection popup menu with a checkbox for each column
     * followed by the available actions.
     */
    private void rebuildPopupMenu(Component invoker, Action[] otherActions) {
        // Order: bold title, one checkbox per column, All, other actions, Configure (only when a
        // dialog exists), bold Apply, Cancel.
        popupMenu = new JPopupMenu("Select Columns");
        checkBoxByTableColumn.clear();
        checkBoxToTableColumn.clear();

        // add the menu label title
        JMenuItem mi = new JMenuItem("Select Columns");
        mi.setFont(mi.getFont().deriveFont(Font.BOLD));
        popupMenu.add(mi);
        popupMenu.addSeparator();
        
        // add the checkbox items
        for( TableColumn tc : configTableModel.getAllColumns() ) {
            String cname = tc.getHeaderValue().toString();
            JCheckBox cb = new JCheckBox(cname);
            cb.setOpaque(false);
            cb.addActionListener(actionListener);
            checkBoxByTableColumn.put(tc, cb);
            checkBoxToTableColumn.put(cb, tc);
            popupMenu.add(cb);
        }
        popupMenu.addSeparator();
        popupMenu.add(allItemsAction);
        
        if( otherActions != null ) {
            for( Action action : otherActions ) {
                popupMenu.add(action);
            }
        }
            
        if( tableConfigDialog != null ) {
            popupMenu.add(showConfigureDialogAction);
            showConfigureDialogAction.putValue(Action.SHORT_DESCRIPTION, "<HTML>Display a dialog to perform more<br>complex column configuration.");
        }

        // add the menu item action buttons, etc.
        popupMenu.addSeparator();
        mi = popupMenu.add(applyAction);
        mi.setFont(mi.getFont().deriveFont(Font.BOLD));
        popupMenu.add(cancelAction);      
    }

    
    /**
     * Show the popup menu, or the dialog if there are many columns, after updating the selections
     * @param invoker the component invoking the showPopup, it also needs to be a JComponent for JPopupMenu.show
     */
    public void showPopup(Component invoker) {
        // preselect the currently selected columns
        List<TableColumn> tca = configTableModel.getCurrentColumnsFromTargetTable();
        // Staged state is reset from the table's current columns each time, which discards
        // anything left after Cancel.
        setSelectedColumns(tca.toArray( new TableColumn[tca.size()]));

        // show either the menu or the dialog as appropriate
        if( tableConfigDialog == null || configTableModel.getTargetTable().getModel().getColumnCount() < SHOW_DIALOG_THRESHOLD ) {
            // Reached with fewer than 15 model columns or when there is no dialog, and Apply starts
            // disabled until a checkbox changes. The else branch uses the dialog, which exists only
            // when constructed with allowConfigDialog true.
            applyAction.setEnabled(false);
            popupMenu.show(invoker,0,0);
        } else {
            showTableConfigDialog(invoker);
        }
    }

    public void applyChoices(TableColumn[] columns) {
        /* is it already the case that the column choice is the same? */
        Set<TableColumn> selected = new HashSet<TableColumn>(configTableModel.getSelectedColumns());
        // Toggle rules: selected {A,B,C} with asked {B,C} gives {A}. Selected {A} with asked {B,C}
        // gives {A,B,C}. An equal set is reapplied unchanged.
        HashSet<TableColumn> asked = new HashSet<TableColumn>(Arrays.asList(columns));
        
        if( !selected.equals(asked) ) {
            /* the selected are not already the same as the chosen */
            if( selected.containsAll(asked) ) {
                /* all asked are already selected - so this is an unselect operation */
                selected.removeAll(asked);
            } else {
                Collections.addAll(selected, columns);
            }
        }
        
        chooseColumns(selected.toArray(new TableColumn[selected.size()]));
    }
    
    /**
     * Choose which columns to make active
     * @param columns
     */
    public void chooseColumns(TableColumn[] columns) {
        setSelectedColumns(columns);
        // Applies to the table only when the dialog is not showing. While the dialog shows, it
        // stays in charge.
        hidePopupMenu( tableConfigDialog == null || !tableConfigDialog.isShowing() );
    }
    
    /**
     * Hide the popupMenu
     * @param active - should the settings be made active?
     */
    private void hidePopupMenu(boolean active) {
        popupMenu.setVisible(false);
        // With false, the menu only closes and the staged selection stays in configTableModel.
        if( active ) {
            configTableModel.applyActiveToTargetTable();
        }
    }

    /**
     * Preselect the specified columns.
     * To unselect all columns, provide a zero length array.
     * @param columns
     */
    void setSelectedColumns(TableColumn[] columns) {
        configTableModel.setSelected(columns);
        
        if( tableConfigDialog == null || !tableConfigDialog.isShowing() ) {
            // if the tableConfigDialog is showing then that is who is currently in control
            Set<TableColumn> selectedColumns = configTableModel.getSelectedColumns();
            for( TableColumn tc : checkBoxByTableColumn.keySet() ) {
                JCheckBox cb = checkBoxByTableColumn.get(tc);
                if( cb != null ) {
                    boolean isSelected = selectedColumns.contains(tc);
                    cb.setSelected(isSelected);
                    cb.setEnabled(true);
                    String reason = configTableModel.getWhyCantDeselect(tc);
                    // A selected column that has a reason from getWhyCantDeselect is disabled and
                    // shows that reason. An unselected one stays enabled so it can still be added.
                    if( reason != null && isSelected ) {
                        cb.setEnabled(false);
                        cb.setToolTipText(reason);
                    } else {
                        cb.setToolTipText(null);
                    }
                }
            }
            // Apply is disabled whenever nothing is staged.
            applyAction.setEnabled( !selectedColumns.isEmpty() );
        }
    }
    
    /**
     * To prevent a specified column from being deselected, provide a transformer to generate a reason.
     * @param cannotDeselectColumnTransformer
     */
    public void setCannotDeselectColumnTransformer(Transformer<Integer, String> cannotDeselectColumnTransformer) {
        configTableModel.setCannotDeselectColumnTransformer(cannotDeselectColumnTransformer);
    }
    
    protected void showTableConfigDialog(Component invoker) {
        if( invoker != null ) {
            // getLocationOnScreen throws IllegalComponentStateException unless the invoker is
            // showing.
            Point loc = invoker.getLocationOnScreen();
            tableConfigDialog.setLocation(loc);
        }
        tableConfigDialog.setVisible(true);
    }
}
