/*
 * Wraps one int as a Transferable that offers a single flavour, so a drag and drop can pass the
 * integer as an Integer object.
 */
package net.privozo.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * Carries one Integer, such as the index of a dragged table row.
 */
public class IntegerTransferable implements Transferable {
    public static final DataFlavor INTEGER_FLAVOR = new DataFlavor(Integer.class, "Integer Row Index");

    private final Integer value;

    public IntegerTransferable(int value) {
        this.value = value;
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {INTEGER_FLAVOR};
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return INTEGER_FLAVOR.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        // Only INTEGER_FLAVOR is served; any other flavour, including null, throws.
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        return value;
    }
}
