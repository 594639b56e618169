package net.privozo.save;

/** Which columns to show in the Save Table Data dialog box. */
public enum SaveWhichColumns {
    /** The displayed columns in the order they are displayed right now */
    VISIBLE_COLUMNS(  "Visible Columns (visible order)",
        "<HTML>Just the currently displayed columns<BR>in the order they have been arranged"),
    
    /** The displayed columns in the standard model order */
    VISIBLE_COLUMNS_IN_MODEL_ORDER(  "Visible Columns (standard order)",
        "<HTML>Just the currently displayed columns<BR>in the order they are normally presented"),

    /** All available columns in the standard model order */
    ALL_AVAILABLE(  "All Available Columns (standard order)",
        "All available data columns");

    /** Describes this item */
    public final String label;

    /** Construct a value with the specified label and tool tip text */
    SaveWhichColumns(String label, String toolTipText) {
        // The label is also used as the CardLayout card name in the dialog, so labels must stay
        // distinct across values.
        this.label = label;
        this.toolTipText = toolTipText;
    }

    /** A helpful tool tip text */
    public final String toolTipText;
} // end enum SaveWhichColumns


// vim: sw=4
