/*
 * Tracks one agent call as a state machine over CallState.Main, moved by two sources. The agent's
 * requests become commands on the task manager's queue that check the state, ask the agent session
 * and then change the state and notify listeners. Server messages are mapped by code in
 * getCommandCreator to commands that run the matching state change on the task. Connected
 * consultation and conference legs live in an insertion-ordered map keyed by call session id,
 * which is emptied when the call disconnects. Callbacks to request listeners are posted to the
 * Swing event thread, and ending, parking, completing a transfer and leaving a conference go
 * through the task manager's completion check.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.CallAttachedData;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CallLegAddress;
import com.syratec.cc.interfaces.DialResult;
import com.syratec.cc.interfaces.MakeCallReason;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.RecordingInfo;
import com.syratec.cc.interfaces.RtpQualityInfo;
import com.syratec.cc.ui.agent.model.command.CommandListener;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.QueuedCommand;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.inf.interfaces.CRMRecordDuplicateException;
import com.syratec.inf.interfaces.CRMRecordObsoleteException;
import com.syratec.inf.interfaces.CRMRecordValue;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.swing.SwingUtilities;

/**
 * The agent's call: offered or placed, answered, talking or on hold, disconnected, then ended by
 * the agent with a disposition. The parties added to it (consultations, conferences) are kept by
 * their call session ids. Every request runs on the task manager's queue and asks the server;
 * the server's messages (through the task manager) move the call on.
 */
public class CallTask extends BaseTask<CallTaskInfo, CallTaskListener, CallTaskErrorListener> {

    /** Why the call was disconnected. */
    public enum DisconnectReason {
        /**
         * Stays NONE until a disconnection sets a reason; WRAP_UP is set only by wrapUpExpired.
         */
        NONE,
        /** The other party hung up. */
        REMOTE_DISCONNECT,
        /** The agent hung up. */
        AGENT_DISCONNECT,
        /** The call went into after-call work (wrap-up) on the server. */
        WRAP_UP
    }

    /** Server message codes the call handles (see the agent topic). */
    static final int CALL_DISCONNECTED = 7;
    /**
     * Handled exactly like CALL_DISCONNECTED in getCommandCreator.
     */
    static final int CALL_DISCONNECTED_DURING_TRANSFER = 9;
    static final int MAKE_CALL_RESULT = 18;
    static final int CONSULT_CALL_DISCONNECTED = 24;
    static final int CALL_INFO_UPDATE = 31;
    static final int CALL_QUALITY_UPDATE = 32;
    static final int CONSULT_CALL_CONNECTED = 37;
    static final int CONFERENCE_CALL_CONNECTED = 38;
    static final int DIALING_TASK_CANCELED = 40;
    static final int WITHDRAW_CALL = 43;
    static final int AUTO_RECORDING_INFO = 45;
    static final int NO_ANSWER_ON_CALL = 46;

    /** Call types (see CallTypes): inbound and autodial calls. */
    private static final int INBOUND_CALL = 2;
    /**
     * Compared with the call type to choose the auto-answer and ring-tone settings; internal calls
     * are checked first, and any other type counts as outbound.
     */
    private static final int AUTODIAL_CALL = 5;
    /**
     * Loaded through the class loader each time a tone plays; if the resource is missing, nothing
     * is played and no error is raised.
     */
    private static final String INCOMING_CALL_SOUND = "resources/audio/agent/ring.wav";

    /**
     * Null when the task was made by the one-argument constructor.
     */
    private final MakeCallReason.Type type;
    /**
     * These fields are volatile so that a value written by a command is seen by other threads
     * reading the getters and callState.
     */
    private volatile CallState.Main main = CallState.Main.NONE;
    private volatile boolean accepted;
    private volatile DisconnectReason disconnectReason = DisconnectReason.NONE;
    private volatile boolean recording;
    private volatile boolean autoRecording;
    /**
     * Starts true; only recording info from the server, on an active call or in an auto-recording
     * message, can turn it off.
     */
    private volatile boolean recordingAllowed = true;
    private volatile RtpQualityInfo qualityInfo;
    private volatile long dispositionId;
    /**
     * Set when the call disconnects and reset by a successful extendCall; while zero,
     * getRemainingTime reports no limit.
     */
    private volatile long endTime;
    private volatile CallAttachedData.Worksheet worksheetToSave;
    /**
     * Non-null while a warm transfer is under way, and then it blocks another transfer and
     * conferenceIn. It holds the target address as a string and is cleared when the consultation
     * ends or is cancelled.
     */
    private volatile String transferCallSessionId;
    /**
     * Insertion-ordered, so completeConference returns the earliest party still present; iteration
     * must hold the map's lock, as getConferenceParticipants and completeConference do.
     */
    private final Map<String, Participant> participants = Collections.synchronizedMap(new LinkedHashMap<String, Participant>());

    public CallTask(TaskManager manager) {
        this(manager, null);
    }

    public CallTask(TaskManager manager, MakeCallReason.Type type) {
        super(manager, TaskCategory.CALL, CallTaskListener.class, CallTaskErrorListener.class);
        this.type = type;
    }

    @Override
    public void visit(AgentTaskVisitor visitor) {
        visitor.visit(this);
    }

    public MakeCallReason.Type getType() {
        return type;
    }

    /**
     * Built from the two fields as they are now; the returned object does not follow later
     * changes.
     */
    public CallState callState() {
        return new CallState(main, accepted);
    }

    public DisconnectReason getDisconnectReason() {
        return disconnectReason;
    }

    public long getDispositionId() {
        return dispositionId;
    }

    public RtpQualityInfo getQualityInfo() {
        return qualityInfo;
    }

    public boolean isRecording() {
        return recording;
    }

    public boolean isAutoRecording() {
        return autoRecording;
    }

    public boolean isRecordingAllowed() {
        return recordingAllowed;
    }

    /** The agent may end the connection (it is not an internal call the agent only receives). */
    public boolean isDisconnectable() {
        // True only while dialing, ringing on the other side, talking or on hold.
        return callState().callDisconnectable();
    }

