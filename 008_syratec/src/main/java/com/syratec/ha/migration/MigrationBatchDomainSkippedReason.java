/*
 * Lists the reasons a domain can be left out of a migration batch. Each reason pairs a stable
 * numeric code from 1 to 15 with display text. getByReason maps a stored code back to its
 * constant.
 */
package com.syratec.ha.migration;

import java.util.Optional;
import java.util.stream.Stream;

public enum MigrationBatchDomainSkippedReason {
    NOT_GR_DOMAIN(1, "Not GR Domain"),
    DISABLED_DOMAIN(2, "Domain Disabled"),
    PCO_DOMAIN(3, "PCO Domain"),
    NO_HOST_IN_TARGET_DC(4, "No Host in Target DC"),
    TARGET_FARM_NOT_IN_TARGET_DC(5, "Target Farm Not in Target DC"),
    CAN_NOT_FIND_ACTIVE_HOST(6, "Can Not Find Active Host"),
    DOMAIN_ALREADY_IN_TARGET_DC(7, "Domain Already in Target DC"),
    DOMAIN_ALREADY_ON_TARGET_HOST(8, "Domain Already in Target Host"),
    DOMAIN_ALREADY_MOVING(9, "Domain Already Moving"),
    GROUP_ALREADY_MOVING(10, "Group Already Moving"),
    PRIMARY_TARGET_HOST_IS_NOT_IN_PRIMARY_DC(11, "Primary target host is not in primary data center"),
    PRIMARY_TARGET_HOST_IS_NOT_SET(12, "Primary target host is not set"),
    BACKUP_TARGET_HOST_IS_NOT_SET_FOR_GR_DOMAIN(13, "Backup target host is not set for GR domain"),
    BACKUP_TARGET_HOST_IS_SET_FOR_NOT_GR_DOMAIN(14, "Backup target host is set for not GR domain"),
    BACKUP_TARGET_HOST_IS_NOT_IN_BACKUP_DC(15, "Backup target host is not in backup data center");


    /**
     * The code is kept apart from the ordinal, so reordering constants leaves stored codes
     * resolvable by getByReason.
     */
    private final int reason;
    private final String description;

    MigrationBatchDomainSkippedReason(int reason, String description) {
        this.reason = reason;
        this.description = description;
    }

    public Integer getReason() {
        return reason;
    }

    public String getDescription() {
        return description;
    }

    /**
     * A null code returns empty instead of throwing. Otherwise the boxed code is compared with
     * equals against each constant's code. Codes are distinct, so at most one matches: 7 gives
     * DOMAIN_ALREADY_IN_TARGET_DC, while 0 or 16 give empty.
     */
    public static Optional<MigrationBatchDomainSkippedReason> getByReason(Integer reason) {
        return reason == null ? Optional.empty()
                : Stream.of(MigrationBatchDomainSkippedReason.values()).filter(p -> reason.equals(p.getReason())).findAny();
    }
}
