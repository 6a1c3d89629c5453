/*
 * Represents one participant of a call built from a connection request, and carries out the media
 * operations the schema asks for. rx lists the legs that transmit into this one: a single
 * transmitter gives a direct one-way bridge, while more than one, or a forced case, calls for a
 * conference. Every bridge, replacer channel and conference membership that is set up pushes an
 * undo action onto bridgeBreakers. breakBridges runs those actions newest first, so teardown
 * reverses setup. The leg also listens on its network channel and passes dropped calls to the
 * call.
 */
package com.syratec.cc.app;

import com.syratec.cc.app.ChannelDuplexMode.BridgeType;
import com.syratec.telecom.CallData;
import com.syratec.telecom.ChannelShutdownState;
import com.syratec.telecom.ConferenceChannel.ConfereeRole;
import com.syratec.telecom.IncomingCallAck;
import com.syratec.telecom.IncomingNotificationResult;
import com.syratec.telecom.MediaChannel;
import com.syratec.telecom.NetworkEvent;
import com.syratec.telecom.NetworkInterfaceChannel;
import com.syratec.telecom.NetworkListener;
import com.syratec.telecom.SipChannel;
import com.syratec.telecom.VoiceChannel;
import com.syratec.telecom.interfaces.ChannelMode;
import com.syratec.telecom.interfaces.ConferenceServiceApp;
import com.syratec.telecom.interfaces.TelecomException;
import com.syratec.telecom.registration.PriorityNetworkSubscription;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicLong;

import org.jboss.logging.Logger;

public class AppTLeg implements NetworkListener {

    /**
     * Shared by all legs so each leg gets a distinct, increasing id for its log label.
     */
    private static final AtomicLong legsCounter = new AtomicLong(0);
    private final long tLegId = legsCounter.incrementAndGet();
    // Legs which transmits stream into leg
    LinkedList<AppTLeg> rx = new LinkedList<AppTLeg>();
    // List of bridge removers
    LinkedList<Runnable> bridgeBreakers = new LinkedList<Runnable>();
    ConferenceServiceApp confSrv;

    @Override
    public String toString() {
        return "TL#" + tLegId + ":<" + channelName + ", " + getMode() + "_" + getRole() + ", " + tCall + ", " + req.getLabel() + ">";
    }

    public void onBridge(boolean bridge) {
        if (bridge) {
            bridge();
        } else {
            breakBridges();
        }
    }

    /**
     * For example, forced with one transmitter whose pair type is DPLX gives true; two
     * transmitters give true whatever their type; forced with one RX transmitter gives false.
     */
    protected boolean isConfNeeded() {
        return (forceConference && rx.size() == 1 && AppTCallSchema.getBridgeType(this, rx.get(0)).equals(BridgeType.DPLX)) || rx.size() > 1;
    }

    final AppTCall tCall;
    /**
     * DSP channel standing in for this leg inside a conference; getChannelForConf sets it, and the
     * undo action registered there releases it.
     */
    MediaChannel replacer = null;
    // label for logs
    final Object channelName;

    /**
     * A leg that still has transmitters or conference membership is reported and its channel
     * reset; network listening ends in every case.
     */
    public void release() {
        if (!rx.isEmpty() || confId >= 0) {
            tCall.error("Releasing active leg:" + this + rx + confId, null);
            getVoiceChannel().reset();
        }
        unsubscribeFromNetworkEvents();
    }

    public ChannelDuplexMode getMode() {
        return req.getMode();
    }

    public VoiceChannel getVoiceChannel() {
        return req.getVoiceChannel();
    }

    /**
     * Registers a transmitter without bridging anything; the return says whether the leg now needs
     * a conference. The same leg is not filtered out if added twice.
     */
    protected boolean addInactiveTransmitter(AppTLeg transmitter) {
        rx.add(transmitter);
        return isConfNeeded();
    }

    /**
     * Runs and drops each undo action in list order; since actions are added at the front, the
     * newest setup is undone first.
     */
    protected void breakBridges() {
        Iterator<Runnable> it = bridgeBreakers.iterator();
        while (it.hasNext()) {
            it.next().run();
            it.remove();
        }
    }

    /**
     * Bridges chan1 into chan2, both ways when duplex, and registers the undo only after the
     * bridge succeeds. In the undo, -2 is only logged; any other negative result is reported and
     * chan2 is reset.
     */
    public void bridge(final VoiceChannel chan1, final VoiceChannel chan2, final boolean duplex) throws TelecomException {
        if (chan1.bridge(chan2, duplex) < 0) {
            throw new TelecomException("Could not bridge");
        }
        bridgeBreakers.addFirst(new Runnable() {

            @Override
            public void run() {
                int result = chan1.breakBridge(chan2, duplex);
                if (result < 0) {
                    if (result == -2) {
                        log.debug("Seems unassigned");
                    } else {
                        tCall.error("telecom error: " + result + " " + AppTLeg.this, null);
                        chan2.reset();
                    }
                }
            }
        });
    }

