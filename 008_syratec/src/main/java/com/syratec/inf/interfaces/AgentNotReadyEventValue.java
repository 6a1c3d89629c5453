/*
 * Not-ready event, type 15, carrying the reason id as its second object id together with the given
 * timestamp.
 */
package com.syratec.inf.interfaces;

public final class AgentNotReadyEventValue extends AgentEventValue {
    public AgentNotReadyEventValue(long userId, long domainId, long reasonId, long timestamp) {
        super(userId, domainId);
        setEventType(15);
        setObject2Id(reasonId);
        setTimestamp(timestamp);
    }
}
