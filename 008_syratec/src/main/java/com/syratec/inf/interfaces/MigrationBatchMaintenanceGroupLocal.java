/*
 * Local view of one maintenance group's place in a migration batch. It links the group to source
 * and target hosts, providers, a target farm and a board configuration, and tracks its state,
 * failure and skip reasons and timing.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocal;
import com.syratec.telecom.interfaces.BoardCfgLocal;

import javax.ejb.EJBLocalObject;

public interface MigrationBatchMaintenanceGroupLocal extends EJBLocalObject {

    public Long getId();

    public MaintenanceGroupLocal getMaintenanceGroup();

    public void setMaintenanceGroup(MaintenanceGroupLocal maintenanceGroup);

    public MigrationBatchLocal getMigrationBatch();

    public void setMigrationBatch(MigrationBatchLocal migrationBatch);

    public ProviderLocal getSourceProvider();

    public void setSourceProvider(ProviderLocal sourceProvider);

    public ProviderLocal getTargetProvider();

    public void setTargetProvider(ProviderLocal targetProvider);

    public HostLocal getSourceHost();

    public void setSourceHost(HostLocal sourceHost);

    public HostLocal getTargetHost();

    public void setTargetHost(HostLocal targetHost);

    public FarmLocal getTargetFreedomFarm();

    public void setTargetFreedomFarm(FarmLocal targetFreedomFarm);

    public BoardCfgLocal getBoardCfg();

    public void setBoardCfg(BoardCfgLocal boardCfg);

    /**
     * The state is a primitive int and can't be null, while the failure and skip reasons below are
     * Integer and can hold null.
     */
    public int getMigrationBatchMaintenanceGroupState();

    public void setMigrationBatchMaintenanceGroupState(int migrationBatchMaintenanceGroupState);

    public Integer getFailedReason();

    public void setFailedReason(Integer failedReason);

    public String getFailedReasonMessage();

    public void setFailedReasonMessage(String failedReasonMessage);

    public Integer getSkippedReason();

    public void setSkippedReason(Integer skippedReason);

    public String getSkippedReasonMessage();

    public void setSkippedReasonMessage(String skippedReasonMessage);

    /**
     * committedAt, announcementTime and maxSwitchoverTime have no setters here; the home's create
     * method is where they are given.
     */
    public long getCommittedAt();

    public Long getForcedAt();

    public void setForcedAt(Long forcedAt);

    public Long getAnnouncementTime();

    public long getMaxSwitchoverTime();

    public Integer getMigrationDuration();

    public void setMigrationDuration(Integer migrationDuration);

    /**
     * Returned as a raw Collection with no declared element type.
     */
    public java.util.Collection getMigrationBatchDomains();

}
