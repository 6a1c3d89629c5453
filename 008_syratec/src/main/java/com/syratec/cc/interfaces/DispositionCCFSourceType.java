package com.syratec.cc.interfaces;

/**
 * Where the value a disposition writes into a CAV comes from: a constant or another CAV. The db id
 * is what the database stores.
 */
public enum DispositionCCFSourceType {
    /**
     * These ids are what rows hold, so changing one misreads values already saved.
     */
    CONST((byte) 0),
    PREDEFINED_CAV((byte) 1);

    private final byte dbId;

    DispositionCCFSourceType(byte dbId) {
        this.dbId = dbId;
    }

    public byte getDbId() {
        return dbId;
    }

    /**
     * An id with no matching type throws instead of returning null.
     */
    public static DispositionCCFSourceType getById(byte dbId) {
        for (DispositionCCFSourceType type : values()) {
            if (type.dbId == dbId) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown CCF source type: " + dbId);
    }
}
