/*
 * Checks Duration parsing, formatting and subtraction, and the order TimeOfDay takes in a sorted
 * set. A bare number is read as seconds, and toString prints minutes and seconds, with hours once
 * they are needed.
 */
package net.privozo.time;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;

public class DurationTest {

    @Test
    public void durationsParseFormatAndAdd() throws Exception {
        assertEquals(3723, new Duration("1:02:03").getSeconds());
        assertEquals("1:30", new Duration("90").toString());
        assertEquals("1:02:03", new Duration(3723).toString());
        assertEquals("0:45", new Duration("1:30").minus(new Duration("45")).toString());
        // "1:75" is 60 + 75 = 135 seconds, so a seconds part over 59 is carried rather than
        // refused.
        assertEquals(new Duration(135), new Duration("1:75"));
        for (String bad : new String[] {"", "1:2:3:4", "-5", "a:10"}) {
            try {
                new Duration(bad);
                fail(bad);
            } catch (DurationFormatException e) {
                // expected
            }
        }
        try {
            // With the flag true the bare "30" is refused, unlike "90" above.
            new Duration("30", true);
            fail();
        } catch (DurationFormatException e) {
            // expected
        }
    }

    @Test
    public void timesOfDaySortByHours() {
        TimeOfDay night = new TimeOfDay("22:00", "24:00", 22 * 60, 24 * 60, "Night", "white", "black");
        TimeOfDay day = new TimeOfDay("8:00", "16:00", 8 * 60, 16 * 60, "Day", "black", "white");
        // An end of 24:00 is described as 23:59.
        assertEquals("22:00-23:59", night.describeHours);
        List<TimeOfDay> sorted = Arrays.asList(new TreeSet<>(Arrays.asList(night, day)).toArray(new TimeOfDay[0]));
        // The TreeSet puts Day, which starts at 8:00, before Night, which starts at 22:00; the
        // printed list shows each TimeOfDay's name.
        assertEquals("[Day, Night]", sorted.toString());
    }
}
