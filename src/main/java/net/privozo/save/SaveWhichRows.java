package net.privozo.save;

/** Which rows to show in the Save Table Data dialog box. */
public enum SaveWhichRows {
    /** All rows of data in the table model */
    ALL_COLLECTED("All data rows"),
    
    /** Only those data rows that pass through the currently active filters in the table */
    ONLY_FILTERED("Only Filtered rows"),

    /** Only those data rows that are currently selected */
    ONLY_SELECTED("Only Selected rows");

    /**
     * Declaration order matters: the first value is the dialog's default row choice.
     */
    public final String text;
    private SaveWhichRows(String text) {
        this.text = text;
    }
} // end enum SaveWhichRows


// vim: sw=4
