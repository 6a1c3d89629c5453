package com.syratec.cc.ui.agent.model.command;

import com.syratec.util.Logger;

/**
 * A request that is not queued (it does not change the agent's state): doProcess() makes the
 * server call on a worker thread; the listener is told the result (or the failure) on the event
 * thread.
 */
public abstract class BaseRequestCommand<T> {

    protected final Logger log;
    private final String name;
    private final RequestListener<T> listener;
    private ErrorCause error;
    private Throwable details;

    protected BaseRequestCommand(Logger log, String name, RequestListener<T> listener) {
        this.log = log;
        this.name = name;
        this.listener = listener;
    }

    public String getName() {
        return name;
    }

    public RequestListener<T> getListener() {
        return listener;
    }

    /** Does the request; returns its result (a failure is recorded with failed()). */
    protected abstract T doProcess();

    protected void failed(ErrorCause cause, Throwable exception) {
        this.error = cause;
        this.details = exception;
        log.info(name + " failed: " + cause + (exception == null ? "" : " (" + exception + ")"));
    }

    public ErrorCause getError() {
        return error;
    }

    public Throwable getDetails() {
        return details;
    }

    /** Runs the request on the calling thread; the result or the failure is kept. */
    public T process() {
        // Cleared on every run, so a reused command does not report an earlier failure.
        error = null;
        details = null;
        try {
            return doProcess();
        } catch (RuntimeException e) {
            failed(ErrorCause.GENERAL, e);
            return null;
        }
    }
}
