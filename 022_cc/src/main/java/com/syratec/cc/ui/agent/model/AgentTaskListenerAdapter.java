package com.syratec.cc.ui.agent.model;

/** An agent task listener that does nothing; subclasses handle what they need. */
public class AgentTaskListenerAdapter implements AgentTaskListener {

    /**
     * Each method is empty, so a subclass overrides only the steps it needs.
     */
    public void taskInitiated(AgentTask task) {
    }

    public void taskProcessed(AgentTask task) {
    }

    public void taskFinished(AgentTask task) {
    }
}
