/*
 * Carries the presence an agent had before a change and the one it has after, with the agent id
 * and source held by the base class. accept hands this exact type to the visitor, so the
 * visit(AgentPresenceUpdated) overload runs.
 */
package com.syratec.gast.impl;

import com.syratec.gast.AgentPresence;

/**
 * An agent's presence changed: the one it had (expired) and the one it has now.
 */
public final class AgentPresenceUpdated extends AgentPresenceEvent<AgentPresenceUpdated> {

    private final AgentPresence presenceExpired;
    private final AgentPresence presenceUpdated;

    public AgentPresenceUpdated(String agentId, String source, AgentPresence presenceExpired,
            AgentPresence presenceUpdated) {
        super(agentId, source);
        this.presenceExpired = presenceExpired;
        this.presenceUpdated = presenceUpdated;
    }

    public AgentPresence getPresenceExpired() {
        return presenceExpired;
    }

    public AgentPresence getPresenceUpdated() {
        return presenceUpdated;
    }

    @Override
    public <R> R accept(AgentPresenceEventVisitor<R> visitor) throws Exception {
        return visitor.visit(this);
    }

    @Override
    public String toString() {
        // For example, agent 12 going from presence A to B prints AgentPresenceUpdated[12, A ->
        // B]; the source is not shown.
        return "AgentPresenceUpdated[" + getAgentId() + ", " + presenceExpired + " -> " + presenceUpdated + "]";
    }
}
