package com.syratec.cc.ui.control.campaign;

/** The application side of resetting a campaign. */
public interface ResetCampaignCallback extends CampaignCallback {

    /**
     * Called with the campaign locked by the task; exceptions are shown to the user.
     */
    void resetCampaign() throws Exception;
}
