package com.syratec.cc.ui.agent.model.command;

import com.syratec.util.Logger;

/**
 * A command of the agent's command queue: commands run one after another on the queue's thread,
 * so each sees the state the earlier ones left. A failing step records the error (failed()) and
 * returns false.
 */
public abstract class QueuedCommand {

    protected final Logger log;
    private final String name;
    /**
     * Once set by failed(), these stay set; nothing in this class clears them.
     */
    protected ErrorCause error;
    protected Throwable details;

    protected QueuedCommand(Logger log, String name) {
        this.log = log;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public ErrorCause getError() {
        return error;
    }

    public Throwable getDetails() {
        return details;
    }

    /** Runs the command (on the queue's thread). */
    public abstract void execute();

    /** Records the failure; returns false so a step can end with "return failed(...)". */
    protected boolean failed(ErrorCause cause, Throwable exception) {
        this.error = cause;
        this.details = exception;
        log.debug(name + " failed: " + cause + (exception == null ? "" : " (" + exception + ")"));
        return false;
    }

    protected boolean failed(ErrorCause cause, Throwable exception, String message) {
        logFail(message);
        // Without an exception, an IllegalStateException carrying the message is recorded, so
        // details is never null on this path.
        return failed(cause, exception != null ? exception : new IllegalStateException(message));
    }

    /** Logs why the command does nothing or fails. */
    protected void logFail(String message) {
        log.info(name + ": " + message);
    }

    @Override
    public String toString() {
        return name;
    }
}
