/*
 * Agent event of type 6 whose second object id records readiness: 1 for ready, 2 for not ready.
 */
package com.syratec.inf.interfaces;

public class AgentActiveEventValue extends AgentEventValue {
    public final static long READY = 1;
    public final static long NOT_READY = 2;

    public AgentActiveEventValue(long userId, boolean ready, long domainId) {
        super(userId, domainId);
        object2Id = ready ? READY : NOT_READY;
        eventType = 6;
    }
}
