/*
 * Runs one visual IVR text session from start to teardown. startSession takes a domain
 * text-session quota slot, creates the text and IVR CDR participants, asks the handler for the
 * script and reads its inactivity timeout. Script modules come back through submitCurrentState,
 * submitError and submitFinalState as the published state, while client input is forwarded to the
 * input listener. Any cancellation (explicit, forced or by the inactivity timer) publishes a
 * CANCELED state, marks the session canceled and then stops it, which releases the quota,
 * disconnects the participants and destroys the session. A transfer queues the session in the ACD
 * and forwards each ACD task callback to the listener given at transfer time.
 */
package com.syratec.cc.interaction.impl;

import com.syratec.cc.acd.AcdException;
import com.syratec.cc.acd.AcdTask;
import com.syratec.cc.acd.AcdTaskDuplicateException;
import com.syratec.cc.acd.AcdTaskListener;
import com.syratec.cc.acd.AcdTaskType;
import com.syratec.cc.acd.TransferParams;
import com.syratec.cc.acd.TransferResult;
import com.syratec.cc.campaign.DispositionSetterDataImpl;
import com.syratec.cc.campaign.common.VisualIvrCampaignTaskExecutor;
import com.syratec.cc.crm.ContactLookupUtils;
import com.syratec.cc.interaction.InteractionDnis;
import com.syratec.cc.interaction.InteractionEvent;
import com.syratec.cc.interaction.InteractionEventCause;
import com.syratec.cc.interaction.InteractionException;
import com.syratec.cc.interaction.InteractionInputListener;
import com.syratec.cc.interaction.IvrTextSessionHandler;
import com.syratec.cc.interaction.VariableId;
import com.syratec.cc.interaction.VisualIvrInput;
import com.syratec.cc.interaction.VisualIvrModule;
import com.syratec.cc.interaction.VisualIvrScript;
import com.syratec.cc.interaction.VisualIvrSession;
import com.syratec.cc.interaction.VisualIvrSessionListener;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.spi.CCUserSessionImpl;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.cc.utils.PrefixLoggerFactory;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.IVRParticipant;
import com.syratec.inf.cdr.interfaces.IVRParticipantParams;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.cdr.interfaces.TextParticipant;
import com.syratec.inf.cdr.interfaces.TextParticipantParams;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.InfException;
import com.syratec.ivr.engine.MediaType;
import com.syratec.util.ListenerEventProxy;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;

public class VisualIvrSessionImpl extends InteractionSessionImpl implements VisualIvrSession {

    /**
     * Inactivity timeout of 300000 ms, used unless the script settings supply INACTIVITY_TIMEOUT.
     */
    private static final long DEFAULT_TIMEOUT = TimeUnit.MINUTES.toMillis(5);

    private final Lock lock = new ReentrantLock();

    private final Logger log;
    private final IvrTextSessionHandler handler;
    private final AtomicReference<CRMLookupResult> attachedCRMLookupResult;
    private final ScheduledExecutorService scheduledExecutor;

    /**
     * Last state published by any submit call; it starts as OK with no module, so getState never
     * returns null before the script runs.
     */
    private InteractionEvent<VisualIvrModule> lastState = InteractionEvent.create(InteractionEventCause.OK, null);
    /**
     * Only the first state update after submitSpecificInput lands here, pairing that input with
     * its resulting state; the rest of the time it keeps its previous value.
     */
    private InteractionEvent<VisualIvrModule> requestedState = InteractionEvent.create(InteractionEventCause.OK, null);
    /**
     * Set by submitSpecificInput and cleared by updateState once it copies the state into
     * requestedState.
     */
    private volatile boolean syncStateRequested;

