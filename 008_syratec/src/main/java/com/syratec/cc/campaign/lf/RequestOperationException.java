package com.syratec.cc.campaign.lf;

import lombok.Getter;

/**
 * Checked exception whose reason lets callers tell a failed task from a rejected one without
 * parsing the message.
 */
public class RequestOperationException extends Exception {

    @Getter
    private final Reason reason;

    /**
     * Leaves the message null; use the two-argument form when a description is needed.
     */
    public RequestOperationException(Reason reason) {
        this.reason = reason;
    }

    public RequestOperationException(Reason reason, String message) {
        super(message);
        this.reason = reason;
    }

    public enum Reason {
        /**
         * The task completed with an error or was cancelled
         */
        TASK_COMPLETED_WITH_ERROR_OR_CANCELLED,
        /**
         * A new task is declined because the limit of awaiting tasks is reached.
         */
        DECLINE_NEW_TASK_DUE_TO_AWAIT_TASKS_LIMIT_REACHED,
    }
}
