/*
 * Checks small Util helpers, the shape of the memory usage line, and how ErrorReport writes
 * through a MessagePrinter to a stream or writer.
 */
package net.privozo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;

public class UtilTest {

    @Test
    public void utilHelpers() throws Exception {
        // The conversion is bijective base 26 with 0 as a: 27 becomes AB (A=1, B=2, since
        // 1*26+2=28=27+1), and 701 round-trips through zz.
        assertEquals("a", Util.toRadix26lower(0));
        assertEquals("AB", Util.toRadix26upper(27));
        assertEquals(701, Util.parseRadix26(Util.toRadix26lower(701)));
        // null sorts before any string.
        assertTrue(Util.safeCompare(null, "x") < 0);
        Integer[] a = {1, 2, 3};
        Util.reverseArray(a);
        assertEquals("[3, 2, 1]", java.util.Arrays.toString(a));
        // Only the shape of the memory line is checked, since the figures change from run to run.
        assertTrue(new MemoryUsageMonitor().getMemoryUsage().matches("Mem: [\\d.]+Mb used of [\\d.]+Mb = .*%.*"));
    }

    @Test
    public void errorReportGoesThroughMessagePrinters() {
        // One error for one file: the header counts 1, and a separator line names the file.
        ErrorReport report = new ErrorReport("file.txt", new IllegalStateException("bad line"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStreamMessagePrinter printer = new PrintStreamMessagePrinter(new PrintStream(bytes, true));
        report.printOn(printer);
        // A null prefix prints the text alone; a given prefix is put in front of it.
        printer.printPrefixedLine(null, "end");
        printer.printPrefixedLine("> ", "done");
        String out = bytes.toString();
        assertTrue(out, out.startsWith("Total of 1 errors encountered:" + System.lineSeparator() + "========== file.txt"));
        assertTrue(out, out.contains("java.lang.IllegalStateException: bad line"));
        // The endsWith check shows that each printed line ends with the platform line separator.
        assertTrue(out, out.endsWith("end" + System.lineSeparator() + "> done" + System.lineSeparator()));

        StringWriter sw = new StringWriter();
        PrintWriterMessagePrinter pw = new PrintWriterMessagePrinter(new PrintWriter(sw, true));
        pw.println("x");
        // The PrintWriter has autoflush on, so after println the StringWriter already holds the
        // text.
        assertEquals("x" + System.lineSeparator(), sw.toString());
    }
}
