package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.MakeCallReason;
import com.syratec.cc.ui.agent.model.command.ErrorCause;

/** Told of the failures of the task manager's own requests. */
public interface CallErrorListener {

    /**
     * Gets the arguments of the failed request, together with the cause and the exception behind
     * it.
     */
    void makeCallError(Address address, long campaignId, MakeCallReason makeCallReason, ErrorCause cause, Throwable details);

    void callTransferRingTimeout(ErrorCause error, Throwable details);
}
