/*
 * Device kinds, parsed from station type names.
 */
package com.syratec.cti.calabrio.data;

import com.syratec.inf.station.StationType;

public enum DeviceType {
    STATION, VoIP, PSTN, EMPTY;

    /**
     * Matches the string against StationType names in turn, so a Softphone name yields STATION; an
     * unmatched or null string returns null.
     */
    public static DeviceType from(String stationType) {
        if (StationType.Softphone.getName().equals(stationType)) {
            return STATION;
        }
        if (StationType.VOIP.getName().equals(stationType)) {
            return VoIP;
        }
        if (StationType.PSTN.getName().equals(stationType)) {
            return PSTN;
        }
        if (StationType.EMPTY.getName().equals(stationType)) {
            return EMPTY;
        }
        return null;
    }
}
