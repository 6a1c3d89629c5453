package com.syratec.cc.ui.agent.sfemail.forms;

import javax.swing.Action;

/**
 * Disables the action until it receives a success or failure callback.
 * On either result, the action is re-enabled.
 */
public class ActionFinishListener extends FinishListener {

    private final Action action;

    /**
     * Construction disables the action, so create one per request.
     */
    public ActionFinishListener(Action action) {
        this.action = action;
        this.action.setEnabled(false);
    }

    @Override
    public void run() {
        // Runs on success and failure alike, so the action is always enabled again.
        this.action.setEnabled(true);
    }
}
