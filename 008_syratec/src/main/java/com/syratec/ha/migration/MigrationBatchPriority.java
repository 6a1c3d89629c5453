/*
 * Defines three batch priorities, each with a numeric code and a display name, and resolves a code
 * back to its constant.
 */
package com.syratec.ha.migration;

import java.util.Optional;
import java.util.stream.Stream;

public enum MigrationBatchPriority {
    /**
     * Codes run opposite to urgency, with HIGH at 0 and LOW at 2, so ascending code order puts
     * HIGH first.
     */
    LOW(2, "Low"),
    MEDIUM(1, "Medium"),
    HIGH(0, "High");

    private final int priority;
    private final String uiName;

    MigrationBatchPriority(int priority, String uiName) {
        this.priority = priority;
        this.uiName = uiName;
    }

    public int getPriority() {
        return priority;
    }

    public String getUiName() {
        return uiName;
    }

    /**
     * A code outside 0 to 2 gives empty.
     */
    public static Optional<MigrationBatchPriority> getByPriority(int priority) {
        return Stream.of(MigrationBatchPriority.values())
                .filter(p -> p.getPriority() == priority)
                .findAny();
    }
}
