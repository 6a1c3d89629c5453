package com.syratec.inf.interfaces;

/**
 * Data type of a contact field, a call variable or a worksheet answer. The id is what the
 * data_type columns hold (a new contact field is of type 1, a string).
 */
public enum CRMFieldDataType {
    STRING(1),
    NUMBER(2),
    DATE(3),
    TIME(4),
    DATE_TIME(5),
    CURRENCY(6),
    BOOLEAN(7),
    PERCENT(8),
    EMAIL(9),
    PHONE(10),
    TIME_PERIOD(11),
    URL(12);

    private final byte id;

    private CRMFieldDataType(int id) {
        // Ids are narrowed to a byte, so they must stay within 127.
        this.id = (byte) id;
    }

    public byte getId() {
        return id;
    }

    /**
     * Whether a lookup value of this type may hold wild characters, being matched as text.
     */
    public boolean isWildCharacterEnabled() {
        // Every other type, such as NUMBER or DATE, returns false, so a lookup value of that type
        // takes no wild characters.
        return this == STRING || this == PHONE || this == EMAIL || this == URL;
    }

    /**
     * The type of the id; STRING for an unknown id.
     */
    public static CRMFieldDataType getCRMFieldDataTypeFromId(byte id) {
        for (CRMFieldDataType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        // An unknown id falls back to STRING instead of throwing, so an unexpected stored id is
        // read as text.
        return STRING;
    }

    /**
     * STRING for null.
     */
    public static CRMFieldDataType getCRMFieldDataTypeFromId(Byte id) {
        return id == null ? STRING : getCRMFieldDataTypeFromId(id.byteValue());
    }
}
