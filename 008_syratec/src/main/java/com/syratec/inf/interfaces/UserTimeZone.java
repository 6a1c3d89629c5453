/*
 * Holds an immutable choice of time zone source, with a zone id only for CUSTOM. The constructor
 * is private, so instances come only from the three factory methods. Equality and hashing use both
 * fields. createCustomTimeZone does not check its argument, so a null id gives a CUSTOM zone with
 * no id.
 */
package com.syratec.inf.interfaces;

import java.io.Serializable;
import java.util.Objects;

/**
 * The time zone a user works in: the domain's default, the system's, or a zone of its own (by
 * zone id).
 */
public final class UserTimeZone implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum UserTimeZoneSource {
        DEFAULT,
        SYSTEM,
        CUSTOM
    }

    /**
     * DEFAULT and SYSTEM zones always carry a null id, so two zones of either kind compare equal
     * to each other.
     */
    private final UserTimeZoneSource userTZSource;
    private final String userTZID;

    private UserTimeZone(UserTimeZoneSource userTZSource, String userTZID) {
        this.userTZSource = userTZSource;
        this.userTZID = userTZID;
    }

    public static UserTimeZone createDefaultTimeZone() {
        return new UserTimeZone(UserTimeZoneSource.DEFAULT, null);
    }

    public static UserTimeZone createSystemTimeZone() {
        return new UserTimeZone(UserTimeZoneSource.SYSTEM, null);
    }

    public static UserTimeZone createCustomTimeZone(String zoneId) {
        return new UserTimeZone(UserTimeZoneSource.CUSTOM, zoneId);
    }

    public UserTimeZoneSource getUserTZSource() {
        return userTZSource;
    }

    /**
     * The zone id of a CUSTOM zone; null for the others.
     */
    public String getUserTZID() {
        return userTZID;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof UserTimeZone)) {
            return false;
        }
        UserTimeZone other = (UserTimeZone) o;
        // The source is compared with ==, which works because enum constants are single instances;
        // the possibly null id is compared with Objects.equals.
        return userTZSource == other.userTZSource && Objects.equals(userTZID, other.userTZID);
    }

    @Override
    public int hashCode() {
        return Objects.hash(userTZSource, userTZID);
    }

    @Override
    public String toString() {
        // For example, createCustomTimeZone("Europe/Berlin") prints Europe/Berlin and
        // createSystemTimeZone() prints SYSTEM; a CUSTOM zone made with a null id prints null.
        return userTZSource == UserTimeZoneSource.CUSTOM ? userTZID : userTZSource.name();
    }
}
