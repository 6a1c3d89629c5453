/*
 * Primary-side switchover context built on the shared base, holding the connected maintenance host
 * peer and its locator. connectToMaintenance sets both from a request and records the peer
 * version; toMaintenance later builds a maintenance context from the stored locator. Resource
 * operations delegate to the manager's resources manager. The notification context is replaced
 * with a new SwitchoverContext whenever the peer or target farm changes, or on reset.
 */
package com.syratec.inf.maintenance;

import com.syratec.inf.interfaces.RuntimeInfException;

public class PrimaryContextImpl extends SwitchoverContextBaseImpl implements PrimarySwitchoverContext {

    private String peerLocator;
    private MaintenanceHostPeer peer;

    public PrimaryContextImpl(SwitchoverManagerInternal manager) {
        super(manager);
        // Installing the minimal context here means notificationCtx() has a value before any peer
        // connects, which updateNotificationContextFarm needs because it copies fields from the
        // current context.
        resetNotificaitonContext();
    }

    @Override
    public void connectToMaintenance(ConnectRequestInfo request) throws RuntimeInfException {
        // connectToHost runs first, so if it throws RuntimeInfException neither the peer nor the
        // locator is changed.
        this.peer = getManager().connectToHost(request.getLocator());
        this.peerLocator = request.getLocator();
        setPeerVersion(request.getVersion());
    }

    @Override
    public void getBusyResources() {
        // The resources manager is cleared before readiness is reported with the current
        // notification context.
        getManager().getResourcesMgr().clear();
        getNotifier().onReadyToSwitchover(notificationCtx(), null);
    }

    @Override
    public MaintenanceHostPeer getMaintenanceHost() {
        return peer;
    }

    @Override
    public boolean moveOutResource(ResourceDesc resDesc) {
        return getManager().getResourcesMgr().moveOutResource(resDesc);
    }

    @Override
    public boolean resourceMigrated(ResourceDesc resDesc) {
        return getManager().getResourcesMgr().resourceMigrated(resDesc);
    }

    @Override
    public void updateNotificationContext(String peer, String peerVersion) {
        // as soon as we know about new maintenance peer, we update notification context.
        setNotificaitonContext(new SwitchoverContext(getManager().getDomainId(), peer, false, peerVersion, getVersion(), getMigrationType(), getManager().getTimeOfNextEvent()));
    }

    @Override
    public void updateNotificationContextFarm(Long targetFarmId) {
        // Keeps domain, peer, host flag and both versions from the current context, and adds the
        // target farm with a fresh migration type and next event time.
        SwitchoverContext old = notificationCtx();
        setNotificaitonContext(new SwitchoverContext(old.getDomainId(), old.getPeer(), old.isMaintenanceHost(),
                old.getPeerVersion(), old.getPrimaryVersion(), targetFarmId, getMigrationType(), getManager().getTimeOfNextEvent()));
    }

    @Override
    public void resetNotificaitonContext() {
        // initial context created with minimal info on primary state
        setNotificaitonContext(new SwitchoverContext(getManager().getDomainId(), "", false, "", getVersion(), getMigrationType(), getManager().getTimeOfNextEvent()));
    }

    @Override
    public MaintenanceSwitchoverContext toMaintenance() {
        return new MaintenanceContextImpl(getManager(), this.peerLocator);
    }

    @Override
    public String getPeerLocator() {
        return peerLocator;
    }

    @Override
    public boolean noMoreResourcesToMigrate() {
        return getManager().getResourcesMgr().isEmpty();
    }

    /**
     * Each step has its own try, so a failed host reset still leads to the disconnect; both
     * failures are only logged, including when no peer has been set yet.
     */
    @Override
    public void reset() {
        try {
            getMaintenanceHost().reset();
        } catch (Exception e) {
            log.warn("Can't reset.", e);
        }
        try {
            disconnectFromPeer();
        } catch (Exception e) {
            log.warn("Can't disconnect.", e);
        }
    }
}
