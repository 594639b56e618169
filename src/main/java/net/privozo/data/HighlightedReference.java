/*
 * Builds an HTML label for a reference value in which the parts that differ from a comparison
 * value are wrapped in red spans. One constructor finds the longest common substring with the text
 * before '@' in a combined reference, then marks the stem, the tail or both ends. The other
 * matches a common stem or tail of a given length against a plain reference. The resulting pieces
 * sit in public final fields with JAXB annotations. Equality, hashing and ordering all use value
 * alone.
 */
package net.privozo.data;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnum;
import javax.xml.bind.annotation.XmlEnumValue;

import net.privozo.util.LongestCommonSubstring;
import net.privozo.util.StringUtil;
import net.privozo.util.Util;

public class HighlightedReference implements Comparable<HighlightedReference> {
    private static final String SPAN_END = "</span>";
    private static final String SPAN_STYLE_COLOR_RED = "<span style='color:red;'>";
    /**
     * Chooses which side the four-argument constructor matches on: Left for a common stem, Right
     * for a common tail.
     */
    public static enum LeftOrRight {Left, Right;}
    @XmlEnum(String.class)
    public static enum RedPart {
        @XmlEnumValue(value = "NONE")
        None,
        @XmlEnumValue(value = "STEM")
        Stem,
        @XmlEnumValue(value = "ENDS")
        Ends,
        @XmlEnumValue(value = "TAIL")
        Tail;
    }

    public static final LeftOrRight RIGHT = LeftOrRight.Right;
    public static final LeftOrRight LEFT = LeftOrRight.Left;

    public static final String HTML_STEM = "<html>";
    /**
     * Holds the length given to the four-argument constructor for a tail match (rwlen) or a stem
     * match (lwlen); the other one is 0. The reference-comparison constructor sets both to 0.
     */
    @XmlAttribute
    public final int rwlen;
    @XmlAttribute
    public final int lwlen;
    /** Value to highlight */
    @XmlElement
    public final String value;
    /** Full reference HTML */
    @XmlElement
    public final String html;
    /**
     * stem, midl and tail hold the split of value that html was built from. Which of them are set
     * depends on the path taken, and the unused ones are null.
     */
    @XmlElement
    public final String stem;
    /** Part of the value that appears in the comparison reference value */
    @XmlElement
    public final String midl;
    @XmlElement
    public final String tail;
    @XmlElement
    public final RedPart redPart;

    /**
     * Gives JAXB binding its no-argument constructor. It leaves every part null, both lengths at
     * -1 and redPart at None.
     */
    private HighlightedReference() {
        this.html = this.value = null;
        this.lwlen = this.rwlen = -1;
        this.stem = this.midl = this.tail = null;
        this.redPart = RedPart.None;
    }

    /**
     * @param value e.g. "ORD" or "UNION RADIAORD"
     * @param suffix1 e.g. "Orden"
     * @param comparisonRefWithSuffix Comparison value plus suffix e.g. "ORD@Orden"
     */
    public HighlightedReference(final boolean reference, final String value, final String suffix1, final String comparisonRefWithSuffix) {
        int index;
        this.value = value;
        this.rwlen = this.lwlen = 0;

        // comparisonRefWithSuffix must contain '@'. Otherwise indexOf returns -1 and substring
        // throws StringIndexOutOfBoundsException.
        String compValue = comparisonRefWithSuffix.substring(0, comparisonRefWithSuffix.indexOf('@'));
        // Only a non-reference value that differs from the comparison value, ignoring case, gets
        // highlighting. Anything else becomes plain "value@suffix1".
        if (!reference && !value.equalsIgnoreCase(compValue)) {
            String longestCommonSubstring =
                    LongestCommonSubstring.longestCommonSubstring(compValue, value);
            final StringBuilder sb = new StringBuilder();
            // With nothing in common, the whole value is red and is kept as the stem.
            if (longestCommonSubstring.length() == 0) {
                this.stem = value;
                this.midl = null;
                this.tail = null;
                sb.append(HTML_STEM).append(SPAN_STYLE_COLOR_RED).append(StringUtil.htmlEscape(value)).append(SPAN_END);
                this.redPart = RedPart.Stem;
            } else if ((index = value.toLowerCase().indexOf(longestCommonSubstring.toLowerCase())) > 0) {
                this.stem = value.substring(0, index);
                this.midl = value.substring(index, index + longestCommonSubstring.length());
                String end = value.substring(index + longestCommonSubstring.length());
                sb.append(HTML_STEM)
                        .append(SPAN_STYLE_COLOR_RED).append(StringUtil.htmlEscape(stem)).append(SPAN_END)
                        .append(StringUtil.htmlEscape(midl));
                // Text after the common part is red as well, which makes both ends red.
                if (end.length() > 0) {
                    this.tail = end;
                    sb.append(SPAN_STYLE_COLOR_RED).append(StringUtil.htmlEscape(tail)).append(SPAN_END);
                    this.redPart = RedPart.Ends;
                } else {
                    this.tail = null;
                    this.redPart = RedPart.Stem;
                }
            } else {
                // Reached when the common part sits at the start of value. That prefix is plain
                // and the rest is red. For example, value "ORDEN" against "ORD" gives stem "ORD"
                // and a red tail "EN".
                this.stem = value.substring(0, longestCommonSubstring.length());
                this.midl = null;
                this.tail = value.substring(longestCommonSubstring.length());
                sb.append(HTML_STEM)
                        .append(StringUtil.htmlEscape(stem))
                        .append(SPAN_STYLE_COLOR_RED).append(StringUtil.htmlEscape(tail)).append(SPAN_END);
                this.redPart = RedPart.Tail;
            }
            // The suffix follows '@' unhighlighted, and it is escaped like the value parts.
            sb.append('@').append(StringUtil.htmlEscape(suffix1));
            this.html = sb.toString();
        } else {
            this.stem = this.midl = this.tail = null;
            this.redPart = RedPart.None;
            // The plain form has no "<html>" prefix and is not escaped.
            this.html = this.value + "@" + suffix1;
        }
    }

