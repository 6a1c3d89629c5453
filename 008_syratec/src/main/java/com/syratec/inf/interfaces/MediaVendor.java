/*
 * Media vendors, one constant here, with the same id, display name and copied id-to-name map
 * pattern as the other media enums.
 */
package com.syratec.inf.interfaces;

import java.util.HashMap;
import java.util.Map;

/**
 * List of available media vendor number and display name.
 */
public enum MediaVendor {

    FIVE9(1, "Five9"),;

    private final int dbId;
    private final String displayName;

    private static final HashMap<Long, String> idNameMap = new HashMap<>();

    public int getId() {
        return dbId;
    }

    public String getDisplayName() {
        return displayName;
    }

    static {
        for (MediaVendor t : values()) {
            idNameMap.put(Long.valueOf(t.getId()), t.getDisplayName());
        }
    }

    MediaVendor(int dbId, String displayName) {
        this.dbId = dbId;
        this.displayName = displayName;
    }

    /**
     * A copy keyed by Long, so getMap().get(1L) finds the vendor and changes to the result are not
     * seen elsewhere.
     */
    public static Map<Long, String> getMap() {
        return new HashMap<>(idNameMap);
    }
}
