package net.privozo.xml;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * An XMLElement is a complete element from an XML document.
 * An element is considered complete when its start tag, 
 * all of its children and characters, and its end tag are read.
 * Complete, in this respect, does not mean fully dereferenced.
 * 
 * @see net.privozo.xml.XmlParser
 * 
 */

public class XMLElement {
  
  /** Determines whether XML attribute names are case-insensitive for getAttribute() method. */
  private static final boolean CASE_INSENSITIVE_ATTRIBUTES = false;
  
  /** The name of this XML element. */
  private String name = null;
  
  /** Attribute key/values for this XML element. */
  private HashMap<String, String> attributes = new HashMap<String, String>();
  
  /** Maps lowercase attribute names to their original names. */
  private HashMap<String, String> lowcaseAttributeNames = new HashMap<String, String>();

  /** This element only cares about its immediate value, not mixed text values with children. */
  private String value = null;

  /** List of XMLElement child elements. */
  private List<XMLElement> children = new ArrayList<XMLElement>();

  /** Construct a new XMLElement. */
  public XMLElement(String nm) {
    this(nm, null);
  }

  /** Construct a new XMLElement. */
  public XMLElement(String nm, String val) {
    name = nm;
    value = val;
  }

  /** Return element name. */
  public String getName() { return name; }

  /** Add an element's attribute by name and value. */
  public final void addAttribute(String name, String value) {
    if (!"".equals(value)) {
      this.attributes.put(name, value);
      this.lowcaseAttributeNames.put(name.toLowerCase(), name);
    }
  }

  /** Get an element's attribute value by name. */
  public final String getAttribute(String name) {
    return attributes.get(name);
  }

  /** Get an attribute value or a default if none specified. */
  public final String getAttribute(String name, String deflt) {
    String value = attributes.get(name);
    if (value == null) {
      value = deflt;
    }
    return value;
  }

  /** Does the attribute exist? */
  public final boolean hasAttribute(String name) {
    return attributes.containsKey(name);
  }

  /** Get all of the attribute names for this tag. */
  public final Iterator<String> getAttributeNames() {
    return attributes.keySet().iterator();
  }


  /** Set the value associated with this element. */
  public final void setValue(String val) {
    this.value = val;
  }

  /** Get the value associated with this element. */
  public final String getValue() {
    return value;
  }

  /** Add a child to the list of this element's children. */
  public final void addChild(XMLElement child) {
    children.add(child);
  }

  /** Get all of the children of this element in the order they were added. */
  public final Iterator<XMLElement> getChildren() {
    return children.iterator();
  }
  
  public int getChildCount() {
    return children.size();
  }
  
  public XMLElement getChildNamed(String name) {
    Iterator<XMLElement> iter = getChildren();
    while (iter.hasNext()) {
      XMLElement element = iter.next();
      if (name.equals(element.getName())) {
        return element;
      }
    }
    return null;
  }

  public static int INDENT_STEP = 2;

  private void printIndent(PrintWriter pw, int indent) {
    if (indent < 0) {
      return;
    }

    for (int i = 0; i < indent; i++) {
      pw.print(' ');
    }
  }

  public void printOn(PrintStream ps) {
    printOn(ps, -1);
  }

  public void printOn(PrintStream ps, int indent) {
    printOn(new PrintWriter(ps), indent);
  }

  public void printOn(PrintWriter pw) {
    printOn(pw, -1);
  }

  // Substitute the standard SGML/XML compliant forms for illegal chars
  // <   &lt;
  // >   &gt;
  // &   &amp;
  // '   &apos;
  // "   &quot;
  public static String normalize(String s) {
    StringBuffer str = new StringBuffer();
    StringTokenizer st = new StringTokenizer(s, "<>&'\"", true);

    while (st.hasMoreTokens()) {
      String item = st.nextToken();
      if (item.equals("<")) {
        str.append("&lt;");
      } else if (item.equals(">")) {
        str.append("&gt;");
      } else if (item.equals("&")) {
        str.append("&amp;");
      } else if (item.equals("\'")) {
        str.append("&apos;");
      } else if (item.equals("\"")) {
        str.append("&quot;");
      } else {
        str.append(item);
      }
    }
    return str.toString();
  }

  public void printOn(PrintWriter pw, int indent) {
    // print itself, dump children
    printIndent(pw, indent);

    // print this element's tag and attributes
    pw.print('<');
    pw.print(name);

    if (attributes.size() > 0) {
      int attrindent = indent;
      if (indent >= 0) {
        attrindent += name.length()+2;
      } 

      // loop through attributes printing them
      boolean needspace = true;
      for (Iterator<String> it = getAttributeNames(); it.hasNext(); ) {
        String key = it.next();
        if (needspace) {
          needspace = false;
          pw.print(' ');
        } else if (indent >= 0) {
          pw.println();
          printIndent(pw, attrindent);
        } else {
          pw.print(' ');
        }
        pw.print(key);
        pw.print("=\"");
        pw.print(normalize(getAttribute(key)));
        pw.print('"');
      }
    }

    if (children.size() > 0 || (value != null && value.length() > 0)) {
      pw.print('>');
      if (value != null && value.length() > 0) {
        // just one line of text
        pw.print(normalize(value));
        printKids(pw, indent);
      } else {
        if (indent >= 0) pw.println();
        printKids(pw, indent);
        printIndent(pw, indent);
      }
      pw.print("</");
      pw.print(name);
      pw.print(">");
      if (indent >= 0) pw.println();
    } else {
      // empty element with no children and no text
      pw.print("/>");
      if (indent >= 0) pw.println();
    }
    pw.flush();
  }

  private void printKids(PrintWriter pw, int indent) {
    int newindent = indent;
    if (indent >= 0) newindent += INDENT_STEP;
    for (Iterator<XMLElement> it = getChildren(); it.hasNext(); ) {
      XMLElement kid = it.next();
      kid.printOn(pw, newindent);
    }
  }

  public static String toString(XMLElement el) {
    if (el == null) return "";
    StringWriter sw = new StringWriter();
    el.printOn(new PrintWriter(sw));
    return sw.toString();
  }
}