    /**
     * Only one of rwlen and lwlen ends up nonzero. A len of zero or less leaves both without
     * effect, and the value is shown as is.
     */
    public HighlightedReference(final String value, final String ref, final LeftOrRight rightOrLeft, final int len) {
        this.value = value;
        if (LEFT.equals(rightOrLeft)) {
            this.rwlen = 0;
            this.lwlen = len;
        } else {
            this.rwlen = len;
            this.lwlen = 0;
        }
        this.midl = null;
        if (rwlen > 0) {
            // When StringUtil returns no common tail for this length, the value is kept whole as
            // the stem with no highlighting.
            String refPart = StringUtil.longestCommonTail(ref, this.value, rwlen);
            if (refPart == null) {
                this.html = this.value;
                this.stem = this.value;
                this.tail = null;
                this.redPart = RedPart.None;
            } else {
                // The stem is the part of value before the common tail. For example, value
                // "RADIAORD" with tail "ORD" gives a red "RADIA" followed by plain "ORD".
                String stem = this.value.substring(0, this.value.length() - refPart.length());
                if (stem.length() > 0) {
                    this.html = "<html>" + SPAN_STYLE_COLOR_RED + StringUtil.htmlEscape(stem) + SPAN_END + StringUtil.htmlEscape(refPart);
                    this.stem = stem;
                    this.tail = refPart;
                    this.redPart = RedPart.Stem;
                } else {
                    // The whole value is the common tail, so only that text is kept, with no
                    // markup or prefix.
                    this.html = refPart;
                    this.stem = null;
                    this.tail = null;
                    this.redPart = RedPart.None;
                }
            }
        } else if (lwlen > 0) {
            String refPart = StringUtil.longestCommonStem(ref, this.value, lwlen);
            if (refPart == null) {
                this.html = this.value;
                this.stem = null;
                this.tail = null;
                this.redPart = RedPart.None;
            } else {
                // The tail is whatever follows the common stem. For example, value "ORDEN" with
                // stem "ORD" gives plain "ORD" followed by a red "EN".
                String tail = this.value.substring(refPart.length());
                if (tail.length() > 0) {
                    this.html = "<html>" + StringUtil.htmlEscape(refPart)
                            + SPAN_STYLE_COLOR_RED + StringUtil.htmlEscape(tail) + SPAN_END;
                    this.stem = refPart;
                    this.tail = tail;
                    this.redPart = RedPart.Tail;
                } else {
                    this.html = refPart;
                    this.stem = null;
                    this.tail = null;
                    this.redPart = RedPart.None;
                }
            }
        } else {
            this.html = this.value;
            this.stem = null;
            this.tail = null;
            this.redPart = RedPart.None;
        }
    }

    /**
     * Hashes value only, to match equals. Two objects with the same value but different html are
     * therefore equal.
     */
    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof HighlightedReference)) {
            return false;
        }
        HighlightedReference other = (HighlightedReference)obj;
        return value.equals(other.value);
    }

    /**
     * Returns the html, so anything that displays this object through toString shows the
     * highlighted markup.
     */
    @Override
    public String toString() {
        return html;
    }

    /**
     * Orders by value through Util.safeCompare, in line with equals.
     */
    @Override
    public int compareTo(final HighlightedReference o) {
        return Util.safeCompare(this.value, o.value);
    }
}
