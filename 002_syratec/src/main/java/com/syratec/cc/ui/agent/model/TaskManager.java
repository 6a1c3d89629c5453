/*
 * Keeps one agent's ready state and its live tasks (call, preview, voicemail, live callback) in
 * step with the server. Public requests such as setReadyState or makeCall, and server messages
 * translated in getMessageCommand, become commands on one CommandQueue, so state changes run there
 * in order. The tasks map holds at most one task per TaskCategory. taskStarted registers a task
 * and subscribes listeners to it; taskFinished removes it and re-checks whether the agent must be
 * forced into task completion. A ready-state change runs in two steps: a tiny command computes the
 * target, then an async command placed at the queue front calls the agent session and updates
 * local state only on success.
 */
package com.syratec.cc.ui.agent.model;

import com.syratec.cc.interfaces.ActiveCallInfo;
import com.syratec.cc.interfaces.Address;
import com.syratec.cc.interfaces.AgentStateValue;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.MakeCallReason;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.cc.interfaces.RecordingInfo;
import com.syratec.cc.interfaces.StateUpdate;
import com.syratec.cc.interfaces.StateUpdateSource;
import com.syratec.cc.interfaces.agent.AgentReasonCodeValue;
import com.syratec.cc.objects.ObjectStorageChangeEvent;
import com.syratec.cc.objects.ObjectStorageChangeListener;
import com.syratec.cc.ui.MultiPreferences;
import com.syratec.cc.ui.Persistency;
import com.syratec.cc.ui.agent.AgentObjectsCache;
import com.syratec.cc.ui.agent.model.command.AsyncQueuedCommand;
import com.syratec.cc.ui.agent.model.command.BaseRequestCommand;
import com.syratec.cc.ui.agent.model.command.CommandQueue;
import com.syratec.cc.ui.agent.model.command.ErrorCause;
import com.syratec.cc.ui.agent.model.command.QueuedCommand;
import com.syratec.cc.ui.agent.model.command.RequestListener;
import com.syratec.cc.ui.agent.model.command.SimpleRequestListener;
import com.syratec.cc.ui.agent.model.command.TinyQueuedCommand;
import com.syratec.cc.ui.agent.model.livecallback.LiveCallbackState;
import com.syratec.cc.ui.agent.model.livecallback.LiveCallbackTask;
import com.syratec.cc.ui.login.LoginType;
import com.syratec.cc.ui.model.PersonalInfo;
import com.syratec.inf.interfaces.ReasonCodeType;
import com.syratec.inf.interfaces.ReasonCodes;
import com.syratec.sound.SoundUtils;
import com.syratec.util.FileUtils;
import com.syratec.util.ListenersProxy;
import com.syratec.util.Logger;

import java.io.InputStream;
import java.lang.ref.Reference;
import java.lang.ref.SoftReference;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.swing.SwingUtilities;

import org.apache.commons.collections15.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

/**
 * Requests such as setReadyState, makeCall and retrieveCall only enqueue a command and return at
 * once, so their outcome reaches callers through listeners and notifications rather than through
 * return values.
 */
public class TaskManager extends BaseManager<TaskListener, CallErrorListener> {
    private static final Logger LOG = new Logger(TaskManager.class);

    /**
     * When this preference is true, init asks for CALLS_READY after start; pbxMode() also requires
     * that no softphone is in use.
     */
    private static final String PBX_MODE = "pbx.mode";
    private static final boolean DEFAULT_PBX_MODE = false;

    /**
     * The five tone keys are read into the play*Tone fields below; by default only inbound and
     * preview calls play a tone.
     */
    private static final String TONE_ON_INCOMING_OUTBOUND_CALL = "tone.incomingcall.outbound";
    private static final String TONE_ON_INCOMING_AUTODIAL_CALL = "tone.incomingcall.autodial";
    private static final String TONE_ON_INCOMING_INBOUND_CALL  = "tone.incomingcall.inbound";
    private static final String TONE_ON_INCOMING_PREVIEW_CALL  = "tone.incomingcall.preview";
    private static final String TONE_ON_INCOMING_EXTENSION_CALL  = "tone.incomingcall.extension";

    private static final boolean DEFAULT_TONE_ON_INCOMING_EXTENSION_CALL = false;
    private static final boolean DEFAULT_TONE_ON_INCOMING_OUTBOUND_CALL = false;
    private static final boolean DEFAULT_TONE_ON_INCOMING_AUTODIAL_CALL = false;
    private static final boolean DEFAULT_TONE_ON_INCOMING_INBOUND_CALL = true;
    private static final boolean DEFAULT_TONE_ON_INCOMING_PREVIEW_CALL = true;

    /**
     * Auto-answer preferences all default to true; the setters below write them back at once.
     */
    private static final String AUTO_ANSWER_INBOUND_AUTODIAL_CALLS = "auto_answer.inbound_autodial_calls";
    private static final String AUTO_ANSWER_OUTBOUND_CALLS = "auto_answer.outbound_calls";
    private static final String AUTO_ANSWER_INTERNAL_CALLS = "auto_answer.internal_calls";

    private static final boolean DEFAULT_AUTO_ANSWER_INBOUND_AUTODIAL_CALLS = true;
    private static final boolean DEFAULT_AUTO_ANSWER_OUTBOUND_CALLS = true;
    private static final boolean DEFAULT_AUTO_ANSWER_INTERNAL_CALLS = true;

    /**
     * Upper bound in milliseconds for waitForHangup; after 5000 ms the waiting thread resumes even
     * if hangupCompleted never notifies it.
     */
    private static final long HANGUP_TIMEOUT = 5000; // todo: create a separate setting?
    
    /**
     * Every setter below writes through this same combined object, and every field initializer
     * reads from it.
     */
    private static final Preferences prefs = MultiPreferences.create(new Preferences[] {
        // Preferences specific to this class
        Persistency.userNodeForClass(TaskManager.class), 
        // Preferences inherited from com.syratec.cc.ui.agent.CCAgent
        MultiPreferences.userNodeForClass("com.syratec.cc.ui.agent.CCAgent")});

    /**
     * Used both as the starting state of agentState and as the reset value when a reconnect yields
     * a virgin ACD session.
     */
    private static final ReadyState READY_STATE_INITIAL = ReadyState.NOT_READY;
    /**
     * Shared placeholder returned by callState() whenever there is no call task, so callers can
     * test hasCall() without a null check.
     */
    private static final CallState CALL_STATE_NONE = new CallState();

    private final AgentState agentState = new AgentState(READY_STATE_INITIAL);
    /**
     * Saved in connectionLost before the state is forced, then read by postReconnect to report the
     * old state and to decide whether text readiness is restored.
     */
    private ReadyState readyStateBeforeReconnect; // used after reconnect

    /**
     * Holds at most one task per category; taskStarted refuses a second task of the same category.
     * isOnVoice treats any entry, voicemail included, as being on voice.
     */
    private final Map<TaskCategory, BaseTask<?,?,?>> tasks = new HashMap<TaskCategory, BaseTask<?,?,?>>();

    /**
     * addCommand appends to this queue and addCommandFirst puts a command at its head, so a
     * follow-up step runs before any other work that is already waiting.
     */
    private final CommandQueue queue = new CommandQueue(this);

    /**
     * Calling proxy() fans subscribe and unsubscribe out to every registered TaskSubscriber, which
     * is how tasks started later reach existing subscribers.
     */
    private final ListenersProxy<TaskSubscriber> taskSubscribersProxy = ListenersProxy.create(TaskSubscriber.class);

    private final InboundPauseHandler inboundPauseHandler;

