/*
 * Checked base exception for chat provider failures; its constructors are package-private, so
 * other packages create it through LivePersonExceptionFactory or a subclass.
 */
package com.syratec.cc.ui.agent.liveperson.agentapi.api;

public class LivePersonException extends Exception {
    LivePersonException(String message) {
        super(message);
    }

    LivePersonException(Throwable t) {
        // A cause with no message falls back to its class name, so the resulting message is not
        // null.
        super(t.getMessage() == null ? t.getClass().getName() : t.getMessage(), t);
    }

    LivePersonException(String message, Throwable t) {
        super(message, t);
    }
}
