/*
 * Drags a table row to a new place with a Robot and checks that TableRowTransferHandler reorders
 * both the model and the selection. The test model implements TModel by handing tmodelHandler
 * three operations over the DefaultTableModel data vector: fetch a row, remove a row, and insert a
 * row at an index.
 */
package net.privozo.dnd;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.awt.Robot;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;

import javax.swing.DropMode;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.junit.Test;

import net.privozo.ui.SwingDriver;
import net.privozo.util.TableRowTransferHandler;

public class TableRowDragTest {

    static class Model extends DefaultTableModel implements TableRowTransferHandler.TModel {
        Model() {
            super(new Object[][] {{"a"}, {"b"}, {"c"}, {"d"}}, new Object[] {"Name"});
        }
        @Override
        @SuppressWarnings("unchecked")
        public List<Integer> moveElements(List<Integer> rows, int dropRow) {
            // Removal looks up the row vector's current position with indexOf, so it still finds
            // the row after earlier changes have shifted the indices.
            return TableRowTransferHandler.tmodelHandler(rows, dropRow, r -> (Vector<Object>) getDataVector().get(r),
                    v -> removeRow(getDataVector().indexOf(v)), (v, i) -> insertRow(i, v));
        }
    }

    /** Dragging the first row below the third moves it there and keeps it selected. */
    @Test
    public void dragRowToNewPlace() throws Exception {
        Model model = new Model();
        JTable table = SwingDriver.onEdt(() -> {
            JTable t = new JTable(model);
            t.setDragEnabled(true);
            // INSERT_ROWS makes the drop land between rows rather than on one.
            t.setDropMode(DropMode.INSERT_ROWS);
            t.setTransferHandler(new TableRowTransferHandler(t, model));
            JFrame f = new JFrame("Rows");
            f.add(t);
            f.setBounds(50, 50, 200, 200);
            f.setVisible(true);
            t.setRowSelectionInterval(0, 0);
            return t;
        });
        Robot robot = new Robot();
        robot.waitForIdle();
        Thread.sleep(300);
        int h = SwingDriver.onEdt(table::getRowHeight);
        Callable<String> rows = () -> {
            StringBuilder sb = new StringBuilder();
            for (int r = 0; r < model.getRowCount(); r++) {
                sb.append(model.getValueAt(r, 0));
            }
            return sb.toString();
        };
        // The drag starts in the middle of row 0 and ends in the lower half of row 2, giving
        // insert index 3. Once row 0 is removed, "a" lands at index 2, so the order reads "bcad".
        SwingDriver.dragUntil(robot, table, new Point(20, h / 2), table, new Point(20, 3 * h - 2),
                () -> !"abcd".equals(rows.call()));
        // The order and the selected row are read together on the event thread; "bcad2" shows that
        // the moved row stays selected.
        String order = SwingDriver.onEdt(() -> rows.call() + table.getSelectedRow());
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(table).dispose());
        assertEquals("bcad2", order);
    }
}
