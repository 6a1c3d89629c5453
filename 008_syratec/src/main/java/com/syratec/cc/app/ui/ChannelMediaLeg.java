/*
 * Tracks whether a media channel is allocated and how it is attached to a tCall as a leg, and
 * moves between these situations on request. bridge(mode) and release() look up the handler for
 * the current BridgeState; the handler allocates or releases the channel, adds or removes the leg,
 * and returns the next state. Subclasses supply the channel through allocateChannel and
 * releaseChannel, and createLeg and removeLeg act on whatever channel is currently set.
 */
package com.syratec.cc.app.ui;

import com.syratec.cc.app.AppTCall;
import com.syratec.cc.app.ChannelDuplexMode;
import com.syratec.telecom.ChannelService;
import com.syratec.telecom.VoiceChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jboss.logging.Logger;

public abstract class ChannelMediaLeg<T extends VoiceChannel> {

    /**
     * Each requested attachment carries the duplex mode used for its leg, and IDLE has none and
     * never creates a leg. The _OR_DUPLEX values keep an existing DUPLEX leg: RECEIVE_OR_DUPLEX in
     * DUPLEX stays DUPLEX, while from RELEASED it creates a RECEIVE leg; TRANSMIT_OR_DUPLEX
     * creates a MUTABLE leg.
     */
    public enum BridgeMode {
        IDLE(null), DUPLEX(ChannelDuplexMode.DUPLEX), RECEIVE(ChannelDuplexMode.RECEIVE), RECEIVE_OR_DUPLEX(ChannelDuplexMode.RECEIVE), TRANSMIT(ChannelDuplexMode.TRANSMIT), TRANSMIT_OR_DUPLEX(ChannelDuplexMode.MUTABLE),
        // RECOGNIZE differs from RECEIVE by its channel mode
        RECOGNIZE(ChannelDuplexMode.RECOGNIZE);
        private final ChannelDuplexMode mode;

        BridgeMode(ChannelDuplexMode mode) {
            this.mode = mode;
        }

        public ChannelDuplexMode getChannelMode() {
            return mode;
        }
    }

    /**
     * RELEASED has no channel, ALLOCATED has a channel but no leg, and the other three have a
     * channel with a leg; RECOGNIZE requests also end in RECEIVE.
     */
    private enum BridgeState {
        RELEASED, ALLOCATED, TRANSMIT, DUPLEX, RECEIVE;
    }

    private static abstract class BridgeHandler {
        abstract BridgeState onBridge(ChannelMediaLeg<?> ctx, BridgeMode req);
        abstract BridgeState onRelease(ChannelMediaLeg<?> ctx);
    }

    /**
     * Handlers hold no state and are shared by all instances; each instance's state field selects
     * one.
     */
    private static Map<BridgeState, BridgeHandler> states = new ConcurrentHashMap<BridgeState, BridgeHandler>();
    static {
        states.put(BridgeState.RELEASED, new ReleasedHandler());
        states.put(BridgeState.ALLOCATED, new AllocatedHandler());
        states.put(BridgeState.TRANSMIT, new TransmitHandler());
        states.put(BridgeState.DUPLEX, new DuplexHandler());
        states.put(BridgeState.RECEIVE, new ReceiveHandler());
    }

    private AppTCall tCall;
    private T channel;
    private Logger log;
    private ChannelService cs;

    protected ChannelMediaLeg(ChannelService cs, AppTCall tCall, Logger log) {
        this.cs = cs;
        this.tCall = tCall;
        this.log = log;
    }

    /**
     * Starts RELEASED and is changed only by bridge and release.
     */
    private BridgeState state = BridgeState.RELEASED;

    protected void setChannel(T channel) {
        this.channel = channel;
    }

    public T getChannel() {
        return channel;
    }

    protected abstract void allocateChannel();

    protected abstract void releaseChannel();

    protected Logger getLog() {
        return log;
    }

    protected ChannelService getCS() {
        return cs;
    }

    protected AppTCall getAppTCall() {
        return tCall;
    }

    /**
     * Every handler removes the old leg before calling this, so a channel carries at most one leg.
     */
    protected void createLeg(ChannelDuplexMode mode) {
        tCall.addLegForChannel(channel, mode, "media");
    }

    protected void removeLeg() {
        tCall.removeLegForChannel(channel);
    }

    private static class ReleasedHandler extends BridgeHandler {
        @Override
        BridgeState onBridge(ChannelMediaLeg<?> ctx, BridgeMode req) {
            // Allocates even for IDLE, so bridge(IDLE) from RELEASED only reserves a channel; if
            // allocation throws, bridge keeps RELEASED.
            ctx.allocateChannel();
            switch (req) {
                case IDLE:
                    return BridgeState.ALLOCATED;
                case TRANSMIT_OR_DUPLEX:
                case TRANSMIT:
                    ctx.createLeg(req.getChannelMode());
                    return BridgeState.TRANSMIT;
                case RECOGNIZE:
                case RECEIVE_OR_DUPLEX:
                case RECEIVE:
                    ctx.createLeg(req.getChannelMode());
                    return BridgeState.RECEIVE;
                case DUPLEX:
                    ctx.createLeg(req.getChannelMode());
                    return BridgeState.DUPLEX;
                default:
                    return BridgeState.RELEASED;
            }
        }

