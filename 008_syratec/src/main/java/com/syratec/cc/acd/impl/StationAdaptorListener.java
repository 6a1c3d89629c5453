/*
 * Callbacks through which a StationAdaptor reports reservation, acquisition, refusal and release
 * to a holder.
 */
package com.syratec.cc.acd.impl;

import org.jetbrains.annotations.NotNull;

public interface StationAdaptorListener {
    public void onStationReserved();
    public void onStationAcquired(boolean reconnected);
    public void onStationUnavailable(@NotNull StationResult reason);
    public void onStationReleased();
}
