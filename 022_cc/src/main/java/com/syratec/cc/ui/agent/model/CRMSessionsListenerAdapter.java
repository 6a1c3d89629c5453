package com.syratec.cc.ui.agent.model;

/** A sessions listener that does nothing; subclasses handle what they need. */
public class CRMSessionsListenerAdapter implements CRMSessionsListener {

    /**
     * Empty, so a subclass overrides only the event it needs.
     */
    public void sessionsChanged(CRMSessionsManager sessionsManager) {
    }

    public void showDialAttemptsChanged(CRMSessionsManager sessionsManager) {
    }
}
