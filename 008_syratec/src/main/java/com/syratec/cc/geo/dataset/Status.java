/*
 * Processing states of a dataset, each with a UI label that is also its toString, a byte code for
 * storage, and a readiness flag that is true only for COMPLETED and CONDITIONALLY_COMPLETED.
 */
package com.syratec.cc.geo.dataset;

public enum Status {
    UPLOADING("Uploading", (byte) 0, false),
    COMPLETED("Completed", (byte) 10, true),
    PARSING("Parsing", (byte) 2, false),
    WRITING("Writing", (byte) 3, false),
    VALIDATING("Validating", (byte) 4, false),
    FAILED("Failed", (byte) 5, false),
    CONDITIONALLY_COMPLETED("Conditionally Completed", (byte) 6, true);
    private final String status;
    private final byte dbValue;
    private boolean ready;

    Status(String status, byte dbValue, boolean ready) {
        this.status = status;
        this.dbValue = dbValue;
        this.ready = ready;
    }

    @Override
    public String toString() {
        return status;
    }

    public String getUiName() {
        return status;
    }

    public boolean isReady() {
        return ready;
    }

    public byte getDbValue() {
        return dbValue;
    }

    public boolean isOf(byte dbValue) {
        return this.dbValue == dbValue;
    }

    public static Status getDefault() {
        return UPLOADING;
    }

    /**
     * Linear search over all constants. Codes are distinct, so declaration order does not matter:
     * 6 gives CONDITIONALLY_COMPLETED, while an unknown code such as 1 gives null.
     */
    public static Status getByDbValue(byte dbValue) {
        for (Status status : Status.values())
            if (status.dbValue == dbValue)
                return status;
        return null;
    }
}
