package net.privozo.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.TextAttribute;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.InaccessibleObjectException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.LookAndFeel;
import javax.swing.ProgressMonitor;
import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.table.TableRowSorter;

import net.privozo.ui.widget.SeparatorPanel;
import net.privozo.util.ProgressListener;
import net.privozo.util.StringUtil;
import net.privozo.util.Util;

import org.apache.commons.collections15.Closure;

/**
 * General bits and bobs for GUI components.
 */
public class GuiUtil 
{
	private static final String COPY_DETAILS = "Copy Message Details";
	
	/**
	 * The pane's UI breaks string messages longer than this many characters onto further lines.
	 */
	public static final int MAX_LINE_LENGTH_JOPTIONPANE = 160;
	public static final int DEFAULT_DIVIDER_SIZE = 8;
	public static final String CR = (System.getProperty("os.name").startsWith("Windows") ? "" : "\r");

    /**
     * Create a horizontal bar
     * @param color colour
     * @param width thickness of the bar
     * @return a {@link JComponent} that is a horizontal bar of the supplied colour
     */
    public static JComponent createHorizontalRule(Color color, int width)
    {
        JPanel hrule = new JPanel();
        hrule.setBorder(BorderFactory.createLineBorder(color));
        // A fresh panel has width 0, so only the thickness is fixed and the layout decides the
        // length.
        Dimension dim = new Dimension (hrule.getWidth(), width);
        hrule.setSize(dim);
        hrule.setPreferredSize(dim);
        hrule.setBackground(color);
        return hrule;
    }

    /**
     * @param size point size of the Font
     * @return a monospaced Font of the supplied size, taking into account the 
     *         O/S
     */
    public static Font createMonospacedFont(int size)
    {
    	return Util.isMicrosoftWindows() ? new Font("Lucida Console", Font.PLAIN, size) : 
    		new Font("MonoSpaced", Font.PLAIN, size);
    }
    
