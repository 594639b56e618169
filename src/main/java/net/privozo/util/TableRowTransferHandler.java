/*
 * Lets rows of a JTable be reordered by drag and drop within that same table. Dragging packs the
 * lead selected row into an IntegerTransferable; a drop works out the target model row and asks
 * the TModel to move every selected row, then reselects the rows at the positions the model
 * reports. canImport and exportDone switch the table cursor to show whether a drop is allowed.
 * tmodelHandler is a helper a TModel can use to move its row objects through get, remove and
 * insert callbacks.
 */
package net.privozo.util;

import java.awt.Cursor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSource;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.ObjIntConsumer;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.TransferHandler;

import net.privozo.dnd.IntegerTransferable;

public class TableRowTransferHandler extends TransferHandler {

    public interface TModel {
        public List<Integer> moveElements(List<Integer> rows, int dropRow);
    }

    private JTable table;
    private TModel tmodel;

    public static <T> List<Integer> tmodelHandler(List<Integer> rows,
            int startPos, Function<Integer, T> getter,
            Consumer<T> remover, ObjIntConsumer<T> inserter) {

        List<Integer> retVal = new ArrayList<>();
        // Objects are fetched before any removal so that removals cannot shift the indexes still
        // to be read.
        List<T> rowObjects = new ArrayList<>();

        /* Collect all the objects in the rows about to be moved: */
        for (Integer row : rows) {
            rowObjects.add(getter.apply(row));
        }
        /* Remove all the objects: */
        for (T t : rowObjects) {
            remover.accept(t);
        }
        /* Insert all the objects in their new place: */
        int nextRow = startPos;
        for (T t : rowObjects) {
            inserter.accept(t, nextRow);
            // Moved objects end up consecutive from startPos: rows [1, 3] with startPos 0 land at
            // 0 and 1, returning [0, 1].
            retVal.add(nextRow++);
        }
        return retVal;
    }

    public TableRowTransferHandler(JTable table, TModel tmodel) {
        this.table = table;
        this.tmodel = tmodel;
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        assert (c == table);
        // Only the lead selected row travels; importData rereads the full selection from the table
        // itself.
        return new IntegerTransferable(table.getSelectedRow());
    }

    @Override
    public boolean canImport(TransferHandler.TransferSupport info) {
        boolean b = info.getComponent() == table
                && info.isDrop()
                && info.isDataFlavorSupported(IntegerTransferable.INTEGER_FLAVOR);
        table.setCursor(b ? DragSource.DefaultMoveDrop : DragSource.DefaultMoveNoDrop);
        return b;
    }

    @Override
    public int getSourceActions(JComponent c) {
        return TransferHandler.COPY_OR_MOVE;
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport info) {
        JTable target = (JTable) info.getComponent();
        // The drop is applied through tmodel, so the table's model must still be the object given
        // to the constructor.
        if (tmodel != table.getModel()) {
            throw new IllegalArgumentException("TableModel doesn't refer to constructor parameter");
        }
        JTable.DropLocation dl = (JTable.DropLocation) info.getDropLocation();
        int index = dl.getRow();
        int max = table.getRowCount();
        if (index < 0 || index > max) {
            // A negative or past-the-end drop row is treated as a drop after the last row.
            index = max;
        }
        target.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        try {
            Integer rowFrom = (Integer) info.getTransferable().getTransferData(IntegerTransferable.INTEGER_FLAVOR);
            // No selection, or a drop onto the dragged row itself, changes nothing.
            if (rowFrom == -1 || rowFrom == index) {
                return false;
            }

            List<Integer> rows = new ArrayList<>();
            int offsetSrc = 0;
            for (int r : table.getSelectedRows()) {
                rows.add(table.convertRowIndexToModel(r));
                if (index > r) {
                    // Each selected row above the drop point vanishes before insertion, shifting
                    // the target up: with rows 1 and 2 selected and a drop at 5, the target
                    // becomes view row 3.
                    offsetSrc++;
                }
            }

            int newLoc = table.convertRowIndexToModel(index - offsetSrc);

            /* The model reports the model indexes where the moved rows ended up: */
            List<Integer> reallyNewLocations = tmodel.moveElements(rows, newLoc);

            ListSelectionModel smodel = table.getSelectionModel();

            smodel.setValueIsAdjusting(true);
            for (Integer nl : reallyNewLocations) {
                int sl = table.convertRowIndexToView(nl);
                // Rows hidden by a sorter or filter convert to -1 and are not selected.
                if (sl >= 0) {
                    smodel.addSelectionInterval(sl, sl);
                }
            }
            smodel.setValueIsAdjusting(false);

            return true;
        } catch (Exception e) {
            // Any failure, including a bad transfer flavor, is printed and reported as a failed
            // import.
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected void exportDone(JComponent c, Transferable t, int action) {
        if (action == TransferHandler.MOVE) {
            table.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
    }
}
