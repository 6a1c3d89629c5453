package com.syratec.cc.campaign.utils;

import org.apache.commons.collections15.Predicate;

/**
 * Defines methods for servicing state notifications.
 */
public interface StateNotificationController<T> {
    /**
     * Registers a new calling list state listener with no filter specified.
     *
     * @param syncListener Listener to register. Listeners may be both synchronous
     *                    and asynchronous. Must not be null.
     * @see StateListener
     */
    public void addSyncCampaignsStateListener(StateListener<T> syncListener);

    /**
     * Registers a new calling list state listener with state filter.
     *
     * @param syncListener Listener to register. Listeners may be both synchronous
     *                    and asynchronous. Must not be null.
     * @param filter      State filter. Listener will be invoked only on those
     *                    states, for which filter returns "true" on evaluation.
     * @see StateListener
     */
    public void addSyncCampaignsStateListener(StateListener<T> syncListener,
                                                 Predicate<T> filter);

    /**
     * Unregisters specified listener.
     *
     * @param syncListener A listener to remove. Must not be null.
     * @return True if listener was in the registered list and removed
     *         successfully, otherwise false.
     */
    public boolean removeSyncCampaignsStateListener(StateListener<T> syncListener);
}
