package net.privozo.xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The XmlParser class can parse an XML document, returning its top-level elements as XMLElements.
 * If the XML document is readable,
 * an iterator containing XMLElement objects is returned
 * by calling the <code>parse(InputSource)</code> or <code>parse(File)</code> method.
 * <p/> 
 * The XmlParser does not need to be validating to read a well-formed XML document,
 * but it defaults to validating, in case it is checking any Entities or DTDs.
 * <p/>
 * Run as a standalone program with one or more file names to print their elements,
 * or with <code>-test</code> to parse a built-in sample document.
 * 
 * @see net.privozo.xml.XMLElement
 */

public class XmlParser extends DefaultHandler {

  public static final boolean VALIDATING = true;
  public static final boolean NON_VALIDATING = false;
  
  /**
   * Return a new XMLParser that is NON_VALIDATING.
   */
  public static XmlParser createNonValidatingParser() throws SAXException, ParserConfigurationException {
    return new XmlParser(NON_VALIDATING);
  }

  /**
   * Return a new XMLParser that is VALIDATING.
   */
  public static XmlParser createValidatingParser() throws SAXException, ParserConfigurationException {
    return new XmlParser(VALIDATING);
  }
  
    private XMLReader parser = null;
  private StringBuffer value = new StringBuffer();
  private XMLElement currentElement = null;
  private Stack<XMLElement> tagStack = new Stack<XMLElement>();
  private String filename = null;
  private List<XMLElement> entities = new LinkedList<XMLElement>();
  
  public XmlParser() throws SAXException, ParserConfigurationException {
    this(null, VALIDATING);
  }
  public XmlParser(boolean validate) throws SAXException, ParserConfigurationException  {
    this(null, validate);
  }
  public XmlParser(Object filename) throws SAXException, ParserConfigurationException  {
    this(filename, VALIDATING);
  }
  /**
   * Constructs a new parser to parse xml streams of data
   * into their component XMLElements and optionally validate it 
   * via a DTD.
   */
  public XmlParser(Object filename, boolean validate) throws SAXException, ParserConfigurationException {
    this.filename = (filename == null) ? null : filename.toString();
    SAXParserFactory spf = SAXParserFactory.newInstance();
    spf.setValidating (validate);
    // External entities are not read, so a document cannot pull in other files or URLs; its DTD still is.
    spf.setFeature("http://xml.org/sax/features/external-general-entities", false);
    spf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    SAXParser sp = spf.newSAXParser();

    // register this handler for all parser callbacks
    parser = sp.getXMLReader();
    parser.setContentHandler(this);
    parser.setErrorHandler(this);
    parser.setDTDHandler(this);
    parser.setEntityResolver(this);
  }
  
  public String getFilename() { return filename; }
  
  /**
   * <p>Parses the given XML stream.  If a
   * SAXException is thrown here, getFilename() will really help you
   * with your error handling.
   *
   * <p>This method can be called repeatedly to parse further streams.
   *
   * <b>Important to note:</b> the <code>entities</code> list is the only thing
   * that maintains this class across multiple parse operations.
   * 
   * @throws org.xml.sax.SAXException if there was a parsing problem,
   * or wrapping an I/O problem while reading the stream.
   */
  public final Iterator<XMLElement> parse(InputSource ins) throws SAXException {
    try {
      parser.parse(ins);
    } catch (IOException e) {
      // wrap IOException in a SAXException
      throw new SAXException(e);
    }
    
    // return all top-level elements collected so far
    return entities.iterator();
  }

  /**
   * Parses the file for XMLElements and returns an iterator over them.
   */
  public final Iterator<XMLElement> parse(File file) throws SAXException, FileNotFoundException {
    this.filename = file.getPath();
    FileReader reader = new FileReader(file);
    try {
      InputSource ins = new InputSource(reader);
      return parse(ins);
    } finally {
      try {
        reader.close();
      } catch (IOException e) {
        // nothing more can be done with a reader that fails to close
      }
    }
  }
  
