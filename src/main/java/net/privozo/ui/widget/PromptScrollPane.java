package net.privozo.ui.widget;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;

import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;

/**
 * A scroll pane that paints a prompt text over its view while the view is empty (a table or list
 * without rows), or always when so set. The prompt uses this pane's font.
 */
public class PromptScrollPane extends JScrollPane {

    private String prompt;
    private Color promptColor = Color.GRAY;
    private boolean promptAlwaysVisible;

    public PromptScrollPane(Component view, String prompt) {
        super();
        this.prompt = prompt;
        setViewport(new PromptViewport());
        setViewportView(view);
    }

    public void setPromptColor(Color promptColor) {
        this.promptColor = promptColor;
        repaint();
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
        repaint();
    }

    public void setPromptAlwaysVisible(boolean promptAlwaysVisible) {
        this.promptAlwaysVisible = promptAlwaysVisible;
        repaint();
    }

    /**
     * @return whether the prompt is to be painted now
     */
    private boolean isPromptShown() {
        if (prompt == null || prompt.isEmpty()) {
            return false;
        }
        if (promptAlwaysVisible) {
            return true;
        }
        Component view = getViewport().getView();
        if (view instanceof JTable) {
            return ((JTable) view).getRowCount() == 0;
        }
        if (view instanceof JList) {
            return ((JList<?>) view).getModel().getSize() == 0;
        }
        return view == null;
    }

    /**
     * The viewport paints the prompt over its view. While the prompt shows, it reports that its
     * children may overlap, so a repaint of the view also repaints the prompt.
     */
    private class PromptViewport extends JViewport {
        @Override
        public boolean isOptimizedDrawingEnabled() {
            return !isPromptShown() && super.isOptimizedDrawingEnabled();
        }

        @Override
        public void paint(Graphics g) {
            super.paint(g);
            if (isPromptShown()) {
                g.setFont(PromptScrollPane.this.getFont());
                g.setColor(promptColor);
                FontMetrics fm = g.getFontMetrics();
                int x = Math.max(2, (getWidth() - fm.stringWidth(prompt)) / 2);
                int y = (getHeight() - fm.getHeight()) / 2 + fm.getAscent();
                g.drawString(prompt, x, y);
            }
        }
    }
}
