/*
 * Serializable record of a call parked by an agent: session id, skill and campaign ids (boxed, so
 * they may be null), customer and parked-since time. @Data gives getters, equals, hashCode and
 * toString; all fields are final, so it generates no setters.
 */
package com.syratec.cc.interfaces.freedom.supervisor;

import lombok.Data;

import java.io.Serializable;

@Data
public class FdmParkedCall implements Serializable {

    private final long agentId;

    private final String callSessionId;

    private final Long skillId;

    private final Long campaignId;

    private final String customer;

    private final long parkedSince;

    public FdmParkedCall(long agentId, String callSessionId, Long skillId, Long campaignId, String customer, long parkedSince) {
        this.agentId = agentId;
        this.callSessionId = callSessionId;
        this.skillId = skillId;
        this.campaignId = campaignId;
        this.customer = customer;
        this.parkedSince = parkedSince;
    }
}