    /**
     * The time left until the call is ended by the server (the wrap-up time of the campaign), in
     * milliseconds; 0 when there is no limit.
     */
    public long getRemainingTime() {
        CallTaskInfo info = getTaskInfo();
        CallInfo.CallWrapupData wrapup = info == null ? null : info.getCallWrapupData();
        // No wrap-up data, a non-positive timeout, or a call not yet disconnected or extended all
        // give 0.
        if (wrapup == null || wrapup.getTimeout() <= 0 || endTime == 0) {
            return 0;
        }
        // The timeout is in seconds. Example: a 30-second timeout with endTime 10 seconds ago
        // gives 30000 - 10000 = 20000 ms; once the time has passed, max clamps the result to 0.
        return Math.max(0, endTime + wrapup.getTimeout() * 1000L - System.currentTimeMillis());
    }

    public CallAttachedData.Worksheet getWorksheetToSave() {
        return worksheetToSave;
    }

    /**
     * The data of the call itself, as the original party of its conference: the customer's title
     * comes from the current contact record, the number shown in the given format.
     */
    public CallData getCallData(PhoneUtils.NumberFormat numberFormat) {
        // Expects task info to be set, since info is read here without a null check.
        final CallTaskInfo info = getTaskInfo();
        final CallInfo callInfo = info.getCallInfo();
        final String number = PhoneUtils.e164ToLocalizedTry(CallInfo.getCustomerNumber(callInfo), numberFormat);
        CRMRecordManager recordManager = getRecordManager();
        CRMRecordValue record = recordManager == null ? null : recordManager.getRecord();
        // Internal calls, and calls with no loaded record, show only the formatted number;
        // otherwise the record's display text is built around that number.
        final String title = CallInfo.isInternal(callInfo) || record == null
                ? number : CRMRecordValue.displayForRecord(record, number);
        // The title is worked out once, when this object is built, so a later record change needs
        // a fresh getCallData.
        return new CallData() {
            public String getCallSessionId() {
                return info.getCallSessionId();
            }

            public String getCustomerTitle() {
                return title;
            }

            public Long getCampaignId() {
                return info.getCampaignId();
            }

            @Override
            public String toString() {
                return title;
            }
        };
    }

    public Collection<ConferenceParticipant> getConferenceParticipants() {
        synchronized (participants) {
            // Copies the values under the map's lock, then wraps the copy read-only; parties added
            // or removed later do not show in it.
            return Collections.<ConferenceParticipant>unmodifiableList(new ArrayList<ConferenceParticipant>(participants.values()));
        }
    }

    public ConferenceParticipant getConferenceParticipant(String callSessionId) {
        return participants.get(callSessionId);
    }

    // ---------------------------------------------------------------- notifications

    @Override
    protected void crmRecordChanged() {
        notifier().callCRMRecordChanged(this);
    }

    @Override
    protected void loadedCRMRecordsChanged() {
        notifier().callLoadedCRMRecordsChanged(this);
    }

    @Override
    protected void taskFinished() {
        notifier().callEnded(this);
    }

    /**
     * Notifies only on a real change, so setting the same state twice sends one callStateChanged.
     */
    private void setMain(CallState.Main state) {
        if (main != state) {
            main = state;
            notifier().callStateChanged(this);
        }
    }

    @Override
    protected void attachCRMRecord(CRMRecordValue record) {
        CallTaskInfo info = getTaskInfo();
        // Without a call session id there is nothing on the server to attach to, so the record
        // change stays local.
        if (info == null || info.getCallSessionId() == null) {
            return;
        }
        try {
            // A null record sends a null record id; a remote failure is only logged, and the
            // record stays attached locally.
            getAgentSession().setCallCRMId(info.getCallSessionId(), record == null ? null : record.getRecordID());
        } catch (RemoteException e) {
            log.warn("could not attach the record to the call", e);
        }
    }

    /** Calls are answered by themselves only on a softphone, as the agent's settings say. */
    private boolean isAutoAnswer(CallInfo info) {
        TaskManager manager = getManager();
        // Without a softphone no call answers itself, whatever the agent's settings say.
        if (!manager.getConnection().usingSoftphone()) {
            return false;
        }
        int type = info.getCallType();
        if (CallInfo.isInternal(type)) {
            return manager.autoAnswerInternal();
        }
        if (type == INBOUND_CALL || type == AUTODIAL_CALL) {
            return manager.autoAnswerInboundAutodial();
        }
        return manager.autoAnswerOutbound();
    }

    /** Plays the tone of an incoming call, when the agent's settings ask for it for its kind. */
    private void playIncomingTone(CallInfo info) {
        TaskManager manager = getManager();
        int type = info.getCallType();
        boolean play;
        // Same split as isAutoAnswer: internal calls first, then inbound, then autodial, and every
        // other type uses the outbound setting.
        if (CallInfo.isInternal(type)) {
            play = manager.playExtensionTone();
        } else if (type == INBOUND_CALL) {
            play = manager.playInboundTone();
        } else if (type == AUTODIAL_CALL) {
            play = manager.playAutodialTone();
        } else {
            play = manager.playOutboundTone();
        }
        if (play) {
            java.io.InputStream stream = CallTask.class.getClassLoader().getResourceAsStream(INCOMING_CALL_SOUND);
            // The whole sound file is read into memory and handed to the player; a missing
            // resource or a failed read plays nothing.
            byte[] wav = stream == null ? null : com.syratec.util.FileUtils.loadFile(stream);
            if (wav != null) {
                com.syratec.sound.SoundUtils.playWav(wav);
            }
        }
    }

    private String callId() {
        CallTaskInfo info = getTaskInfo();
        return info == null ? null : info.getCallSessionId();
    }

    /**
     * Replaces the task info, loads the call's records, and takes the server's comments only when
     * the agent has none yet, so comments already typed are kept.
     */
    private void applyCallInfo(CallInfo callInfo) {
        setTaskInfo(new CallTaskInfo(callInfo));
        loadCRMRecords(callInfo);
        if (callInfo.getCommentsText() != null && getComments() == null) {
            setComments(callInfo.getCommentsText());
        }
    }

    // ---------------------------------------------------------------- commands made by the task manager

