package com.syratec.cc.ui.agent.model.command;

/** Told how a command without a result ended. */
public interface CommandListener {

    /**
     * Told on success; failed is told instead when the command did not succeed.
     */
    void done();

    void failed(ErrorCause error, Throwable details);
}
