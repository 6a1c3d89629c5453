package com.syratec.inf.ejb;

import javax.ejb.EntityBean;
import javax.ejb.EntityContext;
import javax.ejb.RemoveException;

/**
 * @ejb.bean type="CMP" name="MigrationBatchCMP"
 * local-jndi-name="ejb/MigrationBatchCMPHome"
 * view-type="local"
 * primkey-field="id"
 *
 * @ejb.persistence table-name="migration_batch"
 * @jboss.container-configuration name="CMP Optimized LRU Enterprie Bean"
 * @jboss.entity-command name="confluent-optimistic-lock-cmd"
 *
 * @ejb.finder signature="java.util.Collection findAll()"
 * query="SELECT OBJECT(s) FROM MigrationBatchCMP s order by s.priority"
 *
 * @ejb.value-object match="*"
 * @ejb.transaction type="Required"
 */
public abstract class MigrationBatchCMP extends MigrationBatchBean implements EntityBean {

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
     * @ejb.persistence column-name="name"
     */
    @Override
    public abstract String getName();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="name"
     */
    @Override
    public abstract void setName(String name);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="migration_type"
     */
    @Override
    public abstract int getMigrationType();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="migration_type"
     */
    @Override
    public abstract void setMigrationType(int migrationType);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="priority"
     */
    @Override
    public abstract int getPriority();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="priority"
     */
    @Override
    public abstract void setPriority(int priority);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="status"
     */
    @Override
    public abstract int getStatus();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="status"
     */
    @Override
    public abstract void setStatus(int status);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="created_at"
     */
    @Override
    public abstract long getCreatedAt();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="created_at"
     */
    @Override
    public abstract void setCreatedAt(long createdAt);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="paused"
     */
    @Override
    public abstract boolean getPaused();

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="paused"
     */
    @Override
    public abstract void setPaused(boolean paused);

    /**
     * CMP subclass of MigrationBatchBean bound to the same migration_batch table, with the
     * lifecycle callbacks left empty so the container handles them.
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
