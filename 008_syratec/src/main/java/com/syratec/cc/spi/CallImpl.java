/*
 * Abstract base for one call that tracks its lifecycle in a small state machine and supplies
 * default, mostly no-op, behaviour for the media, transfer, conference and monitoring operations
 * that subclasses override. The constructor registers the call with the call manager under its id.
 * Every state change goes through setState, which checks the shared transition table and fires the
 * END and agent-connected hooks. Teardown runs in two steps. hangUp records the disconnect time
 * and moves the call to DISCONNECTED through freeResourcesAndGoToDisconnect. end then calls
 * freeAllCallResources, which moves it to END, removes it from the call manager and drops its
 * listeners.
 */
package com.syratec.cc.spi;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.acd.TransferParams;
import com.syratec.cc.acd.TransferResult;
import com.syratec.cc.app.AppSessionPreliminaryDisposition;
import com.syratec.cc.app.addr.AppAddr;
import com.syratec.cc.app.data.TransferSetting;
import com.syratec.cc.cm.PlayerParams;
import com.syratec.cc.cm.RecognizeParams;
import com.syratec.cc.crm.ContactLookupUtils;
import com.syratec.cc.interfaces.AiTransferParams;
import com.syratec.cc.interfaces.AiTransferResult;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CallListener;
import com.syratec.cc.interfaces.CallRecordingListener;
import com.syratec.cc.interfaces.ConferenceListener;
import com.syratec.cc.interfaces.DisconnectedCallException;
import com.syratec.cc.interfaces.IncorrectCallStateException;
import com.syratec.cc.interfaces.LegTransferListener;
import com.syratec.cc.interfaces.MediaResultListener;
import com.syratec.cc.interfaces.MonitorType;
import com.syratec.cc.interfaces.RecognizerListener;
import com.syratec.cc.interfaces.RecordingParams;
import com.syratec.cc.interfaces.TTSCallListener;
import com.syratec.cc.interfaces.ThirdPartyTransferParams;
import com.syratec.cc.interfaces.ThirdPartyTransferResult;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.interfaces.CRMLookupResult;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.SessionCrmIdFactory;
import com.syratec.telecom.DialParams;
import com.syratec.telecom.GetDigitParams;
import com.syratec.telecom.MediaParams;
import com.syratec.telecom.TTSParams;
import com.syratec.telecom.VoiceChannel;
import com.syratec.telecom.interfaces.DialOperationListener;
import com.syratec.telecom.interfaces.DigitOperationListener;
import com.syratec.telecom.interfaces.PlayOperationListener;
import com.syratec.telecom.interfaces.RecordOperationListener;
import com.syratec.tts.interfaces.TtsException;
import com.syratec.util.ResourceCounter;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Consumer;

import org.jboss.logging.Logger;

public abstract class CallImpl implements Call {
    private static final String RCSID = "$Id$";
    /**
     * Gives access to the call manager, the ANI, the config manager and the CRM manager used
     * throughout this class.
     */
    protected CallCenterService ccs = null;
    private static final Logger log = Logger.getLogger(CallImpl.class);

    /**
     * Created lazily by addResourceCounter on the first non-null counter added before the call
     * ends, so it stays null until then.
     */
    protected List<ResourceCounter> linesCounter = null;

    /**
     * A copy-on-write set, so onGoToENDState can iterate while listeners are added or removed on
     * other threads; adding the same listener twice keeps one entry.
     */
    protected Set<CallListener> callListeners = new CopyOnWriteArraySet<>();

    /**
     * Static and shared by all calls: maps each state to the states setState may move to from it.
     */
    protected static HashMap<State, State[]> transTable = new HashMap<>();

    /**
     * Starts at INIT and in this class changes only inside setState.
     */
    protected State state = State.INIT;
    protected String callId = null;
    
    /**
     * Both times use -1 for "not set yet"; they are volatile so readers on other threads see the
     * latest value.
     */
    private volatile long createTime = -1;
    private volatile long disconnectTime = -1;
    
    /**
     * Final and checked non-null in the constructor, so getters and toString can dereference it
     * without a check.
     */
    private final CDRSession cdrSession;
    
    /**
     * When set, hangUp tells it the call was disconnected; getCDRParticipant returns it.
     */
    private AgentParticipant agentParticipant = null;

