package net.privozo.xml;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class DomEchoPanel extends JPanel {
    static final int windowHeight = 460; // size of window
    static final int leftWidth = 300;
    static final int rightWidth = 340;
    static final int windowWidth = leftWidth + rightWidth;
    private Document document;

    public DomEchoPanel(Document document) {
        this.document = document;
        
    	EmptyBorder eb = new EmptyBorder(5,5,5,5);
    	BevelBorder bb = new BevelBorder(BevelBorder.LOWERED);
    	CompoundBorder cb = new CompoundBorder(eb,bb);
    	this.setBorder(new CompoundBorder(cb,eb));

        // Set up a GUI framework
        JTree tree = new JTree( new DomToTreeModelAdapter(document) ); 
        JScrollPane treeView = new JScrollPane(tree);
        treeView.setPreferredSize( new Dimension( leftWidth, windowHeight ));

        JEditorPane htmlPane = new JEditorPane("text/html", "");
        htmlPane.setEditable(false);
        JScrollPane htmlView = new JScrollPane(htmlPane);
        htmlView.setPreferredSize( new Dimension( rightWidth, windowHeight ));

        // Build split pane
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, treeView, htmlView );
        splitPane.setContinuousLayout( true );
        splitPane.setDividerLocation( leftWidth );
        splitPane.setPreferredSize( 
                new Dimension( windowWidth+10, windowHeight+10 ));

        // Add GUI components
        setLayout(new BorderLayout());
        add("Center", splitPane );
    }

    public static void main(String argv[]) {
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception excp) {
            System.err.println(excp.getMessage());
            System.exit(1);
        }

        int status;
        File input = null;

        if (argv.length > 0)
            input = new File(argv[0]);
        else {
        	JFileChooser fc = new JFileChooser();
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            status=fc.showOpenDialog(null);        	
            if (status != JFileChooser.APPROVE_OPTION) {
                System.err.println("Usage: java DomEcho filename");
                System.exit(1);
            }
            
            input = fc.getSelectedFile();
        }
        DocumentBuilderFactory factory =
            DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        Document document = null;

        try {
            // External entities are not read, so a document cannot pull in other files or URLs; its DTD still is.
            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder = factory.newDocumentBuilder();
            document = builder.parse(input);
        } catch (SAXException sxe) {
            // Error generated during parsing
            Exception x = sxe;
            if (sxe.getException() != null)
                x = sxe.getException();
            x.printStackTrace();
        } catch (ParserConfigurationException pce) {
            // Parser with specified options can't be built
            pce.printStackTrace();
        } catch (IOException ioe) {
            // I/O error
            ioe.printStackTrace();
        }

        // Now create an Echo program (top-level frame)
        if (document != null)
            makeFrame(document);
    }

    public static void makeFrame(Document document) {

        // Set up a simple "main" window
        JFrame frame = new JFrame("DOM Echo");
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });

        // Set up the tree, the views, and display it all
        DomEchoPanel echoPanel = new DomEchoPanel(document);
        frame.getContentPane().add("Center", echoPanel );
        frame.pack();
        
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        int w = windowWidth + 10;
        int h = windowHeight + 10; // room for horiz scrollbar
        frame.setLocation(screenSize.width/3 - w/2, screenSize.height/2 - h/2);
        frame.setSize(w, h);
        frame.setVisible(true);
    }


    // Data for DOM
    static final String typeName[] = {
        "none",
        "Element",
        "Attr",
        "Text", 
        "CDATA",
        "EntityRef",
        "Entity",
        "ProcInstr",
        "Comment",
        "Document",
        "DocType",
        "DocFragment",
        "Notation",
    };

    public class AdapterNode {
        // An AdapterNode wraps an existing DOM node but provides a "label" to
        // go between the JTree and the DOM Document.
        org.w3c.dom.Node domNode;
        
        // Constructs an AdapterNode from a DOM node
        public AdapterNode(org.w3c.dom.Node node) {
            domNode = node;
        }
    
        // Formats the value for the node
        public String toString() {
            String s = typeName[domNode.getNodeType()];
            String nodeName = domNode.getNodeName();
            if (! nodeName.startsWith("#")) {
                s += ": " + nodeName;
            }
            if (domNode.getNodeValue() != null) {
                if (s.startsWith("ProcInstr"))
                    s += ", ";
                else
                    s += ": ";
                // Trim the value to get rid of NL's at the front
                String t = domNode.getNodeValue().trim();
                int x = t.indexOf("\n");
                if (x >= 0) t = t.substring(0, x);
                s += t;
            }
            return s;
        }

        
        // Returns the index of the specified child in the list of
        // children of thisNode 
        public int index(AdapterNode child) {
            int count = childCount();
            for (int i=0; i<count; i++) {
                AdapterNode n = this.child(i);
                if (child.domNode == n.domNode) {
                    return i;
                }
            }
            return -1;
        }
        
        // Returns the child node at the specified index
        public AdapterNode child(int searchIndex) {
            //Note: JTree index is zero-based.
            org.w3c.dom.Node node = domNode.getChildNodes().item(searchIndex);
            return new AdapterNode(node);
        }

        public int childCount() {
           int count =  domNode.getChildNodes().getLength();
           return count;
        }
    }
    
    // This adapter converts the current Document (a DOM) into
    // a JTree model.
    public class DomToTreeModelAdapter implements javax.swing.tree.TreeModel {
        private Document doc;
        
        // Basic constructor
        DomToTreeModelAdapter(org.w3c.dom.Document doc) {
            this.doc = doc;
        }
        
        // JTree models must know how to return the root object of the
        // tree for traversal and display
        public Object getRoot() {
            // To distinguish between elements of the tree and the
            // tree itself, an intermediate object - "AdapterNode" is
            // created. This object keeps track of the node in the
            // DOM which is used to implement the tree model.
            return new AdapterNode(doc);
        }

        // Tests whether or not a given node represents a leaf
        public boolean isLeaf(Object aNode) {
            AdapterNode node =  (AdapterNode) aNode;
            if (node.childCount() > 0) return false;
            return true;
        }
        
        // Returns the number of children contained in a node
        public int getChildCount(Object parent) {
            AdapterNode node =  (AdapterNode) parent;
            return node.childCount();
        }
        
        // Returns the child of a parent node at a given index
        public Object getChild(Object parent, int index) {
            AdapterNode node =  (AdapterNode) parent;
            return node.child(index);
        }
    
        // Returns the index in the parent node of a child node
        public int getIndexOfChild(Object parent, Object child) {
            AdapterNode node = (AdapterNode) parent;
            return node.index((AdapterNode) child);
        }

        // This method is useful only for DOM trees with editable
        // TEXT nodes. Most DOM trees are not editable. So this method
        // is not relevant.
        public void valueForPathChanged(TreePath path, Object newValue) {
            // null operation
        }
    
        // Use these methods to add and remove event listeners.
        // (Needed to satisfy TreeModel interface, but not used.)
        private Vector<TreeModelListener> listenerList = new Vector<TreeModelListener>();
        public void addTreeModelListener( TreeModelListener listener ) {
            if ( listener != null 
                 && ! listenerList.contains( listener ) ) {
                listenerList.addElement( listener );
                }
            }
        
        public void removeTreeModelListener( TreeModelListener listener ) {
            if ( listener != null ) {
                listenerList.removeElement( listener );
                }
            }
        
        // Note: Since the DOM is not editable, these methods are not
        // used. If you were to extend your DOM application to include
        // text editing, you would use the events fired by these methods
        // to update the display.
        
        // These methods are used by those who would edit the DOM tree(none).
        // Since the DOM is not editable, these methods are not used.
        public void fireTreeNodesChanged(TreeModelEvent e) {
            Enumeration listeners = listenerList.elements();
            while ( listeners.hasMoreElements() ) {
                TreeModelListener listener =
                                    (TreeModelListener)listeners.nextElement();
                listener.treeNodesChanged(e);
                }
        }
        
        public void fireTreeNodesInserted(TreeModelEvent e) {
            Enumeration listeners = listenerList.elements();
        
            while ( listeners.hasMoreElements() ) {
                TreeModelListener listener =
                                    (TreeModelListener)listeners.nextElement();
                listener.treeNodesInserted(e);
                }
            }
        
        public void fireTreeNodesRemoved(TreeModelEvent e) {
            Enumeration listeners = listenerList.elements();
        
            while ( listeners.hasMoreElements() ) {
                TreeModelListener listener =
                                    (TreeModelListener)listeners.nextElement();
                listener.treeNodesRemoved(e);
                }
            }
        
        public void fireTreeStructureChanged(TreeModelEvent e) {
            Enumeration listeners = listenerList.elements();
        
            while ( listeners.hasMoreElements() ) {
                TreeModelListener listener =
                                    (TreeModelListener)listeners.nextElement();
                listener.treeStructureChanged(e);
                }
            }
    } // End of class DomToTreeModelAdapter
}
