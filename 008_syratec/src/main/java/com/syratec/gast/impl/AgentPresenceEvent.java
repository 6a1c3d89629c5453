package com.syratec.gast.impl;

/**
 * A change of an agent's presence, told to the AgentPresenceListener.
 *
 * @param <T> the event's own type
 */
public abstract class AgentPresenceEvent<T extends AgentPresenceEvent<T>> {

    private final String agentId;
    private final String source;

    /**
     * Source is the name of the StateUpdateSource, or null.
     */
    protected AgentPresenceEvent(String agentId, String source) {
        this.agentId = agentId;
        this.source = source;
    }

    public String getAgentId() {
        return agentId;
    }

    /** The name of the StateUpdateSource of the change, or null when not known. */
    public String getSource() {
        return source;
    }

    /**
     * Each subclass calls the visitor method for its own type, so handlers need no instanceof
     * checks.
     */
    public abstract <R> R accept(AgentPresenceEventVisitor<R> visitor) throws Exception;
}
