package com.syratec.cc.ui.agent.model;

/** Told of the contact sessions of a record. */
public interface CRMSessionsListener {

    /**
     * Called when the sessions are cleared, a part is loaded, a session is added or a session's
     * comments change.
     */
    void sessionsChanged(CRMSessionsManager sessionsManager);

    /**
     * Called only when the flag really changes.
     */
    void showDialAttemptsChanged(CRMSessionsManager sessionsManager);
}
