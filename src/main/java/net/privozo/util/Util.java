/*
 * Static helpers whose only shared state is two cached OS checks. They list local network
 * addresses, open files and URLs in a browser with fallbacks, compare and test equality while
 * tolerating nulls, convert letter-based base-26 numbers both ways, reverse arrays in place, wire
 * Swing cut/copy/paste, and capture stack traces. The open methods try Desktop first. Otherwise
 * they use an OS-specific launcher and then the BROWSER environment variable.
 */
package net.privozo.util;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;

public class Util {
    public static String[] getLocalhostAddresses() {
        List<String> addresses = new ArrayList<>();
        try {
            // Resolves the canonical host name back to all its addresses. If lookup fails, the
            // trace is printed and an empty array is returned.
            for (InetAddress address : InetAddress.getAllByName(InetAddress.getLocalHost().getCanonicalHostName())) {
                addresses.add(address.getHostAddress());
            }
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }

        return addresses.toArray(new String[addresses.size()]);
    }

    public static String[] getNetworkInterfaceAddresses(boolean ipv4Only) {
        List<String> addresses = new ArrayList<>();

        try {
            // Prints this header to standard output on every call.
            System.out.println("=== Network Interfaces ===");
            Enumeration<?> e = NetworkInterface.getNetworkInterfaces();
            while(e.hasMoreElements()) {
                NetworkInterface iface = (NetworkInterface) e.nextElement();

                // With ipv4Only set, only addresses that have a broadcast address are kept; IPv6
                // addresses have none, so they drop out.
                for ( InterfaceAddress ifAddress : iface.getInterfaceAddresses()) {
                    //Don't add those that don't have broadcast addresses.
                    if (ipv4Only && null == ifAddress.getBroadcast()) {
                        continue;
                    }

                    addresses.add(ifAddress.getAddress().getHostAddress());
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }

        return addresses.toArray(new String[addresses.size()]);
    }

    public static String[] getIpv4Addresses() {
        return getNetworkInterfaceAddresses(true);
    }

    private static Boolean isWindows = null;
    public static boolean isMicrosoftWindows() {
        // Read from os.name once and cached in a static field for later calls.
        if (isWindows == null) {
            String osName = java.lang.System.getProperty("os.name");
            isWindows = osName.startsWith("Windows");
        }
        return isWindows;
    }

    private static Boolean isMacOSX = null;
    public static boolean isMacOS() {
        if (isMacOSX == null) {
            String osName = System.getProperty("os.name");
            isMacOSX = osName.startsWith("Mac OS");
        }
        return isMacOSX;
    }

    public static void openFile(File file) throws IOException {
        openUri(file.toURI());
    }
    /**
     * Uses Desktop when the platform supports it, else the launcher fallbacks below.
     */
    public static void openUri(URI uri) throws IOException{
        if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            desktop.browse(uri);
        } else {
            openAlternateUsingUriString(uri.toString());
        }
    }

    private static void openAlternateUsingUriString(String url) throws IOException{
        boolean successful = false;

        // On Windows the URL goes to rundll32's FileProtocolHandler, and success is assumed once
        // the process starts. On a Mac, FileManager.openURL is called by reflection, and any
        // reflection failure is swallowed so the BROWSER fallback runs.
        if(isMicrosoftWindows()) {
          String[] cmd = { "rundll32", "url.dll,FileProtocolHandler", url };
          Runtime.getRuntime().exec(cmd);
          successful = true;
        } else if (isMacOS()) {
          try {
            Class<?> fileMgr = Class.forName("com.apple.eio.FileManager");
            Method openURL = fileMgr.getDeclaredMethod("openURL",new Class[] {String.class});
            openURL.invoke(null, new Object[] {url});
            successful = true;
          } catch(ClassNotFoundException
              | NoSuchMethodException
              | SecurityException
              | IllegalAccessException
              | IllegalArgumentException
              | InvocationTargetException e) {
          } 
        }
        if (!successful) {
          // Do the BROWSER environment variable
          String browser = System.getenv("BROWSER");
          if (browser != null) {
            Runtime rt = Runtime.getRuntime(); 
            List<String> cmd = new ArrayList<>();
            // BROWSER may carry arguments, so "mybrowser --new-window" becomes [mybrowser,
            // --new-window, url].
            for (String part : browser.trim().split("\\s+")) {
              if (!part.isEmpty()) {
                cmd.add(part);
              }
            }
            cmd.add(url);
            rt.exec(cmd.toArray(new String[cmd.size()]));
          } else {
              // With no launcher at all, the user gets an error dialog instead of an exception.
              JOptionPane.showMessageDialog(null, "Unable to open url:\n" + url, "No BROWSER environment", JOptionPane.ERROR_MESSAGE);
          }
        }
    }
    public static void openUrl(String url) throws IOException {
        if (Desktop.isDesktopSupported()) {
            Desktop desktop = Desktop.getDesktop();
            try {
                desktop.browse(new URI(url));
            } catch (URISyntaxException e) {
                JOptionPane.showMessageDialog(null, url + "\n" + e.getMessage(), "Invalid URI", JOptionPane.ERROR_MESSAGE);
            }
        } else {
            openAlternateUsingUriString(url);
        }
    }

    public static final DecimalFormat SECONDS_FORMAT = new DecimalFormat("#.###");
    public static String elapsedSecondsFrom(long msec) {
        // Formats elapsed time with up to three decimals: a start 1500 ms ago gives "1.5secs".
        return SECONDS_FORMAT.format((System.currentTimeMillis() - msec) / 1000f) + "secs";
    }

    /**
     * Nulls sort first: (null, x) gives -1, (x, null) gives 1, and two nulls give 0.
     */
    public static <T> int safeCompare(Comparable<T> o1, T o2) {
        if (o1 == null) {
            return o2 == null ? 0 : -1;
        } else if (o2 == null) {
            return 1;
        } else {
            return o1.compareTo(o2);
        }
    }
    /**
     * Two nulls are equal, a null first argument equals nothing else, and otherwise o1's own
     * equals decides.
     */
    public static boolean safeEquals(Object o1, Object o2) {
        if (o1 == null) {
          return o2 == null;
        }
        return o1.equals(o2);
    }

    /**
     * Convert an int into a string using letters from a to z.
     * 
     * @return a String made of letters between a and z. <br>
     *         0 -&gt; "a" <br>
     *         1 -&gt; "b" <br>
     *         ... <br>
     *         25 -&gt; "z" <br>
     *         26 -&gt; "aa" <br>
     *         ...
     * 
     */
    public static String toRadix26lower(int value) {
      return toRadix26(value, 'a');
    }

    /**
     * Convert an int into a string using letters from A to Z.
     * 
     * @return a String made of upper letters between A and Z. <br>
     *         0 -&gt; "A" <br>
     *         1 -&gt; "B" <br>
     *         ... <br>
     *         25 -&gt; "Z" <br>
     *         26 -&gt; "AA" <br>
     *         ...
     * 
     */
    public static String toRadix26upper(int value) {
      return toRadix26(value, 'A');
    }

    /**
     * Inverse of toRadix26, ignoring case. r starts at -1 and is raised before each digit, so "aa"
     * gives 0 and then 1*26+0 = 26, while "z" gives 25. An empty string returns -1, and any
     * non-letter throws with its index as the error offset.
     */
    public static int parseRadix26(String value) throws ParseException {
      String val = value.toLowerCase();
      int r = -1;
      char[] c = val.toCharArray();
      
      for (int i = 0; i < c.length; i++) {
        if (c[i] < 'a' || c[i] > 'z') {
          throw new ParseException("Invalid character in radix26: '" + c[i] + "'", i);
        }
        r++;
        r = r * 26 + c[i] - 'a';
      }
      
      return r;
    }
    /**
     * Bijective base 26 for non-negative values: the last letter is value % 26, and each higher
     * digit is decremented first because there is no zero letter. For example, 27 gives 'b', then
     * (1-1)%26 gives 'a', reversed to "ab".
     */
    private static String toRadix26(int value, char start) {
      StringBuilder sb = new StringBuilder();
      sb.append((char) (start + value % 26));
      for (int i = value / 26; i > 0; i = i / 26) {
        i--;
        sb.append((char) (start + i % 26));
      }  
      sb.reverse();
      return sb.toString();
    }

    /**
     * Swaps ends toward the middle in place; an odd middle element stays put, and an empty array
     * is left as is.
     */
    public static void reverseArray(Object[] array) {
      int count = array.length;
      int half = count / 2;
      int endIndex = count - 1;
      Object tmpObj;
      for (int i = 0; i < half; i++) {
        tmpObj = array[i];
        array[i] = array[endIndex - i];
        array[endIndex - i] = tmpObj;
      }
    }
    
    /** Gets the user's home directory from "user.home".
     */
    public static File getDefaultUserDirectory() {
      return new File(System.getProperty("user.home"));
    }

    /** Enables copy/cut/paste for the supplied JComponent.
     * 
     * @param component
     */
    public static void enableCutCopyPaste(JComponent component) {
        // Registers each TransferHandler action in the component's ActionMap under the action's
        // own name, so input-map bindings using those names reach the shared actions.
        ActionMap am = component.getActionMap();
        Object key = TransferHandler.getCutAction().getValue(Action.NAME);
        am.put(key, TransferHandler.getCutAction());
        key = TransferHandler.getCopyAction().getValue(Action.NAME);
        am.put(key, TransferHandler.getCopyAction());
        key = TransferHandler.getPasteAction().getValue(Action.NAME);
        am.put(key, TransferHandler.getPasteAction());
    }

    public static String getStackTrace(Throwable e) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        // Closing flushes the writer into the StringWriter before its text is read.
        pw.close();
        return sw.toString();
    }
}
