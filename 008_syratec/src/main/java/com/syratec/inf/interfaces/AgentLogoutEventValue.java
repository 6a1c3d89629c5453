/*
 * Logout event, type 2, carrying the logout reason id as its second object id.
 */
package com.syratec.inf.interfaces;

public class AgentLogoutEventValue extends AgentEventValue {
     public AgentLogoutEventValue(long userId, long domainId, long reasonId) {
        super(userId, domainId);
        setEventType(2);
        setObject2Id(reasonId);
    }
}
