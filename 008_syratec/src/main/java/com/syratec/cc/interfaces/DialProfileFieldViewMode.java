package com.syratec.cc.interfaces;

/**
 * Where the field layout of a campaign's calls comes from: the agent's own configuration or the
 * dial profile. Stored by ordinal.
 */
public enum DialProfileFieldViewMode {
    /**
     * Stored by ordinal, so add new constants only at the end.
     */
    AGENT_CONFIG,
    DIAL_PROFILE_CONFIG
}