    /**
     * These flags are read once when the manager is created; afterwards only the setters change
     * them, each also persisting the new value.
     */
    private boolean pbxMode = prefs.getBoolean(PBX_MODE, DEFAULT_PBX_MODE);
    private boolean playOutboundTone = prefs.getBoolean(TONE_ON_INCOMING_OUTBOUND_CALL, DEFAULT_TONE_ON_INCOMING_OUTBOUND_CALL);
    private boolean playAutodialTone = prefs.getBoolean(TONE_ON_INCOMING_AUTODIAL_CALL, DEFAULT_TONE_ON_INCOMING_AUTODIAL_CALL);
    private boolean playInboundTone = prefs.getBoolean(TONE_ON_INCOMING_INBOUND_CALL, DEFAULT_TONE_ON_INCOMING_INBOUND_CALL);
    private boolean playPreviewTone = prefs.getBoolean(TONE_ON_INCOMING_PREVIEW_CALL, DEFAULT_TONE_ON_INCOMING_PREVIEW_CALL);
    private boolean playExtensionTone = prefs.getBoolean(TONE_ON_INCOMING_EXTENSION_CALL, DEFAULT_TONE_ON_INCOMING_EXTENSION_CALL);
    private boolean autoAnswerInboundAutodial = prefs.getBoolean(AUTO_ANSWER_INBOUND_AUTODIAL_CALLS, DEFAULT_AUTO_ANSWER_INBOUND_AUTODIAL_CALLS);
    private boolean autoAnswerOutbound = prefs.getBoolean(AUTO_ANSWER_OUTBOUND_CALLS, DEFAULT_AUTO_ANSWER_OUTBOUND_CALLS);
    private boolean autoAnswerInternal = prefs.getBoolean(AUTO_ANSWER_INTERNAL_CALLS, DEFAULT_AUTO_ANSWER_INTERNAL_CALLS);

    /**
     * Monitor shared by the hangup methods: hangupSynchronously and autoHangupSynchronously wait
     * on it, and hangupCompleted notifies it when an AGENT_DISCONNECTED message arrives while a
     * softphone is in use.
     */
    private final Object hangupWaiter = new Object();

    /**
     * Soft cache of the queued-call sound bytes shared by all instances; the garbage collector may
     * clear it under memory pressure, and callQueued then loads the resource again.
     */
    private static Reference<byte[]> wavRef = new SoftReference<byte[]>(null);
    private static final String CALL_IN_QUEUE_SOUND = "resources/audio/agent/didi.wav";

    public ReadyState getReadyState() {
        return agentState.getReadyState();
    }

    /**
     * Returns the last ready state, that was actually set by agent.
     * Use this method to determine, whether text is visible to agent (it depends on media category!).
     * @return the ready state, which is saved in state update by agent.
     */
    public ReadyState getVisibleReadyState() {
        return agentState.getReadyStateVisible();
    }

    public void setReadyState(ReadyState readyState) {
        addCommand(new ChangeReadyStateCmd(readyState));
    }

    /**
     * Keeps only the default categories that the agent's permissions currently enable, so a
     * category the agent cannot use is never offered.
     */
    public EnumSet<MediaCategory> getReadyDefaultCategories() {
        return getMediaCategories(agentState.getReadyDefaultCategories());
    }

    /**
     * With voicemail permission three choices are returned, in the order calls plus voicemail,
     * calls only, voicemail only; without it CALLS_READY is the only choice.
     */
    public Collection<ReadyState> getVoiceReadyStates() {
        Collection<ReadyState> readyStates = new ArrayList<ReadyState>();

        AgentPermissions permissions = getConnection().getAgentPermissions();
        if (permissions.canProcessVoicemail()) {
            readyStates.add(ReadyState.CALLS_VM_READY);
            readyStates.add(ReadyState.CALLS_READY);
            readyStates.add(ReadyState.VM_READY);
        } else {
            readyStates.add(ReadyState.CALLS_READY);
        }

        return readyStates;
    }

    /**
     * Asks the permissions about each MediaCategory value in turn and returns a new set, which
     * callers may change freely.
     */
    public EnumSet<MediaCategory> getMediaCategories() {
        EnumSet<MediaCategory> medias = EnumSet.noneOf(MediaCategory.class);
        for (MediaCategory category : MediaCategory.values()) {
            if (getConnection().getAgentPermissions().isMediaEnabled(category)) {
                medias.add(category);
            }
        }
        return medias;
    }

    /**
     * When the agent must be forced into task completion, TASK_COMPLETION is the only reason
     * offered. Otherwise the enabled NOT_READY codes are returned, and an empty list, including
     * the case where reason codes are disabled, falls back to DEFAULT_NOT_READY.
     */
    public Collection<AgentReasonCodeValue> getNotReadyReasonCodes() {
        if (isToForceTaskCompletion(TaskCompletionCondition.CURRENT_STATE)) {
            return Collections.singletonList(new AgentReasonCodeValue(ReasonCodes.TASK_COMPLETION));
        }
        Collection<AgentReasonCodeValue> notReadyReasonCodes = filterReasonCodes(ReasonCodeType.NOT_READY);
        return notReadyReasonCodes.isEmpty()
                ? Collections.singletonList(new AgentReasonCodeValue(ReasonCodes.DEFAULT_NOT_READY)) // fallback mode if server does not supply codes
                : notReadyReasonCodes;
    }

    /**
     * Unlike the not-ready codes there is no fallback here, so the list is empty whenever reason
     * codes are disabled or none of type LOGOUT are enabled.
     */
    public List<AgentReasonCodeValue> getLogoutReasonCodes() {
        return filterReasonCodes(ReasonCodeType.LOGOUT);
    }

    /**
     * The checks for an existing call or preview happen later, when MakeCallCmd runs on the queue,
     * so a rejection reaches the caller through makeCallError.
     */
    public void makeCall(Address address, long campaignId, MakeCallReason makeCallReason) {
        LOG.entering("makeCall", address, campaignId, makeCallReason);
        addCommand(new MakeCallCmd(address, campaignId, makeCallReason));
    }

    /**
     * The listener hears only of failures; a successful request shows up as an incoming call.
     */
    public void requestTestCall(RequestListener<Object> listener) {
        LOG.entering("requestTestCall");
        addCommand(new RequestTestCallCmd(listener));
    }

    /**
     * Retrieves a parked call by session id; RetrieveCallCmd turns softphone auto-answer on first
     * and removes the parked entry on success.
     */
    public void retrieveCall(String callSessionId) {
        LOG.entering("retrieveCall", callSessionId);
        addCommand(new RetrieveCallCmd(callSessionId));
    }

    /**
     * Does nothing when the command runs if the softphone is not connected.
     */
    public void hangupSoftphone() {
        LOG.entering("hangupSoftphone");
        addCommand(new HangupSoftphoneCmd());
    }

    public void addInboundPauseListener(InboundPauseListener listener) {
        inboundPauseHandler.addListener(listener);
    }

    public void removeInboundPauseListener(InboundPauseListener listener) {
        inboundPauseHandler.removeListener(listener);
    }

    /**
     * New subscribers are also subscribed to tasks that already exist, so they catch up; tasks
     * started later reach them through the proxy in taskStarted.
     */
    public void addTaskSubscriber(TaskSubscriber taskSubscriber) {
        taskSubscribersProxy.addListener(taskSubscriber);
        for (BaseTask<?,?,?> task : tasks.values()) {
            taskSubscriber.subscribe(task);
        }
    }

    /**
     * Mirrors addTaskSubscriber by unsubscribing from each live task as well as removing the
     * subscriber from the proxy.
     */
    public void removeTaskSubscriber(TaskSubscriber taskSubscriber) {
        taskSubscribersProxy.removeListener(taskSubscriber);
        for (BaseTask<?,?,?> task : tasks.values()) {
            taskSubscriber.unsubscribe(task);
        }
    }

