package com.syratec.cc.campaign.impl.switchover.interfaces;

/**
 * The NLM comprises different sort of workload management tools (M2P, P2M,
 * Proxing). These tools work for different states of the campaign (i.e. Maker,
 * Proxing, Listening). The switchoverController chooses what kind of tools must
 * be used correspondingly the campaign state and the campaign data. Another
 * responsibility of the controller is changing campaign state and the campaign
 * data in accordance with the given campaign state and the given campaign data.
 */
public interface CampaignSwithoverController {
    /**
     * Identifies the campaign this controller works for; the handlers returned below act on that
     * campaign only.
     */
    long getCampaignId();

    M2PHandler getM2PHandler();

    P2MHandler getP2MHandler();
}