    static {
        // Every state, including END, lists END as a target, so freeAllCallResources can end a
        // call from any state.
        transTable.put(State.INIT, new State[]{State.FAR_END_CONNECTED, State.DISCONNECTED, State.END});
        transTable.put(State.FAR_END_CONNECTED, new State[]{State.SENT_TO_AGENT, State.DISCONNECTED, State.RECORDING_VOICE_MAIL, State.END});
        // SENT_TO_AGENT may fall back to FAR_END_CONNECTED, and it is the only state that can
        // reach CONNECTED.
        transTable.put(State.SENT_TO_AGENT, new State[]{State.FAR_END_CONNECTED, State.CONNECTED, State.RECORDING_VOICE_MAIL, State.DISCONNECTED, State.END});
        transTable.put(State.CONNECTED, new State[]{State.DISCONNECTED, State.RECORDING_VOICE_MAIL, State.END});
        transTable.put(State.RECORDING_VOICE_MAIL, new State[]{State.DISCONNECTED, State.END});
        transTable.put(State.DISCONNECTED, new State[]{State.END});
        // END maps to itself, so a repeated setState(END) succeeds and runs the END hook again
        // instead of throwing.
        transTable.put(State.END, new State[]{State.END});
    }

    /**
     * The null check comes first, so a rejected call is never registered. A missing id is replaced
     * by a generated GUID before addActiveCall, so the registry key is never null. The call is
     * registered before any subclass constructor body runs.
     */
    public CallImpl(CallCenterService ccs, CDRSession cdrSession, String callID) {
        if (cdrSession == null) {
            throw new NullPointerException("CDR Session cannot be null for Call object!");
        }
        this.cdrSession = cdrSession;
        this.ccs = ccs;
        this.callId = callID;
        this.createTime = System.currentTimeMillis();
        if (this.callId == null) {
            this.callId = ccs.getCallManager().generateGUID();
        }        
        ccs.getCallManager().addActiveCall(callId, this);
    }
    
    
    protected void setAgentParticipant(AgentParticipant agentParticipant) {
        this.agentParticipant = agentParticipant;
    }
    
    protected AgentParticipant getAgentParticipant() {
        return agentParticipant;
    }
    
    /**
     * Lifecycle states; allowed moves between them are defined only by transTable.
     */
    protected enum State {
        INIT, FAR_END_CONNECTED, SENT_TO_AGENT, CONNECTED, RECORDING_VOICE_MAIL, DISCONNECTED, END
    }

    /**
     * Once set, getEndTime returns this value instead of the current time.
     */
    protected void setDisconnectTime(long disconnectTime) {
        this.disconnectTime = disconnectTime;
    }
    
    /**
     * Changes the call state following the transition table.
     *
     * @param newState - new state out of State enumeration
     * @return old state
     */
    protected State setState(State newState) throws IncorrectCallStateException {
        // get next states
        State[] allowedStates = CallImpl.transTable.get(state);
        // Each of the seven states has an entry in transTable, so this branch is reached only if a
        // state is added to the enum without one.
        if (allowedStates == null) {
            log.warn("BZZZZZZZZ!!! Idiot detected. SOMEONE! FIX THAT CRAPPY FSM in CallImpl one more time!!");
            throw new IncorrectCallStateException("No way from " + state + " call state to " + newState);
        }

        // check new state
        for (State s : allowedStates) {
            if (s.equals(newState)) {
                State old = state;
                // The field is updated before the hooks run, so listeners in onGoToENDState
                // already see isEnded() as true.
                state = newState;

                if (state == State.END) {
                    onGoToENDState();
                } else if (state == State.CONNECTED && old == State.SENT_TO_AGENT) {
                    onCONNECTEDToAgent();
                }

                if (log.isTraceEnabled()) {
                    log.trace(this + " call state has been changed from " + old + " to " + newState);
                }
                return old;
            }
        }

        // no way to new state
        log.warn(this + " no way from " + state + " call state to " + newState);
        // A disallowed move to the current state is only logged and returns that state. For
        // example, DISCONNECTED to DISCONNECTED returns DISCONNECTED, while CONNECTED to INIT
        // throws.
        if (newState == state) {
            return state;
        }
        throw new IncorrectCallStateException("No way from " + state + " call state to " + newState);
    }

    protected State getState() {
        return state;
    }

    /**
     * Each listener runs in its own try block catching Throwable, so one failing listener does not
     * stop the others from being told.
     */
    protected void onGoToENDState() {
        for (CallListener callListener : callListeners) {
            try {
                callListener.onDisconnected(this);
            } catch (Throwable t) {
                log.error(this + " Error while handling onEnd by listener " + callListener, t);
            }
        }
    }

