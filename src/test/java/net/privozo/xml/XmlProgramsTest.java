package net.privozo.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.tree.TreeModel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The programs of the xml package (XmlViewer, DomEchoPanel, XmlParser, XsltProcess), started through their main methods where no System.exit is reached.
 */
public class XmlProgramsTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @After
  public void closeWindows() throws Exception {
    SwingUtilities.invokeAndWait(() -> {
      for (Window w : Window.getWindows()) {
        w.dispose();
      }
    });
  }

  static File write(TemporaryFolder tmp, String name, String text) throws IOException {
    File f = new File(tmp.getRoot(), name);
    f.getParentFile().mkdirs();
    try (FileWriter w = new FileWriter(f)) {
      w.write(text);
    }
    return f;
  }

  /** Runs main with System.out and System.err captured; returns "out" + "\n--err--\n" + "err". */
  private static String capture(ThrowingRunnable r) throws Exception {
    PrintStream oldOut = System.out, oldErr = System.err;
    ByteArrayOutputStream out = new ByteArrayOutputStream(), err = new ByteArrayOutputStream();
    System.setOut(new PrintStream(out, true));
    System.setErr(new PrintStream(err, true));
    try {
      r.run();
    } finally {
      System.setOut(oldOut);
      System.setErr(oldErr);
    }
    return out.toString().replace("\r", "") + "--err--\n" + err.toString().replace("\r", "");
  }

  interface ThrowingRunnable {
    void run() throws Exception;
  }

  private static String dump(TreeModel m, Object node, String indent) {
    StringBuilder sb = new StringBuilder(indent).append(node).append('\n');
    for (int i = 0; i < m.getChildCount(node); i++) {
      sb.append(dump(m, m.getChild(node, i), indent + " "));
    }
    return sb.toString();
  }

  /** The tree of the only showing frame with the given title. */
  private static String treeOfFrame(String title) throws Exception {
    StringBuilder sb = new StringBuilder();
    SwingUtilities.invokeAndWait(() -> {
      for (Frame f : Frame.getFrames()) {
        if (f.isShowing() && title.equals(f.getTitle())) {
          JTree tree = findTree(f);
          sb.append(dump(tree.getModel(), tree.getModel().getRoot(), ""));
        }
      }
    });
    return sb.toString();
  }

  private static JTree findTree(Container c) {
    for (Component k : c.getComponents()) {
      JTree t = k instanceof JTree ? (JTree) k : k instanceof Container ? findTree((Container) k) : null;
      if (t != null) {
        return t;
      }
    }
    return null;
  }

  /** XmlViewer shows its built-in sample; each element's attributes sit under the element's own node. */
  @Test
  public void xmlViewerShowsSampleWithAttributesUnderTheirElement() throws Exception {
    XmlViewer.main(new String[0]);
    assertEquals("html\n"
        + " html=null\n"
        + "  location=aa\n"
        + "  section=null\n"
        + "   id=1\n"
        + "   para=null\n"
        + "    TEXT=Contents \n"
        + "    br=null\n"
        + "    TEXT=of \n"
        + "    i=null\n"
        + "     TEXT=this\n"
        + "    TEXT= paragraph\n", treeOfFrame("Test"));
  }

  /** XmlViewer -ask: cancelling the chooser prints the usage and exits with 1 (in a child JVM, since it calls System.exit). */
  @Test
  public void xmlViewerAskCancelPrintsUsageAndExits1() throws Exception {
    String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    ProcessBuilder pb = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
        AskThenCancel.class.getName());
    File err = tmp.newFile("err.txt");
    pb.redirectError(err).redirectOutput(ProcessBuilder.Redirect.DISCARD);
    Process p = pb.start();
    if (!p.waitFor(60, TimeUnit.SECONDS)) {
      p.destroyForcibly();
      throw new AssertionError("XmlViewer -ask did not end");
    }
    assertEquals(1, p.exitValue());
    assertTrue(new String(Files.readAllBytes(err.toPath()), StandardCharsets.UTF_8).contains("Usage: java DomEcho filename"));
  }

  /**
   * Starts XmlViewer -ask and presses Cancel on its file chooser, one tick after the chooser is first
   * seen: hidden at once, a dialog shown from the main thread can leave that thread waiting for good.
   */
  public static class AskThenCancel {
    public static void main(String[] args) {
      JFileChooser[] seen = new JFileChooser[1];
      new Timer(300, e -> {
        for (Window w : Window.getWindows()) {
          JFileChooser chooser = w.isShowing() ? findChooser(w) : null;
          if (chooser != null && chooser == seen[0]) {
            chooser.cancelSelection();
          } else if (chooser != null) {
            seen[0] = chooser;
          }
        }
      }).start();
      XmlViewer.main(new String[] { "-ask" });
    }

    private static JFileChooser findChooser(Container c) {
      for (Component k : c.getComponents()) {
        JFileChooser f = k instanceof JFileChooser ? (JFileChooser) k : k instanceof Container ? findChooser((Container) k) : null;
        if (f != null) {
          return f;
        }
      }
      return null;
    }
  }

  /** DomEchoPanel: a "DOM Echo" window with the file's DOM tree, external entities not read; a malformed file opens no window. */
  @Test
  public void domEchoShowsFileTree() throws Exception {
    File secret = write(tmp, "secret.txt", "SECRET");
    File f = write(tmp, "shop.xml", "<!DOCTYPE shop [<!ENTITY leak SYSTEM '" + secret.toURI() + "'>]><shop><item price='3'>pen&leak;</item></shop>");
    DomEchoPanel.main(new String[] { f.getPath() });
    assertEquals("Document\n DocType: shop\n Element: shop\n  Element: item\n   Text: pen\n", treeOfFrame("DOM Echo"));

    closeWindows();
    File bad = write(tmp, "bad.xml", "<a><b></a>");
    String out = capture(() -> DomEchoPanel.main(new String[] { bad.getPath() }));
    assertTrue(out, out.contains("must be terminated"));
    assertEquals("", treeOfFrame("DOM Echo"));
  }

  /**
   * XmlParser: each file's tree printed once under its own header line; a malformed file is reported and
   * the next file still printed; no argument prints the usage.
   */
  @Test
  public void xmlParserPrintsEachFileOnce() throws Exception {
    File a = write(tmp, "a.xml", "<library name='city'><book id='1'/></library>");
    File bad = write(tmp, "bad.xml", "<a><b></a>");
    File b = write(tmp, "b.xml", "<shop><item>pen</item></shop>");
    String out = capture(() -> XmlParser.main(new String[] { a.getPath(), bad.getPath(), b.getPath() }));
    assertTrue(out, out.startsWith("*** adding tree with root tag 'library' ***\n"
        + "<library name=\"city\"><book id=\"1\"/></library>\n"
        + "got exception org.xml.sax.SAXParseException"));
    assertTrue(out, out.contains("\n*** adding tree with root tag 'shop' ***\n"
        + "<shop><item>pen</item></shop>\n--err--\n"));
    assertEquals(2, out.split("\\*\\*\\* adding tree").length - 1);

    assertEquals("--err--\nusage: XMLParser filename [filename ...]\n", capture(() -> XmlParser.main(new String[0])));
  }

  /** Command-line XSLT through the standalone Xalan Process, with an output file and a parameter. */
  @Test
  public void xsltProcessTransformsWithParameter() throws Exception {
    File in = write(tmp, "in.xml", "<list><title>Dune</title></list>");
    File xsl = write(tmp, "s.xsl", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
        + "<xsl:output method='text'/><xsl:param name='who' select=\"'nobody'\"/>"
        + "<xsl:template match='/'>Hello <xsl:value-of select='$who'/>: <xsl:value-of select='//title'/></xsl:template>"
        + "</xsl:stylesheet>");
    File out = new File(tmp.getRoot(), "out.txt");
    XsltProcess.main(new String[] { "-IN", in.getPath(), "-XSL", xsl.getPath(), "-OUT", out.getPath(), "-PARAM", "who", "Ann" });
    assertEquals("Hello Ann: Dune", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).trim());
  }

  /** XsltProcess on a JVM whose version has no dot, as a first release such as "17" reports. */
  @Test
  public void xsltProcessRunsOnVersionWithoutDot() throws Exception {
    File in = write(tmp, "in.xml", "<list><title>Dune</title></list>");
    File xsl = write(tmp, "s.xsl", "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
        + "<xsl:output method='text'/><xsl:template match='/'><xsl:value-of select='//title'/></xsl:template></xsl:stylesheet>");
    File out = new File(tmp.getRoot(), "out.txt");
    String version = System.getProperty("java.version");
    System.setProperty("java.version", "17");
    try {
      XsltProcess.main(new String[] { "-IN", in.getPath(), "-XSL", xsl.getPath(), "-OUT", out.getPath() });
    } finally {
      System.setProperty("java.version", version);
    }
    assertEquals("Dune", new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8).trim());
  }
}
