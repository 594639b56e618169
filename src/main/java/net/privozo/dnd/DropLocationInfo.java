/*
 * Captures where a Swing drop landed: the target component, a row or index, a column for tables,
 * and the screen rectangle of the target cell, row or tree path. postProcessDropEvent later
 * scrolls that rectangle into view for tables, lists and trees.
 */
package net.privozo.dnd;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.TransferHandler.DropLocation;
import javax.swing.TransferHandler.TransferSupport;
import javax.swing.text.JTextComponent;

public class DropLocationInfo {
    /**
     * Stays null for text components and for unhandled drop locations, and then nothing is
     * scrolled.
     */
    public Rectangle rect = null;
    public final Component component;
    /**
     * An Integer, so it stays null when the drop location is of no handled kind.
     */
    public Integer rowOrIndex;
    public Integer column;

    /**
     * Casts the TransferSupport component to the type that matches its drop location, so the two
     * must belong together.
     */
    public DropLocationInfo(final TransferSupport info) {
        this.component = info.getComponent();
        final DropLocation dropLocation = info.getDropLocation();
        if (dropLocation instanceof JTable.DropLocation) {
            rowOrIndex = ((JTable.DropLocation)info.getDropLocation()).getRow();
            column = ((JTable.DropLocation)info.getDropLocation()).getColumn();
            // Takes the cell rectangle without intercell spacing.
            rect = ((JTable)info.getComponent()).getCellRect(rowOrIndex, column,
                    false);
        } else if (dropLocation instanceof JList.DropLocation) {
            rowOrIndex = ((JList.DropLocation)info.getDropLocation()).getIndex();
            // Passes the same index twice to get the bounds of that one list row.
            rect = ((JList)info.getComponent()).getCellBounds(rowOrIndex,
                    rowOrIndex);
        } else if (dropLocation instanceof JTree.DropLocation) {
            // Stores the tree child index, which is -1 when the drop lands on a node rather than
            // between its children. The rectangle is that of the drop path, the parent node.
            rowOrIndex = ((JTree.DropLocation)info.getDropLocation()).getChildIndex();
            rect = ((JTree)info.getComponent()).getPathBounds(((JTree.DropLocation)info.getDropLocation()).getPath());
        } else if (dropLocation instanceof JTextComponent.DropLocation) {
            // Text drops record only the character index, with no rectangle.
            rowOrIndex = ((JTextComponent.DropLocation)info.getDropLocation()).getIndex();
        }
    }

    /**
     * Does nothing unless a rectangle was captured. A text component has no rectangle, so it never
     * scrolls here.
     */
    public void postProcessDropEvent() {
        if (rect != null) {
            if (component instanceof JTable) {
                ((JTable)component).scrollRectToVisible(rect);
            } else if (component instanceof JList) {
                ((JList)component).scrollRectToVisible(rect);
            } else if (component instanceof JTree) {
                ((JTree)component).scrollRectToVisible(rect);
            } else if (component instanceof JTextComponent) {
            }
        }
    }
}
