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
import com.syratec.telecom.asterisk.ami.AMIEvent;

import java.util.Map;

import org.jboss.logging.Logger;

/**
 * A PSTN channel of AsteriskService: a line of the simulator (made from the properties file) or a
 * channel of a gateway configured in the DB (gateway name, address, trunk and channel id).
 * <p>
 * Outgoing calls are dialled as the base class says, with the billing group ("group") and for
 * gateway channels the gateway and trunk. Incoming calls come from AsteriskService
 * ({@link #onIncomingCall}) and are offered to the network listeners.
 */
public class AsteriskPstnChannelImpl extends AsteriskNetworkChannelImpl implements PstnChannel {

    private static final Logger log = Logger.getLogger(AsteriskPstnChannelImpl.class);

    /** Q.850 causes used when this side ends a call. */
    private static final int CAUSE_USER_BUSY = 17;
    private static final int CAUSE_CALL_REJECTED = 21;

    private final String gatewayName;
    private final String gatewayHost;
    private final String gatewayIp;
    private final int trunkId;
    private final int id;

    private volatile String billingGroup;

    /** A simulator line from the properties file: no gateway, trunk -1. */
    public AsteriskPstnChannelImpl(AsteriskService service, String name) {
        // Simulator lines have no gateway fields, and trunk and id are -1.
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
            // Gateway details appear only for gateway channels.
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
        // The call state is set before the call is offered, so listeners see the ani and dnis of
        // this call.
        channelId = chanId;
        connected = false;
        ani = e.get("ani");
        dnis = e.get("dnis");
        sipCallId = e.get("callid");
        service.onCallInitiated(this, chanId);
        log.debug(getChannelName() + ": incoming call " + chanId + " " + ani + " -> " + dnis);

        // Offering runs on the executor, so slow listeners don't hold up the thread that delivered
        // the event.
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
        // Listeners are asked in order until one accepts, and later ones are not asked. Null
        // results are skipped, and ack keeps the last answer given.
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
        // BUSY hangs up with user busy. Any other outcome, including no listener or no answer,
        // hangs up with call rejected.
        sendHangupAction(txMgr, service, chanId, ack == IncomingCallAck.BUSY ? CAUSE_USER_BUSY : CAUSE_CALL_REJECTED);
        endCall(chanId);
        // A rejected call also gives the channel back to the service.
        service.releaseChannel(this);
    }

    // ---------------------------------------------------------------- NetworkInterfaceChannel

    @Override
    protected Map<String, String> dialRoute(DialParams p) {
        Map<String, String> route = fields("group", billingGroup);
        if (gatewayName != null) {
            // The gateway host name is used when known, else its IP address.
            route.put("gateway", gatewayHost != null ? gatewayHost : gatewayIp);
            route.put("trunk", String.valueOf(trunkId));
        }
        return route;
    }

    @Override
    public void removeAllListenersExcept(NetworkListener listener) {
        // Removing while iterating works because the copy-on-write iterator walks a snapshot.
        for (NetworkListener l : listeners) {
            if (l != listener) {
                listeners.remove(l);
            }
        }
    }

    @Override
    public boolean isFarEndConnected() {
        // True once the far end has answered, not merely while a call exists.
        return connected;
    }

    /** The media side of the call went down. */
    @Override
    public void onChannelShutdown(ChannelShutdownState shutdownState) {
        // Only logged; the PSTN call state is left unchanged.
        log.debug(getChannelName() + ": media channel shutdown " + shutdownState);
    }
}