    /**
     * Empty hook that setState calls when the call moves from SENT_TO_AGENT to CONNECTED.
     */
    protected void onCONNECTEDToAgent() {
        return;
    }

    public int dial(DialOperationListener listener, DialParams params) {
        return 0;
    }

    public boolean isEnded() {
        return getState() == State.END;
    }

    public boolean isDisconnected() {
        // Counts END as disconnected too, so callers that guard on this skip both states.
        return getState() == State.DISCONNECTED || isEnded();
    }
    
    public boolean isInitializing() {
        return getState() == State.INIT;
    }
    
    

    /**
     * Called during teardown with a CALLER_DISCONNECTED result for this session id.
     */
    protected abstract boolean cancelSendingCallToAgent(TransferResult result);

    protected void freeResourcesAndGoToDisconnect() {
        if (log.isTraceEnabled()) {
            log.trace(this + " entering freeResourcesAndGoToDisconnect");
        }

        // Does nothing once the call is DISCONNECTED or END, so repeated hang-ups do not cancel or
        // free twice.
        if (!isDisconnected()) {
            // call: free all resources used while call processing
            cancelSendingCallToAgent(TransferResult.createTransferResult(getCallSessionID(), TransferResult.ResultCode.CALLER_DISCONNECTED));
            try {
                // The channel is freed before the state change. If freeChannel throws, the state
                // stays as it was and the error is only logged.
                freeChannel();
                setState(State.DISCONNECTED);
            } catch (Exception e) {
                log.error("Cannot disconnect call, possible it's disconnected or ended already ", e);
            }
        }
    }
    
    

    /**
     * Default does nothing; called from freeResourcesAndGoToDisconnect before the move to
     * DISCONNECTED.
     */
    protected void freeChannel() {
    }

    /**
     * This method is for internal call gc only.
     */
    protected void freeAllCallResources() {
        if (log.isTraceEnabled()) {
            log.trace(this + " entering freeAllCallResources");
        }

        try {
            setState(State.END);
        } catch (Exception e) {
            log.error("Exception while end call execution:", e);
        } finally {
            // In finally so the call leaves the call manager and loses its listeners even if
            // setState throws. Clearing comes after setState, so listeners still get the END
            // notification.
            ccs.getCallManager().removeCallbySessionID(callId);
            callListeners.clear();
        }

    }

    /**
     * Builds a full CallInfo, including the CRM lookup, just to read the campaign id. The null
     * branch applies only if getCallInfo is overridden to return null.
     */
    public Long getDispositionedCampaignID() {
        CallInfo info = getCallInfo();
        if (info != null) {
            return info.getCampaignId();
        }
        return null;
    }

    protected CallType getCDRCallType() {
        return cdrSession.getType();
    }
    
    public int getCallType() {
        // Returns the CDR session type's legacy numeric id; the type checks in isFarEndConnected
        // compare against this value.
        return cdrSession.getType().getLegacyTypeId();
    }
    
    public String getCallSessionID() {
        return callId;
    }

    public void addResourceCounter(ResourceCounter rc) {
        if (log.isTraceEnabled()) {
            log.trace(this + " entering addResourceCounter");
        }
        // Null counters are ignored, as are counters added after END.
        if (rc == null) {
            return;
        }
        if (isEnded()) {
            return;
        }

        if (linesCounter == null) {
            linesCounter = new ArrayList<>();
        }
        linesCounter.add(rc);
    }
    
    
    @Override
    public void addCallListener(CallListener callListener) {
        if (log.isTraceEnabled()) {
            log.trace(this + " entering addCallListener");
        }
        if (callListener == null) {
            return;
        }
        // Listeners added after END are ignored because the END notification has already been sent
        // and the set was cleared.
        if (isEnded()) {
            return;
        }

        callListeners.add(callListener);
    }
    
    

    public void removeCallListener(CallListener callListener) {
        if (log.isTraceEnabled()) {
            log.trace(this + " entering removeCallListener");
        }
        if (callListener == null) {
            return;
        }
        // After END the set has already been cleared by freeAllCallResources, so removal is
        // skipped.
        if (isEnded()) {
            return;  
        }

        callListeners.remove(callListener);
    }

