/*
 * Gives a JTable a button that opens a TableColumnSelector popup, or its dialog when the table has
 * many columns, so the user can choose which columns are shown. The nested Builder checks the
 * table's headings, collects named column groups ("choices"), and then builds the button with
 * them. The constructor turns each choice into a ChoicesAction that the popup lists beside the
 * column checkboxes. Clicking a choice toggles that group through apply, while setSelectedColumns
 * replaces the whole selection. Hovering tints the button red, and leaving restores the colour
 * saved at construction.
 */
package net.privozo.ui.table;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableColumn;

import net.privozo.util.StringUtil;

import org.apache.commons.collections15.Predicate;
import org.apache.commons.collections15.Transformer;

public class TableColumnSelectionButton extends JButton {
    
    /**
     * Foreground as it was at construction, put back by mouseExited after mouseEntered has set it
     * to red.
     */
    private Color savedFg;
    
    /**
     * One ChoicesAction per choice, in the map's iteration order, or null when no choices were
     * given; the selector adds these to its popup menu and dialog.
     */
    private final Action[] otherActions;
    private TableColumnSelector tableColumnSelector;
    /**
     * Keyed by the full key, including any ";description" suffix, so lookups in
     * setSelectedColumns(String) must use that full key.
     */
    private Map<String,TableColumn[]> tableColumnsByChoice;
    
    /**
     * Create a Builder instance.
     * @param table       the table whose columns are being configured
     */
    public static TableColumnSelectionButtonBuilder createFor(JTable table) {
        return new Builder(table);
    }
    
    /* convenience implementation */
    protected static class Builder implements TableColumnSelectionButtonBuilder {
        private JTable table;
        private String dialogTitle;
        private Map<String, TableColumn[]> tableColumnsByChoice = new LinkedHashMap<>();
        /**
         * Maps each heading from getColumnName(i) to view index i, which addChoice later passes to
         * getColumnModel().getColumn.
         */
        private Map<String,Integer> headingToColumnIndex = new HashMap<>();
        /**
         * Holds only the name part of each key (text before ';'), used to reject duplicates and to
         * validate setInitialChoice.
         */
        private Set<String> choiceNames = new HashSet<>();
        /** The full key each choice name was added under. */
        private Map<String,String> keyByChoiceName = new HashMap<>();
        private String initialChoiceName;
        
        protected Builder(JTable table) {
            this.table = table;
            
            // populate the headingToColumnIndex map, and check for mistakes
            for( int i = table.getColumnCount(); --i >= 0; ) {
                // The loop walks from the last column down to index 0; a second column with the
                // same heading aborts construction, because a heading lookup could not tell the
                // two apart.
                String heading = table.getColumnName(i);
                if( headingToColumnIndex.containsKey(heading) ) {
                    throw new IllegalArgumentException("There are multiple columns with the same heading in table "+table.getName());
                }
                headingToColumnIndex.put(heading, i);
            }
        }

        @Override
        public JTable getTable() {
            return table;
        }
        @Override
        public String getDialogTitle() {
            return dialogTitle;
        }
        @Override
        public Map<String, TableColumn[]> getTableColumnsByChoice() {
            // The getters return read-only views of the live collections, so a view taken early
            // still shows choices added later.
            return Collections.unmodifiableMap(tableColumnsByChoice);
        }
        @Override
        public Map<String,Integer> getHeadingToColumnIndex() {
            return Collections.unmodifiableMap(headingToColumnIndex);
        }
        @Override
        public Set<String> getChoiceNames() {
            return Collections.unmodifiableSet(choiceNames);
        }
        @Override
        public String getInitialChoiceName() {
            return initialChoiceName;
        }
        @Override
        public TableColumnSelectionButtonBuilder setDialogTitle(String dialogTitle) {
            this.dialogTitle = dialogTitle;
            return this;
        }
        
