/*
 * Describes the per-number state of a campaign with four fields: the last disposition and its
 * time, the dial attempt count and the next dial time. Its ids start at 1001, so they stay apart
 * from CampaignStateTable's ids 1 to 4.
 */
package com.syratec.cc.campaign.tables;

import com.syratec.cc.campaign.interfaces.StateTable;

public class CampaignNumberStateTable extends BaseStateTable {
    public static final long LAST_DISPOSITION = 1001;
    public static final long LAST_DISPOSITION_TIME = 1002;
    public static final long DIAL_ATTEMPT = 1003;
    public static final long NEXT_DIAL_TIME = 1004;

    public CampaignNumberStateTable() {
        setFields(
                new FieldImpl(LAST_DISPOSITION, "last_disposition", Type.VARCHAR),
                new FieldImpl(LAST_DISPOSITION_TIME, "last_disposition_time", Type.EPOCHSECONDS),
                new FieldImpl(DIAL_ATTEMPT, "dial_attempt", Type.INT),
                new FieldImpl(NEXT_DIAL_TIME, "next_dial_time", Type.EPOCHSECONDS)
        );
    }

    @Override
    public String getName(long campaignId) {
        // For campaign 7 this gives "pd_campaign_7_number_state".
        return "pd_campaign_" + campaignId + "_number_state";
    }
}
