package net.privozo.ui.marker;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.SortedSet;

import javax.swing.event.ChangeListener;

import org.apache.commons.collections15.Transformer;

/**
 * Interface for a group of rows identified by their index.  This index could be the 
 * "view" or "model" index, depending on how it is used.
 *
 */
public interface MarkerGroup extends Comparable<MarkerGroup>{
  
  /**
   * Fired for both fill and border color changes.
   */
  public static final String PROPERTY_COLOR_CHANGED = "colorChanged";

  /**
   * Named values for getUsesModelIndices and the constructor flag: true means model indices, false
   * means view indices.
   */
  public static final boolean USES_MODEL_INDICES = true;
  public static final boolean USES_VIEW_INDICES = false;
  
  /**
   * AbstractMarkerGroup's compareTo orders groups by this value, lowest first.
   */
  public int getDisplayOrder();

  public String getGroupName();
  
  /**
   * Indicates if the indices used by this marker group are model indices or
   * view indices.  View indices consider any sorting or filtering in a table
   * or list.
   * @return True if this should use model indices or false for view indices.
   */
  public boolean getUsesModelIndices();

  /**
   * AbstractMarkerGroup uses the transformer if one is set, and otherwise falls back to "Row-"
   * plus the index.
   */
  public String getIndexName(Integer index);
  
  /**
   * Set the color for filling the row rectangle.
   * @param fillColor
   */
  public void setFillColor(Color fillColor);
  
  public Color getFillColor();

  /**
   * Set the color for drawing the border around the row rectangle.
   * @param borderColor
   */
  public void setBorderColor(Color borderColor);

  public Color getBorderColor();

  /**
   * Get the indices marked by this group.
   * @return Sorted set of row indices.
   */
  public SortedSet<Integer> getMarkers();
  
  /**
   * In AbstractMarkerGroup, each marker mutator below fires a change event, even when the set ends
   * up unchanged.
   */
  public void clearMarkers();

  public void setMarkers(Collection<Integer> markers);
  
  public void addMarker(int index);
  
  public void removeMarker(int index);

  
  /**
   * Add listener for changes to the marker indices for this object.  The
   * change event is unusable - just recheck the indices.
   * @param listener to add
   */
  public void addChangeListener(ChangeListener listener);

  /**
   * Remove a listener
   * @param listener to remove
   */
  public void removeChangeListener(ChangeListener listener);

  /**
   * Add a listener for property changes for this marker group.  Currently,
   * this is used for things like color changes.
   * @param listener to add.
   */
  public void addPropertyChangeListener(PropertyChangeListener listener);

  /**
   * Remove a listener for property changes for this marker group.
   * @param listener to remove
   */
  public void removePropertyChangeListener(PropertyChangeListener listener);

  public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener);
  
  public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener);

    /**
     * @param indexNameTransformer the indexNameTransformer to set
     */
    public void setIndexNameTransformer(Transformer<Integer, String> indexNameTransformer);

    /**
     * @return the indexNameTransformer
     */
    public Transformer<Integer, String> getIndexNameTransformer();
  
  
}
