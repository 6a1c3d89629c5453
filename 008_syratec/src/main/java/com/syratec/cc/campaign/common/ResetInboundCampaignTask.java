/*
 * Resets an inbound campaign: while holding the campaign lock it clears the system message and
 * resets the campaign's statistics. Success and failure need no follow-up.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.interfaces.IllegalCampaignStateException;

final class ResetInboundCampaignTask extends AbstractResetCampaignTask<InboundCampaignMgr> {

    
    ResetInboundCampaignTask(InboundCampaignMgr cmpMgr) {
        super(cmpMgr);
    }

    @Override
    protected void doWork() {
        // The finally releases the lock even when the statistics reset throws.
        cmpMgr.getLock().lock();
        try {
            cmpMgr.updateSysMsg("");
            cmpMgr.getCallCenterService().getStatsManager().resetCampaignStatistics(cmpMgr.getCampaignId());
        } finally {
            cmpMgr.getLock().unlock();
        }

    }

    @Override
    protected void onCompleted() {
    }

    @Override
    protected void onFailed() {
    }

    @Override
    public String toString() {
        return "Reset campaign " + cmpMgr.campaignId;
    }
    
    static void execute(InboundCampaignMgr cmpMgr) throws IllegalCampaignStateException {
        new ResetInboundCampaignTask(cmpMgr).execute();
    }
    
}
