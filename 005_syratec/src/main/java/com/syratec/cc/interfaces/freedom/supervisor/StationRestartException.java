/*
 * Checked exception for a failed station restart, tagged with a FailReason so callers can branch
 * on the cause without parsing the message text.
 */
package com.syratec.cc.interfaces.freedom.supervisor;

public class StationRestartException extends Exception {
    public static enum FailReason {
        STATION_NOT_CONNECTED,
        MONITORING_IS_IN_PROGRESS
    }

    private final FailReason reason;

    public StationRestartException(String msg, FailReason reason) {
        // Passing false for writableStackTrace skips capturing a stack trace; suppression stays
        // enabled.
        super(msg, null, true, false);
        this.reason = reason;
    }

    public StationRestartException(String msg, Throwable t, FailReason reason) {
        super(msg, t, true, false);
        this.reason = reason;
    }

    public FailReason getReason() {
        return reason;
    }
}
