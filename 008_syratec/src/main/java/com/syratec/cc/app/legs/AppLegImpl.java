/*
 * Implements the shared behaviour of one call leg inside a call-center session, built around a
 * per-leg state machine. Control requests such as hang up, hold, park, transfer, consult and
 * conference become AppLegMsg values passed to onMessage. Under the session lock, onMessage lets
 * registered UI helpers see the message, asks the subclass's processMsg for the next state, stores
 * it, raises the disconnect notification for terminal states and then reports the new state to the
 * helpers. Media, prompt and recording requests skip the state machine but take the same lock, are
 * gated by fixed sets of allowed states, and lazily create the media, player, record and monitor
 * helpers they delegate to. Legs that are merged or replace their session must end up sharing one
 * session lock.
 */
package com.syratec.cc.app.legs;

import static com.syratec.cc.app.legs.AppLegState.Type.*;

import com.syratec.cc.CCSessionId;
import com.syratec.cc.CallProcessingException;
import com.syratec.cc.acd.TransferParams;
import com.syratec.cc.acd.TransferResult;
import com.syratec.cc.app.AppMsg;
import com.syratec.cc.app.AppSessionPreliminaryDisposition;
import com.syratec.cc.app.AppTCall;
import com.syratec.cc.app.DispositionData;
import com.syratec.cc.app.SessionType;
import com.syratec.cc.app.addr.AppACDAddr;
import com.syratec.cc.app.addr.AppAddr;
import com.syratec.cc.app.addr.AppAgentAddr;
import com.syratec.cc.app.addr.AppCampaignAddr;
import com.syratec.cc.app.data.AppConnect;
import com.syratec.cc.app.data.LegRequest;
import com.syratec.cc.app.data.MergeSetting;
import com.syratec.cc.app.data.RouteSetting;
import com.syratec.cc.app.data.TransferSetting;
import com.syratec.cc.app.exceptions.IncorrectAppLegStateException;
import com.syratec.cc.app.interfaces.AppCCSession;
import com.syratec.cc.app.interfaces.AppLeg;
import com.syratec.cc.app.interfaces.AppLogLeg;
import com.syratec.cc.app.interfaces.AppSession;
import com.syratec.cc.app.ui.AppUIBase;
import com.syratec.cc.app.ui.AppUIMedia;
import com.syratec.cc.app.ui.AppUIMediaMsg;
import com.syratec.cc.app.ui.AppUIMonitor;
import com.syratec.cc.app.ui.AppUIPlayer;
import com.syratec.cc.app.ui.AppUIPlayer.PlayerException;
import com.syratec.cc.app.ui.AppUIRecord;
import com.syratec.cc.app.ui.IvrMediaLeg;
import com.syratec.cc.app.ui.RecordInfo;
import com.syratec.cc.app.utils.AppUtils;
import com.syratec.cc.cm.PlayerParams;
import com.syratec.cc.cm.RecognizeParams;
import com.syratec.cc.interfaces.AiTransferParams;
import com.syratec.cc.interfaces.AiTransferResult;
import com.syratec.cc.interfaces.AppType;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallInfo;
import com.syratec.cc.interfaces.CallListener;
import com.syratec.cc.interfaces.CallRecordingListener;
import com.syratec.cc.interfaces.ConferenceListener;
import com.syratec.cc.interfaces.DialResult;
import com.syratec.cc.interfaces.DisconnectedCallException;
import com.syratec.cc.interfaces.DisconnectedCallStateException;
import com.syratec.cc.interfaces.IncorrectCallStateException;
import com.syratec.cc.interfaces.InvalidRecordingStateException;
import com.syratec.cc.interfaces.LegTransferListener;
import com.syratec.cc.interfaces.MakeCallReason;
import com.syratec.cc.interfaces.MediaResultListener;
import com.syratec.cc.interfaces.MonitorType;
import com.syratec.cc.interfaces.RecognizerListener;
import com.syratec.cc.interfaces.RecordOnHoldType;
import com.syratec.cc.interfaces.RecordingParams;
import com.syratec.cc.interfaces.RecordingValue;
import com.syratec.cc.interfaces.TTSCallListener;
import com.syratec.cc.interfaces.ThirdPartyTransferParams;
import com.syratec.cc.interfaces.ThirdPartyTransferResult;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.cdr.interfaces.ActiveCallProperties;
import com.syratec.inf.cdr.interfaces.AgentParticipant;
import com.syratec.inf.cdr.interfaces.CDRParticipant;
import com.syratec.inf.cdr.interfaces.CDRSession;
import com.syratec.inf.cdr.interfaces.CallAttachedData;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ChannelParticipant;
import com.syratec.inf.cdr.interfaces.CommentsInfo;
import com.syratec.inf.cdr.interfaces.CommentsInfo.CommentsType;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.cdr.interfaces.WorksheetInfo.WorksheetType;
import com.syratec.inf.interfaces.AudioUtil;
import com.syratec.telecom.DialParams;
import com.syratec.telecom.GetDigitParams;
import com.syratec.telecom.MediaParams;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.TTSParams;
import com.syratec.telecom.VoiceChannel;
import com.syratec.telecom.interfaces.DialOperationListener;
import com.syratec.telecom.interfaces.DigitOperationListener;
import com.syratec.telecom.interfaces.OperationListener;
import com.syratec.telecom.interfaces.PlayOperationListener;
import com.syratec.telecom.interfaces.RecordOperationListener;
import com.syratec.tts.interfaces.TtsException;
import com.syratec.util.ListenerEventProxy;
import com.syratec.util.ListenersProxy;
import com.syratec.util.NASFile;
import com.syratec.util.ResourceCounter;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.function.Consumer;

import org.jboss.logging.Logger;

/**
 * Generic over the address kind returned by getAddr. Subclasses supply processMsg, getCallInfoEx
 * and getNumber; many other public operations here are defaults (no-ops, fixed results or
 * UnsupportedOperationException) for subclasses to override.
 */
public abstract class AppLegImpl<A extends AppAddr> implements AppLeg {
    private static final String RCSID = "$Id$";
    /**
     * States in which playPromptEx may start a prompt; checked by checkStateForPromptStart.
     */
    private static final ImmutableSet<AppLegState.Type> promptAllowed = ImmutableSet.of(CONNECTED, CONFERENCE);
    /**
     * States in which any media message other than a stop message is accepted; stop messages pass
     * in every state.
     */
    private static final ImmutableSet<AppLegState.Type> mediaAllowed = ImmutableSet.of(CONNECTED, CONFERENCE, TRM_PROCESSING, ORG_PROCESSING, CONFERENCE_CONSULT, CONFERENCE_HOLD, ORG_INITIALIZED, CONFERENCE_WAIT_CONSULT);
    /**
     * States in which recording may start. Unlike the media set, this includes HOLD and
     * CONFERNECE_SECURE.
     */
    private static final ImmutableSet<AppLegState.Type> recordAllowed = ImmutableSet.of(CONNECTED, CONFERENCE, TRM_PROCESSING, ORG_PROCESSING, HOLD, CONFERENCE_HOLD, CONFERNECE_SECURE);
    private final CallCenterService ccs;
    private final Logger log;
    /**
     * Asynchronous proxy bound to the session given to the constructor; every registered
     * CallListener is reached through it, and onMessage and addCallListener use it to send
     * onDisconnected.
     */
    private final ListenersProxy<CallListener> callListenersProxy;
    /**
     * Helpers that receive onLegMessage before and onLegStateChanged after each transition.
     * Entries are only appended through addUIActivity, and nothing in this class removes them.
     */
    private final List<AppUIBase> uiActivity = new ArrayList<>();
    private final long dispositionedCampaignID;
    private A addr;
    /**
     * Address of the other side of the leg; replaced by setPairedAndCrmAddrs and setConnectInfo
     * and read for CRM ids, recording info and voicemail checks.
     */
    private AppAddr pairedAddr;
    private AppAddr crmAddr;
    private AppTCall tCall;
    /**
     * Null until the first message has been processed. onMessage writes it while holding the
     * session lock; getState and toString read it without the lock.
     */
    private AppLegState.Type curState;
    /**
     * Media helper created on the first non-stop media request and cleared by stopAppUIMedia and
     * releaseAppUIMedia.
     */
    private AppUIMedia uiMedia;
    /**
     * Prompt player created by playPromptEx and kept for the rest of the leg's life.
     */
    private AppUIPlayer uiPlayer;
    private AppUIMonitor uiMonitor;
    /**
     * Recording helper created by recordCallStartEx; a null value makes stop, restart and info
     * updates no-ops.
     */
    private AppUIRecord uiRecord;
    private AppLogLeg activeLogLeg;
    /**
     * Volatile because it can be replaced by setCCSession while other threads call lockAndGet on
     * it.
     */
    private volatile AppCCSession ccSession;
    private volatile ConferenceListener confListener;
    private volatile long createTime = -1L;
    /**
     * Stays -1 until a transition ends in DISCONNECTED, PARK or CONFERENCE_ABANDON; getEndTime
     * treats -1 as still running.
     */
    private volatile long disconnectTime = -1L;
    /**
     * Prefix for every log line of this leg, rebuilt whenever the session or the active log leg
     * changes.
     */
    private String logID;
    private AtomicBoolean updatePreliminaryDisposition = new AtomicBoolean(false);
    private static final String EXCEPTION_ON_LEG_MESSAGE = " - Exception on processing leg message ";

