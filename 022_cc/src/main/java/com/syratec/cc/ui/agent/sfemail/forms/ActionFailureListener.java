package com.syratec.cc.ui.agent.sfemail.forms;

import javax.swing.Action;

/**
 * Disables the action until it receives a success or failure callback.
 * On success the action remains disabled.
 * On failure the action is re-enabled.
 */
public class ActionFailureListener implements ResponseListener {

    private final Action action;

    /**
     * Disabling happens here, so build the listener just before starting the request it tracks.
     */
    public ActionFailureListener(Action action) {
        this.action = action;
        this.action.setEnabled(false);
    }

    @Override
    public void onSuccess() {
        // do nothing
    }

    @Override
    public void onFailure() {
        // Only failure re-enables, letting the user retry; after success the action stays
        // disabled.
        this.action.setEnabled(true);
    }
}
