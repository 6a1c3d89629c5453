package com.syratec.cc.ui.agent.model;

import javax.jms.JMSException;
import javax.jms.Message;

/** Makes the tasks of a category, and the commands the server's messages mean for them. */
interface TaskFactory {

    /**
     * Makes a new task of this category, owned by the given manager.
     */
    BaseTask<?, ?, ?> createTask(TaskManager manager);

    /** The command the message means for a task of this category; null when it means nothing. */
    MessageCommandCreator<? extends BaseTask<?, ?, ?>> getCommandCreator(int messageCode, Message message, Object body)
            throws JMSException;
}
