package com.syratec.cc.ui.agent.model;

/**
 * The state of the agent's call. NONE is "no call"; a call dials (or rings), is answered, talks
 * (or is on hold) and is disconnected, then is ended (with a disposition) by the agent.
 */
public class CallState {

    /** The main states of a call. */
    public enum Main {
        NONE,
        DIALING,
        RINGING_ON_OUR_SIDE,
        RINGING_ON_OTHER_SIDE,
        ANSWERING,
        TALKING,
        ON_HOLD,
        DISCONNECTED
    }

    private final Main main;
    /**
     * Kept apart from main: an offered call rings before the agent accepts it, while an answered,
     * active or placed call is accepted.
     */
    private final boolean accepted;

    public CallState() {
        this(Main.NONE, false);
    }

    public CallState(Main main, boolean accepted) {
        this.main = main;
        this.accepted = accepted;
    }

    public Main getMain() {
        return main;
    }

    public boolean hasCall() {
        return main != Main.NONE;
    }

    /** The call was offered or placed (it is ringing or dialling). */
    public boolean callInitiated() {
        // ANSWERING is not included: once the agent takes the call, it no longer counts as
        // initiated.
        return main == Main.DIALING || main == Main.RINGING_ON_OUR_SIDE || main == Main.RINGING_ON_OTHER_SIDE;
    }

    /** The call got beyond ringing on the agent's side (the agent took it or placed it). */
    public boolean callStarted() {
        // True from dialling onwards, DISCONNECTED included. Only NONE and a call ringing on the
        // agent's side give false.
        return hasCall() && main != Main.RINGING_ON_OUR_SIDE;
    }

    /** The agent accepted the call offered. */
    public boolean accepted() {
        return accepted;
    }

    public boolean answering() {
        return main == Main.ANSWERING;
    }

    public boolean callConnected() {
        return main == Main.TALKING || main == Main.ON_HOLD;
    }

    /** The call can be hung up (it dials, rings on the other side or is connected). */
    public boolean callDisconnectable() {
        // A call ringing on the agent's side or being answered is not included: an offered call is
        // rejected, not hung up.
        return main == Main.DIALING || main == Main.RINGING_ON_OTHER_SIDE || callConnected();
    }

    /** The call is connected and the agent can work with it (hold, transfer, conference). */
    public boolean callOperable() {
        // The same as callConnected, so a call on hold counts too.
        return callConnected();
    }

    public boolean isOnHold() {
        return main == Main.ON_HOLD;
    }

    public boolean isTalking() {
        return main == Main.TALKING;
    }

    public boolean isDisconnected() {
        return main == Main.DISCONNECTED;
    }

    @Override
    public String toString() {
        return "CallState[" + main + (accepted ? ", accepted" : "") + "]";
    }
}
