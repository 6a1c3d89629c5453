package com.syratec.inf.interfaces;

import java.io.Serializable;

/**
 * The maintenance state a host tells its users: what it is doing and, before a migration, how
 * many seconds remain until it starts (0 when none is announced).
 */
public class MaintenanceServerState implements Serializable {

    private static final long serialVersionUID = 1L;

    private final MaintenanceHostType hostType;
    /**
     * Not final, unlike hostType: the countdown can be updated on the same object while the host
     * type stays fixed.
     */
    private int remainingTimeToStart;

    public MaintenanceServerState(MaintenanceHostType hostType, int remainingTimeToStart) {
        this.hostType = hostType;
        this.remainingTimeToStart = remainingTimeToStart;
    }

    public MaintenanceHostType getHostType() {
        return hostType;
    }

    public int getRemainingTimeToStart() {
        return remainingTimeToStart;
    }

    public void setRemainingTimeToStart(int remainingTimeToStart) {
        this.remainingTimeToStart = remainingTimeToStart;
    }

    /**
     * False when hostType is null.
     */
    public boolean isMigrationInProgress() {
        return MaintenanceHostType.isMigrationInProgress(hostType);
    }

    @Override
    public String toString() {
        return "MaintenanceServerState[" + hostType + ", remainingTimeToStart=" + remainingTimeToStart + "]";
    }
}
