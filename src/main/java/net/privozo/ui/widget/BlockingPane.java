package net.privozo.ui.widget;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.MouseEvent;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.InputVerifier;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import net.privozo.util.ProgressUpdater;

/**
 * A panel that is used to block user input from the rest of the application
 * when doing a long running operation.  This also tries to make sure that it
 * is called from the AWT event thread or is placed in it.
 */
@SuppressWarnings({"serial"})
public class BlockingPane extends JPanel implements ProgressUpdater {

    public static final String PROPERTY_CANCELLED = "cancelled";
    public static final String PROPERTY_BLOCKING = "blocking";
    private static final Color[] RAINBOW = {Color.CYAN, Color.RED, Color.ORANGE, Color.YELLOW, Color.GREEN, Color.BLUE, Color.MAGENTA, Color.PINK};
    /**
     * True if the pane is blocking at the moment.
     */
    private boolean blocking = false;
    /**
     * A flag indicating if the task was cancelled.
     */
    public boolean cancelled;
    /**
     * Cursor before we made it a wait cursor.
     */
    private Cursor oldCursor;
    private JProgressBar progressBar = new JProgressBar();
    private JLabel messageWhenIndeterminate = new JLabel();
    private JButton cancelButton = new JButton("Cancel");
    /**
     * Colors to use and cycle through for when we are not rendering the image.
     */
    private Color[] colors = RAINBOW;
    /**
     * Current color to display.
     */
    private int colorIndex = new Random(System.currentTimeMillis()).nextInt(colors.length);
    /**
     * Opacity for the color fill, between 0.0 and 1.0.
     */
    private float colorsOpacity = 0.25f;

    /**
     * Assign the colors for the fill when not using a background image.
     * <p>
     * Each block transition will advance the current color.
     *
     * @param colors the colors used for the fill
     */
    public void setColors(Color[] colors) {
        // Reset because the new array may be shorter than the current index.
        this.colorIndex = 0;
        if (colors == null || colors.length < 1) {
            this.colors = RAINBOW;
        } else {
            // Copies the array so later changes to the caller's array don't alter the fill colors.
            Color[] temp = new Color[colors.length];
            for (int i = 0; i < colors.length; i++) {
                temp[i] = colors[i];
            }
            this.colors = temp;
        }
    }

    /**
     * Assign the opacity for the color fill, between 0.0 and 1.0.
     *
     * @param colorsOpacity the opacity for the color fill
     */
    public void setColorsOpacity(float colorsOpacity) {
        this.colorsOpacity = Math.max(0.0f, Math.min(1.0f, colorsOpacity));
    }

    /**
     * Image drawn while blocking, or null to use the color fill.
     */
    private Image backgroundImage = null;
    /**
     * Image opacity for handling transparency, between 0.0f and 1.0f.
     */
    private float backgroundImageOpacity = 0.4f;

    /**
     * Assign the image to use for the fill when blocking, scaled to the pane's size.
     *
     * @param img the image to use
     */
    public void setBackgroundImage(Image img) {
        this.backgroundImage = img;
    }

    /**
     * Assign the opacity for the background image, between 0.0f and 1.0f.
     *
     * @param backgroundImageOpacity opacity for the background image
     */
    public void setBackgroundImageOpacity(float backgroundImageOpacity) {
        this.backgroundImageOpacity = Math.max(0.0f, Math.min(1.0f, backgroundImageOpacity));
    }

    /**
     * Get the background image to use, or null if none will be drawn.
     */
    public Image getBackgroundImage() {
        return this.backgroundImage;
    }

    @Override
    public void setVisible(boolean value) {
        // Shows the pane only while blocking; a request to show it at any other time hides it
        // instead, so only block() can make it visible.
        super.setVisible(value && this.blocking);
    }

