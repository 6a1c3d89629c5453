package com.syratec.cti.verint.ris;

import java.util.Map;

/**
 * Tells RIS of agent events (logon, logoff) of an agent at a device.
 */
public interface AgentManagement {

    /**
     * With a primary and a secondary server, the handler hears once from each of them.
     */
    void sendRequest(AgentEvent event, String agentId, String agentDataSource, String deviceId,
            String deviceDataSource, Map<String, String> attributes, ResponseHandler handler)
            throws AgentManagementException;
}
