package com.syratec.inf.interfaces;

import java.io.Serializable;

/**
 * A notice about a maintenance mode switchover shown to the users, and when it was issued.
 */
public class MaintenanceModeNotificationRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Read directly, without getters; both are fixed at construction.
     */
    public final String message;
    public final long time;

    public MaintenanceModeNotificationRecord(String message, long time) {
        this.message = message;
        this.time = time;
    }

    @Override
    public String toString() {
        return "MaintenanceModeNotificationRecord[" + time + ": " + message + "]";
    }
}
