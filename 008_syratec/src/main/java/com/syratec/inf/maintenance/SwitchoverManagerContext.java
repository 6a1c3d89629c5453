package com.syratec.inf.maintenance;

import com.syratec.ha.migration.DomainMigrationMsg;

import java.util.concurrent.ScheduledFuture;

public interface SwitchoverManagerContext 
{
    /**
     * Version of this node, compared with the peer version on connect.
     */
    String getVersion();

    String getPeerVersion();

    /**
     * get peer service locator (not duplex, not transactional)
     * @return peer locator string
     */
    String getPeerLocator();

    /**
     * returns {@link UniversalListener}
     * @return notifier
     */
    UniversalListener getNotifier();

    DistributedServicesInternal getDisrtibutedServicesMgr();
    
    SwitchoverResourcesManager getResourcesMgr();

    void sendEvent(final SwitchoverManagerEvent event);

    void sendEvent(final SwitchoverManagerEvent event, final Object data);

    /**
     * Schedules an event after timeSec seconds; the returned task can be passed to cancelEvent.
     */
    ScheduledFuture<?> scheduleEvent(final SwitchoverManagerEvent event, final long timeSec, final Object data);

    /**
     * cancel scheduled at some point event
     * @param task task to cancel
     */
    void cancelEvent(ScheduledFuture<?> task);

    /**
     * cancel all scheduled events
     */
    void cancelAllEvents();

    /**
     * initiate all unique insance needed network services to provide client reconnection
     */
    void initRemotingServices();

    /**
     * this method is called on channel connect. will perform version check and check subscribers readiness to migration if needed
     * @return - false, if context is not prepared for inner connect process (usually mean version mismatch), documental method - use as
     * final version method
     */
    boolean checkSubscribersOnConnect(String version);

    /**
     * disconnect from peer on reset state or in any other case
     */
    void disconnectFromPeer();

    /**
     * Extract peer host name from peer locator
     * @return peer host (ip) string
     */
    String getPeerHost();

    /**
     * Reset context to initial state
     */
    void reset();

    /**
     * @return current migration type
     */
    DomainMigrationMsg.MigrationType getMigrationType();

    /**
     * @param migrationType current migration type
     */
    void setMigrationType(DomainMigrationMsg.MigrationType migrationType);
}
