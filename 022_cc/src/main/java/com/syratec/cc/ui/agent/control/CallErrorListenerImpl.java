/*
 * Turns failure reports from call operations into dialogs or log entries on the agent's main
 * window. Most listener methods switch on the ErrorCause. Some causes get a fixed message,
 * ILLEGAL_STATE is dropped silently for park, hold, recording and unhold, and REMOTE is only
 * logged for extend and cancel-extend. Remaining causes fall back to UIUtils.displayError with an
 * operation title. Two make-call cases lead to a retry through the task manager with the original
 * campaign and reason: a DNC number the agent is permitted to dial, and a multiple CRM lookup
 * resolved by the agent picking a record. Park, end and leave-conference share
 * callFinalizationFailed, which handles CRM record problems.
 */
package com.syratec.cc.ui.agent.control;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.DialResult;
import com.syratec.cc.interfaces.MakeCallReason;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.ui.Utils;
import com.syratec.cc.ui.agent.AgentCallback;
import com.syratec.cc.ui.agent.model.CallErrorListener;
import com.syratec.cc.ui.agent.model.CallTask;
import com.syratec.cc.ui.agent.model.CallTaskErrorListener;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.ui.AgentTranslator;
import com.syratec.cc.ui.i18n.agent.MessageConstants;
import com.syratec.cc.ui.i18n.agent.Messages;
import com.syratec.cc.ui.i18n.agent.Strings;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.CRMRecordDuplicateException;
import com.syratec.inf.interfaces.MultipleCRMLookupException;
import com.syratec.inf.interfaces.SimilarCRMRecordException;
import com.syratec.ui.Five9OptionPane;
import com.syratec.ui.UIUtils;
import com.syratec.util.Logger;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

/**
 * Serves as both the make-call error listener and the per-task error listener, and every dialog it
 * opens is parented on the main frame through getParent().
 */
class CallErrorListenerImpl implements CallErrorListener, CallTaskErrorListener {
    private static final Logger LOG = new Logger(CallErrorListenerImpl.class);

    /**
     * Supplies permissions, the task manager, object caches, the CRM manager, personal info and
     * the main frame to every handler.
     */
    private final AgentCallback callback;

    public CallErrorListenerImpl(AgentCallback callback) {
        this.callback = callback;
    }

    @Override
    public void makeCallError(final Address address, final long campaignId, final MakeCallReason makeCallReason, ErrorCause cause, Throwable details) {
        LOG.entering("makeCallError", new Object[] {address, cause, details});

        switch (cause) {
            case CALLER_DISCONNECTED:
                showError(MessageConstants.MSG_CALLER_DISCONNECTED);
                break;

            case INVALID_ARGUMENT:
                // INVALID_ARGUMENT shows the description of the details throwable instead of a
                // fixed message.
                showError(Utils.getExceptionDescription(details));
                break;

            case ILLEGAL_STATE:
                showError(MessageConstants.MSG_ALREADY_ON_CALL);
                break;

            // A do-not-call block can be overridden only with the canDialDNC permission; without
            // it the agent just sees an error.
            case DNC_NUMBER:
                if (callback.getPermissions().canDialDNC()) {
                    int result = JOptionPane.showConfirmDialog(getParent(),
                        Messages.WARN_DNC_NUMBER, UIManager.getString("OptionPane.titleText"),
                        JOptionPane.YES_NO_OPTION);

                    // On Yes, DNC checking is turned off on the external part of the same Address
                    // and the call is issued again with the original campaign and reason; on No or
                    // a closed dialog nothing more happens.
                    if (result == JOptionPane.YES_OPTION) {
                        address.getExternal().setCheckDNC(false);
                        callback.getTaskManager().makeCall(address, campaignId, makeCallReason);
                    }
                } else {
                    showError(Messages.ERR_DNC_NUMBER);
                }
                break;

            case FINDER:
                showError(Messages.ERR_CANNOT_COMPLETE_CALL);
                break;

            // SEE_EXCEPTION lets the throwable decide: a multiple CRM lookup leads to record
            // selection and a retry, anything else to a translated message.
            case SEE_EXCEPTION:
                handleMakeCallException(address, campaignId, makeCallReason, details);
                break;

            // Any other cause shows the generic make-call title filled with a readable description
            // of the target, plus the throwable details.
            default:
                UIUtils.displayError(getParent(), MessageFormat.format(Strings.TEXT_MAKE_CALL, getMakeCallAddressName(address)), details, false);
                break;
        }
    }

