/*
 * Gives the REST names for the outbound dialing modes, each bound to a domain dialing mode. The
 * mode is read from, and written into, the campaign flag word through CampaignAttributes.
 */
package com.syratec.ws.admin.rest.campaigns.model;

import com.syratec.cc.interfaces.CampaignAttributes;

/**
 * How an outbound campaign dials (bits 34 and 38 of the campaign flags).
 */
public enum RCampaignDialingMode {
    PREDICTIVE(CampaignAttributes.DialingMode.PREDICTIVE),
    PREVIEW(CampaignAttributes.DialingMode.PREVIEW),
    PROGRESSIVE(CampaignAttributes.DialingMode.PROGRESSIVE),
    POWER(CampaignAttributes.DialingMode.POWER);

    private final CampaignAttributes.DialingMode domainValue;

    RCampaignDialingMode(CampaignAttributes.DialingMode domainValue) {
        this.domainValue = domainValue;
    }

    /**
     * The constant is found by identity comparison with the mode decoded from the flags; a decoded
     * mode that no constant matches gives PREDICTIVE.
     */
    public static RCampaignDialingMode fromDomainFlags(long flags) {
        CampaignAttributes.DialingMode mode = CampaignAttributes.DialingMode.getDialingMode(flags);
        for (RCampaignDialingMode value : values()) {
            if (value.domainValue == mode) {
                return value;
            }
        }
        return PREDICTIVE;
    }

    /** The flags with their dialing mode replaced by this one. */
    public long mergeWithDomainFlags(long flags) {
        // The flags are passed in so that only the dialing-mode bits are replaced and the other
        // bits keep their values.
        return CampaignAttributes.DialingMode.setFlags(flags, domainValue);
    }
}
