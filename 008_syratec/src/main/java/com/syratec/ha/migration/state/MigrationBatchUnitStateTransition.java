/*
 * Immutable, builder-made record of one unit moving from an old MigrationBatchUnitState to a new
 * one, tagged with its unit id and nullable batch id.
 */
package com.syratec.ha.migration.state;

import com.syratec.ha.migration.MigrationBatchUnitState;
import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter @Builder
@ToString
public class MigrationBatchUnitStateTransition {
    private final Long batchId;
    private final long unitId;
    private final MigrationBatchUnitState oldState;
    private final MigrationBatchUnitState newState;
}
