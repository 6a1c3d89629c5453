package com.syratec.scheduler.sum;

/**
 * Stages a SUM schedule goes through while it runs; the code is the status stored with the
 * schedule (0, inactive, when it does not run).
 */
public enum SumStatus {

    INACTIVE(0),
    DOWNLOAD_WAIT(1),
    DOWNLOAD(2),
    FILE_PROCESS(3),
    IMPORT_WAIT(4),
    IMPORT_PREPARE(5),
    IMPORT(6);

    private final int code;

    SumStatus(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    /**
     * @return the status of the code, or null for a code no status has
     */
    public static SumStatus getByCode(long code) {
        // This is a linear search over seven statuses. A long code that matches none, including
        // one outside the int range, gives null.
        for (SumStatus status : values())
            if (status.code == code) return status;
        return null;
    }

    /**
     * A run can be interrupted in any stage before the import itself: the import is not interrupted.
     */
    public boolean interruptible() {
        return this != IMPORT;
    }

    /**
     * A schedule can be canceled until it has started to import (see {@link #interruptible()}).
     */
    public static boolean scheduleCanBeCanceled(long code) {
        // Every code other than 6 counts as cancelable, including codes no status has.
        return code != IMPORT.code;
    }
}
