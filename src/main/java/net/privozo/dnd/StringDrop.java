package net.privozo.dnd;

import java.awt.Component;
import java.awt.datatransfer.Transferable;

/**
 * Implementations of this interface handle strings dropped or pasted onto
 * their components, and supply strings dragged from them.
 */
public interface StringDrop {

	/**
	 * Implement this to do your drop
	 * @param comp Component receiving the drop
	 * @param string String to be dropped
	 * @param dli a DropLocationInfo, which may be null
	 */
	void dropString(Component comp, String string, DropLocationInfo dli);

	/**
	 * Implement this to return which actions are supported when dragging a
	 * String from this Component.
	 * @param c the component to interrogate to determine the action
	 * @return the action performed on a string from the component
	 */
	int getSourceActions(Component c);

	/**
	 * Implement this to supply the String being dragged or copied.
	 * @param c the Component to which this Transferable belongs
	 * @return a Transferable containing a String from the component
	 */
	Transferable createTransferable(Component c);

	/**
	 * This is executed on completion of the exporting, whether copying
	 * only or moving. If the string were moved from the component, then remove
	 * the string from the component. If only copied, then don't remove. The
	 * method should be able to determine.
	 * @param comp Component from where the drag originated.
	 * @param trans Transferable being exported
	 * @param action action taking place
	 */
	void exportDone(Component comp, Transferable trans, int action);

	/**
	 * Return true if Component is one of the components that this StringDrop
	 * instance uses. Returns true only if StringDrop has been registered with
	 * the Component as its target; otherwise it returns false
	 * @param comp component to check
	 * @return true if StringDrop has this component registered, false otherwise
	 */
	boolean hasComponent(Component comp);
}
