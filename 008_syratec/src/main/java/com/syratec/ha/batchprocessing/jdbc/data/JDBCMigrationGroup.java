/*
 * Immutable holder for one migration group's data: Lombok generates a builder, getters, toString,
 * and equals and hashCode over every field, and because all fields are final the builder is the
 * only way to set them.
 */
package com.syratec.ha.batchprocessing.jdbc.data;

import lombok.Builder;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.ToString;

/**
 * POJO class that holds all the data for a given migration group.
 *
 */
@Getter
@EqualsAndHashCode
@ToString
@Builder
public class JDBCMigrationGroup {
    private final Long id;
    /**
     * Every field uses a boxed type, so any value not given to the builder stays null instead of
     * defaulting to zero.
     */
    private final Integer migrationBatchMgState;
    private final Integer failedReason;
    private final String failedReasonMsg;
    private final Integer skippedReason;
    private final String skippedReasonMsg;
    private final Long committedAt;
    private final Long forcedAt;
    private final Long announcementTimeSec;
    private final Long maxSwitchoverTimeSec;
    private final Long migrationDuration;
    private final Long maintenanceGroup;
    private final Long migrationBatch;
    private final Long boardCfg;
    private final Long targetHost;
    private final Long targetProvider;
    private final Long targetFdmFarm;
    private final Long sourceHost;
    private final Long sourceProvider;
}
