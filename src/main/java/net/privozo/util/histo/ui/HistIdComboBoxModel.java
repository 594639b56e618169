package net.privozo.util.histo.ui;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;

import net.privozo.util.histo.table.HistId;

/**
 * A HistId combo box model. It tracks which <code>HistId</code>s are available for viewing
 * (their column is shown in the table and they are not yet active) and which are active.
 * Index 0 holds the prompt, or the "none available" prompt once every item has been made
 * active. Items are listed sorted by label.
 */
public class HistIdComboBoxModel extends AbstractListModel implements ComboBoxModel {
  /**
   * Orders items by label alone, so labels must be non-null, and two HistIds with equal labels
   * count as the same position for the binary search in setInactive.
   */
  private static final Comparator<? super HistId> histIdComparator = new Comparator<HistId>(){
    public int compare(HistId one, HistId two) {
      return one.getLabel().compareTo(two.getLabel());
    }
  };

  private Set<HistId> activeHistIds;

  private List<HistId> available;
  private final String prompt;
  private final String noneAvailablePrompt;

  private Object selectedItem;

  /**
   * Column model index to every HistId on that column. Several HistIds may share one column.
   */
  private final Map<Integer, List<HistId>> allAvailableHistIds;
  private final JTable table;

  public HistIdComboBoxModel(String initialPrompt,
                             String noMorePrompt,
                             Collection<HistId> allPossible,
                             JTable table
    )
  {
    this.activeHistIds = new HashSet<HistId>();
    this.available = new ArrayList<HistId>();

    this.prompt = initialPrompt;
    this.noneAvailablePrompt = noMorePrompt;
    this.table = table;
    // The combo box starts with the prompt selected rather than any HistId.
    this.selectedItem = prompt;
    // Adding or removing a column changes which HistIds can be offered. Moves keep the same model
    // indices, so they are ignored.
    this.table.getColumnModel().addColumnModelListener(new TableColumnModelListener(){

      public void columnAdded(TableColumnModelEvent e) {
        updateAvailableFilterList();
      }

      public void columnMarginChanged(ChangeEvent e) {
        // Ignored
      }

      public void columnMoved(TableColumnModelEvent e) {
        // Ignored
      }

      public void columnRemoved(TableColumnModelEvent e) {
        updateAvailableFilterList();
      }

      public void columnSelectionChanged(ListSelectionEvent e) {
        // ignored.
      }
    });

    // Groups the given HistIds by column, creating each column's list on first use.
    allAvailableHistIds = new HashMap<Integer, List<HistId>>(allPossible.size());
    for (HistId h : allPossible){
      Integer columnIndex = h.getColumn();
      List<HistId> l = allAvailableHistIds.get(columnIndex);
      if (l==null) {
        l = new ArrayList<HistId>();
        allAvailableHistIds.put(columnIndex, l);
      }
      l.add(h);
    }
  }

  /**
  Rebuild the list of available items from the columns currently shown in the table.
  Active items whose column is no longer shown are dropped and reported to listeners
  of PROPERTY_NO_LONGER_AVAILABLE.
   */
  protected void updateAvailableFilterList(){
    // first get a set of the column indices which are currently in the table.
    Set<Integer> columnIndices = new HashSet<Integer>();
    // Uses model indices, not view positions, so they match the keys of allAvailableHistIds
    // whatever order the columns are in.
    for (Enumeration e = table.getColumnModel().getColumns(); e.hasMoreElements();){
      TableColumn t = (TableColumn)e.nextElement();
      columnIndices.add(t.getModelIndex());
    }

    Set<HistId> nowAvailable = new HashSet<HistId>();
    for (Integer i : columnIndices){
      List<HistId> l = allAvailableHistIds.get(i);
      // A shown column with no HistIds contributes nothing.
      if (l!=null) {
        nowAvailable.addAll(l);
      }
    }

    // next, deal with the currently active Filters - ie, those filters being viewed.
    Set<HistId> nolongerAvailable = new HashSet<HistId>();
    for (HistId h : activeHistIds){
      if (!nowAvailable.contains(h)){
          nolongerAvailable.add(h);
      }
    }
    // Removes the dropped items before the list is rebuilt, so listeners hear of them only after
    // the model is consistent.
    activeHistIds.removeAll(nolongerAvailable);
    nowAvailable.removeAll(activeHistIds);
    setAvailable(nowAvailable);

    // Fires only when something was dropped. The old value is null, so PropertyChangeSupport
    // always delivers the set.
    if (!nolongerAvailable.isEmpty()) {
      pcs.firePropertyChange(PROPERTY_NO_LONGER_AVAILABLE, null, nolongerAvailable);
    }
  }

