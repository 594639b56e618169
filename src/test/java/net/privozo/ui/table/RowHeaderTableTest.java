/*
 * Tests the row header's models against a table sorted by name, where the three model rows b, c, a
 * are shown in the view order a, b, c. Checks are stored by model row, labels come from the model
 * row under each view row, and header events use view rows. Replacing the table's model resets the
 * header.
 */
package net.privozo.ui.table;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;

import javax.swing.JTable;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import net.privozo.ui.SwingDriver;

public class RowHeaderTableTest {

    private static JTable sortedTable() {
        JTable table = new JTable(new DefaultTableModel(new Object[][] {{"b", 2}, {"c", 3}, {"a", 1}}, new Object[] {"Name", "N"}));
        table.setAutoCreateRowSorter(true);
        // Ascending by Name puts model rows 2, 0 and 1 at view rows 0, 1 and 2.
        table.getRowSorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(0, SortOrder.ASCENDING)));
        return table;
    }

    /** Checking a header row checks the model row under it; checked rows follow sorting. */
    @Test
    public void checkBoxesFollowSorting() throws Exception {
        String result = SwingDriver.onEdt(() -> {
            JTable table = sortedTable();
            RowHeaderTable header = new RowHeaderTable("#", "Row-", true, table, null) {
                @Override
                public String getMarkerIndexName(int markerIndex) {
                    return "Row-" + markerIndex;
                }
            };
            RowHeaderTableModel model = header.getRowHeaderTableModel();
            // setValueAt takes a header view row, so the row checked is the model row shown there.
            header.setValueAt(Boolean.TRUE, 0, 0);
            model.addDependentTableModelRowsToSelected(Arrays.asList(1));
            // The checked model rows print as [1, 2], followed by the count 2.
            return model.getSelectedDependentTableModelRowIndices().toString() + model.getSelectedDependentTableModelRowCount();
        });
        // view row 0 is "a", model row 2
        assertEquals("[1, 2]2", result);
    }

    /** Row labels under a sorter belong to the model row shown at that view row. */
    @Test
    public void rowLabelsFollowSorter() throws Exception {
        String labels = SwingDriver.onEdt(() -> {
            JTable table = sortedTable();
            // The prefix model labels by 0-based model index: view row 0 shows model row 2, so it
            // reads Row-2.
            RowHeaderTableModel byPrefix = new RowHeaderTableModel("Row-", false, table, null);
            // Column 1 gives the N value of the model row under each view row: 1, 2, 3.
            RowHeaderTableModel byColumn = new RowHeaderTableModel("Row-", 1, false, table, null);
            // Column 0 gives the names a, b, c.
            DefaultRowHeaderTableModel byDefault = new DefaultRowHeaderTableModel(0, "R", true, table, null);
            StringBuilder sb = new StringBuilder();
            for (int row = 0; row < 3; row++) {
                sb.append(byPrefix.getValueAt(row, 0)).append('/').append(byColumn.getValueAt(row, 0))
                    .append('/').append(byDefault.getValueAt(row, 0)).append(' ');
            }
            return sb.toString();
        });
        assertEquals("Row-2/1/a Row-0/2/b Row-1/3/c ", labels);
    }

    /** Header events name view rows: model row 2 ("a") is view row 0, and an edited row may sit anywhere. */
    @Test
    public void headerEventsNameViewRows() throws Exception {
        String events = SwingDriver.onEdt(() -> {
            JTable table = sortedTable();
            RowHeaderTableModel model = new RowHeaderTableModel("Row-", 0, true, table, null);
            StringBuilder sb = new StringBuilder();
            model.addTableModelListener(e -> sb.append(e.getFirstRow()).append('-').append(e.getLastRow()).append(' '));
            // Checking model row 2 fires one event for view row 0, where that row is shown.
            model.setDependantTableModelRowSelected(2);
            // A cell edit in the dependent model yields one header event with both bounds -1,
            // rather than a row number.
            table.getModel().setValueAt("d", 2, 0);
            return sb.toString();
        });
        assertEquals("0-0 -1--1 ", events);
    }

    /** A new dependent model drops the old checks and tells the header its rows changed. */
    @Test
    public void newDependentModelClearsChecks() throws Exception {
        String result = SwingDriver.onEdt(() -> {
            JTable table = sortedTable();
            RowHeaderTableModel model = new RowHeaderTableModel("Row-", true, table, null);
            model.addDependentTableModelRowsToSelected(Arrays.asList(1));
            int[] events = new int[1];
            model.addTableModelListener(e -> events[0]++);
            // Setting a new model on the table drops the check and fires exactly one header event;
            // the header then has the new model's 5 rows.
            table.setModel(new DefaultTableModel(5, 2));
            return model.getRowCount() + " rows, " + model.getSelectedDependentTableModelRowCount() + " checked, " + events[0] + " event";
        });
        assertEquals("5 rows, 0 checked, 1 event", result);
    }
}
