/*
 * Carries the details of one active user session as seven final fields. The constructor sets them
 * once and the getters read them, with no computation in between. toString prints every field,
 * which makes it handy for logs.
 */
package com.syratec.cc.interfaces;

import java.io.Serializable;
import java.util.Date;

/**
 * An active user session as supervisors see it: the user, the role the session runs in, when it
 * started and the station it uses.
 */
public class UserSessionValue implements Serializable {

    /**
     * A fixed value keeps serialized instances readable across builds as long as the fields stay
     * the same.
     */
    private static final long serialVersionUID = 1L;

    private final Long userID;
    private final String username;
    private final String fullName;
    private final String sessionType;
    private final String sessionID;
    private final Date sessionStart;
    private final String station;

    /**
     * Arguments come in field order and none is checked, so any of them may be null. Callers must
     * keep that order, since four of them are plain Strings.
     */
    public UserSessionValue(Long userID, String username, String fullName, String sessionType, String sessionID, Date sessionStart, String station) {
        this.userID = userID;
        this.username = username;
        this.fullName = fullName;
        this.sessionType = sessionType;
        this.sessionID = sessionID;
        this.sessionStart = sessionStart;
        this.station = station;
    }

    public Long getUserID() {
        return userID;
    }

    public String getUsername() {
        return username;
    }

    public String getFullName() {
        return fullName;
    }

    public String getSessionType() {
        return sessionType;
    }

    public String getSessionID() {
        return sessionID;
    }

    /**
     * Returns the stored Date instance as it is.
     */
    public Date getSessionStart() {
        return sessionStart;
    }

    public String getStation() {
        return station;
    }

    @Override
    public String toString() {
        // Prints every field; a null shows as the word null.
        return "UserSessionValue[userID=" + userID + ", username=" + username + ", fullName=" + fullName + ", sessionType=" + sessionType + ", sessionID=" + sessionID + ", sessionStart=" + sessionStart + ", station=" + station + "]";
    }
}
