/*
 * Listener that receives CampaignStateNotification events through the generic StateListener.
 */
package com.syratec.cc.campaign.interfaces;

import com.syratec.cc.campaign.utils.StateListener;

public interface CampaignsStateListener
   extends StateListener<CampaignStateNotification> {

}
