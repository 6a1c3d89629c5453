/*
 * Receives call tasks; transferred calls also carry a transfer call id.
 */
package com.syratec.cc.campaign.interfaces;

import com.syratec.cc.cm.CallTask;

public interface IncomingTaskHandler {

    void handleTransferCallTask(CallTask call, Long transferCallId);

    void handleIncomingCallTask(CallTask call);
}
