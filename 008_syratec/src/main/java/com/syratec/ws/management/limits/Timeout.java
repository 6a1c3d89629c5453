package com.syratec.ws.management.limits;

/**
 * Window lengths are in seconds, and they form the numeric part of operation limit names.
 */
public enum Timeout {
    Day(24 * 60 * 60),
    Hour(60 * 60),
    Minute(60);

    private final long value;

    private Timeout(long value) {
        this.value = value;
    }

    /**
     * The value in seconds
     * 
     * @return the value in seconds
     */
    public long getValue() {
        return value;
    }
}
