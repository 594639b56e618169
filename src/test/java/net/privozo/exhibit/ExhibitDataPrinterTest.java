/*
 * Checks the exact HTML fragment the exhibit printer writes: the data link and script tags, then a
 * tabular view with a Status facet, then a hidden data element holding JSON items for two samples
 * read back from H2. Output goes to an in-memory UTF-8 stream, and platform line separators are
 * turned into \n before the comparison, so the expected text holds on any system.
 */
package net.privozo.exhibit;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ExhibitDataPrinterTest {

    @Test
    public void printsFragmentWithJsonItems() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // UTF-8 here and in toString below, so the bytes decode exactly as they were written.
        PrintStream ps = new PrintStream(out, true, "UTF-8");
        ExhibitDataPrinter.printExhibitLinksAndScripts(ps, "samples", ExhibitDataPrinter.USE_DATA_ELEMENT);
        // The c-numbers in the expected text follow the ExhibitColumn order values in Sample: Name
        // has order 2 and becomes .c2, Taken becomes .c3, and Status becomes .c4.
        ExhibitDataPrinter printer = new ExhibitDataPrinter(ps, "samples", ExhibitDataPrinter.USE_DATA_ELEMENT,
                "Sample", "Samples", Sample.class, new String[] {"Name", "Taken"});
        printer.printTabularViewAndFacets(new String[] {"Status"}, null, null, 0);
        // Items are visited between startDataElement and endDataElement, which open and close the
        // hidden textarea that holds the JSON.
        printer.startDataElement();
        for (Sample s : Sample.loadFromH2()) {
            printer.visitSample(s);
        }
        printer.endDataElement();

        // The second item shows the JSON escaping: its double quote is backslash-escaped and the
        // slash of </b> is written as \/.
        String expected = "<link href='#samples' type='application/json' rel='exhibit/data' />\n"
                + "<script src='http://exhibit-host.example/simile/exhibit/api-2.0/exhibit-api.js'></script>\n"
                + "<table width=\"95%\" border=\"0\">\n  <tbody>\n<tr valign=\"top\">\n  <td ex:role=\"viewPanel\">\n"
                + "    <div ex:role=\"view\" ex:viewClass=\"Tabular\"\n"
                + "ex:columnLabels=\"Name, Taken\"\nex:columns=\".c2, .c3\" ></div></td>\n  <td width=\"20%\">\n"
                + "<div ex:role=\"facet\" ex:expression=\".c4\" ex:facetLabel=\"Status\"></div>\n"
                + "  </td>\n</tr>\n  </tbody>\n</table>\n"
                + "<textarea id='samples' style='display: none;'>{ types: { 'Sample': { pluralLabel: 'Samples' } },\n"
                + "properties: {\"c3\":{\"valueType\":\"date\"}} ,\nitems: [\n"
                + " {\"type\":\"Sample\",\"label\":\"7_1\",\"c0\":7,\"c1\":1,\"c2\":\"first\",\"c3\":\"2024-01-01T03:04:05\",\"c4\":\"active\"}\n"
                + ",{\"type\":\"Sample\",\"label\":\"7_2\",\"c0\":7,\"c1\":2,\"c2\":\"O\\\"Brien <\\/b>\",\"c3\":\"2024-01-02T03:04:05\",\"c4\":\"created\"}\n"
                + " ] }</textarea>\n";
        assertEquals(expected, out.toString("UTF-8").replace(System.lineSeparator(), "\n"));
    }
}