        /**
         * Example: "Basic;Core fields" is registered as name "Basic" under map key "Basic;Core
         * fields". "Basic;" keeps the whole key as its name, because split with limit 2 yields an
         * empty second part. Adding plain "Basic" after "Basic;x" throws, since both have the name
         * "Basic".
         */
        protected void addChoiceInternal(String key, List<TableColumn> columns) {
            // a key of the form "name;description" is registered under its name only
            String[] parts = key.split(";", 2);
            String k;
            if (parts.length > 1 && parts[1].length() > 0) {
                k = parts[0];
            } else {
                k = key;
            }
            // The duplicate check runs before any collection is touched, so a rejected choice
            // leaves the builder unchanged.
            if (choiceNames.contains(k)) {
                throw new IllegalArgumentException("Choice '"+k+"' already set");
            }
            choiceNames.add(k);
            keyByChoiceName.put(k, key);
            // tableColumnsByChoice is a LinkedHashMap, so the popup's choice actions keep the
            // order in which choices were added.
            tableColumnsByChoice.put(key, columns.toArray(new TableColumn[columns.size()]));
        }
        @Override
        public TableColumnSelectionButtonBuilder addChoice(String key, String... headings) {
            if( headings == null || headings.length == 0 ) {
                throw new IllegalArgumentException("No columnNames supplied");
            }
            
            List<TableColumn> columns = new ArrayList<>(headings.length);
            for( String heading : headings ) {
                // An unknown heading throws before anything is stored, so a failed addChoice adds
                // no partial choice.
                Integer columnIndex = headingToColumnIndex.get(heading);
                if( columnIndex == null ) {
                    throw new IllegalArgumentException("No column named '"+heading+"'");
                }
                TableColumn column = table.getColumnModel().getColumn(columnIndex);
                if( column == null ) {
                    throw new IllegalArgumentException("column#"+columnIndex+" does not exist");
                }
                columns.add(column);
            }
            addChoiceInternal(key, columns);
            return this;
        }
        @Override
        public TableColumnSelectionButtonBuilder addChoice(String key, int... columnIndices) {
            if( columnIndices == null || columnIndices.length == 0 ) {
                throw new IllegalArgumentException("No columnIndices supplied");
            }
            
            List<TableColumn> columns = new ArrayList<>(columnIndices.length);
            for( int columnIndex : columnIndices ) {
                TableColumn column = table.getColumnModel().getColumn(columnIndex);
                if( column == null ) {
                    throw new IllegalArgumentException("column#"+columnIndex+" does not exist");
                }
                columns.add(column);
            }
            addChoiceInternal(key, columns);
            return this;
        }
        @Override
        public TableColumnSelectionButtonBuilder setInitialChoice(String key) {
            // This expects the name part, not the full key. After addChoice("Basic;Core fields",
            // ...), call setInitialChoice("Basic").
            if( !choiceNames.contains(key) ) {
                throw new IllegalArgumentException("Choice '"+key+"' has not been defined");
            }
            initialChoiceName = key;
            return this;
        }
        @Override /* build and initialise */
        public TableColumnSelectionButton build() {
            // The constructor receives the builder's own map of choices.
            TableColumnSelectionButton button = new TableColumnSelectionButton(table, dialogTitle, tableColumnsByChoice);
            if( initialChoiceName != null ) {
                // Applies the initial choice to the table straight away, looked up by the full key
                // its name was added under.
                button.setSelectedColumns(keyByChoiceName.get(initialChoiceName));
            }
            return button;
        }
    }
    /* end of convenience implementation */
    

    private static class ChoicesAction extends AbstractAction {
        /**
         * The action's label is the key's name part; its tooltip is set by createOtherActions.
         */
        final TableColumnSelectionButton tcsb;
        final TableColumn[] choices;
        ChoicesAction(String name, TableColumnSelectionButton tcsb, TableColumn[] choices) {
            super(name);
            this.tcsb = tcsb;
            this.choices = choices;
        }
        public void actionPerformed(ActionEvent e) {
            // This toggles the group. With {A,B,C} selected and group {B,C}, the result is {A}.
            // With {A} selected, the result is {A,B,C}. With exactly {B,C} selected, the selection
            // is unchanged and is simply reapplied.
            tcsb.apply(choices);
        }
    }
    /**
     * Returns null, not an empty array, for a null or empty map; the selector's popup builder
     * skips a null array.
     */
    private static Action[] createOtherActions(TableColumnSelectionButton tcsb, Map<String, TableColumn[]> tableColumnsByChoice) {
        Action[] actions;
        
        if( tableColumnsByChoice != null && !tableColumnsByChoice.isEmpty() ) {
            List<Action> actionList = new ArrayList<>();
            for( Map.Entry<String, TableColumn[]> entry : tableColumnsByChoice.entrySet() ) {
                // spec[0] becomes the action name; a non-empty spec[1] becomes its tooltip.
                String[] spec = entry.getKey().split(";", 2);
                TableColumn[] columns = entry.getValue();
                Action action = new ChoicesAction(spec[0], tcsb, columns);
                if (spec.length > 1 && spec[1].length() > 0) {
                    action.putValue(Action.SHORT_DESCRIPTION, spec[1]);
                } else {
                    // Without a description, the tooltip is an HTML list of the group's column
                    // headers. Each header is escaped because it is inserted into HTML.
                    StringBuilder sb = new StringBuilder("<HTML>Choose:<ul>");
                    for (TableColumn tc : columns) {
                        // Every column in a choice must have a non-null header value for this call
                        // to succeed.
                        String columnName = tc.getHeaderValue().toString();
                        sb
                            .append( "<li>" )
                            .append( StringUtil.htmlEscape(columnName) )
                            .append( "</li>" );
                    }
                    sb.append("</ul>");
                    action.putValue(Action.SHORT_DESCRIPTION, sb.toString());
                }
                actionList.add(action);
            }
            actions = actionList.toArray(new Action[actionList.size()]);
        } else {
            actions = null;
        }
    
        return actions;
    }
    
