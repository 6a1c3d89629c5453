package com.syratec.cc.interaction;

/**
 * Web sessions manager event listener interface.
 */
public interface VisualIvrSessionListener {
    /**
     * Receives session lifecycle events: create, each interaction event, and destroy.
     */
    void onCreateSession(VisualIvrSession session);

    void onInteractionEvent(VisualIvrSession session);

    void onDestroySession(VisualIvrSession session);
}
