/*
 * MessagePrinter bound to System.out through the PrintStream adapter.
 */
package net.privozo.util;

public class SysoutMessagePrinter extends PrintStreamMessagePrinter {
    public SysoutMessagePrinter() {
        super(System.out);
    }
}
