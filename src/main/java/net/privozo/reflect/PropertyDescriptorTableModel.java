/*
 * Swing table model that shows a list of objects as rows and a fixed array of bean property
 * descriptors as columns. Each cell is read by invoking the column's read method on the row
 * object, and column names and classes come from the descriptors. Each mutator changes the backing
 * list and then fires the matching table event so attached views refresh.
 */
package net.privozo.reflect;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class PropertyDescriptorTableModel<T> extends AbstractTableModel { 

    private PropertyDescriptor[] descriptors;
    private List<T> objects = new ArrayList<T>();
    
    public PropertyDescriptorTableModel(PropertyDescriptor[] descriptors) {
        super();
        this.descriptors = descriptors;
    }
    
    //--------------------------------------------------------------------------//

    public void clear() {
        objects.clear();
        fireTableDataChanged();
        
    }
    
    /**
     * For each argument, removes the first equal element and fires one deletion event at the row's
     * index at that moment; arguments not in the list are ignored.
     */
    public void removeObjects(T... ts) {
        for (T t: ts) {
            int index = objects.indexOf(t);
            if (index >= 0) {
               objects.remove(index);
               fireTableRowsDeleted(index, index);
            }
        }
    }
    
    public void removeObjects(Iterable<T> ts) {
        for (T t: ts) {
            int index = objects.indexOf(t);
            if (index >= 0) {
               objects.remove(index);
               fireTableRowsDeleted(index, index);
            }
        }
    } 

    public void setObjects(Iterable<T> ts) {
        objects.clear();
        if (ts instanceof Collection) {
            objects.addAll((Collection<T>)ts);
        } else {
            for (T t: ts) {
                objects.add(t);
            }
        }
        fireTableDataChanged();
    }
    
    /**
     * Example: with 3 rows, adding 2 fires rows 3 to 4. Adding none gives newSize 2, below
     * oldSize, so no event fires. A null argument is ignored.
     */
    public void addObjects(Iterable<T> ts) {
        if (ts == null) return;
        int oldSize = objects.size();
        if (ts instanceof Collection) {
            objects.addAll((Collection<T>)ts);
        } else {
            for (T t: ts) {
                objects.add(t);
            }
        }
        int newSize = objects.size() - 1;
        if (oldSize <= newSize) {
            fireTableRowsInserted(oldSize, newSize);
        }
    }
    
    public void setObjects(T... ts) {
        objects.clear();
        Collections.addAll(objects, ts);
        fireTableDataChanged();
    }
    
    public void addObjects(T... ts) {
        // Returning early on null or no arguments avoids firing an insertion event with an empty
        // range.
        if (ts == null || ts.length <= 0) return;
        int oldSize = objects.size();
        Collections.addAll(objects, ts);
        fireTableRowsInserted(oldSize, objects.size() - 1);
    }
    
    //--------------------------------------------------------------------------//
    
    @Override
    public int getRowCount() {
        return objects == null ? 0 : objects.size();
    }
    
    @Override
    public String getColumnName(int column) {
        return descriptors[column].getDisplayName();
    }
    
    @Override
    public Class<?> getColumnClass(int column) {
        return descriptors[column].getPropertyType();
    }
    
    @Override
    public int getColumnCount() {
        return descriptors.length;
    }
    
    /**
     * Exceptions from the read method are printed, and the cell then shows null.
     */
    @Override
    public Object getValueAt(int row, int column) {
        PropertyDescriptor descriptor = descriptors[column];
        T obj = objects.get(row);
        try {
            return descriptor.getReadMethod().invoke(obj);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }
    
} //end PropertyDescriptorTableModel