    /**
     * Both the service and the session are required. If either is null, a NullPointerException is
     * thrown before any field is set.
     */
    public AppLegImpl(CallCenterService ccs, AppCCSession ccSession, long dispositionedCampaignID, A addr) {
        if (ccs != null && ccSession != null) {
            this.ccs = ccs;
            // The logger name gets the domain id appended, so legs of different domains log under
            // separate categories.
            this.log = Logger.getLogger(this.getClass().getName() + '.' + ccs.getDomainId());
            this.callListenersProxy = ListenersProxy.createAsyncProxy(CallListener.class, ccSession, this.log);
            this.createTime = System.currentTimeMillis();
            this.dispositionedCampaignID = dispositionedCampaignID;
            // At this point ccSession is still null, so setCCSession skips its lock-compatibility
            // check, logs "attach leg to session" and builds the first logID.
            this.setCCSession(ccSession);
            this.setAddr(addr);
            this.log.info("New leg has been created in session " + ccSession + " with address " + addr);
        } else {
            throw new NullPointerException("CallCenterService or AppCCSession could not be NULL");
        }
    }

    /**
     * Returns the literal "not set" while no log leg is attached; used only in exception text.
     */
    protected String getActiveLegID() {
        AppLogLeg logLeg = this.getActiveLogLeg();
        return logLeg != null ? logLeg.getLegID() : "not set";
    }

    /**
     * Replaces the session this leg belongs to. The new session must be non-null and, once a
     * session is set, must share its lock (hasTheSameLock). Otherwise, threads holding the old
     * lock and threads taking the new one would no longer exclude each other.
     */
    public void setCCSession(AppCCSession newSession) {
        if (newSession == null) {
            throw new NullPointerException("ERROR: New session could not be NULL");
        } else if (this.ccSession != null && !this.ccSession.hasTheSameLock(newSession)) {
            throw new IncorrectCallStateException("Set a new session " + newSession + " for leg " + this.getActiveLegID() + " but new session has different lock");
        } else {
            String logMsg = this.ccSession == null ? "attach leg to session " : "change session: " + this.ccSession + " --> ";
            this.log.info(this.getLogID() + " - " + logMsg + newSession);
            this.ccSession = newSession;
            // The log ID embeds the session, so it has to be rebuilt after the swap.
            this.createLogId();
        }
    }

    protected AppCCSession getCCSession() {
        return this.ccSession;
    }

    public A getAddr() {
        return this.addr;
    }

    protected void setAddr(A addr) {
        this.addr = addr;
    }

    protected void setPairedAndCrmAddrs(AppAddr pairedAddr, AppAddr crmAddr) {
        this.pairedAddr = pairedAddr;
        this.crmAddr = crmAddr;
    }

    protected AppAddr getPairedAddr() {
        return this.pairedAddr;
    }

    protected AppAddr getCrmAddr() {
        return this.crmAddr;
    }

    /**
     * Unlocked read for subclasses that already hold the session lock, such as inside processMsg.
     */
    protected AppLegState.Type getState() {
        return this.curState;
    }

    /**
     * Locked counterpart of getState for outside callers.
     */
    public AppLegState.Type getCurrentStateType() {
        Lock lock = this.lockAndGet();

        AppLegState.Type state;
        try {
            state = this.curState;
        } finally {
            lock.unlock();
        }

        return state;
    }

    /**
     * Produces "CDR:<session>/LEG:<legID>", with "Not attached" in place of a missing session or
     * log leg.
     */
    protected void createLogId() {
        this.logID = "CDR:" + (this.getCCSession() != null ? this.getCCSession() : "Not attached") + "/LEG:" + (this.getActiveLogLeg() != null ? this.getActiveLogLeg().getLegID() : "Not attached");
    }

    protected String getLogID() {
        return this.logID;
    }

    /**
     * Changing the active log leg changes the LEG part of the log ID, so the ID is rebuilt here.
     */
    public void setActiveLogLeg(AppLogLeg logLeg) {
        this.activeLogLeg = logLeg;
        this.createLogId();
    }

    public AppLogLeg getActiveLogLeg() {
        return this.activeLogLeg;
    }

    /**
     * Returns the agent's skill id only when the active log leg's participant is an
     * AgentParticipant, otherwise null.
     */
    public Long getActiveLogLegSkillId() {
        return this.activeLogLeg.getCDRParticipant() instanceof AgentParticipant ? ((AgentParticipant)this.activeLogLeg.getCDRParticipant()).getSkillId() : null;
    }

    /**
     * Delegates to the current session, so the executor follows the leg across setCCSession.
     */
    protected Executor getExecutor() {
        return this.getCCSession().getExecutor();
    }

    protected void setCurrentState(AppLegState.Type state) {
        this.curState = state;
    }

    /**
     * The record and player helpers are told about the new call, together with the current state,
     * before the field is overwritten. The media helper is not notified here.
     */
    protected void setAppTCall(AppTCall tCall) {
        if (this.log.isDebugEnabled()) {
            this.log.debug(this.getLogID() + " - set new AppTCall: " + this.tCall + " --> " + tCall);
        }

        if (this.uiRecord != null) {
            this.uiRecord.onChangeAcitveTCall(tCall, this.curState);
        }

        if (this.uiPlayer != null) {
            this.uiPlayer.onChangeAcitveTCall(tCall, this.curState);
        }

        this.tCall = tCall;
    }

    public AppTCall getAppTCall() {
        return this.tCall;
    }

    protected CallCenterService getCCS() {
        return this.ccs;
    }

    protected Logger getLog() {
        return this.log;
    }

    /**
     * Takes the current session's lock and returns it; every caller here unlocks it in a finally
     * block.
     */
    protected Lock lockAndGet() {
        return this.ccSession.lockAndGet();
    }

    protected SessionType getSessionType() {
        return this.getCCSession().getSessionType();
    }

    /**
     * Only the paired address is taken from the connect data; the CRM address is left unchanged.
     */
    protected void setConnectInfo(AppConnect conn) {
        this.pairedAddr = conn.getAddr();
    }

    /**
     * Stores a sequence proxy bound to the session rather than the listener itself, so
     * getConferenceListener returns the proxy.
     */
    public void setConferenceListener(ConferenceListener confListener) {
        this.confListener = ListenerEventProxy.createSequenceProxy(confListener, ConferenceListener.class, this.getCCSession());
    }

    public void removeConferenceListener() {
        this.confListener = null;
    }

    protected ConferenceListener getConferenceListener() {
        return this.confListener;
    }

