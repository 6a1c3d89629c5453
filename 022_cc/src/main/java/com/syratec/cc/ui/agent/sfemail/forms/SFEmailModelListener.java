/*
 * Callbacks that SFEmailModelImpl fires for login, logout, case-count, case-list and opened-case
 * changes.
 */
package com.syratec.cc.ui.agent.sfemail.forms;

public interface SFEmailModelListener{
    void onLogin();
    void onLogout();
    void onNewCaseCountChanged();
    void onMyCasesChanged();
    void onCaseOpened(SFEmailThreadModel thread);
}
