/*
 * Callbacks for the local migration state machine, with one handle method for each state or event
 * class. An implementation must supply every method except the batch unit transition, which has an
 * empty default.
 */
package com.syratec.ha.migration;

import com.syratec.ha.migration.state.CancelingMigrationState;
import com.syratec.ha.migration.state.ForcedMigrationState;
import com.syratec.ha.migration.state.IdleMigrationState;
import com.syratec.ha.migration.state.InProgressMigrationState;
import com.syratec.ha.migration.state.MigrationBatchUnitStateTransition;
import com.syratec.ha.migration.state.MigrationFailure;
import com.syratec.ha.migration.state.MigrationInitialization;
import com.syratec.ha.migration.state.NasMigrationState;
import com.syratec.ha.migration.state.ScheduledMigrationState;
import com.syratec.ha.migration.state.UnknownMigrationState;

/** Local migration state machine. */
public interface DomainMigrationStateHandler {
    void handleIdleState( IdleMigrationState state );
    void handleScheduledState( ScheduledMigrationState state );
    void handleInProgressState( InProgressMigrationState state );
    void handleForcedState( ForcedMigrationState state );
    void handleNasMigrationState( NasMigrationState state );
    void handleMigrationFailure( MigrationFailure state );
    void handleMigrationInitialization( MigrationInitialization state );
    void handleUnknownState( UnknownMigrationState state );
    void handleCancelingState( CancelingMigrationState state );
    /**
     * The empty default lets existing handlers compile without this method, and batch unit
     * transitions are ignored unless a handler overrides it.
     */
    default void handleMigrationBatchUnitStateTransition(MigrationBatchUnitStateTransition state ) { }
}
