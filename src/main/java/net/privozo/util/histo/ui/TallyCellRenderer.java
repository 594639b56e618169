/*
 * Renders a table cell as usual and, for Integer values, overlays a bar anchored at the cell's
 * right edge. The bar's length is the cell's count relative to the largest count among the table's
 * visible rows. The largest count, the total count and the widest count label in pixels are
 * cached. They are recomputed lazily in paint from a TallyTable model read through the monitor's
 * table. A data change clears the largest count, and a width change clears the label width, so the
 * next paint recomputes them.
 */
package net.privozo.util.histo.ui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableModel;

/**
 * Draws a bar at the right of the cell whose length reflects the value in the cell
 * being rendered relative to the maximum value contained within the table.
 */
public class TallyCellRenderer extends DefaultTableCellRenderer {
  /**
   * Fired with the old and new largest count, both when a data change clears it to null and when
   * updateMaxima recomputes it.
   */
  public static final String PROPERTY_MAX_BUCKET_COUNT_CHANGED = "maxBucketCountChanged";

  private boolean DEBUG = false;

  private final TableViewMonitor monitor;
  private Color histogramColor;

  public TallyCellRenderer(TableViewMonitor monitor){
    this(monitor, null);
  }

  public TallyCellRenderer(TableViewMonitor monitor, Color color) {
    this.monitor = monitor;
    this.histogramColor = color != null ? color : Color.LIGHT_GRAY;

    this.monitor.addTableViewChangeListener(new TableViewChangeListener(){
      public void tableDataChanged(JTable table){
        // Clearing the cached maximum forces updateMaxima on the next paint; listeners first see
        // the change from the old value to null.
        Integer oldValue = maximumBucketCount;
        maximumBucketCount = null;
        setToolTipText(null);
        firePropertyChange(PROPERTY_MAX_BUCKET_COUNT_CHANGED, oldValue, maximumBucketCount);
      }
      public void tableColumnWidthChanged(JTable table){
        // A null label width is also enough to make the next paint recompute all of the maxima.
        maximumLabelPixelLength = null;
      }
    });
  }

  public Integer getMaximumBucketCount(){
    return maximumBucketCount;
  }

  public int getTotalBucketCount(){
    return totalBucketCount;
  }

  /**
   * The count for the cell now being rendered. setValue sets it, and paint reads it immediately
   * afterwards for the same cell.
   */
  private int currentCount = 0;
  private Integer maximumBucketCount = null;
  private int totalBucketCount = 0;
  private Integer maximumLabelPixelLength = null;
  private NumberFormat nf = new DecimalFormat("0.00%");

  @Override
  protected void setValue(Object value){
    super.setValue(value);

    String tip = null;

    if (value instanceof Integer){
      currentCount = ((Integer)value).intValue();
      // Worked example: count 5 with total 20 gives the tooltip "5 (25.00% of 20)". The total
      // stays 0 until updateMaxima has run, so no tooltip appears before that.
      if (currentCount > 0 && totalBucketCount > 0){
        final float percentageCount = 1.0f * currentCount / totalBucketCount;
        tip = currentCount + " (" + nf.format(percentageCount) + " of " + totalBucketCount + ")";
      }
    } else {
      if (DEBUG){
        System.out.println("setValue: class=" + (value == null ? "null" : value.getClass().getName()));
      }
      // Non-Integer values reset the count so that no bar is drawn for them.
      this.currentCount = 0;
    }

    setToolTipText(tip);
  }

  private final Rectangle useBounds = new Rectangle();

  @Override
  public void paint(Graphics graphics){
    super.paintComponent(graphics);

    // recompute the maxima if they have been invalidated.
    if (maximumBucketCount == null || maximumLabelPixelLength == null){
      // updateMaxima leaves the maximum null when the model is not a TallyTable, so no bar is
      // drawn and the recompute is attempted again on every paint.
      updateMaxima(graphics);
    }

    if (currentCount > 0 && maximumBucketCount != null && maximumBucketCount.intValue() > 0){
      getBounds(useBounds);
      final int count;
      int width = useBounds.width;
      // The widest label width is reserved on the left so the bar never covers the space the count
      // text needs.
      if (maximumLabelPixelLength != null) {
        count = maximumLabelPixelLength;
        width -= count;
      } else {
        count = 0;
      }

      // Worked example: cell width 100 and label width 20 leave 80; count 5 with maximum 20 gives
      // x = 80 * 5 / 20 = 20. startX below is 20 + 80 - 20 = 80, so the bar spans from 80 to 100.
      // The largest count fills the whole width to the right of the label width.
      final int x = (int)(width * 1.0 * currentCount / maximumBucketCount.intValue());

      if (DEBUG){
        System.out.println("Width " + x + " out of " + width + " for cc=" + currentCount);
      }

      if (x>0){
        Color c = graphics.getColor();

        // XOR mode inverts the pixels under the bar so the text already painted stays readable.
        // Paint mode and the colour are restored afterwards.
        graphics.setXORMode(histogramColor);

        int startX = count + width - x;
        int startY = 0;
        int cellWidth = x;
        int height = useBounds.height;

        if (DEBUG) {
          System.out.println("draw(" + startX + "," + startY + "," + cellWidth + "," + height + ")");
        }
        // drawRect covers one pixel more in each direction than fillRect, so the outline extends
        // the fill by one pixel on the right and bottom.
        graphics.drawRect(startX, startY, cellWidth, height);
        graphics.fillRect(startX, startY, cellWidth, height);
        graphics.setPaintMode();
        graphics.setColor(c);
      }
    }
  }

  private void updateMaxima(Graphics graphics){
    final JTable table = monitor.getMonitoredTable();
    final TableModel tableModel = table.getModel();
    if (tableModel instanceof TallyTable){
      FontMetrics fontMetrics = graphics == null ? null : graphics.getFontMetrics();

      final TallyTable dispatchingModel = (TallyTable)tableModel;
      Integer maxPixelLength = null;

      int sum = 0;
      int max = 0;
      final int rowCount = table.getRowCount();
      for (int i = 0; i < rowCount; i++){
        // Counts are indexed by model row, so each visible view row is converted first. Rows
        // hidden by a filter therefore count towards neither the maximum nor the total.
        int row = table.convertRowIndexToModel(i);
        if (row >= 0){
          int currentValue = dispatchingModel.getTallyCount(row);
          sum += currentValue;
          max = Math.max(max, currentValue);

          if (fontMetrics != null){
            // Measures each count as decimal text; for example, 123 is measured as the string
            // "123".
            int width = fontMetrics.stringWidth(Integer.toString(currentValue));
            if (maxPixelLength == null){
              maxPixelLength = width;
            } else {
              maxPixelLength = Math.max(maxPixelLength.intValue(), width);
            }
          }
        }
      }

      // With no visible rows, the maximum and total become 0 and the label width stays null, which
      // means the next paint recomputes them again.
      Integer newBucketCount = max;
      Integer oldBucketCount = maximumBucketCount;
      this.totalBucketCount = sum;
      this.maximumBucketCount = newBucketCount;
      maximumLabelPixelLength = maxPixelLength;

      firePropertyChange(PROPERTY_MAX_BUCKET_COUNT_CHANGED, oldBucketCount, newBucketCount);
    }
  }
}
