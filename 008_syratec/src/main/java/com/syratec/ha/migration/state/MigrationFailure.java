/*
 * Immutable, builder-made record of a failed migration for one unit, carrying its nullable batch
 * id, migration type and failure reason.
 */
package com.syratec.ha.migration.state;

import com.syratec.ha.migration.DomainMigrationMsg;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter @Builder
@ToString
public class MigrationFailure {
    private final Long batchId;
    private final long unitId;
    private final DomainMigrationMsg.MigrationType type;
    private final DomainMigrationMsg.MigrationFailReason reason;
}
