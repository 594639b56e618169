package net.privozo.xml;

import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Reads XML input into DOM documents.
 *
 */
public class XmlReader {
  /**
   * Parses the input into a namespace-aware DOM document.
   *
   * @param is The XML input to read.
   * @return The parsed document.
   * @throws javax.xml.parsers.ParserConfigurationException If no suitable parser can be built.
   * @throws org.xml.sax.SAXException If the input is not well-formed XML.
   * @throws java.io.IOException If the input can't be read.
   */
  public static Document createDomDocument( InputSource is )
  throws ParserConfigurationException, SAXException, IOException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setNamespaceAware( true );
    // External entities are not read, so a document cannot pull in other files or URLs; its DTD still is.
    factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
    factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
    return factory.newDocumentBuilder().parse( is );
  }
}
