package com.syratec.cc.ui.agent.model;

/** Told of the life of any task: it came, it is being processed, it ended. */
public interface AgentTaskListener {

    /**
     * Called once a task arrives, before it is processed.
     */
    void taskInitiated(AgentTask task);

    void taskProcessed(AgentTask task);

    /**
     * After this, isAlive is false.
     */
    void taskFinished(AgentTask task);
}