        @Override
        BridgeState onRelease(ChannelMediaLeg<?> ctx) {
            return BridgeState.RELEASED;
        }

    }

    /**
     * Every mode except IDLE adds a leg; IDLE reaches the default and leaves the channel
     * allocated.
     */
    private static class AllocatedHandler extends BridgeHandler {

        @Override
        BridgeState onBridge(ChannelMediaLeg<?> ctx, BridgeMode req) {
            switch (req) {
                case TRANSMIT_OR_DUPLEX:
                case TRANSMIT:
                    ctx.createLeg(req.getChannelMode());
                    return BridgeState.TRANSMIT;
                case RECOGNIZE:
                case RECEIVE_OR_DUPLEX:
                case RECEIVE:
                    ctx.createLeg(req.getChannelMode());
                    return BridgeState.RECEIVE;
                case DUPLEX:
                    ctx.createLeg(req.getChannelMode());
                    return BridgeState.DUPLEX;
                default:
                    return BridgeState.ALLOCATED;
            }
        }

        @Override
        BridgeState onRelease(ChannelMediaLeg<?> ctx) {
            ctx.releaseChannel();
            return BridgeState.RELEASED;
        }
    }

    /**
     * Shared by the three states that have a leg: IDLE drops the leg but keeps the channel, and
     * any request the subclass does not switch on keeps both the state and the existing leg.
     */
    private static abstract class Bridged extends BridgeHandler {

        @Override
        BridgeState onBridge(ChannelMediaLeg<?> ctx, BridgeMode req) {
            switch (req) {
                case IDLE:
                    ctx.removeLeg();
                    return BridgeState.ALLOCATED;
                default:
                    return getOwnedState();
            }
        }

        @Override
        BridgeState onRelease(ChannelMediaLeg<?> ctx) {
            // The leg is removed before the channel is handed back.
            ctx.removeLeg();
            ctx.releaseChannel();
            return BridgeState.RELEASED;
        }

        protected abstract BridgeState getOwnedState();
    }

    /**
     * Receive and duplex requests replace the leg. TRANSMIT and TRANSMIT_OR_DUPLEX keep the
     * current leg, whose mode is TRANSMIT or MUTABLE depending on the request that created it.
     */
    private static class TransmitHandler extends Bridged {

        @Override
        BridgeState onBridge(ChannelMediaLeg<?> ctx, BridgeMode req) {
            switch (req) {
                case RECOGNIZE:
                case RECEIVE_OR_DUPLEX:
                case RECEIVE:
                    ctx.removeLeg();
                    ctx.createLeg(req.getChannelMode());
                    return BridgeState.RECEIVE;
                case DUPLEX:
                    ctx.removeLeg();
                    ctx.createLeg(req.getChannelMode());
                    return BridgeState.DUPLEX;
                default:
                    return super.onBridge(ctx, req);
            }
        }

        @Override
        protected BridgeState getOwnedState() {
            return BridgeState.TRANSMIT;
        }
    }

    /**
     * Because RECOGNIZE and RECEIVE both lead here, a RECEIVE request after RECOGNIZE (or the
     * reverse) keeps the existing leg and its mode.
     */
    private static class ReceiveHandler extends Bridged {

        @Override
        BridgeState onBridge(ChannelMediaLeg<?> ctx, BridgeMode req) {
            switch (req) {
                case TRANSMIT_OR_DUPLEX:
                case TRANSMIT:
                    ctx.removeLeg();
                    ctx.createLeg(req.getChannelMode());
                    return BridgeState.TRANSMIT;
                case DUPLEX:
                    ctx.removeLeg();
                    ctx.createLeg(req.getChannelMode());
                    return BridgeState.DUPLEX;
                default:
                    return super.onBridge(ctx, req);
            }
        }

        @Override
        protected BridgeState getOwnedState() {
            return BridgeState.RECEIVE;
        }

    }

    private static class DuplexHandler extends Bridged {

        @Override
        BridgeState onBridge(ChannelMediaLeg<?> ctx, BridgeMode req) {
            // Only plain TRANSMIT, RECEIVE and RECOGNIZE leave duplex; the _OR_DUPLEX requests
            // fall to the default and keep the duplex leg.
            switch (req) {
                case TRANSMIT:
                    ctx.removeLeg();
                    ctx.createLeg(ChannelDuplexMode.TRANSMIT);
                    return BridgeState.TRANSMIT;
                case RECOGNIZE:
                case RECEIVE:
                    ctx.removeLeg();
                    ctx.createLeg(req.getChannelMode());
                    return BridgeState.RECEIVE;
                default:
                    return super.onBridge(ctx, req);
            }
        }

        @Override
        protected BridgeState getOwnedState() {
            return BridgeState.DUPLEX;
        }

    }

    /**
     * If the handler throws, state keeps its previous value.
     */
    public void bridge(BridgeMode mode) {
        BridgeHandler h = states.get(state);
        state = h.onBridge(this, mode);
    }

    public void release() {
        BridgeHandler h = states.get(state);
        state = h.onRelease(this);
    }

    /**
     * Does nothing while no channel is set, so unlike bridge it never allocates one.
     */
    public void bridgeIfAllocated(BridgeMode mode) {
        if (getChannel() != null) {
            bridge(mode);
        }
    }
}
