/*
 * Lets subclasses run one shared action on either success or failure.
 */
package com.syratec.cc.ui.agent.sfemail.forms;

public abstract class FinishListener implements ResponseListener, Runnable {

    public void onSuccess() {
        run();
    }

    public void onFailure() {
        run();
    }
}
