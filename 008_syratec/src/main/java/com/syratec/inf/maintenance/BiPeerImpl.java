/*
 * Turns each peer callback into an event on the shared switchover manager, so messages for both
 * the primary role and the maintenance role enter one state machine through sendEvent. Each method
 * maps to exactly one event constant and passes along any payload it has: a cause string, connect
 * request or response info, or a resource descriptor. Whether an event is valid at a given moment
 * is decided by the manager's current state, not here.
 */
package com.syratec.inf.maintenance;

import com.syratec.ha.migration.DomainMigrationMsg;

import static com.syratec.inf.maintenance.SwitchoverManagerEvent.*;

public class BiPeerImpl implements BiHostPeer{
    private final SwitchoverManagerImpl manager;

    public BiPeerImpl(SwitchoverManagerImpl manager) {
        this.manager = manager;
    }

    @Override
    public void completeSwitchoverReq() {
        manager.sendEvent(SWITCHOVER_COMPLETE_REQ);
    }

    @Override
    public void connectToMaintenanceRejected(String cause) {
        manager.sendEvent(CONNECT_REJ, cause);
    }

    @Override
    public void connectToMaintenanceReq(String version, String locator) {
        // This form builds the request with the MM_MIGRATION type; the other overload forwards a
        // ConnectRequestInfo built by the caller.
        manager.sendEvent(MNT_CONNECT_REQ, new ConnectRequestInfo(locator, version, DomainMigrationMsg.MigrationType.MM_MIGRATION.name()));
    }

    @Override
    public void connectToMaintenanceReq(ConnectRequestInfo info) {
        manager.sendEvent(MNT_CONNECT_REQ, info);
    }

    @Override
    public void connectToMaintenanceRsp(String version) {
        // A connect response is delivered as PRIM_CONNECT_REQ and carries the peer's version.
        manager.sendEvent(PRIM_CONNECT_REQ, new ConnectResponseInfo(version));
    }

    @Override
    public void reset() {
        manager.sendEvent(PEER_RESET);
    }

    @Override
    public void switchoverOnMaintenanceReq() {
        manager.sendEvent(SWITCHOVER_MAINTENANCE_REQ);
    }

    @Override
    public void switchoverOnPrimaryCompleted() {
        manager.sendEvent(SWITCHOVER_PRIM_COMPLETED);
    }

    @Override
    public void maintenanceReadyToSwitchover() {
        manager.sendEvent(SWITCHOVER_PRIMARY_REQ);
    }

    @Override
    public void switchoverOnPrimaryStarted() {
        manager.sendEvent(SWITCHOVER_STARTED);
    }

    @Override
    public void transferResourceReq(ResourceDesc resDesc) {
        // A transfer request is raised as RESOURCE_RELEASED, and the matching response as
        // RESOURCE_MIGRATED.
        manager.sendEvent(RESOURCE_RELEASED, resDesc);
    }

    @Override
    public void transferResourceRsp(ResourceDesc resDesc) {
        manager.sendEvent(RESOURCE_MIGRATED, resDesc);
    }

    @Override
    public void disconnect() {
        manager.sendEvent(MNT_DISCONNECT);
    }

    @Override
    public void completeSwitchoverRsp() {
        manager.sendEvent(SWITCHOVER_MAINT_COMPLETED);
    }
    
}
