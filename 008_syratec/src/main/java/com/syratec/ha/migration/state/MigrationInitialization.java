/*
 * Immutable record of the batch, unit and migration type for a starting migration, built through
 * Lombok's builder.
 */
package com.syratec.ha.migration.state;

import com.syratec.ha.migration.DomainMigrationMsg;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@Builder
@ToString
public class MigrationInitialization {
    private final Long batchId;
    private final long unitId;
    private final DomainMigrationMsg.MigrationType type;
}
