/*
 * Interaction exception with a message and optional cause; it adds no state of its own.
 */
package com.syratec.cc.interaction;

public class VisualIvrNotEnabledException extends InteractionException {
    private static final long serialVersionUID = 1L;

    public VisualIvrNotEnabledException(String msg) {
        super(msg);
    }

    public VisualIvrNotEnabledException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
