package com.syratec.cc.interfaces;

/**
 * What an outbound campaign is doing right now. Clients receive the ordinal, so the order of the
 * constants is part of the wire format.
 */
public enum CurrentAction {
    /**
     * Clients read the ordinal, so append new constants at the end; inserting one shifts every
     * later ordinal.
     */
    NONE,
    DIALING,
    WAITING_FOR_NUMBERS,
    WAITING_FOR_RESOURCES,
    WAITING_FOR_AGENTS,
    NOT_IN_CALLS_ALLOWED_INTERVAL,
    OUT_OF_NUMBERS
}
