/*
 * Interaction exception carrying a message and an optional cause, declared by the remote debug
 * service operations.
 */
package com.syratec.ivr.debug;

import com.syratec.cc.interaction.InteractionException;

public class DebugSessionNotFound extends InteractionException {
    public DebugSessionNotFound(String msg) {
        super(msg);
    }

    public DebugSessionNotFound(String msg, Throwable cause) {
        super(msg, cause);
    }
}
