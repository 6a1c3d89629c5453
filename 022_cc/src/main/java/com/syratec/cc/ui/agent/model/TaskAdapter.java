package com.syratec.cc.ui.agent.model;

import com.syratec.cc.ui.login.LoginType;

/** A task listener that does nothing; subclasses handle what they need. */
public class TaskAdapter implements TaskListener {

    /**
     * Every event is ignored; a subclass overrides only those it needs.
     */
    public void taskStarted(AgentTask task) {
    }

    public void taskFinished(AgentTask task) {
    }

    public void readyStateChanged(ReadyState readyState, ReadyStateEnforcement enforcement) {
    }

    public void readyStatesChanged() {
    }

    public void postReconnect(ReadyState prevReadyState, LoginType loginType) {
    }
}
