package net.privozo.util.histo.ui;

import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumnModel;

/**
 * A JTableHeader subclass which adds no behaviour of its own.
 */

public class MyTableHeader extends JTableHeader {
  public MyTableHeader(){
    super();
  }

  public MyTableHeader(TableColumnModel model) {
    super(model);
  }
}
