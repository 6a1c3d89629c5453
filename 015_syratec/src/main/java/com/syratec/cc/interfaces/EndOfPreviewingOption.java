package com.syratec.cc.interfaces;

/**
 * How the previewing of a preview call ended, as the agent client reports it to the server.
 */
public enum EndOfPreviewingOption {
    /** The number was dialed and the call stays with the agent. */
    ACTIVE_CALL_REMAINS,
    /** The agent cancelled the preview. */
    PREVIEW_CANCELED_BY_USER,
    /** The preview ended and the agent is set not ready. */
    SET_AGENT_NOT_READY
}
