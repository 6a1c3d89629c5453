package com.syratec.cc.interfaces;

/**
 * Receives the broadcast messages of the chat.
 */
public interface BroadcastMessageListener {

    /**
     * Chat calls this directly, not on the Swing thread; a RuntimeException is only logged.
     */
    void onMessage(String message);
}
