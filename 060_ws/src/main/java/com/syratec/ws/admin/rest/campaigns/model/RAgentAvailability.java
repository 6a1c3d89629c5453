package com.syratec.ws.admin.rest.campaigns.model;

import com.syratec.cc.campaign.dialer.DialerOptionsBasedOnAgentAvailability;
import com.syratec.ws.admin.rest.common.api.model.DomainConvertable;

/**
 * Which agents of the skill an autodial campaign waits for before it dials.
 */
public enum RAgentAvailability implements DomainConvertable<DialerOptionsBasedOnAgentAvailability.AgentStatusForCalls> {
    READY_TO_RECEIVE_CALLS(DialerOptionsBasedOnAgentAvailability.AgentStatusForCalls.READY_TO_RECEIVE_CALLS),
    READY_TO_RECEIVE_CALLS_OR_BUSY(DialerOptionsBasedOnAgentAvailability.AgentStatusForCalls.READY_TO_RECEIVE_CALLS_OR_BUSY),
    LOGGED_IN(DialerOptionsBasedOnAgentAvailability.AgentStatusForCalls.LOGGED_IN);

    private final DialerOptionsBasedOnAgentAvailability.AgentStatusForCalls domainValue;

    RAgentAvailability(DialerOptionsBasedOnAgentAvailability.AgentStatusForCalls domainValue) {
        this.domainValue = domainValue;
    }

    /**
     * The mapping is one to one and never null, because every constant is built with a domain
     * value.
     */
    @Override
    public DialerOptionsBasedOnAgentAvailability.AgentStatusForCalls toDomain() {
        return domainValue;
    }
}
