package net.privozo.ui.image;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A class for holding all images used in this application.
 *
 * Implementation:  Each enum type has a resource name attached to it.  First time the image is used, then it gets loaded and kept
 * in a Map.  All future calls will return the image.
 * Images that are reduced in size (divided) are kept in a separate map that will generate the reduced size image on the fly.
 */
public class ImageStore {

    /**
     * Each constant names a file in the images folder under this class's package. It is loaded on
     * first use and then cached per size.
     */
    public static enum ImageId {
        COLORS("colors.png"),
        MARK_GIF("mark1.gif"),
        MARK_1("mark1.png"),
        MARK_2("mark2.png"),
        ZOOM_IN("zoom-in.png"),
        ZOOM_OUT("zoom-out.png"),
        ZOOM_CHOOSE("zoom-choose.png"),
        ZOOM_EXTENT("zoom-extent.png"),
        CHECK_ALL("check-all.png"),
        UNCHECK_ALL("uncheck-all.png"),
        UNCHECK_CHECK("uncheck-check.png"),
        CHECK_ALL_SMALL("check-all-small.png"),
        BLUE_CROSS("blue-cross.png"),
        BOXED_CROSS("boxed-cross.png"),
        RETICULE("reticule.gif"),
        ICON_3PUZZLE("icon-3puzzle.gif"),
        ICON_CELL_TOWER_GREEN("icon-cell-tower-green.jpg"),
        ICON_CELL_TOWER_YELLOW("icon-cell-tower-yellow.jpg"),
        ICON_CROSSWORD("icon-crossword.gif"),
        ICON_GENERIC_USER("icon-generic-user.gif"),
        ICON_GROUP_BLUEGREEN("icon-group-bluegreen.jpg"),
        ICON_JIGSAW_CIRCLE("icon-jigsaw-circle.png"),
        ICON_JIGSAW_YELLOW("icon-jigsaw-yellow.gif"),
        ICON_JIGSAW1("icon-jigsaw1.jpg"),
        ICON_JIGSAW2("icon-jigsaw2.png"),
        ICON_PERSON_CC("icon-person-cc.png"),
        ICON_PERSON_EP("icon-person-ep.png"),
        ICON_PERSON_FM("icon-person-fm.png"),
        ICON_PERSON_HP("icon-person-hp.png"),
        ICON_PERSON_NEWSPAPER("icon-person-newspaper.jpg"),
        ICON_PERSON_SH("icon-person-sh.png"),
        ICON_PERSON1("icon-person1.jpg"),
        ICON_PERSON2("icon-person2.jpg"),
        ICON_PHONE("icon-phone.jpg"),
        ICON_SPY_GADGET("icon-spy-gadget.jpg"),
        ICON_SPY_TV("icon-spy-tv.png"),
        ICON_SAVE("save-24.png"),
        ICON_PAGE("page.png"),
        ICON_PAGE_MODIGIED("pagemod.png"),

        /** The {@link CheckListItem} toggle button unselected border color.  Use with the standard toggle button background color */
        UNCHECK_ALL_SQUARE("uncheck-all-square.png"),

        /** The {@link CheckListItem} toggle button unselected border color, focused.  Use with the standard toggle button background color. */
        UNCHECK_ALL_SQUARE_FOCUS("uncheck-all-square-focus.png"),

        /** The {@link CheckListItem} toggle button selcted border color.  Use with the standard toggle button background color.
         * This is also used for a checkbox.
         */
        CHECK_ALL_SQUARE("check-all-square.png"),

        /** The {@link CheckListItem} toggle button selcted border color, focused.  Use with the standard toggle button background color.
         * This is also used for a checkbox.
         */
        CHECK_ALL_SQUARE_FOCUS("check-all-square-focus.png"),

        /** The {@link CheckListItem} checkox selcted border color.  Use without any background color. */
        CHECK_SELECTED("check-selected.png"),

        /** The {@link CheckListItem} checkbox unselected border color.  Use without any background color. */
        CHECK_UNSELECTED("check-unselected.png"),

        /** The {@link CheckListItem} checkox selcted border color, focused.  Use without any background color. */
        CHECK_SELECTED_FOCUS("check-selected-focus.png"),

        /** The {@link CheckListItem} checkbox unselected border color, focused.  Use without any background color. */
        CHECK_UNSELECTED_FOCUS("check-unselected-focus.png"),

        /** The {@link CheckListItem} cross selcted border color.  Use without any background color. */
        CROSS_SELECTED("cross-selected.png"),

        /** The {@link CheckListItem} cross unselected border color.  Use without any background color. */
        CROSS_UNSELECTED("cross-unselected.png"),

        /** A transparent version of the filter image.  Use this when drawing the selected or unselected states for the filter icon.
         * Use it when the bounding rectangle for the icon is wider than the icon itself (which allows clicking to work more reliably).
         */
        FILTER_TRANSPARENT("filter-transparent.png"),

