/*
 * Builds a campaign event logger from a manager and that manager's call center service.
 */
package com.syratec.cc.campaign.impl.cc.eventlogger;

import com.syratec.cc.campaign.common.CampaignMgr;

final class EventLoggerFactory {

    static BaseCampaignEventLogger create(final CampaignMgr mgr) {
        return new BaseCampaignEventLogger(mgr.getCallCenterService(), mgr);
    }

}
