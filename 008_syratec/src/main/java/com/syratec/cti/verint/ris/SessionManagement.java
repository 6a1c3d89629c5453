package com.syratec.cti.verint.ris;

import java.util.Map;

/**
 * Tells RIS of the events of call sessions.
 */
public interface SessionManagement {

    /** An event of the session the call id names. */
    void sendRequest(SessionEvent event, String callId, String agentId, String agentDataSource, String deviceId,
            String deviceDataSource, Map<String, String> attributes, ResponseHandler handler)
            throws SessionManagementException;

    /** An event of a session RIS names (sessionId may be null). */
    void sendRequest(SessionEvent event, String agentId, String agentDataSource, String deviceId,
            String deviceDataSource, Map<String, String> attributes, String sessionId, ResponseHandler handler)
            throws SessionManagementException;
}
