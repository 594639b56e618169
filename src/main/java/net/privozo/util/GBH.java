package net.privozo.util;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

/**
 * GridBagLayout helper: installs the layout on a container and adds components with their
 * constraints in one call.
 */
public class GBH {
    public static final int BOTH = GridBagConstraints.BOTH;
    public static final int HORZ = GridBagConstraints.HORIZONTAL;
    public static final int NONE = GridBagConstraints.NONE;
    public static final int NW = GridBagConstraints.NORTHWEST;
    public static final int NORTH = GridBagConstraints.NORTH;
    public static final int NE = GridBagConstraints.NORTHEAST;
    public static final int CENTER = GridBagConstraints.CENTER;

    private final Container container;
    private final Insets insets;

    public GBH(Container container) {
        this(container, 0, 0, 0, 0);
    }

    /** The insets are given to every component added. */
    public GBH(Container container, int top, int left, int bottom, int right) {
        this.container = container;
        this.insets = new Insets(top, left, bottom, right);
        container.setLayout(new GridBagLayout());
    }

    /** Adds the component at grid cell (x,y) spanning w columns and h rows. */
    public void add(int x, int y, int w, int h, int fill, double wx, double wy, int anchor, Component c) {
        container.add(c, new GridBagConstraints(x, y, w, h, wx, wy, anchor, fill, (Insets) insets.clone(), 0, 0));
    }
}
