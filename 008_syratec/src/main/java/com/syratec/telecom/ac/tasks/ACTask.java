package com.syratec.telecom.ac.tasks;

import com.syratec.telecom.ac.interfaces.ACTaskResult;

/**
 * A maintenance task a board runs; its end is told to the task's listener.
 */
public abstract class ACTask {

    /** The task has ended. */
    public abstract void finish(ACTaskResult result);
}
