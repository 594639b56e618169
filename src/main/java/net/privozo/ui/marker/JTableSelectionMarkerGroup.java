/*
 * Mirrors a JTable's row selection as this group's markers, in view indices. The constructor
 * registers a selection listener that, once a selection gesture settles, replaces all markers with
 * the table's selected rows.
 */
package net.privozo.ui.marker;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class JTableSelectionMarkerGroup extends PrefixedNameMarkerGroup {

  public JTableSelectionMarkerGroup(int displayOrder, String groupName, Color fillColor
      , Color borderColor, final JTable table) {
    super(displayOrder, groupName, fillColor, borderColor, "Row-", USES_VIEW_INDICES);
    
    table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

      @Override
      public void valueChanged(ListSelectionEvent e) {
        // Ignore extra messages
        if (!e.getValueIsAdjusting()) {
          // Skipping adjusting events avoids resetting markers at every intermediate step of a
          // drag, so setMarkers fires once per finished change.
          int[] selectedRows = table.getSelectedRows();
          List<Integer> list = new ArrayList<Integer>(selectedRows.length);
          if (selectedRows != null) {
            for (int row : selectedRows) {
              list.add(row);
            }
          }
          setMarkers(list);
        }
      }
      
    });
  }

} // class
