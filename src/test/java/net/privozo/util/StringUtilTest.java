/*
 * Pins down StringUtil's text helpers by exact output: CSV writing and splitting, HTML and XML
 * escaping, case conversion, pluralising, double printing and line wrapping.
 */
package net.privozo.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void csvLineIsWrittenAndSplitBack() {
        // Fields holding a comma, a quote, LF or CR are quoted, with inner quotes doubled. Null
        // becomes an empty unquoted field, and plain text stays bare.
        String line = StringUtil.toCsvString(Arrays.asList("Smith, J", "say \"hi\"", "two\nlines", "plain", null, "cr\rx"));
        assertEquals("\"Smith, J\",\"say \"\"hi\"\"\",\"two\nlines\",plain,,\"cr\rx\"", line);
        // Splitting the written line restores every field, except that null comes back as an empty
        // string.
        assertArrayEquals(new String[] {"Smith, J", "say \"hi\"", "two\nlines", "plain", "", "cr\rx"},
                StringUtil.splitCsvLine(line));
        // A trailing delimiter yields a final empty field, and the semicolon inside quotes stays
        // within its field.
        assertArrayEquals(new String[] {"a", "b;c", ""}, StringUtil.splitCsvFields("a,\"b;c\",", ",", "\""));
    }

    @Test
    public void textHelpers() {
        assertEquals("a &lt;b&gt; &amp; &quot;c&quot;", StringUtil.htmlEscape("a <b> & \"c\""));
        // escapeXml also escapes the apostrophe, and writes the non-ASCII é as a decimal character
        // reference.
        assertEquals("&lt;x a=&apos;1&apos;&gt;&#233;", StringUtil.escapeXml("<x a='1'>\u00e9"));
        assertEquals("fooBarBaz", StringUtil.underscoreToCamel("foo_bar_baz"));
        assertEquals("foo_bar", StringUtil.camelToUnderscore("fooBar"));
        // With true, the count is written in front; "entry" becomes "entries" and "box" becomes
        // "boxes". With false, the count is left out.
        assertEquals("1,234 entries", StringUtil.pluralise(1234, "entry", true));
        assertEquals("1 box", StringUtil.pluralise(1, "box", true));
        assertEquals("boxes", StringUtil.pluralise(2, "box", false));
        // The break goes at the last space that keeps the line within 10 characters: "the quick"
        // is 9 characters, and adding " brown" would exceed the limit.
        assertEquals("the quick|brown fox", StringUtil.wrapLongLines("the quick brown fox", "|", 10));
    }

    @Test
    public void doubleJustBelowAnIntegerPrintsAsTheInteger() {
        // In double arithmetic, 0.3 / 0.1 comes out just under 3, yet doubleToString still prints
        // 3.
        assertEquals("3", StringUtil.doubleToString(0.3 / 0.1));
    }

    @Test
    public void emojiAreValidXmlCharacters() {
        // A surrogate pair forming one supplementary character is kept whole, not stripped as two
        // invalid halves.
        assertEquals("a\uD83D\uDE00b", StringUtil.stripInvalidXmlCharacters("a\uD83D\uDE00b"));
    }

    @Test
    public void splitCsvFieldsTakesDelimiterLiterally() {
        // | is a regex metacharacter, so this passes only if the delimiter is taken as plain text.
        assertArrayEquals(new String[] {"north", "south", "east"}, StringUtil.splitCsvFields("north|south|east", "|", "\""));
    }

    @Test
    public void wrapLongLinesStartsWithALongFirstWord() {
        // A first word exactly as long as the width is not split; the break comes before klm.
        assertEquals("abcdefghij<br>klm", StringUtil.wrapLongLines("abcdefghij klm", "<br>", 10));
    }
}
