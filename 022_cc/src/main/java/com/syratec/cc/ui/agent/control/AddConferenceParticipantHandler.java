/*
 * Drives one dialog in which the agent picks an address and adds it to the current call as a
 * conference party, optionally warm so the agent talks to the party first. A static reference
 * keeps at most one handler alive: show() builds it only for an operable call, and otherwise shows
 * the existing dialog again. Selections from the SelectAddressController start or complete the
 * conference. The call task listener moves the State machine as the party rings, connects or
 * drops, and each setState call refreshes the buttons and may close the dialog. Closing the dialog
 * removes any pending party, detaches the listener and clears the static reference.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.AgentCampaignValue;
import com.syratec.cc.ui.IPersistentItem;
import com.syratec.cc.ui.Persistency;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.SelectAddressItems;
import com.syratec.cc.ui.agent.model.AddressType;
import com.syratec.cc.ui.agent.model.AgentInfo;
import com.syratec.cc.ui.agent.model.CallDataEx;
import com.syratec.cc.ui.agent.model.CallTask;
import com.syratec.cc.ui.agent.model.CallTaskInfo;
import com.syratec.cc.ui.agent.model.CallTaskListener;
import com.syratec.cc.ui.agent.model.CallTaskListenerAdapter;
import com.syratec.cc.ui.agent.model.ConferenceParticipant;
import com.syratec.cc.ui.agent.model.command.CommandAdapter;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.cc.ui.common.selectaddress.AddressEx;
import com.syratec.cc.ui.common.selectaddress.AgentStatePoller;
import com.syratec.cc.ui.common.selectaddress.Items;
import com.syratec.cc.ui.common.selectaddress.SelectAddressAdapter;
import com.syratec.cc.ui.common.selectaddress.SelectAddressController;
import com.syratec.cc.ui.common.selectaddress.SelectAddressOption;
import com.syratec.cc.ui.i18n.agent.MessageConstants;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.cc.ui.i18n.agent.UIConstants;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMRecordDuplicateException;
import com.syratec.inf.interfaces.MultipleCRMLookupException;
import com.syratec.inf.interfaces.SimilarCRMRecordException;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;
import com.syratec.util.FlagsUtil;
import com.syratec.util.Logger;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.MessageFormat;
import java.util.EnumSet;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Manages When agent able to select an address (consult/conference) to talk to at the same time as the customer.<br/>
 * Note: Once agent press "Complete Conference" he talk to the customer and to the address (the address has been dialed)
 */
class AddConferenceParticipantHandler {
    private static final Logger LOG = new Logger(AddConferenceParticipantHandler.class);
    /**
     * Key under which the address selection dialog keeps its settings; WARM_KEY and
     * INCLUDE_CALLER_INFO_KEY name the persisted check box values inside it.
     */
    private static final String KEY = "add_to_conference";
    private static final String WARM_KEY = "warm";
    private static final String INCLUDE_CALLER_INFO_KEY = "include_caller_info";

    /**
     * All four methods are read while the handler is being built; show() also uses getCallback to
     * find the current call task.
     */
    public static interface DataSource {
        AgentCallback getCallback();
        JButton createDialpadButton();
        boolean isReadOnly();
        Address getDefaultAddress();
    }

    /**
     * A plain add runs NONE, INITIATING, RINGING, COMPLETED; a warm add runs RINGING, INITIATED,
     * COMPLETING, COMPLETED. A failed conferenceIn or a dropped pending party returns to NONE, and
     * a failed completion returns to INITIATED.
     */
    private enum State {
        /**
         * User accepted customer call and don't talk to another party.
         */
        NONE,
        /**
         * User did not complete Adding a party to conference, or a warm transfer, (the party not yet ringing)
         */
        INITIATING,
        /**
         * Party ringing and waiting for user's answer
         */
        RINGING,
        /**
         * Party initiated and talks to user only (user not talks to customer). <br/>
         * Applicable when agent select option of "Warm" consult/conference.
         */
        INITIATED,
        /**
         * User completes (Adding a party to conference, or a warm transfer).<br/>
         * Once Agent far talks also to the party.
         */
        COMPLETING,
        /**
         * User completed Adding a party to conference, a warm transfer (not waiting for party)
         */
        COMPLETED;
    }

