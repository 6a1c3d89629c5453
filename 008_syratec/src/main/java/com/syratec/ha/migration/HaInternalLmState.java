/*
 * Mutable Lombok holder for HA-side local migration state: the processing state name, the
 * migration state, the NASes to wait for as JSON, the failure reason and the next state time.
 */
package com.syratec.ha.migration;

import lombok.Data;

/** Internal HA local migration state. */
@Data
public class HaInternalLmState {
    String procState;
    DomainMigrationMsg.MigrationState migrState;
    String jsonNasesToWait;
    DomainMigrationMsg.MigrationFailReason failReason;
    long nextStateTime;

    /**
     * With this explicit all-fields constructor in place, the class has no no-arg constructor.
     */
    public HaInternalLmState(
        String procState,
        DomainMigrationMsg.MigrationState migrState,
        String jsonNasesToWait,
        DomainMigrationMsg.MigrationFailReason failReason,
        long nextStateTime
    ) {
        super();
        this.procState = procState;
        this.migrState = migrState;
        this.jsonNasesToWait = jsonNasesToWait;
        this.failReason = failReason;
        this.nextStateTime = nextStateTime;
    }
}
