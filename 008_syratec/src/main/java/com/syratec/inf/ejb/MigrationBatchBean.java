/*
 * CMP entity for a migration batch. It holds a name, type, priority, status, pause flag and
 * creation time, plus a target data center and collections of per-domain and maintenance-group
 * rows. Both declared finders order batches by priority. getMigrationBatchStatistic gets its
 * progress counts from the MigrationBatchDomain home, which aggregates that table with plain SQL.
 * Creation sets the id and scalar fields in ejbCreate and the data center relationship in
 * ejbPostCreate, and the QL home method forwards to a container-implemented select.
 */
package com.syratec.inf.ejb;

import com.syratec.inf.interfaces.DataCenterLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.MigrationBatchDomainLocal;
import com.syratec.inf.interfaces.MigrationBatchMaintenanceGroupLocal;
import com.syratec.sat.AdvancedSearch;
import com.syratec.util.FieldAppender;

import java.util.Collection;
import java.util.Collections;

import javax.ejb.CreateException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;

import org.jboss.logging.Logger;

/**
 * @ejb.bean type="CMP" name="MigrationBatch"
 * local-jndi-name="ejb/MigrationBatchHome"
 * view-type="local"
 * primkey-field="id"
 * 
 * @ejb.transaction type="Required"
 *
 * @jboss.container-configuration name="CMP Optimized LRU Enterprie Bean"
 * @jboss.entity-command name="optimistic-lock-cmd"
 * @ejb.persistence table-name="migration_batch"
 * @ejb.finder signature="java.util.Collection findAll()"
 *             query="SELECT OBJECT(s) FROM MigrationBatch s order by s.priority"
 *
 * @ejb.finder signature="java.util.Collection findByStatus(int status)"
 *             query="SELECT OBJECT(s) FROM MigrationBatch s where s.status = ?1 order by s.priority"
 *
 */
public abstract class MigrationBatchBean implements EntityBean {

    /**
     * Logger used only for the debug trace in ejbCreate.
     */
    private static final Logger LOG = Logger.getLogger(MigrationBatchBean.class);


    /**
     * No column mapping is declared here; MigrationBatchCMP overrides these accessors and maps
     * them to the id column.
     */
    public abstract Long getId();
    public abstract void setId(Long id);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="entity_version"
     */
    @AdvancedSearch.Ignore
    public abstract String getEntityVersion();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="entity_version"
     */
    public abstract void setEntityVersion(String version);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="name"
     * @AdvancedSearch.Projection
     */
    public abstract String getName();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="name"
     */
    public abstract void setName(String name);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="migration_type"
     */
    public abstract int getMigrationType();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="migration_type"
     */
    public abstract void setMigrationType(int migrationType);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="priority"
     * @AdvancedSearch.Projection
     */
    public abstract int getPriority();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="priority"
     */
    public abstract void setPriority(int priority);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="status"
     * @AdvancedSearch.Projection
     */
    public abstract int getStatus();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="status"
     */
    public abstract void setStatus(int status);

    /**
     * @ejb.interface-method
     * @ejb.relation name="migrationBatchDataCenter" role-name="migrationBatchInDataCenter" cascade-delete="no"
     *      target-ejb="DataCenter" target-role-name="dataCenterHasMigrationBatch"
     *      target-multiple="yes"
     * @AdvancedSearch.Projection uuid="{6B6F39CB-09C5-4dfa-B499-077D2307A6BF}" path="id" localProperty="mgrTargetDataCenter"
     */
    public abstract DataCenterLocal getMgrTargetDataCenter();
    /**
     * @ejb.interface-method
     */
    public abstract void setMgrTargetDataCenter(DataCenterLocal dc);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="created_at"
     * @AdvancedSearch.Projection
     */
    public abstract long getCreatedAt();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="created_at"
     */
    public abstract void setCreatedAt(long createdAt);

