package com.syratec.ws.admin.rest.campaigns.model;

import com.syratec.cc.interfaces.CampaignListDialingMode;

/**
 * In which order a dialing campaign dials the records of its lists (bits 60 and 61 of the campaign
 * flags).
 */
public enum RListDialingMode {
    LIST_PENETRATION(CampaignListDialingMode.LIST_PENESTRATION),
    VERTICAL_DIALING(CampaignListDialingMode.VERTICAL_DIALING),
    EXTENDED_STRATEGY(CampaignListDialingMode.EXTENDED_STRATEGY);

    /**
     * This enum is not DomainConvertable because the mode lives in flag bits. It is read from and
     * written into the whole flags value.
     */
    private final CampaignListDialingMode domainValue;

    RListDialingMode(CampaignListDialingMode domainValue) {
        this.domainValue = domainValue;
    }

    /**
     * Returns the list dialing mode held in the flags. A mode with no constant here, including
     * null, reads as LIST_PENETRATION.
     */
    public static RListDialingMode fromDomainFlags(long flags) {
        CampaignListDialingMode mode = CampaignListDialingMode.getListDialingMode(flags);
        for (RListDialingMode value : values()) {
            if (value.domainValue == mode) {
                return value;
            }
        }
        return LIST_PENETRATION;
    }

    /** The flags with their list dialing mode replaced by this one. */
    public long mergeWithDomainFlags(long flags) {
        return CampaignListDialingMode.setFlags(flags, domainValue);
    }
}