    @Override
    public void makeCallFailed(CallTask task, String number, DialResult dialResult, ErrorCause cause, Throwable details) {
        LOG.entering("makeCallFailed", new Object[] {number, dialResult, cause, details});

        // Reformats the number from E.164 into the agent's phone number format before it is put
        // into the message.
        number = PhoneUtils.e164ToLocalizedTry(number,
            callback.getPersonalInfo().getPhoneNumberFormat());

        String message = AgentTranslator.makeCallFailedMessage(number, dialResult, cause);
        // The translator may return null, and then no dialog appears.
        if (message != null) {
            Five9OptionPane.showWarningDialog(getParent(), message, false, true);
        }
    }

    @Override
    public void parkCallFailed(CallTask task, ErrorCause error, Throwable details) {
        LOG.entering("parkCallFailed", new Object[] {task, error, details});

        // Test calls cannot be parked, ILLEGAL_STATE is ignored without a dialog, and everything
        // else goes through the CRM-aware finalization handling.
        switch (error) {
            case INVALID_ARGUMENT:
                showError(MessageConstants.MSG_CANT_PARK_TEST_CALL);
                break;

            case ILLEGAL_STATE:
                break;

            default:
                callFinalizationFailed(Strings.TXT_PARK_CALL, task, error, details);
                break;
        }
    }

    @Override
    public void callCancelTwoPhaseTransferFailed(CallTask task, ErrorCause error, Throwable details) {
        LOG.entering("callCancelTwoPhaseTransferFailed", new Object[] {error, details});

        // Shows the details under the cancel-transfer title whatever the error cause is.
        UIUtils.displayError(getParent(), Strings.TXT_CANCEL_TRANSFER, details, false);
    }

    @Override
    public void callDisconnectFailed(CallTask task, ErrorCause error, Throwable details) {
        LOG.entering("callDisconnectFailed", new Object[] {error, details});

        UIUtils.displayError(getParent(), MessageConstants.MSG_DISCONNECT_CALL, details, false);
    }

    @Override
    public void callEndFailed(CallTask task, ErrorCause error, Throwable details) {
        LOG.entering("callEndFailed", new Object[] {task, error, details});

        callFinalizationFailed(MessageConstants.MSG_END_CALL, task, error, details);
    }

    @Override
    public void callHoldFailed(CallTask task, ErrorCause error, Throwable details) {
        LOG.entering("callHoldFailed", new Object[] {error, details});

        // Follows the same pattern as parking: test calls get their own message, ILLEGAL_STATE is
        // dropped, and other causes show the generic hold error.
        switch (error) {
            case INVALID_ARGUMENT:
                showError(MessageConstants.MSG_CANT_HOLD_TEST_CALL);
                break;

            case ILLEGAL_STATE:
                break;

            default:
                UIUtils.displayError(getParent(), MessageConstants.MSG_PLACE_CALL_ON_HOLD, details, false);
                break;
        }
    }

    @Override
    public void callLeaveConferenceFailed(CallTask task, ErrorCause error, Throwable details) {
        LOG.entering("callLeaveConferenceFailed", new Object[] {task, error, details});

        callFinalizationFailed(MessageConstants.MSG_LEAVE_CONF, task, error, details);
    }

    @Override
    public void callToggleRecordingFailed(CallTask task, ErrorCause error, Throwable details) {
        LOG.entering("callToggleRecordingFailed", new Object[] {error, details});

        switch (error) {
            case INVALID_ARGUMENT:
                showError(MessageConstants.MSG_CANT_REC_TEST_CALL);
                break;

            case ILLEGAL_STATE:
                break;

            default:
                UIUtils.displayError(getParent(), MessageConstants.MSG_START_STOP_RECORDING, details, false);
                break;
        }
    }

    @Override
    public void callUnholdFailed(CallTask task, ErrorCause error, Throwable details) {
        LOG.entering("callUnholdFailed", new Object[] {error, details});

        switch (error) {
            // Unlike hold there is no test-call case here; only ILLEGAL_STATE is silenced.
            case ILLEGAL_STATE:
                break;

            default:
                UIUtils.displayError(getParent(), MessageConstants.MSG_TAKE_CALL_OFF_HOLD, details, false);
                break;
        }
    }

    @Override
    public void callCancelExtendFailed(CallTask task, ErrorCause error, Throwable details) {
        LOG.entering("callCancelExtendFailed", new Object[] {task, error, details});

        // REMOTE failures are only written to the log; every other cause opens an error dialog.
        if (error != ErrorCause.REMOTE) {
            UIUtils.displayError(getParent(), MessageConstants.MSG_CANCELEXTENDCALL, details, false);
        } else {
            LOG.error(details);
        }
    }

