/*
 * Exercises the xml package as a library. XslTransform and XmlTransform run stylesheets written
 * into a temporary folder, the four JAXB adapters are checked by marshal-then-unmarshal round
 * trips, and XmlParser and XmlReader parse files and strings. Stylesheets share XSL_HEAD and are
 * written with XmlProgramsTest.write, so relative includes sit in real folders. The last test
 * checks that an external entity's content never reaches the parsed text, while the external DTD
 * still supplies defaults.
 */
package net.privozo.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Iterator;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 * The xml package as a library: XSLT, the JAXB adapters and XmlParser.
 */
public class XmlLibraryTest {
  /**
   * A fresh folder for each test, deleted afterwards; every written file lives under it.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Text output writes no XML declaration, so each result compares as a plain string.
   */
  private static final String XSL_HEAD = "<xsl:stylesheet version='1.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'>"
      + "<xsl:output method='text'/>";

  /**
   * UTF-8 bytes, matching the UTF-8 decoding of the outputs.
   */
  private static ByteArrayInputStream in(String s) {
    return new ByteArrayInputStream(s.getBytes(StandardCharsets.UTF_8));
  }

  /** A stylesheet in another folder includes its neighbour by a relative href. */
  @Test
  public void xslTransformResolvesIncludeAgainstStylesheetFolder() throws Exception {
    // The input comes from a StringReader with no location, so common.xsl can only be found
    // relative to main.xsl's folder.
    XmlProgramsTest.write(tmp, "style/common.xsl", XSL_HEAD + "<xsl:template match='title'>[<xsl:value-of select='.'/>]</xsl:template></xsl:stylesheet>");
    File xsl = XmlProgramsTest.write(tmp, "style/main.xsl", XSL_HEAD + "<xsl:include href='common.xsl'/>"
        + "<xsl:param name='who' select=\"'nobody'\"/>"
        + "<xsl:template match='/'><xsl:value-of select='$who'/>:<xsl:apply-templates select='//title'/></xsl:template>"
        + "</xsl:stylesheet>");
    XslTransform t = new XslTransform(xsl);
    Properties p = new Properties();
    // Overrides the default 'nobody', giving Ann:[Dune].
    p.setProperty("who", "Ann");
    StringWriter out = new StringWriter();
    t.transform(new StringReader("<l><title>Dune</title></l>"), out, p);
    assertEquals("Ann:[Dune]", out.toString());
  }

  /** XmlTransform(String) resolves a relative include against the stylesheet's folder. */
  @Test
  public void xmlTransformResolvesIncludeAgainstStylesheetFolder() throws Exception {
    // The include goes through the subfolder parts/, so a nested relative path must resolve.
    XmlProgramsTest.write(tmp, "style/parts/common.xsl", XSL_HEAD + "<xsl:template match='i'>[<xsl:value-of select='.'/>]</xsl:template></xsl:stylesheet>");
    File xsl = XmlProgramsTest.write(tmp, "style/main.xsl", XSL_HEAD + "<xsl:include href='parts/common.xsl'/>"
        + "<xsl:template match='/'>Hi:<xsl:apply-templates select='//i'/></xsl:template></xsl:stylesheet>");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new XmlTransform(xsl.getPath()).transform(in("<l><i>pen</i><i>ink</i></l>"), out);
    assertEquals("Hi:[pen][ink]", out.toString("UTF-8"));
  }

  /**
   * Parameters: a null set keeps the previous parameters, a non-null set (even empty) replaces them.
   */
  @Test
  public void xmlTransformParameters() throws Exception {
    File xsl = XmlProgramsTest.write(tmp, "p.xsl", XSL_HEAD + "<xsl:param name='who' select=\"'nobody'\"/>"
        + "<xsl:template match='/'><xsl:value-of select='$who'/>-<xsl:value-of select='/a'/></xsl:template></xsl:stylesheet>");
    // One transform object is reused across three runs to show how parameters carry over.
    XmlTransform t = new XmlTransform(xsl.getPath());
    Properties p = new Properties();
    p.setProperty("who", "Bob");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    t.transform(in("<a>1</a>"), out, p);
    assertEquals("Bob-1", out.toString("UTF-8"));
    out.reset();
    // No parameter set: Bob from the previous run is kept, giving Bob-2.
    t.transform(in("<a>2</a>"), out);
    assertEquals("Bob-2", out.toString("UTF-8"));
    out.reset();
    // An empty set replaces Bob, so the default nobody returns.
    t.transform(in("<a>3</a>"), out, new Properties());
    assertEquals("nobody-3", out.toString("UTF-8"));
  }