    public CallInfo getCallInfo() {
        
        // Builds a new CallInfo on each call from the call id, the legacy type, the ANI and the
        // subclass's number.
        CallInfo callInfo = new CallInfo(this.callId, getCallType(), ccs.getAni(), getNumber());
        callInfo.setCampaignId(getCDRSession().getCampaignId());
        callInfo.setCDRSessionId(getCDRSession().getId());
        long campaignID = getCDRSession().getCampaignId();
        // Wrap-up data is fetched only for calls with a non-zero campaign id.
        if (campaignID != 0) {
            callInfo.setCallWrapupData(ccs.getConfigManager().getCallWrapupData(campaignID));
        }
        
        try {
            // The CRM lookup uses the CDR session's CRM id or the call's number. If it fails, the
            // exception is logged at info level and the info is returned without a CRM result.
            CRMLookupResult crmLookup = ContactLookupUtils.getBySessionIdOrNumber(ccs.getCRMManager(), SessionCrmIdFactory.fromCDR(getCDRSession()), getNumber());
            callInfo.setCRMLookupResult(crmLookup);
        } catch (InfException ex) {
            log.info(this + "Exception to get CRM lookup result ", ex);
        }
        
        return callInfo;
    }

    public abstract String getNumber();

    public String getSelfNumber() {
        return ccs.getAni();
    }

    /**
     * Plays voice message to caller.
     *
     * @param filename file name to play
     * @param maxDigits The maximum length of the queue used to store the digits pressed on the telephone keypad as the caller enters them.
     * @param termDigit termination digit
     * @param clearDigitBuffer clear digit buffer before use
     */
    public int play(String filename, int maxDigits, char termDigit, boolean clearDigitBuffer) {
        return 0;
    }

    public boolean placeOnHold(Object holdRequestor) {
        return false;
    }

    public boolean isOnHold() {
        return false;
    }

    public void retrieveFromHold() {
    }

    public void playHoldMusic(Object holdRequestor) {
    }

    public boolean isVoiceMailRecording() {
        return getState() == State.RECORDING_VOICE_MAIL;
    }

    /**
     * Treated as a hang-up started by the far end; hangUp() passes false instead.
     */
    public void dropped() {
        hangUp(true);
    }

    public void hangUp() {
        hangUp(false);
    }

    /**
     * The session id argument is ignored; this always hangs up this call.
     */
    public void hangUp(String callSessionId) {
        this.hangUp();
    }

    protected void hangUp(boolean farEndInitiated) {
        // Returning early on DISCONNECTED or END means the agent participant is told once and the
        // first disconnect time is kept.
        if (isDisconnected()) {
            return;
        }
        if (this.agentParticipant != null) {
            this.agentParticipant.disconnected(0, farEndInitiated);
        }
        // The disconnect time is recorded before teardown, so getEndTime stops advancing even if
        // freeing resources fails.
        setDisconnectTime(System.currentTimeMillis());
        freeResourcesAndGoToDisconnect();
    }

    public boolean isFarEndConnected() {
        // Type 3 is always true. Otherwise the type is masked: 0x105 & 0xFFFF00 is 0x100 (256), so
        // true; 0x205 gives 0x200, so false. Failing both, the result is true only when the state
        // is not INIT, DISCONNECTED or END.
        return this.getCallType() == 3 // test call
                || (this.getCallType() & 0xFFFF00) == 256
                || (!isDisconnected() && state != State.INIT);
    }

    public boolean isDroppedByFarEnd() {
        return false;
    }

    /**
     * Final, so every subclass ends the same way: hangUp first moves the call to DISCONNECTED,
     * then freeAllCallResources moves it to END. A second end() finds isEnded() true and skips the
     * second step.
     */
    public final void end() {
        if (log.isDebugEnabled()) {
            log.debug(this + "entering end");
        }
        hangUp();
        if (!isEnded()) {
            freeAllCallResources();
        }
    }

    public boolean onShutdownRequest() {
        return false;
    }

    public void sayNumber(String number) {
    }

    @Override
    public boolean play(PlayOperationListener listener, String filename, int maxDigits, char[] termDigits, boolean clearDigitBuffer) throws IncorrectCallStateException {
        return false;
    }

