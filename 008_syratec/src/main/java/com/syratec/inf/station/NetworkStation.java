/*
 * Keeps a telephony network station connected for one user and bridges its voice channel into the
 * station's own AppTCall. Restart, reconnect, end and forced restart move the station through
 * StationState and hold the fair reconnectLock while they do. Subclasses dial inside
 * restartStation or reconnectStation and may block in waitDialResult until onDialResult or
 * onNetworkError signals the shared dialCondition. Each move into or out of ACTIVE adds or removes
 * the bridged channel's call leg and reports to the service's state listener. Call drops, channel
 * shutdown and forced restarts tell the StationListeners.
 */
package com.syratec.inf.station;

import com.syratec.cc.app.AppTCall;
import com.syratec.cc.app.ChannelDuplexMode;
import com.syratec.cc.interfaces.Call;
import com.syratec.cc.interfaces.CallListener;
import com.syratec.cc.interfaces.DomainSettingsLocal;
import com.syratec.cc.interfaces.InvalidAccountException;
import com.syratec.cc.interfaces.ServerUnavailableException;
import com.syratec.cc.spi.CallCenterService;
import com.syratec.inf.EchoCallListener;
import com.syratec.inf.StationUserSessionImpl;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.EJBUtils;
import com.syratec.mcl.config.Region;
import com.syratec.telecom.AnalyzeType;
import com.syratec.telecom.CallData;
import com.syratec.telecom.ChannelService;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.CodecProfile;
import com.syratec.telecom.ConferenceChannel;
import com.syratec.telecom.EchoCall;
import com.syratec.telecom.IncomingCallAck;
import com.syratec.telecom.IncomingNotificationResult;
import com.syratec.telecom.InetChannel;
import com.syratec.telecom.IvrChannel;
import com.syratec.telecom.NetworkEvent;
import com.syratec.telecom.NetworkInterfaceChannel;
import com.syratec.telecom.NetworkListener;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.Tone;
import com.syratec.telecom.VoiceChannel;
import com.syratec.telecom.interfaces.DialOperationListener;
import com.syratec.telecom.interfaces.RtpQualityStatsListener;
import com.syratec.telecom.jsip.SipEntityRole;
import com.syratec.util.FlagsUtil;
import com.google.common.annotations.VisibleForTesting;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class NetworkStation<S extends NetworkInterfaceChannel,B extends VoiceChannel>
        implements Station, NetworkListener, DialOperationListener {

    private final Logger log = LoggerFactory.getLogger(getClass());

    private final DomainLocal domain;
    private final CallCenterService ccs;

    private final StationType type;
    private final String stationName;
    /**
     * Copy-on-write, so listeners can be notified without holding a lock while other threads add
     * or remove them.
     */
    private final List<StationListener> stationListeners = new CopyOnWriteArrayList<StationListener>();
    private final Long userID;
    protected SipEntityRole sipEntityRole = SipEntityRole.PROXY_STATION;
    /**
     * A fair lock guards state, callData, the call leg and dialing; the public lifecycle methods
     * also synchronize on this, and both locks are reentrant.
     */
    private final ReentrantLock reconnectLock = new ReentrantLock(true);
    private final String logID;
    /**
     * Guards only writes to reconnectCanceled, so cancelReconnect can raise the flag without
     * waiting for reconnectLock.
     */
    private final Object cancelMutex = new Object();

    private String stationChannelGroup = null;

    private S station = null;
    private B bridgedChannel = null;
    /**
     * Exists only while waitDialResult is blocked; notifyDialResult uses it to wake that wait.
     */
    private Condition dialCondition = null;
    private String callID = null;

    @VisibleForTesting
    private CallData callData = null;
    private volatile boolean reconnectCanceled = false;

    /**
     * Non-null exactly while a ringback tone holds an IVR leg in tCall.
     */
    private IvrChannel channel4Ringback = null;

    @VisibleForTesting
    private StationState state = StationState.INACTIVE;
    private ScheduledFuture<?> forceRestartTask;
    final AppTCall tCall;
    /**
     * Volatile because toString reads it without the lock; a null role means the bridged channel
     * gets no call leg.
     */
    volatile ConferenceChannel.ConfereeRole channelRole = ConferenceChannel.ConfereeRole.PUPIL_ROLE;
    final String label;

    public NetworkStation(Long userID, DomainLocal domain, CallCenterService ccs, StationListener listener,
                          StationType type, String stationName, String label) {
        this.userID = userID;
        this.domain = domain;
        this.ccs = ccs;

        this.type = type;
        stationListeners.add(listener);
        // Only the stored name is trimmed; logID below is built from the untrimmed argument, e.g.
        // userID 7 and name "s1" give "userID:7;<type name>;s1".
        this.stationName = stationName != null ? stationName.trim() : stationName;
        this.logID = "userID:" + userID + ";" + type.getName() + ";" + stationName;
        this.tCall = ccs.getCallManager().newAppTCall();
        this.label = label;
    }

    protected long getPartitionId() {
        return ccs.getPartitionId();
    }

    protected Logger getLog() {
        return log;
    }

    protected void setCallID(String callID) {
        this.callID = callID;
    }


    protected String getCallID() {
        return callID;
    }

    @Override
    public Long getUserID() {
        return userID;
    }

    public List<StationListener> getStationListeners() {
        return stationListeners;
    }

    @Override
    public String getStationName() {
        return stationName;
    }

    @Override
    public StationType getStationType() {
        return type;
    }

    protected ChannelService getCS() {
        return ccs.getChannelService();
    }

    protected DomainSettingsLocal getDomainSettings() {
        return ccs.getDomainSettingsLocal();
    }

    /**
     * Moves this station's channel listener from the old channel to the new one, so one channel
     * never gets it twice and a replaced channel stops sending events; the quality listener is
     * cleared when the old channel is dropped.
     */
    protected void setBridgedChannel(B channel) {
        if (channel != this.bridgedChannel && this.bridgedChannel != null) {
            bridgedChannel.removeChannelListener(this);
            setQualityListener(null);
        }
        if (channel != null && channel != this.bridgedChannel) {
            channel.addChannelListener(this);
        }
        this.bridgedChannel = channel;
    }

    protected B getBridgedChannel() {
        return bridgedChannel;
    }

    protected S getStation() {
        return station;
    }

    protected void setStation(S station) {
        this.station = station;
    }

    protected DomainLocal getDomain() {
        return domain;
    }

    protected CallCenterService getCCS() {
        return ccs;
    }

    protected String getStationChannelGroup() {
        return stationChannelGroup;
    }

    protected void setStationChannelGroup(String stationChannelGroup) {
        this.stationChannelGroup = stationChannelGroup;
    }


    @Override
    public void playLoginTones() {
        if (bridgedChannel == null) {
            return;
        }
        IvrChannel ivr = tCall.getIvrChannel();
        if (ivr == null) {
            log.warn("Can't get ivr channel to play login tones");
            return;
        }

        CodecProfile codecProfile = getCodecProfile();
        // Waits 2000 ms first when domain flag 33 is set or the codec profile's lowest flag bit is
        // clear; an interrupt just ends the wait early.
        if (FlagsUtil.isSet(domain.getFlags(), 33)
                || (codecProfile != null && (codecProfile.flags & 1L) == 0L)) {
            try {
                Thread.sleep(2000l);
            } catch (InterruptedException ignored) {
            }
        }

        tCall.addLegForChannel(ivr, ChannelDuplexMode.MUTABLE, "playLoginTones");


        // Plays three tones whose first argument climbs by 250: 500, 750, then 1000.
        for (int i = 0; i < 3; ++i) {
            ivr.playTone(500 + i * 250, 0, 0, 0, 200);
        }

        // The IVR channel is removed from the call and released at once, so every call gets a
        // fresh one.
        tCall.removeLegForChannel(ivr);
        getCS().releaseMediaChannel(ivr);
    }

    /**
     * Cancels any pending forced-restart task first so it cannot deactivate the station after
     * teardown; ringback is stopped before the subclass closes the network side.
     */
    private synchronized void doEnd(StationState newState) {
        reconnectLock.lock();
        try {
            if (forceRestartTask != null) {
                forceRestartTask.cancel(true);
            }
            deactivate(newState);
            stopPlayRingbackTone();
            endStation();
        } finally {
            reconnectLock.unlock();
        }
    }


    @Override
    public final void end() {
        log.debug("Attempting end station: type={}, stationName={}", getStationType(), getStationName());
        reconnectLock.lock();
        try {
            // A reconnect in progress is cancelled first, so its hang-up unblocks a dial waiting
            // under the lock before doEnd takes it.
            if (state.equals(StationState.RESTARTING)) {
                cancelReconnect();
            }
        } finally {
            reconnectLock.unlock();
        }
        doEnd(StationState.DESTROYED);
    }

    /**
     * Deactivates to RESTARTING, allocates and dials through the subclass; returns -10 if
     * allocation fails. It does not call activate here.
     */
    private final synchronized int restartEx() {
        log.debug("Attempting restartStationEx: {}", logID);
        reconnectLock.lock();
        try {
            deactivate(StationState.RESTARTING);
            if (!allocate()) {
                return -10;
            }
            return restartStation();
        } finally {
            reconnectLock.unlock();
        }
    }

    @Override
    public final synchronized int restart() {
        log.debug("Attempting restartStation: {} {}", logID, state);
        reconnectLock.lock();
        try {
            // A pending forced restart is dropped, since this explicit restart replaces it.
            if(state == StationState.FORCE_RESTARTING && forceRestartTask != null){
                forceRestartTask.cancel(true);
            }
            int dialEvent =  restartEx();
            if (dialEvent >= 0) {
                playLoginTones();
            }
            return dialEvent;
        } finally {
            reconnectLock.unlock();
        }

    }

    @Override
    public synchronized int reconnect(int dialTimeoutMsec) {
        reconnectLock.lock();
        try {
            // A station waiting for its forced-restart task refuses plain reconnects with -10.
            if (StationState.FORCE_RESTARTING.equals(state)) {
                return -10;
            } else {
                return reconnectImpl(dialTimeoutMsec);
            }
        } finally {
            reconnectLock.unlock();
        }
    }

    private synchronized int reconnectImpl(int dialTimeoutMsec) {
        log.debug("Attempting reconnectStation: {}", logID);
        // Clears any earlier cancel so that only a cancel arriving during this attempt counts.
        synchronized (cancelMutex) {
            reconnectCanceled = false;
        }
        reconnectLock.lock();
        try {
            deactivate(StationState.RESTARTING);
            final int dialEvent;
            if (!allocate()) {
                dialEvent = -10;
            } else {
                dialEvent = reconnectStation(dialTimeoutMsec);
            }

            if (dialEvent >= 0) {
                // A dial can succeed after cancelReconnect ran while this thread waited; the
                // result is then discarded and -10 returned.
                if (this.isReconnectCanceled()) {
                    deactivate(StationState.INACTIVE);
                    return -10;
                }
                activate();
            } else {
                // Any negative dial result leaves the station INACTIVE.
                deactivate(StationState.INACTIVE);
            }
            return dialEvent;
        } finally {
            reconnectLock.unlock();
        }
    }

    protected abstract void endStation();

    protected abstract int restartStation();

    protected abstract int reconnectStation(int dialTimeoutMsec);


    protected final boolean isReconnectCanceled() {
        return reconnectCanceled;
    }

    @Override
    public void cancelReconnect() {
        synchronized (cancelMutex) {
            // The flag is set before taking reconnectLock, so a reconnect that is waiting in
            // waitDialResult, which releases the lock while waiting, sees it when it wakes.
            reconnectCanceled = true;
        }
        reconnectLock.lock();
        try {
            if (this.getStation() != null) {
                this.getStation().hangUp();
            }
        } finally {
            reconnectLock.unlock();
        }
    }


    @Override
    public String toString() {
        return "NetStation:<" + label + getStationType().getName() + " " + getTCall() + channelRole + ">";
    }

    @Override
    public int makeEchoCall(EchoCallListener listener, Long nasID) {
        log.debug("makeEchoCall");
        if (!isConnected()) {
            // A disconnected station is restarted without login tones; a negative restart result
            // is returned unchanged and no echo call is made.
            int dialEvent = restartEx();
            if (dialEvent < 0) {
                log.warn("Can't make Echo Call: restart station failed");
                return dialEvent;
            }

        }
        EchoCall echo = new EchoCall(ccs, domain.getId(), tCall, nasID);
        // The echo call gets reconnectLock so it can coordinate with the dial and drop handling
        // here.
        return echo.runEchoCall(station, listener, reconnectLock);
    }

    @Override
    public synchronized boolean allocate() {
        // ENDED, DESTROYED and FORCE_RESTARTING refuse allocation; otherwise init runs only when
        // no station channel exists yet, and its two exceptions become false.
        if (state.equals(StationState.ENDED) || state.equals(StationState.DESTROYED)
                || state.equals(StationState.FORCE_RESTARTING)) {
            return false;
        }
        if (getStation() == null) {
            try {
                this.init();
            } catch (ServerUnavailableException ex) {
                return false;
            } catch (InvalidAccountException ex) {
                return false;
            }
        }
        return true;
    }

    @Override
    public synchronized boolean isConnected() {
        return (getStation() != null && getStation().hasConnection());
    }

    /**
     * The caller must hold reconnectLock, as restartStation and reconnectStation do when called
     * from this class, because the condition belongs to that lock; await releases it so
     * onDialResult can signal.
     */
    protected CallData waitDialResult(int dialTimeoutMsec) {
        dialCondition = reconnectLock.newCondition();
        CallData data = null;
        try {
            // Waits twice the dial timeout, e.g. 15000 ms gives up to 30000 ms.
            if (!dialCondition.await(dialTimeoutMsec * 2, TimeUnit.MILLISECONDS)) {
                log.warn("Timeout reached while waiting dial result");
            }
            // A result stored just as the wait timed out is still used; with none, CallData(-5) is
            // returned.
            if (callData == null) {
                log.warn("Timeout reached while waiting dial result");
                data = new CallData(-5);
            } else {
                data = callData;
            }
        } catch (InterruptedException ex) {
            log.warn("Exception while wait dial result", ex);
            data = new CallData(-5);
        } finally {
            // Cleared so a result arriving after the wait is logged and dropped by
            // notifyDialResult.
            dialCondition = null;
        }
        return data;
    }

    private void notifyDialResult(CallData callData) {
        // No dial is waiting, so the result is not stored.
        if (dialCondition == null) {
            log.error("Dial condition is null on dial result");
            return;
        }
        this.callData = callData;
        dialCondition.signal();
    }

    @Override
    public void onDialResult(CallData cd, ResultCause cause) {
        log.debug("Got dial result: data={}, cause={}", cd, cause);
        try {
            reconnectLock.lock();
            notifyDialResult(cd);
        } finally {
            reconnectLock.unlock();
        }
    }

    @Override
    public void onAnalyzeResult(AnalyzeType at, int aresult, String callid) {
    }

    @Override
    public void onNetworkError() {
        // A network error is delivered as a dial result with CallData(-10) and a hardware-error
        // cause, ending any pending wait.
        onDialResult(new CallData(-10), ResultCause.hardwareError());
    }


    @Override
    public void onTransmissionEnded() {
    }

    protected abstract void onNetworkDisconnect();

    @Override
    public void onCallDropped(NetworkEvent channel, final CallData cd) {
        // Handles the drop inline when the lock is free; otherwise a task on the service's
        // executor waits for the lock, so the event thread never blocks.
        if (reconnectLock.tryLock()) {
            processCallDropped(true, cd);
        } else {
            getCCS().executeTask(() -> processCallDropped(false, cd));
        }
    }

    private void processCallDropped(boolean locked, CallData cd) {
        boolean sendStationDisconnected = false;
        if (!locked) {
            reconnectLock.lock();
        }
        try {
            // Only a drop of the station's current call counts; drops from older call IDs are
            // logged and ignored.
            if (cd.getCallID().equals(getCallID())) {
                // During a forced restart the scheduled task notifies listeners itself, so they
                // are not told here.
                sendStationDisconnected = (state != StationState.FORCE_RESTARTING);
                this.deactivate(StationState.INACTIVE);
                onNetworkDisconnect();
            } else {
                log.warn("{} - Got onCallDropped from callID {} but current callID {} - ignore event",
                    logID, cd.getCallID(), getCallID());
            }
        } finally {
            reconnectLock.unlock();
        }
        // Listeners run after the lock is released.
        if (sendStationDisconnected) {
            for (StationListener listener : getStationListeners()) {
                listener.onStationDisconnect();
            }
        }
    }

    @Override
    public IncomingNotificationResult onIncomingCall(NetworkEvent nasSystemChannel, CallData cd) {
        // Incoming calls are always rejected, echoing the caller's call ID.
        return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED, "", cd.getCallID());
    }

    /**
     * Detaches from the bridged channel, ends the station as ENDED and then asks each listener to
     * disconnect and shut down, in that order.
     */
    void shutdown() {
        B chan = getBridgedChannel();
        if (chan != null) {
            chan.removeChannelListener(this);
        }
        doEnd(StationState.ENDED);
        for (StationListener listener : getStationListeners()) {
            listener.onStationDisconnect();
            listener.onShutdownRequest();
        }
    }

    @Override
    public void onChannelShutdown(ChannelShutdownState state) {
        log.debug("onChannelShutdown: " + state + " " + this);
        switch (state) {
            case START:
                // end station when call is disconnected
                this.endOnCallDisconnect();
                break;
            case END:
                shutdown();
                break;
        }
    }

    private String getRole() {
        // Looks for an Agent session first, then a DomainSupervisor one; a session counts only
        // when its station name and type match this station.
        final String[] roles = new String[]{"Agent", "DomainSupervisor"};
        for (String role : roles) {
            StationUserSessionImpl session = (StationUserSessionImpl) ccs.getUserSessionManager().getUserSessionForUser(getUserID(), role);
            if (session != null && getStationName().equals(session.getStationName()) && getStationType().getName().equals(session.getStationType())) {
                return role;
            }
        }
        return null;
    }

    private void endOnCallDisconnect() {
        B channel = getBridgedChannel();
        // An agent in a call is shut down only once that call disconnects, and only if the station
        // still has the same bridged channel by then; an agent with no call is shut down now. A
        // supervisor is shut down now, and no role means no action.
        if ("Agent".equals(getRole())) {

            Call call = ccs.getCallManager().findCallForAgent(getUserID());
            if (call != null) {
                call.addCallListener(new CallListener() {
                    @Override
                    public void onDisconnected(Call call) {
                        if (getBridgedChannel() == channel) {
                            shutdown();
                        }
                    }
                });
            } else {
                shutdown();
            }
        } else if ("DomainSupervisor".equals(getRole())) {
            shutdown();
        }
    }

    @Override
    public void playRingbackTone() {
        if (bridgedChannel == null) {
            return;
        }

        // The first call acquires an IVR channel and adds its leg; a repeated call keeps that
        // channel and only restarts the tone.
        if (channel4Ringback == null) {
            channel4Ringback = tCall.getIvrChannel();
            if (channel4Ringback == null) {
                log.warn("Can't get ivr channel to play ringback tones");
                return;
            }
            tCall.addLegForChannel(channel4Ringback, ChannelDuplexMode.MUTABLE, "playRingbackTone");

        } else {
            log.warn("Calling playRingBackTone() while playing is active");
            channel4Ringback.stopPlayingTone();
        }
        channel4Ringback.startPlayingTone(Tone.getDefaultRingingTone(), true, 0L);
    }

    @Override
    public void stopPlayRingbackTone() {
        // Nothing is done when no ringback is active, so repeated calls are harmless.
        if (channel4Ringback != null) {
            channel4Ringback.stopPlayingTone();
            tCall.removeLegForChannel(channel4Ringback);
            getCS().releaseMediaChannel(channel4Ringback);
            channel4Ringback = null;
        }
    }

    boolean isActive() {
        // FORCE_RESTARTING counts as active because the bridged leg stays in the call until the
        // forced-restart task deactivates the station.
        return (state.equals(StationState.ACTIVE) || state.equals(StationState.FORCE_RESTARTING));
    }

    @Override
    public ConferenceChannel.ConfereeRole setStationRole(ConferenceChannel.ConfereeRole role) {
        reconnectLock.lock();
        try {
            final ConferenceChannel.ConfereeRole oldRole = channelRole;
            // The new role is stored even when inactive, so activate uses it later.
            if (oldRole != role) {
                log.debug(this + " setStationRole " + role);
                channelRole = role;
            }
            if (oldRole == role || !isActive()) {
                return oldRole;
            }
            final B channel = getBridgedChannel();
            if (channel != null) {
                // The old leg is removed and one re-added with the new role; a null on either side
                // skips that half, e.g. a change to null while active only removes the leg.
                if (oldRole != null) {
                    tCall.removeLegForChannel(channel);
                }
                if (role != null) {
                    tCall.addLegForChannel(channel, role, label);
                }
            }
            return oldRole;
        } finally {
            reconnectLock.unlock();
        }
    }

    /**
     * DESTROYED is final: later calls only clear callData and leave the state as is.
     */
    private void deactivate(StationState newState) {
        if (state.equals(StationState.DESTROYED)) {
            callData = null;
            return;
        }
        B channel = getBridgedChannel();
        // The leg is removed only under the conditions in which activate added it.
        if (channel != null && channelRole != null && isActive()) {
            tCall.removeLegForChannel(channel);
        }
        state = newState;
        // The state listener is told only when a dial result exists, which happens after a dial
        // completed.
        if(callData != null) {
            log.debug(this + "Deactivate: Notifying about station state: " + callData);
            notifyStationStateEvent(newState, callData);
        }
        callData = null;
    }

    /**
     * Adds the bridged leg with the current role and reports ACTIVE with whatever dial result is
     * stored, possibly null.
     */
    private void activate() {
        B channel = getBridgedChannel();
        if (channel != null && channelRole != null) {
            tCall.addLegForChannel(channel, channelRole, label);
        }
        state = StationState.ACTIVE;
        log.debug(this + " Activate: Notifying about station state: " + callData);
        notifyStationStateEvent(StationState.ACTIVE, callData);
    }

    @Override
    public AppTCall getTCall() {
        return tCall;
    }

    @Override
    public void setQualityListener(RtpQualityStatsListener lst) {
    }

    @Override
    public void addStationListener(StationListener listener) {
        stationListeners.add(listener);

    }

    @Override
    public int forceRestart(long timeout) {
        // The public entry point is unsupported here; forceRestartImpl does the work.
        throw new UnsupportedOperationException();
    }

    public int forceRestartImpl(long timeout) {
        log.info("forceRestartImpl: " + timeout + " " + this);
        reconnectLock.lock();
        try {
            // A restart already in progress rejects the forced restart with -11.
            if (StationState.RESTARTING.equals(state)) {
                return -11;
            }
            state = StationState.FORCE_RESTARTING;
            if (forceRestartTask != null) {
                forceRestartTask.cancel(true);
            }
        } finally {
            reconnectLock.unlock();
        }


        // With a positive timeout the station is marked FORCE_RESTARTING and 0 is returned at
        // once; the task deactivates and hangs up later unless restart or doEnd cancels it first.
        if (timeout > 0) {
            forceRestartTask = ccs.scheduleTask(new Runnable() {
                @Override
                public void run() {
                    // cancel(true) interrupts the task; this check stops a task cancelled just as
                    // it started.
                    if (Thread.interrupted()) {
                        return;
                    }
                    reconnectLock.lock();
                    try {
                        deactivate(StationState.INACTIVE);
                        if (getStation() != null) {
                            getStation().hangUp();
                        }
                    } finally {
                        reconnectLock.unlock();
                    }
                    for (StationListener listener : getStationListeners()) {
                        listener.onStationDisconnect();
                    }
                }
            }, timeout);
            return 0;
        } else {
            // With no timeout it reconnects at once with a 15000 ms dial timeout, going past the
            // FORCE_RESTARTING check in reconnect.
            return reconnectImpl(15000);
        }
    }


    @Override
    public void removeStationListener(StationListener listener) {
        stationListeners.remove(listener);
    }

    @Override
    public InetSocketAddress getLocalAddress() {
        B channel = getBridgedChannel();
        // Only channels that implement InetChannel have a local address; any other returns null.
        if (channel != null && channel instanceof InetChannel) {
            return ((InetChannel) channel).getLocalAddress();
        }
        return null;
    }

    protected StationState getState() {
        return state;
    }

    @Override
    public String getSipProxy() {
        // The primary proxy is the first of the two top-ranked SIP entities for this provider and
        // sipEntityRole; getBackupSipProxy returns the second.
        return LocalHomes.getSipEntityRankHome(false).getFirstTwoEntities(EJBUtils.getThisProviderId(), sipEntityRole).first;
    }

    public Region getLocalRegion() {
        return null;
    }

    @Override
    public String getBackupSipProxy() {
        return LocalHomes.getSipEntityRankHome(false).getFirstTwoEntities(EJBUtils.getThisProviderId(), sipEntityRole).second;
    }

    @Override
    public void playMonitorTone() {
        reconnectLock.lock();
        try {
            // The monitor tone plays only in ACTIVE, not during FORCE_RESTARTING.
            if (StationState.ACTIVE.equals(state))
                tCall.playMonitorToneForChannel(getBridgedChannel());
        } finally {
            reconnectLock.unlock();
        }
    }

    @Override
    public Map<Long, List<String>> getClustersByRole(Long... roleIds) {
        return null;
    }

    @Override
    public String getSipCallId() {
        NetworkInterfaceChannel chan = getStation();
        return chan != null ? chan.getSipCallId() : null;
    }

    public abstract CodecProfile getCodecProfile();

    /**
     * Listener failures are caught and logged so a failing listener cannot abort a state change.
     */
    private void notifyStationStateEvent(StationState newState, CallData callData) {

        try {
            NetworkStationStateListener listener = getCCS().getStationListener();
            if (listener != null)
                listener.onStationStateChange(getCCS(), newState, callData);
        } catch (Exception e) {
            log.warn("Session state change notification completed with exception", e);
        }
    }

    /**
     * Sets the field directly without notifying anyone, unlike activate and deactivate.
     */
    void setCallData(CallData callData) {
        this.callData = callData;
    }

    void setState(StationState state) {
        this.state = state;
    }

    /**
     * ACTIVE is entered only through activate; ENDED comes from shutdown and DESTROYED from end,
     * and both block allocate; FORCE_RESTARTING is set by forceRestartImpl.
     */
    public enum StationState {
        ACTIVE,
        INACTIVE,
        RESTARTING,
        ENDED,
        DESTROYED,
        FORCE_RESTARTING
    }
}
