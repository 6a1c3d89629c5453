/*
 * Fixed list of media sources, each with a database id and display name, plus an id-to-name map
 * built once when the class loads and handed out as copies.
 */
package com.syratec.inf.interfaces;

import java.util.HashMap;
import java.util.Map;

/**
 * List of available media source numbers and display names.
 */
public enum MediaSource {

    FIVE9(1, "Five9"),
    WEB_ANALYTICS(2, "Web Analytics"),;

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
        for (MediaSource t : values()) {
            // Ids are widened to Long keys, so a lookup with the int 2 finds nothing; use 2L.
            idNameMap.put(Long.valueOf(t.getId()), t.getDisplayName());
        }
    }

    MediaSource(int dbId, String displayName) {
        this.dbId = dbId;
        this.displayName = displayName;
    }

    public static Map<Long, String> getMap() {
        return new HashMap<>(idNameMap);
    }
}
