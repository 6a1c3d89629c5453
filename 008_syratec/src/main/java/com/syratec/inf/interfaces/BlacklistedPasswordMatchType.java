package com.syratec.inf.interfaces;

/**
 * How a blacklisted password pattern is matched: as the exact password or as a regular
 * expression. The id is what the match_type column holds.
 */
public enum BlacklistedPasswordMatchType {
    /**
     * These ids are the stored values; changing one changes how stored rows are read.
     */
    EXACT((byte) 0),
    REGEXP((byte) 1);

    private final byte id;

    private BlacklistedPasswordMatchType(byte id) {
        this.id = id;
    }

    public byte getId() {
        return id;
    }

    /**
     * The type of the id; IllegalArgumentException for an unknown one.
     */
    public static BlacklistedPasswordMatchType getById(byte id) {
        for (BlacklistedPasswordMatchType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        // Throws rather than falling back, so an unknown stored type is never matched as EXACT.
        throw new IllegalArgumentException("Unknown blacklisted password match type " + id);
    }
}