    @Override
    public boolean getDigits(DigitOperationListener listener, int maxDigits, int maxSilence, int maxTime, char[] termDigits, boolean clearDigitBuffer, boolean secure) {
        if (log.isTraceEnabled()) {
            log.trace(this + " getting digits maxDigits=" + maxDigits + " maxTime=" + maxTime + " termDigit=" + new String(termDigits) + "clearDigitBuffer=" + clearDigitBuffer + " secure=" + secure);
        }

        // The secure flag is applied through a setter rather than the constructor; waitDigits
        // never sets it.
        GetDigitParams params = new GetDigitParams(maxDigits, maxSilence, maxTime, termDigits, clearDigitBuffer);
        params.setSecure(secure);
        return getDigits(listener, params);
    }

    @Override
    public boolean waitDigits(DigitOperationListener listener, int maxDigits, int maxSilence, int maxTime, char[] termDigits, boolean clearDigitBuffer) {
        if (log.isTraceEnabled()) {
            log.trace(this + " waiting digits maxDigits=" + maxDigits + " maxTime=" + maxTime + " termDigit=" + new String(termDigits) + "clearDigitBuffer=" + clearDigitBuffer);
        }
        // Differs from getDigits by using the constructor that takes an extra true argument and by
        // not setting secure.
        return getDigits(listener, new GetDigitParams(maxDigits, maxSilence, maxTime, termDigits, clearDigitBuffer, true));
    }

    /**
     * Both public digit methods funnel into this method; the default collects nothing and reports
     * false.
     */
    protected boolean getDigits(DigitOperationListener listener, GetDigitParams gdParams) {
        return false;
    }

    public void stopChannelOperations() {
    }

    @Override
    public boolean openTTS() throws IncorrectCallStateException, TtsException {
        return false;
    }

    @Override
    public void closeTTS() throws IncorrectCallStateException, TtsException {
    }

    @Override
    public boolean speakTTS(TTSCallListener listener, TTSParams parameters) throws IncorrectCallStateException, TtsException {
        return false;
    }

    @Override
    public boolean stopTTS() throws IncorrectCallStateException {
        return false;
    }

    @Override
    public abstract TransferResult transferCall(TransferParams params) throws IncorrectCallStateException, DisconnectedCallException;

    public void transferToIvr(long disposition, long dispTimeout) {}
    
    @Override
    public void transferTo3rdParty(Consumer<ThirdPartyTransferResult> listener, ThirdPartyTransferParams params) {
    }
    
    @Override
    public abstract ThirdPartyTransferResult transferTo3rdParty(ThirdPartyTransferParams params);
    
    public abstract void onTransferCompleted(TransferResult result);

    /**
     * Appends " - " after every argument. For example, log("a", 1) writes "CallImpl: <id>: a - 1 -
     * " at info level.
     */
    private void log(Object... args) {
        StringBuilder sb = new StringBuilder();
        sb.append("CallImpl: " + getCallSessionID() + ": ");
        for (Object o : args) {
            sb.append(o);
            sb.append(" - ");
        }

        log.info(sb.toString());
    }

    @Override
    public void transferToAi(Consumer<AiTransferResult> listener, AiTransferParams params) {
        // AI transfer, prompt play, pause, resume and stop all throw UnsupportedOperationException
        // here, unlike the silent no-op defaults elsewhere in this class.
        throw new UnsupportedOperationException("AI transfer is not supported by CallImpl");
    }

    @Override
    public void playPrompt(PlayerParams playerParams) throws FileNotFoundException, IncorrectCallStateException {
        throw new UnsupportedOperationException("Play prompt is not supported by CallImpl");
    }

    @Override
    public void pausePromptPlaying() {
        throw new UnsupportedOperationException("Pause prompt playing is not supported by CallImpl");
    }

    @Override
    public void resumePromptPlaying() {
        throw new UnsupportedOperationException("Resume prompt playing is not supported by CallImpl");
    }

    @Override
    public void stopPromptPlaying() {
        throw new UnsupportedOperationException("Stop prompt playing is not supported by CallImpl");
    }
    

    @Override
    public long getCreateTime() {
        return this.createTime;
    }

    @Override
    public long getEndTime() {
        // While the disconnect time is still -1, returns the current time, so a live call's
        // duration keeps growing.
        return this.disconnectTime == -1 ? System.currentTimeMillis() : this.disconnectTime;
    }
    
    @Override
    public long getDurationTime() {
        // Example: created at 1000 and disconnected at 4500 gives 3500 ms; before disconnect, it
        // is now minus 1000.
        return getEndTime() - getCreateTime();
    }

    @Override
    public long getParkedTime() {
        return 0;
    }
    
