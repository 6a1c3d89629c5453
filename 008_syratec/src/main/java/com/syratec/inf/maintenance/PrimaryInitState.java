/*
 * Idle state of the primary, also entered from the maintenance side through the constructor that
 * converts the context with toPrimary. It ignores SELF_UP and handles MNT_CONNECT_REQ. A connect
 * request links to the host, refreshes the notification context, sets the migration type and
 * checks subscriber versions. It then starts remoting services, answers the host and moves to
 * PrimaryConnectedState. A version mismatch or any exception abandons the connection and moves to
 * PrimaryFailedState.
 */
package com.syratec.inf.maintenance;

import com.syratec.ha.migration.DomainMigrationMsg;

public class PrimaryInitState extends PrimaryStateSupport {

    public PrimaryInitState(PrimarySwitchoverContext ctx) {
        super(ctx);
    }

    /**
     * Special constructor to switch state from maintenance
     *
     * @param ctx ctx
     */
    public PrimaryInitState(MaintenanceSwitchoverContext ctx) {
        super(ctx.toPrimary());
    }

    @Override
    public SwitchoverManagerState onEvent(SwitchoverManagerEvent event, Object data) {
        switch (event) {
            case SELF_UP:
                return this;
            case MNT_CONNECT_REQ:
                return processConnect(data);
            default:
                return super.onEvent(event, data);
        }
    }

    private SwitchoverManagerState processConnect(Object data) {
        // notifyListener becomes true only once the notification context names the peer. A failure
        // before that disconnects without calling onMaintenanceHostDisonnected, while a later
        // failure calls it.
        boolean notifyListener = false;
        try {
            if (data == null || !(data instanceof ConnectRequestInfo)) {
                throw new IllegalArgumentException("bad arg:" + data);
            }
            ConnectRequestInfo request = (ConnectRequestInfo) data;
            context().connectToMaintenance(request);
            context().updateNotificationContext(request.getLocator(), request.getVersion());
            notifyListener = true;
            // valueOf throws for a name that is not a MigrationType. Because notifyListener is
            // already true at this point, that failure also notifies listeners.
            context().setMigrationType(DomainMigrationMsg.MigrationType.valueOf(request.getMigrationType()));
            if (!context().checkSubscribersOnConnect(request.getVersion())) {
                addMessages(context().getNotifier().sinkMessages());
                // The rejection, with the notifier's messages appended, is sent to the host before
                // failedToConnect disconnects it.
                context().getMaintenanceHost().connectToMaintenanceRejected("Invalid version. " + getMessages());
                failedToConnect("Invalid version. " + getMessages(), true);
                return new PrimaryFailedState(context());
            }
            context().initRemotingServices();
            context().getMaintenanceHost().connectToMaintenanceRsp(request.getVersion());
            return new PrimaryConnectedState(context());
        } catch (Exception e) {
            log.warn("Connection problem", e);
            failedToConnect(e.getMessage(), notifyListener);
            return new PrimaryFailedState(context());
        }
    }

    /**
     * Disconnect and context reset share one try, so a failing disconnect skips the reset and is
     * only logged; listener notification sits outside the try and still runs.
     */
    private void failedToConnect(String cause, boolean notify) {
        log.info("Can't connect: " + cause);
        try {
            context().disconnectFromPeer();
            context().resetNotificaitonContext();
        } catch (Exception e) {
            log.warn("Failed to reject", e);
        }
        if (notify) {
            context().getNotifier().onMaintenanceHostDisonnected(null);
        }
    }

    @Override
    public String toString() {
        return "PRIM_INIT_STATE";
    }

    @Override
    public int getStage() {
        return 0;
    }
}
