/*
 * Supplies the disposition rules for transferring a parked call. Adding to DNC follows the agent's
 * permission, recycling is never allowed, leaving no disposition is allowed, and the campaign id
 * is read from the parked call's data.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.model.CallDataEx;
import com.syratec.cc.ui.agent.model.ParkedCall;

class ParkedCallTransferDispositionProvider extends BaseTransferDispositionProvider {

    private final ParkedCall call;

    public ParkedCallTransferDispositionProvider(final ParkedCall call, final AgentCallback agentCallback) {
        super(agentCallback);
        this.call = call;
    }

    @Override
    protected boolean canAddDNC() {
        return getAgentCallback().getPermissions().canAddDNC();
    }

    @Override
    protected boolean canRecycle() {
        return false;
    }

    @Override
    protected boolean canSetNoDisposition() {
        return true;
    }

    @Override
    protected long getCampaignId() {
        // The cast requires the parked call's data to be a CallDataEx.
        return ((CallDataEx) call.getCallData()).getCampaignId();
    }

    @Override
    protected int getCampaignDispositionFlag() {
        return 0;
    }
}
