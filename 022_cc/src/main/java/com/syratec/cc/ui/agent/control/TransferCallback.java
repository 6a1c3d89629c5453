/*
 * Gives a transfer dialog everything it needs from the call being transferred. It answers state
 * queries (parked, read-only, internal, warm transfer allowed, original call connected), supplies
 * the default address and a disposition provider, and issues one-phase or two-phase transfer
 * requests that carry a disposition id and timeout and report back through RequestListener
 * callbacks. A two-phase transfer is begun and then completed or cancelled; setListener registers
 * who receives disconnect events.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.awt.Component;

import javax.swing.JButton;

interface TransferCallback {

    public AgentCallback getAgentCallback();

    public TransferDispositionProvider getDispositionProvider();

    public boolean canWarm();

    public boolean isParkedCall();
    
    public boolean isReadOnly();
    
    public boolean isInternalCall();

    public Address getDefaultAddress();

    public String getParkedCallSessionId();

    public boolean isOriginalCallConnected();

    public void requestIfWorksheetFinishedOrAbsent(RequestListener<Boolean> callback);

    public void beginOnePhaseTransfer(Address address, int transferType, long dispositionId, long dispositionTimeout, RequestListener<Object> callback);

    public void beginTwoPhaseTransfer(Address address, int transferType, long dispositionId, long dispositionTimeout, RequestListener<?> callback);

    public boolean completeTwoPhaseTransfer(long dispositionId, long dispositionTimeout, RequestListener<?> callback);

    public void cancelTwoPhaseTransfer();

    public void closed();

    public void obsoleteRecord(Component component);

    public void setListener(TransferListener listener);

    public void setCRMRecord(CRMRecordValue record);

    public JButton createDialpadButton();
}
