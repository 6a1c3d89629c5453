package com.syratec.cc.interfaces;

/**
 * What happens to a cold-transferred call nobody answers in time. Stored by ordinal.
 */
public enum ActionOnTransferTimeoutType {
    /**
     * Stored by ordinal, so add constants only at the end, or stored values will map to another
     * action.
     */
    RETURN_CALL_TO_AGENT;

    public static ActionOnTransferTimeoutType getByIntValue(int value) {
        ActionOnTransferTimeoutType[] values = values();
        // Out-of-range values throw; with one constant, only 0 is accepted.
        if (value < 0 || value >= values.length) {
            throw new IllegalArgumentException("Unknown action on transfer timeout: " + value);
        }
        return values[value];
    }
}
