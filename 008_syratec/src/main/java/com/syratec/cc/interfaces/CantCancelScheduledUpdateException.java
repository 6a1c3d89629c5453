package com.syratec.cc.interfaces;

/**
 * The scheduled update is already being processed and can no longer be aborted.
 */
public class CantCancelScheduledUpdateException extends Exception {

    /**
     * The id may be null; the message then shows "null".
     */
    public CantCancelScheduledUpdateException(Long scheduleId) {
        super("Scheduled update " + scheduleId + " cannot be cancelled");
    }
}
