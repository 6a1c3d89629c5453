/*
 * Tracks one skill voicemail offered to the agent through the states IDLE, PENDING, POSTPONED and
 * PROCESSING, and tells listeners of each change. The incoming and active commands and the
 * withdraw message come from the server side; accept, disposition and transfer are the agent's
 * requests, and each is queued on the task manager rather than run at once. Accepting during a
 * call parks the voicemail in POSTPONED until resume moves it to PROCESSING. A disposition or
 * transfer that succeeds finishes the task, which puts it back to IDLE.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.RecordingInfo;
import com.syratec.cc.interfaces.VoicemailValue;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.QueuedCommand;
import com.syratec.cc.ui.agent.model.command.RequestListener;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * A voicemail of a skill offered to the agent: the agent accepts it (by hand or at once, as the
 * settings say), listens to it, and ends it with a disposition, or transfers it.
 */
public class VoicemailTask extends BaseTask<VoicemailTaskInfo, VoicemailTaskListener, VoicemailTaskErrorListener> {

    /** How the voicemail was accepted. */
    public enum AcceptMode {
        MANUAL,
        /**
         * Also reported by activeTaskCmd, for a voicemail already under way when the task is
         * built.
         */
        AUTO
    }

    /** Server message: the voicemail was taken back. */
    static final int WITHDRAW_VOICE_MAIL = 26;

    /**
     * Volatile so a read from any thread sees the latest state set by the commands; it starts IDLE
     * and goes back to IDLE in taskFinished.
     */
    private volatile VoicemailState state = VoicemailState.IDLE;

    public VoicemailTask(TaskManager manager) {
        super(manager, TaskCategory.VOICEMAIL, VoicemailTaskListener.class, VoicemailTaskErrorListener.class);
    }

    /**
     * Double dispatch: the static type of this picks the visitor's VoicemailTask overload.
     */
    @Override
    public void visit(AgentTaskVisitor visitor) {
        visitor.visit(this);
    }

    public VoicemailState voicemailState() {
        return state;
    }

    public VoicemailValue getVoicemail() {
        // Null until an incoming or active command has set the task info.
        return getTaskInfo() == null ? null : getTaskInfo().getVoicemail();
    }

    private void setState(VoicemailState newState) {
        // Listeners hear only real changes, so setting PENDING twice notifies once.
        if (state != newState) {
            state = newState;
            notifier().voicemailStateChanged(this);
        }
    }

    @Override
    protected void crmRecordChanged() {
        notifier().voicemailCRMRecordChanged(this);
    }

    @Override
    protected void loadedCRMRecordsChanged() {
        notifier().voicemailLoadedCRMRecordsChanged(this);
    }

    @Override
    protected void taskFinished() {
        setState(VoicemailState.IDLE);
        notifier().voicemailEnded(this);
    }

    @Override
    protected QueuedCommand incomingTaskCmd(final CallInfo callInfo) {
        // The task info is set first so that listeners called by the later steps can read the
        // voicemail; the task then waits in PENDING for accept.
        return new TinyCmd("incomingVoicemail") {
            @Override
            protected void work() {
                setTaskInfo(new VoicemailTaskInfo(callInfo));
                loadCRMRecords(callInfo);
                started();
                setState(VoicemailState.PENDING);
                notifier().voicemailDelivered(VoicemailTask.this);
            }
        };
    }

    @Override
    protected QueuedCommand activeTaskCmd(final CallInfo callInfo, boolean disconnected, RecordingInfo recInfo) {
        // For a voicemail already under way, it skips PENDING, goes straight to PROCESSING and is
        // reported as accepted in AUTO mode.
        return new TinyCmd("activeVoicemail") {
            @Override
            protected void work() {
                setTaskInfo(new VoicemailTaskInfo(callInfo));
                loadCRMRecords(callInfo);
                started();
                setState(VoicemailState.PROCESSING);
                notifier().voicemailAccepted(VoicemailTask.this, AcceptMode.AUTO);
            }
        };
    }

