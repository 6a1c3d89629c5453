/*
 * Maps service center kinds to a stored integer code and a display label.
 */
package com.syratec.inf.interfaces;

import java.util.Optional;
import java.util.stream.Stream;

public enum ServiceCenterType {
    DATACENTER(1, "Data Center"),
    POP(2, "POP");

    private final int dbValue;
    private final String uiName;

    ServiceCenterType(int dbValue, String uiName) {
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
     * Finds the constant whose code matches, for example 2 gives POP; codes are distinct, so at
     * most one matches, and an unknown code such as 3 gives an empty Optional.
     */
    public static Optional<ServiceCenterType> of(int dbValue) {
        return Stream.of(values()).filter(type -> type.dbValue == dbValue).findAny();
    }

    public boolean isOf(int dbValue) {
        return this.dbValue == dbValue;
    }

}