        /** The {@link CheckListItem} filter selected border color.  Use within the {@link #FILTER_TRANSPARENT}. */
        FILTER_SELECTED("filter-selected.png"),

        /** The {@link CheckListItem} filter selected border color, focused.  Use without any background color. */
        FILTER_SELECTED_FOCUS("filter-selected-focus.png"),

        /** The {@link CheckListItem} filter unselected border color.  Use within the {@link #FILTER_TRANSPARENT}. */
        FILTER_UNSELECTED("filter-unselected.png"),

        /** The {@link CheckListItem} filter unselected border color, focused.  Use within the {@link #FILTER_TRANSPARENT}. */
        FILTER_UNSELECTED_FOCUS("filter-unselected-focus.png"),

        CAMERA("camera.png"),
        ;

        /**
         * The name of the resource, sitting in the 'images' package.
         * This is the relative resource name, relative to the 'images' package.
         */
        public final String resourceName;

        ImageId(String resourceName) {
            this.resourceName = resourceName;
        }
    };

    /**
     * These are shortcuts so callers can write ImageStore.ZOOM_IN instead of going through
     * ImageId.
     */
    public static final ImageId COLORS = ImageId.COLORS;
    public static final ImageId ZOOM_IN = ImageId.ZOOM_IN;
    public static final ImageId ZOOM_OUT = ImageId.ZOOM_OUT;
    public static final ImageId ZOOM_CHOOSE = ImageId.ZOOM_CHOOSE;
    public static final ImageId ZOOM_EXTENT = ImageId.ZOOM_EXTENT;
    public static final ImageId MARK_GIF = ImageId.MARK_GIF;
    public static final ImageId MARK_1 = ImageId.MARK_1;
    public static final ImageId MARK_2 = ImageId.MARK_2;

    private static volatile Map<ImageId,Image> zoomImages = null;

    public static Map<ImageId,Image> getZoomImages() {
        // The map is built once, on first call. It is fully filled in a local variable before
        // being assigned, so the field never points at a partly filled map.
        if (zoomImages == null) {
            synchronized(ImageStore.class) {
                if (zoomImages == null) {
                    Map<ImageId,Image> map = new HashMap<ImageId,Image>();
                    map.put(ZOOM_IN, getImage(ZOOM_IN));
                    map.put(ZOOM_OUT, getImage(ZOOM_OUT));
                    map.put(ZOOM_CHOOSE, getImage(ZOOM_CHOOSE));
                    map.put(ZOOM_EXTENT, getImage(ZOOM_EXTENT));
                    zoomImages = map;
                }
            }
        }
        return zoomImages;
    }

    /**
     * The images loaded, by resource name.
     */
    private static Map<String,Image> loadedByName = new HashMap<>();

