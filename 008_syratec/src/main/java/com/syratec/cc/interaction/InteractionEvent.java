/*
 * Immutable, serializable pair of an outcome cause and a payload. The constructor is private, so
 * instances come only from the static create factory.
 */
package com.syratec.cc.interaction;

import java.io.Serializable;

@SuppressWarnings("unused")
public class InteractionEvent<D extends Serializable> implements Serializable {

    /**
     * Infers D from the payload argument, so callers can write create(InteractionEventCause.OK,
     * script) without type arguments.
     */
    public static <D extends Serializable> InteractionEvent<D> create(InteractionEventCause cause, D data) {
        return new InteractionEvent<>(cause, data);
    }

    private final InteractionEventCause cause;
    private final D data;

    private InteractionEvent(InteractionEventCause cause, D data) {
        this.cause = cause;
        this.data = data;
    }

    public InteractionEventCause getCause() {
        return cause;
    }

    public D getData() {
        return data;
    }

    @Override
    public String toString() {
        return "Event: " + getData() + ", cause: " + cause;
    }
}
