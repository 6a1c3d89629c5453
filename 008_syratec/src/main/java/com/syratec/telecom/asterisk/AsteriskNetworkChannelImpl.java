package com.syratec.telecom.asterisk;

import com.syratec.telecom.CallData;
import com.syratec.telecom.DialParams;
import com.syratec.telecom.NetworkEvent;
import com.syratec.telecom.NetworkInterfaceChannel;
import com.syratec.telecom.NetworkListener;
import com.syratec.telecom.ResultCause;
import com.syratec.telecom.asterisk.ami.AMIAction;
import com.syratec.telecom.asterisk.ami.AMIEvent;
import com.syratec.telecom.asterisk.ami.AMIResponse;
import com.syratec.telecom.asterisk.ami.AMITimeoutException;
import com.syratec.telecom.asterisk.ami.AMIUtils;
import com.syratec.telecom.interfaces.DialOperationListener;
import com.syratec.tx.Tx;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jboss.logging.Logger;

/**
 * Base of the Asterisk channels that place calls: the PSTN channels (over a gateway's trunk) and
 * the SIP stations (to an Asterisk SIP peer).
 * <p>
 * Outgoing calls are the emgr task "dial" (number, ani, timeout, callid and the fields of
 * {@link #dialRoute}); the manager's response names the new Asterisk channel ("channel"), and the
 * call then ends in an "emgranswer" event or in "emgrend". A call that ends after it was set up is
 * told to the network listeners as a dropped call with its call id.
 */
public abstract class AsteriskNetworkChannelImpl extends AsteriskChannelImpl implements NetworkInterfaceChannel {

    private static final Logger log = Logger.getLogger(AsteriskNetworkChannelImpl.class);

    /** Q.850 cause used when this side ends a call. */
    protected static final int CAUSE_NORMAL_CLEARING = 16;

    /**
     * Copy-on-write, so listeners can be added or removed while a drop or an incoming call is
     * being told to them.
     */
    protected final List<NetworkListener> listeners = new CopyOnWriteArrayList<NetworkListener>();

    protected volatile String ani;
    protected volatile String dnis;
    protected volatile String sipCallId;
    protected volatile boolean connected;
    /**
     * Set only while doDial waits, so answer and end events reach the waiting transaction instead
     * of the call state.
     */
    private volatile String dialUid;

    protected AsteriskNetworkChannelImpl(AsteriskService service, String name) {
        super(service, name);
    }

    /** The fields of the dial that say where Asterisk places the call. */
    protected abstract Map<String, String> dialRoute(DialParams p);

    /** The billing group whose net cause mapping gives the dial event of a failed call; null: the default. */
    protected String getBillingGroup() {
        return null;
    }

    // ---------------------------------------------------------------- events

    @Override
    public void onAnswerCall(AMIEvent e) {
        String uid = dialUid;
        // If a dial is waiting and its transaction takes the event, the dial sets connected.
        // Otherwise the answer marks the call connected directly.
        if (uid == null || !txMgr.notifyResponse(uid, e)) {
            connected = true;
        }
    }

    @Override
    public void onEndCall(String reason, String sipreason, Integer cause) {
        // Read before the base class handles the end.
        boolean hadCall = channelId != null;
        connected = false;
        String uid = dialUid;
        // a call still being dialled ends its dial; only a call already set up is dropped
        boolean dialing = uid != null && txMgr.notifyResponse(uid, Integer.valueOf(dialEventForEnd(reason, cause)));
        super.onEndCall(reason, sipreason, cause);
        if (hadCall && !dialing) {
            NetworkEvent ev = new NetworkEvent(this, getBillingGroup(), dnis, ani);
            CallData data = new CallData(-10);
            data.setCallID(sipCallId);
            for (NetworkListener l : listeners) {
                try {
                    l.onCallDropped(ev, data);
                } catch (RuntimeException ex) {
                    log.warn(getChannelName() + ": listener failed on call drop", ex);
                }
            }
        }
    }

    /**
     * The dial event of a call that ended before it was answered: from the Q.850 cause when the
     * far end gave one (with the billing group's mapping), else from Asterisk's dial status.
     */
    int dialEventForEnd(String reason, Integer cause) {
        // The far end's cause wins. If the billing group has no mapping and this throws, the
        // reason string is used instead.
        if (cause != null) {
            try {
                return service.dialEventByPstnNetCause(getBillingGroup(), cause);
            } catch (RuntimeException e) {
                log.debug(getChannelName() + ": no mapping for net cause " + cause + ": " + e);
            }
        }
        // Trimmed and upper-cased, so " busy " gives -4. A null or unknown reason gives -1.
        String r = reason == null ? "" : reason.trim().toUpperCase();
        if (r.equals("BUSY")) {
            return -4;
        }
        if (r.equals("NOANSWER") || r.equals("NO ANSWER")) {
            return -3;
        }
        if (r.equals("CONGESTION")) {
            return -9;
        }
        if (r.equals("CHANUNAVAIL")) {
            return -8;
        }
        return -1;
    }

