/*
 * Immutable value built through Lombok's builder that records a unit in the canceling phase, with
 * its nullable batch id and migration type.
 */
package com.syratec.ha.migration.state;

import com.syratec.ha.migration.DomainMigrationMsg;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter @Builder
@ToString
public class CancelingMigrationState {
    private final Long batchId;
    private final long unitId;
    private final DomainMigrationMsg.MigrationType type;
}
