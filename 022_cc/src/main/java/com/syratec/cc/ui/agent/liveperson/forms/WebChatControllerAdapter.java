/*
 * Empty bodies for onLogin and onLogout, so a subclass overrides only the events it cares about.
 */
package com.syratec.cc.ui.agent.liveperson.forms;

public class WebChatControllerAdapter implements WebChatControllerListener {
    @Override
    public void onLogin(String requestTag) {
    }

    @Override
    public void onLogout(String requestTag) {
    }
}
