/*
 * Holds one migration's values as an object built through a Lombok builder, with getters, equals,
 * hashCode and toString generated by @Data. Boxed fields may be left null, while primitive fields
 * default to zero when the builder does not set them.
 */
package com.syratec.ha.batchprocessing.jdbc.data;

import lombok.Builder;
import lombok.Data;
import lombok.Setter;

@Data
@Builder
public final class JDBCMigration {

    private final int migrationMode;
    private final int batchMigrationState;
    private final Integer skipReasonId;
    private final String skipReasonMessage;
    private final long committedAt;
    private final Long forcedAt;
    private final Long announcementTimeSec;
    private final Long maxSwitchoverTimeSec;
    private final long migrationDuration;
    private final long domainId;
    private final Long sourceFarmId;
    private final Long targetFarmId;
    private final long migrationBatchLocal;
    private final Long targetHostId;
    private final Long sourceHostId;
    private final Long sourceProvider;
    private final Long targetHostInInactiveDcId;
    private final Long targetProvider;
    private final Long migrationBatchMaintenanceGroupId;
    private final Long pdcTargetHostId;
    private final Long bdcTargetHostId;
    private final Long pdcTargetNVOIPFarmId;
    private final Long bdcTargetNVOIPFarmId;
    private final Integer nasMigrationTimeoutMin;
    /**
     * Being the only non-final field, it alone gets a setter, and since equals and hashCode
     * include it, changing it changes the object's equality.
     */
    @Setter
    private long migrationId;


}
