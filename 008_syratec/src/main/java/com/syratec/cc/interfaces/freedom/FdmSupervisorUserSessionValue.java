/*
 * Holds one logged-in session as a supervisor sees it, fixed at construction. Lombok generates the
 * other getters, equals, hashCode and toString from the fields, and the Date is copied on the way
 * in and on the way out.
 */
package com.syratec.cc.interfaces.freedom;

import java.io.Serializable;
import java.util.Date;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * A logged-in session of a user, as freedom (web) supervisors see it.
 */
@Getter
@ToString
@EqualsAndHashCode
public class FdmSupervisorUserSessionValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String sessionId;
    private final Long userId;
    private final String username;
    private final String fullName;
    private final String sessionType;
    private final Date sessionStart;
    private final String station;

    public FdmSupervisorUserSessionValue(String sessionId, Long userId, String username, String fullName,
            String sessionType, Date sessionStart, String station) {
        this.sessionId = sessionId;
        this.userId = userId;
        this.username = username;
        this.fullName = fullName;
        this.sessionType = sessionType;
        // A copy is kept, so later changes the caller makes to its own Date do not reach this
        // value; a null start stays null.
        this.sessionStart = sessionStart == null ? null : new Date(sessionStart.getTime());
        this.station = station;
    }

    /**
     * Because this getter is written out, Lombok does not generate one. Each call returns a fresh
     * copy, so callers cannot change the stored start time.
     */
    public Date getSessionStart() {
        return sessionStart == null ? null : new Date(sessionStart.getTime());
    }
}
