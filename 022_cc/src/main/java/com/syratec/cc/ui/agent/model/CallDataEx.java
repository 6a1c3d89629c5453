package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.CallLegAddress;

/** The data of a call of the agent's own (a parked call, a conference party). */
public interface CallDataEx extends CallData {

    CallLegAddress getAddress();

    String getNumber();

    /**
     * Call parties always report true.
     */
    boolean isWorksheetFinished();
}
