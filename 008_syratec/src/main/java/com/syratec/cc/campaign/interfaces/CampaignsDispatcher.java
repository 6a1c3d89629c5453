/*
 * Controls campaign starting through a BaseOutboundCampaignMgr, using a batch size and an idle
 * interval in seconds, together with prioritization toggling, stopping, suspending or resuming all
 * campaigns, and activation, some of these after a delay.
 */
package com.syratec.cc.campaign.interfaces;

import com.syratec.cc.campaign.common.BaseOutboundCampaignMgr;

public interface CampaignsDispatcher {

   int MAX_START_CAMPAIGNS_COUNT = 1000;

   void shutdown();

   void start(BaseOutboundCampaignMgr campaignStarter, int startBatchSize, int startIdleIntervalInSeconds);

   void updateCampaignPrioritization(BaseOutboundCampaignMgr campaignStarter, int startBatchSize,
         int startIdleIntervalInSeconds);

   void enablePrioritization(boolean value, boolean dropCache);

   void stop(BaseOutboundCampaignMgr campaignStarter);

   void suspendAll();

   void unSuspendAll();

   void unSuspendAll(long delay);

   void activate();

   void activateAfter(long delay);
}