    /**
     * The one open handler, or null when no dialog is open; dialogClosed clears it so the next
     * show() builds a new one.
     */
    private static AddConferenceParticipantHandler handler;
    private final CallTask callTask;
    private final AgentCallback callback;
    private final JButton dialpadButton;
    /**
     * These are created in getAdditionalPane, not in the constructor, so they stay null until the
     * controller asks for the extra pane.
     */
    private JCheckBox warm;
    private JCheckBox includeCallerInfo;
    private State state;
    /**
     * The party added by conferenceIn but not yet completed. Listener events are matched against
     * it by call session id, and it is removed from the call if the dialog closes while it is
     * still set.
     */
    private ConferenceParticipant incompleteParticipant;
    /**
     * True only when the call had no conference participants when the handler was built; when
     * false the warm box is hidden and isWarm() is false.
     */
    private final boolean canWarm;
    private final boolean forceCallerInfo;
    private final SelectAddressController controller;

    private final CallTaskListener callTaskListener = new CallTaskListenerImpl();

    /**
     * With no call task, or with a call that is not operable, no handler is stored, so a later
     * call tries again.
     */
    public static void show(DataSource dataSource) {
        LOG.entering("show", dataSource);
        if (handler == null) {
            CallTask callTask = dataSource.getCallback().getTaskManager().getCallTask();
            if (callTask != null && callTask.callState().callOperable()) {
                handler = new AddConferenceParticipantHandler(callTask, dataSource);
            }
        } else {
            handler.controller.getDialog().setVisible(true);
        }
    }

    private AddConferenceParticipantHandler(CallTask callTask, DataSource dataSource) {
        LOG.entering("<init>", callTask, dataSource);
        this.callTask = callTask;
        this.callback = dataSource.getCallback();
        dialpadButton = dataSource.createDialpadButton();

        canWarm = callTask.getConferenceParticipants().isEmpty();

        AgentCampaignValue campaign = callback.getObjectsCache().getCampaigns().findById(
                    callTask.getTaskInfo().getCampaignId());
        // A campaign missing from the cache leaves caller info optional; when bit 57 of the
        // campaign flags is set it is forced on.
        if (campaign != null && FlagsUtil.isSet(campaign.getFlags(), 57)) {
            forceCallerInfo = true;
        } else {
            forceCallerInfo = false;
        }

        LOG.debug("forceCallerInfo: " + forceCallerInfo);

        // Registered before the dialog shows and removed only in dialogClosed.
        callTask.addListener(callTaskListener);

        EnumSet<SelectAddressOption> options = EnumSet.of(
                SelectAddressOption.SINGLE_SKILL,
                SelectAddressOption.NO_CAMPAIGN_SELECTION);

        // External, speed dial and campaign targets are offered only when activity is not banned;
        // agents and skills depend on permissions alone.
        if (!callback.isActivityBanned()) {
            if (callback.getPermissions().canCreateConferenceWith(AddressType.EXTERNAL)) {
                options.add(SelectAddressOption.EXTERNAL);
            }
            if (callback.getPermissions().canCreateConferenceWith(AddressType.SPEED_DIAL)) {
                options.add(SelectAddressOption.SPEED_DIAL);
            }
            if (callback.getPermissions().canCreateConferenceWith(AddressType.CAMPAIGN)) {
                options.add(SelectAddressOption.INBOUND_RUNNING_CAMPAIGNS);
            }
        }
        if (callback.getPermissions().canCreateConferenceWith(AddressType.AGENT)) {
            options.add(SelectAddressOption.AGENT);
        }
        if (callback.getPermissions().canCreateConferenceWith(AddressType.SKILL)) {
            options.add(SelectAddressOption.SKILLS);
        }
        if (dataSource.isReadOnly()) {
            options.add(SelectAddressOption.READONLY_ADDRESS);
        }

        Items items = SelectAddressItems.create(this.callback.getObjectsCache());

        this.controller = new SelectAddressController(
                callback.getMainFrame(), KEY, dataSource.getDefaultAddress(),
                callback.getPersonalInfo().getUserId(), items, UIConstants.TITLE_CONFERENCE_PARTICIPANT_STRING,
                options, new SelectAddressListenerImpl(), callback.getPersonalInfo().getPhoneNumberFormat());
        // Sets the NONE layout of inputs and buttons before the dialog is shown.
        setState(State.NONE, null);
        this.controller.show(false);
    }

    /**
     * Every state change goes through here, so the pending participant and the controls stay in
     * step; passing null drops the tracked party.
     */
    private void setState(State state, ConferenceParticipant incompleteParticipant) {
        LOG.entering("setState", state, incompleteParticipant);
        this.state = state;
        this.incompleteParticipant = incompleteParticipant;
        updateAll();
    }

