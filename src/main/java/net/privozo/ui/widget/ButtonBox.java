package net.privozo.ui.widget;

import java.awt.Component;
import java.awt.Insets;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.SwingConstants;

/**
 * A component that creates buttons into panels oriented vertically or horizontally.
 * <p>
 * You must specify an alignment or we set defaults.
 * <p>
 *
 * <table>
 * <thead>
 * <tr>
 * <th>Type</th>
 * <th>Value</th>
 * </tr>
 * </thead>
 * <tbody>
 * <tr>
 * <td>{@link Action}</td>
 * <td>A button is created with this action; access the buttons using {@link #getButtonForAction(Action)}</td>
 * </tr>
 * <tr>
 * <td>{@link Component}</td>
 * <td>The component is added as-is</td>
 * </tr>
 * <tr>
 * <td>String</td>
 * <td>A label is constructed with this text; access the labels using {@link #getLabels()}</td>
 * </tr>
 * <tr>
 * <td>{@link Number}</td>
 * <td>A strut is created of this length unless the value is zero or less, in which case glue is added instead.  If the value
 * is -1, we add a separator.  Peers of strut/glue are separated with this amount.</td>
 * </tr>
 * <tr>
 * <td>{@link Iterable}</td>
 * <td>Recurse and process each value of the collection</td>
 * </tr>
 * <tr>
 * <td>Array</td>
 * <td>Recurse and process each value of the array</td>
 * </tr>
 * </tbody>
 * </table>
 *
 */
public class ButtonBox extends JPanel {

    /**
     * The type is private; outside code reaches its values only through the public constants
     * below.
     */
    private enum HorizontalAlignment {
        Left, Center, Right
    }
    /**
     * Align left.
     */
    public static final HorizontalAlignment LEFT = HorizontalAlignment.Left;
    /**
     * Align center.
     */
    public static final HorizontalAlignment CENTER = HorizontalAlignment.Center;
    /**
     * Align right.
     */
    public static final HorizontalAlignment RIGHT = HorizontalAlignment.Right;

    private enum VerticalAlignment {
        Top, Middle, Bottom
    }
    /**
     * Align top.
     */
    public static final VerticalAlignment TOP = VerticalAlignment.Top;
    /**
     * Align middle.
     */
    public static final VerticalAlignment MIDDLE = VerticalAlignment.Middle;
    /**
     * Align bottom.
     */
    public static final VerticalAlignment BOTTOM = VerticalAlignment.Bottom;

    private static final int DEFAULT_STRUT_SIZE = 20;

    /**
     * Create a horizontal box, a panel, using a horizontal box layout with the given alignment.
     * <p>
     * Default spacing between items is 20 pixels.
     * <p>
     * See the class javadoc for options when adding items.
     *
     * @param align the alignment for the panel, Left, Center, or Right
     * @param things the things to be added
     * @return a panel with the things
     */
    public static ButtonBox createHorizontal(HorizontalAlignment align, Object... things) {
        return createHorizontal(align, DEFAULT_STRUT_SIZE, things);
    }

    /**
     * Create a horizontal box, a panel, using a horizontal box layout.
     * <p>
     * See the class javadoc for options when adding items.
     *
     * @param strutSize size of the space to add between items, may be negative to accept the default strut size, 20,
     *            and center the items
     * @param things the things to be added
     * @return a panel with the things
     */
    public static ButtonBox createHorizontal(int strutSize, Object... things) {
        // A non-negative size leaves the alignment null, so no glue is added and items start at
        // the leading edge; a negative size, e.g. -5, centers the items with 20 pixel spacing.
        HorizontalAlignment align = null;
        if (strutSize < 0) {
            align = HorizontalAlignment.Center;
            strutSize = DEFAULT_STRUT_SIZE;
        }
        return createHorizontal(align, strutSize, things);
    }

    private static ButtonBox createHorizontal(HorizontalAlignment align, int strutSpace, Object... things) {
        ButtonBox panel = new ButtonBox();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
        if (align == HorizontalAlignment.Center || align == HorizontalAlignment.Right) {
            panel.add(Box.createHorizontalGlue());
        }
        // Starts true so no spacing precedes the first item.
        boolean lastThingWasStrut = true;
        for (Object o : things) {
            if (o instanceof Number) {
                Number n = (Number) o;
                int size = n.intValue();
                if (size <= 0) {
                    if (size == -1) {
                        JSeparator sep = new JSeparator(SwingConstants.VERTICAL);
                        panel.add(sep);
                    } else {
                        panel.add(Box.createHorizontalGlue());
                    }
                } else {
                    panel.add(Box.createHorizontalStrut(size));
                }
            } else if (!lastThingWasStrut && strutSpace > 0) {
                panel.add(Box.createHorizontalStrut(strutSpace));
            }
            lastThingWasStrut = o instanceof Number || addOne(panel, o, true) || (o instanceof Insets && lastThingWasStrut);
        }
        // Closing glue balances the leading glue for centering; it is skipped when the last item
        // was a number.
        if (!lastThingWasStrut && align == HorizontalAlignment.Center) {
            panel.add(Box.createHorizontalGlue());
        }
        return panel;
    }

