/*
 * Local home for migration batch maintenance group entities: create one with all its links and
 * timing, find one by key, or query statistics for many ids.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocal;
import com.syratec.telecom.interfaces.BoardCfgLocal;

import javax.ejb.CreateException;
import javax.ejb.EJBLocalHome;
import javax.ejb.FinderException;

public interface MigrationBatchMaintenanceGroupLocalHome extends EJBLocalHome, QLExecutor {

    public static final String COMP_NAME = "java:comp/env/ejb/MigrationBatchMaintenanceGroupLocal";
    public static final String JNDI_NAME = "ejb/five9/MigrationBatchMaintenanceGroupLocal";

    /**
     * The timing values are set only here, since the entity interface has no setters for them;
     * announcementTime is a Long and can be null.
     */
    public MigrationBatchMaintenanceGroupLocal create(
        MaintenanceGroupLocal maintenanceGroup, MigrationBatchLocal migrationBatch, HostLocal sourceHost,
        HostLocal targetHost, ProviderLocal sourceProvider, ProviderLocal targetProvider,
        FarmLocal targetFreedomFarm, BoardCfgLocal boardCfg, java.lang.Long announcementTime,
        long committedAt, int migrationBatchMaintenanceGroupState,
        long maxSwitchoverTime
    ) throws CreateException;

    public MigrationBatchMaintenanceGroupLocal findByPrimaryKey(Long id) throws FinderException;

    /**
     * Takes a set of ids and returns a raw Map whose key and value types are not declared.
     */
    public java.util.Map selectMigrationBatchMaintenanceGroupsStatistics(java.util.Set ids);

}
