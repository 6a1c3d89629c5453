package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CallLegAddress;

/** The data of a call the server told about (a parked or a queued call). */
class ParkedCallData implements CallDataEx {

    private final CallInfo info;
    private final CallLegAddress address;

    /** A call of the server's lists: its party is the customer's number. */
    ParkedCallData(CallInfo info) {
        // The party address is built from the customer's number, the same number that getNumber
        // returns.
        this(info, CallLegAddress.createNetworkAddress(CallInfo.getCustomerNumber(info)));
    }

    ParkedCallData(CallInfo info, CallLegAddress address) {
        this.info = info;
        this.address = address;
    }

    /**
     * The data is its own call data, so a holder may take it in either role.
     */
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

    public CallLegAddress getAddress() {
        return address;
    }

    public String getNumber() {
        return CallInfo.getCustomerNumber(info);
    }

    /**
     * The worksheet counts as finished once the server's call information holds none.
     */
    public boolean isWorksheetFinished() {
        return info.getWorksheet() == null;
    }

    @Override
    public String toString() {
        return getCustomerTitle();
    }
}