    protected String getLogID() {
        // Combines the CDR UUID, the call id and the current state into a short tag.
        return "(CDR:" + getCDRSession().getUUID() + "/TaskId:" + this.callId + "," + this.state + ")";
    }
    
    @Override
    public String toString() {
        // Calls the subclass's getNumber, so that method must work in any state in which the call
        // may be logged.
        return "{CDR:" + getCDRSession().getUUID() + "- State:" + state
                + " CampaignID:" + (getCDRSession() != null ? getCDRSession().getCampaignId() : "Unknown")
                + " CallID: " + this.callId + " [" + getNumber() + "]" + '}';
    }

    @Override
    public void recognize(RecognizerListener listener, RecognizeParams recgParams) throws TtsException {
    }

    @Override
    public void disc3rdParty() {
    }

    @Override
    public boolean isConnected() {
        // True only in CONNECTED or FAR_END_CONNECTED. SENT_TO_AGENT and RECORDING_VOICE_MAIL
        // count as not connected, unlike in isFarEndConnected.
        return this.state == State.CONNECTED || this.state == State.FAR_END_CONNECTED;
    }

    @Override
    public boolean isConference() {
        return false;
    }

    @Override
    public void blindTransfer(AppAddr dstAddr, TransferSetting transferSetting, int timeout, LegTransferListener listener) throws Exception {
    }

    @Override
    public void consultTransfer(AppAddr dstAddr, CallType callType, TransferSetting transferSetting, int timeout) throws Exception {
    }

    @Override
    public void saveConnectInfo(boolean playTone, boolean placeOnHold) {
    }

    @Override
    public void transferComplete() {
    }

    @Override
    public void consultCancel() {
    }

    
    @Override
    public void parkCall(){
    }

    @Override
    public void setConferenceListener(ConferenceListener confListener) {
    }

    @Override
    public void removeConferenceListener() {
    }

    @Override
    public CallInfo conferenceIn(AppAddr dstAddr, CallType callType, boolean useCallerID, boolean warm) throws Exception {
        return null;
    }

    @Override
    public void completeConference() {
    }

    @Override
    public void removeFromConference(String legID, boolean park) {
    }

    @Override
    public void conferenceIn(Call call) {
    }

    @Override
    public void leaveConference(Long disposition, long dispTimeout, String dispCallID) {
    }

    @Override
    public int getConferenceParticipantsCount() {
        return 0;
    }

    @Override
    public void removeAllFromConference() {
    }

    @Override
    public void playMedia(MediaResultListener listener, Queue<MediaParams> params) {
    }

    @Override
    public boolean record(RecordOperationListener listener, RecordingParams recordParams) {
        return false;
    }
    
    public void recordCallStart(CallRecordingListener recordListener) {
    }

    public void recordCallStop() {
    }

    @Override
    public void transferToCall(Call call, long disposition, long dispTimeout) {
    }

    @Override
    public boolean isAgent(Long userId) {
        return false;
    }

    
    public void monitorReq(Long supervisorID, VoiceChannel vc, MonitorType type) {
    }
    
    @Override
    public boolean monitorReq(Long supervisorID, MonitorType type, boolean allowDisconnected) {
        return false;
    }
    
    
    @Override
    public CCSessionId getCCSessionId() {
        return null;
    }
    
    @Override
    public boolean isParked() {
        return false;
    }
    
    @Override
    public void suspendCall() {
    }

    @Override
    public void updateCCSessionId(CCSessionId newSessionID) {
    }
    
    public CDRSession getCDRSession() {
        return this.cdrSession;
    }
    
    
    /**
     * Returns the agent participant, which is null until setAgentParticipant has been called.
     */
    public CDRParticipant getCDRParticipant() {
        return getAgentParticipant();
    }


    @Override
    public CDRParticipant getPairedCDRParticipant() {
        return null;
    }
    
    @Override
    public Collection<CDRParticipant> getPairedCDRParticipants() {
        // Returns the shared empty list from Collections, which cannot be modified.
        return Collections.emptyList();
    }
    
    @Override
    public boolean isUpdatePreliminaryDisposition() {
        return false;
    }

    
    
    public void setPreliminaryDisposition(AppSessionPreliminaryDisposition appSessionPreliminaryDisposition) {
        //default empty
    }
    
    /**
     * Subclasses override this to refuse IVR transfer; the default allows it.
     */
    public boolean isTransferableToIvr() {
        return true;
    }
}
