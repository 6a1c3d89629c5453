package com.syratec.telecom.asterisk;

import com.syratec.telecom.CallData;
import com.syratec.telecom.ChannelRegistrar;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.DialParams;
import com.syratec.telecom.IncomingCallAck;
import com.syratec.telecom.IncomingNotificationResult;
import com.syratec.telecom.NetworkEvent;
import com.syratec.telecom.NetworkListener;
import com.syratec.telecom.PstnChannel;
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
import java.util.concurrent.CopyOnWriteArrayList;

import org.jboss.logging.Logger;

/**
 * A PSTN channel of AsteriskService: a line of the simulator (made from the properties file) or a
 * channel of a gateway configured in the DB (gateway name, address, trunk and channel id).
 * <p>
 * Outgoing calls are the emgr task "dial" (number, ani, timeout, group, callid, and for gateway
 * channels gateway and trunk); the manager's response names the new Asterisk channel ("channel"),
 * and the call then ends in an "emgranswer" event or in "emgrend". Incoming calls come from
 * AsteriskService ({@link #onIncomingCall}) and are offered to the network listeners.
 */
public class AsteriskPstnChannelImpl extends AsteriskChannelImpl implements PstnChannel {

    private static final Logger log = Logger.getLogger(AsteriskPstnChannelImpl.class);

    /** Q.850 causes used when this side ends a call. */
    private static final int CAUSE_NORMAL_CLEARING = 16;
    private static final int CAUSE_USER_BUSY = 17;
    private static final int CAUSE_CALL_REJECTED = 21;

    private final String gatewayName;
    private final String gatewayHost;
    private final String gatewayIp;
    private final int trunkId;
    private final int id;

    private volatile String billingGroup;
    private final List<NetworkListener> listeners = new CopyOnWriteArrayList<NetworkListener>();

    private volatile String ani;
    private volatile String dnis;
    private volatile String sipCallId;
    private volatile boolean connected;
    private volatile String dialUid;

    /** A simulator line from the properties file: no gateway, trunk -1. */
    public AsteriskPstnChannelImpl(AsteriskService service, String name) {
        this(service, name, null, null, null, -1, null, -1);
    }

    public AsteriskPstnChannelImpl(AsteriskService service, String name, String gatewayName, String gatewayHost,
                                   String gatewayIp, int trunkId, String regGroup, int id) {
        super(service, name);
        this.gatewayName = gatewayName;
        this.gatewayHost = gatewayHost;
        this.gatewayIp = gatewayIp;
        this.trunkId = trunkId;
        this.id = id;
    }

    public void setBillingGroup(String billingGroup) {
        this.billingGroup = billingGroup;
    }

    @Override
    public String getBillingGroup() {
        return billingGroup;
    }

    public String getGatewayName() {
        return gatewayName;
    }

    /** The trunk of the gateway; -1 for a simulator line. */
    public int getTrunkId() {
        return trunkId;
    }

    /** The DB channel id; -1 for a simulator line. */
    public int getId() {
        return id;
    }

    @Override
    protected void appendInfo(StringBuilder sb) {
        sb.append(", billing=").append(billingGroup);
        if (gatewayName != null) {
            sb.append(", gw=").append(gatewayName).append(", trunk=").append(trunkId).append(", id=").append(id);
        }
        if (channelId != null) {
            sb.append(", ").append(ani).append(" -> ").append(dnis).append(connected ? " connected" : "");
        }
    }

    @Override
    protected void doRegister(String regGroup) throws Exception {
        ChannelRegistrar.registerPstnChannel(this, regGroup);
    }

    @Override
    protected void doUnregister() throws Exception {
        ChannelRegistrar.unregisterPstnChannel(this);
    }

    // ---------------------------------------------------------------- events

    @Override
    public void onIncomingCall(String chanId, AMIEvent e) {
        channelId = chanId;
        connected = false;
        ani = e.get("ani");
        dnis = e.get("dnis");
        sipCallId = e.get("callid");
        service.onCallInitiated(this, chanId);
        log.debug(getChannelName() + ": incoming call " + chanId + " " + ani + " -> " + dnis);

        execute(new Runnable() {
            @Override
            public void run() {
                offerIncomingCall(chanId);
            }
        });
    }

