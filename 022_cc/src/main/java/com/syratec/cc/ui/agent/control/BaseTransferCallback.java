package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.ui.agent.AgentCallback;

import javax.swing.JButton;

/**
 * Implements simple methods of a transfer callback.
 */

abstract class BaseTransferCallback implements TransferCallback {

    private final AgentCallback agentCallback;
    private final JButton dialpadButton;
    private final TransferDispositionProvider dispositionProvider;

    protected BaseTransferCallback(AgentCallback agentCallback, TransferDispositionProvider dispositionProvider, JButton dialpadButton) {
        this.agentCallback = agentCallback;
        this.dispositionProvider = dispositionProvider;
        this.dialpadButton = dialpadButton;
    }
    
    /** Returns the agent callback. */

    @Override
    public AgentCallback getAgentCallback() {
        return agentCallback;
    }

    /** Returns the disposition provider. */

    @Override
    public TransferDispositionProvider getDispositionProvider() {
        return dispositionProvider;
    }

    /** Returns the dialpad button. */

    @Override
    public JButton createDialpadButton() {
        // The same button instance passed to the constructor is returned on every call; no new
        // button is created.
        return dialpadButton;
    }

    /** Read-only when a default address is set. */

    @Override
    public boolean isReadOnly() {
        // Subclasses that override getDefaultAddress with a non-null value become read-only
        // automatically.
        return getDefaultAddress() != null;
    }

    /** Returns null since no address is specified. */

    @Override
    public Address getDefaultAddress() {
        // The base default is null, so isReadOnly() returns false unless a subclass overrides
        // this.
        return null;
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