  /**
   * For SAX parsing of XML docs.
   */
  public final void startElement(String uri, String local, String raw, Attributes a) throws SAXException {
    // save the old element since we must be fooling with its internal stuff
    // tally up its attributes and children inside the currently created element
    XMLElement oldElement = currentElement;
    currentElement = new XMLElement(raw);

    // if there really was an old element
    if (oldElement != null) {
      // then save the current text string and add the newly created tag
      // as a child of the previous element in the stack
      oldElement.setValue(value.toString());
      oldElement.addChild(currentElement);
    }

    // finally, push the new element onto the stack
    tagStack.push(currentElement);

    // setup to catch an advancing CDATA stream
    value.setLength(0);
    
    // save attribute names and values
    for (int i = 0; i < a.getLength(); ++i) {
      currentElement.addAttribute(a.getQName(i), a.getValue(i));
    }
  }

  public final void endElement(String uri, String local, String raw) throws SAXException {
    // put all of the text we've found into our top-level tag
    currentElement.setValue(value.toString());

    // pop last child element off stack
    if (tagStack.size() > 0) {
      tagStack.pop();
      try {
        currentElement = (XMLElement) tagStack.peek();
      } catch (Throwable exception) {
        // stack is empty: the finished root element stays current
      }

      // reset the CDATA holder
      value.setLength(0);
      value.append(currentElement.getValue());
    }

    if (tagStack.size() == 0) {
      if (currentElement != null) {
        entities.add(currentElement);
      }
    }
  }
  
  public final void characters(char ch[], int start, int length) throws SAXException {
    value.append(ch, start, length);
  }

  /**
   * Add whitespace.
   */
  public final void ignorableWhitespace(char ch[], int start, int length) throws SAXException {
    value.append(ch, start, length);
  }
  
  public final void startDocument() throws SAXException {
    // a new document must not nest into the root of a previous one
    currentElement = null;
    value.setLength(0);
  }
  public final void endDocument() throws SAXException {}
  
  /**
   * Trouble with a parser invocation.
   */
  private static void fatal(Throwable e) {
    e.printStackTrace();
    System.exit(1);
  }

  /**
   * Warning.
   */
  public void warning (SAXParseException e) throws SAXException {
      super.warning(e);
  }

  /**
   * Non-recoverable error.
   */
  public void fatalError (SAXParseException e) throws SAXException {
      super.fatalError (e);
  }

  /**
   * Recoverable error.
   */
  public void error (SAXParseException e) throws SAXException {
      super.error(e);
  }
  
  /**
   * Called by the parser when it skips an entity.
   */
  public void skippedEntity (String name) throws SAXException {
      super.skippedEntity(name);
  }

  /**
   * Command-line driver: parses the given files, or runs a built-in test with -test.
   */
  public static void main(String[] args) {
    if (args.length > 0) {
      if ("-test".equals(args[0])) {
        test();
        System.exit(0);
      }
      
      for (int i = 0; i < args.length; i++) {
        try {
          // a fresh parser per file, since a parser returns every tree it has collected so far
          processFilename(createParser(), args[i]);
        } catch (Throwable t) {
          System.out.println("got exception "+t);
          t.printStackTrace();
        }
      }

    } else {
      System.err.println("usage: XMLParser filename [filename ...]");
    }
  }
  
  private static void processFilename(XmlParser parser, String filename) throws SAXException, FileNotFoundException {
    Reader reader = new FileReader(new File(filename));
    try {
      process(parser, new InputSource(reader));
    } finally {
      try {
        reader.close();
      } catch (IOException e) {
        // nothing more can be done with a reader that fails to close
      }
    }
  }
  
  private static void process(XmlParser parser, InputSource ins) throws SAXException {
    Iterator<XMLElement> iter = parser.parse(ins);
    while (iter.hasNext()) {
      XMLElement el = (XMLElement) iter.next();
      System.out.println("*** adding tree with root tag '" + el.getName() + "' ***");
      el.printOn(System.out, -1);
      System.out.println();
    }
  }
  
  private static XmlParser createParser() {
    XmlParser parser = null;
    try {
      parser = new XmlParser(NON_VALIDATING);
    } catch (SAXException ex) {
      fatal(ex);
    } catch (ParserConfigurationException ex) {
      fatal(ex);
    }
    return parser;
  }
  
  private static void test() {
    XmlParser parser = createParser();
    String xml = "<root><node><abc a1='abc.a1'/><def>def-value</def></node></root>";
    try {
      process(parser, new InputSource(new StringReader(xml)));
    } catch (SAXException ex) {
      System.err.println(ex.getMessage());
    }
  }
}
