package com.syratec.nice;

/**
 * The NICE licences a domain has a number of. A licence with a predecessor is for agents that
 * take the predecessor's licence too (a screen recorded or IEX scheduled agent is a NICE agent),
 * so there are never more of it than of the predecessor.
 */
public enum NiceLicense {
    /** A named NICE agent. */
    USER(null),
    /** An agent whose screen is recorded. */
    SCREEN_RECORDED_AGENT(USER),
    /** An agent scheduled by IEX. */
    IEX_SCHEDULED_AGENT(USER);

    /**
     * A constant may only name a predecessor declared above it, so USER stays first.
     */
    private final NiceLicense predecessor;

    NiceLicense(NiceLicense predecessor) {
        this.predecessor = predecessor;
    }

    /** The licence this one is limited by, or null. */
    public NiceLicense getPredecessor() {
        return predecessor;
    }
}
