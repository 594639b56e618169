package net.privozo.util;

/** Receives the lines of a text, one at a time. */
public interface LineVisitor {
    /**
     * @param line the line, without its line terminator
     * @return true to go on reading, false to stop
     */
    public boolean visitLine(String line);
}
