package com.syratec.cc.ui.agent.model;

/** Told when the countdown of a preview starts and when it stops. */
public interface PreviewTimerListener {

    /**
     * The timeout is the full length in milliseconds, not the time left.
     */
    void started(PreviewTask previewTask, long timeout);

    /**
     * Called only when a countdown that was running stops.
     */
    void stoppedOrDisabled();
}
