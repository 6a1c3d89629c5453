/*
 * Waits in the primary's last stage for the maintenance side to confirm completion, with a
 * 30-second timer that posts PEER_DOWN if no confirmation arrives. A completion, a lost peer or a
 * peer reset all take the same exit: cancel the timer, drop the peer link and go to
 * MaintenanceInitState. For MM_MIGRATION the exit also posts SELF_UP carrying that type.
 */
package com.syratec.inf.maintenance;

import com.syratec.ha.migration.DomainMigrationMsg;

import java.util.concurrent.ScheduledFuture;

public class PrimaryCompletingState extends PrimaryStateSupport {

    private final ScheduledFuture<?> timeoutTask;

    public static final int TIMEOUT_SEC = 30;

    protected PrimaryCompletingState(PrimarySwitchoverContext ctx) {
        super(ctx);
        // The timeout is started in the constructor and arrives as PEER_DOWN, so an expiry takes
        // the same exit as a real peer loss.
        timeoutTask = this.context().scheduleEvent(SwitchoverManagerEvent.PEER_DOWN, TIMEOUT_SEC, null);
    }

    @Override
    public SwitchoverManagerState onEvent(SwitchoverManagerEvent event, Object data) {
        switch (event) {
            case SWITCHOVER_MAINT_COMPLETED:
                // fall through
            case PEER_DOWN:
                // fall through
            case PEER_RESET:
                context().cancelEvent(timeoutTask);
                // The migration type is read before disconnectFromPeer and used after it to decide
                // whether SELF_UP is sent.
                DomainMigrationMsg.MigrationType mType = context().getMigrationType();
                context().disconnectFromPeer();
                if (DomainMigrationMsg.MigrationType.MM_MIGRATION.equals(mType)) {
                    context().sendEvent(SwitchoverManagerEvent.SELF_UP, DomainMigrationMsg.MigrationType.MM_MIGRATION);
                }
                return new MaintenanceInitState(this.context());
            default:
                return super.onEvent(event, data);
        }
    }

    @Override
    public String toString() {
        return "PRIM_COMPLETING_STATE";
    }

    @Override
    public int getStage() {
        return 3;
    }
}
