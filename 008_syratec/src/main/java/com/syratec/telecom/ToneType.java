package com.syratec.telecom;

/**
 * The kind of a call progress tone; the code is the one stored in the tone table.
 */
public enum ToneType {
    RINGING(1);

    private final int code;

    ToneType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /** The tone type of a stored code, or null for an unknown code. */
    public static ToneType getValue(int code) {
        // This is a linear search over the values. Any code not listed gives null, so callers must
        // check.
        for (ToneType t : values()) {
            if (t.code == code) {
                return t;
            }
        }
        return null;
    }
}
