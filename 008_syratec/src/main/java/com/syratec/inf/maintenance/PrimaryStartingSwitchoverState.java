/*
 * Waits up to 30 seconds for the maintenance host to answer with SWITCHOVER_PRIMARY_REQ. A
 * timeout, peer reset or peer down cancels the switchover, disconnects and ends in
 * PrimaryFailedState. On the request it cancels the timer and runs preStarted, which clears
 * resources, blocks invocations, migrates services and then unblocks. postStarted then notifies
 * listeners and the host, and the state moves to PrimarySwitchoverState with the maximum duration
 * from SwitchoverParams.
 */
package com.syratec.inf.maintenance;

import java.util.concurrent.ScheduledFuture;

public class PrimaryStartingSwitchoverState extends PrimaryStateSupport implements SwitchoverManagerState {

    private final ScheduledFuture<?> toTask;

    private final int maxSwitchoverTimeMins;

    public static final int SWITCHOVER_STATE_TO_SEC = 30;

    public PrimaryStartingSwitchoverState(PrimarySwitchoverContext ctx, Object data) {
        super(ctx);
        // data must be a SwitchoverParams; the same object is also the payload of the
        // SWITCHOVER_START_TO event.
        SwitchoverParams params = (SwitchoverParams) data;
        this.toTask = this.context().scheduleEvent(SwitchoverManagerEvent.SWITCHOVER_START_TO, SWITCHOVER_STATE_TO_SEC, data);
        maxSwitchoverTimeMins = params.switchoverMaxDurationMin;
    }

    @Override
    public SwitchoverManagerState onEvent(SwitchoverManagerEvent event, Object data) {
        switch (event) {
            case PEER_RESET:
                // fall through
            case PEER_DOWN:
                // fall through
            case SWITCHOVER_START_TO:
                // For a peer loss, this stops the pending timeout from firing later in another
                // state.
                context().cancelEvent(toTask);
                return cancelSwitchover();
            case SWITCHOVER_PRIMARY_REQ:
                return processSwitchoverRequest();
            default:
                return super.onEvent(event, data);
        }
    }

    private SwitchoverManagerState cancelSwitchover() {
        context().disconnectFromPeer();
        context().getNotifier().onSwitchoverCanceled(null);
        context().getNotifier().onMaintenanceHostDisonnected(null);
        return new PrimaryFailedState(this.context());
    }

    /**
     * Runtime failures pass straight up to preStarted, which resets the host and rethrows.
     */
    private void migrateServices() {
        try {
            // migrate services to maintenance cluster.
            context().getDisrtibutedServicesMgr().migrateServices();
            context().getDisrtibutedServicesMgr().completeTransfer();
        } catch (RuntimeException e) {
            throw e;
        }
    }

    private SwitchoverManagerState processSwitchoverRequest() {
        // started records whether preStarted finished. A failure before that cancels the
        // switchover and fails, while a failure in postStarted is reported to listeners as a
        // completed switchover and leads to MaintenanceInitState.
        boolean started = false;
        try {
            // cancel timer
            context().cancelEvent(toTask);

            // migrate resources
            preStarted();

            started = true;

            postStarted();

        } catch (Exception e) {
            // notify listeners.
            if (!started) {
                return cancelSwitchover();
            } else {
                context().getNotifier().onSwitchoverPreCompleted(null);
                context().getNotifier().onSwitchoverCompleted(null);
                return new MaintenanceInitState(this.context());
            }
        }
        return new PrimarySwitchoverState(this.context(), maxSwitchoverTimeMins);
    }

    private void preStarted() {
        // get lock on resources.
        try {
            context().getBusyResources();

            // A false result is turned into a MaintenanceException so that it follows the same
            // reset-and-rethrow path as other runtime failures.
            if (!context().getDisrtibutedServicesMgr().blockInvocations()) {
                throw new MaintenanceException("Can't block primary services.");
            }

            // migrate services to maintenance cluster.
            migrateServices();
        } catch (RuntimeException e) {
            context().getMaintenanceHost().reset();
            throw e;
        } finally {
            try {
                // The finally unblocks invocations on every exit from preStarted, including when
                // blocking itself failed; errors here are logged, not thrown.
                context().getDisrtibutedServicesMgr().unblockInvocations();
            } catch (Throwable e) {
                log.error("problems.", e);
            }
        }
    }

    private void postStarted() {
        context().getNotifier().onSwitchoverStarted(null);
        context().getMaintenanceHost().switchoverOnPrimaryStarted();
        context().getNotifier().onSwitchoverAllNotified(null);
        // if we have no busy resources, send completedPrimary
        if (context().noMoreResourcesToMigrate()) {
            context().sendEvent(SwitchoverManagerEvent.SWITCHOVER_PRIM_COMPLETED);
        }
    }

    @Override
    public String toString() {
        return "PRIMARY_STARTING_SWITCHOVER";
    }

    @Override
    public int getStage() {
        return 2;
    }
}
