/*
 * Carries the presence an agent had when it was removed. Within this class that presence is read
 * only by toString. accept hands this exact type to the visitor, so the
 * visit(AgentPresenceRemoved) overload runs.
 */
package com.syratec.gast.impl;

import com.syratec.gast.AgentPresence;

/**
 * An agent's presence was removed (the agent left).
 */
public final class AgentPresenceRemoved extends AgentPresenceEvent<AgentPresenceRemoved> {

    private final AgentPresence presenceRemoved;

    public AgentPresenceRemoved(String agentId, String source, AgentPresence presenceRemoved) {
        super(agentId, source);
        this.presenceRemoved = presenceRemoved;
    }

    @Override
    public <R> R accept(AgentPresenceEventVisitor<R> visitor) throws Exception {
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        return "AgentPresenceRemoved[" + getAgentId() + ", " + presenceRemoved + "]";
    }
}
