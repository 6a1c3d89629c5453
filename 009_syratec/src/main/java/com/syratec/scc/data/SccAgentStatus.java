/*
 * Pairs an agent id with a status string that may be null, as an immutable, serializable value.
 * Two values are equal only when both id and status match, and two null statuses count as equal.
 */
package com.syratec.scc.data;

import java.io.Serializable;

/**
 * The text interactions status of one agent, as SCC reports it.
 */
public class SccAgentStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long agentId;
    private final String status;

    public SccAgentStatus(long agentId, String status) {
        this.agentId = agentId;
        this.status = status;
    }

    public long getAgentId() {
        return agentId;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int hashCode() {
        // A null status adds 0, so agent 7 with a null status hashes to 31 * 7 = 217.
        return 31 * Long.hashCode(agentId) + (status == null ? 0 : status.hashCode());
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SccAgentStatus)) {
            return false;
        }
        SccAgentStatus other = (SccAgentStatus) obj;
        return agentId == other.agentId && (status == null ? other.status == null : status.equals(other.status));
    }

    @Override
    public String toString() {
        return "SccAgentStatus [agentId=" + agentId + ", status=" + status + "]";
    }
}
