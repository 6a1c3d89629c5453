package com.syratec.cc.campaign.interfaces;

/**
 * {@link RestrictiveTimeIntervalsSource} that accepts change listeners.
 */
public interface ObservableRestrictiveTimeIntervalsSource extends RestrictiveTimeIntervalsSource {

    /**
     * Registered listeners receive onTimeIntervalsChanged events.
     */
    void registryListener(RestrictiveTimeIntervalsSourceListener listener);
}