  /** The four JAXB adapters give back what they were given. */
  @Test
  public void adaptersRoundTrip() throws Exception {
    // Alpha 40 makes the round trip carry transparency too.
    Color c = new Color(10, 20, 30, 40);
    assertEquals(c, new ColorXMLAdapter().unmarshal(new ColorXMLAdapter().marshal(c)));
    // The marshalled Integer equals getRGB, which packs alpha with the colour channels.
    assertEquals(c.getRGB(), new ColorXMLAdapter().marshal(c).intValue());
    Date d = Date.valueOf("2024-02-29");
    assertEquals(d, new SQLDateXMLAdapter().unmarshal(new SQLDateXMLAdapter().marshal(d)));
    Time tm = Time.valueOf("13:45:10");
    assertEquals(tm, new SQLTimeXMLAdapter().unmarshal(new SQLTimeXMLAdapter().marshal(tm)));
    // Non-zero milliseconds, so a round trip that dropped them would fail.
    Timestamp ts = new Timestamp(1700000000123L);
    assertEquals(ts, new SQLTimestampXMLAdapter().unmarshal(new SQLTimestampXMLAdapter().marshal(ts)));
  }

  /** Parse a file into XMLElement trees; the constructor keeps its file name; malformed input throws. */
  @Test
  public void xmlParserParsesFileIntoElements() throws Exception {
    File f = XmlProgramsTest.write(tmp, "lib.xml", "<library name='city'><book id='1'><title>Dune</title></book><book id='2'/></library>");
    // Parsing the file yields an iterator over its trees, here exactly one.
    Iterator<XMLElement> it = XmlParser.createNonValidatingParser().parse(f);
    XMLElement root = it.next();
    assertFalse(it.hasNext());
    assertEquals("library", root.getName());
    assertEquals("city", root.getAttribute("name"));
    assertEquals(2, root.getChildCount());
    // The first child is book 1; book 2 is empty but still one of the two children.
    XMLElement book = root.getChildren().next();
    assertEquals("1", book.getAttribute("id"));
    assertEquals("Dune", book.getChildNamed("title").getValue());

    assertEquals("lib.xml", new XmlParser("lib.xml", XmlParser.NON_VALIDATING).getFilename());
    try {
      // The b element is never closed, and the error message must name it.
      new XmlParser(XmlParser.NON_VALIDATING).parse(new InputSource(new StringReader("<a><b></a>")));
      // Reached only if parse returns without an exception.
      throw new AssertionError("malformed XML accepted");
    } catch (SAXParseException expected) {
      assertTrue(expected.getMessage().contains("\"b\""));
    }
  }

  /** A document's external entities are not read, while its DTD still gives defaults and entities. */
  @Test
  public void externalEntitiesAreNotRead() throws Exception {
    File secret = XmlProgramsTest.write(tmp, "secret.txt", "SECRET");
    // The DTD declares a default kind and an internal entity greet; the internal subset adds leak,
    // an external entity pointing at the file.
    File dtd = XmlProgramsTest.write(tmp, "doc.dtd", "<!ELEMENT doc (v)><!ELEMENT v (#PCDATA)><!ATTLIST v kind CDATA 'plain'><!ENTITY greet 'hi'>");
    String xml = "<!DOCTYPE doc SYSTEM '" + dtd.toURI() + "' [<!ENTITY leak SYSTEM '" + secret.toURI() + "'>]><doc><v>&greet;&leak;</v></doc>";
    // In both parser modes greet expands and leak adds nothing, while the default attribute shows
    // the external DTD was read.
    for (boolean validate : new boolean[] {false, true}) {
      XMLElement v = new XmlParser(validate).parse(new InputSource(new StringReader(xml))).next().getChildNamed("v");
      assertEquals("hi", v.getValue());
      assertEquals("plain", v.getAttribute("kind"));
    }
    // The DOM route through XmlReader must also yield only hi.
    assertEquals("hi", XmlReader.createDomDocument(new InputSource(new StringReader(xml))).getDocumentElement().getTextContent());
  }
}
