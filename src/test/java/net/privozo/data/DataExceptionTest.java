/*
 * Checks that DataException and its subclasses give a null message when built without text, and
 * how the text, location, line and values are joined.
 */
package net.privozo.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DataExceptionTest {

    @Test
    public void messagesWithAndWithoutText() {
        assertNull(new DataException().getMessage());
        assertNull(new UnsupportedCellTypeException(new RuntimeException("x")).getMessage());
        assertNull(new UnsupportedDateFormatException().getMessage());
        // getMessage uses the full location, "file.csv row 3", then the set line after "\nline=".
        DataException e = new DataException("bad value", full -> full ? "file.csv row 3" : "row 3");
        e.setLine("a,b");
        assertEquals("bad value at file.csv row 3\nline=a,b", e.getMessage());
        // With null text the message starts at " for".
        assertEquals(" for sown: (31/31/99)", new UnsupportedDateFormatException(null, "sown", "31/31/99").getMessage());
        assertEquals("#FORMULA: R1C2", new UnsupportedCellTypeException("FORMULA", "R1C2").getMessage());
    }
}
