/*
 * Carries the presence an agent got when it was made, with the agent id and source held by the
 * base class. accept hands this exact type to the visitor, so the visit(AgentPresenceCreated)
 * overload runs.
 */
package com.syratec.gast.impl;

import com.syratec.gast.AgentPresence;

/**
 * An agent's presence was made.
 */
public final class AgentPresenceCreated extends AgentPresenceEvent<AgentPresenceCreated> {

    private final AgentPresence presenceCreated;

    public AgentPresenceCreated(String agentId, String source, AgentPresence presenceCreated) {
        super(agentId, source);
        this.presenceCreated = presenceCreated;
    }

    public AgentPresence getPresenceCreated() {
        return presenceCreated;
    }

    @Override
    public <R> R accept(AgentPresenceEventVisitor<R> visitor) throws Exception {
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        // The source is not part of the text.
        return "AgentPresenceCreated[" + getAgentId() + ", " + presenceCreated + "]";
    }
}
