/*
 * Finds the longest run of characters two strings share. Two table-based methods return only its
 * length: one uses a full matrix and one keeps just two rows. A brute-force method and a second
 * table method return the text itself. The methods share no state, and main prints the brute-force
 * result for each pair of sample strings.
 */
package net.privozo.util;

public class LongestCommonSubstring {

  public static void main(String[] args) {
    String[] strings = {"14B7B3A7A3B4A4B7A6B3A7B4B4B3B4A",
                        "17B6A4B7A6B3B4A7B6A3A6B4B7B3B",
                        "16A3B7B3A4A6B4B6B7A7B6A3B7B6A7B",
                        "14B3A6B4A7A3B6A4A6B3A3B3A4B6B7B",
                        "16A4B3A6B4A7A3B6A6B7B4B3B6B7A3B",
                        "17A7B7A3B3A4B4A6B6A3B7A3B4B6B7A",
                        "13B7A4A6A7B3A4B4A6B6A6A7A3B3A3B"};

    // Pairs each string only with later ones, so the seven samples give 21 printed lines.
    for (int i = 0; i < strings.length; i++) {
      String a = strings[i];
      for (int j = i + 1; j < strings.length; j++) {
        String b = strings[j];
        String s = longestCommonSubstring(a, b);
        System.out.println(i + " , " + j + "\t" + s);
      }
    }
  }

  public static int lengthLongestSubstring(String a, String b) {
    if (a.isEmpty() || b.isEmpty()) {
      return 0;
    }
    int[][] matches = new int[a.length()][b.length()];
    int max = 0;

    for (int i = 0; i < a.length(); i++) {
      for (int j = 0; j < b.length(); j++) {
        // matches[i][j] is the length of the common run ending at a[i] and b[j]. For a="xabc" and
        // b="abd", matches[1][0]=1 and then matches[2][1]=2, so the result is 2.
        matches[i][j] = a.charAt(i) != b.charAt(j) ? 0 : (i != 0 && j != 0) ? matches[i - 1][j - 1] + 1 : 1;
        if (matches[i][j] > max) {
          max = matches[i][j];
        }
      }
    }

    return max;
  }


  public static int longestSubstrOnStorage(String a, String b) {
    if (a.isEmpty() || b.isEmpty()) {
      return 0;
    }

    int n1 = a.length();
    int n2 = b.length();
    int maxSize = 0;
    int pos = 0;
    int[] previous = new int[n2];
    int[] current = new int[n2];

    for (int i = 0; i < n2; i++) {
      previous[i] = 0;
    }

    for (int i = 0; i < n1; i++) {
      for (int j = 0; j < n2; j++) {
        current[j] = a.charAt(i) != b.charAt(j) ? 0 : (i != 0 && j != 0) ? previous[j - 1] + 1 : 1;
        if (current[j] > maxSize) {
          maxSize = current[j];
        }
      }
      // The swap makes the finished row the previous one and reuses the old array as scratch. Each
      // of its entries is rewritten in the next row before it is read.
      int[] temp = previous;
      previous = current;
      current = temp;

    }
    return maxSize;
  }

  /**
   * Tries every pair of start positions and grows the length k, comparing case-insensitively but
   * keeping S1's own casing. Only a strictly longer run replaces maxstr, so the first longest run
   * wins. The result is "" when nothing is shared or either string is empty.
   */
  public static String longestCommonSubstring(String S1, String S2) {
    String lcstr = "";
    String maxstr = "";

    for (int i = 0; i < S1.length(); i++) {
      for (int j = 0; j < S2.length(); j++) {
        int k = 1;
        while ((k + i <= S1.length()) && (k + j <= S2.length())) {
          if (S1.substring(i, k + i).toLowerCase().equals(S2.substring(j, k + j).toLowerCase())) {
            lcstr = S1.substring(i, k + i);
          } else {
            if (lcstr.length() > maxstr.length()) {
              maxstr = lcstr;
            }
            lcstr = "";
          }
          k++;
        }
        // Records a run that lasted to the end of either string, which the mismatch branch never
        // saw.
        if (lcstr.length() > maxstr.length()) {
          maxstr = lcstr;
        }
        lcstr = "";
      }
    }
    return maxstr;
  }

  private static boolean isNullOrEmpty(String a) {
    return a == null || a.length() <= 0;
  }

  /**
   * This table version is case-sensitive and returns the text. Unlike the others, it returns null
   * for null or empty input or when nothing matches.
   */
  public static String lcs(String a, String b) {
    if (isNullOrEmpty(a) || isNullOrEmpty(b)) {
      return null;
    }
    int[][] lengths = new int[a.length()][];
    for (int i = 0; i < a.length(); i++) {
      lengths[i] = new int[b.length()];
    }
    int maxValue = 0;
    int startIndex = 0;
    StringBuilder maxString = new StringBuilder();
    for (int i = 0; i < a.length(); i++) {
      for (int j = 0; j < b.length(); j++) {

        if (a.charAt(i) != b.charAt(j)) {
          lengths[i][j] = 0;
        } else {
          if (i == 0 || j == 0) {
            lengths[i][j] = 1;
          } else {
            lengths[i][j] = 1 + lengths[i - 1][j - 1];
          }
          // Only a new maximum touches maxString: if it starts where the last best did, one
          // character is appended; otherwise the text is rebuilt from a.
          if (lengths[i][j] > maxValue) {
            maxValue = lengths[i][j];
            int lastIndex = i;
            int currStartIndex = i - lengths[i][j] + 1;

            if (startIndex == currStartIndex) {
              maxString.append(a.charAt(lastIndex));
            } else {
              int subIndex = currStartIndex;
              int subLength = lastIndex - subIndex + 1;
              startIndex = subIndex;
              maxString = new StringBuilder();
              maxString.append(a.substring(subIndex, subIndex + subLength));
            }

          }
        }

      }
    }

    return maxValue > 0 ? maxString.toString() : null;
  }
}
