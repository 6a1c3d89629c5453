/*
 * Read side of the agent's case session: login state, new-case count, own cases and lookup by id,
 * plus listener registration.
 */
package com.syratec.cc.ui.agent.sfemail.forms;

import com.syratec.cc.ui.agent.sfemail.agentapi.api.SFEmailCase;

import java.util.Collection;

public interface SFEmailModel {
    void addListener(SFEmailModelListener listener);
    void removeListener(SFEmailModelListener listener);
    boolean isLoggedIn();
    int getNewCaseCount();
    Collection<SFEmailCase> getMyCases();
    SFEmailCase getCase(String caseId);
}
