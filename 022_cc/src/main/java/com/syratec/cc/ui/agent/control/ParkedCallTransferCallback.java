/*
 * Drives the transfer of a call the agent has parked, and supports only the one-phase transfer
 * path. The constructor hands the base class a disposition provider built from the same call. It
 * also registers an agent-data listener that tells the TransferListener of a remote disconnect
 * whenever the parked-call list changes and this call is no longer in it. A one-phase transfer
 * goes through the agent callback with the parked call's session id, and most failures are shown
 * to the agent in an error dialog. closed() removes the agent-data listener; the two-phase,
 * CRM-record and obsolete-record operations throw UnsupportedOperationException.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.CallLegAddressType;
import com.syratec.cc.interfaces.PDQuestionValue;
import com.syratec.cc.interfaces.WorksheetUtils;
import com.syratec.cc.objects.ObjectStorage;
import com.syratec.cc.ui.Utils;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.model.AgentData;
import com.syratec.cc.ui.agent.model.AgentDataListener;
import com.syratec.cc.ui.agent.model.AgentDataListenerAdapter;
import com.syratec.cc.ui.agent.model.CallDataEx;
import com.syratec.cc.ui.agent.model.ParkedCall;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.RequestAdapter;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.cc.ui.i18n.agent.MessageConstants;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.i18n.Translator;
import com.syratec.inf.interfaces.CRMRecordValue;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.JButton;

import org.apache.log4j.Level;

/**
 * transfer implementation for the task related to a parked call.
 */
class ParkedCallTransferCallback extends BaseTransferCallback {

    private static final Logger LOG = new Logger(ParkedCallTransferCallback.class);

    /**
     * The parked call this transfer is about; isOriginalCallConnected matches it by identity, not
     * by equality.
     */
    private final ParkedCall call;
    /**
     * Receives the disconnect notification; it stays null until setListener is called.
     */
    private TransferListener listener;

    public ParkedCallTransferCallback(final ParkedCall call, final AgentCallback callback, final JButton dialpadButton) {
        super(callback, new ParkedCallTransferDispositionProvider(call, callback), dialpadButton);
        this.call = call;
        // Every change to the parked-call list is rechecked here, so a caller who hangs up while
        // parked reaches the transfer UI as a remote disconnect.
        this.agentDataListener = new AgentDataListenerAdapter() {
            @Override
            public void parkedCallsChanged(final AgentData data) {
                if (!isOriginalCallConnected()) {
                    listener.callDisconnected(TransferListener.TransferDisconnectReason.REMOTE_DISCONNECTED);
                }
            }
        };
        // Stays registered for the lifetime of this object until closed() removes it.
        getAgentCallback().getAgentData().addListener(agentDataListener);
    }

    @Override
    public boolean canWarm() {
        return false;
    }

    @Override
    public boolean isParkedCall() {
        return true;
    }

    /**
     * The call counts as internal when its call-leg address is of the agent type, as opposed to
     * external or skills.
     */
    @Override
    public boolean isInternalCall() {
        return ((CallDataEx) call.getCallData()).getAddress().getType() == CallLegAddressType.AGENT;
    }

    @Override
    public String getParkedCallSessionId() {
        return ((CallDataEx) call.getCallData()).getCallSessionId();
    }

