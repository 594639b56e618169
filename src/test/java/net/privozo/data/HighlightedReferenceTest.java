/*
 * Checks that HighlightedReference renders a compared value as HTML, wrapping in red spans the
 * parts that differ from a reference and escaping markup. One constructor takes a flag, the value,
 * a suffix and a "stem@suffix" reference, and its toString gives the result. The other takes two
 * values, a side constant and a length, and its html field gives the result.
 */
package net.privozo.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HighlightedReferenceTest {

    @Test
    public void differingPartsAreMarkedRed() {
        assertEquals("<html>ORD<span style='color:red;'>EN</span>@Orden",
                new HighlightedReference(false, "ORDEN", "Orden", "ORD@Orden").toString());
        // The stem RADIA is found inside the value, so the text both before and after it is
        // marked.
        assertEquals("<html><span style='color:red;'>UNION </span>RADIA<span style='color:red;'>ORD</span>@x",
                new HighlightedReference(false, "UNION RADIAORD", "x", "RADIA@x").toString());
        // A value that matches the stem apart from case comes back unchanged, with no html prefix
        // and no span.
        assertEquals("ord@Orden", new HighlightedReference(false, "ord", "Orden", "ORD@Orden").toString());
        // With RIGHT and 3, the trailing "XYZ" is kept as common and the leading "ABC" is marked,
        // which is recorded as the Stem red part.
        HighlightedReference right = new HighlightedReference("ABCXYZ", "QQXYZ", HighlightedReference.RIGHT, 3);
        assertEquals("<html><span style='color:red;'>ABC</span>XYZ", right.html);
        assertEquals(HighlightedReference.RedPart.Stem, right.redPart);
        assertEquals("<html>XYZ<span style='color:red;'>&lt;b&gt;</span>",
                new HighlightedReference("XYZ<b>", "XYZQ", HighlightedReference.LEFT, 3).html);
    }

    @Test
    public void markedTextIsTheValuesOwn() {
        // The marked text keeps the value's own case; the case-insensitive match only decides
        // where the stem lies.
        assertEquals("<html>ord<span style='color:red;'>EN</span>@Orden",
                new HighlightedReference(false, "ordEN", "Orden", "ORD@Orden").toString());
        assertEquals("<html><span style='color:red;'>radia</span>Ord@s",
                new HighlightedReference(false, "radiaOrd", "s", "ORDX@s").toString());
        // The first 3 characters differ on the LEFT side, so the plain value is returned without
        // any html.
        assertEquals("XYZ-99", new HighlightedReference("XYZ-99", "ABC-12", HighlightedReference.LEFT, 3).html);
    }

    @Test
    public void markupInAComparedValueIsEscaped() {
        assertEquals("<html>ORD<span style='color:red;'>&lt;b&gt;</span>@x",
                new HighlightedReference(false, "ORD<b>", "x", "ORD@x").toString());
    }
}