    private void updateAll() {
        LOG.entering("updateAll");
        // Address input stays editable only in NONE; once a party is being added, the selection is
        // locked.
        controller.disableInput(state != State.NONE);
        updateButtons();
        // The dialog closes once the conference is done, or when the call is no longer connected
        // and no party is pending. While a party is pending it stays open, so closing it can still
        // remove that party.
        if (state == State.COMPLETED || (!isCallConnected() && incompleteParticipant == null)) {
            controller.close();
        }
    }

    /**
     * Ignored when the call is not connected. Otherwise it locks the dialog in INITIATING before
     * the asynchronous request, whose listener then moves to RINGING or back to NONE.
     */
    private void startConference(AddressEx addressEx) {
        LOG.entering("startConference", addressEx);
        if (!callTask.callState().callConnected()) {
            return;
        }
        setState(State.INITIATING, null);
        new AddressExecutorImpl().execute(addressEx.address);
    }

    private void completeConference() {
        LOG.entering("completeConference");
        if (!callTask.callState().callConnected()) {
            return;
        }
        // The pending party is kept during COMPLETING so that a failure can restore INITIATED with
        // it.
        setState(State.COMPLETING, incompleteParticipant);
        callTask.completeConference(new RequestListener<ConferenceParticipant>() {
            @Override
            public void done(ConferenceParticipant result) {
                setState(State.COMPLETED, null);
            }

            @Override
            public void failed(ErrorCause error, Throwable details) {
                // Caller or consultant disconnect errors are not shown; any other cause is
                // displayed over the dialog.
                setState(State.INITIATED, incompleteParticipant);
                switch (error) {
                    case CALLER_DISCONNECTED:
                    case CONSULTANT_DISCONNECTED:
                        // ignore errors
                        break;
                    default:
                        UIUtils.displayError(controller.getDialog(), MessageConstants.MSG_COMPLETE_CONFERENCE,
                                details, false);
                }
            }
        });
    }

    /**
     * The process button is off while a request is in flight, while the party rings, or once the
     * call is disconnected. Cancel is off only while a request is in flight, matching canClose.
     * The dial pad works only for a warm call in INITIATED.
     */
    private void updateButtons() {
        controller.setProcessButtonTitle(getProcessButtonTitle());

        boolean transientState = isTransientState();
        controller.disableProcessButton(transientState || state == State.RINGING || !isCallConnected());
        controller.disableCancelButton(transientState);

        if (dialpadButton != null) {
            dialpadButton.setEnabled(isWarm() && state == State.INITIATED);
        }
    }

    /**
     * Up to RINGING the label is for adding a participant; from INITIATED on it is for completing
     * the conference. The CRM selection dialog reuses the same label.
     */
    private String getProcessButtonTitle() {
        return EnumSet.of(State.NONE, State.INITIATING, State.RINGING).contains(state)
                ? UIConstants.BUTTON_PARTICIPANT_STRING : UIConstants.COMPLETE_CONFERENCE_STRING;
    }

    /**
     * Does nothing when the call carries no CRM record id.
     */
    private void obsoleteRecord(Component parent) {
        if (callTask.getCRMRecordID() == null) {
            return;
        }
        AgentUtils.obsoleteCrmRecord(parent, callTask.getCRMRecordID(), callback.getCRMManager());
    }

    /**
     * Reads the check box at each call, so its state when the request is sent decides what
     * conferenceIn receives.
     */
    private boolean isWarm() {
        return canWarm && warm.isSelected();
    }

    private boolean isTransientState() {
        return state == State.INITIATING || state == State.COMPLETING;
    }

    private boolean isCallConnected() {
        return callTask.callState().callConnected();
    }

    /**
     * Parties are compared by the call session id in their call data, which must be CallDataEx,
     * not by object identity. Returns false when no party is pending.
     */
    private boolean isIncompleteParticipant(ConferenceParticipant participant) {
        return incompleteParticipant != null &&
               ((CallDataEx) incompleteParticipant.getCallData()).getCallSessionId().equals(
               ((CallDataEx) participant.getCallData()).getCallSessionId());
    }

