package com.syratec.cc.interfaces;

/**
 * How the ACD picks the next task for a free agent. The value is what the domain settings store.
 */
public enum ACDTaskSelectionMode {
    /** Skills are scanned in the agent's skill-level order. */
    BySkillLevel(0);

    public final int value;

    ACDTaskSelectionMode(int value) {
        this.value = value;
    }

    /**
     * Maps a stored setting back to its mode. A value no mode has, such as 1, throws instead of
     * falling back to a default.
     */
    public static ACDTaskSelectionMode fromInt(int value) {
        for (ACDTaskSelectionMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        throw new IllegalArgumentException("Unknown ACD task selection mode: " + value);
    }
}