    private IVRParticipant ivrParticipant;
    private TextParticipant textParticipant;
    private boolean wasAccepted = false;
    private boolean isCanceled = false;
    private AcdTaskListener acdListener = null;
    private InteractionInputListener inputListener = null;
    private long msInactivityTimeout = DEFAULT_TIMEOUT;
    private boolean isFarEndDisconnected = false;
    /**
     * External listeners, the ACD queue and the timer task are all given this proxy instead of the
     * implementation itself.
     */
    private final VisualIvrSession proxy;
    private SegmentEvent segmentEvent = null;
    /**
     * The pending inactivity timeout. timerTask identifies the currently valid task so that
     * onTimeout can tell a stale firing from a live one.
     */
    private ScheduledFuture<?> timer = null;
    private Runnable timerTask = null;
    private volatile boolean isTimerEnabled = true;
    private final MediaType ivrMediaType;
    private final com.syratec.inf.cdr.interfaces.MediaType cdrMediaType;
    private final VisualIvrSessionListener listener;
    /**
     * Set only by onDestroy; stopSession uses it to avoid stopping twice, and isFarEndConnected
     * reports its negation.
     */
    private boolean destroyed;

    /**
     * The listener is told about the new session before the caller gets it, and both receive the
     * proxy, not the implementation.
     */
    public static VisualIvrSession create(
            VisualIvrSessionListener listener,
            CallCenterService ccs,
            InteractionDnis ivrDnis,
            IvrTextSessionHandler handler,
            ExecutorService executor,
            ScheduledExecutorService scheduledExecutor,
            MediaType ivrMediaType,
            com.syratec.inf.cdr.interfaces.MediaType cdrMediaType,
            String backendId,
            Logger log) {
        log.debug("Create IVR text session with ivrDnis={}, ivrMediaType={}, cdrMediaType={}, backendId={}, "
                        + "executor={}", ivrDnis, ivrMediaType, cdrMediaType, backendId, executor);
        VisualIvrSessionImpl impl = new VisualIvrSessionImpl(
                ccs,
                ivrDnis,
                handler,
                executor,
                scheduledExecutor,
                ivrMediaType,
                cdrMediaType,
                backendId,
                log,
                listener);
        listener.onCreateSession(impl.proxy);
        return impl.proxy;
    }

    private VisualIvrSessionImpl(
            CallCenterService ccs,
            InteractionDnis ivrDnis,
            IvrTextSessionHandler handler,
            ExecutorService executor,
            ScheduledExecutorService scheduledExecutor,
            MediaType ivrMediaType,
            com.syratec.inf.cdr.interfaces.MediaType cdrMediaType,
            String backendId,
            Logger log,
            VisualIvrSessionListener listener) {
        // The superclass supplies the session id, CDR session, executor and the campaign and CRM
        // services used below.
        super(CallType.VISUAL, ccs, ivrDnis, executor, backendId);

        // Every log line of this session is prefixed with its id.
        this.log = PrefixLoggerFactory.getLogger(log, getId() + ": ");
        this.handler = handler;
        this.ivrMediaType = ivrMediaType;
        this.cdrMediaType = cdrMediaType;
        this.proxy = VisualIvrSessionProxy.create(this);
        this.scheduledExecutor = scheduledExecutor;
        this.destroyed = false;
        this.listener = listener;
        this.attachedCRMLookupResult = new AtomicReference<>();
    }

