/*
 * Shows a parsed XML document in a window whose left pane is a tree mirroring the DOM and whose
 * right pane is a read-only HTML editor pane that starts empty. main either asks for a file
 * through a chooser or parses a built-in sample, then hands the Document to the constructor. The
 * constructor stores the document before initGui, because the lazy getters build the split pane,
 * its tree and the DomTreeModel from that field on their first call. DomTreeModel walks the DOM
 * recursively, turning each kept node and each attribute into a labelled tree node.
 */
package net.privozo.xml;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeModel;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * This is an XML viewer that shows a tree representation of the DOM document
 * on the left, and an HTML view of the document on the right.
 *
 */
public class XmlViewer extends JFrame {
  /**
   * Static and read by processNode, so setting it true makes whitespace-only text nodes, such as
   * the indentation in the sample, appear as TEXT= entries.
   */
  private static boolean SHOW_BLANKS = false; // Whether to show whitespace-only nodes
  
  static final int W_HEIGHT = 500;
  static final int L_WIDTH = 300;
  /**
   * 0.68 of the 500 height, cast down to 340, so W_WIDTH is 300 + 340 = 640.
   */
  static final int R_WIDTH = (int) (W_HEIGHT * 0.68);
  static final int W_WIDTH = L_WIDTH + R_WIDTH;
  
  private Document document;
  
  public static void main( String[] args ) {
    // Use the system look and feel
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (ClassNotFoundException e) {
        e.printStackTrace();
    } catch (InstantiationException e) {
        e.printStackTrace();
    } catch (IllegalAccessException e) {
        e.printStackTrace();
    } catch (UnsupportedLookAndFeelException e) {
        e.printStackTrace();
    }
    
    Document doc = null;
    // Only an exact first argument of -ask opens the chooser; any other arguments fall through to
    // the sample document.
    if( args.length > 0 && args[ 0 ].equals( "-ask" ) ) {
      JFileChooser chooser = new JFileChooser();
      chooser.setFileSelectionMode( JFileChooser.FILES_ONLY );

      int rval = chooser.showOpenDialog( null );
      // Cancelling, or a dialog error, exits with status 1.
      if ( rval != JFileChooser.APPROVE_OPTION ) {
        System.err.println( "Usage: java DomEcho filename" );
        System.exit(1);
      }
      File f = chooser.getSelectedFile();
  
      try {
        FileReader reader = new FileReader( f );
        try {
          doc = createDoc( new InputSource( reader ) );
        } finally {
          // Closed in finally so the file is released even when parsing fails; createDoc turns
          // parse errors into null, so doc stays null and main exits with status 1 below.
          reader.close();
        }
      } catch( FileNotFoundException fnfe ) {
        fnfe.printStackTrace();
      } catch( IOException ioe ) {
        ioe.printStackTrace();
      }
    } else {
      // The lines are joined with no separator, so the leading spaces of each line become
      // whitespace-only text nodes between tags.
      String[] xmlns = {
        "<html location='aa'>",
        "  <section id='1'>",
        "    <para>Contents <br/>of <i>this</i> paragraph</para>",
        "  </section>",
        "</html>",
      };
      StringBuffer sxml = new StringBuffer();
      for (int x = 0; x < xmlns.length; x++) {
        sxml.append( xmlns[ x ] );
      }
            
      doc = createDoc( new InputSource( new StringReader( sxml.toString() ) ) );
    }
    
    if( doc != null ) {
      new XmlViewer( "Test", doc );
    } else {
      System.exit( 1 );
    }
  }
  
  /**
   * Reports any configuration, parse or I/O failure by its stack trace and returns null, which
   * main treats as a reason to exit.
   */
  private static Document createDoc( InputSource is ) {
    try {
      return XmlReader.createDomDocument( is );
    } catch( ParserConfigurationException pce ) {
      pce.printStackTrace();
      return null;
    } catch( SAXException saxe ) {
      saxe.printStackTrace();
      return null;
    } catch( IOException ioe ) {
      ioe.printStackTrace();
      return null;
    }
  }
  
  public XmlViewer( String title, Document document ) {
    super( title );
    setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
    // Must be set before initGui, since getDomTreeModel reads it when the tree is first built.
    this.document = document;
    
    // Create the GUI
    initGui();
    
    // Pack it
    pack();
    
    // And position it on the screen
    Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
    int w_width = W_WIDTH + 10;
    int w_height = W_HEIGHT + 10;
    // Centres the window on the point a third across and half down the screen; for a 1920x1080
    // screen and the 650x510 window this gives x = 640 - 325 = 315 and y = 540 - 255 = 285.
    setLocation( (int)(screen.width / 3) - (int)(w_width / 2), (int)(screen.height / 2) - (int)( w_height/2) );
    // Called after pack, so this fixed 650x510 size replaces the packed size.
    setSize( w_width, w_height );
    setVisible( true );
  }

