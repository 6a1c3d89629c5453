package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.CampaignStatsValue;

/**
 * Told when a campaign's statistics change.
 */
public interface CampaignStatsListener {

    /**
     * @param stats a copy of the campaign's current statistics
     */
    void onCampaignStatsChanged(CampaignStatsValue stats);
}
