/*
 * Keeps at most one SIP call at a time and moves it through the states held in the volatile state
 * field. An outbound call lives in dialData and reports its progress through the package-private
 * methods startDial, changeCallId, onDialAlerting, onDialConnected and onDialFailed. An inbound
 * call enters through onIncomingCall and is answered by acceptIncomingCall. While a call exists,
 * its Call-ID is registered with JSipImpl, so in-call requests reach onRequest on the pool, and
 * cleanup unregisters it and returns to idle. Media work and the SDP answers are passed to the RTP
 * channel set with setRtpChannel.
 */
package com.syratec.telecom.jsip.impl;

import com.syratec.sm.SMHolder;
import com.syratec.telecom.CallData;
import com.syratec.telecom.Channel;
import com.syratec.telecom.ChannelListener;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.DialParams;
import com.syratec.telecom.IncomingCallAck;
import com.syratec.telecom.IncomingNotificationResult;
import com.syratec.telecom.IvrChannel;
import com.syratec.telecom.NetworkEvent;
import com.syratec.telecom.NetworkListener;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.RtpChannel;
import com.syratec.telecom.SipChannel;
import com.syratec.telecom.interfaces.ChannelMode;
import com.syratec.telecom.interfaces.DialOperationListener;
import com.syratec.telecom.jsip.JSipException;
import com.syratec.telecom.jsip.SipEntityRole;
import com.syratec.telecom.sdp.Sdp;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.TimeoutEvent;
import javax.sip.message.Message;
import javax.sip.message.Request;
import javax.sip.message.Response;

import org.jboss.logging.Logger;

/**
 * A SIP call leg of JSipService: a station (agent phone, TTS server) channel, and the base of the
 * ITSP channels ({@link JSipChannelExt}). It places calls with INVITE ({@link DialData}), takes
 * calls JSipService gives it ({@link #onIncomingCall}), ends them with CANCEL, BYE or an error
 * response, and transfers them with REFER. The media of the call is its RTP channel: the SDP
 * offer and answer are the RTP channel's.
 * <p>
 * States: 1 idle, 2 dialing, 3 alerting (ringing either way), 4 connected, 5 disconnecting.
 */
public class JSipChannel implements SipChannel, JSipImpl.CallHandler, Serializable {

    private static final long serialVersionUID = 1L;
    private static final Logger log = Logger.getLogger(JSipChannel.class);

    /**
     * Values of state. Only an idle channel takes a new dial (startDial) or an incoming call
     * (onIncomingCall), and cleanup always returns the state to STATE_IDLE.
     */
    protected static final int STATE_IDLE = 1;
    protected static final int STATE_DIALING = 2;
    protected static final int STATE_ALERTING = 3;
    protected static final int STATE_CONNECTED = 4;
    protected static final int STATE_DISCONNECTING = 5;

    protected final transient JSipImpl jsip;
    /**
     * Runs the dial listener callbacks and any other tasks given to it; see the constructor for
     * the fallback used when JSipImpl has no pool.
     */
    protected final transient Executor executor;
    /**
     * Each media method reads this field once into a local, so a concurrent setRtpChannel cannot
     * turn it null between the check and the call.
     */
    protected transient volatile RtpChannel rtp;
    protected volatile int state = STATE_IDLE;

    private final String username;
    private final String fromId;
    private final SipEntityRole role;
    private final int maxRedirections;
    private final Collection<Integer> tryAnotherProxyCodes;
    private final transient SMHolder smHolder;

    /**
     * Copy-on-write lists: the loops in onIncomingCall and remoteHangup iterate over a snapshot,
     * so listeners can be added or removed while they run.
     */
    private final transient List<NetworkListener> listeners = new CopyOnWriteArrayList<NetworkListener>();
    private final transient List<ChannelListener> channelListeners = new CopyOnWriteArrayList<ChannelListener>();

