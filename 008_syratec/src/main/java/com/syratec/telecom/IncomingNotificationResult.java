package com.syratec.telecom;

import java.io.Serializable;

/**
 * The answer to an incoming call: accepted, rejected, busy, wrong platform, or redirected to a
 * peer host; with the call id it answers.
 */
public class IncomingNotificationResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private final IncomingCallAck cause;
    private final String peer;
    private final String callId;

    public IncomingNotificationResult(IncomingCallAck cause, String callId) {
        // The peer is the empty string, not null, for an answer that is not a redirect.
        this(cause, "", callId);
    }

    /**
     * @param peer the host a redirected call goes to; empty for the other answers
     */
    public IncomingNotificationResult(IncomingCallAck cause, String peer, String callId) {
        this.cause = cause;
        this.peer = peer;
        this.callId = callId;
    }

    public IncomingCallAck getCause() {
        return cause;
    }

    public String getPeer() {
        return peer;
    }

    public String getCallId() {
        return callId;
    }

    @Override
    public String toString() {
        // Null and empty both print no target, since only a redirect has one.
        return "IncomingNotificationResult[" + cause + (peer == null || peer.isEmpty() ? "" : " to " + peer)
                + ", callId=" + callId + "]";
    }
}