    /**
     * Returns null when no call task is registered.
     */
    public CallTask getCallTask() {
        return (CallTask) tasks.get(TaskCategory.CALL);
    }

    public CallTaskInfo getCallTaskInfo() {
        CallTask callTask = getCallTask();
        return callTask == null ? null : callTask.getTaskInfo();
    }

    /**
     * Returns current call state.
     * @return current call state.
     * Never returns null. If current call is not present returns instance with hasCall == false.
     */
    public CallState callState() {
        CallTask callTask = getCallTask();
        return callTask == null ? CALL_STATE_NONE : callTask.callState();
    }
    
    /**
     * Reports NONE when there is no live callback task, in the same way previewState reports NONE
     * and voicemailState reports IDLE.
     */
    public LiveCallbackState getLiveCallbackState() {
    	LiveCallbackTask task = getLiveCallbackTask();
    	return task == null ? LiveCallbackState.NONE : task.getState();
    }
    
    public PreviewTask getPreviewTask() {
        return (PreviewTask) tasks.get(TaskCategory.PREVIEW);
    }
    
    public LiveCallbackTask getLiveCallbackTask() {
        return (LiveCallbackTask) tasks.get(TaskCategory.LIVECALLBACK);
    }

    public PreviewState previewState() {
        PreviewTask previewTask = getPreviewTask();
        return previewTask == null ? PreviewState.NONE : previewTask.previewState();
    }

    public VoicemailTask getVoicemailTask() {
        return (VoicemailTask) tasks.get(TaskCategory.VOICEMAIL);
    }

    public VoicemailState voicemailState() {
        VoicemailTask voicemailTask = getVoicemailTask();
        return voicemailTask == null ? VoicemailState.IDLE : voicemailTask.voicemailState();
    }

    public boolean hasCall() {
        return callState().hasCall();
    }

    /**
     * A voicemail task does not count here, so checkTaskCompletion can still force task completion
     * while only voicemail work is left.
     */
    public boolean hasVoiceTask() {
        // todo add here queued
        return getCallTask() != null || getPreviewTask() != null || getLiveCallbackTask() != null;
    }
    
    /**
     * Stricter than hasVoiceTask: a task must have started its call, be processing its preview or
     * have started its live callback. RequestTestCallCmd uses it to refuse a test call.
     */
    public boolean hasActiveVoiceTask() {
        return callState().callStarted() ||
       previewState().processing() ||
       getLiveCallbackState().liveCallbackStarted();
    }

    /**
     * The answer is computed inside the queue, so it reflects tasks started or finished by
     * commands queued earlier; any task, voicemail included, makes the answer false.
     */
    public void canAcceptText (final SimpleRequestListener<Boolean> listener) {
        addCommand(new InternalTinyCmd("canAcceptText") {
            public void work() {
                boolean canAccept = !isOnVoice(); //should refactor to use hasCall() as more correct condition
                // to deny holds
                listener.done(canAccept);
            }
        });
    }

    /**
     * The stored flag is combined with the softphone check on every call, so switching to a
     * softphone disables PBX behaviour without touching the saved preference.
     */
    public boolean pbxMode() {
        return pbxMode && !getConnection().usingSoftphone();
    }

    /**
     * Each setter here follows the same pattern: update the field, then persist the value under
     * its preference key right away.
     */
    public void setPbxMode(boolean value) {
        LOG.entering("setPbxMode", value);
        pbxMode = value;
        prefs.putBoolean(PBX_MODE, value);
    }

    public boolean playOutboundTone() {
        return playOutboundTone;
    }

    public void setPlayOutboundTone(boolean value) {
        LOG.entering("setPlayOutboundTone", value);
        playOutboundTone = value;
        prefs.putBoolean(TONE_ON_INCOMING_OUTBOUND_CALL, value);
    }

    public boolean playAutodialTone() {
        return playAutodialTone;
    }

    public void setPlayAutodialTone(boolean value) {
        LOG.entering("setPlayAutodialTone", value);
        playAutodialTone = value;
        prefs.putBoolean(TONE_ON_INCOMING_AUTODIAL_CALL, value);
    }

    public boolean playInboundTone() {
        return playInboundTone;
    }

    public void setPlayInboundTone(boolean value) {
        LOG.entering("setPlayInboundTone", value);
        playInboundTone = value;
        prefs.putBoolean(TONE_ON_INCOMING_INBOUND_CALL, value);
    }

    public boolean playExtensionTone() {
        return playExtensionTone;
    }

    public void setPlayExtensionTone(boolean value) {
        LOG.entering("playIncomExtenTone", value);
        playExtensionTone = value;
        prefs.putBoolean(TONE_ON_INCOMING_EXTENSION_CALL, value);
    }

    public boolean playPreviewTone() {
        return playPreviewTone;
    }

    public void setPlayPreviewTone(boolean value) {
        LOG.entering("setPlayPreviewTone", value);
        playPreviewTone = value;
        prefs.putBoolean(TONE_ON_INCOMING_PREVIEW_CALL, value);
    }

    public boolean autoAnswerInboundAutodial() {
        return autoAnswerInboundAutodial;
    }

    public void setAutoAnswerInboundAutodial(boolean value) {
        LOG.entering("setAutoAnswerInboundAutodial", value);
        autoAnswerInboundAutodial = value;
        prefs.putBoolean(AUTO_ANSWER_INBOUND_AUTODIAL_CALLS, value);
    }

    public boolean autoAnswerOutbound() {
        return autoAnswerOutbound;
    }

    public void setAutoAnswerOutbound(boolean value) {
        LOG.entering("setAutoAnswerOutbound", value);
        autoAnswerOutbound = value;
        prefs.putBoolean(AUTO_ANSWER_OUTBOUND_CALLS, value);
    }

    public boolean autoAnswerInternal() {
        return autoAnswerInternal;
    }

    public void setAutoAnswerInternal(boolean value) {
        LOG.entering("setAutoAnswerInternal", value);
        autoAnswerInternal = value;
        prefs.putBoolean(AUTO_ANSWER_INTERNAL_CALLS, value);
    }

    /**
     * Goes through execute with a BaseRequestCommand rather than through addCommand; any exception
     * from the session is reported as a GENERAL failure and null is returned.
     */
    public void getAgentStates(RequestListener<Map<Long, Integer>> listener) {
        execute(new BaseRequestCommand<Map<Long, Integer>>(LOG, "getAgentStates", listener) {
            @Override
            protected Map<Long, Integer> doProcess() {
                try {
                    return getAgentSession().getAgentStates();
                } catch (Exception e) {
                    failed(ErrorCause.GENERAL, e);
                    return null;
                }
            }
        });
    }

    /**
     * Same shape as getAgentStates: a session failure is reported as GENERAL and null is returned.
     */
    public void getAgentStateValues(final RequestListener<Collection<AgentStateValue>> listener) {
        execute(new BaseRequestCommand<Collection<AgentStateValue>>(LOG, "getAgentStateValues", listener) {
            @Override
            protected Collection<AgentStateValue> doProcess() {
                try {
                    return getAgentSession().getAgentStateValues();
                } catch (Exception e) {
                    failed(ErrorCause.GENERAL, e);
                    return null;
                }
            }
        });
    }

