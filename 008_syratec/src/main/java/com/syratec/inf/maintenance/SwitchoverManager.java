package com.syratec.inf.maintenance;

import com.syratec.ha.MigrInfo;
import com.syratec.ha.migration.DomainMigrationMsg;
import com.syratec.inf.maintenance.resources.ResourceType;

import java.io.Serializable;
import java.util.Set;
import java.util.function.Consumer;

/**
 * public interface of SwitchoverManager for users
 */
public interface SwitchoverManager
{
    boolean addSwitchoverListener(SwitchoverListener listener);
    
    boolean removeSwitchoverListener(SwitchoverListener listener);
    
    /**
     * Registers a listener under a name together with a set of resource names.
     */
    boolean addSwitchoverListener(SwitchoverListener listener, String name, Set<String> resources);

    boolean addResourceListener(ResourceListener listener);

    /**
     * Registers a resource listener only for the given resource types.
     */
    boolean addResourceListener(ResourceListener listener, ResourceType... types);

    boolean removeResourceListener(ResourceListener listener);
    
    void registerRemoteCallHandler(final String name, final Object srv);
    
    Object unregisterRemoteCallHandler(String name);
    
    <T> T createRemoteServiceProxy(final String locator, final Class<T> type);
    
    void acceptResource(final ResourceType type, final Serializable id);
    
    void releaseResource(final ResourceType type, final Serializable id);
    
    <T> T registerSharedService(final T srv, final Class<T> type, final String name);

    MaintenanceStateInfo getStateInfo();

    MaintenanceStateInfo getStateInfo(boolean detailed);

    boolean isInitiated();

    SwitchoverContext getCtx();

    void start(DomainMigrationMsg.MigrationType migrationType);

    void cancelSwitchover();

    void startSwitchover();

    void completeSwitchover();
    
    void stop();

    void shutdown();

    /**
     * Blocks up to timeoutSec seconds for the connect outcome; returns a boolean rather than a
     * WaitForConnectResult.
     */
    public boolean waitForConnect(final int timeoutSec);

    /**
     * Non-blocking variant: the callback receives the connect outcome instead of the caller
     * waiting.
     */
    public void runOnConnectResult(final Consumer<WaitForConnectResult> callback);

    void scheduleSwitchover(int announcementSec, int maxDurationMin);

    /**
     * Overload with an extra delay in seconds; it is a Long, so null may be passed.
     */
    void scheduleSwitchover(int announcementSec, int maxDurationMin, Long delaySec);

    MigrInfo getMigrInfo();

    /**
     * Outcomes reported to runOnConnectResult callbacks.
     */
    public static enum WaitForConnectResult
    {
        /** connection or switchover successfully done */
        CONNECTED,
        /** remote peer disconnected before connect */
        DISCONNECTED,
        /** state machine switched to CANCELED state due to some reason */
        CANCELED,
        /** waiting thread was interrupted */
        INTERRUPTED,
        /** connection or switchover is done and maintenance mode completes its work */
        COMPLETED,
        /** maintenance mode should be immediately shutdown */
        SHUTDOWN,
    }
}