    private void offerIncomingCall(String chanId) {
        NetworkEvent ev = new NetworkEvent(this, billingGroup, dnis, ani);
        IncomingCallAck ack = null;
        for (NetworkListener l : listeners) {
            try {
                IncomingNotificationResult r = l.onIncomingCall(ev, new CallData(0));
                if (r != null) {
                    ack = r.getCause();
                    if (ack == IncomingCallAck.INCOMING_CALL_ACCEPTED) {
                        return;
                    }
                }
            } catch (RuntimeException ex) {
                log.warn(getChannelName() + ": listener failed on incoming call", ex);
            }
        }
        log.info(getChannelName() + ": incoming call " + chanId + " not accepted (" + ack + "), hanging up");
        sendHangupAction(txMgr, service, chanId, ack == IncomingCallAck.BUSY ? CAUSE_USER_BUSY : CAUSE_CALL_REJECTED);
        endCall(chanId);
        service.releaseChannel(this);
    }

    @Override
    public void onAnswerCall(AMIEvent e) {
        String uid = dialUid;
        if (uid == null || !txMgr.notifyResponse(uid, e)) {
            connected = true;
        }
    }

    @Override
    public void onEndCall(String reason, String sipreason, Integer cause) {
        boolean hadCall = channelId != null;
        connected = false;
        String uid = dialUid;
        if (uid != null && txMgr.notifyResponse(uid, Integer.valueOf(dialEventForEnd(reason, cause)))) {
            super.onEndCall(reason, sipreason, cause);
            return;
        }
        super.onEndCall(reason, sipreason, cause);
        if (hadCall) {
            NetworkEvent ev = new NetworkEvent(this, billingGroup, dnis, ani);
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
        if (cause != null) {
            try {
                return service.dialEventByPstnNetCause(billingGroup, cause);
            } catch (RuntimeException e) {
                log.debug(getChannelName() + ": no mapping for net cause " + cause + ": " + e);
            }
        }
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

    private void endCall(String chanId) {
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
        int rv = ev == null ? -1 : code(ev);
        if (rv >= 0) {
            connected = true;
        }
        return rv;
    }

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

    @Override
    public void removeAllListenersExcept(NetworkListener listener) {
        for (NetworkListener l : listeners) {
            if (l != listener) {
                listeners.remove(l);
            }
        }
    }

    @Override
    public int dial(final DialOperationListener listener, final DialParams params) {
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
        return data == null ? new CallData(-7) : data;
    }

    /** Places the call and waits for it to be answered or to end; null when emgr could not be asked. */
    private CallData doDial(DialParams p) {
        if (channelId != null) {
            log.warn(getChannelName() + ": dial while in call " + channelId);
            return new CallData(-5);
        }
        String uid = AMIUtils.getUniqueId("dial-");
        Tx tx = txMgr.getTxInstance(uid);
        Object result;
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
                if (billingGroup != null) {
                    a.put("group", billingGroup);
                }
                if (p.getCallId() != null) {
                    a.put("callid", p.getCallId());
                }
                if (gatewayName != null) {
                    a.put("gateway", gatewayHost != null ? gatewayHost : gatewayIp);
                    a.put("trunk", String.valueOf(trunkId));
                }
                AMIResponse rsp;
                try {
                    rsp = service.sendAction(a, ACTION_TIMEOUT);
                } catch (IOException | AMITimeoutException e) {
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
                int wait = p.getTimeoutMS() > 0 ? p.getTimeoutMS() + ACTION_TIMEOUT : TASK_TIMEOUT;
                result = tx.waitResponse(wait);
            }
        } finally {
            dialUid = null;
        }

        CallData data;
        if (result instanceof AMIEvent) {
            AMIEvent ev = (AMIEvent) result;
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
        return rv < 0 ? rv : 0;
    }

    @Override
    public boolean hasConnection() {
        return channelId != null;
    }

    @Override
    public boolean isFarEndConnected() {
        return connected;
    }

    /** The media side of the call went down. */
    @Override
    public void onChannelShutdown(ChannelShutdownState shutdownState) {
        log.debug(getChannelName() + ": media channel shutdown " + shutdownState);
    }
}
