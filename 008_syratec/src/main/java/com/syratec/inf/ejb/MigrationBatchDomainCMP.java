package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * This is CMP variant of same-named entity bean
 *
 * @ejb.bean type="CMP" name="MigrationBatchDomainCMP"
 *      local-jndi-name="ejb/MigrationBatchDomainCMPHome"
 *      view-type="local"
 *      primkey-field="id"
 *
 * @ejb.persistence table-name="migration_batch_domain"
 * @jboss.container-configuration name="CMP Optimized LRU Enterprie Bean"
 * @jboss.entity-command name="confluent-optimistic-lock-cmd"
 *
 * @ejb.transaction type="Required"
 */
public abstract class MigrationBatchDomainCMP extends MigrationBatchDomainBean implements EntityBean {

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="id"
     */
    @Override
    public abstract Long getId();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="id"
     */
    @Override
    public abstract void setId(Long id);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="entity_version"
     */
    @Override
    public abstract String getEntityVersion();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="entity_version"
     */
    @Override
    public abstract void setEntityVersion(String version);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="migration_mode"
     */
    @Override
    public abstract int getMigrationMode();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="migration_mode"
     */
    @Override
    public abstract void setMigrationMode(int migrationMode);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="batch_migration_state"
     */
    @Override
    public abstract int getMigrationBatchDomainState();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="batch_migration_state"
     */
    @Override
    public abstract void setMigrationBatchDomainState(int migrationBatchDomainState);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="failed_reason"
     */
    @Override
    public abstract Integer getFailedReason();
    /**
     * @ejb.interface-method
     */
    @Override
    public abstract void setFailedReason(Integer failedReason);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="failed_reason_message"
     */
    @Override
    public abstract String getFailedReasonMessage();
    /**
     * @ejb.interface-method
     */
    @Override
    public abstract void setFailedReasonMessage(String failedReasonMessage);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="skipped_reason"
     */
    @Override
    public abstract Integer getSkippedReason();
    /**
     * @ejb.interface-method
     */
    @Override
    public abstract void setSkippedReason(Integer skippedReason);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="skipped_reason_message"
     */
    @Override
    public abstract String getSkippedReasonMessage();
    /**
     * @ejb.interface-method
     */
    @Override
    public abstract void setSkippedReasonMessage(String skippedReasonMessage);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="committed_at"
     */
    @Override
    public abstract long getCommittedAt();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="committed_at"
     */
    @Override
    public abstract void setCommittedAt(long committedAt);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="forced_at"
     */
    @Override
    public abstract Long getForcedAt();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="forced_at"
     */
    @Override
    public abstract void setForcedAt(Long forcedAt);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="announcement_time"
     */
    @Override
    public abstract Long getAnnouncementTime();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="announcement_time"
     */
    @Override
    public abstract void setAnnouncementTime(Long announcementTime);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="max_switchover_time"
     */
    @Override
    public abstract long getMaxSwitchoverTime();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="max_switchover_time"
     */
    @Override
    public abstract void setMaxSwitchoverTime(long maxSwitchoverTime);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="migration_duration"
     */
    @Override
    public abstract Integer getMigrationDuration();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="migration_duration"
     */
    @Override
    public abstract void setMigrationDuration(Integer migrationDuration);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="nas_migration_timeout_min"
     */
    @Override
    public abstract int getNasMigrationTimeoutMin();

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="nas_migration_timeout_min"
     */
    @Override
    public abstract void setNasMigrationTimeoutMin(int migrationTimeout);

    /**
     * CMP subclass of MigrationBatchDomainBean bound to the same migration_batch_domain table. It
     * redeclares only plain column fields, not relations, and leaves the lifecycle callbacks empty
     * so the container handles them.
     */
    @Override
    public void ejbLoad() {
        // as CMP we don't need any actions here
    }

    @Override
    public void ejbStore() {
        // as CMP we don't need any actions here
    }

    @Override
    public void ejbActivate() {
        // as CMP we don't need any actions here
    }

    @Override
    public void ejbPassivate() {
        // as CMP we don't need any actions here
    }

    /**
     * The entity context is not kept, so this class has no access to it.
     */
    @Override
    public void setEntityContext(EntityContext ec) {
        // right now we don't need this
    }

    @Override
    public void unsetEntityContext() {
        // right now we don't need this
    }

    @Override
    public void ejbRemove() throws RemoveException {
        // right now we don't need this
    }
}
