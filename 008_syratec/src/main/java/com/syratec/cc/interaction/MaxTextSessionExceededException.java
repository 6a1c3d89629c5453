/*
 * An InteractionException that carries a message and an optional cause, both passed unchanged to
 * the parent.
 */
package com.syratec.cc.interaction;

public class MaxTextSessionExceededException extends InteractionException {

    public MaxTextSessionExceededException(String msg) {
        super(msg);
    }

    public MaxTextSessionExceededException(String msg, Throwable t) {
        super(msg, t);
    }
}