    @Override
    protected QueuedCommand incomingTaskCmd(final CallInfo callInfo) {
        return new TinyCmd("incomingCall") {
            @Override
            protected void work() {
                // Info and records are set before any notification so listeners of callInitiated
                // see them, and the state must be RINGING_ON_OUR_SIDE before an AnswerCmd's init
                // checks it.
                applyCallInfo(callInfo);
                accepted = false;
                // A forced auto-answer from the server skips the softphone and settings checks of
                // isAutoAnswer.
                boolean autoAnswer = callInfo.isAutoAnswerForced() || isAutoAnswer(callInfo);
                setMain(CallState.Main.RINGING_ON_OUR_SIDE);
                started();
                notifier().callInitiated(CallTask.this, autoAnswer);
                notifier().incomingCallRingingStarted(CallTask.this);
                playIncomingTone(callInfo);
                if (autoAnswer) {
                    notifier().callAutoAnswering(CallTask.this);
                    // Put at the head of the queue, so the answer runs before any other waiting
                    // request.
                    getManager().addCommandFirst(new AnswerCmd());
                }
            }
        };
    }

    @Override
    protected QueuedCommand activeTaskCmd(final CallInfo callInfo, final boolean disconnected, final RecordingInfo recInfo) {
        // Rebuilds an already accepted call: recording info, when given, replaces the defaults,
        // and the state goes straight to TALKING or, when disconnected, to DISCONNECTED with a
        // remote reason and endTime set to now, which starts the wrap-up countdown.
        return new TinyCmd("activeCall") {
            @Override
            protected void work() {
                applyCallInfo(callInfo);
                accepted = true;
                if (recInfo != null) {
                    recording = recInfo.isRecording();
                    recordingAllowed = recInfo.canControlRecording();
                }
                started();
                notifier().callInitiated(CallTask.this, false);
                if (disconnected) {
                    disconnectReason = DisconnectReason.REMOTE_DISCONNECT;
                    endTime = System.currentTimeMillis();
                    setMain(CallState.Main.DISCONNECTED);
                    notifier().callDisconnected(CallTask.this);
                } else {
                    setMain(CallState.Main.TALKING);
                    notifier().callConnected(CallTask.this);
                }
            }
        };
    }

    /** The server rang the agent's phone for an incoming call about to be offered. */
    class IncomingCallRingingStartedCmd extends TinyCmd {
        private final CallInfo callInfo;

        IncomingCallRingingStartedCmd(CallInfo callInfo) {
            super("incomingCallRingingStarted");
            this.callInfo = callInfo;
        }

        @Override
        protected void work() {
            // Unlike incomingTaskCmd, this does not announce callInitiated, play a tone or change
            // accepted.
            applyCallInfo(callInfo);
            setMain(CallState.Main.RINGING_ON_OUR_SIDE);
            started();
            notifier().incomingCallRingingStarted(CallTask.this);
        }
    }

    /** The agent places a call (made by the task manager once the call task exists). */
    class MakeCallCmd extends AsyncCmd {
        private final Address address;
        private final long campaignId;
        private final MakeCallReason reason;

        MakeCallCmd(Address address, long campaignId, MakeCallReason reason) {
            super("makeCall");
            this.address = address;
            this.campaignId = campaignId;
            this.reason = reason;
        }

        @Override
        protected boolean init() {
            // Runs before the server request, so the call is already DIALING and accepted when
            // makeCall is sent; whether it connects arrives later as a MAKE_CALL_RESULT message.
            setMain(CallState.Main.DIALING);
            accepted = true;
            started();
            notifier().dialingStarted(CallTask.this, address);
            return true;
        }

        @Override
        protected boolean process() {
            try {
                getAgentSession().makeCall(address, campaignId, reason);
                return true;
            } catch (Exception e) {
                return failedCall(e);
            }
        }

        @Override
        protected void done() {
            notifier().callInitiated(CallTask.this, false);
        }

        @Override
        protected void failure() {
            // Listeners hear both callInitiatingFailed and makeCallFailed, and the task is then
            // finished, so a failed dial leaves no call behind.
            notifier().callInitiatingFailed(CallTask.this);
            errorNotifier().makeCallFailed(CallTask.this, address.toString(), null, error, details);
            finish();
        }
    }

    /** The command for the agent's disconnection from the call. */
    static MessageCommandCreator<CallTask> agentDisconnectedTaskCreator() {
        return new MessageCommandCreator<CallTask>() {
            public QueuedCommand create(final CallTask task) {
                return task.new TinyCmd("agentDisconnected") {
                    @Override
                    protected void work() {
                        // Goes through disconnected, so a call with no state yet or one already
                        // disconnected is left unchanged.
                        task.disconnected(DisconnectReason.AGENT_DISCONNECT);
                    }
                };
            }
        };
    }

    /** The softphone hung up: a call still connected is disconnected on the server. */
    QueuedCommand onSoftphoneHangupCmd() {
        return new TinyCmd("softphoneHangup") {
            @Override
            protected void work() {
                // Checked when the command runs, not when the hangup happens, so a call already
                // disconnected by then sends nothing to the server.
                if (callState().callDisconnectable()) {
                    getManager().addCommandFirst(new DisconnectCmd());
                }
            }
        };
    }