    /**
     * Writes the CRM id to both the paired address and the CDR session, so a paired address must
     * already be set.
     */
    public void setCrmId(Long crmId) {
        if (this.log.isDebugEnabled()) {
            this.log.debug(this.getLogID() + " - set crm ID " + crmId);
        }

        // The paired address is dereferenced without a check; setPairedAndCrmAddrs or
        // setConnectInfo must have run first.
        this.getPairedAddr().setCrmId(crmId);
        this.getCDRSession().setCrmId(crmId);
    }

    public AppSession getCallSession() {
        return this.getCCSession();
    }

    public CDRSession getCDRSession() {
        return this.getCCSession().getCDRSession();
    }

    public CDRParticipant getCDRParticipant() {
        return this.getAddr().getCDRParticipant();
    }

    /**
     * Returns null while no paired address has been set.
     */
    public CDRParticipant getPairedCDRParticipant() {
        AppAddr pairedAddress = this.getPairedAddr();
        return pairedAddress != null ? pairedAddress.getCDRParticipant() : null;
    }

    /**
     * Returns the paired participant only when it is a ChannelParticipant, otherwise null.
     */
    protected ChannelParticipant getPairedChannelParticipant() {
        return this.getPairedAddr() != null && this.getPairedAddr().getCDRParticipant() != null && this.getPairedAddr().getCDRParticipant() instanceof ChannelParticipant ? (ChannelParticipant)this.getPairedAddr().getCDRParticipant() : null;
    }

    /**
     * Null helpers are ignored. Duplicates are not checked, so callers guard creation with their
     * own null checks to avoid double delivery of leg events.
     */
    protected void addUIActivity(AppUIBase uiBase) {
        if (uiBase != null) {
            this.uiActivity.add(uiBase);
        }

    }

    /**
     * Hook called by onMessage under the lock as soon as a terminal state is reached, before
     * disconnectTime is set and listeners are told.
     */
    protected void onLegDisconnected() {
    }

    /**
     * Receives the message and the state before it, and returns the next state. Throwing
     * IncorrectAppLegStateException marks the message as invalid for that state and leaves
     * curState unchanged.
     */
    protected abstract AppLegState.Type processMsg(AppLegMsg msg, AppLegState.Type state) throws IncorrectAppLegStateException, Exception;

    /**
     * Entry point of the state machine; the whole transition runs under the session lock. Failures
     * reach the caller as DisconnectedCallStateException (invalid message after disconnect),
     * IncorrectCallStateException (invalid message in another state) or CallProcessingException
     * (anything else).
     */
    public void onMessage(AppLegMsg msg) throws CallProcessingException, IncorrectCallStateException {
        Lock lock = this.lockAndGet();

        try {
            this.log.info(this.getLogID() + " - process " + msg.getType() + " in state " + this.curState);
            // Pre-transition notice to every UI helper. Each helper's exception is logged and
            // swallowed, so one failing helper neither blocks the others nor prevents the
            // transition.
            Iterator uiIterator = this.uiActivity.iterator();

            while(uiIterator.hasNext()) {
                AppUIBase ui = (AppUIBase)uiIterator.next();

                try {
                    ui.onLegMessage(msg.getType());
                } catch (Exception ex) {
                    this.getLog().error(this.getLogID() + " - error processing leg msg by UI", ex);
                }
            }

            // If processMsg throws, curState is not assigned and the handlers below decide which
            // exception the caller sees.
            AppLegState.Type nextState = this.processMsg(msg, this.curState);
            this.log.info(this.getLogID() + " - " + this.curState + "-->" + nextState);
            this.curState = nextState;
            // These three states end the leg's life. Each transition that lands in one of them
            // runs the hook, refreshes disconnectTime and fires onDisconnected again.
            if (this.curState == DISCONNECTED || this.curState == PARK || this.curState == CONFERENCE_ABANDON) {
                this.onLegDisconnected();
                this.disconnectTime = System.currentTimeMillis();
                this.log.info(this.getLogID() + " - send callDisconnected to call listeners");
                this.callListenersProxy.proxy().onDisconnected(this);
            }

            // Post-transition notice. Unlike the first loop, an exception from a helper here is
            // not caught per helper, so it reaches the handlers below after curState has already
            // changed.
            uiIterator = this.uiActivity.iterator();

            while(uiIterator.hasNext()) {
                AppUIBase ui = (AppUIBase)uiIterator.next();
                ui.onLegStateChanged(this.curState);
            }
        } catch (IncorrectAppLegStateException ex) {
            // A disconnected leg gets the more specific DisconnectedCallStateException and only an
            // info log, since late messages after hang-up are expected.
            if (this.curState == DISCONNECTED) {
                this.log.info(this.getLogID() + " - Exception on processing leg message " + msg.getType() + " in Disconnected state");
                throw new DisconnectedCallStateException("Could not process message due to disconnected state");
            }

            this.log.error(this.getLogID() + " - Exception on processing leg message " + msg.getType() + " in state" + this.curState, ex);
            throw new IncorrectCallStateException("Could not process message due to invalid state of the call");
        } catch (CallProcessingException ex) {
            this.log.debug(this.getLogID() + " - CallProcessingException ", ex);
            throw ex;
        } catch (Throwable ex) {
            this.log.error(this.getLogID() + " - Exception on processing leg message ", ex);
            throw new CallProcessingException(ex.getMessage(), ex);
        } finally {
            lock.unlock();
        }

    }

    /**
     * Variant for fire-and-forget callers: any exception from onMessage is logged as a warning and
     * dropped.
     */
    public void onMessageEx(AppLegMsg msg) {
        try {
            this.onMessage(msg);
        } catch (Exception ex) {
            this.log.warn(this.getLogID() + " - Exception on processing leg message ", ex);
        }

    }

    public Long getUserID() {
        return null;
    }

    /**
     * Starts the leg by feeding a setup indication towards the destination into the state machine.
     */
    public void initialize(AppAddr dstAddr) throws Exception {
        this.onMessage(AppLegMsg.setupInd(dstAddr));
    }

    /**
     * Same as initialize but for a third-party setup carrying the make-call reason.
     */
    public void start3rdPartyCall(AppAddr dstAddr, MakeCallReason reason) throws Exception {
        this.onMessage(AppLegMsg.setup3rdPartyReq(dstAddr, reason));
    }

    public void acceptTask() {
    }

    public void rejectTask() {
    }

    public Long getDispositionedCampaignID() {
        return this.dispositionedCampaignID;
    }

    public abstract String getNumber();

    public String getSelfNumber() {
        return this.getAddr().getNumber();
    }

    /**
     * Final so that every subclass's getCallInfoEx runs under the session lock.
     */
    public final CallInfo getCallInfo() {
        Lock lock = this.lockAndGet();

        CallInfo callInfo;
        try {
            callInfo = this.getCallInfoEx();
        } finally {
            lock.unlock();
        }

        return callInfo;
    }

    protected abstract CallInfo getCallInfoEx();

    /**
     * Default for legs without this capability; subclasses that support it override.
     */
    public void saveConnectInfo(boolean playTone, boolean placeOnHold) {
        throw new UnsupportedOperationException("saveConnectInfo is not supported by leg");
    }

    public void onTransferCompleted(TransferResult tr) {
        throw new UnsupportedOperationException("Leg is not support onTransferCompleted method");
    }

    public void transferCall(Consumer<TransferResult> listener, TransferParams params) throws Exception {
        throw new UnsupportedOperationException("Leg is not support transferCall method");
    }

    public TransferResult transferCall(TransferParams params) throws Exception {
        throw new UnsupportedOperationException("Leg is not support transferCall method");
    }

    public void transferToIvr(long disposition, long dispTimeout) {
        throw new UnsupportedOperationException("Leg does not support transferToIvr method");
    }

    public void transferTo3rdParty(Consumer<ThirdPartyTransferResult> listener, ThirdPartyTransferParams params) {
        throw new UnsupportedOperationException("Leg does not support transferTo3rdParty method");
    }

    public ThirdPartyTransferResult transferTo3rdParty(ThirdPartyTransferParams params) {
        throw new UnsupportedOperationException("Leg does not support transferTo3rdParty method");
    }

