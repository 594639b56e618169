package net.privozo.dnd;

import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

// attach this listener to a menu item that you add to a popup menu
public class TransferActionListener implements ActionListener {
	//keep track of current focus owner
	private JComponent focusOwner;

	/**
	 * This single instance is shared by all components and both info arrays. Its name "Select All"
	 * is the key used in the input and action maps.
	 */
	static SelectAllTransferAction SELECT_ALL = new SelectAllTransferAction("Select All");

	static class CCPinfo {
		public final String menuLabel;
		public final KeyStroke keystroke;
		public final int keyEvent;
		public final Action ccpAction;

		public CCPinfo(String menuLabel, String keystroke, int keyEvent, Action ccpAction) {
			this.menuLabel = menuLabel;
			// These keystrokes use a fixed Control key. The menu accelerators in createMenuItem
			// use the platform shortcut mask instead, which can differ.
			this.keystroke = KeyStroke.getKeyStroke(keystroke);
			this.keyEvent = keyEvent;
			this.ccpAction = ccpAction;
		}
	}

	/**
	 * cut, copy, paste, and select all info
	 */
	private static final CCPinfo[] CCP_SELECT_ALL = {
		new CCPinfo("Cut", "ctrl X", KeyEvent.VK_X, TransferHandler.getCutAction()),
		new CCPinfo("Copy", "ctrl C", KeyEvent.VK_C, TransferHandler.getCopyAction()),
		new CCPinfo("Paste", "ctrl V", KeyEvent.VK_V, TransferHandler.getPasteAction()),
		new CCPinfo("Select All", "ctrl A", KeyEvent.VK_A, SELECT_ALL)
	};

	/**
	 * copy and select all info
	 */
	private static final CCPinfo[] COPY_SELECT_ALL = {
		new CCPinfo("Copy", "ctrl C", KeyEvent.VK_C, TransferHandler.getCopyAction()),
		new CCPinfo("Select All", "ctrl A", KeyEvent.VK_A, SELECT_ALL)
	};

	/**
	 * Initialise input and action maps for cut/copy/paste and select all
	 * @param comp
	 */
	public static void initMapsForCCP(JComponent comp) {
		initMapsFor(comp, CCP_SELECT_ALL);
	}

	/**
	 * Initialise input and action maps for copy and select all
	 * @param comp
	 */
	public static void initMapsForCopySelectAll(JComponent comp) {
		initMapsFor(comp, COPY_SELECT_ALL);
	}

	/**
	 * Initialise input and action maps for the cpinfo parameter
	 * @param comp
	 * @param cpis
	 */
	public static void initMapsFor(JComponent comp, CCPinfo[] cpis) {
		initInputMapFor(comp, cpis);
		initActionMapFor(comp, cpis);
	}

	/**
	 * Initialise the InputMap with keystrokes for cut/copy/paste and select all
	 * @param comp
	 */
	public static void initInputMapForCCP(JComponent comp) {
		initInputMapFor(comp, CCP_SELECT_ALL);
	}

	/**
	 * Initialise the InputMap with keystrokes for copy and select all
	 * @param comp
	 */
	public static void initInputMapForCopySelectAll(JComponent comp) {
		initInputMapFor(comp, COPY_SELECT_ALL);
	}

	/**
	 * Initialise the InputMap with keystrokes
	 * @param comp Component in which the InputMap should be set or obtained
	 * @param cpis CCPinfo array specifying the keystrokes, etc to use
	 */
	public static void initInputMapFor(JComponent comp, CCPinfo[] cpis) {
		// This is the WHEN_FOCUSED map, so the keys act only while comp has focus.
		InputMap map = comp.getInputMap();
		if (map != null) {
			for (CCPinfo cpi : cpis) {
				// The keystroke maps to the action's NAME. initActionMapFor must map the same NAME
				// to the action, or the key does nothing.
				map.put(cpi.keystroke, cpi.ccpAction.getValue(Action.NAME));
			}
		}
	}

	/**
	 * Initialise the ActionMap for cut/copy/paste and select all
	 * @param comp
	 */
	public static void initActionMapForCCP(JComponent comp) {
		initActionMapFor(comp, CCP_SELECT_ALL);
	}

	/**
	 * Initialise the ActionMap for copy and select all
	 * @param comp
	 */
	public static void initActionMapForCopySelectAll(JComponent comp) {
		initActionMapFor(comp, COPY_SELECT_ALL);
	}

	/**
	 * Initialise the ActionMap with actions
	 * @param comp JComponent in which to set the ActionMap
	 * @param cpis CCPinfo array specifying the actions
	 */
	public static void initActionMapFor(JComponent comp, CCPinfo[] cpis) {
		ActionMap map = comp.getActionMap();
		for (CCPinfo cpi : cpis) {
			map.put(cpi.ccpAction.getValue(Action.NAME), cpi.ccpAction);
		}
	}

