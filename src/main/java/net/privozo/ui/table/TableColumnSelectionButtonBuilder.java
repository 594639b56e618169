package net.privozo.ui.table;

import java.util.Map;
import java.util.Set;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Builder for TableColumnSelectionButton. A choice key may be "name;description": the name becomes
 * the menu action label and must be unique, and the description becomes its tooltip.
 * getTableColumnsByChoice returns full keys, while getChoiceNames holds names only.
 * setInitialChoice must be given a name already added, otherwise it throws
 * IllegalArgumentException.
 */
public interface TableColumnSelectionButtonBuilder {
    /**
     * Set the dialog title
     * @param dialogTitle
     * @return this
     */
    TableColumnSelectionButtonBuilder setDialogTitle(String dialogTitle);

    /**
     * Add a group of table columns by headings
     * @param key Name of the choice
     * @param headings
     * @return this
     */
    TableColumnSelectionButtonBuilder addChoice(String key, String... headings);
    
    /**
     * Add a group of table columns by index
     * @param key Name of the choice
     * @param indices
     * @return this
     */
    TableColumnSelectionButtonBuilder addChoice(String key, int... indices);
    
    /**
     * Set which of the choices is initially active.
     * @param key Name of choice
     * @return this
     */
    TableColumnSelectionButtonBuilder setInitialChoice(String key);
    
    /**
     * Build and initialise
     * @return a new instance of {@link TableColumnSelectionButton}
     */
    TableColumnSelectionButton build();
    
    /**
     * Which table is this builder providing a button for?
     * @return table
     */
    JTable getTable();
    
    /**
     * Get the dialog title that will be used
     * @return title
     */
    String getDialogTitle();
    
    /**
     * Get the choices that have been added so far, and you can list or iterate through them
     * @return map of key to table columns
     */
    Map<String, TableColumn[]> getTableColumnsByChoice();
    
    /**
     * Get the headings that map to table column indices
     * @return map of headings to column indices
     */
    Map<String,Integer> getHeadingToColumnIndex();
    
    /**
     * Get the names of the choices that have been added so far
     * @return the set of configured choice names
     */
    Set<String> getChoiceNames();
    
    /**
     * Get which select column group choice is set
     * @return the initial choice name, or null if none was set
     */
    String getInitialChoiceName();
}
