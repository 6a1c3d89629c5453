package com.syratec.cc.campaign.interfaces;

/**
 * The order in which the records of the ASAP queue are dialed: oldest first, newest first, or
 * in the order of the dial profile.
 */
public enum AsapQueryOrder {
    FIFO,
    LIFO,
    /**
     * The order comes from the dial profile, not from when the records were queued.
     */
    PROFILE
}
