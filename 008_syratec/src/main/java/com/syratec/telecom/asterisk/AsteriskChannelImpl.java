package com.syratec.telecom.asterisk;

import com.syratec.inf.SecureValue;
import com.syratec.telecom.Channel;
import com.syratec.telecom.ChannelListener;
import com.syratec.telecom.ChannelRegistrar;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.GetDigitParams;
import com.syratec.telecom.PlayParams;
import com.syratec.telecom.RecordParams;
import com.syratec.telecom.RecordResultCause;
import com.syratec.telecom.RegisterChannel;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.Tone;
import com.syratec.telecom.VoiceChannel;
import com.syratec.telecom.asterisk.ami.AMIAction;
import com.syratec.telecom.asterisk.ami.AMIEvent;
import com.syratec.telecom.asterisk.ami.AMIResponse;
import com.syratec.telecom.asterisk.ami.AMITimeoutException;
import com.syratec.telecom.asterisk.ami.AMIUtils;
import com.syratec.telecom.interfaces.ChannelMode;
import com.syratec.telecom.interfaces.DigitOperationListener;
import com.syratec.telecom.interfaces.OperationListener;
import com.syratec.telecom.interfaces.PlayOperationListener;
import com.syratec.telecom.interfaces.RecordOperationListener;
import com.syratec.tx.Tx;
import com.syratec.tx.TxMgr;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import org.jboss.logging.Logger;

/**
 * Base of the channels that AsteriskService drives over the manager interface (AMI) of an
 * Asterisk server with the "emgr" media manager module.
 * <p>
 * Every operation on a call is an action "emgr" with the fields task, channel (the Asterisk
 * channel of the call) and id (unique per request). The manager's response only says the request
 * was taken; the result comes later as an "emgr" event with the same task and id, whose field
 * "code" is the result (0 or more: done, as a {@link ResultCause} code; below 0: failed) and whose
 * other fields carry the data of the task ("digits", "time", "length"). AsteriskService hands the
 * events of a channel in a call to {@link #onEvent}, which wakes the waiting request by its id.
 * <p>
 * The tasks are: play (file, maxdigits, termdigits), getdigits (maxdigits, maxsilence, maxtime,
 * termdigits), record (file, maxsilence, maxtime, termdigits), tone (freq1, freq2, level1, level2,
 * duration), tonestart (tones "f1+f2/ms,...", duration), tonestop, stop, reset, bridge and unbridge
 * (channel2, duplex), answer and hangup (cause). A request that cannot be sent, or whose call ends
 * first, is reported to the listener as a network error.
 */
public abstract class AsteriskChannelImpl implements RegisterChannel, VoiceChannel {

    private static final Logger log = Logger.getLogger(AsteriskChannelImpl.class);

    /** How long the manager has to take a request (ms). */
    protected static final int ACTION_TIMEOUT = 10000;

    /** How long a task that is not bounded by its parameters may take (ms). */
    protected static final int TASK_TIMEOUT = 60000;

    protected final AsteriskService service;
    protected final String name;
    protected final TxMgr txMgr;

    /** The Asterisk channel of the current call; null when there is no call. */
    protected volatile String channelId;

    private final List<ChannelListener> channelListeners = new CopyOnWriteArrayList<ChannelListener>();
    private volatile Executor executor;
    /**
     * -1 until the service sets a board id.
     */
    private volatile int boardId = -1;
    private volatile String registerGroup;
    private volatile boolean registered;

    protected AsteriskChannelImpl(AsteriskService service, String name) {
        this.service = service;
        this.name = name;
        // One TxMgr per channel, so request ids are matched only among this channel's own
        // requests.
        this.txMgr = new TxMgr(name + " TxMgr");
    }

    // ---------------------------------------------------------------- called by AsteriskService

    /** Operations report their results on this pool (on a thread of their own without one). */
    public void setupThreadPool(ThreadPoolExecutor pool) {
        // Volatile because the service may set it while operations are already running.
        this.executor = pool;
    }

    public void setBoardId(int boardId) {
        this.boardId = boardId;
    }