    // the current call
    private transient volatile String callId;
    private transient volatile Dialog dialog;
    /**
     * The server transaction of the inbound INVITE while it is unanswered. The ACK or cleanup sets
     * it back to null, so hangUp and CANCEL only answer an INVITE that is still pending.
     */
    private transient volatile ServerTransaction incomingTx;
    /**
     * Non-null only while an outbound dial is in progress. hangUp uses it to choose CANCEL over
     * BYE and to decide whether to clean up. cleanup does not clear it; only onDialConnected and
     * onDialFailed do.
     */
    private transient volatile DialData dialData;
    private transient volatile Sdp remoteSdp;
    private transient volatile String ani;
    private transient volatile String dnis;
    /**
     * The To tag picked when an inbound call arrives. It is passed to every response (180, 183,
     * the final one), so they all belong to the same dialog.
     */
    private transient volatile String localTag;
    /**
     * Holds the latch that onReferProgress counts down on a final NOTIFY. It is null outside a
     * transferCall wait, so a stray NOTIFY only records transferResult.
     */
    private final transient AtomicReference<CountDownLatch> transferWait = new AtomicReference<CountDownLatch>();
    /**
     * The last final code read from a NOTIFY sipfrag; transferCall sets it to -1 before each
     * REFER.
     */
    private transient volatile int transferResult;

    /**
     * @param role the proxies calls go through (null: straight to the destination)
     * @param tryAnotherProxyCodes final responses after which the call is tried through the next proxy
     */
    public JSipChannel(JSipImpl jsip, String username, String fromId, SipEntityRole role, int maxRedirections,
                       Collection<Integer> tryAnotherProxyCodes) throws Exception {
        this(jsip, username, fromId, role, maxRedirections, tryAnotherProxyCodes, null);
    }

    public JSipChannel(JSipImpl jsip, String username, String fromId, SipEntityRole role, int maxRedirections,
                       Collection<Integer> tryAnotherProxyCodes, SMHolder smHolder) throws Exception {
        this.jsip = jsip;
        // When jsip is null or has no executor, each task gets its own new thread named
        // "JSipChannel".
        this.executor = jsip != null && jsip.getExecutor() != null ? jsip.getExecutor() : new Executor() {
            @Override
            public void execute(Runnable r) {
                new Thread(r, "JSipChannel").start();
            }
        };
        this.username = username;
        this.fromId = fromId;
        this.role = role;
        this.maxRedirections = maxRedirections;
        // A null collection becomes an empty set, so isTryAnotherProxyCode simply answers false.
        this.tryAnotherProxyCodes = tryAnotherProxyCodes != null ? tryAnotherProxyCodes
                : Collections.<Integer>emptySet();
        this.smHolder = smHolder;
        log.debug("created " + this);
    }

    public String getUsername() {
        return username;
    }

    public String getFromId() {
        return fromId;
    }

    public SipEntityRole getRole() {
        return role;
    }

    public int getMaxRedirections() {
        return maxRedirections;
    }

    /**
     * For example, with codes {503, 408}, a 503 final response answers true and a 486 answers
     * false.
     */
    boolean isTryAnotherProxyCode(int code) {
        return tryAnotherProxyCodes.contains(code);
    }

    public JSipImpl getJSip() {
        return jsip;
    }

    public SMHolder getSMHolder() {
        return smHolder;
    }

    // ---------------------------------------------------------------- hooks of the ITSP channels

    /** Credentials for digest challenges; none for stations. */
    protected AuthData getAuthData() {
        return null;
    }

    /** Gives the channel back when a call it was handed could not be taken. */
    protected void releaseSelf() {
    }

    /**
     * Adds extra text inside the brackets of toString, after the call; the default adds nothing.
     */
    protected void appendAdditionalInfo(StringBuilder sb) {
    }

    /**
     * When this returns true and there is both an RTP channel and an offer, onIncomingCall sends a
     * 183 carrying the RTP channel's answer before it offers the call.
     */
    protected boolean getSendEarlyMediaForInboundCalls() {
        return false;
    }

    /**
     * When this returns true, onIncomingCall sends a 180 with localTag as soon as the call is
     * taken.
     */
    protected boolean getSendRingingForInboundCalls() {
        return true;
    }

    /** How long (ms) an inbound call waits before it is offered. */
    protected long getIntervalForInboundCalls() {
        return 0;
    }

    /** A channel to analyze the call on; null when the channel can't. */
    protected IvrChannel getIvrChannel() {
        return null;
    }

    protected IvrChannel getIvrChannelForRecording() {
        return null;
    }

    protected void releaseIvrChannel(IvrChannel chan) {
    }

