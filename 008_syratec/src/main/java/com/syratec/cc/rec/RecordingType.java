package com.syratec.cc.rec;

/**
 * Kinds of rows of the recording table; the integer is the value of its recording_type column.
 */
public enum RecordingType {
    /**
     * The numbers are stored in the column, so each must keep its value when constants are added
     * or reordered.
     */
    RECORDING(0),
    PERSONAL_VOICEMAIL(1),
    QCB_VOICEMAIL(2),
    SKILL_VOICEMAIL(3),
    VOICEMAIL_ATTACHMENT(4),
    VOICEMAIL_BODY(5),
    INTERNAL_CALL_RECORDING(6);

    private final int value;

    RecordingType(int value) {
        this.value = value;
    }

    public int getInteger() {
        return value;
    }

    /**
     * @throws IllegalArgumentException for a value no type has
     */
    public static RecordingType valueOf(int value) {
        // Searches by number, not by ordinal(), so the numbers need not follow declaration order.
        for (RecordingType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        throw new IllegalArgumentException("Unknown recording type: " + value);
    }
}