    public void transferToAi(Consumer<AiTransferResult> listener, AiTransferParams params) {
        throw new UnsupportedOperationException("Leg does not support transferToAi method");
    }

    public boolean isAgent(Long userId) {
        return false;
    }

    /**
     * Unlike end, failures from the state machine propagate to the caller.
     */
    public void hangUp() {
        this.onMessage(AppLegMsg.discInd());
    }

    /**
     * Does not touch the leg's own state; the session handles the third-party disconnect for the
     * active log leg under the lock.
     */
    public void disc3rdParty() {
        Lock lock = this.lockAndGet();

        try {
            this.getCCSession().onDisc3rdParty(this.getActiveLogLeg());
        } finally {
            lock.unlock();
        }

    }

    /**
     * The requestor is not used here. Returns true whenever onMessage does not throw.
     */
    public boolean placeOnHold(Object holdRequestor) {
        this.onMessage(AppLegMsg.holdInd());
        return true;
    }

    /**
     * The active log leg's id, or null before one is attached.
     */
    public String getCallSessionID() {
        AppLogLeg logLeg = this.getActiveLogLeg();
        if (logLeg != null) {
            return logLeg.getLegID();
        }
        return null;
    }

    /**
     * Legacy numeric id of the session's call type.
     */
    public int getCallType() {
        return this.getCCSession().getCallType().getLegacyTypeId();
    }

    public void parkCall() {
        this.onMessage(AppLegMsg.parkInd());
    }

