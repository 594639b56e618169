/*
 * Checks that AxisFactory picks the right axis class for each column type and that each axis maps
 * values to fractions between 0 and 1. Columns are built through PlotUtils.createAxisData and
 * wrapped in a SimpleAxisDataProvider, and buildAxis takes a column index. The tests cover numeric
 * and time ranges, a single repeated value, category axes over sorted distinct values, and a Time
 * axis that spans the whole day when data values are not used.
 */
package net.privozo.plot.axis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.privozo.plot.xyplot.PlotUtils;
import net.privozo.time.Duration;

import org.junit.Test;

public class AxisFactoryTest {

    /** One provider column per list, built as PlotUtils builds them. */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private static AxisFactory factory(boolean useDataValuesForTimeAxes, Object[]... columns) {
        List<AxisData<?>> list = new ArrayList<AxisData<?>>();
        for (Object[] values : columns) {
            // Each column is named c0, c1 and so on, and typed by the class of its first value, so
            // no column may be empty.
            list.add(PlotUtils.createAxisData("c" + list.size(), (Class) values[0].getClass(), Arrays.asList(values)));
        }
        // With the flag false, a Time axis spans the whole day instead of the data's range, as the
        // end of buildsAxisForEveryColumnType shows.
        return new AxisFactory(new SimpleAxisDataProvider(list), useDataValuesForTimeAxes);
    }

    /** An axis for each column type, placing its minimum at 0 and its maximum at 1. */
    @Test
    public void buildsAxisForEveryColumnType() {
        // Each column holds its middle, minimum and maximum in that order, so the first value must
        // land at 0.5: for 3, 1, 5 that is (3 - 1) / (5 - 1).
        Object[][] columns = {
            { 3, 1, 5 }, { 30L, 10L, 50L }, { 3f, 1f, 5f }, { 3d, 1d, 5d },
            { new Date(3000), new Date(1000), new Date(5000) },
            { new Time(3000), new Time(1000), new Time(5000) },
            { new Timestamp(3000), new Timestamp(1000), new Timestamp(5000) },
            { new Duration(30), new Duration(10), new Duration(50) },
            { "b", "a", "c" } };
        // Float and Double columns both get a DoubleAxis, and Date, Time and Timestamp all get a
        // DateAxis.
        Class<?>[] axisClasses = { IntegerAxis.class, LongAxis.class, DoubleAxis.class, DoubleAxis.class,
            DateAxis.class, DateAxis.class, DateAxis.class, DurationAxis.class, ComparableAxis.class };
        AxisFactory factory = factory(true, columns);
        for (int i = 0; i < columns.length; i++) {
            Axis<?> axis = factory.buildAxis(i);
            String what = columns[i][0].getClass().getSimpleName();
            assertEquals(what, axisClasses[i], axis.getClass());
            assertEquals(what, 0f, axis.getYfraction(columns[i][1]), 1e-6);
            assertEquals(what, 0.5f, axis.getYfraction(columns[i][0]), 1e-6);
            assertEquals(what, 1f, axis.getYfraction(columns[i][2]), 1e-6);
            assertTrue(what, axis.format(columns[i][0]).length() > 0);
            StringBuilder sb = new StringBuilder();
            axis.appendDescription("\n", sb);
            // The description must name the axis class.
            assertTrue(what + ": " + sb, sb.indexOf("Class: " + axisClasses[i].getSimpleName()) >= 0);
        }
        // A Time column without data values spans the whole day, and a descending axis mirrors.
        Axis<?> day = factory(false, columns[5]).buildAxis(0);
        // Both ends of the axis's own range map to 0 and 1.
        assertEquals(Arrays.asList(0f, 1f), Arrays.asList(day.getYfraction(day.getMinimumValue()), day.getYfraction(day.getMaximumValue())));
        // A descending axis mirrors the fractions, so the minimum moves to 1.
        day.setAscending(false);
        assertEquals(1f, day.getYfraction(day.getMinimumValue()), 1e-6);
    }

    /** Every axis puts its only value in the centre when min == max (it used to give NaN). */
    @Test
    public void singleValueGoesInCentre() {
        // Columns of one value, repeated or not, so min equals max.
        Object[][] columns = { { 7, 7 }, { 7L }, { 7d }, { 7f }, { new Duration(7) }, { new Date(7) }, { "x", "x" } };
        AxisFactory factory = factory(true, columns);
        for (int i = 0; i < columns.length; i++) {
            assertEquals(columns[i][0].getClass().getName(), 0.5f, factory.buildAxis(i).getYfraction(columns[i][0]), 1e-6);
        }
    }

    /** Categories are placed over their sorted distinct values, not their row positions. */
    @Test
    public void categoriesPlacedOverSortedDistinctValues() {
        // The third column holds Points, which are not Comparable, with (2, 0) given twice.
        AxisFactory factory = factory(true, new Object[] { "b", "a", "c" }, new Object[] { "a", "b", "a" },
                new Object[] { new Point(2, 0), new Point(1, 0), new Point(2, 0), new Point(3, 0) });
        Axis<?> bac = factory.buildAxis(0);
        // The three distinct sorted values a, b, c are spaced at 0, 0.5 and 1, whatever their row
        // order.
        assertEquals(Arrays.asList(0f, 0.5f, 1f), Arrays.asList(bac.getYfraction("a"), bac.getYfraction("b"), bac.getYfraction("c")));
        Axis<?> aba = factory.buildAxis(1);
        // Repeats collapse to two distinct values, a at 0 and b at 1; a value absent from the
        // column has no fraction, so the result is null.
        assertEquals(Arrays.asList(0f, 1f), Arrays.asList(aba.getYfraction("a"), aba.getYfraction("b")));
        assertEquals(null, aba.getYfraction("z"));
        // Values that are not Comparable are ordered by their text.
        Axis<?> points = factory.buildAxis(2);
        assertEquals(CategoryAxis.class, points.getClass());
        // Three distinct points, the duplicate counted once, are spread evenly in text order.
        assertEquals(Arrays.asList(0f, 0.5f, 1f),
                Arrays.asList(points.getYfraction(new Point(1, 0)), points.getYfraction(new Point(2, 0)), points.getYfraction(new Point(3, 0))));
    }
}
