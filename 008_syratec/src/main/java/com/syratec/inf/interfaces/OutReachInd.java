/*
 * Three outreach indicators, each with a database id and display name; a static block copies them
 * into an id-to-name map, and getMap hands out a fresh copy so callers' changes never reach the
 * shared map.
 */
package com.syratec.inf.interfaces;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public enum OutReachInd {
    POSITIVE(1, "Positive"),
    NEUTRAL(2, "Neutral"),
    NEGATIVE(3, "Negative");

    private final int dbId;
    private final String displayName;

    public static final Set<OutReachInd> ALL = EnumSet.allOf(OutReachInd.class);
    private static final HashMap<Long, String> idNameMap = new HashMap<Long, String>();
    
    static {
        // Runs after the constants and ALL exist and keys by long, so for example 1L maps to
        // "Positive".
        for (OutReachInd t : ALL) {
            idNameMap.put((long) t.getId(), t.getDisplayName());
        }
    }
    
    public int getId() {
        return dbId;
    }

    public String getDisplayName() {
        return displayName;
    }
    private OutReachInd(int dbId, String displayName) {
        this.dbId = dbId;
        this.displayName = displayName;
    }
    
    public static Map<Long, String> getMap() {
        return new HashMap<Long, String>(idNameMap);
    }
}
