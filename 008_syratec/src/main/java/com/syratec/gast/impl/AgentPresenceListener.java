package com.syratec.gast.impl;

/**
 * Told of agent presence events.
 */
public interface AgentPresenceListener {

    <T extends AgentPresenceEvent<T>> void handle(AgentPresenceEvent<T> event);
}
