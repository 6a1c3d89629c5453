package com.syratec.cc.ui.agent.model;

import com.syratec.cc.ui.agent.model.command.QueuedCommand;

/** Makes the command a server message means for a task of its kind. */
public interface MessageCommandCreator<T extends BaseTask<?, ?, ?>> {

    /**
     * Returns the command for the given task, which is of the creator's kind.
     */
    QueuedCommand create(T task);
}
