/*
 * Immutable holder of one CRM record change (id, call-ASAP flag, call time, list membership), read
 * when building per-record asynchronous CRM records notifications.
 */
package com.syratec.scheduler.sum;

/**
 * Represents a CRM record update to which the single DC notification is sent
 */
class CrmRecordUpdate {

    private final long id;
    private final boolean callAsap;
    private final long callTime;
    /**
     * For an updated record, true yields list status UPDATED and false yields ADDED.
     */
    private final boolean inList;

    public CrmRecordUpdate(long id, boolean callAsap, long callTime, boolean inList) {
        this.id = id;
        this.callAsap = callAsap;
        this.callTime = callTime;
        this.inList = inList;
    }

    public boolean isInList() {
        return inList;
    }

    public long getId() {
        return id;
    }

    public boolean isCallAsap() {
        return callAsap;
    }

    public long getCallTime() {
        return callTime;
    }
}
