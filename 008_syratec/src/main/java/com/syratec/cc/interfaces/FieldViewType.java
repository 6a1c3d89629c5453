package com.syratec.cc.interfaces;

/**
 * How a field is shown in forms and worksheets. The db id is what the database stores.
 */
public enum FieldViewType {
    /**
     * Stored ids, so changing a value misreads rows already saved with it.
     */
    SINGLE_LINE((byte) 0),
    MULTI_LINE((byte) 1),
    COMBOBOX((byte) 2),
    LIST((byte) 3),
    BUTTONS((byte) 4);

    /**
     * Fixed per constant; the database stores this, not the ordinal.
     */
    private final byte dbId;

    FieldViewType(byte dbId) {
        this.dbId = dbId;
    }

    public byte getDbId() {
        return dbId;
    }

    /**
     * null stays null; an unknown id fails.
     */
    public static FieldViewType getFieldViewType(Byte dbId) {
        if (dbId == null) {
            return null;
        }
        for (FieldViewType type : values()) {
            // The Byte argument is unboxed here, so ids match by value.
            if (type.dbId == dbId) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown field view type: " + dbId);
    }
}
