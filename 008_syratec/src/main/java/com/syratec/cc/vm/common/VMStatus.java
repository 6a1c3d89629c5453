package com.syratec.cc.vm.common;

/**
 * States of a voicemail; the id is the value of the voicemail's state column.
 */
public enum VMStatus {
    NONE(0),
    QUEUED(1),
    ACCEPTED(2),
    PROCESSED(3),
    DELETED(4);

    /**
     * Stored in the state column; changing a number misreads stored voicemails.
     */
    private final int id;

    VMStatus(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * @throws IllegalArgumentException for an id no state has
     */
    public static VMStatus foundById(int id) {
        // Ids must stay unique, or the first match wins.
        for (VMStatus status : values()) {
            if (status.id == id) {
                return status;
            }
        }
        throw new IllegalArgumentException("Unknown voicemail state: " + id);
    }
}