  private void initGui() {
    JPanel content = (JPanel)getContentPane();
    content.setLayout( new BorderLayout() );
    content.add( getSplitPane(), BorderLayout.CENTER );
  }
  /**
   * Each getter below builds its component on first call and caches it in the field that follows,
   * so every part of the split pane is created once.
   */
  private Component getSplitPane() {
    if( splitPane == null ) {
      splitPane = new JSplitPane( JSplitPane.HORIZONTAL_SPLIT, getTreePane(), getHtmlView() );
    }
    return splitPane;
  }
  private JSplitPane splitPane;
  
  private JScrollPane getTreePane() {
    if( treePane == null ) {
      treePane = new JScrollPane( getTreeViewPanel() );
    }
    return treePane;
  }
  private JScrollPane treePane;
  
  private JTree getTreeViewPanel() {
    if( treeViewPanel == null ) {
      treeViewPanel = new JTree( getDomTreeModel() );
    }
    return treeViewPanel;
  }
  private JTree treeViewPanel;
  
  private TreeModel getDomTreeModel() {
    if( domTreeModel == null ) {
      domTreeModel = new DomTreeModel( document );
    }
    return domTreeModel;
  }
  private DomTreeModel domTreeModel;
  
  private JScrollPane getHtmlView() {
    if( htmlView == null ) {
      htmlView = new JScrollPane( getEditorPane() );
    }
    return htmlView;
  }
  private JScrollPane htmlView;
  
  private JEditorPane getEditorPane() {
    if( editorPane == null ) {
      editorPane = new JEditorPane( "text/html", "");
      editorPane.setEditable( false );
    }
    return editorPane;
  }
  private JEditorPane editorPane;
  
  private static class DocumentNode extends DefaultMutableTreeNode {
    public DocumentNode(Document doc) {
      super(doc); 
    }

    /**
     * JTree labels a node by its toString, so this node shows as Document whatever it wraps.
     */
    public String toString() {
      return "Document";
    }
  }
  private static class ElementNode extends DefaultMutableTreeNode {
    public ElementNode(Element elem) { 
      super(elem); 
    }

    public String toString() {
      return "";
    }
  }
  
  /**
   * A <code>TreeModel</code> built from the DOM.  
   * It does so by constructing a series of nodes that mirror the 
   * structure of the DOM, each labelled with a node's name and value.
   *
   */
  private static class DomTreeModel extends DefaultTreeModel {
    public DomTreeModel(Document doc) {
        // The root is labelled with getLocalName of the document element, and processNode then
        // adds that same element again as the root's first child, for the sample labelled
        // html=null.
        super( new DefaultMutableTreeNode(doc.getDocumentElement().getLocalName()));
        processNode( (DefaultMutableTreeNode)getRoot(), doc.getDocumentElement());
    }
    private void processNode(DefaultMutableTreeNode parent, Node n) {
      DefaultMutableTreeNode curParent = null;
      // Put all its text in
      if( n.getNodeName().equals( "#text" ) ) {
        String text = n.getNodeValue();
        if( SHOW_BLANKS || text.trim().length() > 0 ) {
          // Add the text
          curParent = new DefaultMutableTreeNode( "TEXT=" + n.getNodeValue() );
        }
      } else {
        // Label it with its name and value
        curParent = new DefaultMutableTreeNode( n.getNodeName() + "=" + n.getNodeValue() );
      }
      // Put the node in the tree
      if( curParent != null ) {
        parent.add( curParent );

        // Add its attributes
        NamedNodeMap nnm = n.getAttributes();
        // getAttributes is null for non-element nodes; for elements each attribute becomes a
        // name=value child placed before the child nodes, e.g. id=1 under section=null.
        if( nnm != null ) {
          for( int x = 0; x < nnm.getLength(); x++ ) {
            Node node = nnm.item( x );
            String name = node.getNodeName();
            String value = node.getNodeValue();
            curParent.add( new DefaultMutableTreeNode( name + "=" + value ) );
          }
        }

        // And process its children
        NodeList children = n.getChildNodes();
        int numChildren = children.getLength();
        // Recursion depth follows the depth of the DOM, each child being added under this node's
        // tree entry.
        for( int x = 0; x < numChildren; x++ ) {
          processNode( curParent, children.item( x ) );
        }
      }
        
    }
}
}