    /**
     * Start the long-running Visual IVR session. It returns the dialog -- a Visual IVR Script, that when
     * executed creates Visual IVR Modules. The {@code onInteractionEvent()} is invoked for each state transition.
     * <p/>
     * A visual IVR session is rejected when the domain text session resource cannot be acquired.
     * 
     * @param initVars
     *            Enterprise contact data sent in the visual chat session start request.
     * @param clientAddress
     *            Address of the client that started the session.
     * @throws InteractionException
     *             Thrown if the session was rejected or failed to start.
     * @return The dialog that, when executed, return Visual IVR states.
     */
    @Override
    @UpdateTimer
    public InteractionEvent<VisualIvrScript> startSession(Map<VariableId, String> initVars, String clientAddress)
            throws InteractionException {
        final String sessionId = getId();

        log.debug("vivr session is starting: initVars={}, clientAddress={}", initVars, clientAddress);

        // Check and hold the domain session resource
        try {
            // A failed quota check still records a rejected participant and destroys the session
            // before the exception reaches the caller.
            handler.acquireIvrTextSession(proxy);
        } catch (InteractionException ex) {
            // Create, then reject participant
            rejectSession(clientAddress);
            throw ex;
        }

        // From here on the quota slot is held, so the catch block below must release it on any
        // failure.
        try {

            // Create participants
            textParticipant = getCdrSession().createTextParticipant(TextParticipantParams.builder()
                    .setCallType(CallType.VISUAL)
                    .setMediaType(this.cdrMediaType)
                    .setCampaignId(getCampaignId())
                    .setAddress(clientAddress)
                    .build());
            // The IVR participant is linked to the text participant it serves, so the two form one
            // CDR segment.
            ivrParticipant = getCdrSession().createIVRParticipant(IVRParticipantParams.builder()
                    .setCreateTime(0)
                    .setMediaType(this.cdrMediaType)
                    .setCampaignId(getCampaignId())
                    .setCallToProcess(textParticipant)
                    .build());

            // Invoke the handler to get the Visual Ivr Script
            VisualIvrCampaignTaskExecutor.VisualIvrInitResult result = handler.handleIvrTextSession(proxy, initVars);

            // Set the input listener
            setInputListener(result.getIvrVisualSession());

            // Initialize custom lookup result, if available
            initCRMLookupResult(result.getLookupResult());

            // Get updated inactivity timeout from visual ivr session
            VisualIvrScript script = result.getVisualIvrScript();
            // The setting is in minutes and gets a 30-second margin: "3" gives 180000 + 30000 =
            // 210000 ms. If it is absent or cannot be parsed, the previous value (300000 ms by
            // default) stays.
            String timeout = script.getSettings().get("INACTIVITY_TIMEOUT");
            if (timeout != null) {
                try {
                    msInactivityTimeout = TimeUnit.MINUTES.toMillis(Long.valueOf(timeout)) + TimeUnit.SECONDS
                            .toMillis(30L);
                } catch (NumberFormatException ex) {
                    log.warn("Could not parse inactivity timeout. Use default - 5 min", ex);
                }
            }
            // Logs the raw setting, which is null when the script does not define it, next to the
            // effective milliseconds.
            log.info("vivr session inactivity timeout: {} min, internal timeout: {} millisec", timeout,
                    msInactivityTimeout);

            // Connect participants and start the clock
            textParticipant
                    .connectedParticipant(0, ivrParticipant, SegmentEvent.ANSWERED);

            return InteractionEvent.create(InteractionEventCause.OK, script);
        } catch (Exception ex) {
            // Undoes the acquisition, records the rejection (which also destroys the session), and
            // rethrows as an InteractionException.
            handler.releaseIvrTextSession(sessionId);
            log.warn("Exception to start visual session", ex);
            rejectSession(clientAddress);
            throw InteractionException.propogate(ex);
        }
    }

    @Override
    public void abnormallyComplete() {
        // Forced completion is never treated as a far-end disconnect and is recorded with
        // FORCE_STOP.
        doCancelSession(SegmentEvent.FORCE_STOP, false);
    }

    @Override
    @UpdateTimer
    public boolean cancelSession(boolean farEndInitiated) {
        // Returns true only for the call that actually cancels; once the session is canceled,
        // later calls return false.
        return doCancelSession(SegmentEvent.DISCONNECTED, farEndInitiated);
    }

    @Override
    @UpdateTimer
    public void cancelCallback() {
        inputListener.onCancelCallback();
    }

    @Override
    public Lock getLock() {
        return lock;
    }

    /**
     * Records the far-end flag and segment event before onCancel, because doStopSession reads both
     * when it disconnects the participants. The finally block makes sure the session is canceled
     * and stopped even if the input listener throws.
     */
    private boolean doCancelSession(SegmentEvent event, boolean farEndInitiated) {
        if (!isCanceled()) {
            isFarEndDisconnected = farEndInitiated;

            try {
                if (inputListener != null) {
                    inputListener.onCancel();
                }
                segmentEvent = event;
            } finally {
                onCancel();
            }
            return true;
        }
        
        return false;
    }

