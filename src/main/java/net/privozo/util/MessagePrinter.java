package net.privozo.util;

/**
 * Line-oriented output that callers can point at a stream, a writer or the console alike.
 */
public interface MessagePrinter {

    public void print(Object obj);
    public void println();
    public void println(Object obj);

    /** Prints the message as a line, preceded by the prefix if one is given.
     */
    public void printPrefixedLine(String prefix, Object msg);
}
