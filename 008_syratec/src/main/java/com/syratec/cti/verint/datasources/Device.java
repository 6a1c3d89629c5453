package com.syratec.cti.verint.datasources;

import java.io.Serializable;

/**
 * A device of a data source; devices are the same when their primary extension numbers are.
 */
public class Device implements Serializable {

    private static final long serialVersionUID = 1L;

    private final Extension primaryExtension;

    public Device(Extension primaryExtension) {
        this.primaryExtension = primaryExtension;
    }

    public Extension getPrimaryExtension() {
        return primaryExtension;
    }

    @Override
    public boolean equals(Object o) {
        // Only the extension number counts, not the record mode, so a device whose mode changed
        // still equals its old form in sets and maps.
        return o instanceof Device
                && primaryExtension.getExtension().equals(((Device) o).primaryExtension.getExtension());
    }

    @Override
    public int hashCode() {
        // Hashes the number alone to stay consistent with equals.
        return primaryExtension.getExtension().hashCode();
    }

    @Override
    public String toString() {
        return "Device[" + primaryExtension + "]";
    }
}