    static MessageCommandCreator<VoicemailTask> getCommandCreator(int code, Message message, Object body) throws JMSException {
        // Only the withdraw code yields a creator; any other code returns null, meaning the
        // message means nothing for a voicemail.
        if (code != WITHDRAW_VOICE_MAIL) {
            return null;
        }
        return new MessageCommandCreator<VoicemailTask>() {
            public QueuedCommand create(final VoicemailTask task) {
                // The method is static, so the command is bound to the given task with task.new.
                return task.new TinyCmd("voicemailWithdrawn") {
                    @Override
                    protected void work() {
                        // A withdraw finishes only a voicemail whose state does not count as
                        // accepted; one already taken is kept.
                        if (!task.state.accepted()) {
                            task.finish();
                        }
                    }
                };
            }
        };
    }

    /** Takes the voicemail; while a call goes on it waits until the call ends. */
    public void accept(final AcceptMode mode) {
        getManager().addCommand(new AsyncCmd("acceptVoicemail") {
            @Override
            protected boolean init() {
                // Short-circuit: failed is reached only when the voicemail is not PENDING, so a
                // second accept fails with ILLEGAL_STATE.
                return state == VoicemailState.PENDING || failed(ErrorCause.ILLEGAL_STATE, null, "the voicemail is not offered");
            }

            @Override
            protected boolean process() {
                try {
                    getAgentSession().taskAccepted(getTaskId(), System.currentTimeMillis(), false, false);
                    return true;
                } catch (Exception e) {
                    return failedCall(e);
                }
            }

            @Override
            protected void done() {
                // Decided once the server has confirmed: with a call in progress the voicemail
                // waits in POSTPONED, otherwise the agent works on it at once.
                setState(getManager().hasCall() ? VoicemailState.POSTPONED : VoicemailState.PROCESSING);
                processed();
                notifier().voicemailAccepted(VoicemailTask.this, mode);
            }

            @Override
            protected void failure() {
                // Uses the error and details the command recorded; the state stays PENDING, since
                // only done changes it.
                errorNotifier().voicemailRequestFailed(VoicemailTask.this, error, details);
            }
        });
    }

    /** A voicemail waiting for a call to end becomes the agent's task. */
    void resume() {
        // Any state but POSTPONED is left alone, so a second resume does nothing.
        if (state == VoicemailState.POSTPONED) {
            setState(VoicemailState.PROCESSING);
            notifier().voicemailResumed(this);
        }
    }

    /** Ends the voicemail with the disposition. */
    public void disposition(final long dispositionId, RequestListener<?> listener) {
        getManager().addCommand(new RequestCmd<Object>("dispositionVoicemail", castListener(listener)) {
            @Override
            protected boolean process() {
                try {
                    getAgentSession().taskDispositioned(getTaskId(), dispositionId, 0L);
                    return true;
                } catch (Exception e) {
                    return failedCall(e);
                }
            }

            @Override
            protected void done() {
                // RequestCmd's own completion runs before finish ends the task.
                super.done();
                finish();
            }
        });
    }

    /** Transfers the voicemail to the address. */
    public void transfer(final Address destination, RequestListener<Object> listener) {
        getManager().addCommand(new RequestCmd<Object>("transferVoicemail", listener) {
            @Override
            protected boolean process() {
                try {
                    VoicemailValue voicemail = getVoicemail();
                    // Without a voicemail value, the user group id is sent as null.
                    getAgentSession().transferSkillVoicemail(getTaskInfo().getCallSessionId(),
                            voicemail == null ? null : voicemail.getUserGroupId(), destination);
                    return true;
                } catch (Exception e) {
                    return failedCall(e);
                }
            }

            @Override
            protected void done() {
                super.done();
                finish();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static RequestListener<Object> castListener(RequestListener<?> listener) {
        return (RequestListener<Object>) listener;
    }
}