    /**
     * Publishes the given module as the final state of the session.
     * 
     * @param module
     *            Visual IVR module to publish as the final state of the visual chat session.
     */
    @Override
    public void submitFinalState(VisualIvrModule module) {
        // END marks the module as the last state; later updates still pass as long as the session
        // is not canceled.
        updateState(InteractionEvent.create(InteractionEventCause.END, module));
    }

    @Override
    @CancelTimer
    public void stopSession() {
        // The guard makes repeated stops harmless: quota release and participant disconnects
        // happen only once.
        if (destroyed) {
            log.debug("skip stopSession, it's already destroyed");
            return; // no need to stop multiple times
        }
        
        doStopSession();
    }

    /**
     * Releases the quota, stops the inactivity timer and closes the CDR segment, defaulting to
     * DISCONNECTED when no cancel event was recorded. onDestroy runs in the finally block, so the
     * session is destroyed even if a step throws.
     */
    private void doStopSession() {
        try {
            log.debug("stopSession");

            // Release the domain session resource
            handler.releaseIvrTextSession(getId());

            cancelTimer();

            if (textParticipant != null) {
                textParticipant.disconnected(0, isFarEndDisconnected);
                textParticipant
                        .disconnectedParticipant(0, ivrParticipant, segmentEvent != null ? segmentEvent
                                : SegmentEvent.DISCONNECTED);
            } else {
                log.warn("There is no text participant");
            }

            log.debug("stopSession complete");
        } finally {
            onDestroy();
        }
    }

    @Override
    public CDRParticipant getCdrParticipant() {
        return ivrParticipant;
    }

    @Override
    public void setCrmId(Long crmId) {
        CDRSession cdrSession = getCdrSession();
        cdrSession.setCrmId(crmId);
        try {
            // Replaces the attached lookup result with the contact for this id; if the lookup
            // fails, the previous result is kept and the CDR session still gets the new id.
            attachedCRMLookupResult.set(ContactLookupUtils.lookupById(getCrmManager(), crmId));
        } catch (InfException ex) {
            log.warn("Exception to lookup crm lookup result", ex);
        }
    }

    @Override
    public CallInfo createCallInfo(String number) {
        CRMLookupResult crmResult = attachedCRMLookupResult.get();
        CDRSession cdrSession = getCdrSession();
        // Perform CRM lookup 
        if (crmResult == null || crmResult.getRecords().isEmpty()) {
            try {
                crmResult = ContactLookupUtils.lookupByNumber(getCrmManager(), number);
                attachedCRMLookupResult.set(crmResult);
            } catch (InfException ex) {
                log.warn("Exception to lookup crm lookup result", ex);
            }
        }
        String ani = getDomainAni();
        // The domain ANI fills both number arguments, while the callback number and DNIS below
        // both take the given number.
        CallInfo callInfo = new CallInfo(getId(), CallType.VISUAL.getLegacyTypeId(), ani, ani);
        callInfo.setCampaignId(getCampaignId());
        callInfo.setCDRSessionUUID(cdrSession.getUUID());
        callInfo.setCDRSessionId(cdrSession.getId());
        callInfo.setCallAttachedVariables(cdrSession.getCallAttachedVariables());
        callInfo.setCRMLookupResult(crmResult);
        callInfo.setCallbackNumber(number);
        callInfo.setDnis(number);

        return callInfo;
    }

    @Override
    public boolean transfer(AcdTaskListener listener, TransferParams params) throws AcdTaskDuplicateException {
        // A canceled session cannot be queued; the caller gets false and acdListener stays
        // unchanged.
        if (isCanceled()) {
            log.debug("vivr session is transfered when session is canceled");
            return false;
        }

        // Stored before queueing, because the ACD callbacks below delegate to it and can arrive
        // once the task is queued.
        acdListener = listener;

        return queueSession(params);
    }

