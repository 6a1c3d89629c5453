package com.syratec.cc.ui.agent.model.command;

import com.syratec.util.Logger;

/** A queued command that only changes the local state (no server call). */
public abstract class TinyQueuedCommand extends QueuedCommand {

    protected TinyQueuedCommand(Logger log, String name) {
        super(log, name);
    }

    protected abstract void work();

    @Override
    public void execute() {
        // Exceptions from work() are not handled here; the queue logs them and goes on.
        work();
    }
}
