package com.syratec.ws.admin.rest.common.services.crud.templates;

import java.io.Serializable;

/**
 * The result of a step of a request that changed the server, with what undoes that step if a later
 * step of the same request fails.
 *
 * @param <T> type of the result
 */
public final class TxResult<T> implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Undoes a step. */
    @FunctionalInterface
    public interface Rollback extends Serializable {
        void rollback();
    }

    private final T value;
    private final Rollback rollback;

    private TxResult(T value, Rollback rollback) {
        this.value = value;
        this.rollback = rollback;
    }

    /**
     * The rollback must be Serializable like the result. A lambda qualifies only when everything
     * it captures is serializable.
     */
    public static <T> TxResult<T> of(T value, Rollback rollback) {
        return new TxResult<>(value, rollback);
    }

    public T getValue() {
        return value;
    }

    /** Undoes the step. */
    public void rollback() {
        // Throws NullPointerException if the result was made with a null rollback.
        rollback.rollback();
    }
}
