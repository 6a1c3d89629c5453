/*
 * LivePersonException subtype for a closed session; LivePersonTaskRequest only logs it and calls
 * no callback method.
 */
package com.syratec.cc.ui.agent.liveperson.agentapi.api;

public final class SessionClosedException extends LivePersonException {

    public SessionClosedException(Throwable t) {
        super(t);
    }
    public SessionClosedException(String message) {
        super(message);
    }
}
