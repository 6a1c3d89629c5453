package com.syratec.cc.campaign.impl.cc.interfaces;

/**
 * Listener, that reports about changes of campaign controllers.
 */
public interface CampaignControllerListener {
    /**
     * Receives the id of the campaign that was forced to stop.
     */
    void onForceToStoppedCampaign(long campaignId);
    /**
     * Called before start; onStarted follows once starting is done.
     */
    void onBeforeStart();
    void onStarted();
}
