/*
 * Declares a panel that exposes its component and accepts centre controls.
 */
package net.privozo.util.histo.ui;

import javax.swing.JComponent;

public interface PanelWithCentreControls {
  public JComponent getPanelComponent();
  public void setCentreControls(JComponent controls);
}
