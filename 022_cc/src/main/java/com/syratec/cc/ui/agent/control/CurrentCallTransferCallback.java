/*
 * Adapts one live call task to the transfer dialog's callback contract: queries, transfer requests
 * and record edits go to the task, while worksheet checks, the default address and the dialpad
 * button come from a supplied DataSource. At construction it registers a task listener that turns
 * call events into TransferListener notifications. closed() must be called to unregister it.
 * Disposition permissions are fixed once, from whether the task has a preview session id.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.model.AgentTask;
import com.syratec.cc.ui.agent.model.CallTask;
import com.syratec.cc.ui.agent.model.CallTaskInfo;
import com.syratec.cc.ui.agent.model.CallTaskListener;
import com.syratec.cc.ui.agent.model.CallTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.util.Logger;

import java.awt.Component;

import javax.swing.JButton;

class CurrentCallTransferCallback extends BaseTransferCallback {
    private static final Logger LOG = new Logger(CurrentCallTransferCallback.class);

    private final CallTask callTask;
    private final DataSource dataSource;

    /**
     * Added to the task in the constructor and removed in closed(); until closed() runs, the task
     * holds a reference to this callback.
     */
    private final CallTaskListener agentCallListener = new AgentCallListenerImpl();

    private final int campaignDispositionFlag;
    private final boolean canAddDNC;
    private final boolean canRecycle;
    private final boolean canSetNoDisposition;

    /**
     * Set after construction through setListener; call events that arrive while it is null are
     * dropped.
     */
    private TransferListener listener;

    public CurrentCallTransferCallback(CallTask callTask, DataSource dataSource) {
        super(dataSource.getCallback(),
            new CurrentCallTransferDispositionProvider(callTask.getTaskInfo(), dataSource.getCallback()),
            dataSource.createDialpadButton());
        LOG.entering("<init>");
        this.callTask = callTask;
        this.dataSource = dataSource;
        // The listener is registered before the permission flags are set, so the task can call it
        // while the constructor is still running.
        callTask.addListener(agentCallListener);

        CallTaskInfo callTaskInfo = callTask.getTaskInfo();
        // A task with a preview session id gets flag 1 and no DNC, recycle or no-disposition
        // option. Any other task gets flag 0, with DNC and recycle taken from agent permissions
        // and task info.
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
    public boolean canWarm() {
        return true;
    }

    @Override
    public boolean isParkedCall() {
        return false;
    }

    @Override
    public boolean isInternalCall() {
        return callTask.getTaskInfo().isInternal();
    }

    @Override
    public String getParkedCallSessionId() {
        return callTask.getTaskInfo().getCallSessionId();
    }

    @Override
    public boolean isOriginalCallConnected() {
        return callTask.callState().callConnected();
    }

    @Override
    public void requestIfWorksheetFinishedOrAbsent(RequestListener<Boolean> listener) {
        // Answers at once on the calling thread by asking the data source; no request goes to the
        // task.
        listener.done(dataSource.isWorksheetFinishedOrAbsent());
    }

    @Override
    public void beginTwoPhaseTransfer(Address address, int timeout, long dispositionId, long dispositionTimeout, RequestListener<?> listener) {
        callTask.beginTwoPhaseTransfer(address, timeout, dispositionId, dispositionTimeout, listener);
    }

    @Override
    public void beginOnePhaseTransfer(Address address, int timeout, long dispositionId, long dispositionTimeout, RequestListener<Object> listener) {
        // If the data source does not confirm the worksheet cancel, nothing is sent and the
        // listener is never called.
        if (dataSource.cancelWorksheetIfConfirmed()) {
            callTask.beginOnePhaseTransfer(address, timeout, dispositionId, dispositionTimeout, listener);
        }
    }

    @Override
    public boolean completeTwoPhaseTransfer(long dispositionId, long dispositionTimeout, RequestListener<?> listener) {
        // The result reports whether the completion was sent: false means the worksheet cancel was
        // declined and the consult leg is left as it was.
        if (dataSource.cancelWorksheetIfConfirmed()) {
            callTask.completeTwoPhaseTransfer(dispositionId, dispositionTimeout, listener);
            return true;
        }
        return false;
    }

    @Override
    public void cancelTwoPhaseTransfer() {
        callTask.cancelTwoPhaseTransfer();
    }

    @Override
    public void closed() {
        // Must be called when the dialog closes so the task stops sending events here.
        callTask.removeListener(agentCallListener);
    }

    @Override
    public void obsoleteRecord(Component parent) {
        // With no CRM record on the task there is nothing to obsolete, so it returns without
        // prompting.
        if (callTask.getCRMRecordID() == null) {
            return;
        }

        AgentUtils.obsoleteCrmRecord(parent, callTask.getCRMRecordID(), getAgentCallback().getCRMManager());
    }

    @Override
    public void setCRMRecord(CRMRecordValue crmRecord) {
        // LEAVE_LOADED is passed on to the task with the new record.
        callTask.setCRMRecord(crmRecord, AgentTask.SetCRMRecordOption.LEAVE_LOADED);
    }

    @Override
    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    @Override
    public Address getDefaultAddress() {
        return dataSource.getDefaultAddress();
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
        return callTask.getTaskInfo().getCampaignId();
    }

    @Override
    protected int getCampaignDispositionFlag() {
        return campaignDispositionFlag;
    }

    /**
     * Supplies the UI-side parts of the transfer: the agent callback, a dialpad button, the
     * default address and the worksheet checks that gate transfer requests.
     */
    interface DataSource {
        AgentCallback getCallback();
        JButton createDialpadButton();
        Address getDefaultAddress();
        boolean isWorksheetFinishedOrAbsent();
        boolean cancelWorksheetIfConfirmed();
    }

    private class AgentCallListenerImpl extends CallTaskListenerAdapter {
        @Override
        public void callDisconnected(CallTask callTask)
        {
            LOG.entering("callDisconnected", callTask);
            if (listener != null) {
                TransferListener.TransferDisconnectReason disconnectReason;
                // Only two disconnect reasons are mapped. WRAP_UP means the agent ended the call;
                // REMOTE_DISCONNECT means the other party did.
                switch (callTask.getDisconnectReason())
                {
                    case WRAP_UP:
                        disconnectReason = TransferListener.TransferDisconnectReason.AGENT;
                        break;
                    case REMOTE_DISCONNECT:
                        disconnectReason = TransferListener.TransferDisconnectReason.REMOTE_DISCONNECTED;
                        break;
                    default:
                        // Any other disconnect reason throws on the task's event thread instead of
                        // notifying the listener.
                        throw new IllegalStateException();
                }
                listener.callDisconnected(disconnectReason);
            }
        }

        @Override
        public void callEnded(CallTask task) {
            LOG.entering("callEnded", callTask);
            if (listener != null) {
                listener.callEnded();
            }
        }

        @Override
        public void consultCallDisconnected(CallTask callTask) {
            LOG.entering("consultCallDisconnected", callTask);
            if (listener != null) {
                listener.consultCallDisconnected();
            }
        }
    }
}