    @Override
    public void callExtendFailed(CallTask task, ErrorCause error, Throwable details) {
        LOG.entering("callExtendFailed", new Object[] {task, error, details});

        if (error != ErrorCause.REMOTE) {
            UIUtils.displayError(getParent(), MessageConstants.MSG_EXTENDCALL, details, false);
        } else {
            LOG.error(details);
        }
    }

    @Override
    public void callTransferRingTimeout(ErrorCause error, Throwable details) {
        // Uses the warning singleton with the ring_timeout key; the error and details arguments
        // are not used.
        Five9OptionPane.showWarningSingleton("ring_timeout", getParent(), Messages.ERR_TRANSFER_RING_TIMEOUT);
    }

    private Component getParent() {
        return callback.getMainFrame();
    }

    private void showError(String message) {
        Five9OptionPane.showWarningDialog(getParent(), message);
    }

    /**
     * Names the make-call target: an agent's name from the user cache, the external number, or the
     * first skill's name from the skill cache. Any other address type yields null, which is passed
     * to MessageFormat as is.
     */
    private String getMakeCallAddressName(Address address) {
        switch (address.getType()) {
            case AGENT:
                long id = address.getAgent().getAgentId();
                return MessageFormat.format(Strings.TEXT_ADDRESS_AGENT,
                        callback.getObjectsCache().getUsers().getName(Long.valueOf(id)));

            case EXTERNAL:
                return MessageFormat.format(Strings.TEXT_ADDRESS_EXTERNAL,
                        address.getExternal().getNumber());

            case SKILLS:
                // Only the first skill returned by the set's iterator is named, even when the
                // address holds several.
                return MessageFormat.format(Strings.TEXT_ADDRESS_SKILL,
                        callback.getObjectsCache().getSkills().getName(address.getSkills().getSkills().iterator().next()));

            default:
                return null;
        }
    }

    private void handleMakeCallException(Address address, long campaignId, MakeCallReason makeCallReason, Throwable details) {
        // A MultipleCRMLookupException carries the lookup result, which is handed to record
        // selection so the agent can choose one record before dialing again.
        if (details instanceof MultipleCRMLookupException) {
            MultipleCRMLookupException exception = (MultipleCRMLookupException) details;
            selectCrmAndMakeCall(address, campaignId, makeCallReason, exception.getCRMLookupResult());
        } else {
            showError(AgentTranslator.makeCallErrorMessage(details));
        }
    }

    private void selectCrmAndMakeCall(final Address address, final long campaignId, final MakeCallReason makeCallReason, CRMLookupResult crmLookupResult) {
        // The executor dials the Address passed to execute, which shadows the outer parameter, and
        // reuses the original campaign and reason.
        SelectCRMRecordControllerImpl.selectCrmAndExecute(callback, address, crmLookupResult, Strings.ACTION_MAKE_CALL,
            "select_crm_to_make_call", new AddressExecutor() {

            @Override
            public void execute(Address address) {
                callback.getTaskManager().makeCall(address, campaignId, makeCallReason);
            }
        });
    }

    private void callFinalizationFailed(String operation, CallTask task, ErrorCause error, Throwable details) {
        LOG.entering("callFinalizationFailed", new Object[] {operation, task, error, details});

        // Obsolete, duplicate and similar CRM records, invalid CRM numbers and invalid data fields
        // each get their own dialog. Anything else gets the operation title with the details.
        switch (error) {
            case OBSOLETE:
                AgentUtils.obsoleteCrmRecord(getParent(), task.getCRMRecordID(), callback.getCRMManager());
                break;

            case DUPLICATE:
                // These casts require DUPLICATE and SIMILAR_CRM_RECORD to be reported with the
                // matching exception type; any other throwable would raise ClassCastException.
                AgentUtils.duplicateCrmRecord(getParent(), task, ((CRMRecordDuplicateException) details).getCrmRecord());
                break;

            case SIMILAR_CRM_RECORD:
                AgentUtils.similarCrmRecord(getParent(), task, ((SimilarCRMRecordException) details).getRecords());
                break;

            case INVALID_CRM_NUMBER:
                Five9OptionPane.showWarningDialog(getParent(), Messages.WARN_FIX_INVALID_NUMBER_IN_CRM_RECORD);
                break;

            case INVALID_DATA_FIELD:
                // Shows the throwable's own message text directly as the warning.
                Five9OptionPane.showWarningDialog(getParent(), details.getMessage());
                break;

            default:
                UIUtils.displayError(getParent(), operation, details, false);
                break;
        }
    }
}
