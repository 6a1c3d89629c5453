/*
 * Describes a campaign's own state with four fields: create time, state, consideration time and
 * state change time, under ids 1 to 4.
 */
package com.syratec.cc.campaign.tables;

import com.syratec.cc.campaign.interfaces.StateTable;

public class CampaignStateTable extends BaseStateTable {
    public static final long CREATE_TIME = 1;
    public static final long STATE = 2;
    public static final long CONSIDERATION_TIME = 3;
    public static final long STATE_CHANGE_TIME = 4;
    public CampaignStateTable() {
        setFields(
                new FieldImpl(CREATE_TIME, "create_time", Type.EPOCHSECONDS),
                new FieldImpl(STATE, "state", Type.INT),
                new FieldImpl(CONSIDERATION_TIME, "consideration_time", Type.EPOCHSECONDS),
                new FieldImpl(STATE_CHANGE_TIME, "state_change_time", Type.EPOCHSECONDS)
        );
    }

    @Override
    public String getName(long campaignId) {
        // For campaign 7 this gives "pd_campaign_7_state", which differs from the number-state
        // table name only in its suffix.
        return "pd_campaign_" + campaignId + "_state";
    }
}
