/*
 * Dialer for auto-dial campaigns. The calls to create equal the campaign's free lines, but are 0
 * while the agent count from AutoDialCampaignMgr is not positive, in which case WAITING_FOR_AGENTS
 * is registered. Each dialed record runs as an OutgoingCampaignCallExecutor on the scheduled pool.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.interfaces.DialedRecord;
import com.syratec.cc.campaign.interfaces.outbound.OutboundStatus;

public class AutoDialer extends Dialer {

    public AutoDialer(BaseOutboundCampaignMgr campMgr) {
        super(campMgr);
    }

    protected int getCallsToCreate() {
        // The cast requires the manager to be an AutoDialCampaignMgr; any other type throws
        // ClassCastException.
        AutoDialCampaignMgr autoDialCampaignMgr = (AutoDialCampaignMgr) this.cm;
        int agents = autoDialCampaignMgr.getAgentsForCalls();
        if (agents <= 0) {
            logger.debug("Doesn't meet criteria - no agents available to dial");
            cm.registryOutboundStatus(OutboundStatus.WAITING_FOR_AGENTS);
            return 0;
        }
        cm.unregistryOutboundStatus(OutboundStatus.WAITING_FOR_AGENTS);
        return cm.getCampaignLines().getAvailable();
    }

    protected OutgoingCampaignTaskExecutor createTask(DialedRecord call) throws Exception {
        return new OutgoingCampaignCallExecutor<>(cm, call, paData, cm.getCampaignController().getScheduledThreadPool());
    }

    public String toString() {
        return "{AutoDialer}";
    }

}