    /** Variables an inbound INVITE carries for the application; none by default. */
    protected Map<String, String> doInboundAmpProcessing(Message msg) {
        return null;
    }

    /** The dial event of a final response that ended a call attempt. */
    protected int statusCodeToDialEvent(int statusCode) {
        // For example, a 486 maps to -4 and a 2xx maps to 0, per JSipImpl's table.
        return JSipImpl.statusCodeToDialEvent(statusCode);
    }

    // ---------------------------------------------------------------- listeners

    @Override
    public void addListener(NetworkListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    public void removeAllListeners() {
        listeners.clear();
    }

    /**
     * The loop runs over a snapshot of the copy-on-write list, so removing entries during it is
     * allowed. Entries are compared by identity; if listener is not in the list, every listener is
     * removed.
     */
    public void removeAllListenersExcept(NetworkListener listener) {
        for (NetworkListener l : listeners) {
            if (l != listener) {
                listeners.remove(l);
            }
        }
    }

    @Override
    public void addChannelListener(ChannelListener listener) {
        if (listener != null && !channelListeners.contains(listener)) {
            channelListeners.add(listener);
        }
    }

    @Override
    public void removeChannelListener(ChannelListener listener) {
        channelListeners.remove(listener);
    }

    /** Tells the dial listener the result on the pool: a dial event and a result cause. */
    protected void notifyDialListener(final DialOperationListener listener, final int dialEvent, final int cause) {
        // Runs on the executor so the caller is not blocked. Within the one task, onDialResult
        // always comes before onTransmissionEnded.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                listener.onDialResult(new CallData(dialEvent), new ResultCause(cause));
                listener.onTransmissionEnded();
            }
        });
    }

    // ---------------------------------------------------------------- dialing

    @Override
    public int dial(DialOperationListener listener, DialParams params) {
        // Asynchronous: the result reaches the listener later, so this always returns 0.
        new DialData(this, listener, params, false).dial();
        return 0;
    }

    /** Dials and waits for the result (at most the timeout and a minute). */
    @Override
    public CallData dial(String number, String ani, boolean analyze, int analyzeLevel, String callId, int timeoutMS) {
        final AtomicReference<CallData> result = new AtomicReference<CallData>();
        final CountDownLatch done = new CountDownLatch(1);
        // onDialResult stores the data; onTransmissionEnded or onNetworkError releases the wait.
        // Analyze results are ignored.
        DialOperationListener l = new DialOperationListener() {
            @Override
            public void onDialResult(CallData data, ResultCause cause) {
                result.set(data);
            }

            @Override
            public void onAnalyzeResult(com.syratec.telecom.AnalyzeType type, int dialEvent, String cid) {
            }

            @Override
            public void onTransmissionEnded() {
                done.countDown();
            }

            @Override
            public void onNetworkError() {
                done.countDown();
            }
        };
        new DialData(this, l, new DialParams(number, ani, analyze, analyzeLevel, callId, timeoutMS), false).dial();
        try {
            // A negative timeout counts as 0. For example, timeoutMS 30000 waits at most 90000 ms.
            done.await(Math.max(timeoutMS, 0) + 60000L, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller; the method then returns whatever result
            // was stored so far.
            Thread.currentThread().interrupt();
        }
        CallData data = result.get();
        // With no stored result (a timeout, a network error or an interrupt), the caller gets
        // CallData(-7).
        return data != null ? data : new CallData(-7);
    }

    /** A dial starts: the channel must be idle. */
    synchronized boolean startDial(DialData data, String sipCallId) {
        // Synchronized, like onIncomingCall's check and cleanup, so only one dial or incoming call
        // can move the channel off idle.
        if (state != STATE_IDLE) {
            return false;
        }
        state = STATE_DIALING;
        dialData = data;
        callId = sipCallId;
        // Registering the Call-ID lets JSipImpl route the call's in-dialog requests (BYE, NOTIFY,
        // re-INVITE) to onRequest.
        jsip.registerCall(sipCallId, this);
        return true;
    }

    /** Moves the call to a new Call-ID (a retry through another proxy or target). */
    void changeCallId(String sipCallId) {
        // The old Call-ID is unregistered first, so requests of the abandoned attempt no longer
        // reach this channel.
        jsip.unregisterCall(callId);
        callId = sipCallId;
        jsip.registerCall(sipCallId, this);
    }

    void onDialAlerting() {
        // Only a dialing channel moves to alerting; a provisional response that arrives later
        // leaves a connected channel as it is.
        if (state == STATE_DIALING) {
            state = STATE_ALERTING;
        }
    }

    /**
     * Clearing dialData means that a later hangUp sends BYE on the dialog, and its finally block
     * cleans up straight afterwards.
     */
    void onDialConnected(Dialog d, String remoteAni, String remoteDnis) {
        dialog = d;
        ani = remoteAni;
        dnis = remoteDnis;
        state = STATE_CONNECTED;
        dialData = null;
    }

    /**
     * cleanup unregisters the Call-ID and returns the channel to idle.
     */
    void onDialFailed() {
        dialData = null;
        cleanup();
    }

    // ---------------------------------------------------------------- incoming calls

    /**
     * A call JSipService gives this channel: rings (180) when the channel should, and offers the
     * call to the network listeners; when none takes it, it is refused (486 when one said BUSY,
     * 480 otherwise) and the channel released.
     *
     * @throws JSipException when the channel is in a call already (486)
     */
    public void onIncomingCall(String ani, String dnis, ServerTransaction uas, Sdp sdp, String group) throws Exception {
        Request req = uas.getRequest();
        // The check and the state change happen under the lock, so a concurrent startDial or a
        // second incoming call sees the channel as not idle.
        synchronized (this) {
            if (state != STATE_IDLE) {
                // The exception carries 486 for whoever handles the refusal.
                throw new JSipException("Channel " + this + " is busy", Response.BUSY_HERE);
            }
            state = STATE_ALERTING;
            incomingTx = uas;
            callId = JSipImpl.callIdOf(req);
            remoteSdp = sdp;
            this.ani = ani;
            this.dnis = dnis;
            localTag = JSipImpl.newTag();
        }
        // Registered before any response is sent, so a CANCEL or ACK for this Call-ID is routed to
        // onRequest.
        jsip.registerCall(callId, this);
        if (getSendRingingForInboundCalls()) {
            jsip.respond(uas, Response.RINGING, localTag, null, null);
        }
        if (getSendEarlyMediaForInboundCalls() && rtp != null && sdp != null) {
            Sdp answer = rtp.offer(callId, sdp);
            if (answer != null) {
                jsip.respond(uas, Response.SESSION_PROGRESS, localTag, "application/sdp", answer.toString());
            }
        }
        Map<String, String> vars = doInboundAmpProcessing(req);
        long delay = getIntervalForInboundCalls();
        if (delay > 0) {
            // Sleeps on the calling thread for the whole interval before the listeners are asked.
            Thread.sleep(delay);
        }

        NetworkEvent ev = new NetworkEvent(this, group, dnis, ani);
        ev.setVars(vars);
        IncomingCallAck ack = null;
        // Listeners are asked in order, and the first one that accepts ends the method. The call
        // then stays alerting until acceptIncomingCall answers it. ack keeps the last non-null
        // answer: BUSY from one listener and then null from the next still gives 486.
        for (NetworkListener l : listeners) {
            IncomingNotificationResult r = l.onIncomingCall(ev, new CallData(0));
            if (r != null) {
                ack = r.getCause();
                if (ack == IncomingCallAck.INCOMING_CALL_ACCEPTED) {
                    return;
                }
            }
        }
        log.info(this + ": incoming call from " + ani + " to " + dnis + " not accepted (" + ack + ")");
        // BUSY gives 486; any other refusal, or no answer at all, gives 480.
        jsip.respond(uas, ack == IncomingCallAck.BUSY ? Response.BUSY_HERE : Response.TEMPORARILY_UNAVAILABLE,
                     localTag, null, null);
        // The call is forgotten first, then the channel is handed back through releaseSelf.
        cleanup();
        releaseSelf();
    }

    /** Answers the incoming call (200 with the RTP channel's answer). */
    @Override
    public int acceptIncomingCall(Long participantId) {
        ServerTransaction uas = incomingTx;
        // Gives -1 when no inbound INVITE is pending or the call is no longer alerting (for
        // example, after a CANCEL).
        if (uas == null || state != STATE_ALERTING) {
            return -1;
        }
        String body = null;
        RtpChannel chan = rtp;
        if (chan != null && remoteSdp != null) {
            // The RTP channel answers the caller's offer; a null answer means the media can't be
            // agreed, so the caller gets 488 and the call is dropped.
            Sdp answer = chan.offer(callId, remoteSdp);
            if (answer == null) {
                jsip.respond(uas, Response.NOT_ACCEPTABLE_HERE, localTag, null, null);
                cleanup();
                return -1;
            }
            body = answer.toString();
        }
        // respond returns null when sending fails, and the call is then forgotten. With no RTP
        // channel or no remote SDP, the 200 has no body.
        if (jsip.respond(uas, Response.OK, localTag, body == null ? null : "application/sdp", body) == null) {
            cleanup();
            return -1;
        }
        dialog = uas.getDialog();
        // The call counts as connected as soon as the 200 is sent; the ACK arrives later in
        // onRequest.
        state = STATE_CONNECTED;
        return 0;
    }

    // ---------------------------------------------------------------- requests of the call

    @Override
    public void onRequest(RequestEvent event, ServerTransaction st) throws Exception {
        Request req = event.getRequest();
        String method = req.getMethod();
        if (Request.ACK.equals(method)) {
            // The ACK of the 200: clearing incomingTx stops hangUp and CANCEL from answering the
            // finished INVITE again.
            if (state == STATE_CONNECTED || state == STATE_ALERTING) {
                state = STATE_CONNECTED;
                incomingTx = null;
            }
        } else if (Request.BYE.equals(method)) {
            // The BYE gets its 200 before the listeners are told of the drop.
            jsip.respond(st, Response.OK);
            remoteHangup();
        } else if (Request.CANCEL.equals(method)) {
            // The CANCEL always gets its own 200. The INVITE is ended with 487 only while it is
            // still unanswered; a CANCEL that crosses the 200 changes nothing.
            jsip.respond(st, Response.OK);
            ServerTransaction uas = incomingTx;
            if (uas != null && state == STATE_ALERTING) {
                jsip.respond(uas, Response.REQUEST_TERMINATED, localTag, null, null);
                remoteHangup();
            }
        } else if (Request.INVITE.equals(method)) {
            // re-INVITE: answer with the RTP channel's view of the new offer
            Sdp offer = JSipImpl.getSdp(req);
            RtpChannel chan = rtp;
            Sdp answer = chan != null && offer != null ? chan.offer(callId, offer) : null;
            // An offer the RTP channel can't answer gets 488. A re-INVITE without SDP, or one
            // arriving when there is no RTP channel to answer, gets a 200 with no body.
            if (offer != null && answer == null) {
                jsip.respond(st, Response.NOT_ACCEPTABLE_HERE);
            } else {
                jsip.respond(st, Response.OK, null, answer == null ? null : "application/sdp",
                             answer == null ? null : answer.toString());
            }
        } else if (Request.NOTIFY.equals(method)) {
            // The NOTIFY is answered before its body is read, so a bad sipfrag never delays the
            // 200.
            jsip.respond(st, Response.OK);
            onReferProgress(req);
        } else if (Request.INFO.equals(method) || Request.OPTIONS.equals(method) || Request.UPDATE.equals(method)) {
            jsip.respond(st, Response.OK);
        } else {
            // Any other method in the call gets 405.
            jsip.respond(st, Response.METHOD_NOT_ALLOWED);
        }
    }

    private void remoteHangup() {
        // A second BYE or CANCEL finds the channel idle and does nothing.
        if (state == STATE_IDLE) {
            return;
        }
        state = STATE_DISCONNECTING;
        String a = ani;
        String d = dnis;
        cleanup();
        // Built after cleanup, so listeners see an idle channel; cleanup leaves ani and dnis as
        // they were.
        NetworkEvent ev = new NetworkEvent(this, d, a);
        for (NetworkListener l : listeners) {
            try {
                // A listener that throws is logged and the rest are still told.
                l.onCallDropped(ev, new CallData(-10));
            } catch (RuntimeException e) {
                log.warn(this + ": listener failed on call drop", e);
            }
        }
    }

    /** Forgets the call. */
    protected synchronized void cleanup() {
        // unregisterCall ignores a null Call-ID, so calling cleanup on an idle channel does no
        // harm.
        jsip.unregisterCall(callId);
        callId = null;
        dialog = null;
        incomingTx = null;
        remoteSdp = null;
        state = STATE_IDLE;
    }

    // ---------------------------------------------------------------- hang up and transfer

    @Override
    public int hangUp() {
        // The state is read once, so every branch below judges the same value.
        int st = state;
        try {
            DialData dd = dialData;
            // Cancelling leaves dialData set, so the finally block skips cleanup and leaves it to
            // the dial's end.
            if ((st == STATE_DIALING || st == STATE_ALERTING) && dd != null) {
                dd.cancel();
                return 0;
            }
            ServerTransaction uas = incomingTx;
            // An unanswered inbound call is refused with 480, and the finally block then forgets
            // it.
            if (st == STATE_ALERTING && uas != null) {
                jsip.respond(uas, Response.TEMPORARILY_UNAVAILABLE, localTag, null, null);
                return 0;
            }
            Dialog d = dialog;
            if (st == STATE_CONNECTED && d != null) {
                // The BYE is sent with no handler, so JSipImpl only logs its response at debug
                // level.
                state = STATE_DISCONNECTING;
                jsip.sendInDialog(d, d.createRequest(Request.BYE), null);
                return 0;
            }
            // Idle gives 0; any other state reaching here (for example, disconnecting) gives -1.
            return st == STATE_IDLE ? 0 : -1;
        } catch (Exception e) {
            log.warn(this + ": hang up failed: " + e.getMessage());
            return -1;
        } finally {
            // Runs whenever no dial is pending, including after an exception or an idle return, so
            // the channel always ends idle here.
            if (dialData == null) {
                cleanup();
            }
        }
    }

    /**
     * Transfers the connected call to toURI with REFER.
     *
     * @param referResponseTimeout how long (ms) to wait for the REFER to be taken
     * @param notifyTimeout how long (ms) then to wait for the NOTIFY that tells the outcome
     * @return the final SIP code of the transfer, or -1 when it failed or timed out
     */
    public int transferCall(String toURI, String fromURI, long referResponseTimeout, long notifyTimeout)
            throws Exception {
        Dialog d = dialog;
        if (d == null || state != STATE_CONNECTED) {
            throw new JSipException("No connected call to transfer on " + this);
        }
        Request refer = d.createRequest(Request.REFER);
        // Adds angle brackets when missing: sip:200@host becomes <sip:200@host>.
        refer.addHeader(jsip.createHeader("Refer-To", toURI.startsWith("<") ? toURI : "<" + toURI + ">"));
        if (fromURI != null) {
            refer.addHeader(jsip.createHeader("Referred-By", fromURI.startsWith("<") ? fromURI : "<" + fromURI + ">"));
        }
        final CountDownLatch accepted = new CountDownLatch(1);
        // A one-element array so the anonymous handler can pass the final code back.
        final int[] code = {-1};
        CountDownLatch notified = new CountDownLatch(1);
        // The latch is published before the REFER is sent, so even an early NOTIFY finds it.
        transferWait.set(notified);
        transferResult = -1;
        jsip.sendInDialog(d, refer, new JSipImpl.ClientHandler() {
            @Override
            public void onResponse(ResponseEvent event) {
                int c = event.getResponse().getStatusCode();
                // Provisional responses are ignored. A transaction timeout also releases the wait,
                // but code stays -1.
                if (c >= 200) {
                    code[0] = c;
                    accepted.countDown();
                }
            }

            @Override
            public void onTimeout(TimeoutEvent event) {
                accepted.countDown();
            }
        });
        // Gives -1 when no final response arrives within referResponseTimeout or the response is
        // not 2xx; a 202 passes.
        if (!accepted.await(referResponseTimeout, TimeUnit.MILLISECONDS) || code[0] < 200 || code[0] >= 300) {
            transferWait.set(null);
            return -1;
        }
        // The outcome of the wait is not checked: if no final NOTIFY comes within notifyTimeout,
        // transferResult is still -1.
        notified.await(notifyTimeout, TimeUnit.MILLISECONDS);
        transferWait.set(null);
        return transferResult;
    }

    /** A NOTIFY of the "refer" event: its sipfrag body tells how the transfer goes. */
    private void onReferProgress(Request notify) {
        byte[] raw = notify.getRawContent();
        if (raw == null) {
            return;
        }
        // Decoded with the platform's default charset.
        String frag = new String(raw).trim();
        if (!frag.startsWith("SIP/2.0 ")) {
            return;
        }
        int c;
        try {
            // Reads up to three characters after "SIP/2.0 ". For example, "SIP/2.0 200 OK" gives
            // 200, and "SIP/2.0 180 Ringing" gives 180, which the check below ignores.
            c = Integer.parseInt(frag.substring(8, Math.min(11, frag.length())).trim());
        } catch (NumberFormatException e) {
            return;
        }
        // Only final codes (200 and above) are stored and release the wait; the NOTIFY's event
        // type is not checked.
        if (c >= 200) {
            transferResult = c;
            CountDownLatch l = transferWait.get();
            if (l != null) {
                l.countDown();
            }
        }
    }

    // ---------------------------------------------------------------- NetworkInterfaceChannel

    @Override
    public String getANI() {
        return ani;
    }

    @Override
    public String getDNIS() {
        return dnis;
    }

    @Override
    public String getSipCallId() {
        return callId;
    }

    @Override
    public boolean hasConnection() {
        // True while dialing, alerting or connected.
        int st = state;
        return st != STATE_IDLE && st != STATE_DISCONNECTING;
    }

    // ---------------------------------------------------------------- SipChannel

    @Override
    public RtpChannel getRtpChannel() {
        return rtp;
    }

    @Override
    public void setRtpChannel(RtpChannel rtpChannel) {
        this.rtp = rtpChannel;
    }

    /** The RTP channel went down: the call can't go on. */
    @Override
    public void onChannelShutdown(ChannelShutdownState shutdownState) {
        // Hangs up only on END, and only while a call exists.
        if (shutdownState == ChannelShutdownState.END && hasConnection()) {
            hangUp();
        }
    }

    // ---------------------------------------------------------------- Channel

    @Override
    public int bridge(Channel bridgeTo) {
        RtpChannel chan = rtp;
        // Each bridge or break gives -1 when there is no RTP channel.
        return chan != null ? chan.bridge(bridgeTo) : -1;
    }

    @Override
    public int bridge(Channel bridgeTo, boolean duplexFlag) {
        RtpChannel chan = rtp;
        return chan != null ? chan.bridge(bridgeTo, duplexFlag) : -1;
    }

    @Override
    public int breakBridge(Channel breakFrom) {
        RtpChannel chan = rtp;
        return chan != null ? chan.breakBridge(breakFrom) : -1;
    }

    @Override
    public int breakBridge(Channel breakFrom, boolean duplexFlag) {
        RtpChannel chan = rtp;
        return chan != null ? chan.breakBridge(breakFrom, duplexFlag) : -1;
    }

    @Override
    public String getChannelName() {
        return username;
    }

    @Override
    public boolean isColocatedWith(Channel chan) {
        RtpChannel r = rtp;
        return r != null && r.isColocatedWith(chan);
    }

    @Override
    public int reset() {
        RtpChannel chan = rtp;
        // With no RTP channel there is nothing to reset, so this gives 0.
        return chan != null ? chan.reset() : 0;
    }

    @Override
    public int stop() {
        RtpChannel chan = rtp;
        if (chan != null) {
            chan.stop();
        }
        return 0;
    }

    @Override
    public void shutdown() {
        // The call is ended before channel listeners hear END.
        hangUp();
        for (ChannelListener l : channelListeners) {
            l.onChannelShutdown(ChannelShutdownState.END);
        }
    }

    @Override
    public void allocateResources(ChannelMode mode) {
    }

    @Override
    public void releaseResources() {
        // Clears only the network listeners; channel listeners stay.
        removeAllListeners();
    }

    @Override
    public int getBoardId() {
        RtpChannel chan = rtp;
        return chan == null ? -1 : chan.getBoardId();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        sb.append('[').append(getChannelName()).append(",state=").append(state);
        if (callId != null) {
            sb.append(",call=").append(callId);
        }
        appendAdditionalInfo(sb);
        return sb.append(']').toString();
    }

    /**
     * The INVITE client transaction of the dial in progress, or null when none is pending.
     */
    ClientTransaction currentInviteTx() {
        DialData d = dialData;
        return d == null ? null : d.getTransaction();
    }
}
