package com.syratec.ws.admin.rest.campaigns.model;

import com.syratec.ws.admin.rest.common.api.model.DomainConvertable;

/**
 * The run state of a campaign (read only).
 */
public enum RCampaignState implements DomainConvertable<Integer> {
    /**
     * The domain numbers do not follow declaration order: STARTING is 3, after STOPPING. Keep each
     * number when adding states.
     */
    NOT_RUNNING(0),
    RUNNING(1),
    STOPPING(2),
    STARTING(3),
    RESETTING(4);

    private final Integer domainValue;

    RCampaignState(Integer domainValue) {
        this.domainValue = domainValue;
    }

    @Override
    public Integer toDomain() {
        return domainValue;
    }
}
