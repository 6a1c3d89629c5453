package com.syratec.inf;

/**
 * Immutable station type and station ID pair; the no-argument constructor leaves both null.
 */
public class AutoLoginData {
    private final String stationType;
    private final String stationID;

    public AutoLoginData() {
        this(null, null);
    }

    public AutoLoginData(String stationType, String stationID) {
        this.stationType = stationType;
        this.stationID = stationID;
    }

    public String getStationID() {
        return stationID;
    }

    public String getStationType() {
        return stationType;
    }
}
