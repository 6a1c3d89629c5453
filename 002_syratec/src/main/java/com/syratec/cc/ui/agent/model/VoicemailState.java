package com.syratec.cc.ui.agent.model;

/** The state of the voicemail offered to the agent. */
public enum VoicemailState {
    IDLE,
    /** Offered, not accepted yet. */
    PENDING,
    /** Accepted; the agent works on it. */
    PROCESSING,
    /** Accepted, waiting until the agent's other task ends. */
    POSTPONED;

    public boolean idle() {
        return this == IDLE;
    }

    public boolean pending() {
        return this == PENDING;
    }

    public boolean processing() {
        return this == PROCESSING;
    }

    /**
     * accepted() also holds while POSTPONED, unlike processing(). PENDING means offered but not
     * accepted.
     */
    public boolean accepted() {
        return this == PROCESSING || this == POSTPONED;
    }
}
