package com.syratec.cc.campaign.common;

import com.syratec.cc.interfaces.CampaignException;
import com.syratec.cc.interfaces.IllegalCampaignStateException;
import com.syratec.cc.interfaces.PDCampaignValue;

public interface CampaignService
{
    /**
     * Attempts to start the campaign.
     *
     * @throws IllegalCampaignStateException if campaign is running, stopping or resetting
     * @throws CampaignException             for various reasons
     */
    void start(PDCampaignValue campaignValue, boolean canRunWithErrors, boolean isDomainDeploying) throws CampaignException, IllegalCampaignStateException;

    /**
     * Attempts to stop the campaign.
     *
     * @throws IllegalCampaignStateException if campaign is in new, stopping, ended or resetting state
     */
    void stop(boolean force, boolean isShutdown, int forceStopDisposition) throws IllegalCampaignStateException;

    /**
     * Ends the campaign; an illegal state transition is only logged.
     */
    void end();

    /**
     * Attempts to start the resetting of the campaign.
     *
     * @throws IllegalCampaignStateException if campaign is not in new or ended state
     */
    void startReset() throws IllegalCampaignStateException;

    /**
     * Attempts to stop the resetting under way
     */
    void stopReset();

    /**
     * Notifies the campaign of the shutdown and forcibly stops it.
     * An illegal state for stopping is only logged.
     */
    void shutdown();
}
