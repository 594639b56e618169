package net.privozo.save;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.TableModel;

import net.privozo.ui.FileChooserFactory;
import net.privozo.ui.GuiUtil;
import net.privozo.ui.widget.ButtonBox;
import net.privozo.ui.widget.FileSpecWidget;
import net.privozo.util.GBH;
import net.privozo.util.StringUtil;

import org.apache.commons.collections15.Transformer;

/**
 * Modal dialog whose choices are read from package-private fields once setVisible(true) returns.
 * Only the Save action clears cancelled, so closing the window in any other way counts as a
 * cancel.
 */
public class SaveTableDataDialog extends JDialog {

    /** Which rows this dialog wants saved. */
    SaveWhichRows saveWhichRows;
    /** Which columns this dialog wants saved. */
    SaveWhichColumns saveWhichColumns;
    /** Was this dialog cancelled? */
    boolean cancelled;
    /** The output file. */
    File outputFile;
    /** Does the user want output in Excel format? */
    boolean wantExcelFormat;

    /**
     * A small class to represent the JRadioButtons that will allow the user to specify which
     * rows of the JTable should be saved.
     */
    static class SaveWhichRowsRadioButton extends JRadioButton {
        /** Which rows this button represents. */
        public final SaveWhichRows saveWhichRows;
        /** Construct a SaveWhichRowsRadioButton for a particular SaveWhichRows option */
        public SaveWhichRowsRadioButton(SaveWhichRows saveWhichRows) {
            // The enum's text becomes the label. The row-count suffixes are appended later in
            // createSaveWhichRowOptions.
            super(saveWhichRows.text);
            this.saveWhichRows = saveWhichRows;
        }
    }

    /**
     * A small class to represent the JRadioButtons that will allow the user to specify which
     * columns of the JTable should be saved.
     */
    static class SaveWhichColumnsRadioButton extends JRadioButton {
        /** Which columns this button represents. */
        public final SaveWhichColumns saveWhichColumns;
        /** Construct a SaveWhichColumnsRadioButton for a particular SaveWhichColumns option */
        public SaveWhichColumnsRadioButton(SaveWhichColumns saveWhichColumns) {
            // The label doubles as the CardLayout card name for this option's column list, so each
            // option needs a distinct label.
            super(saveWhichColumns.label);
            setToolTipText(saveWhichColumns.toolTipText);
            this.saveWhichColumns = saveWhichColumns;
        }
    }


    private JTable table;
    JCheckBox formatForExcel = new JCheckBox("Format for Excel", false);
    /** The widget where the user can choose the output file. */
    private FileSpecWidget outputFileSpec;


    /** The action associated with the "Cancel" button */
    Action cancelAction = new AbstractAction("Cancel") {
        @Override
        public void actionPerformed(ActionEvent ev) {
            // Callers read cancelled after the modal call returns, so it must be set before
            // dispose ends the dialog.
            cancelled = true;
            SaveTableDataDialog.this.dispose();
        }
    };

    /** The action associated with the "Save" button */
    Action saveAction = new AbstractAction("Save") {
        @Override
        public void actionPerformed(ActionEvent ev) {
            // The result fields are captured here, before dispose, because the widgets are not
            // consulted again after the dialog closes.
            cancelled = false;
            outputFile = outputFileSpec.getFile();
            wantExcelFormat = formatForExcel.isSelected();
            SaveTableDataDialog.this.dispose();
        }
    };

