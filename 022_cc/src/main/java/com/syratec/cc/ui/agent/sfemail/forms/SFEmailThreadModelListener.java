/*
 * Callbacks fired by SFEmailThreadModel for case and message events.
 */
package com.syratec.cc.ui.agent.sfemail.forms;

public interface SFEmailThreadModelListener {

    void onCaseSelected();
    void onCaseClosed();

    void onMessagesChanged();
    void onMessageSelected(String messageId);

}
