package com.syratec.cc.ui.agent.model;

/** A listener attached to one task, for as long as it is not unsubscribed. */
public final class AgentTaskListenerProxy {

    private final AgentTask task;
    private final AgentTaskListener listener;

    private AgentTaskListenerProxy(AgentTask task, AgentTaskListener listener) {
        this.task = task;
        this.listener = listener;
    }

    /**
     * The listener is added before the proxy is returned, so it is already attached when the
     * caller gets the proxy.
     */
    public static AgentTaskListenerProxy subscribe(AgentTask task, AgentTaskListener listener) {
        task.addAgentTaskListener(listener);
        return new AgentTaskListenerProxy(task, listener);
    }

    public void unsubscribe() {
        // Removes the same listener instance that subscribe added.
        task.removeAgentTaskListener(listener);
    }
}
