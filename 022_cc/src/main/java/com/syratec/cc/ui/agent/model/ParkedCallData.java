package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CallLegAddress;

/** The data of a call the server told about (a parked or a queued call). */
class ParkedCallData implements CallDataEx {

    private final CallInfo info;

    ParkedCallData(CallInfo info) {
        this.info = info;
    }

    public CallData getCallData() {
        return this;
    }

    public String getCallSessionId() {
        return info.getCallSessionId();
    }

    public String getCustomerTitle() {
        return CallInfo.getCustomerTitle(info);
    }

    public Long getCampaignId() {
        return info.getCampaignId();
    }

    /** The server tells no leg address with its lists of calls. */
    public CallLegAddress getAddress() {
        return null;
    }

    public String getNumber() {
        return CallInfo.getCustomerNumber(info);
    }

    public boolean isWorksheetFinished() {
        return info.getWorksheet() == null;
    }

    @Override
    public String toString() {
        return getCustomerTitle();
    }
}
