/*
 * Package-private per-session record holding four URIs fixed at construction plus one mutable
 * ringing counter. The counter is a plain int with no synchronization or volatile marker, so code
 * sharing an instance across threads must coordinate its own reads and writes.
 */
package com.syratec.cc.ui.agent.liveperson.agentapi.impl;

import com.syratec.util.FieldAppender;

final class AgentSessionState {

    private final String agentSessionUri;
    private final String agentAvailabilityUri;
    private final String incomingRequestsUri;
    private final String availableAgentsUri;
    /**
     * Starts at zero by Java default and changes only through setRingingCount. The setter replaces
     * the value, so an increment is a separate read, add and write done by the caller.
     */
    private int ringingCount;

    public AgentSessionState(String agentSessionUri, String agentAvailabilityUri, String incomingRequestsUri, String availableAgentsUri) {
        this.agentSessionUri = agentSessionUri;
        this.agentAvailabilityUri = agentAvailabilityUri;
        this.incomingRequestsUri = incomingRequestsUri;
        this.availableAgentsUri = availableAgentsUri;
    }

    public String getAgentSessionUri() {
        return agentSessionUri;
    }

    public String getAgentAvailabilityUri() {
        return agentAvailabilityUri;
    }

    public String getIncomingRequestsUri() {
        return incomingRequestsUri;
    }

    public String getAvailableAgentsUri() {
        return availableAgentsUri;
    }

    public int getRingingCount() {
        return ringingCount;
    }

    public void setRingingCount(int ringingCount) {
        this.ringingCount = ringingCount;
    }

    @Override
    public String toString() {
        return FieldAppender.objectToString(this);
    }
}
