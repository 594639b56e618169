package net.privozo.ui.widget;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A heading followed by an etched horizontal rule, with an optional component (such as a
 * clickable link) at the right end.
 */
public class SeparatorPanel extends JPanel {

    /**
     * @param heading the heading text
     * @param lineColour colour of the rule
     * @param lineThickness thickness of the rule in pixels
     * @param insetColour1 colour of the one-pixel line above the rule
     * @param insetColour2 colour of the one-pixel line below the rule
     * @param link component shown at the right; may be null
     */
    public SeparatorPanel(String heading, final Color lineColour, final int lineThickness,
            final Color insetColour1, final Color insetColour2, JComponent link) {
        super(new BorderLayout(4, 0));
        JLabel label = new JLabel(heading);
        add(label, BorderLayout.WEST);

        JComponent rule = new JComponent() {
            @Override
            protected void paintComponent(Graphics g) {
                int y = (getHeight() - lineThickness) / 2;
                g.setColor(insetColour1);
                g.drawLine(0, y - 1, getWidth(), y - 1);
                g.setColor(lineColour);
                g.fillRect(0, y, getWidth(), lineThickness);
                g.setColor(insetColour2);
                g.drawLine(0, y + lineThickness, getWidth(), y + lineThickness);
            }
        };
        rule.setPreferredSize(new Dimension(20, lineThickness + 2));
        add(rule, BorderLayout.CENTER);

        if (link != null) {
            add(link, BorderLayout.EAST);
        }
        setBorder(BorderFactory.createEmptyBorder(4, 0, 2, 0));
    }
}
