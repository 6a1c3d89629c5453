/*
 * Wraps one object under exactly one data flavor. Each flavor query compares against that flavor
 * with equals, and getTransferData returns the stored reference itself.
 */
package com.syratec.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/** Carries one object as data of one flavor (for drag and drop inside the application). */
public final class DefaultTransferable implements Transferable {

    private final Object data;
    private final DataFlavor flavor;

    private DefaultTransferable(Object data, DataFlavor flavor) {
        this.data = data;
        this.flavor = flavor;
    }

    public static Transferable make(Object data, DataFlavor flavor) {
        return new DefaultTransferable(data, flavor);
    }

    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[]{flavor};
    }

    public boolean isDataFlavorSupported(DataFlavor f) {
        return flavor.equals(f);
    }

    public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException {
        // Any flavor other than the single stored one throws UnsupportedFlavorException, as the
        // Transferable contract requires.
        if (!isDataFlavorSupported(f)) {
            throw new UnsupportedFlavorException(f);
        }
        return data;
    }
}
