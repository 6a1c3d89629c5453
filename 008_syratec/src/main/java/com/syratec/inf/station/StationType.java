package com.syratec.inf.station;

import com.syratec.cc.interfaces.PhoneUtils;

/**
 * The kinds of station (phone) a user logs in at: a phone reached over the PSTN (the station is
 * its number), a VoIP phone or gateway port (the station is its id), the softphone of the
 * desktop, or none. The name is how logins and sessions carry the type.
 */
public enum StationType {
    PSTN("PSTN", true),
    VOIP("VoIP", true),
    Softphone("Softphone", true),
    /**
     * EMPTY is the only type that cannot be monitored.
     */
    EMPTY("", false);

    private final String name;
    private final boolean monitorable;

    private StationType(String name, boolean monitorable) {
        this.name = name;
        this.monitorable = monitorable;
    }

    public String getName() {
        return name;
    }

    /**
     * The name the server knows the type by.
     */
    public String getVCCName() {
        return name;
    }

    /**
     * Whether a supervisor can listen in at a station of this type.
     */
    public boolean isMonitorable() {
        return monitorable;
    }

    /**
     * The type of the name; null for null or an unknown name.
     */
    public static StationType getType(String name) {
        if (name == null) {
            return null;
        }
        for (StationType type : values()) {
            // The name is trimmed and compared case-insensitively, so " voip " gives VOIP; a blank
            // name gives EMPTY.
            if (type.name.equalsIgnoreCase(name.trim())) {
                return type;
            }
        }
        return null;
    }

    /**
     * Checks the station in the default number format.
     */
    public void checkStation(String station) throws InvalidStation {
        checkStation(station, PhoneUtils.DEFAULT_FORMAT);
    }

    /**
     * A PSTN station must be a number that can be dialed in the format; a VoIP station must be
     * given. Softphone and empty stations take anything.
     */
    public void checkStation(String station, PhoneUtils.NumberFormat nf) throws InvalidStation {
        // A null station is checked like a blank one.
        String s = station == null ? "" : station.trim();
        switch (this) {
        case PSTN:
            // A blank number is rejected before the format is checked.
            if (s.isEmpty() || !PhoneUtils.Dnis.isValid(s, nf)) {
                throw new InvalidStation("Invalid phone number for a PSTN station: '" + s + "'");
            }
            break;
        case VOIP:
            if (s.isEmpty()) {
                throw new InvalidStation("No station given for a VoIP station");
            }
            break;
        default:
            break;
        }
    }

    /**
     * The station without surrounding blanks.
     */
    public String normalizeStation(String station) {
        // Nothing is checked here; null stays null.
        return station == null ? null : station.trim();
    }
}
