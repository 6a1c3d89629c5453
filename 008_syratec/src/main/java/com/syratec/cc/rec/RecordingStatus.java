package com.syratec.cc.rec;

/**
 * Upload states of a recording; the integer is the value of its recording_status column.
 */
public enum RecordingStatus {
    /**
     * The numbers are stored in the column, so each must keep its value when constants are added
     * or reordered.
     */
    NONE(0),
    WAITING_FOR_UPLOAD(1),
    UPLOAD_SUCCESSFUL(2),
    FILE_NOT_FOUND(3);

    private final int value;

    RecordingStatus(int value) {
        this.value = value;
    }

    public int getInteger() {
        return value;
    }

    /**
     * @throws IllegalArgumentException for a value no status has
     */
    public static RecordingStatus valueOf(int value) {
        // Searches by number, not by ordinal(), so the numbers need not follow declaration order.
        for (RecordingStatus status : values()) {
            if (status.value == value) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unknown recording status: " + value);
    }
}
