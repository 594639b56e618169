/*
 * Checks DynArray's typed access to a row of strings. It covers parsing into numbers, dates and
 * times, gaps left by storing past the end, negative and out-of-range indexes, and joining the row
 * into one string.
 */
package net.privozo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.privozo.data.UnsupportedDateFormatException;

import org.junit.Test;

public class DynArrayTest {

    @Test
    public void typedGetters() throws Exception {
        DynArray row = new DynArray("42", "2.5", "2021-03-04 05:06:07", "04-03-2021", "13:45", "");
        // Storing at index 7 extends the six-value row to eight columns, leaving index 6 as a gap.
        row.store(7, "last");
        assertEquals(8, row.getColumnCount());
        assertEquals(Integer.valueOf(42), row.getInteger(0));
        assertEquals(Double.valueOf(2.5), row.getDouble(1));
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals("2021-03-04 05:06:07", f.format(row.getDate(2)));
        // A day-month-year value with no time part parses to midnight of that day.
        assertEquals("2021-03-04 00:00:00", f.format(row.getDate(3)));
        Calendar c = Calendar.getInstance();
        c.setTime(row.getTime(4));
        assertEquals(13, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(45, c.get(Calendar.MINUTE));
        // An empty string yields null, and so does the unfilled gap at index 6.
        assertNull(row.getDate(5));
        assertNull(row.getDouble(6));
        // Index -1 counts from the end and reaches "last". An index past the end returns an empty
        // string instead of throwing.
        assertEquals("last", row.getString(-1));
        assertEquals("", row.getString(99));
        // The join writes the empty value at 5 and the gap at 6 as two empty fields before "last".
        assertEquals("42,2.5,2021-03-04 05:06:07,04-03-2021,13:45,,,last", row.asString(","));
        // Text that is not a date, and a plain number read as a time, both throw
        // UnsupportedDateFormatException.
        try {
            row.getDate(7);
            fail();
        } catch (UnsupportedDateFormatException e) {
            // expected
        }
        try {
            row.getTime(0);
            fail();
        } catch (UnsupportedDateFormatException e) {
            // expected
        }
    }
}
