/*
 * Immutable snapshot of a NAS migration's batch, unit, type, source and target ids and replication
 * info, with Lombok-generated builder, getters and toString.
 */
package com.syratec.ha.migration.state;

import com.syratec.ha.migration.DomainMigrationMsg;
import com.syratec.ha.migration.NasReplicationInfo;

import java.util.Collection;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@Builder
@ToString
public class NasMigrationState {
    /**
     * Boxed, so it stays null when the builder never sets it, while the long ids default to 0.
     */
    private final Long batchId;
    private final long unitId;
    private final DomainMigrationMsg.MigrationType type;
    private final long sourceDhId;
    private final long targetDhId;
    private final long sourceHostId;
    private final long targetHostId;
    private final Collection<NasReplicationInfo> repInfos;
}
