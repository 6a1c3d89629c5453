package com.syratec.gast.impl;

/**
 * Handles each kind of agent presence event.
 */
public interface AgentPresenceEventVisitor<R> {

    /**
     * The return value is what accept returns; exceptions from a visit pass out of accept as is.
     */
    R visit(AgentPresenceCreated event) throws Exception;

    R visit(AgentPresenceUpdated event) throws Exception;

    R visit(AgentPresenceRemoved event) throws Exception;
}
