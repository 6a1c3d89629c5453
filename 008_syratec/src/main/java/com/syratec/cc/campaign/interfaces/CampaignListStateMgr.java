/*
 * Persists and reloads the cycle time of campaign lists, and resets every list state.
 */
package com.syratec.cc.campaign.interfaces;

import java.util.List;

public interface CampaignListStateMgr {

   void resetAllListStates();

   void saveCycleTimeToDb(List<? extends CampaignListState> campaignLists, long campaignId);

   void loadCycleTimeFromDb(List<? extends CampaignListState> campaignLists);
}
