package com.syratec.cc.interfaces;

/**
 * A call to the number is not allowed now. whenToCall is the earliest time it becomes allowed;
 * never is true when no allowed time exists at all.
 */
public class CallNotInTimeException extends Exception {

    public CallNotInTimeException(long whenToCall, boolean never) {
        // When never is true, whenToCall does not appear in the message at all.
        super(never ? "The number cannot be called at any time"
                : "The number cannot be called now, allowed since " + whenToCall);
    }
}
