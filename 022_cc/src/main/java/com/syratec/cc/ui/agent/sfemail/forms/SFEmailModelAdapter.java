/*
 * No-op versions of every SFEmailModelListener callback, so that subclasses such as the login
 * form's listener override only what they need.
 */
package com.syratec.cc.ui.agent.sfemail.forms;

public class SFEmailModelAdapter implements SFEmailModelListener {
    @Override
    public void onLogin() {
    }

    @Override
    public void onLogout() {
    }

    @Override
    public void onNewCaseCountChanged() {
    }

    @Override
    public void onMyCasesChanged() {
    }

    @Override
    public void onCaseOpened(SFEmailThreadModel thread) {
    }
}