    /** The commands the server's messages mean for a call; null for other messages. */
    static MessageCommandCreator<CallTask> getCommandCreator(int code, final Message message, final Object body)
            throws JMSException {
        // Returns a creator instead of a command so the task manager can bind it to the right task
        // later; message properties are read now, while the message is at hand.
        switch (code) {
            case CALL_DISCONNECTED:
            case CALL_DISCONNECTED_DURING_TRANSFER: {
                // A missing property counts as false; getBooleanProperty is called only when the
                // property exists.
                final boolean systemDispositioned = message.propertyExists("isSystemDispositioned")
                        && message.getBooleanProperty("isSystemDispositioned");
                return creator("callDisconnected", new TaskAction() {
                    public void run(CallTask task) {
                        task.remoteDisconnected(body, systemDispositioned);
                    }
                });
            }
            case MAKE_CALL_RESULT: {
                final String number = message.getStringProperty("number");
                return creator("makeCallResult", new TaskAction() {
                    public void run(CallTask task) {
                        task.makeCallResult(number, body);
                    }
                });
            }
            case CONSULT_CALL_DISCONNECTED:
                return creator("consultCallDisconnected", new TaskAction() {
                    public void run(CallTask task) {
                        task.consultDisconnected();
                    }
                });
            case CALL_INFO_UPDATE:
                return creator("callInfoUpdate", new TaskAction() {
                    public void run(CallTask task) {
                        // Bodies of any other type are ignored with no notification; unlike
                        // applyCallInfo, this does not reload records or comments.
                        if (body instanceof CallInfo) {
                            task.setTaskInfo(new CallTaskInfo((CallInfo) body));
                            task.notifier().callInfoUpdated(task);
                        }
                    }
                });
            case CALL_QUALITY_UPDATE:
                return creator("callQualityUpdate", new TaskAction() {
                    public void run(CallTask task) {
                        if (body instanceof RtpQualityInfo) {
                            task.qualityInfo = (RtpQualityInfo) body;
                            task.notifier().callQualityUpdated(task);
                        }
                    }
                });
            case CONSULT_CALL_CONNECTED:
            case CONFERENCE_CALL_CONNECTED: {
                // Both codes share one handler; only the notification sent to listeners differs.
                final boolean conference = code == CONFERENCE_CALL_CONNECTED;
                return creator("participantConnected", new TaskAction() {
                    public void run(CallTask task) {
                        task.participantConnected(body, conference);
                    }
                });
            }
            case DIALING_TASK_CANCELED:
            case WITHDRAW_CALL:
            case NO_ANSWER_ON_CALL:
                // Three codes share one handler, and withdrawn acts only while the call still
                // rings or is being answered.
                return creator("callWithdrawn", new TaskAction() {
                    public void run(CallTask task) {
                        task.withdrawn();
                    }
                });
            case AUTO_RECORDING_INFO:
                return creator("autoRecordingInfo", new TaskAction() {
                    public void run(CallTask task) {
                        if (body instanceof RecordingInfo) {
                            RecordingInfo info = (RecordingInfo) body;
                            task.recording = info.isRecording();
                            // A server recording message sets both flags from one value; a later
                            // toggleRecording clears autoRecording.
                            task.autoRecording = info.isRecording();
                            task.recordingAllowed = info.canControlRecording();
                            task.notifier().recordingAllowed(task);
                            if (info.isRecording()) {
                                task.notifier().recordingStarted(task);
                            } else {
                                task.notifier().recordingStopped(task);
                            }
                        }
                    }
                });
            default:
                return null;
        }
    }

    private interface TaskAction {
        void run(CallTask task);
    }

    /**
     * Each command wraps the action in a TinyCmd of the given task, so the action runs on that
     * task in queue order.
     */
    private static MessageCommandCreator<CallTask> creator(final String name, final TaskAction action) {
        return new MessageCommandCreator<CallTask>() {
            public QueuedCommand create(final CallTask task) {
                return task.new TinyCmd(name) {
                    @Override
                    protected void work() {
                        action.run(task);
                    }
                };
            }
        };
    }

    // ---------------------------------------------------------------- state changes from the server

    private void remoteDisconnected(Object body, boolean systemDispositioned) {
        // The body may be a CallInfo or a bare String session id. Example: on call "A" a leg id
        // "B" removes party B, notifies if it was known, and returns while the call goes on. A
        // null id, or the call's own id, disconnects the call.
        String legId = body instanceof CallInfo ? ((CallInfo) body).getCallSessionId() : body instanceof String ? (String) body : null;
        if (legId != null && !legId.equals(callId())) {
            Participant participant = participants.remove(legId);
            if (participant != null) {
                notifier().conferenceParticipantDisconnected(this, participant);
                notifier().conferenceParticipantsChanged(this);
            }
            return;
        }
        // Both branches disconnect with a remote reason; a call the server already dispositioned
        // is then finished at once, without waiting for the agent's disposition.
        if (systemDispositioned) {
            disconnected(DisconnectReason.REMOTE_DISCONNECT);
            finish();
        } else {
            disconnected(DisconnectReason.REMOTE_DISCONNECT);
        }
    }

    private void disconnected(DisconnectReason reason) {
        // Stops a second disconnection, such as a server message after the agent hung up, from
        // overwriting the first reason and endTime.
        if (main == CallState.Main.NONE || main == CallState.Main.DISCONNECTED) {
            return;
        }
        // Read before the state changes: a call that never connected, still dialing or ringing, is
        // reported as abandoned and gets no after-call work.
        boolean wasConnected = callState().callConnected();
        disconnectReason = reason;
        endTime = System.currentTimeMillis();
        // Every party is dropped with the call, without a per-party notification.
        participants.clear();
        setMain(CallState.Main.DISCONNECTED);
        if (wasConnected) {
            notifier().callDisconnected(this);
            notifier().afterCallWorkStarted(this, endTime);
        } else {
            notifier().callAbandoned(this);
        }
        processed();
    }

    private void makeCallResult(String number, Object body) {
        DialResult result = body instanceof DialResult ? (DialResult) body : null;
        // A missing or non-DialResult body counts as connected. An answering-machine result is
        // reported with its own cause and any other failure as GENERAL, then the call disconnects,
        // which from DIALING reports it as abandoned.
        if (result == null || result.isConnected()) {
            setMain(CallState.Main.TALKING);
            notifier().callConnected(this);
        } else {
            errorNotifier().makeCallFailed(this, number, result, result == DialResult.CONNECT_ANSWR_MACHN
                    ? ErrorCause.ANSWER_MACHINE : ErrorCause.GENERAL, null);
            disconnected(DisconnectReason.REMOTE_DISCONNECT);
        }
    }

    private void withdrawn() {
        // Once the call is talking, on hold or disconnected, these messages change nothing.
        if (main == CallState.Main.RINGING_ON_OUR_SIDE || main == CallState.Main.ANSWERING) {
            notifier().incomingCallRingingCanceled(this);
            notifier().callRejectedOrWithdrawn(this);
            finish();
        }
    }

    private void participantConnected(Object body, boolean conference) {
        String legId = null;
        CallLegAddress address = null;
        if (body instanceof CallInfo) {
            CallInfo info = (CallInfo) body;
            legId = info.getCallSessionId();
        }
        if (legId == null) {
            return;
        }
        Participant participant = participants.get(legId);
        // An existing party for the same leg is kept, so a consultation that turns into a
        // conference stays one entry with one notification target.
        if (participant == null) {
            // The party takes this call's campaign id, or null when there is no task info.
            participant = new Participant(legId, address, null, getTaskInfo() == null ? null : getTaskInfo().getCampaignId());
            participants.put(legId, participant);
        }
        if (conference) {
            notifier().conferenceCallConnected(this, participant);
        } else {
            notifier().consultCallConnected(this, participant);
        }
        notifier().conferenceParticipantsChanged(this);
    }

