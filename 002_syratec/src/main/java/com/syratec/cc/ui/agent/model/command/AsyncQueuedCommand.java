package com.syratec.cc.ui.agent.model.command;

import com.syratec.util.Logger;

/**
 * A queued command that asks the server for something: init() checks that it can be done,
 * process() makes the server call, then done() applies the result, or failure() reports the
 * error. A step that returns false without an error ends the command silently.
 */
public abstract class AsyncQueuedCommand extends QueuedCommand {

    protected AsyncQueuedCommand(Logger log, String name) {
        super(log, name);
    }

    protected boolean init() {
        return true;
    }

    protected abstract boolean process();

    protected abstract void done();

    protected void failure() {
    }

    @Override
    public void execute() {
        boolean ok;
        try {
            // process() runs only if init() returned true.
            ok = init() && process();
        } catch (RuntimeException e) {
            log.error(getName() + " failed", e);
            ok = failed(ErrorCause.GENERAL, e);
        }
        if (ok) {
            done();
        } else if (error != null) {
            failure();
        }
    }
}
