package com.syratec.cc.cm;

import java.util.EventListener;

/**
 * Callback notification on player events
 */
public interface PlayerListener extends EventListener
{
    /**
     * Sent when playback is completed.
     */
    public void onPlayDone(long playbackDuration, long expectedDuration);
}