    /**
     * Construct a SaveTableDataDialog with the specified parameters.
     * @param parent           the parent window of this dialog
     * @param title            the title of this dialog
     * @param wantExcelFormat  is "Export to Excel" output desired?
     * @param table            the JTable that has the data to be saved
     * @param fileChooserFactory the FileChooserFactory to use
     * @param lastFileTypeProperty  the name of the property to keep track of the last directory used
     * @param lastDirectory    the last used directory for the chooser
     * @param fileFilters      a list of FileFilters to show in the dialog
     * @param droppedFileTransformer a {@link Transformer} that can alter files dropped into the dialog; may be null
     */
    public SaveTableDataDialog(Window     parent,
                               String     title,
                               boolean    wantExcelFormat,
                               JTable     table,
                               FileChooserFactory fileChooserFactory,
                               String     lastFileTypeProperty,
                               File       lastDirectory,
                               List<FileFilter> fileFilters,
                               Transformer<File, File> droppedFileTransformer) {
        // APPLICATION_MODAL makes setVisible(true) block until dispose. SaveTableDataOptions.ask
        // relies on this to read the results straight afterwards.
        super(parent, Dialog.ModalityType.APPLICATION_MODAL);
        setTitle(title);
        // Closing the window only disposes it. cancelled keeps the true value set in setVisible,
        // so the caller sees a cancel.
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        this.table = table;
        // The checkbox is added to the button row only when wantExcelFormat is true. Otherwise it
        // stays unselected and the Save action records false.
        formatForExcel.setSelected(wantExcelFormat);

        /*
         * Create the widget where the user can choose the file to save the output.
         */
        JLabel outputFileLabel = new JLabel("Save to:");
        outputFileLabel.setFont(outputFileLabel.getFont().deriveFont(Font.BOLD));
        outputFileSpec = new FileSpecWidget(this, outputFileLabel, lastFileTypeProperty,
                fileChooserFactory, "saveData", FileSpecWidget.Mode.OutputFile, fileFilters);
        if (lastDirectory != null) {
            outputFileSpec.setLastDirectory(lastDirectory);
        }
        outputFileSpec.setDroppedFileTransformer(droppedFileTransformer);
        // Keeps the Save button's enabled state in step with whether an output file is chosen.
        outputFileSpec.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent ev) {
                updateSaveButton();
            }
        });

        /*
         * Fill in the dialog
         */
        JPanel panel = new JPanel();
        int y = 0;
        GBH gbh = new GBH(panel, 2,2,2,2);
        // Both option builders read this.table and click a default radio button, which fills
        // saveWhichRows and saveWhichColumns. That is why table must be assigned before they run.
        gbh.add(0, y++, 2, 1, GBH.BOTH, 1,1, GBH.NW, createSaveWhichRowOptions());
        gbh.add(0, y++, 2, 1, GBH.BOTH, 1,1, GBH.NW, createSaveWhichColumnOptions());
        gbh.add(0, y++, 2, 1, GBH.HORZ, 1,0, GBH.CENTER, outputFileSpec);

        List<Object> buttons = new ArrayList<Object>();
        buttons.add(saveAction);
        if (wantExcelFormat) {
            buttons.add(formatForExcel);
        }
        buttons.add(0);
        buttons.add(cancelAction);
        ButtonBox buttonBox = ButtonBox.createHorizontal(4, new Object[] { buttons });
        gbh.add(0, y++, 2, 1, GBH.HORZ, 1,0, GBH.CENTER, buttonBox);
        getContentPane().add(panel, BorderLayout.CENTER);
        pack();
        // Save starts disabled until an output file is present. The change listener re-enables it
        // through updateSaveButton.
        saveAction.setEnabled(false);
    }

    /**
     * Create a panel that will let the user specify which columns will be saved (ALL columns, or only
     * those that are currently visible, etc).  If there are multiple options, then the user will be
     * presented with radio buttons.  The currently selected option's column names will be displayed too.
     * Note: column names are characterized as visible or hidden, with respect to the columns actually
     * being displayed in the table.
     * @return a panel that lets the user choose which columns to save
     */
    private JComponent createSaveWhichColumnOptions() {
        // This is the view's column count, which can be smaller than the model's when columns are
        // hidden.
        final int colCount = table.getColumnCount();
        TableModel model = table.getModel();

        // Get a list of the VISIBLE columns in this table.
        List<String> visibleColNames = new ArrayList<String>(colCount);
        List<Integer> visibleColIndexes = new ArrayList<Integer>();
        for (int colindx=0; colindx<colCount; colindx++) {
            int modelColIndx = table.convertColumnIndexToModel(colindx);
            // Negative model indexes are skipped, so names and indexes always stay paired.
            if (modelColIndx >= 0) {
                visibleColNames.add(model.getColumnName(modelColIndx));
                visibleColIndexes.add(modelColIndx);
            }
        }

        // Now sort the list of column names according to model index.
        Collections.sort(visibleColIndexes);
        List<String> modelOrderColNames = new ArrayList<String>(colCount);
        for (int index : visibleColIndexes) {
            modelOrderColNames.add(model.getColumnName(index));
        }

        // If all of the columns are visible and properly ordered within the table, then the 'modelOrder' and 'visibleOrder'
        // lists will be identical.  If so, then we only have one option for column ordering:  VISIBLE_COLUMNS.
        boolean dontNeedModelOrdered = false;
        String modelOrderStr = StringUtil.join("|", modelOrderColNames);
        String visibleOrderStr = StringUtil.join("|", visibleColNames);
        // Equal strings mean the view already follows model order, so a "standard order" option
        // would only duplicate VISIBLE_COLUMNS.
        if (modelOrderStr.equals(visibleOrderStr)) {
            dontNeedModelOrdered = true;
        }

        Box selectionBox = Box.createVerticalBox();
        final CardLayout namesLayout = new CardLayout();
        final JPanel colNamesPanel = new JPanel(namesLayout);
        ActionListener radioBtnActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                SaveWhichColumnsRadioButton btn = (SaveWhichColumnsRadioButton) ev.getSource();
                saveWhichColumns = btn.saveWhichColumns;
                // Each card was added under the same label at line 271, so the chosen option's
                // column names are shown.
                namesLayout.show(colNamesPanel, saveWhichColumns.label);
            }
        };

        // Model column count. ALL_AVAILABLE is offered only when it differs from the view count,
        // for example a model with 5 columns and a view with 3.
        int totCols = model.getColumnCount();
        JRadioButton btn = null;
        ButtonGroup btnGroup = new ButtonGroup();
        for (SaveWhichColumns saveWhichColumns : SaveWhichColumns.values()) {
            JRadioButton btnI = null;
            List<String> colNamesToCreate = null;
            if (SaveWhichColumns.VISIBLE_COLUMNS == saveWhichColumns) {
                btnI = new SaveWhichColumnsRadioButton(saveWhichColumns);
                // VISIBLE_COLUMNS is created on every call, so btn is never null at the doClick
                // below.
                btn = btnI;
                colNamesToCreate = visibleColNames;
            } else if (SaveWhichColumns.VISIBLE_COLUMNS_IN_MODEL_ORDER == saveWhichColumns) {
                if (!dontNeedModelOrdered) {
                    btnI = new SaveWhichColumnsRadioButton(saveWhichColumns);
                    colNamesToCreate = modelOrderColNames;
                }
            } else {
                // Create option for ALL_AVAILABLE columns only if there is some reason to do so.
                // For instance, if the table contains all available columns, then it makes no
                // sense to provide this option.
                boolean makeAllAvailableBtn = totCols != colCount;
                if (makeAllAvailableBtn) {
                    btnI = new SaveWhichColumnsRadioButton(saveWhichColumns);
                    // Get an array of all of the TableModel column names in model order.
                    colNamesToCreate = new ArrayList<String>(totCols);
                    for (int colx=0; colx<totCols; colx++) {
                        colNamesToCreate.add(model.getColumnName(colx));
                    }
                }
            }
            if (btnI != null) {
                btnGroup.add(btnI);
                btnI.addActionListener(radioBtnActionListener);
                selectionBox.add(btnI);

                if (colNamesToCreate != null) {
                    JList jlist = new JList(colNamesToCreate.toArray());
                    JScrollPane sp = new JScrollPane(jlist);
                    colNamesPanel.add(sp, saveWhichColumns.label);
                }
            }
        }
        // The click runs the listener, which sets the initial saveWhichColumns and shows its card,
        // even when this is the only option.
        btn.doClick();

        // The hint is shown only when there is more than one option to choose from.
        if (btnGroup.getButtonCount() > 1) {
            JLabel selectOptionLabel = new JLabel("<HTML><I>Select an option to display what data will be saved</I> ");
            selectionBox.add(selectOptionLabel);
        }

        // Create a panel with this radio button Box on the left, and the chosen column names on the right.
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder("Which Columns to save"));
        GBH gbh = new GBH(panel);
        gbh.add(0,0, 1,1, GBH.BOTH, 1,1, GBH.NW, selectionBox);
        gbh.add(1,0, 1,1, GBH.BOTH, 2,2, GBH.NW, colNamesPanel);

        return panel;
    }

    /**
     * Update the state of the Save button.  The Save button will only be enabled if an
     * output file has been specified.
     */
    private void updateSaveButton() {
        // Enabled exactly when the widget reports a file; a null file disables Save.
        saveAction.setEnabled(outputFileSpec.getFile() != null);
    }

    /**
     * Override the normal "setVisible" method to reset the result of the dialog and to ensure
     * that the dialog is centred on its owner.
     * @param visible if true, display the dialog.
     */
    @Override
    public void setVisible(boolean visible) {
        // Every showing starts out as a cancel with no file. Only the Save action overwrites these
        // values.
        cancelled = true;
        outputFile = null;
        // Centring must happen before the super call, because for this modal dialog that call does
        // not return until the dialog closes.
        GuiUtil.centreOnOwner(this);
        super.setVisible(visible);
    }

    /**
     * Create a panel that will let the user specify which rows will be saved (ANY rows, ONLY FILTERED rows, etc).
     * If there are multiple options, then the user will be presented with radio buttons.
     * @return a panel that lets the user choose which rows to save
     */
    private JComponent createSaveWhichRowOptions() {
        Box box = Box.createVerticalBox();
        box.setBorder(new TitledBorder("Which rows to save"));
        // This always ends up holding the first enum value, ALL_COLLECTED, which is never
        // disabled, so that is the default choice.
        SaveWhichRowsRadioButton firstActiveBtn = null;
        ActionListener radioBtnActionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                SaveWhichRowsRadioButton btn = (SaveWhichRowsRadioButton) ev.getSource();
                saveWhichRows = btn.saveWhichRows;
            }
        };

        // Model row count. table.getRowCount() below counts only the rows the view shows after
        // filtering.
        int rowCount = table.getModel().getRowCount();
        ButtonGroup btnGroup = new ButtonGroup();
        for (SaveWhichRows saveChoice : SaveWhichRows.values()) {
            SaveWhichRowsRadioButton btn = new SaveWhichRowsRadioButton(saveChoice);
            if (firstActiveBtn == null) {
                firstActiveBtn = btn;
            }
            btnGroup.add(btn);
            btn.addActionListener(radioBtnActionListener);
            if (SaveWhichRows.ALL_COLLECTED == saveChoice) {
                btn.setText(btn.getText() + " (" + rowCount + ")");
            } else if (SaveWhichRows.ONLY_FILTERED == saveChoice) {
                int filteredRowCount = table.getRowCount();
                // Filtering is detected by count alone. For example, showing 40 of 100 enables the
                // option, while a filter that hides no rows counts as "No filters applied".
                boolean filtersApplied = filteredRowCount != rowCount;
                btn.setEnabled(filtersApplied);
                if (filtersApplied) {
                    btn.setText(btn.getText() + " (showing " + filteredRowCount + " of " + rowCount + ")");
                } else {
                    btn.setText(btn.getText() + " (No filters applied)");
                }
            } else if (SaveWhichRows.ONLY_SELECTED == saveChoice) {
                int selectedRowCount = table.getSelectedRowCount();
                // With no selection the option is disabled, so ONLY_SELECTED can be chosen only
                // when at least one row is selected.
                btn.setEnabled(selectedRowCount > 0);
                btn.setText(btn.getText() + " (" + selectedRowCount + " selected)");
            }
            box.add(btn);
        }

        // Select the first radio button
        firstActiveBtn.doClick();

        return box;
    }

    /**
     * Set the initial file to be chosen by the user.  A null parameter means no initial file.
     * @param initialFile the initial file to be chosen by the user.
     */
    public void setInitialFile(File initialFile) {
        // A null leaves the widget's current file unchanged.
        if (initialFile != null) {
            outputFileSpec.setFile(initialFile);
        }
    }

    /**
     * Return the active FileFilter that was selected by the user as the best match for
     * the situation. If the user changed file types in the FileChooser, then this
     * FileFilter will specify the FileFilter for the chosen file.
     * @return the active FileFilter
     */
    public FileFilter getSelectedFileFilter() {
        return outputFileSpec.getSelectedFileFilter();
    }
} // end class SaveTableDataDialog


// vim: sw=4