    /**
     * Before disconnect this is the current time. Example: created at 1000 ms and queried at 4000
     * ms gives a duration of 3000; after a disconnect at 2500 the duration stays 1500.
     */
    public long getEndTime() {
        return this.disconnectTime == -1L ? System.currentTimeMillis() : this.disconnectTime;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    public long getDisconnectTime() {
        return this.disconnectTime;
    }

    public long getDurationTime() {
        return this.getEndTime() - this.getCreateTime();
    }

    public long getParkedTime() {
        return 0L;
    }

    /**
     * A listener added after the leg reached DISCONNECTED is given onDisconnected at once, so it
     * does not wait for an event that already happened.
     */
    public void addCallListener(CallListener callListener) {
        Lock lock = this.lockAndGet();

        try {
            this.log.info(this.getLogID() + " - Add callListener " + callListener);
            this.callListenersProxy.addListener(callListener);
            if (this.curState == DISCONNECTED) {
                this.log.info(this.getLogID() + " - Invoke on CallListenersProxy");
                this.callListenersProxy.proxy().onDisconnected(this);
            }
        } finally {
            lock.unlock();
        }

    }

    public void removeCallListener(CallListener callListener) {
        Lock lock = this.lockAndGet();

        try {
            this.log.info(this.getLogID() + " - Remove callListener " + callListener);
            this.callListenersProxy.removeListener(callListener);
        } finally {
            lock.unlock();
        }

    }

    /**
     * Default no-op; resource counters are not tracked by the base leg.
     */
    public void addResourceCounter(ResourceCounter rc) {
    }

    public void completeConference() {
        this.onMessage(AppLegMsg.conferenceCompleteInd());
    }

    /**
     * Only campaign destinations yield an id. getOrig unwraps the address before the cast to
     * AppCampaignAddr. Every other type gives null, and cloneSession receives that null.
     */
    private static Long campaignIDToCloneSession(AppAddr dstAddr) {
        Long campaignID = null;
        if (dstAddr.getType() == AppType.CAMPAIGN) {
            AppCampaignAddr cmpAddr = (AppCampaignAddr)AppAddr.getOrig(dstAddr);
            campaignID = cmpAddr.getCampaignID();
        }

        return campaignID;
    }

    /**
     * Adds a destination to the conference. It clones this session as a CONFERENCE session,
     * creates a log leg for this leg in the clone, then drives either a consult (warm) or a
     * conference request (cold) through the state machine.
     */
    public CallInfo conferenceIn(AppAddr dstAddr, CallType callType, boolean useCallerID, boolean warm) throws Exception {
        Long campaignID = campaignIDToCloneSession(dstAddr);
        // Secure-payment validation runs before anything is created, using the current participant
        // count and this leg's secure flag. Its result is used only on the cold path.
        boolean isSecurePayment = this.ccs.getCallManager().getSecurePaymentCtl().validateOnAddToConference(campaignID, warm, this.getConferenceParticipantsCount(), this.isSecurePayment());
        AppCCSession partSession = this.getCCSession().cloneSession(this.getAddr(), dstAddr, campaignID, callType, SessionType.CONFERENCE);
        AppLogLeg partLeg = partSession.createLogLeg(this);
        LegRequest legRequest = AppUtils.createLegRequest(dstAddr, this.getCCS().getConfigManager());
        AppLegMsg msg = null;
        if (warm) {
            TransferSetting transferSetting = new TransferSetting();
            transferSetting.setUseCallerID(useCallerID);
            msg = AppLegMsg.consultInd(partLeg, dstAddr, legRequest, transferSetting);
        } else {
            RouteSetting routeInfo = new RouteSetting();
            routeInfo.setUseCallerID(useCallerID);
            routeInfo.setSecurePayment(isSecurePayment);
            msg = AppLegMsg.conferenceReq(partLeg, dstAddr, legRequest, routeInfo);
        }

        // If the state machine rejects the request, the freshly created log leg is ended before
        // rethrowing, so no dangling participant is left in the cloned session.
        try {
            this.onMessage(msg);
        } catch (Exception ex) {
            partLeg.endLife();
            throw ex;
        }

        // The destination serves as both paired and CRM address for the returned info, which is
        // marked as agent initiated.
        CallInfo info = this.createCallInfo(partSession, dstAddr, dstAddr, partLeg.getLegID());
        info.setAgentInitiated(true);
        this.log.info(this.getLogID() + " - Create call info for conference: " + info);
        return info;
    }

    /**
     * Merges an existing call into this leg's conference. A secure-payment leg refuses with the
     * controller's new-participant exception.
     */
    public void conferenceIn(Call call) {
        if (this.isSecurePayment()) {
            throw new SecurePaymentCallException(this.ccs.getCallManager().getSecurePaymentCtl().newParticipantException());
        } else {
            // The call must be an AppLegImpl; any other Call implementation fails with
            // ClassCastException.
            AppLegImpl<?> leg = (AppLegImpl)call;
            // Locks are merged before the merge message, so both sessions are serialised by the
            // same lock when the other leg processes a message that refers to this one.
            leg.getCCSession().mergeLocks(this.getCCSession());
            leg.onMessage(AppLegMsg.mergeLegInd(this, new MergeSetting(SegmentEvent.CONFERENCE)));
        }
    }

    /**
     * Dialing is not done by the base leg; these overloads return -1, null or nothing.
     */
    public int dial(DialOperationListener listener, DialParams params) {
        return -1;
    }

    public void dial(DialOperationListener listener, int analyzeLevel, int dialTimeMs) throws Exception {
    }

    public DialResult dial(int analyzeLevel, int dialTimeMs) throws Exception {
        return null;
    }

    public DialResult dial(int dialTimeMs) throws Exception {
        return null;
    }

    /**
     * Best-effort hang-up: any Throwable is logged and discarded.
     */
    public void end() {
        try {
            this.onMessage(AppLegMsg.discInd());
        } catch (Throwable t) {
            this.log.error(t);
        }

    }

    public boolean isEnded() {
        return this.isDisconnected();
    }

    /**
     * isDisconnected, isConnected, isConference, isOnHold and isParked each compare the current
     * state under the lock through checkState.
     */
    public boolean isDisconnected() {
        return this.checkState(new AppLegState.Type[]{DISCONNECTED});
    }

    public boolean isConnected() {
        return this.checkState(new AppLegState.Type[]{CONNECTED});
    }

    public boolean isConference() {
        return this.checkState(new AppLegState.Type[]{CONFERENCE});
    }

    public boolean isDroppedByFarEnd() {
        return false;
    }

    /**
     * True for every state except DISCONNECTED, including the null state before the first message.
     */
    public boolean isFarEndConnected() {
        Lock lock = this.lockAndGet();

        boolean connected;
        try {
            connected = this.curState != DISCONNECTED;
        } finally {
            lock.unlock();
        }

        return connected;
    }

    public boolean isInitializing() {
        return false;
    }

    public boolean isOnHold() {
        return this.checkState(new AppLegState.Type[]{HOLD});
    }

    public boolean isParked() {
        return this.checkState(new AppLegState.Type[]{PARK});
    }

    /**
     * The paired address is read only when the leg's own address is not VOICEMAIL, and it must
     * then be non-null.
     */
    public boolean isVoiceMailRecording() {
        Lock lock = this.lockAndGet();

        boolean voiceMail;
        try {
            voiceMail = this.getAddr().getType() == AppType.VOICEMAIL || this.getPairedAddr().getType() == AppType.VOICEMAIL;
        } finally {
            lock.unlock();
        }

        return voiceMail;
    }

    public CCSessionId getCCSessionId() {
        return null;
    }

    /**
     * Goes through onMessageEx, so a rejected suspend is only logged.
     */
    public void suspendCall() {
        this.onMessageEx(AppLegMsg.suspendInd());
    }

    /**
     * Returns true if the current state equals any of the given types. An empty argument list
     * gives false.
     */
    protected boolean checkState(AppLegState.Type... stateTypes) {
        Lock lock = this.lockAndGet();

        try {
            AppLegState.Type[] types = stateTypes;
            int count = stateTypes.length;

            for(int i = 0; i < count; ++i) {
                AppLegState.Type stateType = types[i];
                if (this.isState(stateType)) {
                    return true;
                }
            }
        } finally {
            lock.unlock();
        }

        return false;
    }

    private boolean isState(AppLegState.Type stateType) {
        return stateType == this.curState;
    }

    public boolean isSweepable() {
        return true;
    }

    /**
     * Reads curState without the lock; intended for logging.
     */
    public String toString() {
        AppAddr appAddr = this.getAddr();
        return "{" + this.getLogID() + " - " + this.getClass().getSimpleName() + "," + this.curState + "," + appAddr + "}";
    }

    /**
     * Sends a stop to the existing helper and then clears the field, so the next media request
     * creates a new helper.
     */
    protected void stopAppUIMedia() {
        if (this.uiMedia != null) {
            this.uiMedia.onMessageEx(AppUIMediaMsg.stopMsg());
        }

        this.uiMedia = null;
    }

    /**
     * Only one media helper may be active; an existing one is stopped, and an error is logged
     * before replacing it.
     */
    protected void setAppUIMedia(AppUIMedia newUIMedia) {
        if (this.getAppUIMedia() != null) {
            this.log.error(this.getLogID() + " - On set new AppUICall old UI call is not NULL. Stop IT.");
            this.stopAppUIMedia();
        }

        this.uiMedia = newUIMedia;
    }

    /**
     * Returns the existing helper rather than creating a second one. A new helper is not stored
     * here; processMediaReq assigns it.
     */
    protected AppUIMedia createAppUIMedia() {
        if (this.uiMedia != null) {
            this.log.error(this.getLogID() + " - UI media for leg already exist");
            return this.uiMedia;
        } else {
            return new AppUIMedia(this.getCCS(), this.getCCSession(), this.getAppTCall(), this.getLogID());
        }
    }

    protected AppUIMedia getAppUIMedia() {
        return this.uiMedia;
    }

    /**
     * The AppTCall is asked to release its media in every case, so a call object must be set.
     */
    protected void releaseAppUIMedia() {
        if (this.uiMedia != null) {
            this.stopAppUIMedia();
        }

        this.getAppTCall().releaseUIMedia();
        this.uiMedia = null;
    }

    /**
     * A stop with no helper is a no-op. Any other accepted message creates the helper on demand,
     * refreshes its IVR role and hands the message over.
     */
    protected void processMediaReq(AppUIMediaMsg msg) throws IncorrectCallStateException, TtsException {
        this.checkStateForMediaMsg(msg);
        if (msg.isStopMsg() && this.uiMedia == null) {
            if (this.getLog().isDebugEnabled()) {
                this.getLog().debug(this.getLogID() + " - Nothing to STOP");
            }

        } else {
            if (this.uiMedia == null) {
                this.uiMedia = this.createAppUIMedia();
            }

            this.uiMedia.setIvrRole(this.getIvrRole());
            this.getAppUIMedia().onMessage(msg);
        }
    }

    /**
     * Package-private hook; the base leg always reports the IVR role, and subclasses in this
     * package may override.
     */
    IvrMediaLeg.IvrRole getIvrRole() {
        return IvrMediaLeg.IvrRole.IVR;
    }

    /**
     * Stop messages are never rejected. Other media messages outside mediaAllowed fail, with the
     * disconnected subtype when the leg is DISCONNECTED, so callers can tell a hung-up leg from a
     * wrong state.
     */
    private void checkStateForMediaMsg(AppUIMediaMsg msg) throws IncorrectCallStateException {
        if (!msg.isStopMsg()) {
            if (!mediaAllowed.contains(this.curState)) {
                String exceptionMsg = "Could not process media msg " + msg.getType() + " in state " + this.curState;
                if (this.curState == DISCONNECTED) {
                    throw new DisconnectedCallStateException(exceptionMsg);
                } else {
                    throw new IncorrectCallStateException(exceptionMsg);
                }
            }
        }
    }

    /**
     * Runs the media request under the session lock. The catch blocks only choose the log level
     * (info for disconnected, error otherwise) before rethrowing. The result is true whenever
     * nothing was thrown.
     */
    private boolean onMediaReq(AppUIMediaMsg msg) throws IncorrectCallStateException, TtsException {
        Lock lock = this.lockAndGet();

        boolean processed;
        try {
            this.getLog().info(this.getLogID() + " - Process media request " + msg.getType() + " in state " + this.curState);
            this.processMediaReq(msg);
        } catch (DisconnectedCallStateException ex) {
            this.log.info(this.getLogID() + " - Could not process media msg " + msg.getType() + " in disconnected state ");
            throw ex;
        } catch (IncorrectCallStateException ex) {
            this.log.error(this.getLogID() + " - Exception on media request to leg ", ex);
            throw ex;
        } catch (TtsException ex) {
            this.log.error(this.getLogID() + " - TtsException on media request to leg ", ex);
            throw ex;
        } finally {
            lock.unlock();
        }

        processed = true;
        return processed;
    }

    /**
     * TTS failures become a false result; state exceptions still reach the caller.
     */
    private boolean onMediaReqEx(AppUIMediaMsg msg) throws IncorrectCallStateException {
        try {
            return this.onMediaReq(msg);
        } catch (TtsException ex) {
            this.log.error(this.getLogID() + " - Unknown exception on process media request to leg", ex);
            return false;
        }
    }

    /**
     * Plays the files that spell the number one after another. Waiting on each listener's result
     * before starting the next keeps the prompts from overlapping. maxDigits -1 and
     * IGNORE_TERM_DIGITS mean digits do not stop playback.
     */
    public void sayNumber(String number) {
        Collection<File> numberAsFiles = AudioUtil.getFilesForSayNumber(number);
        Iterator fileIterator = numberAsFiles.iterator();

        while(fileIterator.hasNext()) {
            File file = (File)fileIterator.next();
            OperationListener.PlayListener listener = new OperationListener.PlayListener(this.getLog(), this.getLogID());
            this.play(listener, file.toString(), -1, VoiceChannel.IGNORE_TERM_DIGITS, false);
            listener.getResult();
        }

    }

    public void recognize(RecognizerListener listener, RecognizeParams recgParams) throws TtsException {
        this.onMediaReq(AppUIMediaMsg.startRecg(listener, recgParams));
    }

    public void playMedia(MediaResultListener listener, Queue<MediaParams> params) throws IncorrectCallStateException, TtsException {
        this.onMediaReq(AppUIMediaMsg.playMedia(listener, params));
    }

    /**
     * Asynchronous play; false means the media layer failed with a TTS error.
     */
    public boolean play(PlayOperationListener listener, String filename, int maxDigits, char[] termDigits, boolean clearDigitBuffer) throws IncorrectCallStateException {
        PlayParams params = new PlayParams(filename, maxDigits, termDigits, clearDigitBuffer);
        return this.onMediaReqEx(AppUIMediaMsg.playMsg(listener, params));
    }

    /**
     * Synchronous play is not implemented by the base leg and returns 0; the synchronous getDigits
     * below likewise returns null.
     */
    public int play(String filename, int maxDigits, char termDigit, boolean clearDigitBuffer) throws DisconnectedCallException {
        return 0;
    }

    /**
     * The secure flag is set on the digit parameters before the request is sent.
     */
    public boolean getDigits(DigitOperationListener listener, int maxDigits, int maxSilence, int maxTime, char[] termDigits, boolean clearDigitBuffer, boolean secure) throws IncorrectCallStateException {
        GetDigitParams params = new GetDigitParams(maxDigits, maxSilence, maxTime, termDigits, clearDigitBuffer);
        params.setSecure(secure);
        return this.onMediaReqEx(AppUIMediaMsg.getDigitsMsg(listener, params));
    }

    public String getDigits(int maxDigits, int maxSilence, int maxTime, char termDigit, boolean clearDigitBuffer) throws DisconnectedCallException {
        return null;
    }

    /**
     * Same as getDigits, but it passes the extra true flag to GetDigitParams and no secure flag.
     */
    public boolean waitDigits(DigitOperationListener listener, int maxDigits, int maxSilence, int maxTime, char[] termDigits, boolean clearDigitBuffer) throws IncorrectCallStateException {
        GetDigitParams params = new GetDigitParams(maxDigits, maxSilence, maxTime, termDigits, clearDigitBuffer, true);
        return this.onMediaReqEx(AppUIMediaMsg.getDigitsMsg(listener, params));
    }

    public boolean record(RecordOperationListener listener, RecordingParams params) throws IncorrectCallStateException {
        return this.onMediaReqEx(AppUIMediaMsg.recordMsg(listener, params));
    }

    /**
     * The hold requestor is derived from the session's campaign.
     */
    protected void playHoldMusic() {
        this.playHoldMusic(AppUtils.getHoldRequestor(this.getCCS(), this.getCCSession().getCampaignID()));
    }

    /**
     * With a null requestor the service object is used. A state rejection is logged at info and
     * otherwise ignored.
     */
    public void playHoldMusic(Object holdRequestor) {
        Object realHoldRequestor = holdRequestor != null ? holdRequestor : this.getCCS();

        try {
            this.onMediaReqEx(AppUIMediaMsg.playMOHMsg(realHoldRequestor));
        } catch (IncorrectCallStateException ex) {
            this.log.info(this.getLogID() + " - Exception on play hold music ", ex);
        }

    }

    /**
     * Stop messages pass the state check, so the remaining exceptions are discarded deliberately.
     */
    public void stopChannelOperations() {
        try {
            this.onMediaReqEx(AppUIMediaMsg.stopMsg());
        } catch (IncorrectCallStateException ex) {
        }

    }

    /**
     * openTTS, speakTTS and closeTTS pass TTS failures to the caller instead of turning them into
     * false.
     */
    public boolean openTTS() throws IncorrectCallStateException, TtsException {
        return this.onMediaReq(AppUIMediaMsg.openTTSMsg());
    }

    public boolean speakTTS(TTSCallListener listener, TTSParams params) throws IncorrectCallStateException, TtsException {
        return this.onMediaReq(AppUIMediaMsg.speakTTSMsg(listener, params));
    }

    /**
     * TtsException is wrapped so callers handle a single exception type.
     */
    public boolean stopTTS() throws IncorrectCallStateException {
        try {
            return this.onMediaReq(AppUIMediaMsg.stopTTSMsg());
        } catch (TtsException ex) {
            throw new IncorrectCallStateException(ex.getMessage(), ex);
        }
    }

    public void closeTTS() throws IncorrectCallStateException, TtsException {
        this.onMediaReq(AppUIMediaMsg.closeTTSMsg());
    }

    /**
     * Prompts need an established CONNECTED or CONFERENCE leg.
     */
    private void checkStateForPromptStart() throws IncorrectCallStateException {
        if (!promptAllowed.contains(this.curState)) {
            throw new IncorrectCallStateException("Could not play prompt due to incorrect state of the call");
        }
    }

    /**
     * Runs the player message under the session lock, passing the current uiPlayer, which may be
     * null. Runtime failures are logged at warn and rethrown; checked ones propagate without
     * logging.
     */
    private void onPlayerReq(AppLegImpl.PlayerMsg msg) throws PlayerException, FileNotFoundException, IncorrectCallStateException {
        Lock lock = this.lockAndGet();

        try {
            this.log.info(this.getLogID() + " - Process player msg" + msg.getType() + " in state " + this.curState);
            msg.processMsg(this.uiPlayer);
        } catch (RuntimeException ex) {
            this.log.warn(this.getLogID() + " - Exception on process player msg " + msg.getType(), ex);
            throw ex;
        } finally {
            lock.unlock();
        }

    }

    /**
     * Used by stop, pause and resume: every exception is logged and swallowed.
     */
    private void onPlayerReqEx(AppLegImpl.PlayerMsg msg) {
        try {
            this.onPlayerReq(msg);
        } catch (Exception ex) {
            this.log.error(this.getLogID() + " - Exception on player msg:" + msg.getType(), ex);
        }

    }

    /**
     * The state check runs under the lock, inside onPlayerReq. The player is created once. For an
     * AGENT address the original ACD address supplies the agent id as user id; other addresses
     * pass null. The player is registered as a UI activity so it follows leg messages and state
     * changes.
     */
    private void playPromptEx(PlayerParams playerParams) throws PlayerException, FileNotFoundException, IncorrectCallStateException {
        this.checkStateForPromptStart();
        if (this.uiPlayer == null) {
            Long userID = null;
            AppAddr addr = this.getAddr();
            if (addr.getType() == AppType.AGENT) {
                AppACDAddr acd = (AppACDAddr)AppAddr.getOrig(addr);
                userID = acd.getAgentID();
            }

            this.uiPlayer = this.getCCS().getCallManager().getTelecomFactory().createAppUIPlayer(this.getCCS().getAgentMessenger(), this.getCCS().getChannelService(), this.getAppTCall(), userID, this.getLogID());
            this.addUIActivity(this.uiPlayer);
        }

        this.uiPlayer.playPrompt(playerParams);
    }

    /**
     * Unlike the other prompt controls, failures propagate.
     */
    public void playPrompt(PlayerParams playerParams) throws PlayerException, FileNotFoundException, IncorrectCallStateException {
        this.onPlayerReq(new AppLegImpl.PlayerMsg(AppLegImpl.PlayerMsg.Type.PLAY_PROMPT) {
            void processMsg(AppUIPlayer player) throws PlayerException, FileNotFoundException, IncorrectCallStateException {
                AppLegImpl.this.playPromptEx(playerParams);
            }
        });
    }

    /**
     * Each of these prompt controls does nothing when no prompt player was ever created.
     */
    public void stopPromptPlaying() {
        this.onPlayerReqEx(new AppLegImpl.PlayerMsg(AppLegImpl.PlayerMsg.Type.STOP_PROMPT) {
            void processMsg(AppUIPlayer player) {
                if (AppLegImpl.this.uiPlayer != null) {
                    AppLegImpl.this.uiPlayer.stopPromptPlaying();
                }

            }
        });
    }

    public void pausePromptPlaying() {
        this.onPlayerReqEx(new AppLegImpl.PlayerMsg(AppLegImpl.PlayerMsg.Type.PAUSE_PROMPT) {
            void processMsg(AppUIPlayer player) {
                if (AppLegImpl.this.uiPlayer != null) {
                    AppLegImpl.this.uiPlayer.pausePromptPlaying();
                }

            }
        });
    }

    public void resumePromptPlaying() {
        this.onPlayerReqEx(new AppLegImpl.PlayerMsg(AppLegImpl.PlayerMsg.Type.PLAY_PROMPT) {
            void processMsg(AppUIPlayer player) {
                if (AppLegImpl.this.uiPlayer != null) {
                    AppLegImpl.this.uiPlayer.resumePromptPlaying();
                }

            }
        });
    }

    /**
     * The following wrappers only translate the request into a state machine message; exceptions
     * from onMessage reach the caller.
     */
    public void removeFromConference(String legID, boolean park) {
        this.onMessage(AppLegMsg.conferenceDiscInd(legID, park));
    }

    public void leaveConference(Long disposition, long dispTimeout, String dispCallID) {
        this.onMessage(AppLegMsg.conferenceLeaveInd(disposition, dispTimeout, dispCallID));
    }

    public void retrieveFromHold() {
        this.onMessage(AppLegMsg.unholdInd());
    }

    public void transferComplete() {
        this.onMessage(AppLegMsg.consultCompleteInd());
    }

    /**
     * Merges this leg with another call as a transfer. Locks are merged first. Disposition data is
     * recorded against this leg's participant. If this session is the main one, the other leg
     * absorbs this leg; otherwise this leg absorbs the other.
     */
    public void transferToCall(Call call, long disposition, long dispTimeout) throws IncorrectCallStateException {
        AppLegImpl<?> leg = (AppLegImpl)call;
        leg.getCCSession().mergeLocks(this.getCCSession());
        MergeSetting mergeSetting = new MergeSetting(SegmentEvent.TRANSFER_TO_CALL, MergeSetting.UpdateInfo.CHOICE);
        mergeSetting.setDispositionData(this.getCDRParticipant(), disposition, dispTimeout);
        if (this.getCCSession().isMain()) {
            leg.onMessage(AppLegMsg.mergeLegInd(this, mergeSetting));
        } else {
            this.onMessage(AppLegMsg.mergeLegInd(leg, mergeSetting));
        }

    }

    /**
     * Disposition may be absent from the settings, in which case the leg request carries null.
     */
    public void blindTransfer(AppAddr dstAddr, TransferSetting transferSetting, int timeout, LegTransferListener listener) throws Exception {
        DispositionData dispData = transferSetting.getDispositionData();
        LegRequest legReq = AppUtils.createLegReqForTransfer(this.getAddr(), dstAddr, timeout, transferSetting.isDontWaitIfBusy(), dispData != null ? dispData.getDisposition() : null, transferSetting.getTransferInfo());
        this.onMessage(AppLegMsg.transferInd(dstAddr, legReq, transferSetting, listener));
    }

    /**
     * Like a warm conference, but the session is cloned as CONSULT and the caller's settings are
     * used. A rejected consult ends the new log leg before rethrowing.
     */
    public void consultTransfer(AppAddr dstAddr, CallType callType, TransferSetting transferSetting, int timeout) throws Exception {
        DispositionData dispData = transferSetting.getDispositionData();
        LegRequest legReq = AppUtils.createLegReqForTransfer(this.getAddr(), dstAddr, timeout, transferSetting.isDontWaitIfBusy(), dispData != null ? dispData.getDisposition() : null, transferSetting.getTransferInfo());
        Long campaignID = campaignIDToCloneSession(dstAddr);
        AppCCSession warmSession = this.getCCSession().cloneSession(this.getAddr(), dstAddr, campaignID, callType, SessionType.CONSULT);
        AppLogLeg warmLeg = warmSession.createLogLeg(this);

        try {
            this.onMessage(AppLegMsg.consultInd(warmLeg, dstAddr, legReq, transferSetting));
        } catch (Exception ex) {
            warmLeg.endLife();
            throw ex;
        }
    }

    public void consultCancel() {
        this.onMessage(AppLegMsg.consultRej());
    }

    /**
     * Logs a warning before rejecting, because recording requests come from outside the state
     * machine.
     */
    private void checkStateForRecordingStart() throws IncorrectCallStateException {
        if (!recordAllowed.contains(this.curState)) {
            this.log.warn(this.getLogID() + " - Could not start recording in state " + this.curState);
            throw new IncorrectCallStateException("Could not start recording of the call");
        }
    }

    /**
     * Hold-recording mode stays NONE unless the session is main. With a non-zero campaign, flag 58
     * must be set, and flag 59 then chooses AGENT over NETWORK. Campaign 0 uses the service-wide
     * mode. Example: main session, campaign 12, flag 58 true, flag 59 false gives NETWORK. A
     * paired address is required for its display name.
     */
    public RecordInfo createRecordInfo() {
        boolean recordInG711 = this.getCCS().getCallManager().isRecordInG711();
        RecordOnHoldType recordHoldMode = RecordOnHoldType.NONE;
        if (this.getCCSession().isMain()) {
            if (this.getCCSession().getCampaignID() != 0L) {
                if (this.getCCS().getCampaignController().getCampaignFlag(this.getCCSession().getCampaignID(), 58)) {
                    recordHoldMode = this.getCCS().getCampaignController().getCampaignFlag(this.getCCSession().getCampaignID(), 59) ? RecordOnHoldType.AGENT : RecordOnHoldType.NETWORK;
                }
            } else {
                recordHoldMode = this.getCCS().getRecordHoldMode();
            }
        }

        return new RecordInfo(this.getCDRSession(), this.getCDRParticipant().getId(), this.getUserID(), this.getCCS().getDomainId(), this.getPairedAddr().getDisplay(), this.getCCSession().getCampaignID(), recordInG711, this.getCCS().getCallManager().isStereoRecording(), recordHoldMode);
    }

    /**
     * The state check happens before the helper is created, so a rejected start leaves uiRecord
     * unchanged. The helper is built once from the current call and record info.
     */
    protected void recordCallStartEx(CallRecordingListener listener) throws InvalidRecordingStateException {
        this.checkStateForRecordingStart();
        if (this.uiRecord == null) {
            this.uiRecord = new AppUIRecord(this.getAppTCall(), this.createRecordInfo(), this.getLogID());
            this.addUIActivity(this.uiRecord);
        }

        this.uiRecord.startRecord(listener, this.curState);
    }

    /**
     * InvalidRecordingStateException becomes IncorrectCallStateException; a state rejection from
     * the check propagates as is.
     */
    public void recordCallStart(CallRecordingListener listener) {
        Lock lock = this.lockAndGet();

        try {
            this.recordCallStartEx(listener);
        } catch (InvalidRecordingStateException ex) {
            this.log.error(this.getLogID() + " - Exception on recordCallStart", ex);
            throw new IncorrectCallStateException("Could not start call recording", ex);
        } finally {
            lock.unlock();
        }

    }

    public void recordCallStop() {
        Lock lock = this.lockAndGet();

        try {
            // Recording may never have been started on this leg
            if (this.uiRecord == null) {
                return;
            }

            // A stop failure is logged, not thrown.
            this.uiRecord.stopRecord();
        } catch (InvalidRecordingStateException ex) {
            this.log.error(this.getLogID() + " - Exception on recordCallStop:", ex);
        } finally {
            lock.unlock();
        }

    }

    /**
     * Rebuilds the record info from current session and paired data, for use after those change
     * mid-recording.
     */
    protected void updateRecordInfo() {
        if (this.uiRecord != null) {
            this.uiRecord.setRecordInfo(this.createRecordInfo());
        }

    }

    /**
     * Marks an existing recording as an abandoned call; no-op without a recording helper.
     */
    protected void setRecord3rdPartyTransfer() {
        if (this.uiRecord != null) {
            this.uiRecord.setRecordAbandonedCall();
        }

    }

    public void updateCCSessionId(CCSessionId newSessionID) {
        throw new UnsupportedOperationException("Update sessionID is not supported by leg");
    }

    /**
     * Package-private; no-op without a recording helper, and restart failures are only logged.
     */
    void restartUiRecording() {
        Lock lock = this.lockAndGet();

        try {
            if (this.uiRecord == null) {
                return;
            }

            this.uiRecord.restartRecord();
        } catch (InvalidRecordingStateException ex) {
            this.getLog().error(this.getLogID() + " - Error on restarting record", ex);
        } finally {
            lock.unlock();
        }

    }

    /**
     * The base leg reports no conference participants; conferenceIn passes this to the
     * secure-payment check.
     */
    public int getConferenceParticipantsCount() {
        return 0;
    }

    public void removeAllFromConference() throws CallProcessingException {
        this.onMessage(AppLegMsg.conferenceDiscAll());
    }

    public Call getCallImpl() {
        return this;
    }

    /**
     * Builds the CallInfo for a leg created in appSession. Legacy type, ANI, DNIS and campaign
     * come from appSession. The CDR UUID and id come from this leg's own session.
     */
    protected CallInfo createCallInfo(AppCCSession appSession, AppAddr pairedAddr, AppAddr crmAddr, String legID) {
        if (this.log.isDebugEnabled()) {
            this.log.debug(this.getLogID() + " - create call info: pairedAddr=" + pairedAddr + ", crmAddr=" + crmAddr + ", legID=" + legID);
        }

        CDRSession cdrSession = appSession.getCDRSession();
        CallType callTypeX = appSession.getCallType();
        // INTERNAL_VM sessions report the fixed legacy value 6 instead of the type's own legacy
        // id.
        int callType = CallType.INTERNAL_VM == callTypeX ? 6 : callTypeX.getLegacyTypeId();
        Long campaignID = appSession.getCampaignID();
        Long callbackID = appSession.getCallbackID();
        CallInfo info = new CallInfo(legID, callType, appSession.getANI(), appSession.getDNIS());
        info.setCDRSessionUUID(this.getCDRSession().getUUID());
        info.setCDRSessionId(this.getCDRSession().getId());
        info.setDispositionedCampaignId(this.getDispositionedCampaignID());
        info.setRecordingWasStopped(appSession.getCallRecWasStopped());
        info.setTransferConnectorIds(appSession.getTransferConnectorIds());
        info.setMaxConfParticipantsToLeave(this.getCCS().getConfigManager().getMaxConfParticipantsToLeave());
        // Callback id and recordings are attached only for main sessions. A failure reading the
        // recording list is logged and the info is returned without them.
        if (appSession.isMain()) {
            info.setCallbackId(callbackID);

            try {
                List<RecordingValue> recordList = (List)cdrSession.getCallAttachedData(CallAttachedData.RECORDING_LIST);
                if (recordList != null) {
                    info.attachRecordings(recordList);
                }
            } catch (Throwable ex) {
                this.getLog().warn("Exception to init voice attachements", ex);
            }
        }

        // Campaign, CRM, comment, worksheet and timing data are filled in only when the CRM
        // address is a NETWORK address.
        if (crmAddr.getType() == AppType.NETWORK) {
            info.setCampaignId(campaignID);
            // Wrap-up and conference-dispositioning data are loaded on the session's executor,
            // while this thread blocks on get. A failure is logged and leaves those fields unset.
            if (campaignID != null && campaignID > 0L) {
                FutureTask<Long> cmpDataTask = new FutureTask(new Runnable() {
                    public void run() {
                        info.setCallWrapupData(AppLegImpl.this.getCCS().getConfigManager().getCallWrapupData(campaignID));
                        info.setConferenceDispositioning(AppLegImpl.this.getCCS().getConfigManager().getConferenceDispositioning(campaignID));
                    }
                }, new Long(0L));
                this.getCCSession().execute(cmpDataTask);

                try {
                    cmpDataTask.get();
                } catch (Exception ex) {
                    this.getLog().warn(this.getLogID() + " - Exception on get call wrapup data and conference dispositioning", ex);
                }
            }

            info.setCRMLookupResult(this.getCCSession().getCRMLookupResult(crmAddr));
            // Only the most recent agent comment is attached.
            ArrayList<CommentsInfo> cInfo = cdrSession.getComments(CommentsType.AGENT);
            if (cInfo != null && cInfo.size() > 0) {
                info.setComments(cInfo.get(cInfo.size() - 1));
            }

            // Reversing the list makes findFirst pick the newest agent worksheet whose campaign id
            // matches.
            Lists.reverse(this.getCCSession().getCDRSession().getWorksheets(WorksheetType.AGENT)).stream().filter((w) -> {
                return w.getCampaignId() == campaignID.longValue();
            }).findFirst().ifPresent(info::setWorksheet);
            info.setCallAttachedText(cdrSession.getCallAttachedText());
            info.setCallAttachedVariables(cdrSession.getCallAttachedVariables());
            CDRParticipant cdrParticipant = crmAddr.getCDRParticipant();
            // Queue and hold times exist only for channel participants.
            if (cdrParticipant != null && cdrParticipant instanceof ChannelParticipant) {
                ActiveCallProperties prop = ((ChannelParticipant)cdrParticipant).getCallProperties();
                info.setQueueTime(prop.getQueueTime());
                info.setHoldTime(prop.getHoldTime());
            }
        }

        return info;
    }

    /**
     * Created once. It assumes the leg's original address is an agent address, and it is told the
     * current state at once, since it missed earlier transitions.
     */
    protected void createUIMonitor() {
        if (this.uiMonitor == null) {
            AppAgentAddr agentAddr = (AppAgentAddr)AppAddr.getOrig(this.getAddr());
            this.uiMonitor = new AppUIMonitor(this.getCCS().getMonitorManager(), agentAddr);
            this.addUIActivity(this.uiMonitor);
            this.uiMonitor.onLegStateChanged(this.curState);
        }

    }

    /**
     * Monitoring is not offered by the base leg; always false.
     */
    public boolean monitorReq(Long supervisorId, MonitorType type, boolean allowDisconnected) throws IncorrectCallStateException {
        return false;
    }

    public boolean isDispositionSet() {
        Lock lock = this.lockAndGet();

        boolean dispositionSet;
        try {
            dispositionSet = this.getCCSession().isDispositionSet();
        } finally {
            lock.unlock();
        }

        return dispositionSet;
    }

    /**
     * Null while no AppTCall is set.
     */
    public NASFile getNasFileForRecording(String sessionName, Long agentId) {
        AppTCall appTCall = this.getAppTCall();
        return appTCall != null ? appTCall.getNasFileForRecording(sessionName, agentId) : null;
    }

    public boolean isSecurePayment() {
        return false;
    }

    /**
     * Always a one-element list, whose element is null when there is no paired address.
     */
    public Collection<CDRParticipant> getPairedCDRParticipants() {
        return Collections.singletonList(this.getPairedCDRParticipant());
    }

    public void setUpdatePreliminaryDisposition(boolean update) {
        this.updatePreliminaryDisposition.set(update);
    }

    public boolean isUpdatePreliminaryDisposition() {
        return this.updatePreliminaryDisposition.get();
    }

    public void setPreliminaryDisposition(AppSessionPreliminaryDisposition appSessionPreliminaryDisposition) {
        this.getCallSession().setPreliminaryDisposition(appSessionPreliminaryDisposition);
    }

    /**
     * Every state except CONSULT_CONNECTED allows transfer to IVR.
     */
    public boolean isTransferableToIvr() {
        return !this.checkState(CONSULT_CONNECTED);
    }

    /**
     * A prompt request run by onPlayerReq under the session lock; the type is used only for
     * logging.
     */
    private abstract static class PlayerMsg extends AppMsg<AppLegImpl.PlayerMsg.Type> {
        PlayerMsg(AppLegImpl.PlayerMsg.Type type) {
            super(type);
        }

        abstract void processMsg(AppUIPlayer player) throws PlayerException, FileNotFoundException, IncorrectCallStateException;

        public static enum Type {
            PLAY_PROMPT,
            STOP_PROMPT,
            PAUSE_PROMPT;

            private Type() {
            }
        }
    }
}
