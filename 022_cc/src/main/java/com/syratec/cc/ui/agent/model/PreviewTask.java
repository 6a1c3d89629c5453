package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.CRMRecordDialingRestriction;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.EndOfPreviewingOption;
import com.syratec.cc.interfaces.MakeCallReason;
import com.syratec.cc.interfaces.NumberDialingRestriction;
import com.syratec.cc.interfaces.RecordingInfo;
import com.syratec.cc.interfaces.RestrictionCause;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.QueuedCommand;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * A record of a preview campaign offered to the agent: the agent looks at it, may call one of
 * its numbers (as the server's dialing rules allow), and ends the preview with a disposition
 * (or skips the record).
 */
public class PreviewTask extends BaseTask<PreviewTaskInfo, PreviewTaskListener, PreviewTaskErrorListener> {

    /** What happens when the numbers of the record may not be dialled any more. */
    public enum UpdateNumberRestrictionsOption {
        END_PREVIEW_IF_NO_NUMBERS_ALLOWED,
        CONTINUE_PREVIEW_IF_NO_NUMBERS_ALLOWED
    }

    /** Server message: the preview was taken back. */
    static final int WITHDRAW_PREVIEW = 27;

    /** The caller action the server counts for a preview the agent ended. */
    private static final long CALLER_ACTION_END = 0L;

    private volatile PreviewState state = PreviewState.NONE;
    private volatile List<NumberDialingRestriction> numberRestrictions = Collections.emptyList();
    private volatile boolean endedByRestrictions;
    private volatile EndOfPreviewingOption endOfPreviewingOption;
    private volatile String callSessionId;

    public PreviewTask(TaskManager manager) {
        super(manager, TaskCategory.PREVIEW, PreviewTaskListener.class, PreviewTaskErrorListener.class);
    }

    @Override
    public void visit(AgentTaskVisitor visitor) {
        visitor.visit(this);
    }

    public PreviewState previewState() {
        return state;
    }

    public List<NumberDialingRestriction> getNumberRestrictions() {
        return numberRestrictions;
    }

    public boolean isPreviewEndedByRestrictions() {
        return endedByRestrictions;
    }

    public EndOfPreviewingOption getEndOfPreviewingOption() {
        return endOfPreviewingOption;
    }

    /** A call can be made while the record is previewed (not while one is going on). */
    public boolean canMakeCall() {
        return state == PreviewState.PREVIEWING;
    }

    /** The record can be skipped while it is previewed and no call was made for it. */
    public boolean canSkip() {
        return state == PreviewState.PREVIEWING && callSessionId == null;
    }

    /** The call belongs to this preview (it was made from it). */
    public boolean isRelatedToCall(CallTask callTask) {
        if (callTask == null || callTask.getTaskInfo() == null) {
            return false;
        }
        String previewId = getTaskInfo() == null ? null : getTaskInfo().getPreviewSessionId();
        return previewId != null && previewId.equals(callTask.getTaskInfo().getPreviewSessionId());
    }

    private void setState(PreviewState newState) {
        if (state != newState) {
            state = newState;
            notifier().previewStateChanged(this);
        }
    }

    @Override
    protected void crmRecordChanged() {
        notifier().previewCRMRecordChanged(this);
    }

    @Override
    protected void loadedCRMRecordsChanged() {
    }

    @Override
    protected void taskFinished() {
        notifier().previewEnded(this);
    }

    private String previewId() {
        PreviewTaskInfo info = getTaskInfo();
        return info == null ? null : info.getPreviewSessionId();
    }

    @Override
    protected QueuedCommand incomingTaskCmd(final CallInfo callInfo) {
        return new TinyCmd("incomingPreview") {
            @Override
            protected void work() {
                setTaskInfo(new PreviewTaskInfo(callInfo));
                loadCRMRecords(callInfo);
                started();
                setState(getManager().hasActiveVoiceTask() ? PreviewState.POSTPONED : PreviewState.PREVIEWING);
                notifier().previewInitiated(PreviewTask.this);
                getManager().addCommandFirst(new UpdateRestrictionsCmd(UpdateNumberRestrictionsOption.CONTINUE_PREVIEW_IF_NO_NUMBERS_ALLOWED, null));
            }
        };
    }

    @Override
    protected QueuedCommand activeTaskCmd(final CallInfo callInfo, boolean disconnected, RecordingInfo recInfo) {
        return new TinyCmd("activePreview") {
            @Override
            protected void work() {
                setTaskInfo(new PreviewTaskInfo(callInfo));
                loadCRMRecords(callInfo);
                started();
                setState(callInfo.isDialing() ? PreviewState.CALLING : PreviewState.PREVIEWING);
                notifier().previewInitiated(PreviewTask.this);
            }
        };
    }

    static MessageCommandCreator<PreviewTask> getCommandCreator(int code, Message message, Object body) throws JMSException {
        if (code != WITHDRAW_PREVIEW) {
            return null;
        }
        return new MessageCommandCreator<PreviewTask>() {
            public QueuedCommand create(final PreviewTask task) {
                return task.new TinyCmd("previewWithdrawn") {
                    @Override
                    protected void work() {
                        task.notifier().previewAbandoned(task);
                        task.finish();
                    }
                };
            }
        };
    }

    /** Asks the server again which numbers of the record may be dialled now. */
    public void updateNumberRestrictions(UpdateNumberRestrictionsOption option, RequestListener<Object> listener) {
        getManager().addCommand(new UpdateRestrictionsCmd(option, listener));
    }

    /** Calls the number of the record. */
    public void makeCall(final String number) {
        getManager().addCommand(new TinyCmd("previewMakeCall") {
            @Override
            protected void work() {
                if (!canMakeCall()) {
                    logFail("the preview cannot call now: " + state);
                    return;
                }
                setState(PreviewState.DIALING);
                notifier().previewDialingStarted(PreviewTask.this);
                Address address = new Address(new Address.External(number, getCRMRecordID(), true, false, previewId()));
                Long campaignId = getTaskInfo().getCampaignId();
                getManager().makeCall(address, campaignId == null ? 0L : campaignId, MakeCallReason.preview(previewId()));
                setState(PreviewState.CALLING);
                notifier().previewCallInitiated(PreviewTask.this);
            }
        });
    }

    /** The agent keeps the preview longer (the server restarts its countdown). */
    public void renewPreview() {
        getManager().addCommand(new AsyncCmd("renewPreview") {
            @Override
            protected boolean process() {
                try {
                    getAgentSession().previewRenewed(previewId());
                    return true;
                } catch (Exception e) {
                    return failedCall(e);
                }
            }

            @Override
            protected void done() {
                notifier().previewRenewed(PreviewTask.this);
            }
        });
    }

    /** Ends the preview (on the server too). */
    public void endOfPreviewing(EndOfPreviewingOption option) {
        getManager().addCommand(new EndPreviewCmd(option, null));
    }

    /** Ends the preview after its call: the preview is done once the call ended. */
    public void finalizePreviewing(EndOfPreviewingOption option) {
        getManager().addCommand(new EndPreviewCmd(option, null));
    }

    /** Skips the record without calling it, with the disposition given. */
    public void skipRecord(final long dispositionId, final long dispositionTimeout, RequestListener<Object> listener) {
        getManager().addCommand(new SaveAndEndCmd("skipRecord", listener) {
            @Override
            protected void endOnServer() throws Exception {
                getAgentSession().taskDispositioned(getTaskId(), dispositionId, dispositionTimeout);
            }
        });
    }

    /** The preview time ran out: the record is saved and the preview ends. */
    public void timeoutExpired(RequestListener<Object> listener) {
        getManager().addCommand(new SaveAndEndCmd("previewTimeoutExpired", listener) {
            @Override
            protected void endOnServer() throws Exception {
                getAgentSession().endOfPreviewing(previewId(), CALLER_ACTION_END, EndOfPreviewingOption.SET_AGENT_NOT_READY);
            }
        });
    }

    private class UpdateRestrictionsCmd extends RequestCmd<Object> {
        private final UpdateNumberRestrictionsOption option;

        UpdateRestrictionsCmd(UpdateNumberRestrictionsOption option, RequestListener<Object> listener) {
            super("updateNumberRestrictions", listener);
            this.option = option;
        }

        @Override
        protected boolean process() {
            try {
                CRMRecordValue record = getCRMRecord();
                String number = getTaskInfo().getCustomerNumber();
                long recordId = record == null || record.getRecordID() == null ? 0 : record.getRecordID();
                CRMRecordDialingRestriction restriction = getAgentSession().getRecordRestriction(number, recordId, 0L,
                        getManager().getConnection().getPersonalInfo().getUserId());
                numberRestrictions = restriction == null || restriction.getRestrictions() == null
                        ? Collections.<NumberDialingRestriction>emptyList()
                        : Collections.unmodifiableList(new ArrayList<NumberDialingRestriction>(restriction.getRestrictions()));
                return true;
            } catch (Exception e) {
                return failedCall(e);
            }
        }

        @Override
        protected void done() {
            notifier().numberRestrictionsChanged(PreviewTask.this);
            if (option == UpdateNumberRestrictionsOption.END_PREVIEW_IF_NO_NUMBERS_ALLOWED && !anyNumberAllowed()) {
                endedByRestrictions = true;
                getManager().addCommandFirst(new EndPreviewCmd(EndOfPreviewingOption.PREVIEW_CANCELED_BY_USER, null));
            }
            super.done();
        }
    }

    private boolean anyNumberAllowed() {
        if (numberRestrictions.isEmpty()) {
            return true;
        }
        for (NumberDialingRestriction restriction : numberRestrictions) {
            if (restriction.getCause() == null || restriction.getCause() == RestrictionCause.NO_RESTRICTIONS) {
                return true;
            }
        }
        return false;
    }

    private class EndPreviewCmd extends RequestCmd<Object> {
        private final EndOfPreviewingOption option;

        EndPreviewCmd(EndOfPreviewingOption option, RequestListener<Object> listener) {
            super("endOfPreviewing", listener);
            this.option = option;
        }

        @Override
        protected boolean init() {
            return isAlive() || failed(ErrorCause.ILLEGAL_STATE, null, "the preview ended already");
        }

        @Override
        protected boolean process() {
            try {
                getAgentSession().endOfPreviewing(previewId(), CALLER_ACTION_END, option);
                return true;
            } catch (Exception e) {
                return failedCall(e);
            }
        }

        @Override
        protected void done() {
            endOfPreviewingOption = option;
            super.done();
            finish();
        }

        @Override
        protected void failure() {
            errorNotifier().endOfPreviewingFailed(error, details);
            super.failure();
        }
    }

    /** Saves the changes of the record, then ends the preview on the server. */
    private abstract class SaveAndEndCmd extends RequestCmd<Object> {
        SaveAndEndCmd(String name, RequestListener<Object> listener) {
            super(name, listener);
        }

        protected abstract void endOnServer() throws Exception;

        @Override
        protected boolean process() {
            try {
                getRecordManager().saveModifiedRecord();
                endOnServer();
                return true;
            } catch (Exception e) {
                return failed(CRMRecordManager.errorCauseOf(e), e);
            }
        }

        @Override
        protected void done() {
            super.done();
            finish();
        }
    }
}
