/*
 * Immutable snapshot of a scheduled migration: batch, unit, type, source and target ids and its
 * start time, with Lombok-generated builder, getters and toString.
 */
package com.syratec.ha.migration.state;

import com.syratec.ha.migration.DomainMigrationMsg;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@Builder
@ToString
public class ScheduledMigrationState {
    private final Long batchId;
    private final long unitId;
    private final DomainMigrationMsg.MigrationType type;
    private final long sourceDhId;
    private final long targetDhId;
    private final long sourceHostId;
    private final long targetHostId;
    private final long startTime;
}
