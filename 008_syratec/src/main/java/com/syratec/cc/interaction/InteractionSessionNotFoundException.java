/*
 * Interaction exception declared by the service methods that take a session id, such as
 * updateTimeout, getSessionState and cancelSession.
 */
package com.syratec.cc.interaction;

public class InteractionSessionNotFoundException extends InteractionException {
    private static final long serialVersionUID = 1L;

    public InteractionSessionNotFoundException(String msg) {
        super(msg);
    }

    public InteractionSessionNotFoundException(String msg, Throwable cause) {
        super(msg, cause);
	}
}
