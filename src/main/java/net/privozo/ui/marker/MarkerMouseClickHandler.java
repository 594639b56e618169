package net.privozo.ui.marker;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JScrollBar;

/**
 * Interface for classes that want JScrollPane marker behavior that is triggered off of
 * mouse clicks.  This handler can be added to/removed from a MarkerPanel using the
 * methods addMarkerMouseClickHandler(...) and removeMarkerMouseClickHandler(...), respectively.
 *
 */
public interface MarkerMouseClickHandler {
  /**
   * The default handler ignores the click when viewRow is negative or scrollBar is null.
   */
  public void mouseClickedOn(MouseEvent event, MarkerGroup markerGroup
      , List<Integer> modelRows, JScrollBar scrollBar, int viewRow);
}
