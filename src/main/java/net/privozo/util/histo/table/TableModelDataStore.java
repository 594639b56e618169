package net.privozo.util.histo.table;

import java.util.Iterator;
import java.util.NoSuchElementException;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import net.privozo.util.histo.data.AbstractDataStore;

public class TableModelDataStore<T> extends AbstractDataStore<T> {

    private final TableModel tableModel;
    private final int column;

    /**
     * Contructs a TableModelDataStore that wraps column number <code>column</code>
     * in the given <code>tableModel</code>.
     *
     * @param name  The name of this data store
     * @param tableModel    The TableModel who's column values is being wrapped
     * @param column    The column number in tableModel specifying which column values are relevant
     */
    public TableModelDataStore(String name, TableModel tableModel, int column) {
        super(name);
        this.tableModel = tableModel;
        this.column = column;

        // Any table event, including ones for other columns, is forwarded as a change of this
        // store.
        this.tableModel.addTableModelListener(
            new TableModelListener() {
                public void tableChanged(TableModelEvent e) {
                    fireStateChanged();
                }
            }
        );
    }

    /**
     * Unchecked cast: a column value of another type fails only where the caller uses it as T.
     */
    @SuppressWarnings("unchecked")
    public T getValueAt(int row) {
        return (T) tableModel.getValueAt(row, column);
    }

    /**
     * getRowCount is read on every step, so rows added or removed while iterating change where
     * iteration stops.
     */
    protected Iterator<T> getIteratorImpl() {
        return new Iterator<T>() {
            private int index = 0;

            public boolean hasNext() {
                return index < tableModel.getRowCount();
            }

            @SuppressWarnings("unchecked")
            public T next() {
                if (index >= tableModel.getRowCount()) {
                    throw new NoSuchElementException();
                }

                int row = index++;
                return (T) tableModel.getValueAt(row, column);
            }

            public void remove() {
                throw new UnsupportedOperationException();
            }
        };
    }

}
