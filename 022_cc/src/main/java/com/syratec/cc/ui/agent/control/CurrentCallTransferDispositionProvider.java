/*
 * Decides which disposition options the transfer dialog offers for a live call. It uses the same
 * rule as the transfer callback: a task with a preview session id gets campaign flag 1 and no DNC,
 * recycle or no-disposition option. The agent callback is handed to the base class, which is how
 * the DNC permission is read. The campaign id is read from the task info on every call.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.model.CallTaskInfo;

class CurrentCallTransferDispositionProvider extends BaseTransferDispositionProvider {
    /**
     * Held so getCampaignId reads the current value instead of one copied at construction.
     */
    private final CallTaskInfo callTaskInfo;
    private final boolean canAddDNC;
    private final boolean canRecycle;
    private final boolean canSetNoDisposition;
    private final int campaignDispositionFlag;

    public CurrentCallTransferDispositionProvider(CallTaskInfo callTaskInfo, AgentCallback agentCallback)
    {
        super(agentCallback);
        this.callTaskInfo = callTaskInfo;
        // The flags are fixed here and do not change if the task info gains or loses a preview
        // session id later.
        if (callTaskInfo.getPreviewSessionId() == null) {
            campaignDispositionFlag = 0;
            canAddDNC = getAgentCallback().getPermissions().canAddDNC();
            canRecycle = callTaskInfo.canRecycle();
            canSetNoDisposition = true;
        } else {
            campaignDispositionFlag = 1;
            canAddDNC = false;
            canRecycle = false;
            canSetNoDisposition = false;
        }
    }

    @Override
    protected boolean canAddDNC() {
        return canAddDNC;
    }

    @Override
    protected boolean canRecycle() {
        return canRecycle;
    }

    @Override
    protected boolean canSetNoDisposition() {
        return canSetNoDisposition;
    }

    @Override
    protected long getCampaignId() {
        return callTaskInfo.getCampaignId();
    }

    @Override
    protected int getCampaignDispositionFlag() {
        return campaignDispositionFlag;
    }
}