    /**
     * Create a vertical box, a panel, using a vertical box layout.
     * <p>
     * Default spacing between items is 20 pixels.
     * <p>
     * See the class javadoc for options when adding items.
     *
     * @param align the alignment for the panel, Top, Middle, or Bottom
     * @param things the things to be added
     * @return a panel with the things
     */
    public static ButtonBox createVertical(VerticalAlignment align, Object... things) {
        return createVertical(align, DEFAULT_STRUT_SIZE, things);
    }

    /**
     * Create a vertical box, a panel, using a vertical box layout.
     * <p>
     * See the class javadoc for options when adding items.
     *
     * @param strutSize size of the space to add between items, may be negative to accept the default strut size, 20,
     *            and center the items
     * @param things the things to be added
     * @return a panel with the things
     */
    public static ButtonBox createVertical(int strutSize, Object... things) {
        // A non-negative size leaves the alignment null, so no glue is added and items start at
        // the top; a negative size centers them with 20 pixel spacing.
        VerticalAlignment align = null;
        if (strutSize < 0) {
            align = VerticalAlignment.Middle;
            strutSize = DEFAULT_STRUT_SIZE;
        }
        return createVertical(align, strutSize, things);
    }

    private static ButtonBox createVertical(VerticalAlignment align, int strutSpace, Object... things) {
        ButtonBox panel = new ButtonBox();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        if (align == VerticalAlignment.Middle || align == VerticalAlignment.Bottom) {
            panel.add(Box.createVerticalGlue());
        }
        // Starts true so no spacing precedes the first item.
        boolean lastThingWasStrut = true;
        for (Object o : things) {
            if (o instanceof Number) {
                Number n = (Number) o;
                int size = n.intValue();
                if (size <= 0) {
                    if (size == -1) {
                        JSeparator sep = new JSeparator(SwingConstants.HORIZONTAL);
                        panel.add(sep);
                    } else {
                        panel.add(Box.createVerticalGlue());
                    }
                } else {
                    panel.add(Box.createVerticalStrut(size));
                }
            } else if (!lastThingWasStrut && strutSpace > 0) {
                panel.add(Box.createVerticalStrut(strutSpace));
            }
            lastThingWasStrut = o instanceof Number || addOne(panel, o, false) || (o instanceof Insets && lastThingWasStrut);
        }
        if (!lastThingWasStrut && align == VerticalAlignment.Middle) {
            panel.add(Box.createVerticalGlue());
        }
        return panel;
    }

    /**
     * Add a single object to the panel with the given alignment.
     *
     * @param isHoriz true if we are handling horizontal, else false for vertical
     * @return true if the thing added was a strut, implies doing something special
     */
    private static boolean addOne(ButtonBox parent, Object thing, boolean isHoriz) {
        boolean added = false;
        // Null entries add nothing and count as not a strut.
        if (thing != null) {
            if (thing instanceof Action) {
                Action a = (Action) thing;
                JButton b = new JButton(a);
                parent.add(b);
                // Adding the same action twice keeps only the last button in the map.
                parent.action2button.put(a, b);
            } else if (thing instanceof Component) {
                parent.add((Component) thing);
            } else if (thing instanceof String) {
                JLabel label = new JLabel(thing.toString());
                parent.labels.add(label);
                parent.add(label);
            } else if (thing instanceof Insets) {
                Insets i = (Insets) thing;
                parent.setBorder(BorderFactory.createEmptyBorder(i.top, i.left, i.bottom, i.right));
            } else if (thing instanceof Number) {
                added = true;
                int size = ((Number) thing).intValue();
                if (isHoriz) {
                    if (size == -1) {
                        parent.add(new JSeparator(SwingConstants.VERTICAL));
                    } else if (size <= 0) {
                        parent.add(Box.createHorizontalGlue());
                    } else {
                        parent.add(Box.createHorizontalStrut(size));
                    }
                } else if (size == -1) {
                    parent.add(new JSeparator(SwingConstants.HORIZONTAL));
                } else if (size <= 0) {
                    parent.add(Box.createVerticalGlue());
                } else {
                    parent.add(Box.createVerticalStrut(size));
                }
            } else if (thing instanceof Iterable) {
                Iterator<?> i = ((Iterable<?>) thing).iterator();
                while (i.hasNext()) {
                    // The returned flag reflects only the last element of the collection, and an
                    // empty collection gives false.
                    added = addOne(parent, i.next(), isHoriz);
                }
            } else if (thing.getClass().isArray()) {
                int len = Array.getLength(thing);
                for (int i = 0; i < len; ++i) {
                    added = addOne(parent, Array.get(thing, i), isHoriz);
                }
            } else {
                // Any other type stops construction with an exception.
                throw new IllegalArgumentException("Unsupported object class: " + thing.getClass().getName());
            }
        }
        return added;
    }
    /**
     * Associate the action with its button.
     */
    private Map<Action, JButton> action2button = new HashMap<Action, JButton>();
    /**
     * The labels we've created, if any.
     */
    private List<JLabel> labels = new ArrayList<JLabel>();

    /**
     * Construct one; use the factory methods.
     */
    private ButtonBox() {
        // Private, so instances come only from the factory methods.
        super();
    }

    /**
     * Get the labels created for any of the Strings added.
     *
     * @return list of labels
     */
    public List<JLabel> getLabels() {
        // The list itself is returned, so changes to it are shared with this panel.
        return this.labels;
    }

    /**
     * Get the button created for the action.
     *
     * @param action the action we created a button for
     * @return the button, or null if not found
     */
    public JButton getButtonForAction(Action action) {
        return this.action2button.get(action);
    }
}
