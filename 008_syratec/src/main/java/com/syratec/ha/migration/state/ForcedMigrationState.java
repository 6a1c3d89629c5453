/*
 * Immutable, builder-made record of a forced migration for one unit: its batch, migration type,
 * and source and target ids for both dh and host.
 */
package com.syratec.ha.migration.state;

import com.syratec.ha.migration.DomainMigrationMsg;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

/**
 * Any field left unset on the builder defaults to 0 or null.
 */
@Getter @Builder
@ToString
public class ForcedMigrationState {
    private final Long batchId;
    private final long unitId;
    private final DomainMigrationMsg.MigrationType type;
    private final long sourceDhId;
    private final long targetDhId;
    private final long sourceHostId;
    private final long targetHostId;
}