  /**
   * Does nothing unless the item is currently in the available list.
   */
  public void setActive(HistId histIdToBeActivated) {
    int index = available.indexOf(histIdToBeActivated);
    if (index >= 0) {
      activeHistIds.add(histIdToBeActivated);
      available.remove(index);
      // Resets the selection to the prompt, or to the "none available" prompt once the last item
      // has been taken.
      selectedItem = available.isEmpty() ? noneAvailablePrompt : prompt;
      fireIntervalRemoved(this,index+1,index+1);
    }
  }

  /**
   * Starts from every known HistId, not only those whose column is shown, then removes the
   * initially active ones.
   */
  public void setInitiallyActive(Set<HistId> initiallyActive){
    Set<HistId> nowAvailable = new HashSet<HistId>();

    for (List<HistId> l : allAvailableHistIds.values()){
      nowAvailable.addAll(l);
    }

    activeHistIds.addAll(initiallyActive);
    nowAvailable.removeAll(initiallyActive);
    setAvailable(nowAvailable);
  }

  /**
   * Replaces the list with a new sorted copy of the given set rather than editing it in place.
   */
  private void setAvailable(Set<HistId> nowAvailable){
    List<HistId> sorted = new ArrayList<HistId>(nowAvailable);
    Collections.sort(sorted, histIdComparator);
    available = sorted;
    fireContentsChanged(this,0,available.size() - 1);
  }

  /**
   * Does nothing if an item with the same label is already available. In that case it also stays
   * in the active set.
   */
  public void setInactive(HistId toBeRemovedFilter) {
    // put it back into the sorted list of available items, unless it is already there.
    int index = Collections.binarySearch(available, toBeRemovedFilter, histIdComparator);

    if (index < 0) {
      // Converts binarySearch's negative result to a position, e.g. -3 becomes index 2, which
      // keeps the list sorted by label.
      int insertionPoint = -(index + 1);
      activeHistIds.remove(toBeRemovedFilter);
      available.add(insertionPoint, toBeRemovedFilter);
      fireIntervalAdded(this, insertionPoint+1, insertionPoint+1);
    }
  }

  public static final String PROPERTY_NO_LONGER_AVAILABLE = "noLongerAvailable";  
  /**
   * Initialised with the other fields before the constructor body runs, so the column listeners
   * registered there can already fire through it.
   */
  private PropertyChangeSupport pcs = new PropertyChangeSupport(this);

  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener){
    pcs.addPropertyChangeListener(propertyName, listener);
  }

  public void removePropertyChangeListener(String propertyName, PropertyChangeListener l){
    pcs.removePropertyChangeListener(propertyName, l);
  }

  /**
   * Index 0 is always the prompt, so available item i is shown at index i + 1.
   */
  public Object getElementAt(int index) {
    if (index == 0) {
      return available.isEmpty() ? noneAvailablePrompt : prompt;
    } else {
      return available.get(index - 1);
    }
  }

  /**
   * Counts the prompt row, so the size is never below 1.
   */
  public int getSize() {
    return available.isEmpty() ? 1 : available.size() + 1;
  }

  public Object getSelectedItem() {
    return selectedItem;
  }
  public void setSelectedItem(Object anItem) {
    selectedItem = anItem;
  }
}
