package com.syratec.cti.verint.ris;

import java.util.Map;

/**
 * Tells RIS of contact events: the contact data and recording control.
 */
public interface ContactManagement {

    /** Whether a recording start or stop also starts a new session. */
    enum RestartSession {
        /**
         * Events other than a recording start or stop pass null rather than No, so check for null
         * before using the value.
         */
        Yes,
        No
    }

    /**
     * @param restartSession for start and stop of recording, else null
     * @param contactId the contact, or null for the agent's current one
     * @param ruleId the business rule that asks, or null
     * @param mediaType the media the request is about, or null
     * @param sessionId the RIS session, or null
     */
    void sendRequest(ContactEvent event, String agentId, String agentDataSource, String deviceId,
            String deviceDataSource, Map<String, String> attributes, RestartSession restartSession, String contactId,
            String ruleId, MediaType mediaType, String sessionId, ResponseHandler handler)
            throws ContactManagementException;
}
