package com.syratec.cc.ui.control.campaign;

/** The application side of starting a campaign. */
public interface StartCampaignCallback extends CampaignCallback {

    /** Starts the campaign with the given campaign flags. */
    void startCampaign(long flags) throws Exception;
}
