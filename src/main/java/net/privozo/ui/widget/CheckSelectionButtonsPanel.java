package net.privozo.ui.widget;

import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import net.privozo.ui.image.ImageStore;

/**
 * A panel with 3, or 4, buttons to pick how to change the checked state of rows on
 * a table.
 * <p>
 * Includes an uncheck all button that clears all rows and another for all rows.
 * We also include a selected rows button which checks only the selected rows,
 * and another one for all except selected which checks the rows that are not
 * selected.
 */
public class CheckSelectionButtonsPanel extends JPanel {

    /**
     * Which buttons to display; the default is ALL_EXCEPT_UNCHECKALL.
     */
    public enum Option {
        /**
         * ALL_EXCEPT_UNCHECKALL, used by the short constructor, leaves out the uncheck-all button;
         * ALL adds it.
         */
        ALL, ALL_EXCEPT_UNCHECKALL
    }
    /**
     * Create panel with all buttons, including the one to uncheck all rows.
     */
    public static final Option ALL = Option.ALL;
    /**
     * One border instance is shared by all four buttons.
     */
    private Border buttonBorder =
            BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
                    BorderFactory.createEmptyBorder(1, 1, 1, 1));
    /**
     * Unchecks all the rows.
     */
    private final JButton uncheckAllButton =
            new JButton(ImageStore.getIcon(ImageStore.ImageId.UNCHECK_ALL_SQUARE));
    /**
     * Checks all the rows.
     */
    private final JButton checkAllButton =
            new JButton(ImageStore.getIcon(ImageStore.ImageId.CHECK_ALL_SQUARE));
    /**
     * Checks only the selected rows, unchecking all the others.
     */
    private final JButton checkSelectedButton =
            new JButton(ImageStore.getIcon(ImageStore.ImageId.CHECK_SELECTED));
    /**
     * Keeps the selection the same but checks the non-selected rows and
     * unchecks the selected rows.
     */
    private final JButton checkUnselectedButton =
            new JButton(ImageStore.getIcon(ImageStore.ImageId.CHECK_UNSELECTED));
    /**
     * The table we are working with.
     */
    private final JTable table;
    /**
     * The actions we update based off the table's selection.
     */
    private Action[] selectedActions;

    /**
     * Create a new instance of the buttons displaying all but the uncheck all button.
     *
     * @param table the table to work with
     * @param selectedActions the actions to enable when rows are selected
     */
    public CheckSelectionButtonsPanel(JTable table, Action... selectedActions) {
        this(Option.ALL_EXCEPT_UNCHECKALL, table, selectedActions);
    }

    /**
     * Create a new panel with the given options.
     *
     * @param options the options for which buttons to display
     * @param table the table to work with
     * @param actions the actions to set when the selection changes, includes deselect calls too
     */
    public CheckSelectionButtonsPanel(Option options, JTable table,
            Action... actions) {
        super();
        this.table = table;
        this.selectedActions = actions;
        this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));

        this.uncheckAllButton.setToolTipText("No rows");
        this.uncheckAllButton.setRolloverIcon(ImageStore.getIcon(ImageStore.ImageId.UNCHECK_ALL_SQUARE_FOCUS));
        this.uncheckAllButton.setRolloverEnabled(true);
        this.checkAllButton.setToolTipText("All rows");
        this.checkAllButton.setRolloverIcon(ImageStore.getIcon(ImageStore.ImageId.CHECK_ALL_SQUARE_FOCUS));
        this.checkAllButton.setRolloverEnabled(true);
        this.checkSelectedButton.setToolTipText("Only selected rows");
        this.checkSelectedButton.setRolloverIcon(ImageStore.getIcon(ImageStore.ImageId.CHECK_SELECTED_FOCUS));
        this.checkSelectedButton.setRolloverEnabled(true);
        this.checkUnselectedButton.setToolTipText("All except selected rows");
        this.checkUnselectedButton.setRolloverIcon(ImageStore.getIcon(ImageStore.ImageId.CHECK_UNSELECTED_FOCUS));
        this.checkUnselectedButton.setRolloverEnabled(true);

        this.fixupButtonBorder(this.uncheckAllButton);
        this.fixupButtonBorder(this.checkAllButton);
        this.fixupButtonBorder(this.checkSelectedButton);
        this.fixupButtonBorder(this.checkUnselectedButton);

        this.checkSelectedButton.setEnabled(false); // As of initial table setup, nothing selected.
        this.checkUnselectedButton.setEnabled(false); // As of initial table setup, nothing selected.

        this.table.getSelectionModel().addListSelectionListener(
                new ListSelectionListener() {

                    @Override
                    public void valueChanged(ListSelectionEvent e) {
                        // Skips the events sent while a selection is still being adjusted, such as
                        // during a drag, so the buttons update once per change.
                        if (! e.getValueIsAdjusting()) {
                            CheckSelectionButtonsPanel.this.updateButtonsFromSelectedTableRows();
                        }
                    }
                });
        // The uncheck-all button is added only for ALL; listeners can still be attached to it when
        // it isn't shown.
        if (ALL == options) {
            this.add(this.uncheckAllButton);
        }
        this.add(this.checkAllButton);
        this.add(this.checkSelectedButton);
        this.add(this.checkUnselectedButton);
    }

    /**
     * Called whenever table's selection changes.
     */
    private void updateButtonsFromSelectedTableRows() {
        int selectedCount = this.table.getSelectedRowCount();
        boolean anySelected = (selectedCount > 0);
        this.checkSelectedButton.setEnabled(anySelected);
        // Enabled only when some but not all rows are selected, e.g. 2 of 5; with every row
        // selected there are no unselected rows left to check.
        this.checkUnselectedButton.setEnabled(anySelected && selectedCount < this.table.getRowCount());

        // A null array is allowed and leaves no actions to update.
        if (this.selectedActions != null) {
            for (Action a : this.selectedActions) {
                // Every action follows the selection, enabled exactly when at least one row is
                // selected.
                a.setEnabled(anySelected);
            }
        }
    }

    /**
     * Add an action listener to the uncheck all button.
     *
     * @param listener the listener to add
     */
    public void addUncheckAllActionListener(ActionListener listener) {
        this.uncheckAllButton.addActionListener(listener);
    }

    /**
     * Add an action listener to the check all button.
     *
     * @param listener the listener to add
     */
    public void addCheckAllActionListener(ActionListener listener) {
        this.checkAllButton.addActionListener(listener);
    }

    /**
     * Add an action listener to check the selected only.
     *
     * @param listener the listener to add
     */
    public void addCheckSelectedActionListener(ActionListener listener) {
        this.checkSelectedButton.addActionListener(listener);
    }

    /**
     * Add an action listener to check the unselected only.
     *
     * @param listener the listener to add
     */
    public void addCheckUnselectedActionListener(ActionListener listener) {
        this.checkUnselectedButton.addActionListener(listener);
    }

    /**
     * Setup each buttons border.
     *
     * @param b the button to setup
     */
    private void fixupButtonBorder(AbstractButton b) {
        // No filled background or focus rectangle is drawn, so only the icon and the border show.
        b.setContentAreaFilled(false);
        b.setFocusPainted(false);
        b.setBorder(this.buttonBorder);
    }
}
