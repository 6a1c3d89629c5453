/*
 * Declares the controller that, given a campaign id and a listener, asynchronously produces a
 * campaign state notification for that listener, on top of the generic async state-notification
 * contract.
 */
package com.syratec.cc.campaign;

import com.syratec.cc.campaign.interfaces.CampaignStateNotification;
import com.syratec.cc.campaign.interfaces.CampaignsStateListener;
import com.syratec.cc.campaign.utils.AsyncStateNotificationController;

/**
 * Controller API for processing and consuming {@link CampaignStateNotification}.
 * @see AsyncStateNotificationController
 */
public interface CampaignsStateNotificationController extends AsyncStateNotificationController<CampaignStateNotification> {
    void requestAsyncCampaignsStateNotification(long campaignId, CampaignsStateListener targetListener);
}
