/*
 * Immutable holder of a batch id, unit id and free-text state description, built via Lombok's
 * builder.
 */
package com.syratec.ha.migration.state;

import lombok.Builder;
import lombok.Getter;
import lombok.ToString;

@Getter
@Builder
@ToString
public class UnknownMigrationState {
    private final Long batchId;
    private final long unitId;
    private final String stateDescription;
}
