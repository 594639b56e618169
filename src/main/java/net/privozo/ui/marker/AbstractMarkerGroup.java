/*
 * Holds a named, ordered set of marked row indices with fill and border colors, and notifies
 * listeners when either changes. Marker edits go through fireStateChanged to ChangeListeners,
 * while the color setters fire property changes through propertyChangeSupport. An observer that
 * wants every update has to register on both channels. Groups order themselves by display order
 * through compareTo.
 */
package net.privozo.ui.marker;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.apache.commons.collections15.Transformer;

public abstract class AbstractMarkerGroup implements MarkerGroup{

  private final int displayOrder;
  
  private final String groupName;
  
  private Color fillColor;

  private Color borderColor;

  /**
   * Kept in ascending order by the TreeSet. clearMarkers and setMarkers swap in a new set instead
   * of emptying this one, so a set obtained earlier from getMarkers stops tracking later changes.
   */
  private SortedSet<Integer> indices = new TreeSet<Integer>();

  private boolean usesModelIndices;

  protected Transformer<Integer, String> indexNameTransformer;
  
  
  
  
  public AbstractMarkerGroup(int displayOrder, String groupName, Color fillColor
      , Color borderColor, boolean usesModelIndices) {
    super();
    this.displayOrder = displayOrder;
    this.groupName = groupName;
    this.fillColor = fillColor;
    this.borderColor = borderColor;
    this.usesModelIndices = usesModelIndices;
  }

  @Override
  public boolean getUsesModelIndices() {
    return usesModelIndices;
  }

  
  @Override
  public int getDisplayOrder() {
    return displayOrder;
  }

  @Override
  public String getGroupName() {
    return groupName;
  }

  @Override
  public void setIndexNameTransformer(Transformer<Integer, String> indexNameTransformer) {
    this.indexNameTransformer = indexNameTransformer;
  }

  @Override
  public Transformer<Integer, String> getIndexNameTransformer() {
    return indexNameTransformer;
  }
  
  @Override
  public String getIndexName(Integer index) {
    // Falls back to "Row-" plus the index when no transformer is set or it returns null; index 5
    // gives "Row-5".
    String indexName = null;
    if (indexNameTransformer != null) {
      indexName = indexNameTransformer.transform(index);
    }
    if (indexName == null) indexName = "Row-" + index;
    return indexName;
  }

  @Override
  public void setFillColor(Color fillColor) {
    // Both color setters report under the same PROPERTY_COLOR_CHANGED name, so listeners cannot
    // tell fill from border by name. PropertyChangeSupport fires nothing when the old and new
    // values are equal and non-null.
    Color oldFillColor = this.fillColor;
    this.fillColor = fillColor;
    propertyChangeSupport.firePropertyChange(PROPERTY_COLOR_CHANGED, oldFillColor, this.fillColor);
  }
  
  @Override
  public Color getFillColor() {
    return fillColor;
  }
  
  @Override
  public void setBorderColor(Color borderColor) {
    Color oldBorderColor = this.borderColor;
    this.borderColor = borderColor;
    propertyChangeSupport.firePropertyChange(PROPERTY_COLOR_CHANGED, oldBorderColor, this.borderColor);
  }
  
  @Override
  public Color getBorderColor() {
    return borderColor;
  }
  
  
  @Override
  public SortedSet<Integer> getMarkers() {
    // Returns the live set itself, so a caller that modifies it bypasses fireStateChanged.
    return indices;
  }

  @Override
  public void clearMarkers() {
    indices = new TreeSet<Integer>();
    fireStateChanged();
  }

  @Override
  public void setMarkers(Collection<Integer> markers) {
    // Copying into a TreeSet sorts the indices and drops duplicates; a null collection or null
    // element throws.
    indices = new TreeSet<Integer>(markers);  // Sort by index
    fireStateChanged();

  }

  @Override
  public void addMarker(int index) {
    // Listeners are notified even when the index was already present and nothing changed.
    indices.add(index);
    fireStateChanged();
  }

  @Override
  public void removeMarker(int index) {
    indices.remove(index);
    fireStateChanged();
  }

  private EventListenerList listenerList = new EventListenerList();
  
  /**
   * One event is reused for every notification, with this group as its source, so listeners learn
   * which group changed but not what changed.
   */
  private final ChangeEvent changeEvent = new ChangeEvent(this);

  @Override
  public void addChangeListener(ChangeListener listener) {
    listenerList.add(ChangeListener.class, listener);
  }

  @Override
  public void removeChangeListener(ChangeListener listener) {
    listenerList.remove(ChangeListener.class, listener);
  }
  
  protected void fireStateChanged()
  {
      // EventListenerList stores class and listener pairs flat, with each class followed by its
      // listener; stepping back by two notifies the most recently added listener first.
      Object[] listeners = listenerList.getListenerList();
      for (int i = listeners.length-2; i>=0; i-=2) {
          if (listeners[i]==ChangeListener.class) {
              ((ChangeListener)listeners[i+1]).stateChanged(changeEvent);
          }          
      }
  }
  
  protected final PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

  @Override
  public void addPropertyChangeListener(PropertyChangeListener listener) {
    propertyChangeSupport.addPropertyChangeListener(listener);
  }

  @Override
  public void removePropertyChangeListener(PropertyChangeListener listener) {
    propertyChangeSupport.removePropertyChangeListener(listener);
  }

  @Override
  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    propertyChangeSupport.addPropertyChangeListener(propertyName, listener);    
  }
  
  @Override
  public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
  }

  
  
  
  @Override
  public int compareTo(MarkerGroup g) {
    // A lower display order sorts first; for example, 1 against 3 yields -2.
    return getDisplayOrder() - g.getDisplayOrder();
  }
}
