/*
 * Dialer that, for each record, builds an OutgoingCampaignCallExecutor, which dials at once and
 * runs its deferred steps on the campaign controller's scheduled thread pool.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.interfaces.DialedRecord;

public class PredictiveDialer extends Dialer {

    PredictiveDialer(OutboundCampaignMgr cm) {
        super(cm);
    }

    @Override
    protected OutgoingCampaignTaskExecutor createTask(DialedRecord dialedRecord) throws Exception {
        return new OutgoingCampaignCallExecutor<>(cm, dialedRecord, paData, cm.getCampaignController().getScheduledThreadPool());
    }

    public String toString() {
        return "{PredictiveDialer }";
    }
}
