package com.syratec.cc.interfaces;

/**
 * Kind of party at one end of a call leg in the call-control application: an agent, any agent
 * of the queue, a skill, a campaign, the public network or a voicemail box. Sent to agents by name.
 */
public enum AppType {
    /** A given agent. */
    AGENT,
    /** Whichever agent the ACD picks. */
    ANY_AGENT,
    /**
     * Agents receive these by name, so renaming a constant changes what they get.
     */
    SKILL,
    CAMPAIGN,
    /** An outside number. */
    NETWORK,
    VOICEMAIL
}
