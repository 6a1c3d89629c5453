package com.syratec.cc.ui.agent.sfemail.forms;

/**
 * Empty implementation so listeners can override only the events they need.
 */
public class SFEmailThreadModelAdapter implements SFEmailThreadModelListener {

    // SFEmailThreadModelListener

    @Override
    public void onCaseSelected() {
        // Do nothing
    }

    @Override
    public void onCaseClosed() {
        // Do nothing
    }

    @Override
    public void onMessagesChanged() {
        // Do nothing
    }

    @Override
    public void onMessageSelected(String messageId) {
        // Do nothing
    }

}