    /**
     * Create a button using the default dialog title and no predefined choices.
     * @param table the table whose columns are being configured
     */
    public TableColumnSelectionButton(JTable table) {
        this(table, "Configure Table Columns", null);
    }
    public TableColumnSelectionButton(JTable table, Map<String, TableColumn[]> tableColumnsByChoice) {
        this(table, "Configure Table Columns", tableColumnsByChoice);
    }
    public TableColumnSelectionButton(JTable table, String dialogTitle) {
        this(table, dialogTitle, null);
    }
    public TableColumnSelectionButton(JTable table, String dialogTitle, Map<String, TableColumn[]> tableColumnsByChoice) {
        // Instance field initialisers, including changeListener, run after this super call and
        // before the lines below, so the listener already exists when it is passed to the
        // selector.
        super(new ColumnSelectionIcon());

        this.tableColumnsByChoice = tableColumnsByChoice;
        // The actions hold only a reference to this button and do not call it until clicked, so
        // passing a partly built instance here is fine.
        this.otherActions = createOtherActions(this, tableColumnsByChoice);
        
        // Passing true makes the selector create its configuration dialog, so showPopup can switch
        // to the dialog when the table has 15 or more model columns.
        tableColumnSelector = new TableColumnSelector(this, dialogTitle, table, changeListener, true, otherActions);

        setToolTipText("Select table columns to display");
        savedFg = getForeground();
        addMouseListener( new MouseAdapter() {
            public void mouseExited(MouseEvent e) {
                TableColumnSelectionButton.this.setForeground(savedFg);
            }
            public void mouseEntered(MouseEvent e) {
                TableColumnSelectionButton.this.setForeground(Color.RED);
            }
            
        });
        // A click first preselects the table's currently shown columns, then shows the popup or
        // the dialog.
        addActionListener( new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showPopup();
            }
        });
    }

    /**
     * Select those columns whose header value satisfies the predicate.
     * @param predicateChooseAll
     */
    public void initialiseSelectedColumns(Predicate<Object> predicateChooseAll) {
        // The predicate runs on each view column's header value. The matching columns replace the
        // current selection; if none match, the array is empty, which deselects every column.
        List<TableColumn> columnsToSelect = new ArrayList<>();
        
        JTable table = tableColumnSelector.getTable();
        for (int i=0; i<table.getColumnCount(); i++) {
            TableColumn tc = table.getColumnModel().getColumn(i);
            Object id = tc.getHeaderValue();
            if (predicateChooseAll.evaluate(id)) {
                columnsToSelect.add(tc);
            }
        }
        setSelectedColumns(columnsToSelect.toArray( new TableColumn[columnsToSelect.size()]));
    }
    
    protected void showPopup() {
        this.getTableColumnSelector().showPopup(this);
    }

    public void setCannotDeselectColumnTransformer(Transformer<Integer, String> cannotDeselectColumnTransformer) {
        this.getTableColumnSelector().setCannotDeselectColumnTransformer(cannotDeselectColumnTransformer);
    }
    
    public boolean setSelectedColumns(String choiceId) {
        // Returns false, changing nothing, when there is no choice map or when choiceId is not a
        // full key in it.
        TableColumn[] choices = tableColumnsByChoice == null ? null : tableColumnsByChoice.get(choiceId);
        if( choices != null ) {
            setSelectedColumns(choices);
        }
        return choices != null;
    }

    protected void apply(TableColumn[] columns) {
        // Unlike setSelectedColumns, this merges the group into the current selection or removes
        // it (see ChoicesAction).
        this.getTableColumnSelector().applyChoices(columns);
    }
    
    public void setSelectedColumns(TableColumn[] columns) {
        // The selection is replaced, and unless the dialog is showing, the popup is hidden and the
        // selection is applied to the table.
        this.getTableColumnSelector().chooseColumns(columns);
    }
    
    /**
     * Listener passed to the TableColumnSelector.
     */
    private final ChangeListener changeListener = new ChangeListener() {
        // The selector calls this after each checkbox toggle in the popup; this button does
        // nothing in response.
        public void stateChanged(ChangeEvent e) {
        }
    };

    /**
     * @return the tableColumnSelector
     */
    private TableColumnSelector getTableColumnSelector() {
        return tableColumnSelector;
    }
	
}
