/*
 * Checked exception for a graceful agent state transition timeout outside its allowed range; it
 * always has the same fixed message.
 */
package com.syratec.cc.interfaces;

public class GracefulAgentStateTransitionTimeoutOutOfRangeException extends Exception {

    public GracefulAgentStateTransitionTimeoutOutOfRangeException() {
        super("Graceful agent state transition timeout is out of range");
    }
}
