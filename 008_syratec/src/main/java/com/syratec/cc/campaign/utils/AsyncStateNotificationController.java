package com.syratec.cc.campaign.utils;

import org.apache.commons.collections15.Predicate;

/**
 * Defines functionality for controlling asynchronous state notification.
 */
public interface AsyncStateNotificationController<T> extends StateNotificationController<T> {

    /**
     * Registers asynchronous state listener without filters.
     * @param asyncListener Listener to register.
     */
    public void addAsyncCampaignsStateListener(StateListener<T> asyncListener);

    /**
     * Registers asynchronous state listener with filters.
     * @param asyncListener Listener to register.
     * @param filter Filter that states must pass.
     */
    public void addAsyncCampaignsStateListener(StateListener<T> asyncListener,
                                                 Predicate<T> filter);

    /**
     * Returns true only if the listener was registered and is now removed.
     */
    public boolean removeAsyncCampaignsStateListener(StateListener<T> asyncListener);
}
