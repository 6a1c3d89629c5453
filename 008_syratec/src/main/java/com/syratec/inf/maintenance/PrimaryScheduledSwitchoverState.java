/*
 * Holds the primary during the announcement period and owns the task that will post
 * START_SWITCHOVER. A lost peer cancels the task, records a message, disconnects and fails.
 * SWITCHOVER_CANCEL cancels the task and returns to PrimaryConnectedState with the peer still
 * connected. START_SWITCHOVER asks the host to begin and enters PrimaryStartingSwitchoverState. If
 * that constructor throws, the host is reset and disconnected and the state fails.
 */
package com.syratec.inf.maintenance;

import java.util.Arrays;
import java.util.concurrent.ScheduledFuture;

public class PrimaryScheduledSwitchoverState extends PrimaryStateSupport {

    private final ScheduledFuture<?> task;

    public PrimaryScheduledSwitchoverState(PrimarySwitchoverContext ctx, ScheduledFuture<?> task) {
        super(ctx);
        this.task = task;
    }

    @Override
    public SwitchoverManagerState onEvent(SwitchoverManagerEvent event, Object data) {
        switch (event) {
            case PEER_RESET:
                // fall through
            case PEER_DOWN:
                addMessages(Arrays.asList("Maintenance host disconnected"));
                cancel();
                context().disconnectFromPeer();
                context().getNotifier().onMaintenanceHostDisonnected(null);
                return new PrimaryFailedState(this.context());
            case SWITCHOVER_CANCEL:
                cancel();
                return new PrimaryConnectedState(this.context());
            case START_SWITCHOVER:
                // The host is asked to start before the next state is built, so when the
                // constructor throws, the host has already been contacted and is reset in the
                // catch.
                context().getMaintenanceHost().switchoverOnMaintenanceReq();
                try {
                    return new PrimaryStartingSwitchoverState(this.context(), data);
                } catch (Exception e) {
                    log.error("Can't start switchover.", e);
                    context().getMaintenanceHost().reset();
                    context().getNotifier().onSwitchoverCanceled(null);
                    context().disconnectFromPeer();
                    context().getNotifier().onMaintenanceHostDisonnected(null);
                    return new PrimaryFailedState(this.context());
                }
            default:
                return super.onEvent(event, data);
        }
    }

    private void cancel() {
        // cancel(false) does not interrupt a START_SWITCHOVER run already in progress; listeners
        // are then told the switchover was canceled.
        task.cancel(false);
        context().getNotifier().onSwitchoverCanceled(null);
    }

    @Override
    public String toString() {
        return "PRIMARY_SCHEDULED";
    }

    @Override
    public int getStage() {
        return 2;
    }
}
