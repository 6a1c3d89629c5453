package com.syratec.inf.maintenance;

import com.syratec.inf.interfaces.RuntimeInfException;

public interface PrimarySwitchoverContext extends SwitchoverManagerContext {

    /**
     * Check all resources and wait them to be released
     */
    void getBusyResources();

    /**
     * Initiates resource migration.
     *
     * @param resDesc resource descriptor
     * @return true if the resource was moved out and should be transferred
     */
    boolean moveOutResource(ResourceDesc resDesc);

    /**
     * Marks the requested resource as migrated.
     *
     * @param resDesc resource descriptor
     * @return true if no more resources remain to migrate
     */
    boolean resourceMigrated(ResourceDesc resDesc);

    void connectToMaintenance(ConnectRequestInfo request) throws RuntimeInfException;

    MaintenanceSwitchoverContext toMaintenance();

    MaintenanceHostPeer getMaintenanceHost();

    void updateNotificationContext(String peer, String peerVersion);
    
    void updateNotificationContextFarm(Long targetFarmId);

    void resetNotificaitonContext();

    /**
     * True when the resource manager has nothing left to track.
     */
    boolean noMoreResourcesToMigrate();
}
