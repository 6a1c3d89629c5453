package com.syratec.cc.ui.agent.model;

/** Told of the changes of the agent's data of the session. */
public interface AgentDataListener {

    /**
     * No details are sent; listeners read getCallResults.
     */
    void callResultsChanged(AgentData data);

    void transferCallCountChanged(DataChangeEvent event);

    void incomingMessagesChanged(DataChangeEvent event);

    void outcomingMessagesChanged(AgentData data);

    void parkedCallsChanged(AgentData data);

    /**
     * Carries the one call added, so listeners need not read the whole queue.
     */
    void queuedCallAdded(AgentData data, QueuedCall queuedCall);

    /**
     * Sent for one or for all removed calls; listeners read getQueuedCalls again.
     */
    void queuedCallsRemoved(AgentData data);
}
