/*
 * Captures what LongestCommonSubstring.main prints by swapping System.out, then checks the line
 * count and the first and last pairs.
 */
package net.privozo.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * The program prints, for each pair of its sample strings, a longest run both share.
 */
public class LongestCommonSubstringTest {
  @Test
  public void mainPrintsLongestCommonSubstringOfEachPair() {
    PrintStream old = System.out;
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    try {
      LongestCommonSubstring.main(new String[0]);
    } finally {
      // The original stream is restored in finally, so a failure in main cannot leave later tests
      // writing into the buffer.
      System.setOut(old);
    }
    // Trimming and splitting on either line ending keeps the count platform-independent. 21 lines
    // means one per pair of seven strings, indexed 0 to 6.
    String[] lines = out.toString().trim().split("\r?\n");
    assertEquals(21, lines.length);
    assertEquals("0 , 1\tA4B7A6B3", lines[0]);
    // Both strings contain the run A4B7A6B3, which is eight characters long.
    assertEquals(8, LongestCommonSubstring.lengthLongestSubstring("14B7B3A7A3B4A4B7A6B3A7B4B4B3B4A", "17B6A4B7A6B3B4A7B6A3A6B4B7B3B"));
    assertEquals("5 , 6\tB3A4B4A6B6A", lines[20]);
  }
}
