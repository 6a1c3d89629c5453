package com.syratec.cc.acd;

/**
 * Kinds of tasks the ACD routes to agents. The ordinal is used as the numeric task type by the
 * router (CALL = 0, PREVIEW = 1, VOICEMAIL = 2).
 */
public enum AcdTaskType {
    /**
     * Reordering or inserting constants changes the numeric task type of every constant after it.
     */
    CALL,
    PREVIEW,
    VOICEMAIL;

    /**
     * values() builds a new array on each call, so it is cached once for valueOf(int).
     */
    private static final AcdTaskType[] VALUES = values();

    /**
     * @param ordinal numeric task type, as given by {@link #ordinal()}
     */
    public static AcdTaskType valueOf(int ordinal) {
        if (ordinal < 0 || ordinal >= VALUES.length) {
            throw new IllegalArgumentException("Unknown ACD task type: " + ordinal);
        }
        return VALUES[ordinal];
    }
}
