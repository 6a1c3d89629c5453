package com.syratec.inf.maintenance.pool;

import java.io.Serializable;

/**
 * Accepts internal events about ids in a storage. All handlers here do nothing.
 * <p/>
 * This class does NOT allocate ids.
 */
public class IdStorageStatsCounter implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Called when a new id was added
     *
     * @param group key of group
     */
    public void onAdded(String group) {
    }

    /**
     * Called when obtained object was removed.
     *
     * @param group key of group
     */
    public void onRemoved(String group) {
    }

    /**
     * Called when obtained object was allocated
     *
     * @param group key of group
     */
    public void onAllocated(String group) {
    }

    /**
     * Called when id was released
     *
     * @param group key of group
     */
    public void onReleased(String group) {
    }

    /**
     * Called when new allocation was requested.
     *
     * @param group key of group
     */
    public void onAllocRequested(String group) {
    }

    /**
     * Called when reservation was requested
     *
     * @param group key of group
     */
    public void onGetRequested(String group) {
    }

    /**
     * Called when allocation request was rejected
     *
     * @param group key of group
     */
    public void onAllocRejected(String group) {
    }

    /**
     * Called when reservation request was rejected
     *
     * @param group key of group
     */
    public void onGetRejected(String group) {
    }

    /**
     * Called when counter is to be cleared
     */
    public void clear() {
    }
}
