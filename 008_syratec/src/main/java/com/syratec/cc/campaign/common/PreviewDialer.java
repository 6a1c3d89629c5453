/*
 * Dialer that creates an OutboundPreviewExecutor for each record and gives it new PA call data
 * stamped with the current time. It overrides acquireTicket to return at once without waiting.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.campaign.interfaces.DialedRecord;

public class PreviewDialer extends Dialer {

    PreviewDialer(OutboundCampaignMgr cm) {
        super(cm);
    }

    @Override
    protected void acquireTicket() throws InterruptedException {
        //do nothing
    }

    @Override
    protected OutgoingCampaignTaskExecutor createTask(DialedRecord dialedRecord) throws Exception {
        OutboundPreviewExecutor task = new OutboundPreviewExecutor((OutboundCampaignMgr) cm, dialedRecord);
        task.setPACallData(paData.getNewCallData(System.currentTimeMillis()));
        return task;
    }


    public String toString() {
        return "{PreviewDialer}";
    }
}