    /**
     * Show a message in a dialog box to the user.
     * @param isError if <code>true</code> its an error
     * @param comp owning component
     * @param messageObject message to show. Can be {@link Throwable} (including {@link Exception},
     *        {@link Error}) or any other object type supported by the JRE
     * @param title dialog title
     * @see JOptionPane
     */
    public static void showMessageDialog(final boolean isError, final Component comp, final Object messageObject, String title)
    {
		// Off the event dispatch thread the call reposts itself and returns at once without
		// waiting. On that thread it blocks until the modal dialog closes.
		if (SwingUtilities.isEventDispatchThread())
		{
			if (messageObject instanceof Throwable)
			{
    			Throwable t = (Throwable)messageObject;
    			t.printStackTrace();
    			String messageDetail = getThrowableMessageHtml(t);
	    			 
				String message = t.getMessage();
				// Some throwables carry no message, so the class name stands in for it in the
				// short text.
				if (message == null)
					message = t.getClass().getName();
				
				// For a throwable, the short text is its message, the Details view is an HTML
				// stack trace, and the copy button holds the plain message and trace.
				doMessageDialog(comp, title, isError, message, messageDetail, getThrowableMessage(t));
			}
			else
			{
				// A null message object is shown as a placeholder text rather than failing.
				doMessageDialog(comp, title, isError, 
						messageObject == null ? "? null message ?" : messageObject.toString(), 
						null, null);
			}
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					showMessageDialog(isError, comp, messageObject, title);
				}
			});
		}
	}
    
    /**
     * Button to copy details to the system clipboard
     */
    public static class CopyDetailsButton extends JButton
    {
    	public CopyDetailsButton(String label, final String details)
		{
    		super(label);
    		addActionListener(new ActionListener()
    		{
				public void actionPerformed(ActionEvent e)
				{
					// The selection object serves as both the clipboard contents and its owner.
					StringSelection selection = new StringSelection(details);
					Toolkit.getDefaultToolkit()
					.getSystemClipboard().setContents(selection, selection);
				}
    		});
		}
    }
    
    /**
     * Show a dialog to allow the user to choose between options
     * @param parent parent component - this has to be part of a {@link Frame}
     * @param title dialog title
     * @param message message - can be any object supported by {@link JOptionPane}
     * @param icon icon to show
     * @param otherLabel if non-<code>null</code> then provide this option (value will be <code>null</code>
     *                   if option chosen
     * @param defaultChoice initial selection (can be <code>null</code>)
     * @param choices list of possible choices. A button will be shown for each choice, 
     *                labelled based upon the choices {@link Object#toString()} value. 
     * @return the chosen option (dialog can be closed, in which case this will return <code>null</code>).
     *         If an 'other' choice was supplied, and it was chosen, then this will be <code>null</code>
     */
    public static <T extends Object> T choose(Component parent, String title, Object message, 
    		Icon icon, String otherLabel, T defaultChoice, T[] choices)
    {
    	// Returns whatever the pressed button stored in the pane. The 'other' button stores null.
    	T selection = null;
    	
    	ChoiceButton initialChoiceButton = null;
    	List<ChoiceButton> options = new ArrayList<ChoiceButton>();
    	
    	if (otherLabel != null)
    		options.add(new ChoiceButton(otherLabel, null));  // null choice means 'other'
    	
    	for (T opt : choices)
    	{
    		ChoiceButton option = new ChoiceButton(opt.toString(), opt);
			options.add(option);
    		// Choices must not contain null, because each one is compared against the default and
    		// also labelled with toString().
    		if (opt.equals(defaultChoice))
    			initialChoiceButton = option;
    	}
    	
    	JOptionPane pane = new JOptionPane();
    	pane.setMessage(message);
    	pane.setMessageType(JOptionPane.QUESTION_MESSAGE);
    	pane.setOptions(options.toArray(new JButton[options.size()]));
    	pane.setInitialSelectionValue(initialChoiceButton);
    	
    	Frame frame = JOptionPane.getFrameForComponent(parent);
		JDialog dialog = new JDialog(frame, title, true);
		dialog.getContentPane().add(new JScrollPane(pane), "Center");
		dialog.pack();
    	// Buttons are wired before the modal dialog is shown, because setVisible blocks until a
    	// button disposes the dialog.
    	for (ChoiceButton b : options)
    	{
    		b.setWindowToClose(dialog);
    		b.setJOptionPaneForValue(pane);
    	}
    	dialog.setLocationRelativeTo(frame);
		dialog.setVisible(true);
		
    	
		// The unchecked cast holds because the only values stored come from the ChoiceButtons
		// built from choices, or null. Closing the dialog leaves UNINITIALIZED_VALUE, returned as null.
		Object value = pane.getValue();
		@SuppressWarnings("unchecked")
		T o = value == JOptionPane.UNINITIALIZED_VALUE ? null : (T)value;
		selection = o;
		
		return selection;
    }
    
    /**
     * Button to set a choice 
     */
    public static class ChoiceButton extends JButton implements ActionListener
    {
    	private Window windowToClose;
    	@SuppressWarnings("rawtypes")
		private JOptionPane optionPane;
    	@SuppressWarnings("rawtypes")
		private Object choice;
    	
    	@SuppressWarnings("rawtypes")
		public ChoiceButton(String label, Object choice)
		{
    		super(label);
    		this.choice = choice;
    		addActionListener(this);
		}
    	@SuppressWarnings("rawtypes")
		public void setJOptionPaneForValue(JOptionPane optionPane)
		{
			this.optionPane = optionPane;
		}
    	public void setWindowToClose(Window windowToClose)
		{
    		this.windowToClose = windowToClose;
		}

		/**
		 * The choice is stored before the window is disposed, so the code waiting on the modal
		 * dialog sees it when setVisible returns.
		 */
		public void actionPerformed(ActionEvent e)
		{
			if (optionPane != null)
				optionPane.setValue(choice);
			if (windowToClose != null)
				windowToClose.dispose();
		}
    }
    
    /**
     * Builds the message dialog. Up to 5 lines are shown in a compact option pane; more lines get
     * a scrollable modal dialog. The message must not be null unless a detailed message is given.
     */
    private static void doMessageDialog(Component comp, final String title, final boolean isError, 
    		final String message, final String detailedMessage, String detailedMessageText)
    {
    	String[] messageLines = null;
    	final String copyText;
    	
    	// Clipboard text is chosen in this order: the caller's plain text, then the HTML message
    	// reduced to text lines, then the raw message.
    	if (detailedMessageText != null)
    	{
    		copyText = detailedMessageText;
    	}
    	else 
    	{
    		String textToCheckForHtml = detailedMessage != null ? detailedMessage : message;
    		// Only a leading "<HTML" or "<html" is treated as HTML. Other casings fall through as
    		// plain text.
    		if (textToCheckForHtml.startsWith("<HTML") || textToCheckForHtml.startsWith("<html"))
        	{
        		messageLines = splitHtmlIntoTextLines(textToCheckForHtml);

        		StringBuilder b = new StringBuilder();
        		String sep = "";
        		for (String line : messageLines)
        		{
        			b.append(sep).append(line);
        			sep = "\n";
        		}
        		detailedMessageText = b.toString();
        		copyText = detailedMessageText;
        	}
        	else
        	{
        		copyText = textToCheckForHtml;
        	}
    	}
    	
    	String[] lines;
    	int lineCount;
    	// HTML messages count their extracted text lines, not newline-separated source lines, when
    	// choosing between the compact and the scrollable form.
    	if (messageLines == null)
    	{
    		if (message == null)
                lines = detailedMessage.split("\n", 0);
            else
                lines = message.split("\n", 0);
            lineCount = lines.length;
        }
        else
        {
        	lines = messageLines;
        	lineCount = messageLines.length;
        }
       
    	final CopyDetailsButton copyDetailsBtn = new CopyDetailsButton(COPY_DETAILS, copyText);
    	
    	// A one-element array lets the Details action, created before the dialog exists, reach the
    	// dialog that is assigned later.
    	final JDialog[] dialogRef = new JDialog[1];

    	final int msgType = isError ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE;
    	JButton detailedButton = null;
    	if (detailedMessage != null)
		{
    		detailedButton = new JButton (new AbstractAction("Details")
    		{
				public void actionPerformed(ActionEvent e)
				{
					JOptionPane pane = new JOptionPane()
					{
						public int getMaxCharactersPerLineCount()
						{
							// allows long lines to be shown
							return MAX_LINE_LENGTH_JOPTIONPANE;
						}
					};

			    	ChoiceButton btnClose = new ChoiceButton("Close", null);
					JButton btnCopy = new CopyDetailsButton(COPY_DETAILS, copyText);
		    		JButton[] btns = new JButton[] {btnClose, btnCopy};
		    		
		    		// Each newline-separated piece becomes its own line in the pane. Only the
		    		// first piece begins with <HTML>, so only that piece is rendered as HTML.
		    		pane.setMessage(detailedMessage.split("\n"));
		    		pane.setMessageType(msgType);
		    		pane.setOptions(btns);
					
					JDialog dlg = new JDialog(dialogRef[0], title+": Details", true);
					dlg.getContentPane().add(new JScrollPane(pane), "Center");
					dlg.pack();
					
					btnClose.setWindowToClose(dlg);
					dlg.setVisible(true);
					
					// Nothing returned as we used the button implementations themselves to
					// trigger any further action
				}
    		});
		}
    	
        if (lineCount <= 5)
        {
        	ChoiceButton btn = new ChoiceButton("Close", null);
        	
        	JButton[] btns;
        	if (detailedButton != null)
        		btns = new JButton[] {btn, copyDetailsBtn, detailedButton};
        	else
        		btns = new JButton[] {btn, copyDetailsBtn};
        	
        	JOptionPane pane = new JOptionPane (lines, msgType,JOptionPane.DEFAULT_OPTION, null, btns, btn)
        	{
        		public int getMaxCharactersPerLineCount()
        		{
        			// allows long lines to be shown
        			return MAX_LINE_LENGTH_JOPTIONPANE;  
        		}
        	};
        	dialogRef[0] = pane.createDialog (comp, title);
        	btn.setWindowToClose(dialogRef[0]);
        	dialogRef[0].setVisible (true);
        }
        else
        {
        	Frame frame = JOptionPane.getFrameForComponent(comp);
        	dialogRef[0] = new JDialog (frame, title, Dialog.ModalityType.APPLICATION_MODAL);
        	dialogRef[0].setDefaultCloseOperation (JDialog.DISPOSE_ON_CLOSE);
        	
        	ChoiceButton btnClose = new ChoiceButton("Close", null);
        	
        	JButton[] btns;
        	if (detailedButton != null)
        	{
        		btns = new JButton[] {btnClose, new CopyDetailsButton("Copy Details", copyText), detailedButton};
        	}
        	else
        	{
        		btns = new JButton[] {btnClose, new CopyDetailsButton("Copy Details", copyText)};
        	}

        	
        	JOptionPane pane = new JOptionPane()
			{
				public int getMaxCharactersPerLineCount()
				{
					// allows long lines to be shown
					return MAX_LINE_LENGTH_JOPTIONPANE;
				}
			};
			pane.setMessage(message);
			pane.setMessageType(msgType);
			pane.setOptions(btns);
			
			JDialog dlg = new JDialog(dialogRef[0], title, true);
			dlg.getContentPane().add(new JScrollPane(pane), "Center");
			dlg.pack();
			
			btnClose.setWindowToClose(dlg);
			dlg.setVisible(true);
			
        }
    }
    
    /**
     * Splits on closing headings, BR and P tags, then strips any remaining tags from each piece.
     * For example, "<html>Title<br>body <b>x</b></html>" gives "Title" and "body x".
     */
    private static String[] splitHtmlIntoTextLines(String htmlText)
    {
    	List<String> lines = new ArrayList<String>();
    	for (String val : htmlText.split("</h[\\d]>|</H\\d>|<BR/?>|<br/?>|</P>|</p>|<P/?>|<p/?>"))
    	{
    		String[] subs = val.split("<[^>]*>");
    		StringBuilder b = new StringBuilder();
    		for (String txt : subs)
    			b.append(txt);
    		lines.add(b.toString());
    	}
    	return lines.toArray(new String[lines.size()]);
    }
	    
    public static void errorMessage (final Component comp, final Object messageObject)
    {
       showMessageDialog(true, comp, messageObject, "Error");
    }

    public static void errorMessage (final Component comp, final Object messageObject, final String title)
    {
    	showMessageDialog(true, comp, messageObject, title);
    }
    
    /**
     * The message is printed once on its own line and then again inside the stack trace's first
     * line.
     */
    public static String getThrowableMessage(Throwable t)
    {
    	StringWriter sw = new StringWriter();
    	PrintWriter pr = new PrintWriter(sw);

    	pr.println(t.getMessage());
    	
    	t.printStackTrace(pr);
    	pr.close();
    	return sw.toString();
    }
    
    /**
     * Produces an <HTML> string with the class name as a heading and then the escaped message and
     * stack trace. Parts are separated by "\n" so the Details view can split them into lines.
     */
    public static String getThrowableMessageHtml(Throwable t)
    {
    	StringWriter sw = new StringWriter();
    	PrintWriter pr = new PrintWriter(sw);

    	t.printStackTrace(pr);
    	pr.close();
    	String throwableText = sw.toString();
    	String[] lines = throwableText.split("\n");
    	
    	StringBuilder b = new StringBuilder("<HTML>");
    	b.append("<h2>").append(StringUtil.htmlEscape(t.getClass().getName())).append("</h2>");
    	b.append("\n========\n");
    	b.append(StringUtil.htmlEscape(t.getMessage())); 
    	b.append("\n========\n");
    	for (String line : lines)
    	{
    		b.append("\n").append(StringUtil.htmlEscape(line));
    	}

    	return b.toString();
	}
    public static void infoMessage (final Component comp, final Object messageObject)
    {
    	showMessageDialog(false, comp, messageObject, "Information");
    }

    public static void infoMessage (final Component comp, final Object messageObject, final String title)
    {
    	showMessageDialog(false, comp, messageObject, title);
    }

    /**
     * Create a Box that is horizontally aligned
     * @param alignment alignment of the box: LEFT, CENTER, RIGHT or -1
     * @param args Components, Actions (shown as buttons), Strings (shown as labels) or
     *        Integers (glue if &lt;= 0, otherwise a strut of that size)
     * @return Box
     * @see Box#createHorizontalBox()
     */
    public static Box makeHorizontalBox(int alignment, Object... args)
    {
    	Box box = Box.createHorizontalBox();
    	box.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

    	// CENTER and RIGHT put glue first, and LEFT and CENTER put it last. -1 adds no glue, so
    	// the components stay packed without stretch.
    	if (SwingConstants.CENTER == alignment || SwingConstants.RIGHT == alignment)
    	{
    	    box.add(Box.createHorizontalGlue());
    	}
        else if (SwingConstants.LEFT == alignment || -1 == alignment)
    	{    		
    	}
    	else
    	{
    		throw new IllegalArgumentException
    			("alignment must be one of LEFT, CENTER, RIGHT or -1");
    	}
    	
		int strutSize;
		for (Object arg : args)
		{
			if (arg instanceof Component)
				box.add((Component)arg);
			else if (arg instanceof Action)
				box.add(new JButton((Action)arg));
			else if (arg instanceof String)
				box.add(new JLabel((String)arg));
			else if (arg instanceof Integer && ((strutSize = (Integer)arg) <= 0))
				box.add(Box.createHorizontalGlue());
			else if (arg instanceof Integer)
				box.add(Box.createHorizontalStrut((Integer)arg));
			else
				throw new IllegalArgumentException("One arg is not a Component, String, Action or Integer: "+arg);
		}

    	if (SwingConstants.LEFT == alignment || SwingConstants.CENTER == alignment)
    	{
    		box.add(Box.createHorizontalGlue());
    	}
		return box;
    }
    
    /**
     * Create a Box that is vertically aligned
     * @param alignment alignment of the box: TOP, CENTER, BOTTOM or -1
     * @param args Components, Actions (shown as buttons) or
     *        Integers (glue if &lt;= 0, otherwise a strut of that size)
     * @return Box
     * @see Box#createVerticalBox()
     */
	public static Box makeVerticalBox(int alignment, Object... args)
	{
		Box box = Box.createVerticalBox();
		box.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));

		if (SwingConstants.TOP == alignment || -1 == alignment)
		{    		
		}
		else if (SwingConstants.CENTER == alignment || SwingConstants.BOTTOM == alignment)
		{
			box.add(Box.createVerticalGlue());
		}
		else
		{
			throw new IllegalArgumentException
			("alignment must be one of TOP, CENTER, BOTTOM or -1");
		}

		int strutSize;
		// Unlike the horizontal box, Strings are rejected here.
		for (Object arg : args)
		{
			if (arg instanceof Component)
				box.add((Component)arg);
			else if (arg instanceof Action)
				box.add(new JButton((Action)arg));
			else if (arg instanceof Integer && ((strutSize = (Integer)arg) <= 0))
				box.add(Box.createVerticalGlue());
			else if (arg instanceof Integer)
				box.add(Box.createVerticalStrut((Integer)arg));
			else
				throw new IllegalArgumentException("One arg is not a Component, Action or Integer: "+arg);
		}

		if (SwingConstants.TOP == alignment || SwingConstants.CENTER == alignment)
		{
			box.add(Box.createVerticalGlue());
		}
		return box;
	}
	
	public static void moveWindowToFront(final Window window)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				window.toFront();
			}
		});
	}
	
	public static void moveWindowToFront(final JInternalFrame window)
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			public void run()
			{
				window.moveToFront();
			}
		});
	}
	
	/**
	 * Compares in reverse natural order. Null elements are not supported.
	 */
	public final static Comparator<Comparable> REVERSE_ORDER = new Comparator<Comparable>()
	{
		public int compare(Comparable x, Comparable y)
		{
			return y.compareTo(x);
		}
	};
	
	/**
	 * Descending order lets callers remove rows from the model one by one without shifting the
	 * indices that are still to be removed.
	 */
	public static List<Integer> getSelectedModelRowsInDescendingOrder(JTable table)
	{
		List<Integer> rowsInAscendingOrder = getSelectedModelRows(table);
		Collections.sort(rowsInAscendingOrder, REVERSE_ORDER);
		return rowsInAscendingOrder;
	}
	
	public static List<Integer> getSelectedModelColumns(JTable table)
	{
		List<Integer> modelSelectedCols = new ArrayList<Integer>();

		// if column selection is not allowed, just add all columns
		if (table.getColumnSelectionAllowed())
		{
			int[] selectedColumns = table.getSelectedColumns();
			
			// prepare output (view) columns for exporting
			for (int viewColIdx : selectedColumns)
			{
				// convert view column index to model column index
				int modelColIdx = table.convertColumnIndexToModel(viewColIdx);
				// convertColumnIndexToModel returns -1 for an index it can't map, and those
				// columns are dropped.
				if (modelColIdx >= 0)
					modelSelectedCols.add(modelColIdx);
			}
		}
		else
		{
			for (int colIdx = 0; colIdx < table.getColumnCount(); colIdx++)
			{
				modelSelectedCols.add(table.convertColumnIndexToModel(colIdx));
			}
		}
		return modelSelectedCols;
	}
	
	/**
	 * Have to be careful here when sorting enabled. 
	 * table.convertRowIndexToModel(int) avoids the problem.
	 */
	public static List<Integer> getSelectedModelRows(JTable table)
	{
		// View row indices differ from model indices whenever the table is sorted or filtered.
		// Rows that don't convert (index -1) are dropped.
		int[] selectedViewRows = table.getSelectedRows();
		
		List<Integer> modelRows;
		if (selectedViewRows != null && selectedViewRows.length > 0)
		{
			modelRows = new ArrayList<Integer>(selectedViewRows.length);
			for (int viewRow : selectedViewRows)
			{
				int row = table.convertRowIndexToModel(viewRow);
				if (row >= 0)
					modelRows.add(row);
			}
		}
		else
		{
			modelRows = new ArrayList<Integer>();
		}
		
		return modelRows;
	}
	
	public static JLabel makeBoldLabel(String label)
	{
		return makeBoldLabel(label, null);
	}
	
	public static JLabel makeBoldLabel(String label, String tooltip)
	{
		JLabel labelComp = new JLabel(label);
		labelComp.setFont(labelComp.getFont().deriveFont(Font.BOLD));
		if (tooltip != null)
			labelComp.setToolTipText(tooltip);
		return labelComp;
	}
	
	public static JComponent setToolTip(JComponent comp, String tooltip)
	{
		comp.setToolTipText(tooltip);
		return comp;
	}
	
	/**
	 * Make a read-only text component (which wraps multiple lines of text)
	 * @param htmlText
	 */
	public static Component makeMultilineLabel(String htmlText)
	{
		return makeMultilineLabel(htmlText, null);
	}
	
	/**
	 * Make a read-only text component (which wraps multiple lines of text)
	 * @param htmlText
	 * @param background
	 */
	public static Component makeMultilineLabel(String htmlText, Color background)
	{
		// JTextPane behaves similarly to JLabel 
		JTextPane pane = new JTextPane();
		if (background != null)
		{
			pane.setBackground(background);
		}
		pane.setText(htmlText);
		pane.setEditable(false);
		pane.setBorder(null);
		return pane;
	}
	
	/**
	 * Set the preferred width of all columns in this <code>table</code> so that all
	 * <b>all</b> rows in the table are shown without being snipped.
	 * <p/>
	 * It will include the header in the width calculation 
	 */
	public static void initialiseTableColumnWidths(JTable table)
	{
		initialiseTableColumnWidths(table, table.getModel().getRowCount(), true, (ProgressListener)null);
	}
	
	/**
	 * Set the preferred width of all columns in this <code>table</code> so that all
	 * <b>all</b> rows in the table are shown without being snipped.
	 * @param includeHeaderInMeasurement include the column header in the calculation, or not
	 */
	public static void initialiseTableColumnWidths(JTable table, boolean includeHeaderInMeasurement)
	{
		initialiseTableColumnWidths(table, table.getModel().getRowCount(), includeHeaderInMeasurement, (ProgressListener)null);
	}
	
	/**
	 * Set the preferred width of all columns in this <code>table</code> so that
	 * up to <code>maxRows</code> rows in the table are shown without being snipped.
	 */
	public static void initialiseTableColumnWidths(JTable table, int maxRows, boolean includeHeaderInMeasurement)
	{
		initialiseTableColumnWidths(table, maxRows, includeHeaderInMeasurement, (ProgressListener)null);
	}
	
	public static void initialiseTableColumnWidths(JTable table, int maxRows, final boolean includeHeaderInMeasurement, final ProgressListener progressListener)
	{
		int rowCount = table.getRowCount();
		// A maxRows of 0 or less means every row is measured.
		if (maxRows > 0)
			rowCount = Math.min(rowCount, maxRows);
			
		List<Integer> allViewColumns = new ArrayList<Integer>();
		for (int i = 0, n = table.getColumnCount(); i < n; i++)
			allViewColumns.add(i);
		initialiseTableColumnWidths(table, rowCount, allViewColumns, includeHeaderInMeasurement, progressListener);
	}
	
	public static void initialiseTableColumnWidths(JTable table, Integer[] viewColumns)
	{
		initialiseTableColumnWidths(table, table.getRowCount(), Arrays.asList(viewColumns), true, (ProgressListener)null);
	}
	
	public static void initialiseTableColumnWidths(JTable table, final int maxRows, final List<Integer> viewColumns, final boolean includeHeaderInMeasurement)
	{
		initialiseTableColumnWidths(table, maxRows, viewColumns, includeHeaderInMeasurement, (ProgressListener)null);
	}
	
	public static void initialiseTableColumnWidths(
			final JTable table, int maxRows, final List<Integer> viewColumns, final boolean includeHeaderInMeasurement, 
			final ProgressMonitor progressMonitor)
	{
		initialiseTableColumnWidths(table, maxRows, viewColumns, includeHeaderInMeasurement, new ProgressListener()
		{
			private Integer max;
			
			// ProgressMonitor closes itself once progress reaches its maximum, so finishing sets
			// progress to the maximum. It is closed directly only if progress never started.
			public void progressStarted(Object source, String progressTaskDescription, int maximumProgress)
			{
				if (progressTaskDescription != null)
					progressMonitor.setNote(progressTaskDescription);
				max = maximumProgress;
				progressMonitor.setMaximum(maximumProgress);
			}
			
			public void progressUpdate(Object source, String progressTaskDescription, int progress)
			{
				if (progressTaskDescription != null)
					progressMonitor.setNote(progressTaskDescription);
				progressMonitor.setProgress(progress);
			}

			public void progressFinished(Object source, String progressTaskDescription, boolean success)
			{
				if (max == null)
					progressMonitor.close();
				else
					progressMonitor.setProgress(max);
			}
		});
	}
	
	public static void initialiseTableColumnWidths(
			final JTable table, int maxRows, final List<Integer> viewColumns, final boolean includeHeaderInMeasurement, 
			final ProgressListener progressListener)
	{
		TableColumnModel tcm = table.getColumnModel();
		int columns = tcm.getColumnCount();
		if (columns <= 0 || viewColumns.isEmpty())
			return;
		
		boolean exceptionThrown = false;
		// Rows are view rows and are capped by the table's current row count. A maxRows of 0 or
		// less here measures no cells, because only the four-argument overload turns "no limit"
		// into the full row count.
		int cellCount = Math.min(maxRows, table.getRowCount());
		
		// The progress maximum is one step per measured cell, for example 4 columns × 50 rows =
		// 200.
		if (progressListener != null)
			progressListener.progressStarted(table, "cell", viewColumns.size() * cellCount);
		
		// store calculated for each column
		Map<TableColumn, Integer> preferredWidthsMap = new HashMap<TableColumn, Integer>();
		int totalPreferredWidth = 0;

		int cellsDone = 0;
		for (int viewColumnIndex : viewColumns)
    	{
    		int width = 0;
    		
    		// An index past the column count is reported on stderr and skipped, so that column
    		// keeps its previous preferred width.
    		if (viewColumnIndex >= columns)
    		{
    			String msg = "View column "+viewColumnIndex+" is > the number of columns ("+columns+")" +
    					" in table "+table.getName();
    			System.err.println(msg);
    			continue;
    		}
    					
    		for (int row = 0; row < cellCount; row++)
    		{
    			TableCellRenderer r = table.getCellRenderer(row, viewColumnIndex);

    			try
    			{
	    			// The renderer is asked for an unselected, unfocused cell, so the measured
	    			// width ignores any selection styling.
	    			Component comp = r.getTableCellRendererComponent(table, 
							table.getValueAt(row, viewColumnIndex), false, false, row, viewColumnIndex);
	    			width = Math.max(comp.getPreferredSize().width, width);
    			}
    			catch (IndexOutOfBoundsException e)
    			{
    				// dont break everything out if there's a mismatch between what the table says is
    				// in it and what actually gets returned
    				if (!exceptionThrown)
    				{
    					System.err.println(e.getMessage()+": row=" + row + ", col=" + viewColumnIndex);
    					e.printStackTrace();
    					exceptionThrown = true;
    				}
    			}
    			
    			cellsDone++;
    			if (progressListener != null)
    				progressListener.progressUpdate(table, "cell", cellsDone);
    		}
    		
    		TableColumn column = tcm.getColumn(viewColumnIndex);
    		if (includeHeaderInMeasurement)
    		{
    			// Without its own header renderer, a column is measured with the table header's
    			// default renderer.
    			TableCellRenderer hr = column.getHeaderRenderer();
    			if (hr == null)
    				hr = table.getTableHeader().getDefaultRenderer();
    			
    			Component comp = hr.getTableCellRendererComponent(table, 
    					column.getHeaderValue(), false, false, 0, viewColumnIndex);
    			width = Math.max(comp.getPreferredSize().width, width);
    		}
    		
    		preferredWidthsMap.put(column, width);
    		column.setPreferredWidth(width);
    		totalPreferredWidth += width;
    	}
		
		if (table.AUTO_RESIZE_OFF == table.getAutoResizeMode())
		{
			// table does not fill the viewport, so stretch the 'last' column.
			int effectiveViewportWidth = table.getWidth(); 
			Insets ins = table.getInsets();
			if (ins != null)
			{
				effectiveViewportWidth -= ins.left + ins.right;
			}
			// Spare width is spread across the measured columns and the remainder goes to the last
			// one. For example, with a 500 px width, 380 px of preferred widths and 3 columns, the
			// spare 120 adds 40 to each. With a spare of 100, the first two get 33 and the last
			// gets 34.
			int spareSpace = effectiveViewportWidth - totalPreferredWidth;
			if (spareSpace > 0)
			{
				// prefer to stretch existing columns rather than just 'last', if possible
				int widenBy = spareSpace / viewColumns.size();
				// make sure last column is wide enough to hold all spare space
				TableColumn last = tcm.getColumn(viewColumns.get(viewColumns.size()-1));
				// When there are fewer spare pixels than columns, the integer division gives 0, so
				// all of the spare space goes to the last column.
				if (widenBy <= 0)
				{
					last.setPreferredWidth(preferredWidthsMap.get(last)+spareSpace);
				}
				else
				{
					// spread it evenly across, but ensuring the last column is wide enough too
					int widenedSoFar = 0;
					for (Integer viewColumnIndex : viewColumns)
					{
						TableColumn column = tcm.getColumn(viewColumnIndex);
						if (column == last)
						{
							last.setPreferredWidth(preferredWidthsMap.get(last)+(spareSpace - widenedSoFar));
						}
						else
						{
							column.setPreferredWidth(preferredWidthsMap.get(column)+widenBy);
							widenedSoFar += widenBy;
						}
					}
				}
			}
		}
    	
		if (progressListener != null)
			progressListener.progressFinished(table, "cell", true);
	}
	
	public static String collectTabbedData(JTable table, 
    		boolean selectedColumnsOnly, 
    		boolean includeColumnLabel)
    {
		StringBuilder sb = new StringBuilder();

		int[] rows = table.getSelectedRows();
		// With no rows selected the result is an empty string, with no header line either.
		if (rows != null && rows.length > 0)
		{
			TableModel model = table.getModel();

			List<Integer> modelSelectedCols = new ArrayList<Integer>();

			// if column selection is not allowed, just add all columns
			if (selectedColumnsOnly && table.getColumnSelectionAllowed())
			{
				int[] selectedColumns = table.getSelectedColumns();
				
				// prepare output (view) columns for exporting
				for (int viewColIdx : selectedColumns)
				{
					// convert view column index to model column index
					int modelColIdx = table.convertColumnIndexToModel(viewColIdx);
					if (modelColIdx >= 0)
					{
						modelSelectedCols.add(modelColIdx);
					}					
				}
			}
			else
			{
				int totalColumnCount = model.getColumnCount();
				for (int colIdx = 0; colIdx < totalColumnCount; colIdx++)
				{
					modelSelectedCols.add(colIdx);
				}
			}
			
			// to get the column name, it needs to be the column from the column model (model name if hidden)
			if (includeColumnLabel)
			{
				TableColumnModel tcm = table.getColumnModel();
				
				boolean firstInLine = true;
				for (Integer modelColIndex : modelSelectedCols)
				{
					int viewColIndex = table.convertColumnIndexToView(modelColIndex);
					if (!firstInLine)
						sb.append("\t");
					firstInLine = false;
					Object colName = viewColIndex >= 0 ? tcm.getColumn(viewColIndex).getHeaderValue() : model.getColumnName(modelColIndex);
					if (colName != null)
					{
						sb.append(colName.toString());
					}
					else
					{
						// column name is null, so create a generic value
						sb.append("Column-").append(modelColIndex+1);
					}
				}
				// Each line ends with CR followed by "\n".
				sb.append(CR).append("\n");
			}	
			
			// Rows come out in the order of the selected view rows, but values are read from the
			// model after converting each row index. This way sorting and filtering don't pick the
			// wrong data.
			for (int row : rows)
			{
				boolean firstInLine = true;
				int modelRow = table.convertRowIndexToModel(row);
				for (Integer modelColIndex : modelSelectedCols)
				{
					Object value = model.getValueAt(modelRow, modelColIndex);
					
					if (!firstInLine)
						sb.append("\t");
					firstInLine = false;
					
					// A null cell leaves an empty field between tabs, so the columns stay aligned.
					if (value != null)
						sb.append(value.toString());
				}
				sb.append(CR).append("\n");
			}
		}
		
		return sb.toString();
    }
	
	public static final String PLEASE_SELECT = "-- Please Select --";
	public static final String OPTION_OTHER = "Other";
	
	/**
	 * Create a {@link JComboBox} for editing, with a leading {@link #PLEASE_SELECT}
	 * and a trailing {@link #OPTION_OTHER} entry.
	 * @param toolTip
	 * @param options
	 */
	public static JComboBox createJComboBox(String toolTip, List<String> options)
	{
		// Two extra slots are reserved. For example, ["A","B"] becomes [PLEASE_SELECT, "A", "B",
		// OPTION_OTHER].
		String[] optsForCombo = new String[options.size() + 2];
		String[] opts = options.toArray(new String[options.size()]);
		optsForCombo[0] = PLEASE_SELECT;
		System.arraycopy(opts, 0, optsForCombo, 1, opts.length);
		optsForCombo[optsForCombo.length-1] = OPTION_OTHER;
		JComboBox combo = new JComboBox(optsForCombo);
		combo.setToolTipText(toolTip);
		return combo;
	}
	
	/**
	 * Create a labelled separator.
	 * @param sepHeading text for the label
	 */
	public static SeparatorPanel createLabelSeparator(String sepHeading)
	{
		return createLabelSeparator(sepHeading, null);
	}
	
	/**
	 * Create a labelled separator.
	 * @param sepHeading text for the label
	 * @param hyperlink use {@link #makeClickableLabel(Closure, String, String, String)}
	 */
	public static SeparatorPanel createLabelSeparator(String sepHeading, JComponent hyperlink)
	{
		return createLabelSeparator(sepHeading, Color.DARK_GRAY, 1, Color.LIGHT_GRAY, Color.GRAY, hyperlink);
	}
	
	/**
	 * Create a labelled separator.
	 * @param sepHeading text for the label
	 * @param lineColour
	 * @param lineThickness
	 * @param insetColour1
	 * @param insetColour2
	 */
	public static SeparatorPanel createLabelSeparator(String sepHeading, 
			Color lineColour, int lineThickness, Color insetColour1, Color insetColour2)
	{
		return createLabelSeparator(sepHeading, lineColour, lineThickness, insetColour1, insetColour2, null);
	}
	
	/**
	 * Create a labelled separator.
	 * @param sepHeading text for the label
	 * @param lineColour
	 * @param lineThickness
	 * @param insetColour1
	 * @param insetColour2
	 * @param hyperlink use {@link #makeClickableLabel(Closure, String, String, String)}
	 */
	public static SeparatorPanel createLabelSeparator(String sepHeading, 
			Color lineColour, int lineThickness, Color insetColour1, Color insetColour2, 
			JComponent hyperlink)
	{
		return new SeparatorPanel(sepHeading,
				lineColour, lineThickness, insetColour1, insetColour2, 
				hyperlink);
	}
	
	public static void beep()
	{
		Toolkit.getDefaultToolkit().beep();
	}

	public static JLabel makeClickableLabel(final Closure<String> urlOpener, String text, final String url, String tooltip)
	{
		JLabel label = new JLabel(text);
		
		Map<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
		map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		label.setFont(label.getFont().deriveFont(map));
		label.setForeground(Color.BLUE);
		label.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    	if (tooltip != null)
    		label.setToolTipText(tooltip);

    	label.addMouseListener(new MouseAdapter()
    	{
			public void mouseClicked(MouseEvent e)
			{
				// mouseClicked fires only when the press and release happen without the mouse
				// moving. urlOpener must not be null.
				urlOpener.execute(url);
			}
    	});
    	return label;
	}
	
	/**
	 * Standard handling for look and feel
	 */
	public static void initLookAndFeel()
	{
		initLookAndFeel(true);
	}
	
	/**
	 * Standard handling for look and feel
	 * @param defaultUncaughtExceptionHandlerDefinedInTestMode
	 * 		if <code>true</code>, also install the default {@link Thread.UncaughtExceptionHandler}
	 * @see #initDefaultUncaughtExceptionHandler()
	 */
	public static void initLookAndFeel(boolean defaultUncaughtExceptionHandlerDefinedInTestMode)
	{
    	// use the system look and feel
		try
		{
			// A look and feel that can't be loaded is ignored, and the current one stays.
			javax.swing.UIManager.setLookAndFeel((LookAndFeel) 
					Class.forName(UIManager.getSystemLookAndFeelClassName()).newInstance());
		}
        catch (Exception e) {}
        
        if (defaultUncaughtExceptionHandlerDefinedInTestMode)
        {
        	initDefaultUncaughtExceptionHandler();
        }
	}
	
    public static void initDefaultUncaughtExceptionHandler()
    {
		// ensure uncaught exceptions appear somewhere ...
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
		{
			public void uncaughtException(Thread thread, Throwable throwable)
			{
				System.err.println("Uncaught exception in "+thread);
				System.err.println("=====================");
				throwable.printStackTrace();
				GuiUtil.errorMessage(null, throwable, "Unexpected Error - Please report to IT Support");
			}
		});
    }
	
	/**
	 * Set the preferred size of the <code>comp</code> so that it shows text
	 * at left-justification. 
	 * <b>Note</b> that this is "in addition to" .... ie, the insets, borders, 
	 * margins etc must all be dealt with by the caller, prior to this method
	 * being called.<br/>
	 * This is often necessary, as using a font like <code>monospaced</code> 
	 * doesnt give you enough widthPadding
	 * @param comp
	 * @param numberOfMaxWidthCharacters
	 * @param additionalWidthPadding
	 * @param additionalHeightPadding
	 * @see FontMetrics
	 */
	public static void initialiseCharWidth(JComponent comp, int numberOfMaxWidthCharacters, int additionalWidthPadding, int additionalHeightPadding)
	{
    	// The current size is only reused as a Dimension, because both of its fields are
    	// overwritten.
    	Dimension padding = comp.getSize();
    	
    	FontMetrics metrics = comp.getFontMetrics(comp.getFont());
    	int width = metrics.getMaxAdvance();
    	// getMaxAdvance reports -1 when the font has no known maximum, so 10 px per character is
    	// assumed.
    	if (width <= 0)
    		width = 10;
    	// For example, a max advance of 8, 20 characters and padding 4 give a width of 164. The
    	// height uses only the ascent plus padding.
    	padding.width = (width * numberOfMaxWidthCharacters) + additionalWidthPadding;
    	padding.height = metrics.getAscent()+additionalHeightPadding;
    	
    	// Preferred and maximum are set to the same size, so layouts that honour the maximum won't
    	// stretch the component.
    	comp.setPreferredSize(padding);
    	comp.setMaximumSize(padding);
	}
	
	/**
	 * Place component in horizontal middle, 1/3 of the way down, of its owner.
	 * @param comp
	 */
	public static void centreOnOwner(Window comp)
	{
		centreOnOwner(comp, 3);
	}
	
	/**
	 * @param comp
	 * @param divideHeightBy will centre using height of owner as a whole divided by this value
	 */
	public static void centreOnOwner(Window comp, int divideHeightBy)
	{
		Window owner = comp.getOwner();
		// Windows without an owner are placed relative to the whole screen instead.
		if (owner == null)
		{
			centreOnScreeen(comp, divideHeightBy);
		}
		else
		{
			Dimension s = owner.getSize();
			// For example, an owner of 900×600 and a window of 300×150 with divideHeightBy 3 give
			// an offset of (300, 150). A window larger than its owner is clamped to the owner's
			// top-left corner. A divideHeightBy of 0 throws ArithmeticException.
			int ox = Math.max(0, (s.width-comp.getWidth()) / 2);
			int oy = Math.max(0, (s.height-comp.getHeight()) / divideHeightBy);
			
			Point loc = owner.getLocation();
			
			comp.setLocation(loc.x+ox, loc.y+oy);
		}
	}
	
	/**
	 * Place component in horizontal middle, 1/3 of the way down, of the screen.
	 */
	public static void centreOnScreen(Window comp)
	{
		centreOnScreeen(comp, 3);
	}
	
	/**
	 * Place component in centre of the screen.
	 * @param comp component to centre
	 * @param divideHeightBy will centre using height of the screen as a whole divided by this value
	 */
	public static void centreOnScreeen(Window comp, int divideHeightBy)
	{
		if (comp != null)
		{
			Toolkit toolkit = Toolkit.getDefaultToolkit();
			Dimension s = toolkit.getScreenSize();
			
			// Uses the primary screen size from the default Toolkit, not the screen the window is
			// on.
			int centreWidth = Math.max(0, (s.width-comp.getWidth()) / 2);
			int centreHeight = Math.max(0, (s.height-comp.getHeight()) / divideHeightBy);
			
			comp.setLocation(centreWidth, centreHeight);
		}
	}
	
	public static Font getStrikeThroughFont(Font font)
	{
		Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
		attributes.put(TextAttribute.STRIKETHROUGH, TextAttribute.STRIKETHROUGH_ON);
		return font.deriveFont(attributes);
	}

	public static Font getUnderlineFont(Font f)
	{
		Map<TextAttribute, Object> map = new HashMap<TextAttribute, Object>();
		map.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
		return f.deriveFont(map);
	}
	
	public static JSplitPane createSplitPane(int orientation, JComponent leftOrTopComp, 
			JComponent rightOrBottomComp, double resizeWeight)
	{
		JSplitPane splitPane = new JSplitPane(orientation, leftOrTopComp, rightOrBottomComp);
		splitPane.setResizeWeight(resizeWeight);
		splitPane.setOneTouchExpandable(true);
		splitPane.setDividerSize(DEFAULT_DIVIDER_SIZE);
		return splitPane;
	}

	/**
	 * Remove column with the supplied header text
	 * @param table
	 * @param headerText
	 */
	public static void removeTableColumnForHeading(JTable table, String headerText)
	{
		TableColumnModel tcm = table.getColumnModel();
		for (int i = 0, n = tcm.getColumnCount(); i < n; i++)
		{
			TableColumn column = tcm.getColumn(i);
			// Only the first column whose header equals the text is removed. The loop stops right
			// away, so the changing column count doesn't matter.
			if (headerText.equals(column.getHeaderValue()))
			{
				tcm.removeColumn(column);
				break;
			}
		}
	}

	public static void setVisibleRowCount(JTable table, int rows)
	{
		int height = 0;
		// Existing rows use their own heights, and rows beyond the current count use the default
		// row height. For example, asking for 10 rows with 4 rows of 16, 16, 20 and 16 gives 68 +
		// 6 × 16 = 164. The preferred width is kept.
		int left = Math.min(rows, table.getRowCount());
		for (int row = 0; row < left; row++)
			height += table.getRowHeight(row);
		if (left < rows)
			height += ((rows - left) * table.getRowHeight());
			
		table.setPreferredScrollableViewportSize(new Dimension(table.getPreferredScrollableViewportSize().width, height));
	}
	
	/**
	 * Determine if all table data has changed, as opposed to the data in the region of the row
	 * @param tme
	 */
	public static boolean isTableDataChanged(TableModelEvent tme)
	{
		// This matches the event built by the source-only TableModelEvent constructor, which is
		// what fireTableDataChanged sends. A structure change uses row -1 and does not match.
		if (tme.getFirstRow() == 0 && 
			 tme.getLastRow() == Integer.MAX_VALUE && 
			 tme.getColumn() == TableModelEvent.ALL_COLUMNS && 
			 tme.getType() == TableModelEvent.UPDATE)
			return true;
		return false;
	}
	
	public static boolean triggerKeystrokeAction(JComponent comp, int condition, String strokeText)
	{
		return triggerKeystrokeAction(comp, condition, KeyStroke.getKeyStroke(strokeText));
	}
	
	public static boolean triggerKeystrokeAction(JComponent comp, int condition, KeyStroke key)
	{
		boolean actionTriggered = false;
		InputMap inputMap = comp.getInputMap(condition);
		if (inputMap != null)
		{
			// Returns false when the keystroke, its action key or its action is not bound. A bound
			// action runs directly on the calling thread, with the action key as its command.
			Object actionKey = inputMap.get(key);
			if (actionKey != null)
			{
				ActionMap actionMap = comp.getActionMap();
				if (actionMap != null)
				{
					Action action = actionMap.get(actionKey);
					if (action != null)
					{
						actionTriggered = true;
						action.actionPerformed(new ActionEvent(comp, 0, actionKey.toString()));
					}
				}
			}
		}
		return actionTriggered;
	}
	
	public static <T extends TableModel> TableRowSorter<T> makeSortable(JTable table)
	{
		// The cast is unchecked, so choosing a T that doesn't match the table's model fails later,
		// where the sorter's model is used as a T.
		@SuppressWarnings("unchecked")
		T model = (T)table.getModel();
		TableRowSorter<T> sorter = new TableRowSorter<T>(model);
		table.setRowSorter(sorter);
		return sorter;
	}
	
	public static void setHeadlessMode()
	{
		try
		{
			// Writes private static fields of GraphicsEnvironment through reflection. If a field
			// is missing or not accessible, the stack trace is printed and the remaining steps are skipped.
			Field f = GraphicsEnvironment.class.getDeclaredField("defaultHeadless");
			f.setAccessible(true);
			f.set(null, Boolean.FALSE);
			
			f = GraphicsEnvironment.class.getDeclaredField("headless");
			f.setAccessible(true);
			f.set(null, Boolean.TRUE);
		}
		catch (IllegalAccessException e)
		{
			e.printStackTrace();
		}
		catch (NoSuchFieldException e)
		{
			e.printStackTrace();
		}
		catch (InaccessibleObjectException e)
		{
			e.printStackTrace();
		}
	}
	
	public static void main(String[] args)
	{
		initLookAndFeel();
		
		// get to know your "Defaults"
		UIDefaults uiDefaults = UIManager.getDefaults();
		System.out.println("uiDefaults.size="+uiDefaults.size());
		
		// TreeMaps print the defaults grouped by value class and sorted by key. Keys with null
		// values are listed separately first.
		Map<String, Map<String, Object>> byType = new TreeMap<String, Map<String,Object>>();
		List<String> nullTypes = new ArrayList<String>();
		for (Enumeration<Object> keyEnum = uiDefaults.keys(); keyEnum.hasMoreElements();)
		{
			Object key = keyEnum.nextElement();
			Object val = uiDefaults.get(key);
			if (val == null)
			{
				nullTypes.add(key.toString());
				continue;
			}
			
			String type = val.getClass().getName();
			Map<String, Object> typeDefaults = byType.get(type);
			if (typeDefaults == null)
			{
				typeDefaults = new TreeMap<String, Object>();
				byType.put(type, typeDefaults);
			}
			
			typeDefaults.put(key.toString(), val);
		}
		
		if (!nullTypes.isEmpty())
		{
			System.out.println("==== NULL values: size="+nullTypes.size());
			for (String val : nullTypes)
			{
				System.out.println("\t"+val);
			}
		}
		
		for (String type : byType.keySet())
		{
			Map<String, Object> typeDefaults = byType.get(type);
			System.out.println("==== "+type);
			for (String key : typeDefaults.keySet())
			{
				Object val = typeDefaults.get(key);
				System.out.println(key+"\t"+val);
			}
		}
		
	}

	public static int getScreenNumber(Component comp)
	{
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] screenDevices = ge.getScreenDevices();
		GraphicsDevice gd = comp.getGraphicsConfiguration().getDevice();
		int screenNumber = -1;
		// Devices are matched by identity. The result is -1 when the component's device isn't
		// among the screens.
		for (int i = screenDevices.length; --i >= 0; )
		{
			if (screenDevices[i] == gd)
			{
				screenNumber = i;
				break;
			}
		}
		return screenNumber;
	}
	
	public static void showOnSameScreenAs(Window comp, Component existing)
	{
		showOnScreen(comp, getScreenNumber(existing));
	}
	
	public static void showOnScreen(Window comp, int screenNumber)
	{
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] screenDevices = ge.getScreenDevices();
		GraphicsConfiguration gd = null;
		// An out-of-range number, including the -1 from getScreenNumber, falls back to the first
		// screen.
		if (screenNumber > -1 && screenNumber < screenDevices.length)
		{
			gd = screenDevices[screenNumber].getDefaultConfiguration();
		}
		else if (screenDevices.length > 0)
		{
			gd = screenDevices[0].getDefaultConfiguration();
		}
		else
		{
			System.err.println("%GuiUtil.showOnScreen: Warning - no GraphicsDevices");
		}
		
		if (gd != null)
		{
			// Only the position moves, to the top-left of the target screen. The window keeps its
			// size.
			Rectangle bounds = gd.getBounds();
			Rectangle compBounds = comp.getBounds();
			Rectangle r = new Rectangle(compBounds);
			r.x = bounds.x;
			r.y = bounds.y;
			comp.setBounds(r);
		}
	}
	
	public static Integer[] convertModelColumnIndicesToViewColumnIndices(JTable table, Integer[] modelColumns)
	{
		Integer[] viewColumns = new Integer[modelColumns.length];
		for (int i = modelColumns.length; --i >= 0;)
			viewColumns[i] = table.convertColumnIndexToView(modelColumns[i]);
		return viewColumns;
	}
	
	public static TableColumn[] getTableColumns(JTable table, Integer[] viewColumns)
	{
		TableColumn[] tableColumns = new TableColumn[viewColumns.length];
		for (int i = 0; i < viewColumns.length; i++)
			tableColumns[i] = table.getColumnModel().getColumn(viewColumns[i]);
		return tableColumns;
	}

	private static final String[] APPNAME_SUFFIXES = new String[] {"app", "applet", "application"};
	
	public static String getDefaultIconImageResourceName(Object parent)
	{
		// For example, MyApp and MyApplication both give "my-24.png". Only the first matching
		// suffix is removed.
		String appName = parent.getClass().getSimpleName().toLowerCase();
		
		// take the app name, without the word 'app[lication]' at the end .... Eg MyApp -> my
		for (String suffix : APPNAME_SUFFIXES)
		{
			if (appName.endsWith(suffix))
			{
				appName = appName.substring(0, appName.length()-suffix.length());
				break;
			}
		}
		
		String url = appName + "-24.png";
		// Setting the system property "<class name>.SHOWICONIMAGEURL" to true logs the resource
		// name.
		boolean showUrl = Boolean.getBoolean(parent.getClass().getName()+".SHOWICONIMAGEURL");
		if (showUrl)
			System.out.println(GuiUtil.class.getName()+".getDefaultIconImageResourceName("+parent.getClass().getName()+") = '"+url+"'");
		
		return url;
	}
	
	public static Image loadIconImage(Class<?> parent, String iconResourceName)
	{
		// Stays null when the name is null, the resource isn't found, or reading fails.
		// ImageIO.read also returns null for a format it can't decode.
		Image image = null;
		
		if (iconResourceName != null)
		{
			boolean showUrl = Boolean.getBoolean(parent.getName()+".SHOWICONIMAGEURL");
			InputStream is;
			// With the SHOWICONIMAGEURL property set, the resource is resolved as a URL so it can
			// be logged before reading.
			if (showUrl)
			{
				URL url = parent.getResource(iconResourceName);
				
				System.out.println(GuiUtil.class.getName()+".loadIconImage("+iconResourceName+"): url="+url);
				if (url != null)
				{
					try
					{
						image = ImageIO.read(url);
					}
					catch (IOException e)
					{
						System.err.println("Unable to get iconImage: "+e.getMessage());
					}
				}
			}
			else if ((is = parent.getResourceAsStream(iconResourceName)) != null)
			{
				try
				{
					image = ImageIO.read(is);
				}
				catch (IOException e)
				{
					System.err.println("Unable to get iconImage: "+e.getMessage());
				}
				finally
				{
					try
					{
						is.close();
					}
					catch (IOException e)
					{
					}
				}
			}
		}
		
		return image;
	}

	public static Window getOwnerWindow(JComponent comp)
	{
		Window window = null;
		
		// The search starts at the parent. The result is null when the component isn't inside a
		// Window.
		Container parent = comp.getParent();
		while (parent != null)
		{
			if (parent instanceof Window)
			{
				window = (Window)parent;
				break;
			}
			parent = parent.getParent();
		}
		return window;
	}

	/**
	 * Set the <code>extendedState</code> of the window to be {@link Frame#NORMAL} if it is
	 * {@link Frame#ICONIFIED}, and bring it to front of other windows
	 * @param frame
	 */
	public static void restoreFrame(JFrame frame)
	{
		// The whole state is compared, so a state that combines ICONIFIED with maximized bits is
		// left unchanged.
		if (Frame.ICONIFIED == frame.getExtendedState())
			frame.setExtendedState(Frame.NORMAL);
		
		frame.toFront();
	}

	/**
	 * If the window is maximized horizontally or vertically, set its
	 * <code>extendedState</code> to {@link Frame#MAXIMIZED_BOTH}
	 * @param frame
	 */
	public static void ensureMaximized(JFrame frame)
	{
		// MAXIMIZED_BOTH combines the horizontal and vertical bits, so either bit being set makes
		// the window fully maximized.
		if (0 != (Frame.MAXIMIZED_BOTH & frame.getExtendedState()))
			frame.setExtendedState(Frame.MAXIMIZED_BOTH);
	}

	public static void setPreferredSizeFromRowCount(JTable table, int preferredDisplayRowCount)
	{
		Window w = GuiUtil.getOwnerWindow(table);
		Dimension dim = new Dimension();
		if (w != null)
		{
			// The owner window must be a RootPaneContainer, otherwise the cast throws
			// ClassCastException.
			dim = (((RootPaneContainer) w).getContentPane()).getPreferredSize();
		}
		else
		{
			dim.width = table.getPreferredSize().width;
		}
		// Height is rows × row height plus the header's current height. The header height is 0
		// before layout.
		dim.height = preferredDisplayRowCount * table.getRowHeight() + table.getTableHeader().getHeight();
		table.setPreferredScrollableViewportSize(dim);
		table.setPreferredSize(dim);
	}
}
