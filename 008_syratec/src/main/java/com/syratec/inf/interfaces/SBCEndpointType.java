/*
 * Kinds of SBC endpoint, each with the integer stored in the database and a label for display;
 * fromDbValue maps a stored integer back to its constant.
 */
package com.syratec.inf.interfaces;

import java.util.Arrays;

public enum SBCEndpointType {
    MANAGEMENT(0, "Management"),
    INTERNAL_SIGNALING(1, "Internal Signaling"),
    EXTERNAL_SIGNALING(2, "External Signaling");

    private final int dbValue;
    private final String uiName;

    SBCEndpointType(int dbValue, String uiName) {
        this.dbValue = dbValue;
        this.uiName = uiName;
    }

    public int getDbValue() {
        return dbValue;
    }

    public String getUiName() {
        return uiName;
    }

    public static SBCEndpointType fromDbValue(final Integer dbValue) {
        // Null input or an unmatched value gives null. For example, 2 gives EXTERNAL_SIGNALING and
        // 5 gives null.
        return dbValue == null ? null : Arrays.stream(SBCEndpointType.values()).filter(v -> v.dbValue == dbValue).findAny().orElse(null);
    }
}
