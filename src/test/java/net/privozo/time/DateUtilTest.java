/*
 * Checks that DateUtil parses back the strings made with the format patterns it hands out, plus
 * day-first patterns, time strings and rejected inputs. The one-argument parseDate returns null on
 * bad input, while the two-argument forms throw UnsupportedDateFormatException or
 * PossibleUSADateFormatException. With the boolean argument true, an out-of-range day is expected
 * to roll into the next month.
 */
package net.privozo.time;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.privozo.data.UnsupportedDateFormatException;

import org.junit.Test;

public class DateUtilTest {
    private static final SimpleDateFormat YMD_HMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    @Test
    public void readsBackWhatFieldGetterAndExcelWrite() throws Exception {
        Timestamp ts = Timestamp.valueOf("2020-02-29 23:59:58");
        // Round trip: a value formatted with getDateFormatString(Timestamp.class) must parse back
        // to the same millisecond with both parseDateAndTime and parseDate.
        String written = new SimpleDateFormat(DateUtil.getDateFormatString(Timestamp.class)).format(ts);
        assertEquals(ts.getTime(), DateUtil.parseDateAndTime(written).getTime());
        assertEquals(ts.getTime(), DateUtil.parseDate(written).getTime());
        java.sql.Date d = java.sql.Date.valueOf("2019-07-01");
        assertEquals(d.getTime(), DateUtil.parseDate(new SimpleDateFormat(DateUtil.getDateFormatString(java.sql.Date.class)).format(d)).getTime());
        assertTrue(DateUtil.isDateValueType(Time.class) && !DateUtil.isDateValueType(String.class));
        // ExcelRowStringArray's "dd-MM-yyyy[ HH:mm:ss]"
        assertEquals("2021-12-31 00:00:00", YMD_HMS.format(DateUtil.parseDate("31-12-2021", false)));
        assertEquals("2021-12-31 08:09:10", YMD_HMS.format(DateUtil.parseDateAndTime("31-12-2021 08:09:10", false)));
    }

    @Test
    public void acceptedAndRefusedFormats() throws Exception {
        assertEquals("2021-03-04 05:06:00", YMD_HMS.format(DateUtil.parseDateAndTime("4/3/2021 5:06", false)));
        assertEquals("2021-03-04 05:06:07", YMD_HMS.format(DateUtil.parseDateAndTime("2021-03-04T05:06:07.123")));
        // With the flag true, an impossible day rolls into the next month instead of failing.
        assertEquals("2020-05-01 00:00:00", YMD_HMS.format(DateUtil.parseDate("31.04.2020", true)));
        // Each bad value, the empty string included, must give null rather than throw.
        for (String bad : new String[] {"31-04-2020", "2021-13-01", "yesterday", "", "2021-01-01 25:00", "1-1-21"}) {
            assertNull(bad, DateUtil.parseDate(bad));
        }
        assertRefused("2021-01-01 10:00", false); // parseDate takes no time
        assertRefused("31-04-2020", false);
        assertArrayEquals(new int[] {9, 5}, DateUtil.parseTime(" 9:05 "));
        assertArrayEquals(new int[] {23, 59, 59}, DateUtil.parseTime("23:59:59"));
        // Hours must stay below 24 and only ':' separates the parts; the surrounding spaces in "
        // 9:05 " are trimmed.
        assertNull(DateUtil.parseTime("24:00"));
        assertNull(DateUtil.parseTime("9.05"));
    }

    @Test
    public void usOrderDateIsReportedAsPossibleUsaFormat() throws Exception {
        // A month-first date whose first number is above 12 is reported as a possible USA format
        // whatever the flag, naming the dd-MM-yyyy pattern that was tried.
        for (boolean lenient : new boolean[] {false, true}) {
            try {
                DateUtil.parseDateAndTime("12/25/2020", lenient);
                fail();
            } catch (PossibleUSADateFormatException e) {
                assertEquals("12/25/2020", e.getFieldValue());
                assertEquals("dd-MM-yyyy", e.getFieldName());
                assertEquals("Invalid date for dd-MM-yyyy: (12/25/2020) - Possible USA date format", e.getMessage());
            }
        }
        // The one-argument form gives null for the same input instead of throwing.
        assertNull(DateUtil.parseDate("12/25/2020"));
        Date christmas = DateUtil.parseDate("25/12/2020", false);
        assertEquals("2020-12-25 00:00:00", YMD_HMS.format(christmas));
    }

    private static void assertRefused(String s, boolean lenient) {
        try {
            DateUtil.parseDate(s, lenient);
            fail(s);
        } catch (UnsupportedDateFormatException e) {
            // The expected message says "time" when the input holds a colon and "date" otherwise.
            assertEquals("Invalid " + (s.contains(":") ? "time" : "date") + ": (" + s + ")", e.getMessage());
        }
    }
}