    /**
     * Return a buffered image based on some image file in the same package as this class.
     * This is here so that such images need not be loaded twice.
     * @param name the resource name, relative to this class
     * @return the image
     */
    public static Image getImage(String name) {
        // The name is resolved by getResourceAsStream relative to this class's package, not the
        // images folder, unless it starts with "/". A missing resource reaches ImageIO.read as
        // null, and ImageIO.read throws IllegalArgumentException for null input.
        Image image;
        synchronized(loadedByName) { image = loadedByName.get(name); }
        if (image == null) {
            synchronized(loadedByName) {
                image = loadedByName.get(name);
                if (image == null) {
                    InputStream is = null;
                    try {
                        is = ImageStore.class.getResourceAsStream(name);
                        image = ImageIO.read(is);
                        // Data that no ImageIO reader understands yields null. That null is
                        // returned but not cached, so every later call reads the resource again.
                        if (image != null) {
                            loadedByName.put(name, image);
                        }
                    } catch (IOException ex) {
                        // Read failures are rethrown unchecked, so callers need no throws clause.
                        throw new RuntimeException(ex);
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ex) {
                                // ignore
                            }
                        }
                    }
                }
            }
        }
        return image;
    }

    /**
     * Assign images based on size.
     * @param <E> value type
     */
    static class SizeMap<E> {

        /** The Images divide by value >= 1, mapped to the Image (1=full size (no divide), 2=divide in half, etc.) */
        private final Map<Integer,Map<ImageId,E>> mapByDivide = new HashMap<>();

        /**
         * Returns null when nothing is cached for this id at this divide. The class has no locking
         * of its own, so callers synchronize on the SizeMap instance.
         */
        public E getItem(ImageId id, int divide) {
            E value;
            Map<ImageId,E> m = mapByDivide.get(divide);
            if (m == null) {
                value = null;
            } else {
                value = m.get(id);
            }
            return value;
        }

        public void setItem(ImageId id, int divide, E value) {
            Map<ImageId,E> m = mapByDivide.get(divide);
            if (m == null) {
                m = new HashMap<>();
                mapByDivide.put(divide, m);
            }
            m.put(id, value);
        }
    }

    /** The images in various sizes */
    private static SizeMap<Image> loaded = new SizeMap<>();

    /**
     * Cache of created ImageIcons for an Image
     */
    private static SizeMap<Icon> loadedIcons = new SizeMap<>();

    /**
     * This is the full-size icon, the same as divide 1.
     */
    public static Icon getIcon(ImageId id) {
        return getIcon(id, 1);
    }

    public static Icon getIcon(ImageId id, int divide) {
        // One ImageIcon is cached per id and divide, so every caller shares the same instance.
        Icon value;
        synchronized(loadedIcons) { value = loadedIcons.getItem(id, divide); }
        if (value == null) {
            synchronized(loadedIcons) {
                value = loadedIcons.getItem(id, divide);
                if (value == null) {
                    Image image = getImage(id, divide);
                    value = new ImageIcon(image);
                    loadedIcons.setItem(id, divide, value);
                }
            }
        }
        return value;
    }

    /** @see #getImage(ImageId, int) */
    public static Image getImage(ImageId id) {
        return getImage(id, 1);
    }

    /**
     * Load the image at this size:  full size, 1/2 size, 1/3 size, etc.
     * The image is cached in the divided form.
     * @param id the image to load
     * @param divide >=1 (1=full size (no divide), 2=divide in half, etc.)
     * @return the image
     */
    public static Image getImage(ImageId id, int divide) {
        // A divide of zero would divide by zero below, and a negative divide gives no meaningful
        // size.
        if (divide <= 0) {
            throw new IllegalArgumentException("divide=" + divide);
        }
        Image image;
        synchronized(loaded) { image = loaded.getItem(id, divide); }
        if (image == null) {
            synchronized(loaded) {
                image = loaded.getItem(id, divide);
                if (image == null) {
                    InputStream is = null;
                    try {
                        is = ImageStore.class.getResourceAsStream("images/" + id.resourceName);
                        // A missing resource is turned into MissingResourceException here instead
                        // of ImageIO's IllegalArgumentException for null input.
                        if (is == null) {
                            throw new MissingResourceException("Missing resource: images/" + id.resourceName, ImageStore.class.getName(), id.resourceName);
                        }
                        image = ImageIO.read(is);
                        // An image that cannot be decoded is returned as null and not cached, so
                        // it is read again next time.
                        if (image != null) {
                            if (divide > 1) {
                                // divide down the image here and store that one on the map
                                int width = image.getWidth(null);
                                int height = image.getHeight(null);
                                // Integer division truncates. For example, 24x24 with divide 2
                                // gives 12x12, and 16x16 with divide 3 gives 5x5. A divide larger
                                // than either side gives 0, which BufferedImage rejects with
                                // IllegalArgumentException.
                                int newWidth = width / divide;
                                int newHeight = height / divide;
                                // ARGB keeps the alpha channel, so transparent images stay
                                // transparent when scaled.
                                BufferedImage newImage = new BufferedImage(newWidth, newHeight, BufferedImage.TYPE_INT_ARGB);
                                Graphics graphics = newImage.getGraphics();
                                try {
                                    // This single draw scales the whole source rectangle into the
                                    // new one, using the corner-coordinate form of drawImage.
                                    graphics.drawImage(image, 0, 0, newWidth, newHeight, 0, 0, width, height, null);
                                } finally {
                                    // The graphics context is released even if drawing throws.
                                    graphics.dispose();
                                }
                                image = newImage;
                            }
                            // Only the image at the requested size is cached. Each new divide
                            // reads and decodes the resource again; it does not reuse the
                            // full-size entry.
                            loaded.setItem(id, divide, image);
                        }
                    } catch (IOException ex) {
                        // A read failure is reported the same way as a missing resource.
                        throw new MissingResourceException("Missing resource", ImageStore.class.getName(), "images/" + id.resourceName);
                    } finally {
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ex) {
                                // ignore
                            }
                        }
                    }
                }
            }
        }
        return image;
    }

    /**
     * Get a new ImageIcon for an image.
     * @param id the image
     * @param divide >=1 (1=full size (no divide), 2=divide in half, etc.)
     * @return the icon
     */
    public static ImageIcon getImageIcon(ImageId id, int divide) {
        // This makes a new ImageIcon on every call, although the Image inside comes from the
        // shared cache; getIcon returns a cached icon instead.
        return new ImageIcon(getImage(id, divide));
    }

    /**
     * @see #getImageIcon(ImageId, int) 
     */
    public static ImageIcon getImageIcon(ImageId id) {
        return getImageIcon(id, 1);
    }

}