    /**
     * Fills in the CDR session and IVR participant only when the caller left them null, but always
     * sets the text participant as the CDR participant and as the session's main participant.
     */
    private boolean queueSession(TransferParams params) throws AcdTaskDuplicateException {

        // Set defaults
        if (params.getCDRSession() == null) {
            params.setCDRSession(getCdrSession());
        }
        if (params.getIvrParticipant() == null) {
            params.setIvrParticipant(ivrParticipant);
        }
        params.setCDRParticipant(textParticipant);

        // Override the main participant
        params.getCDRSession().setMainParticipant(textParticipant);

        try {
            // The proxy is registered as the task's listener, so ACD callbacks reach the on*
            // methods below.
            return getAcd().queueTask(AcdTaskType.CALL, proxy, getId(), null,
                    params);
        } catch (AcdTaskDuplicateException e) {
            // Duplicate tasks are reported to the caller; any other failure just means the session
            // was not queued.
            throw e;
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void setInputListener(InteractionInputListener inputListener) {
        // Every listener call goes through a ListenerEventProxy tied to this session's executor.
        this.inputListener = ListenerEventProxy.create(inputListener,
                InteractionInputListener.class, getExecutor());
    }

    @Override
    public void initCRMLookupResult(CRMLookupResult result) {
        attachedCRMLookupResult.set(result);
    }

    @Override
    public CRMLookupResult getCRMLookupResult() {
        return attachedCRMLookupResult.get();
    }

    @Override
    public void submitCurrentState(VisualIvrModule module) {
        // OK marks a normal step of the script.
        updateState(InteractionEvent.create(InteractionEventCause.OK, module));
    }

    @Override
    public void submitError(VisualIvrModule module) {
        // VALIDATION_ERROR marks a module that rejected the client's input.
        updateState(InteractionEvent.create(InteractionEventCause.VALIDATION_ERROR, module));
    }

    @Override
    @UpdateTimer
    public InteractionEvent<VisualIvrModule> getState() {
        log.debug("vivr session get state: returning state {}", lastState);

        // Returns whatever updateState last stored, including the CANCELED state published during
        // cancellation.
        return lastState;
    }

    /**
     * @see com.syratec.cc.interaction.VisualIvrSession#getSpecificState()
     */
    @Override
    @UpdateTimer
    public InteractionEvent<VisualIvrModule> getSpecificState() {
        log.debug("vivr session get getSpecificState: returning state {}", requestedState);

        return requestedState;
    }

    @Override
    @UpdateTimer
    public void submitInput(VisualIvrInput input) {
        if (!isCanceled()) {
            inputListener.onInput(input);
        } else {
            // cancelled, not responding
            log.error("vivr session submitInput cancelled {}", lastState);
        }
    }

    /**
     * @see com.syratec.cc.interaction.VisualIvrSession#submitSpecificInput(VisualIvrInput)
     */
    @Override
    @UpdateTimer
    public void submitSpecificInput(VisualIvrInput input) {
        if (!isCanceled()) {
            // The next state update is recorded as the state that corresponds to this input
            syncStateRequested = true;
            inputListener.onInput(input);
        } else {
            // cancelled, not responding
            log.error("vivr session submitSpecificInput cancelled {}", lastState);
        }
    }

    /*
     * AcdTaskListener events
     */

    @Override
    public void onAccepted(AcdTask task, CCUserSessionImpl agentSession, AgentParticipant agentParticipant,
            boolean playTone, boolean placeOnHold) throws AcdException {
        acdListener.onAccepted(task, agentSession, agentParticipant, playTone, placeOnHold);
        // Set only after the delegate returns normally; registerQueueTimeStat relies on it to skip
        // tasks that reached an agent.
        wasAccepted = true;
    }

    @Override
    public void onChildAccepted(AcdTask task, AcdTask childTask, AgentParticipant agentParticipant) {
        acdListener.onChildAccepted(task, childTask, agentParticipant);
    }

    @Override
    public void onRejected(AcdTask task, AgentParticipant agentParticipant) {
        acdListener.onRejected(task, agentParticipant);
    }

    @Override
    public void onDisposed(AcdTask task, CDRSession cdrSession, AgentParticipant agentParticipant, Long dispositionId,
            long dispositionTimeout, boolean rescheduleTask) {
        acdListener.onDisposed(task, cdrSession, agentParticipant, dispositionId, dispositionTimeout, rescheduleTask);
    }

    @Override
    public void onChildDisposed(AcdTask task, AcdTask childTask, AgentParticipant agentParticipant) {
        acdListener.onChildDisposed(task, childTask, agentParticipant);
    }

    @Override
    public void onCanceled(AcdTask task, CDRSession cdrSession, AgentParticipant agentParticipant, Long dispositionId,
            Long dispositionTimeout) {
        acdListener.onCanceled(task, cdrSession, agentParticipant, dispositionId, dispositionTimeout);

        // Canceled and discarded tasks both feed the queue-time statistics, subject to the check
        // in registerQueueTimeStat.
        registerQueueTimeStat(task);
    }

    @Override
    public void onChildCanceled(AcdTask task, AcdTask childTask, CDRSession cdrSession,
            AgentParticipant agentParticipant) {
        acdListener.onChildCanceled(task, childTask, cdrSession, agentParticipant);
    }

    @Override
    public void onDiscarded(AcdTask task, TransferResult reason, CDRSession cdrSession,
            AgentParticipant agentParticipant) {
        acdListener.onDiscarded(task, reason, cdrSession, agentParticipant);

        registerQueueTimeStat(task);
    }

    /**
     * Given a queue task that could not be placed on agent, update queue time statistics.
     * @param task The task.
     */
    private void registerQueueTimeStat(AcdTask task) {
        // Counts queue time only for tasks flagged for it that never reached an agent in this
        // session.
        if (task.shouldCountLongestQueueTime() && !wasAccepted) {
            getStatsManager().onAddCallOnSkillsQueueTime(task.getConfig().getTargetSkillIds(),
                    task.getQueueTime());
        }
    }

    @Override
    public void onTimeout(Runnable timerTask) {
        log.debug("vivr session: on timeout. run timer task={}, expected timer task={}", timerTask, this.timerTask);
        // restartTimer installs a new task and cancelTimer clears the field, so a superseded task
        // that still fires no longer matches and is ignored.
        if (timerTask != this.timerTask) {
            return;
        }
        // Inactivity ends the session as a normal disconnect that is not far-end initiated.
        doCancelSession(SegmentEvent.DISCONNECTED, false);
    }

    @Override
    public void updateTimer() {
        // While the timer is switched off, every refresh only makes sure no timeout stays pending.
        if (!isTimerEnabled) {
            cancelTimer();
            log.debug("Timer disabled. Don't restart timer");
            return;
        }
        restartTimer();
    }

    private void restartTimer() {
        log.debug("vivr session restart timeout");

        // After cancellation no new timeout is armed, because the session is already stopping.
        if (isCanceled()) {
            log.debug("vivr session is canceled. Don't restart timer");
            return;
        }

        // The previous timeout is cancelled before a new one is scheduled, so at most one timer
        // stays pending.
        if (timer != null) {
            timer.cancel(true);
            timerTask = null;
        }

        // The task hands itself to onTimeout so the identity check there can spot a superseded
        // task; it calls through the proxy.
        timerTask = new Runnable() {
            @Override
            public void run() {
                proxy.onTimeout(this);
            }
        };

        // Each refresh pushes the deadline msInactivityTimeout milliseconds into the future,
        // 300000 ms by default.
        timer = scheduledExecutor.schedule(timerTask, msInactivityTimeout, TimeUnit.MILLISECONDS);
    }

    @Override
    public void cancelTimer() {
        // Skips a timer that is already cancelled; clearing timerTask turns any late firing into a
        // no-op in onTimeout.
        if (timer != null && !timer.isCancelled()) {
            log.debug("vivr session canceling timeout");
            timer.cancel(true);
            timerTask = null;
        }
    }

    @Override
    public void switchTimer(boolean enable) {
        // The flag is stored first so that later updateTimer calls honour it, then the timer is
        // stopped or rearmed right away.
        isTimerEnabled = enable;
        log.debug("vivr session switch session timeout to enable:" + isTimerEnabled);
        if (!enable) {
            cancelTimer();
        } else {
            restartTimer();
        }
    }

    @Override
    public MediaType getMediaType() {
        return ivrMediaType;
    }

    /**
     * Once canceled, the session publishes no further states. Otherwise the listener is notified
     * through the proxy, after requestedState has been filled if a specific input asked for it.
     */
    private void updateState(InteractionEvent<VisualIvrModule> state) {
        if (!isCanceled()) {
            this.lastState = state;
            if (syncStateRequested) {
                requestedState = state;
                syncStateRequested = false;
            }
            listener.onInteractionEvent(proxy);
        } else {
            log.debug("skip updateState");
        }
    }

    @Override
    public boolean isFarEndConnected() {
        // Reports the session as connected until it is destroyed, whether by a stop or by a
        // rejection.
        return !destroyed;
    }
    
    /**
     * Logs each time it is asked after cancellation, which makes repeated late calls visible in
     * the log.
     */
    private boolean isCanceled() {
        if (isCanceled) {
            log.debug("already canceled");

        }
        return isCanceled;
    }

    /**
     * With no text participant yet, creates one and disconnects it at once. With both participants
     * present, closes the segment as REJECTED. With a text participant but no IVR participant,
     * disconnects nothing. The session is destroyed in every case, even when a step throws.
     */
    private void rejectSession(String clientAddress) {
        try {
            if (textParticipant == null) {
                // Side effect -- disconnects the participant immediately
                textParticipant = getCdrSession().createTextParticipant(TextParticipantParams.builder().setCallType(
                        CallType.VISUAL).setMediaType(this.cdrMediaType).setAddress(clientAddress).build());
                textParticipant.disconnected(0, false);
            } else if (ivrParticipant != null) {
                textParticipant.disconnectedParticipant(0, ivrParticipant, SegmentEvent.REJECTED);
            }
            // The disposition is set asynchronously so that rejection does not wait on the
            // campaign controller.
            setDispositionAsync(-35);
        } catch (Exception ex) {
            // Extra fail safe; the session is destroyed regardless
            log.error("session rejected failed: could not create text participant", ex);
            return;
        } finally {
            onDestroy();
        }
    }

    private void setDispositionAsync(final long dispositionId) {
        // Runs on the session executor and reads textParticipant when it runs, not when it is
        // scheduled.
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                getCampaignCtrl().setDisposition(
                        new DispositionSetterDataImpl(getCampaignId(), getCdrSession(),
                                textParticipant, dispositionId, System.currentTimeMillis()));
            }
        });
    }

    /**
     * Marks the session destroyed before telling the listener, so isFarEndConnected already
     * reports false to it.
     */
    private void onDestroy() {
        destroyed = true;
        listener.onDestroySession(proxy);
        log.debug("destroyed");
    }

    /**
     * Publishes CANCELED with the last module's data before setting the flag, because updateState
     * ignores updates once isCanceled is true. The finally block then cancels and stops the
     * session even if the listener throws.
     */
    private void onCancel() {
        try {
            updateState(InteractionEvent.create(InteractionEventCause.CANCELED, lastState.getData()));
        } finally {
            isCanceled = true;
            log.debug("canceled");
            doStopSession();
        }
    }

    @Override
    public String toString() {
        return "VisualIvrSessionImpl(super=" + super.toString() + ", "
                + "ivrMediaType=" + ivrMediaType + ")";
    }
}
