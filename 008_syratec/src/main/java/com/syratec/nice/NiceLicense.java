package com.syratec.nice;

/**
 * The NICE licences a domain has a number of.
 */
public enum NiceLicense {
    /** A named NICE agent. */
    USER,
    /** An agent whose screen is recorded. */
    SCREEN_RECORDED_AGENT,
    /** An agent scheduled by IEX. */
    IEX_SCHEDULED_AGENT
}
