package com.syratec.inf.station;

/**
 * 
 * StationListener interface.
 * Used for different events on station that needs to be sent and proceeded after event was happened
 */

public interface StationListener {

   /**
     * Asks if station ready to be stopped
     */
    boolean onShutdownRequest();
    
    /**
     * notifies that station disconnected
     */
    void onStationDisconnect();

    /**
     * Notifies that the station has connected.
     */
    void onStationConnected();
}
