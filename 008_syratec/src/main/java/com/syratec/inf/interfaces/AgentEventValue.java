/*
 * Base for agent events: a user event that also records the domain id.
 */
package com.syratec.inf.interfaces;

public class AgentEventValue extends UserEventValue {

    public AgentEventValue(long userId, long domainId) {
        super(userId);
        this.domainId = domainId;
    }

}
