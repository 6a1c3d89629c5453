package com.syratec.inf.analytics.impl;

/**
 * Contains the types of the CDR
 *
 */
public enum CdrStreamType {
    /**
     * The names look like per-stream labels, but nothing in these files reads them.
     */
    CAMPAIGN_CALL_PROPERTIES, // campaign call properties

    AGENT_CALL_PROPERTIES // agent call properties
}
