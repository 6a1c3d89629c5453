package com.syratec.cc.ui.agent.model;

import com.syratec.cc.ui.agent.model.livecallback.LiveCallbackTask;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * The kinds of task; the agent has at most one task of each kind. The call types of a kind share
 * bits 8 to 23 (calls 0x000, voicemails 0x100, previews 0x200); callbacks are told by their flag.
 */
public enum TaskCategory {
    /**
     * Each factory creates the task of its kind and picks the command creator for a server message
     * code.
     */
    CALL(0x000, new TaskFactory() {
        public BaseTask<?, ?, ?> createTask(TaskManager manager) {
            return new CallTask(manager);
        }

        // May throw JMSException while reading the message.
        public MessageCommandCreator<? extends BaseTask<?, ?, ?>> getCommandCreator(int code, Message message, Object body)
                throws JMSException {
            return CallTask.getCommandCreator(code, message, body);
        }
    }),
    VOICEMAIL(0x100, new TaskFactory() {
        public BaseTask<?, ?, ?> createTask(TaskManager manager) {
            return new VoicemailTask(manager);
        }

        public MessageCommandCreator<? extends BaseTask<?, ?, ?>> getCommandCreator(int code, Message message, Object body)
                throws JMSException {
            return VoicemailTask.getCommandCreator(code, message, body);
        }
    }),
    PREVIEW(0x200, new TaskFactory() {
        public BaseTask<?, ?, ?> createTask(TaskManager manager) {
            return new PreviewTask(manager);
        }

        public MessageCommandCreator<? extends BaseTask<?, ?, ?>> getCommandCreator(int code, Message message, Object body)
                throws JMSException {
            return PreviewTask.getCommandCreator(code, message, body);
        }
    }),
    /**
     * -1 marks no range of call types.
     */
    LIVECALLBACK(-1, new TaskFactory() {
        public BaseTask<?, ?, ?> createTask(TaskManager manager) {
            return new LiveCallbackTask(manager);
        }

        public MessageCommandCreator<? extends BaseTask<?, ?, ?>> getCommandCreator(int code, Message message, Object body)
                throws JMSException {
            return LiveCallbackTask.getCommandCreator(code, message, body);
        }
    });

    private final int taskMask;
    private final TaskFactory taskFactory;

    TaskCategory(int taskMask, TaskFactory taskFactory) {
        this.taskMask = taskMask;
        this.taskFactory = taskFactory;
    }

    int getTaskMask() {
        return taskMask;
    }

    TaskFactory getTaskFactory() {
        return taskFactory;
    }

    /** The number the server knows the category by (in task ids). */
    int getId() {
        // The ordinal gives CALL 0, VOICEMAIL 1, PREVIEW 2 and LIVECALLBACK 3. Reordering or
        // inserting constants changes the ids the server gets.
        return ordinal();
    }
}
