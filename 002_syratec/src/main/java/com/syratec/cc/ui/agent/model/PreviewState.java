package com.syratec.cc.ui.agent.model;

/** The state of the agent's preview. */
public enum PreviewState {
    NONE,
    /** The record is offered; the agent previews it. */
    PREVIEWING,
    /** The agent is calling a number of the record. */
    DIALING,
    /** A call of the preview is going on. */
    CALLING,
    /** The preview waits until the agent's other task ends. */
    POSTPONED;

    /** The preview is going on (not waiting, not ended). */
    public boolean processing() {
        // NONE and POSTPONED are not processing. postponed() alone tells a waiting preview apart
        // from none.
        return this == PREVIEWING || this == DIALING || this == CALLING;
    }

    public boolean postponed() {
        return this == POSTPONED;
    }
}
