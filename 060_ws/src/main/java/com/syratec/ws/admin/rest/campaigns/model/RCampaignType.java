package com.syratec.ws.admin.rest.campaigns.model;

import com.syratec.util.FlagsUtil;

/**
 * The type of a campaign, held in its flags: bit 19 inbound, 27 outbound, 28 autodial.
 */
public enum RCampaignType {
    INBOUND(19),
    OUTBOUND(27),
    AUTODIAL(28);

    private final int flag;

    RCampaignType(int flag) {
        this.flag = flag;
    }

    /** The type whose bit is set in the flags; null when none is. */
    public static RCampaignType fromDomainFlags(long flags) {
        // Types are tested in declaration order. If several bits are set, the first of INBOUND,
        // OUTBOUND and AUTODIAL wins.
        for (RCampaignType type : values()) {
            if (FlagsUtil.isSet(flags, type.flag)) {
                return type;
            }
        }
        return null;
    }
}
