/*
 * Adapts MessagePrinter to a PrintStream by passing each call straight through; a null prefix in
 * printPrefixedLine prints just the message line. The stream belongs to the caller and is never
 * closed here.
 */
package net.privozo.util;

import java.io.PrintStream;

public class PrintStreamMessagePrinter implements MessagePrinter {
    protected final PrintStream ps;

    public PrintStreamMessagePrinter(PrintStream ps) {
        this.ps = ps;
    }

    @Override
    public void print(Object obj) {
        ps.print(obj);
    }

    @Override
    public void println() {
        ps.println();
    }

    @Override
    public void println(Object obj) {
        ps.println(obj);
    }

    @Override
    public void printPrefixedLine(String prefix, Object msg) {
        if (prefix != null) {
            ps.print(prefix);
        }
        ps.println(msg);
    }
}