    /**
     * Task factories are asked first, in TaskCategory order, and the first creator found wins, so
     * a task-specific handler takes precedence over the generic switch below. The returned
     * Runnable only enqueues the command; for a code nobody handles the method returns null.
     */
    @Override
    protected Runnable getMessageCommand(int messageCode, final Message message, Object body) throws JMSException {
        LOG.entering("getMessageCommand", messageCode);

        QueuedCommand result = null;
        for (final TaskCategory taskCategory : TaskCategory.values()) {
            final MessageCommandCreator<? extends BaseTask<?,?,?>> messageTaskCreator =
            taskCategory.getTaskFactory().getCommandCreator(messageCode, message, body);
            if (messageTaskCreator != null) {
                result = new ProcessMessageCmd(taskCategory, messageTaskCreator);
                break;
            }
        }

        if (result == null) {
          switch (messageCode) {
            case 5: { // INCOMING_TASK
                LOG.trace("INCOMING_TASK");
                CallInfo callInfo = (CallInfo) body;
                // getTaskCategory returns null for an unknown call type, in which case nothing is
                // queued for this message.
                TaskCategory taskCategory = getTaskCategory(callInfo);
                if (taskCategory != null) {
                    result = new IncomingTaskCmd(taskCategory, callInfo);
                }
                break;
            }
            case 22: { // CALL_ACTIVE_INFO
                LOG.trace("CALL_ACTIVE_INFO");
                ActiveCallInfo info = (ActiveCallInfo) body;
                // Queue callbacks go to the live callback task; any other active call goes to the
                // call task, together with the dropped-call flag taken from the message property
                // and the recording info.
                if (info.getCallInfo().isQueueCallback())
                {
                	result = new LiveCallbackInfoCmd(info.getCallInfo());
                } else {
	                result = new CallActiveInfoCmd(info.getCallInfo(),
	                message.getBooleanProperty("isDroppedActiveCall"), info.getRecordingInfo());
                }
                break;
            }
            case 30: { // VM_ACTIVE_INFO
                LOG.trace("VM_ACTIVE_INFO");
                result = new ActiveVMInfoCmd((CallInfo) body);
                break;
            }
            case 34: { // PREVIEW_ACTIVE_INFO
                LOG.trace("PREVIEW_ACTIVE_INFO");
                result = new PreviewActiveInfoCmd((CallInfo) body);
                break;
            }
            case 29: { // READY_STATE_CHANGED
                LOG.trace("READY_STATE_CHANGED");
                StateUpdate stateUpdate = (StateUpdate) body;
                // todo
                result = new ReadyStateChangedCmd(stateUpdate);
                break;
            }
            case 12: { // AGENT_DISCONNECTED
                LOG.trace("AGENT_DISCONNECTED");
                // The waiter is released here at once, on the receiving thread rather than through
                // the queue, so a queue thread blocked in waitForHangup can finish and then
                // process the queued disconnect command.
                if (getConnection().usingSoftphone()) {
                    hangupCompleted();
                }
                // ProcessMessageCmd drops the message if no call task exists when it runs.
                result = new ProcessMessageCmd(TaskCategory.CALL, CallTask.agentDisconnectedTaskCreator());
                break;
            }
            case 28: { // NO_ANSWER_ON_TRANSFERRED_CALL
                LOG.trace("NO_ANSWER_ON_TRANSFERRED_CALL");
                result = new TransferRingTimeoutCmd();
                break;
            }
          case 39: // incoming call dialing started
              result = new IncomingCallDialingStartedCmd((CallInfo) body);
              break;
          }
        }

        // Wrapping the command means it enters the queue only when the caller runs the Runnable,
        // not while the message is being parsed.
        if (result != null) {
            final QueuedCommand command = result;
            return new Runnable() {
                public void run() {
                    addCommand(command);
                }
            };
        }

        return null;
    }

    /**
     * Changes to permissions or reason codes only ask listeners to refresh the offered ready
     * states. A voicemail being accepted or ended, or a change in parked calls, also re-checks
     * forced task completion, and a newly queued call may play the extension tone.
     */
    TaskManager(AgentConnection connection) {
        super(connection, LOG.getClassName(), TaskListener.class, CallErrorListener.class);

        inboundPauseHandler = new InboundPauseHandler(this);

        connection.getAgentPermissions().addListener(new AgentPermissionsListener() {
            public void permissionsChanged(AgentPermissions permissions) {
                updateReadyStates();
            }
        });
        getObjectsCache().getReasonCodes().addChangeListener(new ObjectStorageChangeListener<AgentReasonCodeValue>() {
            public void onObjectStorageChanged(ObjectStorageChangeEvent<AgentReasonCodeValue> objectStorage) {
                updateReadyStates();
            }
        });
        // Registered before any task exists, so through the proxy it is subscribed to every task
        // started later and watches all voicemail tasks.
        addTaskSubscriber(new SimpleTaskSubscriber(new VoicemailTaskListenerAdapter() {
            @Override
            public void voicemailAccepted(VoicemailTask vt, VoicemailTask.AcceptMode acceptMode) {
                forcingTaskCompletionChanged();
            }

            @Override
            public void voicemailEnded(VoicemailTask vt) {
                forcingTaskCompletionChanged();
            }
        }));
        getAgentData().addListener(new AgentDataListenerAdapter() {
            @Override
            public void parkedCallsChanged(AgentData agentData) { // we listen parked calls since any of them will force us to Task Completion state.
                forcingTaskCompletionChanged();
            }
            @Override
            public void queuedCallAdded(AgentData agentData, QueuedCall queuedCall) {
            	LOG.entering("queuedCallsAdded", queuedCall);
            	callQueued(queuedCall.isPersonal());
            }
        });
        // Captured once here; getNumberFormat reads the phone number format from it later.
        pi = connection.getPersonalInfo();
    }

    /**
     * Chooses between a postponed preview task and a postponed voicemail task. If only one is
     * postponed it wins; if both are, the higher task index wins, and a tie goes to voicemail
     * because the comparison is strict. Example: preview index 4 and voicemail index 2 gives the
     * preview; both at 3 gives the voicemail.
     */
    BaseTask<?,?,?> getHightPriorityPostponedTask() {
        PreviewTask previewTask = (previewState() == PreviewState.POSTPONED) ? getPreviewTask() : null;
        VoicemailTask vmTask = (voicemailState() == VoicemailState.POSTPONED) ? getVoicemailTask() : null;
        if (previewTask == null) {
            return vmTask;
        }
        if (vmTask == null) {
            return previewTask;
        }
        return previewTask.getTaskIndex() > vmTask.getTaskIndex() ? previewTask : vmTask;
    }

    /**
     * Pending commands are dropped so that none run against the lost session. The current state is
     * saved for postReconnect before the forced state replaces it.
     */
    @Override
    void connectionLost() {
        LOG.entering("connectionLost");
        queue.clear();
        readyStateBeforeReconnect = getReadyState();
        // This goes through readyStateChanged, so listeners hear the forced state and task
        // completion is re-checked.
        readyStateChanged(new ReadyState(-3L), new ReadyStateEnforcement(StateUpdateSource.INITIAL));
        // Iterates a copy so that tasks removing themselves through taskFinished during the loop
        // do not disturb the iteration over the map.
        List<BaseTask<?,?,?>> tasksCopy = new ArrayList<BaseTask<?,?,?>>(tasks.values());
        for (BaseTask<?,?,?> task : tasksCopy) {
            task.connectionLost();
        }
    }

    @Override
    void startWork() {
        LOG.entering("startWork");
        init();
    }

    /**
     * Listeners are told the pre-disconnect state first. For a virgin ACD session the local state
     * is reset to NOT_READY without a notification and init may request CALLS_READY again;
     * otherwise only text readiness is restored, by adding TEXT to the current categories.
     */
    @Override
    void postReconnect(LoginType loginType) {
        LOG.entering("postReconnect");
        notifier().postReconnect(readyStateBeforeReconnect, loginType);
        if (getConnection().isVirginACDSession()) {
            doSetReadyState(READY_STATE_INITIAL);
            init();
        } else {
            if (readyStateBeforeReconnect.isTextReady()) {
                addCommand(new SetReadyForTextCmd());
            }
        }
    }

