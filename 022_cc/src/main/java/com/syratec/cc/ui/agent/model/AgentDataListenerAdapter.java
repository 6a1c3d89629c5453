package com.syratec.cc.ui.agent.model;

/** An agent data listener that does nothing; subclasses handle what they need. */
public class AgentDataListenerAdapter implements AgentDataListener {

    /**
     * Each method is empty, so a subclass overrides only the events it needs.
     */
    public void callResultsChanged(AgentData data) {
    }

    public void transferCallCountChanged(DataChangeEvent event) {
    }

    public void incomingMessagesChanged(DataChangeEvent event) {
    }

    public void outcomingMessagesChanged(AgentData data) {
    }

    public void parkedCallsChanged(AgentData data) {
    }

    public void queuedCallAdded(AgentData data, QueuedCall queuedCall) {
    }

    public void queuedCallsRemoved(AgentData data) {
    }
}
