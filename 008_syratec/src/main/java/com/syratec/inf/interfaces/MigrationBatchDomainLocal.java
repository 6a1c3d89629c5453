package com.syratec.inf.interfaces;

import javax.ejb.EJBLocalObject;

/**
 * A MigrationBatch contains a collection of Domains to be migrated.
 */
public interface MigrationBatchDomainLocal extends EJBLocalObject {

    /**
     * Gets an ID for MigrationBatchDomain.
     * @return Primary key value for this MigrationBatchDomain.
     */
    public Long getId();

    /**
     * Gets an entityVersion for MigrationBatchDomain.
     * @return Current version value for this MigrationBatchDomain.
     */
    public java.lang.String getEntityVersion();

    /**
     * Sets an entityVersion for MigrationBatchDomain.
     * @param entityVersion New version value for this MigrationBatchDomain.
     */
    public void setEntityVersion(java.lang.String entityVersion);

    /**
     * Gets domain.
     *
     * @return domain
     */
    public DomainLocal getDomain();

    /**
     * Sets domain.
     *
     * @param domain domain new value
     */
    public void setDomain(DomainLocal domain);

    /**
     * Gets migrationBatch.
     *
     * @return migrationBatch
     */
    public MigrationBatchLocal getMigrationBatch();

    /**
     * Sets migrationBatch.
     *
     * @param migrationBatch migrationBatch new value
     */
    public void setMigrationBatch(MigrationBatchLocal migrationBatch);

    /**
     * Gets migrationMode.
     *
     * @return migrationMode
     */
    public int getMigrationMode();

    /**
     * Sets migrationMode.
     *
     * @param migrationMode migrationMode new value
     */
    public void setMigrationMode(int migrationMode);

    /**
     * Gets sourceProvider.
     *
     * @return sourceProvider
     */
    public ProviderLocal getSourceProvider();

    /**
     * Sets sourceProvider.
     *
     * @param sourceProvider sourceProvider new value
     */
    public void setSourceProvider(ProviderLocal sourceProvider);

    /**
     * Gets targetProvider.
     *
     * @return targetProvider
     */
    public ProviderLocal getTargetProvider();

    /**
     * Sets targetProvider.
     *
     * @param targetProvider targetProvider new value
     */
    public void setTargetProvider(ProviderLocal targetProvider);

    /**
     * Gets sourceHost.
     *
     * @return sourceHost
     */
    public HostLocal getSourceHost();

    /**
     * Sets sourceHost.
     *
     * @param sourceHost sourceHost new value
     */
    public void setSourceHost(HostLocal sourceHost);

    /**
     * Gets targetHost.
     *
     * @return targetHost
     */
    public HostLocal getTargetHost();

    /**
     * Sets targetHost.
     *
     * @param targetHost targetHost new value
     */
    public void setTargetHost(HostLocal targetHost);

    /**
     * Gets targetHostInInactiveDC.
     *
     * @return targetHostInInactiveDC
     */
    public HostLocal getTargetHostInInactiveDC();

    /**
     * Sets targetHostInInactiveDC.
     *
     * @param targetHostInInactiveDC targetHostInInactiveDC new value
     */
    public void setTargetHostInInactiveDC(HostLocal targetHostInInactiveDC);

    /**
     * Gets sourceFreedomFarm.
     *
     * @return sourceFreedomFarm
     */
    public FarmLocal getSourceFreedomFarm();

    /**
     * Sets sourceFreedomFarm.
     *
     * @param sourceFreedomFarm sourceFreedomFarm new value
     */
    public void setSourceFreedomFarm(FarmLocal sourceFreedomFarm);

    /**
     * Gets targetFreedomFarm.
     *
     * @return targetFreedomFarm
     */
    public FarmLocal getTargetFreedomFarm();

    /**
     * Sets targetFreedomFarm.
     *
     * @param targetFreedomFarm targetFreedomFarm new value
     */
    public void setTargetFreedomFarm(FarmLocal targetFreedomFarm);

    /**
     * Gets pdcTargetFreedomFarm.
     *
     * @return pdcTargetFreedomFarm
     */
    public FarmLocal getPdcTargetFreedomFarm();

    /**
     * Sets pdcTargetFreedomFarm.
     *
     * @param pdcTargetFreedomFarm pdcTargetFreedomFarm new value
     */
    public void setPdcTargetFreedomFarm(FarmLocal pdcTargetFreedomFarm);

    /**
     * Gets bdcTargetFreedomFarm.
     *
     * @return bdcTargetFreedomFarm
     */
    public FarmLocal getBdcTargetFreedomFarm();

    /**
     * Sets bdcTargetFreedomFarm.
     *
     * @param bdcTargetFreedomFarm bdcTargetFreedomFarm new value
     */
    public void setBdcTargetFreedomFarm(FarmLocal bdcTargetFreedomFarm);

