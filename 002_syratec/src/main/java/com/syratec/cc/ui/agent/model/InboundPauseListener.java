package com.syratec.cc.ui.agent.model;

/** Told how the pause the agent has before the next inbound call goes by. */
public interface InboundPauseListener {

    /**
     * Both values are in milliseconds; timeElapsed is always below timeTotal here.
     */
    void updateProgress(long timeElapsed, long timeTotal);

    /**
     * timeElapsed is capped at timeTotal.
     */
    void progressStopped(long timeElapsed, long timeTotal);
}
