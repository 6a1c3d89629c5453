package com.syratec.cc.ui.agent.model;

/** The state of the countdown of a preview. */
public enum PreviewTimerState {
    /** The preview has no countdown (none is running or the campaign has no timeout). */
    DISABLED,
    /**
     * A countdown is going, and getTime gives the time left.
     */
    RUNNING,
    /**
     * Stopped by dialing, and getTime gives 0.
     */
    STOPPED
}
