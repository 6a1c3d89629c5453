/*
 * Builds the combined defaults: outbound constraints depend on the domain flag, while the autodial
 * constraints do not.
 */
package com.syratec.cc.campaign.impl.conf;

/**
 * Performs default campaign settings instantiation, tied together into domain-specificity
 */
public abstract class DefaultCampaignSettingsFactory {
    /**
     * isOfcomDomain is passed straight to the outbound factory as its isEuDomain argument.
     */
    public static DefaultCampaignSettings create(boolean isOfcomDomain) {
        DefaultOutboundSettings outbound = DefaultOutboundSettingsFactory.create(isOfcomDomain);
        DefaultAutodialSettings autodial = DefaultAutodialSettingsFactory.create();
        return new DefaultCampaignSettings(outbound, autodial);
    }
}
