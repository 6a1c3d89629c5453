/*
 * Exception carrying a parsed LivePersonError, whose composed text becomes this exception's
 * message.
 */
package com.syratec.cc.ui.agent.liveperson.agentapi.api;

public final class LivePersonKnownException extends LivePersonException {

    private final LivePersonError error;

    public LivePersonKnownException(LivePersonError error) {
        // error must not be null, since its message is built inside the super call before the
        // field is assigned.
        super(error.composeErrorMessage());
        this.error = error;
    }

    public LivePersonError getError() {
        return error;
    }
}