    /**
     * The task is removed before checkTaskCompletion runs, so hasVoiceTask no longer sees it. When
     * a call task ends and agentState reports that its call flag was cleared, listeners are told
     * at once, because the effective ready state can depend on that flag.
     */
    void taskFinished(BaseTask<?,?,?> task) {
        LOG.entering("taskFinished", task);
        tasks.remove(task.getTaskCategory());
        if (task.getTaskCategory() == TaskCategory.CALL && agentState.resetHasCall()) {
            nowNotifier().readyStateChanged(getReadyState(), null);
        }
        checkTaskCompletion();
        nowNotifier().taskFinished(task);
        taskSubscribersProxy.proxy().unsubscribe(task);
    }

    void addCommand(QueuedCommand command) {
        queue.add(command);
    }

    void addCommandFirst(QueuedCommand command) {
        queue.addFirst(command);
    }

    /**
     * Checks by value among the few registered tasks, so a task that has already finished is no
     * longer alive.
     */
    boolean isTaskAlive(AgentTask task) {
        return tasks.containsValue(task);
    }

    /**
     * The monitor is held across autoHangup and wait. hangupCompleted needs the same monitor, so
     * its notify cannot arrive before the wait begins; the wait happens only when autoHangup
     * returns true and lasts at most HANGUP_TIMEOUT.
     */
    void autoHangupSynchronously() {
        LOG.entering("autoHangupSynchronously");
        synchronized(hangupWaiter) {
            if (getConnection().getSoftphoneManager().autoHangup()) {
                waitForHangup();
            }
        }
    }
    
    /**
     * Changes only the local state and sends no notification; the current call flag is passed so
     * agentState can take an ongoing call into account.
     */
    private void doSetReadyState(ReadyState readyState) {
        agentState.setReadyState(readyState, hasCall());
    }

    /**
     * Keeps only the given categories that are currently enabled and returns them as an EnumSet.
     */
    private EnumSet<MediaCategory> getMediaCategories(Set<MediaCategory> categories) {
        // note that intersection() creates a new set
        return  MediaCategory.safeCopyOfCategories(CollectionUtils.intersection(categories, getMediaCategories()));
    }

    /**
     * A listed skip condition counts as met. Otherwise the current state qualifies only when it is
     * not ready and its reason is not already -7: not ready with reason 5 qualifies, any ready
     * state does not.
     */
    private boolean canForceCurrentStateToTaskCompletion(TaskCompletionCondition[] skipConditions) {
        if (ArrayUtils.contains(skipConditions, TaskCompletionCondition.CURRENT_STATE)) {
            return true;
        }
        ReadyState readyState = getReadyState();
        // -7 is the task completion reason code id
        return !readyState.isReady() && readyState.getNotReadyReasonCodeId() != -7L;
    }

    /**
     * A skipped condition counts as met; otherwise an accepted voicemail or at least one parked
     * call counts as uncompleted work.
     */
    private boolean hasUncompletedTask(TaskCompletionCondition[] skipConditions) {
        if (ArrayUtils.contains(skipConditions, TaskCompletionCondition.UNCOMPLETED_TASK)) {
            return true;
        }
        return voicemailState().accepted() || getAgentData().getParkedCalls().size() > 0;
    }

    /**
     * All three must hold: reason codes enabled, the current-state condition and the
     * uncompleted-task condition. Called with no arguments, both conditions are checked in full.
     */
    private boolean isToForceTaskCompletion(TaskCompletionCondition... skipConditions) {
        return getConnection().getAgentPermissions().getReasonCodesEnabled() && 
            canForceCurrentStateToTaskCompletion(skipConditions) && hasUncompletedTask(skipConditions);
    }

    /**
     * Listeners first refresh the offered states, since getNotReadyReasonCodes depends on the same
     * conditions, and then the state may be forced.
     */
    private void forcingTaskCompletionChanged() {
        notifier().readyStatesChanged();
        checkTaskCompletion();
    }

    /**
     * Forcing only happens when no call, preview or live callback task exists; the queued change
     * becomes a no-op if the state already equals TASK_COMPLETION.
     */
    private void checkTaskCompletion() {
        if (!hasVoiceTask() // todo question: do we need this check?
            && isToForceTaskCompletion()) {
            addCommand(new ChangeReadyStateCmd(ReadyState.TASK_COMPLETION, 
                new ReadyStateEnforcement(StateUpdateSourceNonVcc.TASK_COMPLETION)));
        }
    }

    /**
     * Updates local state first, so the notification below carries the new state.
     */
    private void readyStateChanged(ReadyState readyState, ReadyStateEnforcement enforcement) {
        doSetReadyState(readyState);
        readyStateChanged(enforcement);
    }

    /**
     * Every notified change re-checks task completion, which may queue one more state change.
     */
    private void readyStateChanged(ReadyStateEnforcement enforcement) {
        notifier().readyStateChanged(getReadyState(), enforcement);
        checkTaskCompletion();
    }

