/*
 * Builds AgentStationInfo records from agent sessions. getAgentStationInfo looks up the user's
 * "Agent" session through the call center service's session manager and, when that session is a
 * StationUserSession, hands it to createAgentStationInfo.
 */
package com.syratec.inf.interfaces;

import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.UserSessionImpl;
import com.syratec.inf.cdr.interfaces.AgentStationInfo;

import java.rmi.RemoteException;

import org.slf4j.LoggerFactory;

public final class StationUtils {
    private static final String RCSID = "$Id$";

    public static AgentStationInfo createAgentStationInfo(
            StationUserSession session) {
        String name = null;
        String type = null;
        // Type is read before name. If getStationType throws, both stay null; if only
        // getStationName throws, the type is kept. An AgentStationInfo is returned in every case.
        try {
            type = session.getStationType();
            name = session.getStationName();
        } catch (RemoteException e) {
            LoggerFactory.getLogger(StationUtils.class).error("Unexpected problem with " + session, e);
        }
        return new AgentStationInfo(name, type);
    }

    public static AgentStationInfo getAgentStationInfo(
            CallCenterService ccs, long userId) {
        UserSessionImpl session = ccs.getSessionManager().getUserSessionForUser(userId, "Agent");
        // For a non-null session this isAssignableFrom test matches what instanceof would give.
        if (session != null && StationUserSession.class.isAssignableFrom((session).getClass())) {
            return createAgentStationInfo(StationUserSession.class.cast(session));
        }
        LoggerFactory.getLogger(StationUtils.class).debug("No station info for agent userId {}", userId);
        // Returns null both when the user has no "Agent" session and when that session is not a
        // StationUserSession, so callers must check for null.
        return null;
    }

}