    private class CallTaskListenerImpl extends CallTaskListenerAdapter {
        @Override
        public void conferenceCallConnected(CallTask ct, ConferenceParticipant participant) {
            LOG.entering("conferenceCallConnected", ct, participant);
            if (isIncompleteParticipant(participant) && state == State.RINGING) {
                setState(State.COMPLETED, null);
                Five9OptionPane.showMessageDialog(callback.getMainFrame(),
                        MessageFormat.format(MessageConstants.MSG_PARTY_CONFERENCED_IN,
                        ((CallDataEx) participant.getCallData()).getCustomerTitle()));
            }
        }

        @Override
        public void consultCallConnected(CallTask ct, ConferenceParticipant participant) {
            LOG.entering("consultCallConnected", ct, participant);
            // A warm party that answers while RINGING moves the handler to INITIATED, which
            // enables Complete Conference and the dial pad.
            if (isIncompleteParticipant(participant) && state == State.RINGING && isWarm()) {
                setState(State.INITIATED, participant);
            }
        }

        @Override
        public void conferenceParticipantDisconnected(CallTask ct, ConferenceParticipant participant) {
            LOG.entering("conferenceParticipantDisconnected", ct, participant);
            if (isIncompleteParticipant(participant)) {
                setState(State.NONE, null);
            }
        }

        @Override
        public void callDisconnected(CallTask task) {
            LOG.entering("callDisconnected", task);
            // Add Party dialog is open but Agent not talking to the party also not completed the conference.
            // Agent moved from On_Call To WrapUp and gets new Call but Add Party dialog was not closed yet
            if (task.getDisconnectReason() == CallTask.DisconnectReason.WRAP_UP) {
                setState(state, null);
            } else {
                updateAll();
            }
        }

        @Override
        public void callEnded(CallTask task) {
            LOG.entering("callEnded", task);
            // Forgets the pending party so the dialog can close without trying to remove it.
            setState(state, null);
        }

    }

    private class SelectAddressListenerImpl extends SelectAddressAdapter {
        @Override
        public boolean addressSelected(AddressEx address) {
            LOG.entering("addressSelected", address, state);
            switch (state) {
                case NONE:
                    startConference(address);
                    return false;
                case INITIATED:
                    completeConference();
                    return true;
                default:
                    return false;
            }
        }

        @Override
        public boolean canClose() {
            LOG.entering("canClose", isTransientState());
            return !isTransientState();
        }

        @Override
        public void dialogClosed() {
            LOG.entering("dialogClosed", state, incompleteParticipant);
            if (incompleteParticipant != null) {
                callTask.removeFromConference(
                        ((CallDataEx) incompleteParticipant.getCallData()).getCallSessionId(),
                        false, new CommandAdapter() {
                    @Override
                    public void failed(ErrorCause error, Throwable details) {
                        UIUtils.displayError(callback.getMainFrame(),
                                MessageConstants.MSG_DELETE_CONFERENCE, details, false);
                    }
                });
            }
            callTask.removeListener(callTaskListener);
            handler = null;
        }

        @Override
        public Component getAdditionalPane() {
            JPanel panel = new JPanel(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.gridwidth = GridBagConstraints.REMAINDER;
            c.anchor = GridBagConstraints.NORTHWEST;

            warm = new JCheckBox(UIConstants.CHECKBOX_WARM_CONF_STRING, canWarm);
            if (canWarm) {
                panel.add(warm, c);
            }

            includeCallerInfo = new JCheckBox(Strings.CHECK_INCLUDE_CALLER_INFO, forceCallerInfo);
            panel.add(includeCallerInfo, c);
            return panel;
        }

        @Override
        public JButton getAdditionalButton() {
            return dialpadButton;
        }

        @Override
        public void updateControls() {
            LOG.entering("updateControls");
            updateButtons();
            if (forceCallerInfo) {
                includeCallerInfo.setEnabled(false);
            }
        }

        @Override
        public void addPersistentItems(IPersistentItem<?> parent) {
            parent.add(Persistency.createPersistentItem(warm, WARM_KEY));
            if (!forceCallerInfo) {
                parent.add(Persistency.createPersistentItem(includeCallerInfo, INCLUDE_CALLER_INFO_KEY));
            }
        }

        @Override
        public AgentStatePoller getAgentStatePoller() {
            // Agent states come from the shared poller for this task manager rather than from one
            // owned by the handler.
            return AgentStatePollerImpl.getInstance(callback.getTaskManager());
        }
    }

    /**
     * Sends the conferenceIn request and receives its result. It keeps the last address so the DNC
     * and CRM selection paths can send it again.
     */
    private class AddressExecutorImpl implements AddressExecutor, RequestListener<ConferenceParticipant> {

