package com.syratec.telecom.interfaces;

/**
 * The call state of a PSTN channel of a board.
 */
public enum CallState {
    IDLE,
    OFFERED,
    DIALING,
    ALERTING,
    CONNECTED,
    DISCONNECTING
}
