/*
 * Runs a queue callback offered to the agent as a small state machine. An incoming command makes
 * it OFFERED and announces it. answerLiveCallback moves it to ANSWERING, accepts the task on the
 * server, places the call to the callback number, then marks it STARTED and finishes the task. An
 * active command jumps straight to STARTED. A withdraw message ends the callback unless it has
 * STARTED, and rejectLiveCallback refuses it in any state. Every request goes through addCommand,
 * and taskFinished puts the state back to NONE.
 */
package com.syratec.cc.ui.agent.model.livecallback;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.MakeCallReason;
import com.syratec.cc.interfaces.RecordingInfo;
import com.syratec.cc.ui.agent.model.AgentTaskVisitor;
import com.syratec.cc.ui.agent.model.LiveCallbackTaskSupport;
import com.syratec.cc.ui.agent.model.MessageCommandCreator;
import com.syratec.cc.ui.agent.model.TaskManager;
import com.syratec.cc.ui.agent.model.command.QueuedCommand;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * A caller who waited in a queue asked to be called back: the callback is offered to the agent,
 * who answers it (the server then calls the caller back) or rejects it.
 */
public class LiveCallbackTask extends LiveCallbackTaskSupport<LiveCallbackTaskInfo, LiveCallbackTaskListener, LiveCallbackTaskErrorListener> {

    /** Server message: the callback was taken back. */
    static final int WITHDRAW_CALLBACK = 44;

    /**
     * Volatile so a read from any thread sees the latest state; it is NONE before the offer and
     * after the task ends.
     */
    private volatile LiveCallbackState state = LiveCallbackState.NONE;

    public LiveCallbackTask(TaskManager manager) {
        super(manager, LiveCallbackTaskListener.class, LiveCallbackTaskErrorListener.class);
    }

    @Override
    public void visit(AgentTaskVisitor visitor) {
        // Picks the visitor's LiveCallbackTask overload.
        visitor.visit(this);
    }

    public LiveCallbackState getState() {
        return state;
    }

    private void setState(LiveCallbackState newState) {
        // Notifies only on a real change, so repeating a state stays silent.
        if (state != newState) {
            state = newState;
            notifier().liveCallbackStateChanged(this);
        }
    }

    /**
     * Callbacks report no CRM record changes to their listeners.
     */
    @Override
    protected void crmRecordChanged() {
    }

    @Override
    protected void loadedCRMRecordsChanged() {
    }

    @Override
    protected void taskFinished() {
        setState(LiveCallbackState.NONE);
        notifier().liveCallbackEnded(this);
    }

    @Override
    protected QueuedCommand createIncomingTaskCmd(final CallInfo callInfo) {
        return new TinyCmd("incomingLiveCallback") {
            @Override
            protected void work() {
                setTaskInfo(new LiveCallbackTaskInfo(callInfo));
                loadCRMRecords(callInfo);
                started();
                setState(LiveCallbackState.OFFERED);
                // The listener learns whether the call info forces auto answer.
                notifier().liveCallbackInitiating(LiveCallbackTask.this, callInfo.isAutoAnswerForced());
            }
        };
    }

    @Override
    protected QueuedCommand createActiveTaskCmd(final CallInfo callInfo, boolean disconnected, RecordingInfo recInfo) {
        return new TinyCmd("activeLiveCallback") {
            @Override
            protected void work() {
                setTaskInfo(new LiveCallbackTaskInfo(callInfo));
                loadCRMRecords(callInfo);
                started();
                // Unlike the incoming path, no initiating notice is sent.
                setState(LiveCallbackState.STARTED);
            }
        };
    }

    public static MessageCommandCreator<LiveCallbackTask> getCommandCreator(int code, Message message, Object body)
            throws JMSException {
        if (code != WITHDRAW_CALLBACK) {
            return null;
        }
        return new MessageCommandCreator<LiveCallbackTask>() {
            public QueuedCommand create(final LiveCallbackTask task) {
                return task.new TinyCmd("liveCallbackWithdrawn") {
                    @Override
                    protected void work() {
                        // Once STARTED, the call is placed and the withdraw is ignored; in OFFERED
                        // or ANSWERING the failure is reported and the task finished.
                        if (task.state != LiveCallbackState.STARTED) {
                            task.notifier().liveCallbackInitiatingFailed(task);
                            task.finish();
                        }
                    }
                };
            }
        };
    }

    /** Calls the caller back: the callback becomes a call of the agent. */
    public void answerLiveCallback() {
        addCommand(new AsyncCmd("answerLiveCallback") {
            @Override
            protected boolean init() {
                // No error is reported here, so a second answer while ANSWERING simply does
                // nothing.
                if (state != LiveCallbackState.OFFERED) {
                    return false;
                }
                // Set before the server request, so no other queued answer passes this check.
                setState(LiveCallbackState.ANSWERING);
                return true;
            }

            @Override
            protected boolean process() {
                try {
                    // The task is accepted before the call is placed; if accepting throws, no call
                    // is made.
                    getAgentSession().taskAccepted(getTaskId(), System.currentTimeMillis(), usingSoftphone(), false);
                    LiveCallbackTaskInfo info = getTaskInfo();
                    Long campaignId = info.getCampaignId();
                    // A missing campaign id is sent as 0; the call reason carries the callback's
                    // session id and dnis.
                    makeCall(new Address(new Address.External(info.getCallbackNumber(), getCRMRecordID())),
                            campaignId == null ? 0L : campaignId, MakeCallReason.queueCallback(info.getCallSessionId(), info.getDnis()));
                    return true;
                } catch (Exception e) {
                    return failedCall(e);
                }
            }

            @Override
            protected void done() {
                // STARTED is reported before finish ends the task.
                setState(LiveCallbackState.STARTED);
                processed();
                finish();
            }

            @Override
            protected void failure() {
                // The task is finished rather than left in ANSWERING, where init would refuse any
                // retry.
                notifier().liveCallbackInitiatingFailed(LiveCallbackTask.this);
                errorNotifier().liveCallbackRequestFailed(LiveCallbackTask.this, error, details);
                finish();
            }
        });
    }

    /** Refuses the callback (it goes to another agent). */
    public void rejectLiveCallback() {
        // There is no init check, so a reject is sent whatever the state.
        addCommand(new AsyncCmd("rejectLiveCallback") {
            @Override
            protected boolean process() {
                try {
                    getAgentSession().taskRejected(getTaskId(), 0L);
                    return true;
                } catch (Exception e) {
                    return failedCall(e);
                }
            }

            @Override
            protected void done() {
                finish();
            }

            // On failure the task is not finished; only the error is reported.
            @Override
            protected void failure() {
                errorNotifier().liveCallbackRequestFailed(LiveCallbackTask.this, error, details);
            }
        });
    }
}
