package com.syratec.cc.ui.agent.model;

/**
 * Subscribes its listeners to every task that takes them: a call listener to calls, a preview
 * listener to previews, an agent task listener to all tasks, and so on.
 */
public class SimpleTaskSubscriber<T extends AgentTask> implements TaskSubscriber {

    /**
     * The listeners are passed to each task as given, and the task decides which of them it takes.
     */
    private final Object[] listeners;

    public SimpleTaskSubscriber(Object listener) {
        this.listeners = new Object[]{listener};
    }

    public SimpleTaskSubscriber(Object listener, Object otherListener) {
        this.listeners = new Object[]{listener, otherListener};
    }

    public void subscribe(BaseTask<?, ?, ?> task) {
        for (Object listener : listeners) {
            task.subscribe(listener);
        }
    }

    public void unsubscribe(BaseTask<?, ?, ?> task) {
        for (Object listener : listeners) {
            task.unsubscribe(listener);
        }
    }
}