        private Address address;

        @Override
        public void execute(Address address) {
            this.address = address;
            // Passes the warm and caller info choices that are current at the time of each call,
            // retries included.
            callTask.conferenceIn(address, isWarm(), includeCallerInfo.isSelected(), this);
        }

        @Override
        public void done(ConferenceParticipant result) {
            // Records the returned participant as pending; the call task listener moves the state
            // on from RINGING.
            setState(State.RINGING, result);
        }

        @Override
        public void failed(ErrorCause error, Throwable details) {
            // The state returns to NONE before any message, so the dialog is editable again; each
            // error cause then maps to its own warning or handler.
            setState(State.NONE, null);
            switch (error) {
                case ILLEGAL_STATE:
                    Five9OptionPane.showWarningDialog(controller.getDialog(),
                            MessageConstants.MSG_NOT_ON_CALL_CANT_ADD_CONF_PARTY);
                    break;
                case CALL_ON_HOLD:
                    Five9OptionPane.showWarningDialog(controller.getDialog(), Messages.WARN_UNHOLD_BEFORE_CONFERENCING);
                    break;
                case INCOMPLETE_TRANSFER:
                    Five9OptionPane.showWarningDialog(controller.getDialog(), Messages.WARN_INCOMPLETE_TRANSFER);
                    break;
                case INCOMPLETE_CONFERENCE:
                    Five9OptionPane.showWarningDialog(controller.getDialog(), Messages.WARN_INCOMPLETE_CONFERENCE);
                    break;
                case OBSOLETE:
                    obsoleteRecord(controller.getDialog());
                    break;
                case DUPLICATE:
                    AgentUtils.duplicateCrmRecord(controller.getDialog(), callTask,
                            ((CRMRecordDuplicateException) details).getCrmRecord());
                    break;
                case SIMILAR_CRM_RECORD:
                    AgentUtils.similarCrmRecord(controller.getDialog(), callTask,
                            ((SimilarCRMRecordException) details).getRecords());
                    break;
                case INVALID_ARGUMENT:
                    Five9OptionPane.showWarningDialog(controller.getDialog(),
                            MessageConstants.MSG_CANT_ADD_CONF_PARTY_2_TEST_CALL);
                    break;
                case INVALID_CRM_NUMBER:
                    Five9OptionPane.showWarningDialog(controller.getDialog(),
                            Messages.WARN_FIX_INVALID_NUMBER_IN_CRM_RECORD);
                    break;
                case INVALID_DATA_FIELD:
                    Five9OptionPane.showWarningDialog(controller.getDialog(), details.getMessage());
                    break;
                // With permission, Yes turns off the DNC check on the external address and sends
                // the same address again, whose result comes back through this listener. Without
                // permission, only an error is shown.
                case DNC_NUMBER:
                    if (callback.getPermissions().canDialDNC()) {
                        int opt = JOptionPane.showConfirmDialog(controller.getDialog(),
                                Messages.WARN_DNC_NUMBER,
                                UIManager.getString("OptionPane.titleText"), JOptionPane.YES_NO_OPTION);

                        if (opt == JOptionPane.YES_OPTION) {
                            address.getExternal().setCheckDNC(false);
                            execute(address);
                        }
                    } else {
                        Five9OptionPane.showWarningDialog(controller.getDialog(), Messages.ERR_DNC_NUMBER);
                    }
                    break;
                // The details exception decides: when several CRM records matched, the agent is
                // asked to pick one.
                case SEE_EXCEPTION:
                    handleConferenceException(details);
                    break;
                default:
                    UIUtils.displayError(controller.getDialog(), MessageConstants.MSG_ADD_CONF_PARTY, details, false);
            }
        }

        private void handleConferenceException(Throwable exception) {
            // fault is cause of failure
            if (exception instanceof MultipleCRMLookupException) {
                selectCrmAndConference(((MultipleCRMLookupException) exception).getCRMLookupResult());
            } else {
                throw new IllegalArgumentException();
            }
        }

        private void selectCrmAndConference(CRMLookupResult crmLookupResult) {
            // Passes the kept address, the process button label and this executor, so the lookup
            // result can lead to a new request for the same address.
            SelectCRMRecordControllerImpl.selectCrmAndExecute(callback, address, crmLookupResult,
                    getProcessButtonTitle(), controller.getDialog(), this);
        }

    }

}
