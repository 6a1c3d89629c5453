/*
 * Wraps an inbound Call as a campaign task keyed by its CDR session UUID, reporting abnormal ends
 * to the call manager.
 */
package com.syratec.cc.campaign.common;

import com.syratec.cc.interfaces.Call;

public class IncomingCallTask extends IncommingTask<Call> {

    IncomingCallTask(InboundCampaignMgr cm, Call call) {
        super(cm, new CallInteraction(call), call.getCDRSession().getUUID(), cm.getCallManager()::callEndedAbnormally);
    }

}