    /**
     * Does nothing without a transmitter or while undo actions exist, so a second call on a
     * bridged leg is a no-op. Several transmitters cannot be served by one bridge and are reported
     * instead.
     */
    protected void bridge() {
        if (rx.isEmpty() || !bridgeBreakers.isEmpty()) {
            return;
        }
        if (rx.size() != 1) {
            tCall.error("bridge error:" + this, null);
            return;
        }
        // One-way, from the transmitter's channel into this leg's channel.
        try {
            bridge(rx.getFirst().getVoiceChannel(), getVoiceChannel(), false);
        } catch (TelecomException ex) {
            tCall.error(ex.getMessage(), null);
        }
    }

    /**
     * With null, the leg's own channel joins the conference. Otherwise a DSP channel is taken from
     * the call and its release is registered first, then the bridge between the leg and the
     * replacer, duplex for DPLX and one-way otherwise. Undo therefore breaks the bridge before
     * releasing the channel. If the bridge throws, the release is already registered, so
     * breakBridges in the caller returns the channel.
     */
    private VoiceChannel getChannelForConf(BridgeType replacerBridge) throws TelecomException {
        if (replacerBridge == null) {
            return getVoiceChannel();

        }
        replacer = tCall.getMediaChannel(ChannelMode.DSP);
        if (replacer == null) {
            throw new TelecomException("Could not get IVR for replacer");
        }
        bridgeBreakers.addFirst(new Runnable() {

            @Override
            public void run() {
                if (replacer != null) {
                    tCall.releaseIvrChannel(replacer);
                    replacer = null;
                }
            }
        });
        bridge(getVoiceChannel(), replacer, replacerBridge.equals(BridgeType.DPLX));
        return replacer;
    }
    /**
     * Conference this leg belongs to, or -1; set on joining or creating, and cleared by the undo
     * actions.
     */
    int confId = -1;

    /**
     * The id is stored and the undo registered only after the service accepts the channel. The
     * undo clears the id before removing, so the leg reads as outside the conference even when
     * removal fails.
     */
    void addToConference(final int conferenceId, final VoiceChannel chan) throws TelecomException {
        if (confSrv.addToConference(conferenceId, chan, this.getEffectiveRole()) < 0) {
            throw new TelecomException("Could not add to conference");
        }
        this.confId = conferenceId;
        bridgeBreakers.addFirst(new Runnable() {

            @Override
            public void run() {
                confId = -1;
                int result = confSrv.removeFromConference(conferenceId, chan);
                if (result < 0) {

                    if (result == -2) {
                        log.debug("Remove from conference: " + result);
                    } else {
                        chan.reset();
                    }
                }
            }
        });
    }
    private boolean forceConference = false;

    /**
     * Entering a conference always clears the forced-conference flag. A leg already in a
     * conference returns at once and reports only when the ids differ. Joining with bridges still
     * active is refused. On failure the partial setup, such as a replacer, is undone.
     */
    protected void jumpToConference(int newConfId, BridgeType replacerBridge) {
        forceConference = false;
        if (confId >= 0) {
            if (confId != newConfId) {
                tCall.error("Conf error: " + this + newConfId + " " + confId, null);

            }
            return;
        }
        if (!bridgeBreakers.isEmpty()) {
            tCall.error("Add to conference with active bridges", null);
            return;
        }
        try {
            addToConference(newConfId, getChannelForConf(replacerBridge));
        } catch (TelecomException ex) {
            breakBridges();
            tCall.error(ex.getMessage(), null);
        }
    }

    /**
     * Same result handling as the undo in addToConference: -2 is only logged, and any other
     * negative result resets the channel.
     */
    void removeFromConference(int conferenceId, VoiceChannel chan) {
        confId = -1;
        int result = confSrv.removeFromConference(conferenceId, chan);
        if (result < 0) {
            if (result == -2) {
                log.debug("Remove from conference: " + result);
            } else {
                chan.reset();
            }
        }
    }

    /**
     * Creates a conference on the given board with this leg's channel as first member. TRANSMIT
     * legs and legs holding bridges give -1, so the schema moves on to the next leg. A failed
     * creation leaves confId at -1 and returns it.
     */
    protected int createConference(int bordId) {
        if (!bridgeBreakers.isEmpty()) {
            tCall.error("Add to conference with active bridges", null);
            return -1;
        }
        if (getMode() == ChannelDuplexMode.TRANSMIT) {
            return -1;
        }
        if (confId < 0) {

            final VoiceChannel chan = getVoiceChannel();
            final int conferenceId = confSrv.createConference(bordId, getVoiceChannel(), getEffectiveRole(), "", false);
            if (conferenceId >= 0) {
                confId = conferenceId;
                bridgeBreakers.addFirst(new Runnable() {

                    @Override
                    public void run() {
                        removeFromConference(conferenceId, chan);
                    }
                });
            }
            return confId;
        }
        // Reached only when the leg is already in a conference; the result is whatever tCall.error
        // returns for the given -1.
        return tCall.error("Already in conf:" + confId, -1);
    }
    // logical or non-logical role is used
    private ConfereeRole effectiveRole = null;
    private final AppConnectionRequest req;

