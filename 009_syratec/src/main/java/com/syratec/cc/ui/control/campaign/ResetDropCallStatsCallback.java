package com.syratec.cc.ui.control.campaign;

/** The application side of resetting a campaign's dropped call (abandon rate) statistics. */
public interface ResetDropCallStatsCallback extends CampaignCallback {

    /**
     * Called only when the state is not running and the user confirmed.
     */
    void resetDropCallStats() throws Exception;
}
