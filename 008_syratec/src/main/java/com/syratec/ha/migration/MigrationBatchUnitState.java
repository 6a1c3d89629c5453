/*
 * Defines the states of one unit within a migration batch, with numeric codes, display names, a
 * finality check and lookup by code.
 */
package com.syratec.ha.migration;

import java.util.Optional;
import java.util.stream.Stream;

public enum MigrationBatchUnitState {
    COMMITTED(0, "Committed"),
    INPROGRESS(1, "In Progress"),
    COMPLETED(2, "Completed"),
    FAILED(3, "Failed"),
    SKIPPED(4, "Skipped");

    private final int state;
    private final String uiName;

    MigrationBatchUnitState(int state, String uiName) {
        this.state = state;
        this.uiName = uiName;
    }

    public int getState() {
        return state;
    }

    public String getUiName() {
        return uiName;
    }

    /**
     * Finality depends on code order: any code above INPROGRESS (1) counts as final. COMPLETED,
     * FAILED and SKIPPED return true, while COMMITTED and INPROGRESS return false.
     */
    public boolean isFinal() {
        return state > INPROGRESS.getState();
    }

    public static Optional<MigrationBatchUnitState> getByState(int state) {
        return Stream.of(MigrationBatchUnitState.values()).filter(p -> p.getState() == state).findAny();
    }
}