    /** The Asterisk channel to name in bridge and conference requests; null without a call. */
    public String getChannelIdForBridge() {
        return channelId;
    }

    /** A line about the channel for logs and the MBean views. */
    public String getInfo() {
        // E.g. "ch1 [board=0, group=g, registered=true, call=null]". Subclasses add their fields
        // before the closing bracket.
        StringBuilder sb = new StringBuilder();
        sb.append(name).append(" [board=").append(boardId).append(", group=").append(registerGroup)
          .append(", registered=").append(registered).append(", call=").append(channelId);
        appendInfo(sb);
        return sb.append(']').toString();
    }

    protected void appendInfo(StringBuilder sb) {
    }

    /** Releases every request of the channel with the response (null: the connection is gone). */
    public void notifyResponseAll(AMIResponse response) {
        txMgr.notifyResponseAll(response);
    }

    /** An emgr event of the channel's call: the result of the request with the event's id. */
    public void onEvent(String task, AMIEvent e) {
        String id = e.get("id");
        // An event with no id, or whose id has no waiting request (e.g. one that already timed
        // out), is only logged.
        if (id == null || !txMgr.notifyResponse(id, e)) {
            log.debug(name + ": emgr event " + task + " with no waiting request: " + e);
        }
    }

    /** A new call came in on the Asterisk channel chanId and was given to this channel. */
    public void onIncomingCall(String chanId, AMIEvent e) {
        // This base class takes no incoming calls. It hangs up with Q.850 cause 21 (call rejected)
        // and gives itself back to the service.
        log.warn(name + ": incoming call " + chanId + " not taken by this kind of channel, hanging up");
        sendHangupAction(txMgr, service, chanId, 21);
        service.releaseChannel(this);
    }

    /** The far end answered the call this channel made. */
    public void onAnswerCall(AMIEvent e) {
        log.debug(name + ": answered " + e);
    }

    /** The far end is ringing. */
    public void onRingingCall(AMIEvent e) {
        log.debug(name + ": ringing " + e);
    }

    /**
     * The call ended: reason is Asterisk's, sipreason the Reason header of the far end, cause the
     * Q.850 cause found in it (or null).
     */
    public void onEndCall(String reason, String sipreason, Integer cause) {
        // Cleared before the service is told and the waiting requests are released, so no new
        // request is sent to the ended call.
        String chan = channelId;
        channelId = null;
        // Only a call that was still set is reported, so a second end for the same call reports
        // nothing.
        if (chan != null) {
            service.onCallDropped(this, chan);
        }
        log.debug(name + ": call " + chan + " ended, reason=" + reason + ", sipreason=" + sipreason);
        // operations still running end with no result
        txMgr.notifyResponseAll(null);
    }

