/*
 * A record queue that can also be told to remove a given set of campaign lists.
 */
package com.syratec.cc.campaign.nlm.queues;

import com.syratec.cc.campaign.interfaces.CampaignListState;

import java.util.List;

public interface CampaignListOrientedQueue<T> extends Queue<T> {

	void removeCampaignLists(List<CampaignListState> lists);
}
