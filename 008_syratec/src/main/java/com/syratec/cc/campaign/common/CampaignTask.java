/*
 * Declares a campaign-bound task with an id, callbacks for creation and agent assignment, abnormal
 * completion and cancellation.
 */
package com.syratec.cc.campaign.common;

public interface CampaignTask <T extends CampaignMgr<? extends CampaignTask <T>>>
{
    public String getId();

    public T getCampaign();

    void onCreated();

    void onAssignedToAgent(Long agentId);

    void abnormallyComplete(long reason);

    void cancel();
}
