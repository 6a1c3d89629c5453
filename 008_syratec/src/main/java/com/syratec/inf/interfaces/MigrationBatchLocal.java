/*
 * Local view of a migration batch entity: name, type, priority, status and paused flag can be
 * changed, while the id, target data center, creation time, statistics and related collections are
 * read-only.
 */
package com.syratec.inf.interfaces;

import com.syratec.inf.ejb.MigrationBatchStatistic;

import javax.ejb.EJBLocalObject;

public interface MigrationBatchLocal extends EJBLocalObject, NamedObject {

    public Long getId();

    public java.lang.String getEntityVersion();

    public void setEntityVersion(java.lang.String entityVersion);

    /**
     * Overrides NamedObject's getName, so a batch can be used anywhere a NamedObject is expected.
     */
    @Override
    public java.lang.String getName();

    public void setName(java.lang.String name);

    public int getMigrationType();

    public void setMigrationType(int migrationType);

    public int getPriority();

    public void setPriority(int priority);

    public int getStatus();

    public void setStatus(int status);

    public DataCenterLocal getMgrTargetDataCenter();

    public long getCreatedAt();

    public java.util.Collection getMigrationBatchDomains();

    public java.util.Collection getMigrationBatchMaintenanceGroups();

    public MigrationBatchStatistic getMigrationBatchStatistic();

    public boolean getPaused();

    public void setPaused(boolean _paused);

}
