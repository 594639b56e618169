/*
 * Handles drag and drop of plain text for a single Swing text component. createTransferable copies
 * the selection and records its bounds as document Positions. dropString puts the dropped text at
 * the caret or over the current selection, and exportDone deletes the recorded source range after
 * a move. Positions shift with document edits, so text inserted before the removal does not throw
 * off the range. Calls are acted on only for the component given to the constructor.
 */
package net.privozo.dnd;

import java.awt.Component;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;

import javax.swing.JEditorPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.Position;

public class DefaultStringDrop implements StringDrop {

	/**
	 * When true, traces of each call are printed to standard output.
	 */
	private final boolean debug;
	protected Component component;
	/**
	 * Bounds of the dragged selection. They are set in createTransferable and cleared by
	 * exportDone after a move.
	 */
	private Position dragStart;
	private Position dragEnd;

	public DefaultStringDrop(final Component component) {
		this(component, false);
	}

	public DefaultStringDrop(final Component component, final boolean debug) {
		this.component = component;
		this.debug = debug;
	}

	@Override
	public Transferable createTransferable(final Component c) {
		if (debug) {
			System.out.println("createTransferable(" + c.getName() + ")");
		}
		StringSelection t = null;
		// Exports only from the configured text component, and only when text is selected.
		// Otherwise it returns null.
		if (c == component && component instanceof JTextComponent) {
			final JTextComponent tc = (JTextComponent)component;
			final String text = tc.getSelectedText();
			if (text != null) {
				t = new StringSelection(text);
				try {
					// Uses document Positions rather than plain ints so the range follows later
					// insertions. A BadLocationException is only printed, and the transferable is
					// still returned.
					dragStart = tc.getDocument().createPosition(tc.getSelectionStart());
					dragEnd = tc.getDocument().createPosition(tc.getSelectionEnd());
				} catch (final BadLocationException e) {
					e.printStackTrace();
				}
			}
		}
		return t;
	}

	/**
	 * Acts only on the configured component when it is a JTextArea, JTextField or JEditorPane. The
	 * insertion point comes from the caret or selection, not from dropLocationInfo.
	 */
	@Override
	public void dropString(final Component component, final String string,
			final DropLocationInfo dropLocationInfo) {
		if (component == this.component) {
			if (this.component instanceof JTextArea) {
				final JTextArea tc = (JTextArea)this.component;
				final int dot = tc.getCaret().getDot();
				if (tc.getSelectedText() == null) {
					// Uses JTextArea.insert. The other two branches insert through the Document
					// instead.
					tc.insert(string, dot);
				} else {
					int selStart;
					int selLength;
					try {
						selStart = tc.getSelectionStart();
						final int selEnd = tc.getSelectionEnd();
						selLength = selEnd - selStart;
						// Replaces the selection: it removes the selected length, then inserts at
						// its start. For example, a selection from 4 to 9 removes 5 characters and
						// the text goes in at 4.
						tc.getDocument().remove(selStart, selLength);
						tc.insert(string, selStart);
					} catch (final BadLocationException e) {
						e.printStackTrace();
					}
				}
			} else if (this.component instanceof JTextField) {
				final JTextField tf = (JTextField)this.component;
				final int dot = tf.getCaret().getDot();
				try {
					if (tf.getSelectedText() == null) {
						tf.getDocument().insertString(dot, string, null);
					} else {
						int selStart;
						int selLength;
						selStart = tf.getSelectionStart();
						final int selEnd = tf.getSelectionEnd();
						selLength = selEnd - selStart;
						tf.getDocument().remove(selStart, selLength);
						tf.getDocument().insertString(selStart, string, null);
					}
				} catch (final BadLocationException e) {
					e.printStackTrace();
				}
			} else if (this.component instanceof JEditorPane) {
				final JEditorPane ep = (JEditorPane)this.component;
				final int dot = ep.getCaret().getDot();
				final String selected = ep.getSelectedText();
				try {
					if (selected == null) {
						ep.getDocument().insertString(dot, string, null);
					} else {
						int selStart;
						int selLength;
						selStart = ep.getSelectionStart();
						final int selEnd = ep.getSelectionEnd();
						selLength = selEnd - selStart;
						ep.getDocument().remove(selStart, selLength);
						ep.getDocument().insertString(selStart, string, null);
					}
				} catch (final BadLocationException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void exportDone(final Component component, final Transferable data,
			final int action) {
		if (debug) {
			System.out.println("exportDone(" + component.getName() + ") action="
					+ action);
		}
		// Removes the source text only when the action includes MOVE. A copy leaves it in place.
		if ((action & DnDConstants.ACTION_MOVE) == DnDConstants.ACTION_MOVE) {
			if (component == this.component) {
				if (this.component instanceof JTextComponent) {
					final JTextComponent tc = (JTextComponent)this.component;
					if (dragStart != null && dragEnd != null) {
						// Offsets are read now, after any drop edits have moved them. A length of
						// zero or less skips removal.
						final int selStart = dragStart.getOffset();
						final int selEnd = dragEnd.getOffset();
						final int selLength = selEnd - selStart;
						try {
							if (selLength > 0) {
								tc.getDocument().remove(selStart, selLength);
							}
						} catch (final BadLocationException e) {
							e.printStackTrace();
						}
						// Clears the Positions so a later export cannot remove the same range
						// again.
						dragStart = null;
						dragEnd = null;
					}
				}
			}
		}
	}

	/**
	 * Offers copy or move only while the configured text component has a selection. Otherwise it
	 * returns NONE.
	 */
	@Override
	public int getSourceActions(final Component c) {
		int actions = DnDConstants.ACTION_NONE;
		if (c == component && component instanceof JTextComponent
				&& ((JTextComponent)component).getSelectedText() != null) {
			actions = DnDConstants.ACTION_COPY_OR_MOVE;
		}
		if (debug) {
			System.out.println("getSourceActions(" + c.getName() + ")  result="
					+ actions);
		}
		return actions;
	}

	@Override
	public boolean hasComponent(final Component source) {
		return (this.component == source);
	}

}