    protected void endCall(String chanId) {
        // Only the current call is ended, so a repeated or stale hangup for an older channel does
        // nothing.
        if (chanId != null && chanId.equals(channelId)) {
            channelId = null;
            connected = false;
            service.onCallDropped(this, chanId);
        }
    }

    // ---------------------------------------------------------------- NetworkInterfaceChannel

    @Override
    public int acceptIncomingCall(Long participantId) {
        AMIEvent ev = runTask("answer", fields("participant", participantId), TASK_TIMEOUT);
        // A task that gives no event counts as -1. Only a non-negative code marks the call
        // connected.
        int rv = ev == null ? -1 : code(ev);
        if (rv >= 0) {
            connected = true;
        }
        return rv;
    }

    @Override
    public void addListener(NetworkListener listener) {
        // Null and duplicate listeners are ignored.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    @Override
    public int dial(final DialOperationListener listener, final DialParams params) {
        // Returns 0 at once. The result reaches the listener from the executor, and a null from
        // doDial becomes a hardware error.
        execute(new Runnable() {
            @Override
            public void run() {
                CallData data = doDial(params);
                listener.onDialResult(data, data == null ? ResultCause.hardwareError() : ResultCause.OK());
                listener.onTransmissionEnded();
            }
        });
        return 0;
    }

    @Override
    public CallData dial(String number, String ani, boolean analyze, int analyzeLevel, String callId, int timeoutMS) {
        CallData data = doDial(new DialParams(number, ani, analyze, analyzeLevel, callId, timeoutMS));
        // An emgr that could not be asked gives -7 to synchronous callers.
        return data == null ? new CallData(-7) : data;
    }

    /** Places the call and waits for it to be answered or to end; null when emgr could not be asked. */
    private CallData doDial(DialParams p) {
        // One call per channel at a time. A dial during a call gets -5, the same as a refused
        // dial.
        if (channelId != null) {
            log.warn(getChannelName() + ": dial while in call " + channelId);
            return new CallData(-5);
        }
        String uid = AMIUtils.getUniqueId("dial-");
        Tx tx = txMgr.getTxInstance(uid);
        Object result;
        // Set before the action is sent, so an answer or end arriving before waitResponse is
        // already routed to this transaction.
        dialUid = uid;
        try {
            synchronized (tx) {
                AMIAction a = new AMIAction("emgr");
                a.put("task", "dial");
                a.put("id", uid);
                a.put("number", p.getNumber());
                if (p.getAni() != null) {
                    a.put("ani", p.getAni());
                }
                a.put("timeout", String.valueOf(p.getTimeoutMS()));
                if (p.getCallId() != null) {
                    a.put("callid", p.getCallId());
                }
                for (Map.Entry<String, String> f : dialRoute(p).entrySet()) {
                    a.put(f.getKey(), f.getValue());
                }
                AMIResponse rsp;
                try {
                    rsp = service.sendAction(a, ACTION_TIMEOUT);
                } catch (IOException | AMITimeoutException e) {
                    // Every early return releases the transaction.
                    tx.release();
                    log.warn(getChannelName() + ": dial not sent: " + e.getMessage());
                    return null;
                }
                String chan = rsp.get("channel");
                if (!rsp.isSuccess() || chan == null) {
                    tx.release();
                    log.warn(getChannelName() + ": dial refused: " + rsp.get("message"));
                    return new CallData(-5);
                }
                channelId = chan;
                sipCallId = p.getCallId();
                this.ani = p.getAni();
                this.dnis = p.getNumber();
                service.onCallInitiated(this, chan);
                // The wait covers the dial timeout plus one action round. For example, 30000 ms
                // gives 30000 + ACTION_TIMEOUT. A timeout of 0 or less waits TASK_TIMEOUT.
                int wait = p.getTimeoutMS() > 0 ? p.getTimeoutMS() + ACTION_TIMEOUT : TASK_TIMEOUT;
                result = tx.waitResponse(wait);
            }
        } finally {
            // Cleared on every path, so later events are handled as events of an established call.
            dialUid = null;
        }

        CallData data;
        if (result instanceof AMIEvent) {
            AMIEvent ev = (AMIEvent) result;
            // emgranswer counts as 0. Any other event uses its own code, and connected is set only
            // for a non-negative one.
            int event = "emgranswer".equalsIgnoreCase(ev.getName()) ? 0 : code(ev);
            connected = event >= 0;
            data = new CallData(event);
        } else if (result instanceof Integer) {
            data = new CallData(((Integer) result).intValue());
        } else {
            // no answer in time
            hangUp();
            data = new CallData(-3);
        }
        // The caller's call id is set on every outcome, including failures.
        data.setCallID(p.getCallId());
        return data;
    }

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
        return sipCallId;
    }

    @Override
    public int hangUp() {
        String chan = channelId;
        if (chan == null) {
            return 0;
        }
        int rv = sendHangupAction(txMgr, service, chan, CAUSE_NORMAL_CLEARING);
        endCall(chan);
        // A failed hangup code is passed through, and any other result becomes 0. The local call
        // is ended either way.
        return rv < 0 ? rv : 0;
    }

    @Override
    public boolean hasConnection() {
        // True from the dial response on, so also while the call is still ringing.
        return channelId != null;
    }
}
