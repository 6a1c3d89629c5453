/*
 * Login event, type 1, stamped with the given time and carrying the agent application type's id as
 * its third object id.
 */
package com.syratec.inf.interfaces;

public final class AgentLoginEventValue extends AgentEventValue {
    public AgentLoginEventValue(long userId, long domainId, long timestamp, AgentApplicationType agentApplicationType) {
        super(userId, domainId);
        setEventType(1);
        setTimestamp(timestamp);
        setObject3Id(agentApplicationType.getId());
    }
}
