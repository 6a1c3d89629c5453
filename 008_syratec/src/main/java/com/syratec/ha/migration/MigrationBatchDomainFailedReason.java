/*
 * Lists the reasons a domain in a migration batch can fail, each with a numeric code and a display
 * text, and maps codes back to constants.
 */
package com.syratec.ha.migration;

import java.util.Optional;
import java.util.stream.Stream;

public enum MigrationBatchDomainFailedReason {
    CONNECTIVITY(1, "Connectivity Problem"),
    CONFIG_ERROR(2, "Config Error"),
    PROMPT_MIGRATION_TIMEOUT(3, "Prompt Migration Timeout"),
    ACTIVE_ON_TARGET_HOST(4, "Active Target Host"),
    FAILED_TO_START(5, "Failed to Start"),
    MIGRATION_TIEMED_OUT(6, "Migration Timeout"),
    /**
     * Code 0 belongs to UNKNOWN.
     */
    UNKNOWN(0, "Unknown");

    private final int reason;

    private final String description;

    MigrationBatchDomainFailedReason(int reason, String description) {
        this.reason =reason;
        this.description = description;
    }

    public int getReason() {
        return reason;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A null code gives empty, as does a code with no constant; it does not fall back to UNKNOWN.
     * Example: 4 gives ACTIVE_ON_TARGET_HOST. Codes are distinct, so findAny has at most one
     * match.
     */
    public static Optional<MigrationBatchDomainFailedReason> getByReason(Integer reason) {
        return reason == null ? Optional.empty() : Stream.of(values())
                .filter(p -> reason.equals(p.getReason()))
                .findAny();
    }
}
