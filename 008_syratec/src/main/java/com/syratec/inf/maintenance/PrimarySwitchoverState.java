/*
 * Tracks resource migration on the primary once switchover has started. A RESOURCE_RELEASED
 * resource is moved out and a transfer is requested from the maintenance host. A RESOURCE_MIGRATED
 * resource is recorded, and when none remain SWITCHOVER_PRIM_COMPLETED is sent. That event
 * notifies listeners, tells the host and enters PrimaryCompletingState. An optional
 * force-completion timer raises SWITCHOVER_COMPLETE_REQ and leads to
 * PrimaryCompleteRequestedState; a lost peer leads to MaintenanceInitState.
 */
package com.syratec.inf.maintenance;

import java.util.concurrent.ScheduledFuture;

/**
 *
 * Initial state when switchover has been started, but none resources are moved
 * to maintenance location yet.
 *
 */
public class PrimarySwitchoverState extends PrimaryStateSupport {

    private final boolean maxSwitchoverTimerStarted;
    private ScheduledFuture<?> forceCompletionTask;

    /**
     * Constructor for state that tracks resource migration.
     *
     * @param ctx ctx
     * @param maxSwitchoverTimeMins max time to switchover
     */
    protected PrimarySwitchoverState(PrimarySwitchoverContext ctx, int maxSwitchoverTimeMins) {
        super(ctx);
        // For example, maxSwitchoverTimeMins 15 schedules SWITCHOVER_COMPLETE_REQ after 900
        // seconds, while 0 or a negative value schedules nothing and leaves forceCompletionTask
        // null.
        maxSwitchoverTimerStarted = maxSwitchoverTimeMins > 0;
        forceCompletionTask = maxSwitchoverTimerStarted ? this.context().scheduleEvent(SwitchoverManagerEvent.SWITCHOVER_COMPLETE_REQ, maxSwitchoverTimeMins * 60, null) : null;
    }

    /**
     * The flag is fixed in the constructor, so it stays true after the timer is cancelled.
     */
    public boolean isMaxSwitchoverTimerStarted() {
        return maxSwitchoverTimerStarted;
    }

    /**
     * Nulling the field makes later calls do nothing, so every exit path can call this without
     * checking.
     */
    private void cancelForceCompletion() {
        if (forceCompletionTask != null) {
            context().cancelEvent(forceCompletionTask);
            forceCompletionTask = null;
        }
    }

    @Override
    public SwitchoverManagerState onEvent(SwitchoverManagerEvent event, Object data) {
        switch (event) {
            case SWITCHOVER_PRIM_COMPLETED:
                cancelForceCompletion();
                context().getNotifier().onSwitchoverPreCompleted(null);
                context().getNotifier().onSwitchoverCompleted(null);
                // if all resources are moved out and we can.
                try {
                    // If telling the host fails, PEER_DOWN is sent and the state is kept, so this
                    // state's own PEER_DOWN branch later disconnects; listeners have already heard
                    // of completion by then.
                    context().getMaintenanceHost().switchoverOnPrimaryCompleted();
                } catch (Exception e) {
                    log.error("Can't send notification.", e);
                    // treat the maintenance peer as down.
                    context().sendEvent(SwitchoverManagerEvent.PEER_DOWN);
                    return this;
                }
                return new PrimaryCompletingState(this.context());
            case RESOURCE_RELEASED: {
                // request resource migration here
                if (!(data instanceof ResourceDesc)) {
                    log.warn(String.format("Bad event %s data: %s", event, data));
                    return this;
                }
                ResourceDesc resDesc = (ResourceDesc) data;
                // Only a resource for which moveOutResource returns true is reported and
                // transferred; for false, the event has no further effect.
                if (this.context().moveOutResource(resDesc)) {
                    // report about resource seccessfully moved.
                    this.context().getNotifier().onResourceMovedOut(resDesc.type, resDesc.id);
                    try {
                        this.context().getMaintenanceHost().transferResourceReq(resDesc);
                    } catch (Exception e) {
                        log.warn("Exception while requesting resource migration: " + data, e);
                        // A failed transfer request is treated as a peer loss, and the state stays
                        // here until that PEER_DOWN arrives.
                        context().sendEvent(SwitchoverManagerEvent.PEER_DOWN);
                    }
                }
                return this;
            }
            case RESOURCE_MIGRATED: {
                if (!(data instanceof ResourceDesc)) {
                    log.warn(String.format("Bad event %s data: %s", event, data));
                    return this;
                }
                ResourceDesc resDescr = (ResourceDesc) data;
                // assume resource is migrated.
                this.context().getNotifier().onResourceMigrated(resDescr.type, resDescr.id);
                // A true result means no resources remain to migrate, which ends tracking through
                // SWITCHOVER_PRIM_COMPLETED.
                if (this.context().resourceMigrated((ResourceDesc) data)) {
                    // if no more resources to transfer, inform about that.
                    context().sendEvent(SwitchoverManagerEvent.SWITCHOVER_PRIM_COMPLETED);
                }
                return this;
            }
            case SWITCHOVER_COMPLETE_REQ:
                cancelForceCompletion();
                context().getNotifier().onSwitchoverCompleteRequested(null);
                return new PrimaryCompleteRequestedState(this.context());
            // A lost peer still produces the whole sequence of completion notifications, followed
            // by the disconnect notice.
            case PEER_DOWN:
                // fall through
            case PEER_RESET:
                // disconnect and return to init state
                cancelForceCompletion();
                context().disconnectFromPeer();
                context().getNotifier().onSwitchoverCompleteRequested(null);
                context().getNotifier().onSwitchoverPreCompleted(null);
                context().getNotifier().onSwitchoverCompleted(null);
                context().getNotifier().onMaintenanceHostDisonnected(null);
                return new MaintenanceInitState(this.context());
            default:
                return super.onEvent(event, data);
        }
    }

    @Override
    public String toString() {
        return "PRIM_SWITCH_STATE";
    }

    @Override
    public int getStage() {
        return 3;
    }
}