    private void consultDisconnected() {
        // Only clears the transfer marker; the consulted party stays in the map until its own
        // leg's disconnect message removes it.
        transferCallSessionId = null;
        notifier().consultCallDisconnected(this);
    }

    // ---------------------------------------------------------------- the agent's requests

    public void answerCall() {
        getManager().addCommand(new AnswerCmd());
    }

    public void rejectCall() {
        getManager().addCommand(new AsyncCmd("rejectCall") {
            @Override
            protected boolean init() {
                // The state is read when the command reaches init on the queue, so a call answered
                // in the meantime fails with ILLEGAL_STATE.
                return main == CallState.Main.RINGING_ON_OUR_SIDE || failed(ErrorCause.ILLEGAL_STATE, null, "the call is not offered");
            }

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
                notifier().callRejectedOrWithdrawn(CallTask.this);
                // The task is finished only after the server accepts the rejection; a failed
                // rejection leaves the call offered.
                finish();
            }
        });
    }

    public void disconnectCall() {
        getManager().addCommand(new DisconnectCmd());
    }

    public void holdCall() {
        getManager().addCommand(new CallRequestCmd("holdCall") {
            @Override
            protected boolean init() {
                // Holding is allowed only while talking; a held call fails here without asking the
                // server.
                return main == CallState.Main.TALKING || failed(ErrorCause.ILLEGAL_STATE, null, "the call is not talking");
            }

            @Override
            protected void call(String callId) throws Exception {
                getAgentSession().placeCallOnHold(callId);
            }

            @Override
            protected void done() {
                // The state moves to ON_HOLD only after the server accepts; on failure it stays
                // TALKING and callHoldFailed is sent.
                setMain(CallState.Main.ON_HOLD);
                notifier().callOnHold(CallTask.this);
            }

            @Override
            protected void failure() {
                errorNotifier().callHoldFailed(CallTask.this, error, details);
            }
        });
    }

    public void unholdCall() {
        getManager().addCommand(new CallRequestCmd("unholdCall") {
            @Override
            protected boolean init() {
                // Only a held call can be taken off hold; on success the state goes back to
                // TALKING.
                return main == CallState.Main.ON_HOLD || failed(ErrorCause.ILLEGAL_STATE, null, "the call is not on hold");
            }

            @Override
            protected void call(String callId) throws Exception {
                getAgentSession().takeCallOffHold(callId);
            }

            @Override
            protected void done() {
                setMain(CallState.Main.TALKING);
                notifier().callOffHold(CallTask.this);
            }

            @Override
            protected void failure() {
                errorNotifier().callUnholdFailed(CallTask.this, error, details);
            }
        });
    }

    /** Parks the call (it waits on the server until the agent takes it back). */
    public void parkCall(final long dispositionId) {
        getManager().addCommand(getManager().new CheckTaskCompletionCmd(new FinalizationCmd("parkCall") {
            @Override
            protected boolean process() {
                try {
                    getAgentSession().parkCall(callId());
                    return true;
                } catch (Exception e) {
                    return failedCall(e);
                }
            }

            @Override
            protected void done() {
                // The disposition is stored only after the park succeeds; the final super.done
                // runs the finalization that FinalizationCmd provides.
                CallTask.this.dispositionId = dispositionId;
                notifier().callParked(CallTask.this);
                super.done();
            }

            @Override
            protected void failure() {
                errorNotifier().parkCallFailed(CallTask.this, error, details);
            }
        }, TaskManager.TaskCompletionCondition.UNCOMPLETED_TASK));
    }

    public void toggleRecording(final boolean start) {
        getManager().addCommand(new CallRequestCmd(start ? "startRecording" : "stopRecording") {
            @Override
            protected void call(String callId) throws Exception {
                if (start) {
                    getAgentSession().startRecordingCall(callId);
                } else {
                    getAgentSession().stopRecordingCall(callId);
                }
            }

            @Override
            protected void done() {
                // A manual toggle, either way, marks the recording as not automatic.
                recording = start;
                autoRecording = false;
                if (start) {
                    notifier().recordingStarted(CallTask.this);
                } else {
                    notifier().recordingStopped(CallTask.this);
                }
            }

            @Override
            protected void failure() {
                errorNotifier().callToggleRecordingFailed(CallTask.this, error, details);
            }
        });
    }

    /** Asks the server for more time before the call is ended. */
    public void extendCall() {
        // Not a CallRequestCmd, so no call session id is needed; on success endTime is reset to
        // now, restarting the wrap-up countdown from the full timeout.
        getManager().addCommand(new AsyncCmd("extendCall") {
            @Override
            protected boolean process() {
                try {
                    getAgentSession().extendCall();
                    return true;
                } catch (Exception e) {
                    return failedCall(e);
                }
            }

            @Override
            protected void done() {
                endTime = System.currentTimeMillis();
                notifier().callStateChanged(CallTask.this);
            }

            @Override
            protected void failure() {
                errorNotifier().callExtendFailed(CallTask.this, error, details);
            }
        });
    }

    public void cancelExtendCall() {
        getManager().addCommand(new CallRequestCmd("cancelExtendCall") {
            @Override
            protected void call(String callId) throws Exception {
                getAgentSession().cancelExtendCall(callId, null, 0L);
            }

            @Override
            protected void done() {
                // Only re-notifies the state so views refresh; no field changes here.
                notifier().callStateChanged(CallTask.this);
            }

            @Override
            protected void failure() {
                errorNotifier().callCancelExtendFailed(CallTask.this, error, details);
            }
        });
    }

    /** The wrap-up time ran out: the call ends with the campaign's wrap-up disposition. */
    public void wrapUpExpired() {
        CallTaskInfo info = getTaskInfo();
        CallInfo.CallWrapupData wrapup = info == null ? null : info.getCallWrapupData();
        // Without wrap-up data nothing happens: no reason is set and no end request is queued;
        // otherwise the call ends with the campaign's wrap-up disposition and a zero timeout.
        if (wrapup != null) {
            disconnectReason = DisconnectReason.WRAP_UP;
            notifier().callEndedByACW(this);
            endCall(wrapup.getDispositionId(), 0L);
        }
    }

    public void endCall(long dispositionId, long dispositionTimeout) {
        endCall(dispositionId, dispositionTimeout, null);
    }

    /** Ends the call with the disposition (redialled after the timeout, when it has one). */
    public void endCall(long dispositionId, long dispositionTimeout, RequestListener<Object> listener) {
        // Uses the completion check's default condition, while endCallAndPreview passes
        // CURRENT_STATE for the same EndCallCmd.
        getManager().addCommand(getManager().new CheckTaskCompletionCmd(new EndCallCmd(dispositionId, dispositionTimeout, listener)));
    }

    /** Ends the call but keeps the preview it belongs to going. */
    public void endCallAndPreview(long dispositionId, long dispositionTimeout, RequestListener<Object> listener) {
        getManager().addCommand(getManager().new CheckTaskCompletionCmd(new EndCallCmd(dispositionId, dispositionTimeout, listener),
                TaskManager.TaskCompletionCondition.CURRENT_STATE));
    }

    /** Ends the call of a preview; the preview ends with it. */
    public void wrapUpPreviewCall(long dispositionId, long dispositionTimeout, RequestListener<Object> listener) {
        endCall(dispositionId, dispositionTimeout, listener);
    }

    /** The agent leaves the conference; the other parties go on talking. */
    public void leaveConference(final long dispositionId, final long dispositionTimeout, final String numberName) {
        getManager().addCommand(getManager().new CheckTaskCompletionCmd(new FinalizationCmd("leaveConference") {
            @Override
            protected boolean process() {
                try {
                    CallTaskInfo info = getTaskInfo();
                    // The campaign id is null when there is no task info.
                    getAgentSession().leaveConference(callId(), info == null ? null : info.getCampaignId(), dispositionTimeout,
                            numberName);
                    return true;
                } catch (Exception e) {
                    return failedCall(e);
                }
            }

            @Override
            protected void done() {
                CallTask.this.dispositionId = dispositionId;
                super.done();
            }

            @Override
            protected void failure() {
                errorNotifier().callLeaveConferenceFailed(CallTask.this, error, details);
            }
        }));
    }

    /** Transfers the call at once (a blind transfer). */
    public void beginOnePhaseTransfer(Address address, int timeout, long dispositionId, long dispositionTimeout,
                                      RequestListener<Object> listener) {
        getManager().addCommand(new TransferCmd(address, timeout, dispositionId, dispositionTimeout, false, listener));
    }

    /** Calls the transfer target first (a warm transfer); complete or cancel it later. */
    public void beginTwoPhaseTransfer(Address address, int timeout, long dispositionId, long dispositionTimeout,
                                      RequestListener<?> listener) {
        getManager().addCommand(new TransferCmd(address, timeout, dispositionId, dispositionTimeout, true, listener));
    }

    public void completeTwoPhaseTransfer(final long dispositionId, long dispositionTimeout, final RequestListener<?> listener) {
        getManager().addCommand(getManager().new CheckTaskCompletionCmd(new FinalizationCmd("completeTransfer") {
            @Override
            protected boolean process() {
                try {
                    getAgentSession().transferComplete(callId());
                    return true;
                } catch (Exception e) {
                    return failedCall(e);
                }
            }

            @Override
            protected void done() {
                CallTask.this.dispositionId = dispositionId;
                notifier().callTransferred(CallTask.this);
                // The listener is told before super.done runs the finalization.
                notifyDone(listener);
                super.done();
            }

            @Override
            protected void failure() {
                notifyFailed(listener, error, details);
            }
        }));
    }

    public void cancelTwoPhaseTransfer() {
        getManager().addCommand(new CallRequestCmd("cancelTransfer") {
            @Override
            protected void call(String callId) throws Exception {
                getAgentSession().transferCancel(callId);
            }

            @Override
            protected void done() {
                transferCallSessionId = null;
                notifier().consultCallDisconnected(CallTask.this);
            }

            @Override
            protected void failure() {
                errorNotifier().callCancelTwoPhaseTransferFailed(CallTask.this, error, details);
            }
        });
    }

    /** Calls the address into the call (warm: as a consultation first). */
    public void conferenceIn(final Address address, final boolean warm, final boolean includeCallerInfo,
                             final RequestListener<ConferenceParticipant> listener) {
        getManager().addCommand(new RequestCmd<ConferenceParticipant>("conferenceIn", listener) {
            @Override
            protected boolean init() {
                // Checks run in order, so a held call that also has a transfer running reports
                // CALL_ON_HOLD, not INCOMPLETE_TRANSFER.
                if (!callState().callConnected()) {
                    return failed(ErrorCause.ILLEGAL_STATE, null, "the call is not connected");
                }
                if (callState().isOnHold()) {
                    return failed(ErrorCause.CALL_ON_HOLD, null, "the call is on hold");
                }
                if (transferCallSessionId != null) {
                    return failed(ErrorCause.INCOMPLETE_TRANSFER, null, "a transfer is going on");
                }
                return true;
            }

            @Override
            protected boolean process() {
                try {
                    CallInfo info = getAgentSession().conferenceIn(callId(), address, warm, includeCallerInfo);
                    Participant participant = new Participant(info == null ? null : info.getCallSessionId(), null,
                            address, getTaskInfo() == null ? null : getTaskInfo().getCampaignId());
                    // The party goes into the map only when the server returns a session id; the
                    // listener still receives it, with a null id, otherwise.
                    if (participant.getCallSessionId() != null) {
                        participants.put(participant.getCallSessionId(), participant);
                    }
                    result = participant;
                    return true;
                } catch (CRMRecordObsoleteException e) {
                    return failed(ErrorCause.OBSOLETE, e);
                } catch (CRMRecordDuplicateException e) {
                    return failed(ErrorCause.DUPLICATE, e);
                } catch (Exception e) {
                    return failedCall(e);
                }
            }

            @Override
            protected void done() {
                notifier().conferenceParticipantsChanged(CallTask.this);
                super.done();
            }
        });
    }

    /** Joins the consulted parties to the call. */
    public void completeConference(RequestListener<ConferenceParticipant> listener) {
        getManager().addCommand(new RequestCmd<ConferenceParticipant>("completeConference", listener) {
            @Override
            protected boolean process() {
                try {
                    getAgentSession().completeConference(callId());
                    // Holds the map's lock while iterating; the result is the earliest added
                    // party, or null when there is none.
                    synchronized (participants) {
                        result = participants.isEmpty() ? null : participants.values().iterator().next();
                    }
                    return true;
                } catch (Exception e) {
                    return failedCall(e);
                }
            }

            @Override
            protected void done() {
                notifier().conferenceParticipantsChanged(CallTask.this);
                super.done();
            }
        });
    }

    /** Adds another call of the agent (a parked call) to this call. */
    public void addToConference(final CallDataEx call, RequestListener<ConferenceParticipant> listener) {
        getManager().addCommand(new RequestCmd<ConferenceParticipant>("addToConference", listener) {
            @Override
            protected boolean process() {
                try {
                    getAgentSession().addCallToConference(callId(), call.getCallSessionId());
                    Participant participant = new Participant(call.getCallSessionId(), call.getAddress(), null,
                            call.getCampaignId());
                    // The parked call's title is copied so the party shows the same name it had
                    // while parked.
                    participant.setCustomerTitle(call.getCustomerTitle());
                    participants.put(call.getCallSessionId(), participant);
                    result = participant;
                    return true;
                } catch (Exception e) {
                    return failedCall(e);
                }
            }

            @Override
            protected void done() {
                // The parked call leaves the agent's data only after the server has added it to
                // this call.
                getManager().getAgentData().removeParkedCall(call.getCallSessionId());
                notifier().conferenceParticipantsChanged(CallTask.this);
                super.done();
            }
        });
    }

    /** Removes a party from the call (parking it, when asked). */
    public void removeFromConference(final String callSessionId, final boolean park, final CommandListener listener) {
        getManager().addCommand(new AsyncCmd("removeFromConference") {
            @Override
            protected boolean process() {
                try {
                    // A party to park is parked through its own session; otherwise it is removed
                    // from this call. Either way done drops it from the local map.
                    if (park) {
                        getAgentSession().parkCall(callSessionId);
                    } else {
                        getAgentSession().removeCallFromConference(callId(), callSessionId, false);
                    }
                    return true;
                } catch (Exception e) {
                    return failedCall(e);
                }
            }

            @Override
            protected void done() {
                Participant participant = participants.remove(callSessionId);
                if (participant != null) {
                    notifier().conferenceParticipantDisconnected(CallTask.this, participant);
                }
                notifier().conferenceParticipantsChanged(CallTask.this);
                if (listener != null) {
                    // The listener is called on the Swing event thread, after the map and
                    // notifications are updated.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            listener.done();
                        }
                    });
                }
            }

            @Override
            protected void failure() {
                if (listener != null) {
                    // error and details are copied into finals before posting, so the posted task
                    // reports the values of this failure.
                    final ErrorCause cause = error;
                    final Throwable reason = details;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            listener.failed(cause, reason);
                        }
                    });
                }
            }
        });
    }

    /** Keeps the worksheet answers to be saved with the call. */
    public void setWorksheet(Map<Long, String> answers, long startTimestamp, long duration, boolean finished) {
        CallTaskInfo info = getTaskInfo();
        // A missing campaign id becomes 0. The worksheet is only kept here; EndCallCmd sends it
        // with the call's attached data.
        long campaignId = info == null || info.getCampaignId() == null ? 0 : info.getCampaignId();
        worksheetToSave = new CallAttachedData.Worksheet(campaignId, startTimestamp, duration, answers, finished);
    }

    /** Starts a new, empty record for the caller. */
    public void newCRMRecordBlank() {
        // Expects a record manager to be set; crmRecordChanged then tells call listeners.
        getRecordManager().newRecord(null);
        crmRecordChanged();
    }

    /** Starts a new record with the caller's number filled in. */
    public void newCRMRecordCurrent() {
        CallTaskInfo info = getTaskInfo();
        getRecordManager().newRecord(info == null ? null : info.getCustomerNumber());
        crmRecordChanged();
    }

    // ---------------------------------------------------------------- commands

    private class AnswerCmd extends AsyncCmd {
        AnswerCmd() {
            super("answerCall");
        }

        @Override
        protected boolean init() {
            // init both checks and moves to ANSWERING before the server call, so a second
            // AnswerCmd queued meanwhile fails with ILLEGAL_STATE.
            if (main != CallState.Main.RINGING_ON_OUR_SIDE) {
                return failed(ErrorCause.ILLEGAL_STATE, null, "the call is not offered");
            }
            setMain(CallState.Main.ANSWERING);
            notifier().callAnswering(CallTask.this);
            return true;
        }

        @Override
        protected boolean process() {
            try {
                // Sends the current time and whether a softphone is in use.
                getAgentSession().taskAccepted(getTaskId(), new Date().getTime(), getManager().getConnection().usingSoftphone(), false);
                return true;
            } catch (Exception e) {
                return failedCall(e);
            }
        }

        @Override
        protected void done() {
            accepted = true;
            setMain(CallState.Main.TALKING);
            notifier().callConnected(CallTask.this);
        }

        @Override
        protected void failure() {
            // A failed answer is handled like a rejection: listeners hear callRejectedOrWithdrawn
            // and the task is finished.
            notifier().callRejectedOrWithdrawn(CallTask.this);
            finish();
        }
    }

    private class DisconnectCmd extends CallRequestCmd {
        DisconnectCmd() {
            super("disconnectCall");
        }

        @Override
        protected boolean init() {
            // Fails without asking the server unless the call is dialing, ringing on the other
            // side, talking or on hold.
            return callState().callDisconnectable() || failed(ErrorCause.ILLEGAL_STATE, null, "the call cannot be disconnected");
        }

        @Override
        protected void call(String callId) throws Exception {
            getAgentSession().callDisconnected(callId);
        }

        @Override
        protected void done() {
            // After this, a later server disconnect message for the call changes nothing, because
            // of disconnected's guard.
            disconnected(DisconnectReason.AGENT_DISCONNECT);
        }

        @Override
        protected void failure() {
            errorNotifier().callDisconnectFailed(CallTask.this, error, details);
        }
    }

    private class EndCallCmd extends FinalizationCmd {
        private final long dispositionId;
        private final long dispositionTimeout;
        private final RequestListener<Object> listener;

        EndCallCmd(long dispositionId, long dispositionTimeout, RequestListener<Object> listener) {
            super("endCall");
            this.dispositionId = dispositionId;
            this.dispositionTimeout = dispositionTimeout;
            this.listener = listener;
        }

        @Override
        protected boolean process() {
            try {
                String callId = callId();
                CallAttachedData data = new CallAttachedData();
                // Comments and worksheet are sent only when present; the record id is always set,
                // possibly null.
                if (getComments() != null) {
                    data.setComments(getComments());
                }
                if (worksheetToSave != null) {
                    data.setWorksheet(worksheetToSave);
                }
                data.setCrmRecordId(getCRMRecordID());
                getAgentSession().setCallAttachedData(callId, data);
                // Attached data is sent before the disposition; if setCallAttachedData throws, no
                // disposition is sent and the command fails.
                getAgentSession().taskDispositioned(getTaskId(), dispositionId, dispositionTimeout);
                return true;
            } catch (Exception e) {
                return failedCall(e);
            }
        }

        @Override
        protected void done() {
            CallTask.this.dispositionId = dispositionId;
            // The disposition is stored and the agent data told before the listener and the
            // finalization run.
            getManager().getAgentData().callEnded(CallTask.this);
            notifyDone(listener);
            super.done();
        }

        @Override
        protected void failure() {
            errorNotifier().callEndFailed(CallTask.this, error, details);
            notifyFailed(listener, error, details);
        }
    }

    private class TransferCmd extends AsyncCmd {
        private final Address address;
        private final int timeout;
        private final long dispositionId;
        private final long dispositionTimeout;
        private final boolean consult;
        private final RequestListener<?> listener;

        TransferCmd(Address address, int timeout, long dispositionId, long dispositionTimeout, boolean consult,
                    RequestListener<?> listener) {
            super(consult ? "beginTwoPhaseTransfer" : "beginOnePhaseTransfer");
            this.address = address;
            this.timeout = timeout;
            this.dispositionId = dispositionId;
            this.dispositionTimeout = dispositionTimeout;
            this.consult = consult;
            this.listener = listener;
        }

        @Override
        protected boolean init() {
            if (!callState().callConnected()) {
                return failed(ErrorCause.ILLEGAL_STATE, null, "the call is not connected");
            }
            // True when no transfer is running; otherwise fails with INCOMPLETE_TRANSFER.
            return transferCallSessionId == null || failed(ErrorCause.INCOMPLETE_TRANSFER, null, "a transfer is going on");
        }

        @Override
        protected boolean process() {
            try {
                CallTaskInfo info = getTaskInfo();
                getAgentSession().transfer(getTaskId(), address, timeout, consult, info == null ? null : info.getCampaignId(),
                        dispositionTimeout);
                return true;
            } catch (Exception e) {
                return failedCall(e);
            }
        }

        @Override
        protected void done() {
            if (consult) {
                // A warm transfer only marks the transfer and keeps the task; the target's address
                // string is the marker.
                transferCallSessionId = address.toString();
                notifyDone(listener);
            } else {
                CallTask.this.dispositionId = dispositionId;
                notifier().callTransferred(CallTask.this);
                notifyDone(listener);
                // A blind transfer finishes the task directly here, without the completion check
                // used by completeTwoPhaseTransfer.
                finish();
            }
        }

        @Override
        protected void failure() {
            notifyFailed(listener, error, details);
        }
    }

    /** A request on the call session of this call. */
    private abstract class CallRequestCmd extends AsyncCmd {
        CallRequestCmd(String name) {
            super(name);
        }

        protected abstract void call(String callId) throws Exception;

        @Override
        protected boolean process() {
            String callId = callId();
            // Fails with ILLEGAL_STATE before any server call when the call has no session id yet.
            if (callId == null) {
                return failed(ErrorCause.ILLEGAL_STATE, null, "the call has no session yet");
            }
            try {
                call(callId);
                return true;
            } catch (Exception e) {
                return failedCall(e);
            }
        }
    }

    /**
     * Posted to the Swing event thread, and the result passed is always null; a null listener is
     * skipped.
     */
    private static void notifyDone(final RequestListener<?> listener) {
        if (listener != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    listener.done(null);
                }
            });
        }
    }

    private static void notifyFailed(final RequestListener<?> listener, final ErrorCause cause, final Throwable reason) {
        if (listener != null) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    listener.failed(cause, reason);
                }
            });
        }
    }

    /** A party of the call (a consultation or conference leg). */
    private static final class Participant implements ConferenceParticipant, CallDataEx {
        private final String callSessionId;
        private final CallLegAddress address;
        private final Address dialled;
        private final Long campaignId;
        private String customerTitle;

        Participant(String callSessionId, CallLegAddress address, Address dialled, Long campaignId) {
            this.callSessionId = callSessionId;
            this.address = address;
            this.dialled = dialled;
            this.campaignId = campaignId;
        }

        void setCustomerTitle(String customerTitle) {
            this.customerTitle = customerTitle;
        }

        public CallData getCallData() {
            return this;
        }

        public String getCallSessionId() {
            return callSessionId;
        }

        public String getCustomerTitle() {
            if (customerTitle != null) {
                return customerTitle;
            }
            // With no title set, the number from getNumber is shown.
            return getNumber();
        }

        public Long getCampaignId() {
            return campaignId;
        }

        public CallLegAddress getAddress() {
            return address;
        }

        public String getNumber() {
            // Order: the dialled external number, then the leg's network number, then a string
            // form of the dialled address or, failing that, String.valueOf of the leg address.
            if (dialled != null && dialled.getExternal() != null) {
                return dialled.getExternal().getNumber();
            }
            if (address != null && address.getNetworkAddress() != null) {
                return address.getNetworkAddress().getNumber();
            }
            return dialled != null ? dialled.toString() : String.valueOf(address);
        }

        public boolean isWorksheetFinished() {
            // Parties have no worksheet here, so they always count as finished.
            return true;
        }

        @Override
        public String toString() {
            return getCustomerTitle();
        }
    }
}
