/*
 * Maps each SIP transport to the int code stored for it and a display name, and fromDbValue turns
 * a stored code back into a constant.
 */
package com.syratec.inf.interfaces;

import java.util.Arrays;

public enum SIPTransport {
    UDP(0, "UDP"),
    TCP(1, "TCP"),
    TLS(2, "TLS");

    private final int dbValue;
    private final String uiName;

    SIPTransport(int dbValue, String uiName) {
        this.dbValue = dbValue;
        this.uiName = uiName;
    }

    public int getDbValue() {
        return dbValue;
    }

    public String getUiName() {
        return uiName;
    }

    /**
     * A null code returns null, and a code matching no constant, such as 5, also returns null.
     */
    public static SIPTransport fromDbValue(Integer dbValue) {
        if (dbValue == null) {
            return null;
        }
        return Arrays.stream(SIPTransport.values())
                .filter(v -> v.dbValue == dbValue)
                .findAny().orElse(null);
    }
}
