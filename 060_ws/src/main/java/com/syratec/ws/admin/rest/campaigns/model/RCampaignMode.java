package com.syratec.ws.admin.rest.campaigns.model;

import com.syratec.ws.admin.rest.common.api.model.DomainConvertable;

/**
 * Basic campaigns use one set of settings; advanced campaigns take theirs from a campaign profile.
 */
public enum RCampaignMode implements DomainConvertable<Integer> {
    /**
     * The domain stores the mode as this integer: BASIC 0, ADVANCED 1. Keep these numbers when
     * adding or reordering constants.
     */
    BASIC(0),
    ADVANCED(1);

    private final Integer domainValue;

    RCampaignMode(Integer domainValue) {
        this.domainValue = domainValue;
    }

    @Override
    public Integer toDomain() {
        return domainValue;
    }
}