	/**
	 * Create the cut, copy, paste, and select all menu items
	 * @param jMenu menu to hold the items
	 */
	public void addCCPmenuItems(JMenu jMenu) {
		addMenuItems(jMenu, CCP_SELECT_ALL);
	}

	/**
	 * Create the copy and select all menu items
	 * @param jMenu menu to hold the items
	 */
	public void addCopySelectAllmenuItems(JMenu jMenu) {
		addMenuItems(jMenu, COPY_SELECT_ALL);
	}

	/**
	 * Create menu items for the given infos and add them to the menu
	 * @param jMenu menu to hold the items
	 * @param cpis CCPinfo array specifying the items
	 */
	public void addMenuItems(JMenu jMenu, CCPinfo[] cpis) {
		List<JMenuItem> jmis = getCCPmenuItems(cpis);
		for (JMenuItem jmi : jmis) {
			jMenu.add(jmi);
		}
	}

	/**
	 * Get the JMenuItems for cut, copy, paste, and select all
	 * @return List of JMenuItem objects
	 */
	public List<JMenuItem> getCCPmenuItems() {
		return getCCPmenuItems(CCP_SELECT_ALL);
	}

	/**
	 * Get the JMenuItems for copy and select all
	 * @return List of JMenuItem objects
	 */
	public List<JMenuItem> getCopySelectAllMenuItems() {
		return getCCPmenuItems(COPY_SELECT_ALL);
	}

	public List<JMenuItem> getCCPmenuItems(CCPinfo[] cpis) {
		List<JMenuItem> jmis = new ArrayList<JMenuItem>();
		for (CCPinfo cpi : cpis) {
			JMenuItem jmi = createMenuItem(this, cpi);
			jmis.add(jmi);
		}
		return jmis;
	}

	/**
	 * Create a menu item whose action command is the name of the info's action
	 * @param listener listener to be notified when the item is chosen
	 * @param cpi CCPinfo specifying label, action and accelerator key
	 */
	private static JMenuItem createMenuItem(ActionListener listener, CCPinfo cpi) {
		JMenuItem jmi = new JMenuItem(cpi.menuLabel);
		// The action command is the action's name. actionPerformed uses it to look up the action
		// in the focused component's ActionMap.
		jmi.setActionCommand((String)cpi.ccpAction.getValue(Action.NAME));
		jmi.addActionListener(listener);
		jmi.setAccelerator(KeyStroke.getKeyStroke(cpi.keyEvent, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		return jmi;
	}

	// have one of these around
	public TransferActionListener() {
		// Tracks the permanent focus owner, so a menu item acts on the component that was focused
		// before the menu opened. Temporary focus changes do not alter it.
		KeyboardFocusManager focusManager =
				KeyboardFocusManager.getCurrentKeyboardFocusManager();
		focusManager.addPropertyChangeListener("permanentFocusOwner",
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent e) {
						Object o = e.getNewValue();
						if (o instanceof JComponent) {
							focusOwner = (JComponent)o;
						} else {
							// A focus owner that is not a JComponent clears the target, and menu
							// actions then do nothing.
							focusOwner = null;
						}
					}
				});
	}

	public void actionPerformed(ActionEvent e) {
		if (focusOwner == null) {
			return;
		}
		String actionCommand = e.getActionCommand();
		// A focus owner with no action under this name ignores the command.
		Action action = focusOwner.getActionMap().get(actionCommand);
		if (action != null) {
			// The focus owner is the event source, because the transfer actions and
			// SelectAllTransferAction find their component from the source.
			action.actionPerformed(new ActionEvent(focusOwner, ActionEvent.ACTION_PERFORMED, null));
		}
	}

	/** Selects everything in a text component or table */
	static class SelectAllTransferAction extends AbstractAction {
		SelectAllTransferAction(String name) {
			super(name);
		}

		/**
		 * Disabled only for a JComponent without a transfer handler. Any other sender counts as
		 * enabled.
		 */
		public boolean isEnabled(Object sender) {
			if (sender instanceof JComponent &&
							((JComponent)sender).getTransferHandler() == null) {
				return false;
			} else {
				return true;
			}
		}

		public void actionPerformed(ActionEvent e) {
			Object sender = e.getSource();
			// Senders other than text components and tables are ignored.
			if (sender instanceof JTextComponent) {
				((JTextComponent)sender).selectAll();
			} else if (sender instanceof JTable) {
				((JTable)sender).selectAll();
			}
		}
	}
}