    /**
     * In PBX mode the CALLS_READY request is enqueued later on the Swing event thread through
     * invokeLater instead of directly from startWork or postReconnect.
     */
    private void init() {
        if (pbxMode()) {
            // Become ready for calls later on the event thread
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    addCommand(new ChangeReadyStateCmd(ReadyState.CALLS_READY));
                }
            });
        }
    }

    /**
     * A second task of a category already held is logged and ignored; it is neither stored,
     * announced nor subscribed.
     */
    private void taskStarted(BaseTask<?,?,?> task) {
        LOG.entering("taskStarted", task);
        if (tasks.containsKey(task.getTaskCategory())) {
            LOG.error("task of the same type already presents");
        } else {
            tasks.put(task.getTaskCategory(), task);
            notifier().taskStarted(task);
            taskSubscribersProxy.proxy().subscribe(task);
        }
    }

    private boolean isOnVoice() {
        return !tasks.isEmpty();
    }

    private void updateReadyStates() {
        LOG.entering("updateReadyStates");
        notifier().readyStatesChanged();
    }

    /**
     * Returns an empty list when reason codes are disabled; otherwise the enabled codes of the
     * given type, in the cache's iteration order.
     */
    private List<AgentReasonCodeValue> filterReasonCodes(ReasonCodeType type) {
        if (!getConnection().getAgentPermissions().getReasonCodesEnabled()) {
            return Collections.emptyList();
        }

        Collection<AgentReasonCodeValue> codes = getObjectsCache().getReasonCodes().getValues();
        List<AgentReasonCodeValue> result = new ArrayList<AgentReasonCodeValue>(codes.size());
        for (AgentReasonCodeValue code : codes) {
            if (code.getEnabled() && code.getType() == type) {
                result.add(code);
            }
        }

        return result;
    }

    /**
     * Unlike autoHangupSynchronously this always waits after asking the softphone to hang up, up
     * to HANGUP_TIMEOUT, and blocks the calling queue thread meanwhile.
     */
    private void hangupSynchronously() {
        LOG.entering("hangupSynchronously");
        synchronized(hangupWaiter) {
            getConnection().getSoftphoneManager().hangupPhone();
            waitForHangup();
        }
    }

    /**
     * The caller must hold hangupWaiter, since wait releases it. The method returns on notify, on
     * timeout or on a spurious wakeup; an interrupt is logged and the caller goes on as after a
     * timeout.
     */
    private void waitForHangup() {
        try {
            LOG.debug("Wait started");
            hangupWaiter.wait(HANGUP_TIMEOUT);
            LOG.debug("Wait finished");
        }
        catch (InterruptedException e) {
            LOG.error("Wait interrupted", e);
        }
    }

    /**
     * Wakes one thread waiting on hangupWaiter, if any; with no waiter the notify has no effect.
     */
    private void hangupCompleted() {
        LOG.entering("hangupCompleted");
        synchronized(hangupWaiter) {
            hangupWaiter.notify();
        }
    }

    private AgentObjectsCache getObjectsCache() {
        return getConnection().getObjectsCache();
    }

    /**
     * Queue callbacks map straight to LIVECALLBACK. Otherwise the low byte of the call type is
     * cleared and the result is compared with each category's mask in enum order, for example
     * 0x010203 becomes 0x010200. Without a match an error is logged and null is returned.
     */
    private static TaskCategory getTaskCategory(CallInfo callInfo) {
        int taskType = callInfo.getCallType();
        int taskMask = taskType & 0xffff00;
        if (callInfo.isQueueCallback()) 
        	return TaskCategory.LIVECALLBACK;
        
        for (TaskCategory taskCategory : TaskCategory.values()) {
            if (taskCategory.getTaskMask() == taskMask) {
                return taskCategory;
            }
        }
        LOG.error("Unknown task type: " + taskType);
        return null;
    }
    
    /**
     * Plays only for personal calls when the extension tone is enabled. When the resource cannot
     * be found, a reference to null is cached, so the next call tries the lookup again.
     */
    private void callQueued(boolean isPersonal){
        if (isPersonal && playExtensionTone()) {
            LOG.debug("Play extension tone");
	    	byte[] wavData = wavRef.get();
	        if (wavData == null) {
	            InputStream stream = TaskManager.class.getClassLoader().getResourceAsStream(CALL_IN_QUEUE_SOUND);
	
	            wavData = stream != null ? FileUtils.loadFile(stream) : null;
	            wavRef = new SoftReference<byte[]>(wavData);
	        }
	
	        if (wavData != null) {
	            SoundUtils.playWav(wavData);
	        }
        }
    }
    
    private final PersonalInfo pi;

    public PhoneUtils.NumberFormat getNumberFormat() {
        return pi.getPhoneNumberFormat();
    }

    /**
     * Used as skip conditions: each condition listed is treated as already met by
     * isToForceTaskCompletion.
     */
    static enum TaskCompletionCondition {
        CURRENT_STATE, UNCOMPLETED_TASK
    }

    /**
     * Wraps a call task's finalization command. init decides once whether to force task
     * completion, process first asks the server to go not ready with reason -7 at the end of the
     * call and then runs the wrapped step, and done or failure applies the local TASK_COMPLETION
     * state before delegating.
     */
    class CheckTaskCompletionCmd extends InternalAsyncCmd {
        private BaseTask<CallTaskInfo, CallTaskListener, CallTaskErrorListener>.FinalizationCmd cmd;
        private TaskCompletionCondition[] skipTaskCompletionConditions;
        private boolean isToForceTaskCompletion;
        
        public CheckTaskCompletionCmd(BaseTask<CallTaskInfo, CallTaskListener, CallTaskErrorListener>.FinalizationCmd cmd,
                TaskCompletionCondition... skipTaskCompletionConditions) {
            super(cmd.getName());
            this.cmd = cmd;
            this.skipTaskCompletionConditions = skipTaskCompletionConditions;
        }

        /**
         * If the wrapped init fails, its error is copied and the decision is never made, so finish
         * will not force anything.
         */
        @Override
        protected boolean init() {
            if (!cmd.init()) {
                copyError();
                return false;
            }
            isToForceTaskCompletion = isToForceTaskCompletion(skipTaskCompletionConditions);
            return true;
        }

        @Override
        protected boolean process() {
            // The server request comes before the wrapped step, so the end-of-call state is set
            // before finalization proceeds.
            if(!prepareReadyStateAtEndOfCall()) {
                return false;
            }

            if (!cmd.process()) {
                copyError();
                return false;
            }

            return true;
        }

        @Override
        protected void done() {
            finish();
            cmd.done();
        }

        @Override
        protected void failure() {
            finish();
            cmd.failure();
        }

        /**
         * error and details are the inherited command result fields, so failure reporting sees the
         * wrapped command's cause.
         */
        private void copyError() {
            error = cmd.getError();
            details = cmd.getDetails();
        }

        /**
         * A RemoteException fails the command. Any other exception is logged and forcing is turned
         * off, so finish leaves the current ready state alone.
         */
        private boolean prepareReadyStateAtEndOfCall() {
            if (isToForceTaskCompletion) {
                try {
                    getAgentSession().changeReadyStateAtEndOfCall(false, false, -7L);
                } catch (RemoteException e) {
                    return failed(ErrorCause.REMOTE, e);
                } catch (Exception e) {
                    LOG.error(e);
                    // recover and proceed with current ready state
                    isToForceTaskCompletion = false;
                }
            }
            return true;
        }
        
        /**
         * Runs on both success and failure, so the local state matches the server request
         * whichever way the wrapped command ends.
         */
        private void finish() {
            if (isToForceTaskCompletion) {
                readyStateChanged(ReadyState.TASK_COMPLETION, new ReadyStateEnforcement(StateUpdateSourceNonVcc.TASK_COMPLETION));
            }
        }
    }

    /**
     * vccState stays null when the server-side state would not change; InternalChangeReadyStateCmd
     * then applies only the local change.
     */
    private static class ReadyStateChange {
        public ReadyState readyState;
        public StateUpdate.ReadyState vccState;

        @Override
        public String toString() {
            return "TaskManager.ReadyStateChange(readyState=" + this.readyState + ", vccState=" + this.vccState + ")";
        }
    }

    /**
     * The tiny step computes what to change; the server request is left to the
     * InternalChangeReadyStateCmd it queues.
     */
    private abstract class BaseChangeReadyStateCmd extends InternalTinyCmd {
        private final ReadyStateEnforcement enforcement;
        private final RequestListener<?> listener;

        protected BaseChangeReadyStateCmd(String name, ReadyStateEnforcement enforcement, RequestListener<?> listener) {
            super(name);
            this.enforcement = enforcement;
            this.listener = listener;
        }

        protected abstract ReadyState getNewReadyState();
        
        protected void work() {
            ReadyState readyState = getNewReadyState();
            
            LOG.debug("current agentState: " + agentState);
            LOG.debug("new readyState: " + readyState);

            // For a ready target, categories the agent may not use are dropped first, for example
            // CALL plus TEXT without TEXT permission becomes CALL only. The comparison below then
            // uses the trimmed state.
            if (readyState.isReady()) {
                Set<MediaCategory> categories = MediaCategory.safeCopyOfCategories(readyState.getReadyCategories());
                categories.retainAll(getMediaCategories());
                readyState = readyState.update(categories);
                LOG.debug("fixed readyState: " + readyState);
            }
            

            // An unchanged state is reported to the listener as success without any server
            // request.
            if (readyState.equals(getReadyState())) {
                logFail("Current ready state is already " + readyState);
            	notifyDone();
            	return;
            }

            ReadyStateChange change = new ReadyStateChange();
            change.readyState = readyState;
            // The server-side form is compared separately, because local states that differ can
            // share one server state; then only the local change is applied.
            StateUpdate.ReadyState oldVccState = agentState.getVccReadyState();
            StateUpdate.ReadyState newVccState = agentState.getVccReadyState(readyState);
            if (!newVccState.equals(oldVccState)) {
                change.vccState = newVccState;
                LOG.debug("old vcc state: " + oldVccState);
                LOG.debug("new vcc state: " + newVccState);
            }

            // Placed at the queue head so no other command can change the state between computing
            // this difference and applying it.
            addCommandFirst(new InternalChangeReadyStateCmd(change, enforcement, listener));
            
        }
        
        private void notifyDone() {
			if (listener != null) {
				listener.done(null);
			}
		}

    }

    /**
     * The constructors differ only in which of enforcement and listener they set; those left out
     * stay null.
     */
    class ChangeReadyStateCmd extends BaseChangeReadyStateCmd {
        private final ReadyState readyState;
        
        public ChangeReadyStateCmd(ReadyState readyState) {
            this(readyState, null, null);
        }

        public ChangeReadyStateCmd(ReadyState readyState, ReadyStateEnforcement enforcement) {
            this(readyState, enforcement, null);
        }

        public ChangeReadyStateCmd(ReadyState readyState, RequestListener<?> listener) {
            this(readyState, null, listener);
        }

        private ChangeReadyStateCmd(ReadyState readyState, ReadyStateEnforcement enforcement, RequestListener<?> listener) {
            super("changeReadyState", enforcement, listener);
            LOG.entering("ChangeReadyStateCmd.<init>", readyState, enforcement);
            this.readyState = readyState;
        }

        protected ReadyState getNewReadyState() {
            return readyState;
        }
    }

    /**
     * The target is computed when the command runs, from the state at that moment plus TEXT; if
     * TEXT is not permitted the base trims it off and the change becomes a no-op.
     */
    private class SetReadyForTextCmd extends BaseChangeReadyStateCmd {

        public SetReadyForTextCmd() {
            super("setReadyForText", null, null);
        }

        @Override
        protected ReadyState getNewReadyState() {
            EnumSet<MediaCategory> medias = MediaCategory.safeCopyOfCategories(getReadyState().getReadyCategories());
            medias.add(MediaCategory.TEXT);
            return getReadyState().update(medias);
        }
    }

    private class InternalChangeReadyStateCmd extends InternalAsyncCmd {
        private final ReadyStateChange change;
        private final ReadyStateEnforcement enforcement;
        private final RequestListener<?> listener;

        public InternalChangeReadyStateCmd(ReadyStateChange change) {
            this(change, null, null);
        }

        public InternalChangeReadyStateCmd(ReadyStateChange change, ReadyStateEnforcement enforcement, RequestListener<?> listener) {
            super("internalChangeReadyState");
            LOG.entering("InternalChangeReadyStateCmd.<init>", change, enforcement);
            this.change = change;
            this.enforcement = enforcement;
            this.listener = listener;
        }
        
        /**
         * Without a server-side change, done() is called here directly to apply the local state
         * and notify the listener, and false is returned instead of going on to process.
         */
        protected boolean init() {
            if (change.vccState == null) {
                done();
                return false;
            }
            return true;
        }

        /**
         * During a call the server is asked to apply the state at the end of the call, otherwise
         * at once; any exception becomes a GENERAL failure.
         */
        protected boolean process() {
            try {
                StateUpdate.ReadyState vccState = change.vccState;
                boolean callReady = vccState.isReadyForCalls();
                boolean vmReady = vccState.isReadyForVMs();
                long reasonId = vccState.getReasonId();
                if (hasCall()) {
                    getAgentSession().changeReadyStateAtEndOfCall(callReady, vmReady, reasonId);
                } else {
                    getAgentSession().changeReadyState(callReady, vmReady, reasonId);
                }
                return true;
            }
            catch(Exception e) {
                return failed(ErrorCause.GENERAL, e);
            }
        }

        /**
         * The local state and notifications change only after the server request succeeded or was
         * not needed.
         */
        protected void done() {
            if (change.readyState != null) {
            	readyStateChanged(change.readyState, enforcement);
            }
            notifyDone();
        }

        /**
         * On failure the local state is left as it was and only the listener hears the error.
         */
        @Override
        protected void failure() {
        	if (listener != null) {
				listener.failed(error, details);
			}
        }

    	private void notifyDone() {
			if (listener != null) {
				listener.done(null);
			}
		}
    }

    /**
     * Both base helpers bind this class's logger so every internal command logs under TaskManager.
     */
    private abstract class InternalAsyncCmd extends AsyncQueuedCommand {
        public InternalAsyncCmd(String name) {
            super(LOG, name);
        }
    }

    private abstract class InternalTinyCmd extends TinyQueuedCommand {
        public InternalTinyCmd(String name) {
            super(LOG, name);
        }
    }

    /**
     * The task is looked up when the command runs, not when the message arrived; if it has
     * finished meanwhile, the message is dropped.
     */
    private class ProcessMessageCmd extends InternalTinyCmd {
        private final TaskCategory taskCategory;
        private final MessageCommandCreator<? extends BaseTask<?,?,?>> messageTaskCreator;

        public ProcessMessageCmd(TaskCategory taskCategory, MessageCommandCreator<? extends BaseTask<?,?,?>> messageTaskCreator) {
            super("processMessage");
            LOG.entering("ProcessMessageCmd.<init>", taskCategory, messageTaskCreator);
            this.taskCategory = taskCategory;
            this.messageTaskCreator = messageTaskCreator;
        }

        @Override
        public void work() {
            BaseTask<?,?,?> task = tasks.get(taskCategory);
            if (task != null) {
                // The raw cast lets the wildcard creator accept the task; the command it creates
                // runs next, ahead of other queued work.
                addCommandFirst(((MessageCommandCreator) messageTaskCreator).create(task));
            }
        }
    }

    /**
     * The tone decision is made in the constructor, on the thread that builds the command, so it
     * sounds before the command reaches the queue.
     */
    private class IncomingTaskCmd extends InternalTinyCmd {
        private final TaskCategory taskCategory;
        private final CallInfo callInfo;

        public IncomingTaskCmd(TaskCategory taskCategory, CallInfo callInfo) {
            super("incomingTask");
            LOG.entering("IncomingTaskCmd.<init>", taskCategory, callInfo);
            this.taskCategory = taskCategory;
            this.callInfo = callInfo;
            // do not play the tone twice
            if (!callInfo.isQueued() && !callInfo.getThisAgentInitiated())
            	callQueued(callInfo.isPersonal());
        }
        
        /**
         * An existing task of the category is reused; otherwise the category's factory creates
         * one, and if that fails the error is logged and the call info is dropped.
         */
        protected void work() {
            BaseTask<?,?,?> task = tasks.get(taskCategory);
            if (task == null) {
                task = taskCategory.getTaskFactory().createTask(TaskManager.this);
                if (task != null) {
                    taskStarted(task);
                } else {
                    LOG.error("Cannot create task for category: " + taskCategory);
                }
            }
            
            if (task != null) {
                addCommandFirst(task.incomingTaskCmd(callInfo));
            }
        }
    }

    /**
     * Always forwards the ringing info, creating a call task first if none exists.
     */
    private class IncomingCallDialingStartedCmd extends InternalTinyCmd {
        private final CallInfo callInfo;

        public IncomingCallDialingStartedCmd(CallInfo callInfo) {
            super("incomingCallDialingStarted");
            this.callInfo = callInfo;
        }

        @Override
        protected void work() {
            CallTask task = getCallTask();
            if (task == null) {
                task = new CallTask(TaskManager.this);
                taskStarted(task);
            }
            
            addCommandFirst(task.new IncomingCallRingingStartedCmd(callInfo));
        }
    }
    
    /**
     * Acts only when no call task exists and then builds one from the server's info; while a call
     * task exists the info is ignored.
     */
    private class CallActiveInfoCmd extends InternalTinyCmd {
        private final CallInfo callInfo;
        private final boolean disconnected;
        private final RecordingInfo recInfo;

        public CallActiveInfoCmd(CallInfo callInfo, boolean disconnected, RecordingInfo recInfo) {
            super("callActiveInfo");
            this.callInfo = callInfo;
            this.disconnected = disconnected;
            this.recInfo = recInfo;
        }

        @Override
        protected void work() {
            LOG.trace("Active Call: " + callInfo);

            CallTask task = getCallTask();
            if (task == null) {
                task = new CallTask(TaskManager.this);
                taskStarted(task);
                addCommandFirst(task.activeTaskCmd(callInfo, disconnected, recInfo));
            }
        }
    }
    
    /**
     * Same pattern as CallActiveInfoCmd for previews: a task is rebuilt only when none exists.
     */
    private class PreviewActiveInfoCmd extends InternalTinyCmd {
        private final CallInfo callInfo;

        public PreviewActiveInfoCmd(CallInfo callInfo) {
            super("previewActiveInfo");
            this.callInfo = callInfo;
        }

        @Override
        protected void work() {
            LOG.trace("Active Preview Dialing: " + callInfo);

            PreviewTask task = getPreviewTask();
            if (task == null) {
            	task = new PreviewTask(TaskManager.this);
                taskStarted(task);
                addCommandFirst(task.activeTaskCmd(callInfo, false, null));
            }
        }
    }
    

    /**
     * Same pattern for live callbacks, using the call info of a queue-callback active call.
     */
    private class LiveCallbackInfoCmd extends InternalTinyCmd {
        private final CallInfo callInfo;

        public LiveCallbackInfoCmd(CallInfo callInfo) {
            super("liveCallbackActiveInfo");
            this.callInfo = callInfo;
        }

        @Override
        protected void work() {
            LOG.trace("Active LiveCallback Task: " + callInfo);

            LiveCallbackTask task = getLiveCallbackTask();
            if (task == null) {
            	task = new LiveCallbackTask(TaskManager.this);
                taskStarted(task);
                addCommandFirst(task.activeTaskCmd(callInfo, false, null));
            }
        }
    }

    /**
     * Same pattern for voicemail: an existing voicemail task keeps its own state.
     */
    private class ActiveVMInfoCmd extends InternalTinyCmd {
        private final CallInfo callInfo;

        public ActiveVMInfoCmd(CallInfo callInfo) {
            super("activeVMInfo");
            this.callInfo = callInfo;
        }

        @Override
        protected void work() {
            LOG.trace("Active VM: " + callInfo);

            VoicemailTask task = getVoicemailTask();
            if (task == null) {
                task = new VoicemailTask(TaskManager.this);
                taskStarted(task);
                addCommandFirst(task.activeTaskCmd(callInfo, false, null));
            }
        }
    }

    /**
     * A state update pushed by the server is applied locally without any server request, then
     * notified with the update's source as enforcement, and task completion is re-checked.
     */
    private class ReadyStateChangedCmd extends InternalTinyCmd {
        private final StateUpdate update;

        public ReadyStateChangedCmd(StateUpdate update) {
            super("readyStateChanged");
            LOG.entering("ReadyStateChangedCmd.<init>", update);
            this.update = update;
        }

        public void work() {
            agentState.update(update, hasCall());
            readyStateChanged(new ReadyStateEnforcement(update.getSource()));
        }
    }

    /**
     * Refused with ILLEGAL_STATE when a call task exists, or when a preview is processing and the
     * reason is not a preview call.
     */
    private class MakeCallCmd extends InternalTinyCmd {
        private final Address address;
        private final long campaignId;
        private final MakeCallReason makeCallReason;

        public MakeCallCmd(Address address, long campaignId, MakeCallReason makeCallReason) {
            super("makeCall");
            this.address = address;
            this.campaignId = campaignId;
            this.makeCallReason = makeCallReason;

        }

        @Override
        public void work() {
            if (getCallTask() != null || 
                (previewState().processing() && !makeCallReason.isPreview())) {
                errorNotifier().makeCallError(address, campaignId, makeCallReason, 
                    ErrorCause.ILLEGAL_STATE, null);
            } else {
                // A null reason gives a null type to the new CallTask.
                MakeCallReason.Type type = makeCallReason == null ? null : makeCallReason.getType(); 
                CallTask callTask = new CallTask(TaskManager.this, type);
                taskStarted(callTask);
                // The task is registered before its own MakeCallCmd runs, so a second makeCall
                // queued meanwhile is refused.
                addCommandFirst(callTask.new MakeCallCmd(address, campaignId, makeCallReason));
            }
        }
    }
    
    /**
     * init refuses when a voice task is active or the agent is not ready for calls. process
     * returns false after the request, so success is never reported through the listener; the
     * listener hears only failures.
     */
    private class RequestTestCallCmd extends InternalAsyncCmd {
        private final RequestListener<Object> listener;

        public RequestTestCallCmd(RequestListener<Object> listener) {
            super("requestTestCall");
            this.listener = listener;
        }

        protected boolean process() {
            try {
                getAgentSession().requestTestCall();
            } catch (RemoteException e) {
                failed(ErrorCause.REMOTE, e);
            } catch (Exception e) {
                failed(ErrorCause.GENERAL, e);
            }
            return false;
        }
        
        protected void done() {
            // no success can be reported: final result is delivered as a call
        }
        
        protected void failure() {
            listener.failed(error, details);
        }
        
        protected boolean init() {
            if (hasActiveVoiceTask()) {
                return failed(ErrorCause.INVALID_ARGUMENT, null, "Agent is already on a call or preview.");
            } else if (!getReadyState().isCategoryReady(MediaCategory.CALL)) {
                return failed(ErrorCause.ILLEGAL_STATE, null, "Agent is not ready for calls.");
            }
            return true;
        }
        
    }

    /**
     * Auto-answer is turned on before the request and turned off again only on failure; on success
     * the parked entry is removed from agent data.
     */
    private class RetrieveCallCmd extends InternalAsyncCmd {
        private final String callSessionId;

        public RetrieveCallCmd(String callSessionId) {
            super("retrieveCall");
            this.callSessionId = callSessionId;
        }

        protected boolean init() {
            getConnection().getSoftphoneManager().setAutoAnswerEnabled(true);
            return true;
        }

        protected boolean process() {
            try {
                getAgentSession().retrieveCall(callSessionId);
                return true;
            } catch (RemoteException e) {
                return failed(ErrorCause.REMOTE, e);
            } catch (Exception e) {
                return failed(ErrorCause.GENERAL, e);
            }
        }

        protected void done() {
            getAgentData().removeParkedCall(callSessionId);
        }

        @Override
        protected void failure() {
            getConnection().getSoftphoneManager().setAutoAnswerEnabled(false);
        }
    }

    /**
     * Acts only when the softphone is connected. It blocks the queue for up to HANGUP_TIMEOUT,
     * then lets the call task react before any other queued command.
     */
    private class HangupSoftphoneCmd extends InternalTinyCmd {

        public HangupSoftphoneCmd() {
            super("hangupSoftphone");
        }

        @Override
        public void work() {
            if (getConnection().getSoftphoneManager().isConnected()) {
                hangupSynchronously();
                CallTask task = getCallTask();
                if (task != null) {
                    addCommandFirst(task.onSoftphoneHangupCmd());
                }
            }
        }
    }

    /**
     * The server's no-answer notice on a transferred call is passed on to error listeners as a
     * GENERAL cause with no details.
     */
    private class TransferRingTimeoutCmd extends InternalTinyCmd {

        public TransferRingTimeoutCmd() {
            super("transferRingTimeout");
        }

        @Override
        protected void work() {
            errorNotifier().callTransferRingTimeout(ErrorCause.GENERAL, null);
        }
    }


}
