package com.syratec.cc.campaign.utils;

/**
 * An interface for implementing state listeners. Notification methods will be called when a state changed.
 */
public interface StateListener<T> {
    /**
     * Called when a state was switched.
     *
     * @param state The current state.
     */
    void onStateChanged(final T state);
}
