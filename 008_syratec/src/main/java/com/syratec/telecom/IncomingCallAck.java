package com.syratec.telecom;

/**
 * The answer of a NetworkListener to an incoming call.
 */
public enum IncomingCallAck {
    INCOMING_CALL_ACCEPTED,
    INCOMING_CALL_REJECTED,
    /**
     * Its peer host is carried in IncomingNotificationResult.
     */
    INCOMING_CALL_REDIRECT,
    BUSY,
    WRONG_PLATFORM
}
