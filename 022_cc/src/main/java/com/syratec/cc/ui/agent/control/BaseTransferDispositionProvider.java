package com.syratec.cc.ui.agent.control;

import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.model.CampaignDispositionHolder;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.cc.ui.common.DispositionUtils;

import java.util.Collection;

/**
 * Implements some of the methods of TransferDispositionProvider.
 */

abstract class BaseTransferDispositionProvider implements TransferDispositionProvider {

    private final AgentCallback agentCallback;

    protected BaseTransferDispositionProvider(AgentCallback agentCallback) {
        this.agentCallback = agentCallback;
    }

    /** Returns the standard dispositions. */

    @Override
    public Collection<Long> getStandardDispositionIds() {
        // The three permission flags from the subclass decide which standard transfer dispositions
        // are offered.
        return DispositionUtils.getTransferStandardDispositionIds(canAddDNC(), canRecycle(), canSetNoDisposition());
    }

    /** Requests the campaign's disposition holder. */

    @Override
    public void requestDispositionHolder(RequestListener<CampaignDispositionHolder> listener) {
        // The campaign ID and flag come from the subclass; the listener receives the result of the
        // request.
        getAgentCallback().getCampaignManager().requestDispositionHolder(getCampaignId(), getCampaignDispositionFlag(), listener);
    }

    /** Returns the agent callback. */

    protected final AgentCallback getAgentCallback() {
        return agentCallback;
    }

    /** Indicates whether adding to DNC is allowed. */
    
    protected abstract boolean canAddDNC();    
    
    /** Indicates whether recycling is allowed. */
    
    protected abstract boolean canRecycle();
    
    /** Indicates whether setting no disposition is allowed. */
    
    protected abstract boolean canSetNoDisposition();

    /** Returns the ID of the campaign. */
    
    protected abstract long getCampaignId();
    
    /** Returns the campaign disposition flag. */
    
    protected abstract int getCampaignDispositionFlag();

}
