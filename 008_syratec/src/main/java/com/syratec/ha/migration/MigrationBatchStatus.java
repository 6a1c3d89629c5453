/*
 * Defines the three statuses of a migration batch, with codes 0 to 2 and display names, and looks
 * up a status by its code.
 */
package com.syratec.ha.migration;

import java.util.Optional;
import java.util.stream.Stream;

public enum MigrationBatchStatus {
    COMMITTED(0, "COMMITTED"),
    ACTIVE(1, "ACTIVE"),
    DONE(2, "DONE");

    private final int status;
    private final String uiName;

    MigrationBatchStatus(int status, String uiName) {
        this.status = status;
        this.uiName = uiName;
    }

    public int getStatus() {
        return status;
    }

    public String getUiName() {
        return uiName;
    }

    /**
     * This is a linear scan over the constants, so an unknown code such as 3 returns empty instead
     * of throwing.
     */
    public static Optional<MigrationBatchStatus> getByStatus(int status) {
        return Stream.of(MigrationBatchStatus.values())
                .filter(p -> p.getStatus() == status)
                .findAny();
    }
}
