/*
 * Opens the example window, picks the Colour filter, unticks its RED bucket and checks that the
 * data table drops from 40 rows to 26 with no RED left. Both steps run through invokeAndWait, so
 * all Swing state is touched on the event thread, and the second step runs only once show has
 * finished. The frame is disposed even when an assertion fails.
 */
import static net.privozo.ui.SwingDriver.findAll;
import static org.junit.Assert.assertEquals;

import java.awt.Container;
import java.awt.Frame;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import net.privozo.util.histo.table.HistId;
import net.privozo.util.histo.ui.FilterControlPanel;
import net.privozo.util.histo.ui.HistogramPanel;

import org.junit.Test;

/** The README example: its window opens, and unticking a bucket of a new filter hides the matching rows. */
public class TableFilterExampleTest {

	@Test
	public void filterHidesRows() throws Exception {
		SwingUtilities.invokeAndWait(TableFilterExample::show);
		SwingUtilities.invokeAndWait(() -> {
			Frame frame = null;
			for (Frame f : Frame.getFrames()) {
				if ("Table filter example".equals(f.getTitle())) {
					frame = f;
				}
			}
			try {
				FilterControlPanel panel = findAll(frame, FilterControlPanel.class).get(0);
				JTable table = null;
				for (JTable t : findAll(frame, JTable.class)) {
					// The data table is told apart from the histogram tables by its four columns;
					// column 3 holds the colour, as checked below.
					if (t.getColumnCount() == 4) {
						table = t;
					}
				}
				assertEquals(40, table.getRowCount());
				JComboBox<?> combo = findAll(panel, JComboBox.class).get(0);
				HistId colour = null;
				for (int i = 1; i < combo.getItemCount() && colour == null; i++) {
					if ("Colour".equals(combo.getItemAt(i).toString())) {
						colour = (HistId) combo.getItemAt(i);
						combo.setSelectedIndex(i);
					}
				}
				HistogramPanel colours = panel.getHistogramPanelForId(colour);
				// Only the bucket table showing the selected histogram's model is edited.
				for (JTable t : findAll((Container) colours.getPanelComponent(), JTable.class)) {
					if (t.getModel() == colours.getCurrentlySelectedHistogramTableModel()) {
						for (int r = 0; r < t.getRowCount(); r++) {
							// Column 1 holds the bucket label and column 0 its tick box, so
							// setting false unticks RED.
							if ("RED".equals(t.getValueAt(r, 1).toString())) {
								t.setValueAt(false, r, 0);
							}
						}
					}
				}
				// 40 rows minus 14 RED rows leaves 26.
				assertEquals(26, table.getRowCount());
				for (int r = 0; r < table.getRowCount(); r++) {
					assertEquals(false, "RED".equals(table.getValueAt(r, 3).toString()));
				}
			} finally {
				frame.dispose();
			}
		});
	}
}
