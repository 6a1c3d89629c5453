package com.syratec.cc.ui.agent.model;

import com.syratec.cc.ui.login.LoginType;

/** Told of the agent's tasks and ready state. */
public interface TaskListener {

    void taskStarted(AgentTask task);

    void taskFinished(AgentTask task);

    void readyStateChanged(ReadyState readyState, ReadyStateEnforcement enforcement);

    /** The ready states the agent may choose changed (permissions, reason codes). */
    void readyStatesChanged();

    /** The connection came back; prevReadyState is the state before it was lost. */
    void postReconnect(ReadyState prevReadyState, LoginType loginType);
}
