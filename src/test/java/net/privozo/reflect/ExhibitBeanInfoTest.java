/*
 * Loads Sample beans, builds their property descriptors through ExhibitBeanInfo and feeds them to
 * a PropertyDescriptorTableModel, then checks the table's headings, a column class and cell
 * values. The same samples are then read through the sorted Feature list and through
 * FeaturesGetter, so all three views of the exhibited properties must agree on the Summary value
 * built from a sample's name and status.
 */
package net.privozo.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.beans.PropertyDescriptor;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.privozo.db.batch.ActiveStatus;
import net.privozo.exhibit.Sample;

import org.junit.Test;

public class ExhibitBeanInfoTest {

    @Test
    public void tableModelOfExhibitedBeans() throws Exception {
        List<Sample> samples = Sample.loadFromH2();
        ExhibitBeanInfo info = new ExhibitBeanInfo(Sample.class);
        PropertyDescriptor[] descriptors = info.getPropertyDescriptors();
        PropertyDescriptorTableModel<Sample> model = new PropertyDescriptorTableModel<Sample>(descriptors);
        model.setObjects(samples);

        assertEquals(2, model.getRowCount());
        List<String> headings = new ArrayList<String>();
        for (int c = 0; c < model.getColumnCount(); c++) {
            headings.add(model.getColumnName(c));
        }
        // Column order follows the descriptor array, so index 3 is Taken, 4 is Status and 5 is
        // Summary in the checks below.
        assertEquals("[Batch, Record, Name, Taken, Status, Summary]", headings.toString());
        assertEquals(Timestamp.class, model.getColumnClass(3));
        assertEquals(Timestamp.valueOf("2024-01-02 03:04:05"), model.getValueAt(1, 3));
        assertEquals(ActiveStatus.CREATED, model.getValueAt(1, 4));
        assertEquals("O\"Brien </b> (created)", model.getValueAt(1, 5));
        // descriptors[4] is the Status property, which is expected to be marked expert.
        assertTrue(descriptors[4].isExpert());

        List<Feature> features = Feature.getAllExhibitFeatures(Sample.class);
        // The sort must come before indexing: the test relies on the sorted order putting Summary
        // at position 5, the same slot it has in the table model.
        Collections.sort(features);
        assertEquals("Summary", features.get(5).getHeading());
        assertEquals("first (active)", features.get(5).getValue(samples.get(0)));
        Map<String, Object> values = new FeaturesGetter(Sample.class, new String[] {"name", "summary"}).getFeatures(samples.get(0));
        assertEquals("first", values.get("name"));
        assertEquals("first (active)", values.get("summary"));
    }
}
