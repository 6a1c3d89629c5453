package com.syratec.ivr.common;

/**
 * A run of a script went over one of its limits: total time in IVR, depth of called scripts or
 * number of entries into one module.
 */
public class LimitExceededException extends RuntimeException {

    /**
     * Unchecked, so it can pass up through module code that declares no exceptions.
     */
    private static final long serialVersionUID = 1L;

    public enum LimitType {
        MAX_TIME,
        MAX_DEPTH,
        MAX_ENTRANCE
    }

    private final LimitType limitType;

    public LimitExceededException(LimitType limitType, String details) {
        // The message starts with the limit, for example "MAX_DEPTH limit exceeded: " followed by
        // the details.
        super(limitType + " limit exceeded: " + details);
        this.limitType = limitType;
    }

    public LimitType getLimitType() {
        return limitType;
    }
}
