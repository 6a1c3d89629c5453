package com.syratec.cc.ui.agent.model;

import java.util.Date;

/** A call the agent parked, with the time it was parked. */
public class ParkedCall extends StampedCallDataHolder<CallData> {

    public ParkedCall(CallDataEx callData, Date since) {
        super(callData, since);
    }

    /**
     * The id is read from the call data; the parked call keeps none of its own.
     */
    public String getCallSessionId() {
        return getCallData().getCallSessionId();
    }
}
