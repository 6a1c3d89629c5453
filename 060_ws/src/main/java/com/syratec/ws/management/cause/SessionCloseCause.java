/*
 * Base of the serializable reasons a web-service session is closed, each holding a description its
 * subclass fixes.
 */
package com.syratec.ws.management.cause;

import java.io.Serializable;

/**
 * Why a web-service session was closed.
 */
public abstract class SessionCloseCause implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String description;

    protected SessionCloseCause(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        // A forcible close, for example, prints as SessionClosedForcibleCause(closed forcibly).
        return getClass().getSimpleName() + "(" + description + ")";
    }
}
