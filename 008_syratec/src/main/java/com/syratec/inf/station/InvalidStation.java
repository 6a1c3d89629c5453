package com.syratec.inf.station;

/**
 * The station given for a login does not fit its station type.
 */
public class InvalidStation extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The message names the station type and, for PSTN, the trimmed station.
     */
    public InvalidStation(String msg) {
        super(msg);
    }
}
