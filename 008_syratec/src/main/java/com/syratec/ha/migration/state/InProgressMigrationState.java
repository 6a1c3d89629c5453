/*
 * Immutable, builder-made snapshot of a unit's running migration: batch, type, source and target
 * dh and host ids, force time, and counts of source agents and calls.
 */
package com.syratec.ha.migration.state;

import com.syratec.ha.migration.DomainMigrationMsg;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter @Builder
@ToString
public class InProgressMigrationState {
    private final Long batchId;
    private final long unitId;
    private final DomainMigrationMsg.MigrationType type;
    private final long sourceDhId;
    private final long targetDhId;
    private final long sourceHostId;
    private final long targetHostId;
    private final long forceTime;
    private final int sourceAgentCount;
    private final int sourceCallsCount;
}