    /**
     * @ejb.interface-method
     * @ejb.relation name="migrationBatchDomainMigratedInBatch" role-name="migrationBatchInMigrationBatchDomain" cascade-delete="no"
     *      target-ejb="MigrationBatchDomain" target-role-name="migrationBatchDomainMigratedInBatch"
     *      target-multiple="yes"
     */
    public abstract Collection<MigrationBatchDomainLocal> getMigrationBatchDomains();
    /**
     * @ejb.interface-method
     */
    public abstract void setMigrationBatchDomains(Collection<MigrationBatchDomainLocal> items);

    /**
     * @ejb.interface-method
     * @ejb.relation name="migrationBatchMaintenanceGroups" role-name="migrationBatchInMigrationBatchMaintenanceGroup" cascade-delete="no"
     *      target-ejb="MigrationBatchMaintenanceGroup" target-role-name="maintenanceGroupMigratedInBatch"
     *      target-multiple="yes"
     */
    public abstract Collection<MigrationBatchMaintenanceGroupLocal> getMigrationBatchMaintenanceGroups();

    /**
     * @ejb.interface-method
     */
    public abstract void setMigrationBatchMaintenanceGroups(Collection<MigrationBatchMaintenanceGroupLocal> groups);

    /**
     * @ejb.interface-method
     */
    public MigrationBatchStatistic getMigrationBatchStatistic() {
        // Asks the domain-entity home for statistics over a one-element id set. The result map is
        // keyed by batch id, so it holds at most this batch's entry.
        Collection<MigrationBatchStatistic> statList = LocalHomes.get().
                getMigrationBatchDomainLocalHome(true).
                selectMigrationBatchDomainsStatistics(Collections.singleton(getId())).values();
        // The map is empty when the batch has no migration_batch_domain rows, because the grouped
        // query then yields no row. In that case a freshly constructed statistic is returned
        // instead of null.
        if(!statList.isEmpty()) {
            return statList.iterator().next();
        }
        return new MigrationBatchStatistic();
    }

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="paused"
     * @AdvancedSearch.Projection
     */
    public abstract boolean getPaused();

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="paused"
     */
    public abstract void setPaused(boolean paused);

    /**
     * @ejb.interface-method
     */
    public abstract Collection<?> ejbSelectSATSearch(String whereClause, Object[] params) throws FinderException;
    
    /**
     * ejbSelect methods can be called only from inside the bean class, so this home method is how
     * callers run a query through ejbSelectSATSearch. The query text and parameters are passed on
     * unchanged.
     */
    public Collection<?> ejbHomeExecuteQL(String ql, Object[] params) throws FinderException {
        return ejbSelectSATSearch(ql, params);
    }


    /**
     * @ejb.create-method
     */
    public Long ejbCreate(String name, int migrationType, int priority, int status, DataCenterLocal targetDC, long createdAt) throws CreateException {
        // The FieldAppender trace is assembled only when debug logging is on, so normal creation
        // skips the string building.
        if (LOG.isDebugEnabled()) {
            FieldAppender fa = new FieldAppender();
            fa.append("name", name);
            fa.append("migrationType", migrationType);
            fa.append("priority", priority);
            fa.append("status", status);
            fa.append("targetDataCenter", targetDC);
            fa.append("createdAt", createdAt);
            LOG.debug("ejbCreate(): " + fa);
        }
        // The primary key comes from IdFactory under the entity name. It must be set in ejbCreate,
        // before the container inserts the row.
        setId(IdFactory.getIdFor("MigrationBatch"));

        // targetDC is not stored here, because only persistent fields may be set before the row
        // exists.
        setName(name);
        setMigrationType(migrationType);
        // Priority is the sort key of both finders declared on this class.
        setPriority(priority);
        // Status is the value matched by the findByStatus finder.
        setStatus(status);
        setCreatedAt(createdAt);
        // Returns the id just assigned, which the container uses as the primary key.
        return getId();
    }

    public void ejbPostCreate(String name, int migrationType, int priority, int status, DataCenterLocal targetDC, long createdAt) throws CreateException {
        // Relationship fields may be set only in ejbPostCreate, so the target data center is
        // linked here. The other arguments repeat those of ejbCreate and are not used.
        setMgrTargetDataCenter(targetDC);
    }

}
