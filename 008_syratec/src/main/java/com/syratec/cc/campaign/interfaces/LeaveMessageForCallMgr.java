package com.syratec.cc.campaign.interfaces;

import com.syratec.cc.campaign.DispositionSetterData;
import com.syratec.cc.interfaces.Call;

/**
 * Single-method callback that leaves a recorded message on a call.
 */
public interface LeaveMessageForCallMgr {

    /**
     * Leave a recording message for the given call.
     */
    void leaveMessage(Call call, DispositionSetterData dispositionSetterData);
}