    /**
     * Construct our blocking pane.
     */
    public BlockingPane() {
        super(new BorderLayout());
        setOpaque(false);
        this.cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                boolean old = BlockingPane.this.cancelled;
                BlockingPane.this.cancelled = true;
                BlockingPane.this.firePropertyChange(PROPERTY_CANCELLED, old, BlockingPane.this.cancelled);
            }
        });
        // shouldYieldFocus answers false while the pane is visible, so the cancel button keeps
        // focus and keys can't reach components under the pane.
        this.cancelButton.setInputVerifier(new InputVerifier() {
            @Override
            public boolean verify(JComponent input) {
                return !BlockingPane.this.isVisible();
            }

            @Override
            public boolean shouldYieldFocus(JComponent input) {
                return verify(input);
            }
        });
        // Beep on any mouse press within.
        MouseInputAdapter mouseListener = new MouseInputAdapter() {
            @Override
            public void mousePressed(MouseEvent me) {
                Toolkit.getDefaultToolkit().beep();
            }
        };
        // Registering for both presses and motion makes this pane the target of mouse events over
        // it, so they don't reach the components beneath.
        this.addMouseListener(mouseListener);
        this.addMouseMotionListener(mouseListener);
        this.addComponentListener(new ComponentListener() {
            @Override
            public void componentHidden(ComponentEvent ce) {
            }

            @Override
            public void componentMoved(ComponentEvent ce) {
            }

            @Override
            public void componentResized(ComponentEvent ce) {
            }

            @Override
            public void componentShown(ComponentEvent ce) {
                // Focus goes to the cancel button only when it is shown, so keyboard input lands
                // on it.
                if (BlockingPane.this.cancelButton.isVisible()) {
                    BlockingPane.this.cancelButton.requestFocus();
                }
            }
        });
        Box buttons = Box.createHorizontalBox();
        buttons.add(Box.createHorizontalGlue());
        buttons.add(this.cancelButton);
        buttons.add(Box.createHorizontalGlue());
        // Three equal rows: progress bar, message, and the cancel button centered by glue on both
        // sides.
        GridLayout gl = new GridLayout(3, 1);
        JPanel progressBox = new JPanel(gl);
        progressBox.add(this.progressBar);
        progressBox.add(this.messageWhenIndeterminate);
        progressBox.add(buttons);
        progressBox.setBorder(BorderFactory.createRaisedBevelBorder());

        buttons = Box.createHorizontalBox();
        buttons.add(Box.createHorizontalStrut(40));
        buttons.add(progressBox);
        buttons.add(Box.createHorizontalStrut(40));
        // NORTH keeps the progress box at its preferred height along the top; the 40 pixel struts
        // keep it off the side edges.
        this.add(BorderLayout.NORTH, buttons);
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (this.blocking) {
            // Paints on a copy so the composite set here doesn't carry over to later painting with
            // g.
            Graphics2D g2d = (Graphics2D) g.create();
            if (this.backgroundImage != null) {
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.backgroundImageOpacity));
                g2d.drawImage(this.backgroundImage, 0, 0, this.getWidth() - 1, this.getHeight() - 1, null);    //won't modify the background image
            } else {
                g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.colorsOpacity));
                g2d.setColor(this.colors[this.colorIndex]);
                g2d.fillRect(0, 0, this.getWidth(), this.getHeight());
            }
            g2d.dispose();
        } else {
            super.paintComponent(g);
        }
    }

    @Override
    public void setProgressString(final String msg) {
        if (SwingUtilities.isEventDispatchThread()) {
            // Null is shown as an empty message.
            String theMsg = (msg == null ? "" : msg);
            this.progressBar.setString(theMsg);
            this.messageWhenIndeterminate.setText(theMsg);
            if (theMsg.isEmpty()) {
                // Don't show messages or text when there is nothing to display.
                this.messageWhenIndeterminate.setVisible(false);
                this.progressBar.setStringPainted(false);
            } else {
                this.messageWhenIndeterminate.setVisible(true);
                this.progressBar.setStringPainted(true);
            }
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    BlockingPane.this.setProgressString(msg);
                }
            });
        }
    }

    @Override
    public void stopProgress() {
        // Only sets the flag; no PROPERTY_CANCELLED event is fired, unlike the cancel button.
        this.cancelled = true;
    }

    @Override
    public void setProgressRange(final int min, final int max) {
        // Cleared on the calling thread before any hop to the event thread, so the flag is already
        // false when this returns.
        this.cancelled = false;
        if (SwingUtilities.isEventDispatchThread()) {
            this.progressBar.setMinimum(min);
            this.progressBar.setMaximum(max);
            this.progressBar.setValue(min);
            // A range with no span, e.g. (0, 0) or (5, 2), shows an indeterminate bar with the
            // message label instead of a value.
            boolean indeterminate = min >= max;
            this.progressBar.setIndeterminate(indeterminate);
            this.messageWhenIndeterminate.setVisible(indeterminate);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    BlockingPane.this.setProgressRange(min, max);
                }
            });
        }
    }

    @Override
    public void setProgressValue(final int val) {
        if (SwingUtilities.isEventDispatchThread()) {
            this.progressBar.setValue(val);
        } else {
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    BlockingPane.this.setProgressValue(val);
                }
            });
        }
    }

    public boolean isBlocking() {
        return this.blocking;
    }

    public void block(String msg) {
        this.block(msg, false);
    }

    /**
     * Display the blocking pane with the given message.  If showCancel is true
     * we'll show the cancel button.  You can check the result thru the property
     * listener or the cancel field.
     *
     * @param msg is the message to display
     * @param showCancel if true shows the cancel button
     */
    public void block(final String msg, final boolean showCancel) {
        if (SwingUtilities.isEventDispatchThread()) {
            // A repeated block has old already true, so listeners hear PROPERTY_BLOCKING only on
            // the first block.
            boolean old = this.blocking;
            this.blocking = true;
            this.cancelled = false;

            this.cancelButton.setVisible(showCancel);
            if (!old) {
                // Don't keep trashing the cursor.
                this.oldCursor = this.getCursor();
                this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            }
            this.progressBar.setIndeterminate(true);
            this.setProgressString(msg);
            // Must come after blocking is set to true, because setVisible shows the pane only
            // while blocking.
            this.setVisible(true);
            this.firePropertyChange(PROPERTY_BLOCKING, old, this.blocking);
        } else {
            // Off the event thread the same call is queued to run on it later, so the pane may not
            // be blocking yet when this returns.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    BlockingPane.this.block(msg, showCancel);
                }
            });
        }
    }

    public void unblock() {
        boolean old = this.blocking;
        if (this.blocking) {
            // Leave message, just set a flag and hide it.  Not much harm in leaving the setting.
            this.blocking = false;
            this.setCursor(this.oldCursor);
            this.setVisible(false);
            // Each unblock moves to the next color and wraps, e.g. index 7 of the 8 default colors
            // goes back to 0.
            this.colorIndex++;
            if (this.colorIndex >= this.colors.length) {
                this.colorIndex = 0;
            }
        }
        // Called even when nothing changed; property change support drops events whose old and new
        // values are equal, so a second unblock notifies no one.
        this.firePropertyChange(PROPERTY_BLOCKING, old, this.blocking);
    }
}
