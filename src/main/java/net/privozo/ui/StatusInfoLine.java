package net.privozo.ui;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.privozo.util.StatusInfo;

/**
 * A one-line panel that shows a status message, or an error message in red.
 */
public class StatusInfoLine extends JPanel implements StatusInfo {

    /** A blank keeps the line's height when there is no message. */
    private static final String EMPTY = " ";

    private final JLabel label = new JLabel(EMPTY);
    private final Color messageColor = label.getForeground();

    /**
     * @param withBorder true to draw a lowered border around the line
     */
    public StatusInfoLine(boolean withBorder) {
        super(new BorderLayout());
        add(label, BorderLayout.CENTER);
        if (withBorder) {
            setBorder(BorderFactory.createLoweredBevelBorder());
        }
    }

    @Override
    public void setMessage(String message) {
        show(message, messageColor);
    }

    @Override
    public void setError(String message) {
        show(message, Color.RED);
    }

    /** Remove any message. */
    public void clear() {
        show(null, messageColor);
    }

    private void show(String message, Color color) {
        label.setForeground(color);
        label.setText(message == null || message.isEmpty() ? EMPTY : message);
    }
}