    @Override
    public void beginOnePhaseTransfer(final Address address,
                                      final int timeout,
                                      final long dispositionId,
                                      final long dispositionTimeout,
                                      final RequestListener<Object> listener) {
        // A successful transfer is passed on to the caller's listener. For every failure except
        // DNC_NUMBER the listener is not called and the agent sees an error dialog instead.
        getAgentCallback().transferParkedCall(getParkedCallSessionId(), address, timeout,
                dispositionId, dispositionTimeout, new RequestAdapter<Object>() {

                    @Override
                    public void done(final Object value) {
                        listener.done(value);
                    }

                    @Override
                    public void failed(final ErrorCause error, final Throwable details) {
                        // objectStr names the transfer target (a number, an agent name or skill
                        // names) and feeds both the dialog title and the permission message.
                        String objectStr;
                        String descr;
                        switch (address.getType()) {
                            case EXTERNAL:
                                objectStr = address.getExternal().getNumber();
                                descr = MessageFormat.format(Strings.TXT_TRANSFER_CALL_TO_3RD_PARTY, objectStr);
                                break;
                            case AGENT:
                                final Long agentId = address.getAgent().getAgentId();
                                objectStr = getAgentCallback().getObjectsCache().getUsers().getName(agentId);
                                descr = MessageFormat.format(Strings.TXT_TRANSFER_CALL_TO_AGENT, objectStr);
                                break;
                            case SKILLS:
                                objectStr = skillIdsToStr(address.getSkills().getSkills());
                                descr = MessageFormat.format(Strings.TXT_TRANSFER_CALL_TO_SKILL, objectStr);
                                break;
                            // Unknown address types are logged, and the dialog falls back to the
                            // generic transfer title with an empty target name.
                            default:
                                LOG.error("unexpected address type: " + address.getType());
                                descr = Strings.TXT_TRANSFER_CALL;
                                objectStr = "";
                                break;
                        }
                        String msg;
                        // Picks the dialog text from the error cause; INVALID_ARGUMENT and
                        // unlisted causes both use the exception's description.
                        switch (error) {
                            case CALLER_DISCONNECTED:
                                msg = MessageConstants.MSG_CALLER_DISCONNECTED;
                                break;
                            case INVALID_ARGUMENT:
                                msg = Utils.getExceptionDescription(details);
                                break;
                            case PERMISSIONS:
                                msg = MessageFormat.format(
                                        MessageConstants.MSG_NO_PERMISSION_ON_RECEIVE_CALLS_TRANSFERRED, objectStr);
                                break;
                            // A do-not-call failure goes back to the caller's listener without a
                            // dialog, so the caller handles it itself.
                            case DNC_NUMBER:
                                listener.failed(error, details);
                                return;
                            default:
                                msg = Utils.getExceptionDescription(details);
                        }
                        UIUtils.displayError(getAgentCallback().getMainFrame(), descr, msg, false);
                    }

                    // Maps skill ids to their cached names and joins them with Translator.list, so
                    // two ids give one localized list of both names; a null collection gives an
                    // empty string.
                    private String skillIdsToStr(final Collection<Long> ids) {
                        LOG.entering(Level.TRACE, "skillIdsToStr", new Object[]{ids});
                        if (ids == null) {
                            return "";
                        }
                        final ObjectStorage<?> storage = getAgentCallback().getObjectsCache().getSkills();
                        Collection<String> names = new ArrayList<String>();
                        for (Long id : ids) {
                            names.add(storage.getName(id));
                        }
                        return Translator.list(names);
                    }
                });
    }

    /**
     * Scans the agent's current parked calls for this exact instance; an equal but different
     * object does not count.
     */
    @Override
    public boolean isOriginalCallConnected() {
        boolean result = false;
        for (ParkedCall call : getAgentCallback().getAgentData().getParkedCalls()) {
            if (call == this.call) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Reports true at once if the call's worksheet is finished. Otherwise it fetches the
     * campaign's worksheet and reports true only when none exists, so an unfinished worksheet that
     * exists yields false.
     */
    @Override
    public void requestIfWorksheetFinishedOrAbsent(final RequestListener<Boolean> listener) {
        final CallDataEx callData = (CallDataEx) call.getCallData();
        if (callData.isWorksheetFinished()) {
            listener.done(true);
        } else {
            getAgentCallback().getCampaignManager().requestWorksheet(
                    callData.getCampaignId(), new RequestListener<Collection<PDQuestionValue>>() {

                        @Override
                        public void failed(final ErrorCause error, final Throwable details) {
                            listener.failed(error, details);
                        }

                        @Override
                        public void done(final Collection<PDQuestionValue> value) {
                            listener.done(!WorksheetUtils.doesWorksheetExist(value));
                        }
                    });
        }
    }

    /**
     * Undoes the registration made in the constructor; call it once the transfer UI is finished
     * with this object.
     */
    @Override
    public void closed() {
        getAgentCallback().getAgentData().removeListener(agentDataListener);
    }

    // /////////////////////////////////////////////////////////////////
    // Unsupported transfer operations
    // /////////////////////////////////////////////////////////////////

    @Override
    public void beginTwoPhaseTransfer(final Address address,
                                      final int timeout,
                                      final long dispositionId,
                                      final long dispositionTimeout,
                                      final RequestListener<?> listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void cancelTwoPhaseTransfer() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean completeTwoPhaseTransfer(final long dispositionId,
                                            final long dispositionTimeout,
                                            final RequestListener<?> listener) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void obsoleteRecord(final Component parent) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setCRMRecord(final CRMRecordValue crmRecord) {
        throw new UnsupportedOperationException();
    }

    /**
     * The parked-call listener reads this field when an event fires, so a listener set after
     * construction still receives later disconnects.
     */
    @Override
    public void setListener(final TransferListener listener) {
        this.listener = listener;
    }

    /**
     * These overrides match ParkedCallTransferDispositionProvider: DNC follows the agent's
     * permission, recycling is off, no disposition is allowed and the campaign comes from the call
     * data.
     */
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
        return ((CallDataEx) call.getCallData()).getCampaignId();
    }

    @Override
    protected int getCampaignDispositionFlag() {
        return 0;
    }

    /**
     * Set once in the constructor; the same instance is passed to both addListener and
     * removeListener, so closed() removes exactly what was added.
     */
    private final AgentDataListener agentDataListener;
}
