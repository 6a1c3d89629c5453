package com.syratec.cc.interfaces;

/**
 * What a field view shows: a contact (CRM) field or a predefined call variable. The id is what a
 * field view stores.
 */
public enum RelatedFieldType {
    /**
     * These byte ids are what gets stored. Changing one makes rows already stored resolve to
     * another type or fail.
     */
    CRM((byte) 0),
    PREDEFINED_CAV((byte) 1);

    private final byte dbId;

    RelatedFieldType(byte dbId) {
        this.dbId = dbId;
    }

    public byte getDbId() {
        return dbId;
    }

    /**
     * @throws IllegalArgumentException for an id that stands for no type
     */
    public static RelatedFieldType getById(byte dbId) {
        // Only 0 and 1 resolve. Any other byte throws rather than returning null.
        for (RelatedFieldType type : values()) {
            if (type.dbId == dbId) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown related field type: " + dbId);
    }
}
