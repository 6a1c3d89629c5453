package com.syratec.cti.verint.datasources;

import java.io.Serializable;
import java.util.Objects;

/**
 * An extension of a device, with the way calls on it are recorded.
 */
public class Extension implements Serializable {

    private static final long serialVersionUID = 1L;

    /** When calls on the extension are recorded. */
    public enum RecordMode {
        /** When a business rule starts recording. */
        START_OF_BUSINESS_RULE,
        /** Always. */
        TOTAL,
        /** Never. */
        NONE
    }

    private final String extension;
    private final RecordMode recordMode;

    public Extension(String extension, RecordMode recordMode) {
        this.extension = extension;
        this.recordMode = recordMode;
    }

    public String getExtension() {
        return extension;
    }

    public RecordMode getRecordMode() {
        return recordMode;
    }

    @Override
    public boolean equals(Object o) {
        // Unlike Device, the record mode is part of equality here. The same number with another
        // mode is a different Extension.
        return o instanceof Extension && Objects.equals(extension, ((Extension) o).extension)
                && recordMode == ((Extension) o).recordMode;
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts a null number or a null mode, as Objects.equals does above.
        return Objects.hash(extension, recordMode);
    }

    @Override
    public String toString() {
        return extension + "(" + recordMode + ")";
    }
}
