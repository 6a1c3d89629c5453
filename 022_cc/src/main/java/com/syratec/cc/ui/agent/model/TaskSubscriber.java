package com.syratec.cc.ui.agent.model;

/** Attaches its listeners to each task the task manager starts, and detaches them when it ends. */
public interface TaskSubscriber {

    void subscribe(BaseTask<?, ?, ?> task);

    /**
     * Should detach what subscribe attached for the same task.
     */
    void unsubscribe(BaseTask<?, ?, ?> task);
}
