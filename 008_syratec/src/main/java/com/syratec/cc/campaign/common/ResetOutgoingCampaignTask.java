/*
 * Fully resets an outbound campaign, started through the static execute(). While holding the
 * campaign lock it clears the system message, resets statistics, reloads the dial profile, rewinds
 * list positions, resets the campaign state and refreshes statistics. The event listener is then
 * told whether the reset succeeded or failed.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.interfaces.IllegalCampaignStateException;

class ResetOutgoingCampaignTask extends AbstractResetCampaignTask<BaseOutboundCampaignMgr> {

    private ResetOutgoingCampaignTask(BaseOutboundCampaignMgr cmpMgr) {
        super(cmpMgr);
    }
   
    @Override
    protected void doWork() throws Exception {
        cmpMgr.getLock().lock();
        try {
            cmpMgr.updateSysMsg("");
            cmpMgr.getCallCenterService().getStatsManager().resetCampaignStatistics(cmpMgr.getCampaignId());
            // The statistics refresh comes last, after the dial profile reload and the list and
            // state resets; the finally releases the lock if any step throws.
            cmpMgr.loadDialProfile();
            cmpMgr.resetListsPosition();
            cmpMgr.numberListManager.getCampaignStateController().reset();
            cmpMgr.refreshStatistic(true);            
        } finally {
            cmpMgr.getLock().unlock();
        }
        
    }

    @Override
    protected void onCompleted() {
        // Listener errors are logged and not rethrown, here and in onFailed.
        try {
            cmpMgr.getCampaignEventListener().onResetCompleted();
        } catch (Throwable t) {
            cmpMgr.log.error("Can not log resetEvent", t);
        }
    }

    @Override
    protected void onFailed() {
        try {
            cmpMgr.getCampaignEventListener().onResetFailed();
        } catch (Throwable t) {
            cmpMgr.log.error("Can not log resetFailedEvent", t);
        }
    }
    
    public String toString() {
        return "Reset campaign " + cmpMgr.campaignId;
    }

    static void execute(BaseOutboundCampaignMgr cmpMgr) throws IllegalCampaignStateException {
        new ResetOutgoingCampaignTask(cmpMgr).execute();
    }
    
}
