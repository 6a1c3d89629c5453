/*
 * Writes campaign events to the call center event log, tagging each entry with the CAMPAIGN source
 * and the manager's campaign id; callers give a short message and a details text.
 */
package com.syratec.cc.campaign.impl.cc.eventlogger;

import com.syratec.cc.campaign.common.CampaignMgr;
import com.syratec.cc.eventLog.EventLogger;
import com.syratec.cc.spi.CallCenterService;

/**
 * Base logger for campaigns. Writes campaign events into the call center event log.
 */
public final class BaseCampaignEventLogger {

    private final CampaignMgr mgr;
    private final CallCenterService ccs;

    /**
     * Package-private, so instances come from the factory, which passes the manager's own call
     * center service.
     */
    BaseCampaignEventLogger(final CallCenterService ccs, final CampaignMgr mgr) {
        this.ccs = ccs;
        this.mgr = mgr;
    }

    String getCampaignName() {
        return this.mgr.getCampaignName();
    }

    public void logEvent(final String message, final String details) {
        ccs.getEventLogger().log(EventLogger.Source.CAMPAIGN, mgr.getCampaignId(), message, details);
    }
}
