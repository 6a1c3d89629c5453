/*
 * Lists migration states, each with a numeric code and a display label, and maps a code back to
 * its constant.
 */
package com.syratec.cc.interfaces.phoenix;

import java.util.Arrays;

public enum PhoenixMigrationState {
    UNKNOWN_STATE(-1, "Unknown state"),
    NONMIGRATING (0, "Nonmigrating"),
    MIGRATING (1, "Migrating"),
    MIGRATED (2, "Migrated");
    
    private final byte state;
    private final String uiName;

    private PhoenixMigrationState(int state, String uiName) {
        // Narrowed to byte; the declared codes -1 through 2 fit unchanged.
        this.state = (byte) state;
        this.uiName = uiName;
    }
    
    public String getUiName() {
        return this.uiName;
    }
    
    public byte getState() {
        return this.state;
    }
    
    public static PhoenixMigrationState getByState(int state) {
        // An unmatched code, such as 5, yields UNKNOWN_STATE instead of failing.
        return Arrays
                .stream(values())
                .filter(value -> value.state == state)
                .findAny()
                .orElse(UNKNOWN_STATE);
    }
}
