/*
 * Checks that StringTemplate inserts values literally, quotes only when building SQL, and reports
 * every unfilled token.
 */
package net.privozo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class StringTemplateTest {

    @Test
    public void sqlValuesWithQuotesDollarsAndBackslashesAreInsertedLiterally() {
        // buildSql doubles the single quote in O'Brien. The backslash and dollar pass through
        // untouched, and the int 7 is written bare.
        String sql = StringTemplate.buildSql("SELECT * FROM t WHERE name='${name}' AND price='${price}' AND id=${id}")
                .replace("name", "O'Brien \\ Co")
                .replace("price", "$1.50")
                .replace("id", 7)
                .build();
        assertEquals("SELECT * FROM t WHERE name='O''Brien \\ Co' AND price='$1.50' AND id=7", sql);
        // buildString applies no quoting, and $ and backslash, which are special in regex
        // replacement strings, still come out verbatim.
        assertEquals("cost $2 in C:\\tmp", StringTemplate.buildString("cost ${p} in ${d}")
                .replace("p", "$2").replace("d", "C:\\tmp").build());
    }

    @Test
    public void missingValuesAreAllNamed() {
        try {
            // Filling only c makes the call fail. The message names a and b once each, in sorted
            // order, even though b occurs twice.
            new StringTemplate("${b} ${a} ${b} ${c}").replaceToken("c", "x");
            fail();
        } catch (RuntimeException e) {
            assertEquals("Missing value(s) for 'a','b'", e.getMessage());
        }
        // Names that start with an underscore, and the empty name, are not treated as tokens; only
        // y1 is.
        assertTrue(new StringTemplate("${_x} ${} ${y1}").getTokens().equals(java.util.Collections.singleton("y1")));
    }
}