    /**
     * Overrides the requested role for conference membership; the schema uses it to demote extra
     * pupils and coaches.
     */
    public void setEffectiveRole(ConfereeRole effectiveRole) {
        this.effectiveRole = effectiveRole;
    }

    /**
     * Falls back to the requested role while no override is set.
     */
    private ConfereeRole getEffectiveRole() {
        if (effectiveRole == null) {
            return req.getRole();
        }
        return effectiveRole;
    }

    /**
     * Subscribes to network events at once, so the leg keeps listening until release is called.
     * The channel label is computed on each toString, so it shows the request's channel at log
     * time.
     */
    public AppTLeg(AppTCall tCall, final AppConnectionRequest req, ConferenceServiceApp confSrv) {
        this.req = req;
        this.tCall = tCall;
        this.confSrv = confSrv;
        subscribeForNetworkEvents();

        // SIP channels also show the name of their RTP channel.
        if (req.getVoiceChannel() instanceof SipChannel) {
            final SipChannel sip = (SipChannel) req.getVoiceChannel();
            channelName = new Object() {
                @Override
                public String toString() {
                    return req.getVoiceChannel().getChannelName() + ", rtp=" + sip.getRtpChannel().getChannelName();
                }
            };

        } else {
            // Prints NULL when the request has no voice channel.
            channelName =
                    new Object() {
                        @Override
                        public String toString() {
                            VoiceChannel channel = req.getVoiceChannel();
                            return channel != null ? channel.getChannelName() : "NULL";
                        }
                    };
        }
    }

    /**
     * Called on every leg in the schema for each removed leg, including the removed leg itself,
     * which drops all its setup and transmitters. Another leg that loses its last transmitter
     * while bridged outside a conference drops its bridges. The return tells whether this leg
     * still needs a conference.
     */
    public boolean onLegRemoved(AppTLeg remLeg) {
        if (this.equals(remLeg)) {
            this.breakBridges();
            rx.clear();
            return false;
        }
        if (rx.remove(remLeg) && rx.isEmpty() && confId < 0 && !bridgeBreakers.isEmpty()) {
            breakBridges();
        }
        return isConfNeeded();
    }

    public ConfereeRole getRole() {
        return req.getRole();
    }

    /**
     * Priority subscriptions take a single dropped-call listener; other channels take this leg as
     * a general listener, and unsubscribeFromNetworkEvents makes the same choice.
     */
    private void subscribeForNetworkEvents() {
        NetworkInterfaceChannel networkChannel = req.getNetworkChannel();
        if (networkChannel != null) {
            if (networkChannel instanceof PriorityNetworkSubscription) {
                ((PriorityNetworkSubscription) networkChannel).setPriorityDroppedListener(this);
            } else {
                networkChannel.addListener(this);
            }
        }
    }

    private void unsubscribeFromNetworkEvents() {
        NetworkInterfaceChannel networkChannel = req.getNetworkChannel();
        if (networkChannel != null) {
            if (networkChannel instanceof PriorityNetworkSubscription) {
                ((PriorityNetworkSubscription) networkChannel).removePriorityDroppedListener();
            } else {
                networkChannel.removeListener(this);
            }
        }
    }

    /**
     * Legs never accept new calls on their network channel.
     */
    @Override
    public IncomingNotificationResult onIncomingCall(NetworkEvent event, CallData callData) {
        return new IncomingNotificationResult(IncomingCallAck.INCOMING_CALL_REJECTED, "", callData.getCallID());
    }

    /**
     * A dropped call is reported to the call together with this leg's voice channel.
     */
    @Override
    public void onCallDropped(NetworkEvent event, CallData callData) {
        tCall.onCallDropped(getVoiceChannel());
    }

    @Override
    public void onChannelShutdown(ChannelShutdownState channelShutdownState) {
    }
    static final Logger log = Logger.getLogger(AppTLeg.class);

    public AppConnectionRequest getConnectionRequest() {
        return req;
    }

    /**
     * Hangs up only when the request has a network channel.
     */
    public void hangup() {

        if (req.getNetworkChannel() != null) {
            req.getNetworkChannel().hangUp();
        }
    }

    public String getLabel() {
        return req.getLabel();
    }

    /**
     * Makes a single DPLX transmitter enough to require a conference; the next jumpToConference
     * clears it again.
     */
    public void setForceConference(boolean value) {
        forceConference = value;
    }
}
