/*
 * Immutable, builder-made pair of a unit id and a nullable batch id.
 */
package com.syratec.ha.migration.state;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter @Builder
@ToString
public class IdleMigrationState {
    private final long unitId;
    private final Long batchId;
}
