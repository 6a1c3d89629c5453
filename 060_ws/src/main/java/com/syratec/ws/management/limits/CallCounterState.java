package com.syratec.ws.management.limits;

import java.io.Serializable;

import lombok.Value;

/**
 * Where a domain stands against one call limit: the calls of the operation counted in the current
 * window, the limit, and when the window started (millis).
 */
@Value
public class CallCounterState implements Serializable {

    private static final long serialVersionUID = 1L;

    private final OperationType operationType;
    /**
     * Window length in seconds, taken from the limit's name.
     */
    private final long timeoutSeconds;
    private final int limit;
    private final int count;
    /**
     * Millis since the epoch when the current window began.
     */
    private final long windowStart;
}