    /**
     * Gets migrationBatchDomainState.
     *
     * @return migrationBatchDomainState
     */
    public int getMigrationBatchDomainState();

    /**
     * Sets migrationBatchDomainState.
     *
     * @param migrationBatchDomainState migrationBatchDomainState new value
     */
    public void setMigrationBatchDomainState(int migrationBatchDomainState);

    /**
     * Gets failedReason.
     *
     * @return failedReason
     */
    public Integer getFailedReason();

    /**
     * Sets failedReason.
     *
     * @param failedReason failedReason new value
     */
    public void setFailedReason(Integer failedReason);

    /**
     * Gets failedReasonMessage.
     *
     * @return failedReasonMessage
     */
    public String getFailedReasonMessage();

    /**
     * Sets failedReasonMessage.
     *
     * @param failedReasonMessage failedReasonMessage new value
     */
    public void setFailedReasonMessage(String failedReasonMessage);

    /**
     * Gets skippedReason.
     *
     * @return skippedReason
     */
    public Integer getSkippedReason();

    /**
     * Sets skippedReason.
     *
     * @param skippedReason skippedReason new value
     */
    public void setSkippedReason(Integer skippedReason);

    /**
     * Gets skippedReasonMessage.
     *
     * @return skippedReasonMessage
     */
    public String getSkippedReasonMessage();

    /**
     * Sets skippedReasonMessage.
     *
     * @param skippedReasonMessage skippedReasonMessage new value
     */
    public void setSkippedReasonMessage(String skippedReasonMessage);

    /**
     * Gets committedAt.
     *
     * @return committedAt
     */
    public long getCommittedAt();

    /**
     * Gets forcedAt.
     *
     * @return forcedAt
     */
    public Long getForcedAt();

    /**
     * Sets forcedAt.
     *
     * @param forcedAt forcedAt new value
     */
    public void setForcedAt(Long forcedAt);

    /**
     * Gets announcementTime.
     *
     * @return announcementTime
     */
    public Long getAnnouncementTime();

    /**
     * Gets maxSwitchoverTime.
     *
     * @return maxSwitchoverTime
     */
    public long getMaxSwitchoverTime();

    /**
     * Gets migrationDuration.
     *
     * @return migrationDuration
     */
    public Integer getMigrationDuration();

    /**
     * Sets migrationDuration.
     *
     * @param migrationDuration migrationDuration new value
     */
    public void setMigrationDuration(Integer migrationDuration);

    /**
     * Gets migrationBatchMaintenanceGroup.
     *
     * @return migrationBatchMaintenanceGroup
     */
    public MigrationBatchMaintenanceGroupLocal getMigrationBatchMaintenanceGroup();

    /**
     * Sets migrationBatchMaintenanceGroup.
     *
     * @param migrationBatchMaintenanceGroup migrationBatchMaintenanceGroup new value
     */
    public void setMigrationBatchMaintenanceGroup(MigrationBatchMaintenanceGroupLocal migrationBatchMaintenanceGroup);

    /**
     * Gets pdcTargetHost.
     *
     * @return pdcTargetHost
     */
    public HostLocal getPdcTargetHost();

    /**
     * Sets pdcTargetHost.
     *
     * @param pdcTargetHost pdcTargetHost new value
     */
    public void setPdcTargetHost(HostLocal pdcTargetHost);

    /**
     * Gets bdcTargetHost.
     *
     * @return bdcTargetHost
     */
    public HostLocal getBdcTargetHost();

    /**
     * Sets bdcTargetHost.
     *
     * @param bdcTargetHost bdcTargetHost new value
     */
    public void setBdcTargetHost(HostLocal bdcTargetHost);

    /**
     * Gets pdcTargetNvoipFarm.
     *
     * @return pdcTargetNvoipFarm
     */
    public FarmLocal getPdcTargetNvoipFarm();

    /**
     * Sets pdcTargetNvoipFarm.
     *
     * @param pdcTargetNvoipFarm pdcTargetNvoipFarm new value
     */
    public void setPdcTargetNvoipFarm(FarmLocal pdcTargetNvoipFarm);

    /**
     * Gets bdcTargetNvoipFarm.
     *
     * @return bdcTargetNvoipFarm
     */
    public FarmLocal getBdcTargetNvoipFarm();

    /**
     * Sets bdcTargetNvoipFarm.
     *
     * @param bdcTargetNvoipFarm bdcTargetNvoipFarm new value
     */
    public void setBdcTargetNvoipFarm(FarmLocal bdcTargetNvoipFarm);

    /**
     * Gets nasMigrationTimeoutMin.
     *
     * @return nasMigrationTimeoutMin
     */
    public int getNasMigrationTimeoutMin();

    /**
     * Sets nasMigrationTimeoutMin.
     *
     * @param nasMigrationTimeoutMin nasMigrationTimeoutMin new value
     */
    public void setNasMigrationTimeoutMin(int nasMigrationTimeoutMin);

}
