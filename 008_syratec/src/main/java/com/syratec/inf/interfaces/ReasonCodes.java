package com.syratec.inf.interfaces;

import com.syratec.cc.interfaces.ReasonCodeLightValue;

/**
 * The reason codes every domain has and nobody edits. They have negative ids, apart from the ids
 * of the domain's own reason codes.
 */
public final class ReasonCodes {

    /** Offered when no not-ready reason code is available. */
    public static final ReasonCodeLightValue DEFAULT_NOT_READY =
        new ReasonCodeLightValue(Long.valueOf(-1L), "Not Ready", ReasonCodeType.NOT_READY, null, true, false);

    /** The only not-ready reason while the agent has to complete the current task. */
    public static final ReasonCodeLightValue TASK_COMPLETION =
        new ReasonCodeLightValue(Long.valueOf(-2L), "Task Completion", ReasonCodeType.NOT_READY, null, true, true);

    /**
     * Holds every built-in code; a code must be listed here for getReadOnlyValueById to find it.
     */
    public static final ReasonCodeLightValue[] READONLY_VALUES = { DEFAULT_NOT_READY, TASK_COMPLETION };

    private ReasonCodes() {
    }

    /**
     * The read-only reason code of the id; null when there is none.
     */
    public static ReasonCodeLightValue getReadOnlyValueById(long id) {
        for (ReasonCodeLightValue value : READONLY_VALUES) {
            // Matches by id only; since both ids here are negative, a positive id never matches.
            if (value.getId().longValue() == id) {
                return value;
            }
        }
        return null;
    }
}
