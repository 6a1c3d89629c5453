package com.syratec.cc.interfaces;

/**
 * Told when the domain's campaign performance settings change.
 */
public interface CampaignPerformanceStatsPropsListener {

    /**
     * Receives the settings as they are after the change.
     */
    void onCampaignPerformanceStatsPropsChange(CampaignPerformanceStatsProps props);
}
