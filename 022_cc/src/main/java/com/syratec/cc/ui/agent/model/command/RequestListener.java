package com.syratec.cc.ui.agent.model.command;

/** Told how a request of the agent model ended. */
public interface RequestListener<T> {

    void done(T value);

    /**
     * details may hold the exception behind the cause.
     */
    void failed(ErrorCause cause, Throwable details);
}
