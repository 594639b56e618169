/*
 * Same pass-through as the PrintStream adapter, but for a PrintWriter. None of the methods flush,
 * so when output appears depends on how the writer was created.
 */
package net.privozo.util;

import java.io.PrintWriter;

public class PrintWriterMessagePrinter implements MessagePrinter {
    protected final PrintWriter pw;

    public PrintWriterMessagePrinter(PrintWriter pw) {
        this.pw = pw;
    }

    @Override
    public void print(Object obj) {
        pw.print(obj);
    }

    @Override
    public void println() {
        pw.println();
    }

    @Override
    public void println(Object obj) {
        pw.println(obj);
    }

    @Override
    public void printPrefixedLine(String prefix, Object msg) {
        if (prefix != null) {
            pw.print(prefix);
        }
        pw.println(msg);
    }
}