    /**
     * Hangs up the Asterisk channel chanId with the Q.850 cause and waits for emgr to confirm.
     *
     * @return the code of the hangup, or -1 when it could not be done
     */
    public static int sendHangupAction(TxMgr txMgr, AsteriskService service, String chanId, int cause) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("cause", String.valueOf(cause));
        // Waits at most ACTION_TIMEOUT for the hangup event as well as for the manager's response.
        AMIEvent ev = runTask(txMgr, service, chanId, "hangup", fields, ACTION_TIMEOUT);
        return code(ev);
    }

    // ---------------------------------------------------------------- requests

    /**
     * Sends the task for the Asterisk channel and waits for its emgr event.
     *
     * @param waitMs how long to wait for the event; 0 waits until it comes or the call ends
     * @return the event, or null when the request failed, timed out or the call ended
     */
    protected static AMIEvent runTask(TxMgr txMgr, AsteriskService service, String chanId, String task,
                                      Map<String, String> fields, long waitMs) {
        // Without a call there is nothing to address, so no request is sent.
        if (chanId == null) {
            return null;
        }
        // The id is unique per request; the emgr event carries it back, and onEvent wakes this tx
        // by it.
        String uid = AMIUtils.getUniqueId("emgr-");
        Tx tx = txMgr.getTxInstance(uid);
        synchronized (tx) {
            AMIAction a = action(task, chanId, fields);
            a.put("id", uid);
            AMIResponse rsp;
            try {
                rsp = service.sendAction(a, ACTION_TIMEOUT);
            } catch (IOException | AMITimeoutException e) {
                // A request that was not sent gets no event, so its tx is released here.
                tx.release();
                log.warn("emgr " + task + " on " + chanId + " not sent: " + e.getMessage());
                return null;
            }
            if (!rsp.isSuccess()) {
                // A refused request also gets no event; the manager's message field gives the
                // reason.
                tx.release();
                log.warn("emgr " + task + " on " + chanId + " refused: " + rsp.get("message"));
                return null;
            }
            // With waitMs 0 this waits until the event arrives or the call ends, when
            // notifyResponseAll(null) releases it.
            Object r = tx.waitResponse(waitMs);
            // Anything other than an event, such as the null given when the call ends or a
            // response, counts as failed.
            return r instanceof AMIEvent ? (AMIEvent) r : null;
        }
    }

    protected AMIEvent runTask(String task, Map<String, String> fields, long waitMs) {
        return runTask(txMgr, service, channelId, task, fields, waitMs);
    }

    /** Sends a task whose result is only the manager's response: 0 when taken, -1 otherwise. */
    protected int sendTask(String task, Map<String, String> fields) {
        // Read once, because the call may end on another thread between the check and the send.
        String chan = channelId;
        if (chan == null) {
            return -1;
        }
        try {
            AMIResponse rsp = service.sendAction(action(task, chan, fields), ACTION_TIMEOUT);
            return rsp.isSuccess() ? 0 : -1;
        } catch (IOException | AMITimeoutException e) {
            log.warn(name + ": emgr " + task + " not sent: " + e.getMessage());
            return -1;
        }
    }

    private static AMIAction action(String task, String chanId, Map<String, String> fields) {
        AMIAction a = new AMIAction("emgr");
        a.put("task", task);
        a.put("channel", chanId);
        // With null fields only task and channel are sent.
        if (fields != null) {
            for (Map.Entry<String, String> f : fields.entrySet()) {
                a.put(f.getKey(), f.getValue());
            }
        }
        return a;
    }

    /** The code of the event; -1 without one. */
    protected static int code(AMIEvent ev) {
        // A missing event or a missing code gives -1, which counts as failed.
        Integer c = ev == null ? null : ev.getAsInt("code");
        return c == null ? -1 : c.intValue();
    }

    protected static long longField(AMIEvent ev, String key) {
        // A missing field gives 0, e.g. a play event without "time".
        Integer v = ev.getAsInt(key);
        return v == null ? 0L : v.longValue();
    }

    protected static Map<String, String> fields(Object... kv) {
        Map<String, String> m = new LinkedHashMap<String, String>();
        // Pairs of key and value. A pair with a null value is dropped, and an odd last key is
        // ignored; e.g. fields("a", 1, "b", null, "c") gives {a=1}.
        for (int i = 0; i + 1 < kv.length; i += 2) {
            if (kv[i + 1] != null) {
                m.put(String.valueOf(kv[i]), String.valueOf(kv[i + 1]));
            }
        }
        return m;
    }

    protected static String digits(char[] d) {
        // null becomes an empty string, so the termdigits field is still sent.
        return d == null ? "" : new String(d);
    }

    protected void execute(Runnable r) {
        // Read once. Without a pool, each operation runs on a thread of its own.
        Executor ex = executor;
        if (ex != null) {
            ex.execute(r);
        } else {
            new Thread(r, name + " operation").start();
        }
    }

    // ---------------------------------------------------------------- VoiceChannel

    @Override
    public void play(final PlayOperationListener listener, final PlayParams params) {
        execute(new Runnable() {
            @Override
            public void run() {
                // Waits with no limit, because a play lasts as long as its file; the end of the
                // call still releases the wait.
                AMIEvent ev = runTask("play", fields("file", params.getFilename(), "maxdigits", params.getMaxDigits(),
                        "termdigits", digits(params.getTermDigits())), 0);
                if (ev == null) {
                    networkError(listener);
                    return;
                }
                // The result comes first, then onTransmissionEnded, in the same order networkError
                // uses.
                listener.onPlayResult(longField(ev, "time"), new ResultCause(code(ev)));
                listener.onTransmissionEnded();
            }
        });
    }

    @Override
    public void getDigits(final DigitOperationListener listener, final GetDigitParams params) {
        execute(new Runnable() {
            @Override
            public void run() {
                AMIEvent ev = runTask("getdigits", fields("maxdigits", params.getMaxDigits(),
                        "maxsilence", params.getMaxSilence(), "maxtime", params.getMaxTime(),
                        "termdigits", digits(params.getTermDigits())), 0);
                if (ev == null) {
                    networkError(listener);
                    return;
                }
                String d = ev.get("digits");
                // When the event has no digits field, the listener gets an empty string rather
                // than null.
                listener.onDigitResult(SecureValue.create(params.isSecure(), d == null ? "" : d),
                                       new ResultCause(code(ev)));
                listener.onTransmissionEnded();
            }
        });
    }

    @Override
    public void record(final RecordOperationListener listener, final RecordParams params) {
        execute(new Runnable() {
            @Override
            public void run() {
                AMIEvent ev = runTask("record", fields("file", params.getFilename(),
                        "maxsilence", params.getMaxSilence(), "maxtime", params.getMaxTime(),
                        "termdigits", digits(params.getTermDigits())), 0);
                if (ev == null) {
                    networkError(listener);
                    return;
                }
                // No second cause is passed. Length and time come from the event and are 0 when
                // absent.
                listener.onRecordResult(new RecordResultCause(code(ev), null, longField(ev, "length"),
                                                              longField(ev, "time"), params.getNASFile()));
                listener.onTransmissionEnded();
            }
        });
    }

    private void networkError(OperationListener listener) {
        // Every operation ends with exactly one onTransmissionEnded, whether it gave a result or
        // an error.
        listener.onNetworkError();
        listener.onTransmissionEnded();
    }

    @Override
    public int playTone(int freq1, int freq2, int dcb1, int dcb2, int duration) {
        // Waits for the tone's own duration plus TASK_TIMEOUT; e.g. a 500 ms tone waits up to
        // 60500 ms.
        AMIEvent ev = runTask("tone", fields("freq1", freq1, "freq2", freq2, "level1", dcb1, "level2", dcb2,
                "duration", duration), (long) duration + TASK_TIMEOUT);
        return ev == null ? -1 : code(ev);
    }

    @Override
    public int playTone(Tone tone, boolean toInternalSide) {
        // Plays both frequencies at level 0 for the tone's duration.
        return playTone(tone.frequency1, tone.frequency2, 0, 0, tone.duration);
    }

    @Override
    public int startPlayingTone(List<Tone> tones, boolean toInternalSide, long duration) {
        // The tones are sent as "f1+f2/ms" joined by commas, e.g. "440+480/2000,0+0/4000".
        StringBuilder sb = new StringBuilder();
        for (Tone t : tones) {
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(t.frequency1).append('+').append(t.frequency2).append('/').append(t.duration);
        }
        // Only the manager's response is awaited; no emgr event is waited for.
        return sendTask("tonestart", fields("tones", sb, "duration", duration));
    }

    @Override
    public int stopPlayingTone() {
        return sendTask("tonestop", null);
    }

    // ---------------------------------------------------------------- Channel

    @Override
    public int bridge(Channel bridgeTo) {
        return bridge(bridgeTo, true);
    }

    @Override
    public int bridge(Channel bridgeTo, boolean duplexFlag) {
        // Both channels need a call. null means the other is not an Asterisk channel or has no
        // call.
        String other = otherChannelId(bridgeTo);
        if (other == null) {
            return -1;
        }
        // duplexFlag is sent as 1 or 0; the bridge waits up to TASK_TIMEOUT for its event.
        AMIEvent ev = runTask("bridge", fields("channel2", other, "duplex", duplexFlag ? 1 : 0), TASK_TIMEOUT);
        return ev == null ? -1 : code(ev);
    }

    @Override
    public int breakBridge(Channel breakFrom) {
        return breakBridge(breakFrom, true);
    }

    @Override
    public int breakBridge(Channel breakFrom, boolean duplexFlag) {
        String other = otherChannelId(breakFrom);
        if (other == null) {
            return -1;
        }
        AMIEvent ev = runTask("unbridge", fields("channel2", other, "duplex", duplexFlag ? 1 : 0), TASK_TIMEOUT);
        return ev == null ? -1 : code(ev);
    }

    private String otherChannelId(Channel ch) {
        // Only Asterisk channels can be bridged; any other channel is refused with a warning and
        // -1.
        if (!(ch instanceof AsteriskChannelImpl)) {
            log.warn(name + ": can't bridge with " + ch + ": not an Asterisk channel");
            return null;
        }
        return ((AsteriskChannelImpl) ch).getChannelIdForBridge();
    }

    @Override
    public String getChannelName() {
        return name;
    }

    @Override
    public boolean isColocatedWith(Channel chan) {
        // Colocated means driven by the very same AsteriskService object.
        return chan instanceof AsteriskChannelImpl && ((AsteriskChannelImpl) chan).service == service;
    }

    @Override
    public int reset() {
        // Without a call there is nothing to reset or stop, so the result is 0, success.
        return channelId == null ? 0 : sendTask("reset", null);
    }

    @Override
    public int stop() {
        return channelId == null ? 0 : sendTask("stop", null);
    }

    /** Hangs up the call, if any, and tells the listeners the channel is down. */
    @Override
    public void shutdown() {
        // START goes out before the hangup and END after it, even when there is no call.
        fireShutdown(ChannelShutdownState.START);
        String chan = channelId;
        if (chan != null) {
            // Q.850 cause 16 (normal clearing). The call is then ended locally as well, so waiting
            // operations are released and the service is told.
            sendHangupAction(txMgr, service, chan, 16);
            onEndCall("shutdown", null, null);
        }
        fireShutdown(ChannelShutdownState.END);
    }

    protected void fireShutdown(ChannelShutdownState state) {
        for (ChannelListener l : channelListeners) {
            try {
                // A listener that throws is logged, and the remaining listeners are still told.
                l.onChannelShutdown(state);
            } catch (RuntimeException e) {
                log.warn(name + ": listener failed on shutdown", e);
            }
        }
    }

    @Override
    public void allocateResources(ChannelMode mode) {
    }

    @Override
    public void releaseResources() {
        // Resets the call's running tasks if there is a call; the call itself is not hung up.
        reset();
    }

    @Override
    public void addChannelListener(ChannelListener listener) {
        // null and duplicate listeners are ignored, so each listener is told once.
        if (listener != null && !channelListeners.contains(listener)) {
            channelListeners.add(listener);
        }
    }

    @Override
    public void removeChannelListener(ChannelListener listener) {
        channelListeners.remove(listener);
    }

    @Override
    public int getBoardId() {
        return boardId;
    }

    // ---------------------------------------------------------------- RegisterChannel

    @Override
    public String getRegisterGroup() {
        return registerGroup;
    }

    /** The channels are known to the registrar by themselves; they have no id of their own. */
    @Override
    public Long getRegisterId() {
        return null;
    }

    @Override
    public void register(ChannelRegistrar registrar, String regGroup) {
        // The group is kept even when registration fails, so getInfo shows the group that was
        // tried.
        this.registerGroup = regGroup;
        try {
            doRegister(regGroup);
            // Set only after doRegister returns without an exception.
            registered = true;
        } catch (Exception e) {
            log.warn(name + ": can't register in group " + regGroup + ": " + e.getMessage(), e);
        }
    }

    @Override
    public void unregister(ChannelRegistrar registrar) {
        try {
            doUnregister();
        } catch (Exception e) {
            log.warn(name + ": can't unregister: " + e.getMessage(), e);
        }
        // Cleared even when doUnregister fails.
        registered = false;
    }

    public boolean isRegistered() {
        return registered;
    }

    protected abstract void doRegister(String regGroup) throws Exception;

    protected abstract void doUnregister() throws Exception;

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + name + (channelId == null ? "" : ", " + channelId) + "]";
    }
}
