/*
 * CMP entity for one domain's place in a migration batch. It records the source and target
 * providers, hosts and farms for the move, the per-domain state, failure and skip reasons with
 * messages, timing values and an optional maintenance group. Besides the container-managed
 * accessors, it offers a home method that computes per-batch counts in one grouped SQL query over
 * migration_batch_domain: one count per tracked state, plus the rows that were forced.
 * MigrationBatchBean.getMigrationBatchStatistic reaches that method through the local home.
 * Creation sets the id and scalar fields in ejbCreate, then links the domain, batch, hosts and
 * farms in ejbPostCreate, since relationships cannot be assigned earlier.
 */
package com.syratec.inf.ejb;

import com.syratec.ha.migration.MigrationBatchUnitState;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.DomainLocal;
import com.syratec.inf.interfaces.FarmLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.MigrationBatchLocal;
import com.syratec.inf.interfaces.MigrationBatchMaintenanceGroupLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.util.FieldAppender;
import com.syratec.util.StrUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.ejb.CreateException;
import javax.ejb.EJBException;
import javax.ejb.EntityBean;
import javax.ejb.FinderException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * @ejb.bean type="CMP" name="MigrationBatchDomain"
 *      local-jndi-name="ejb/MigrationBatchDomainHome"
 *      view-type="local"
 *      primkey-field="id"
 *
 * @ejb.persistence table-name="migration_batch_domain"
 * @jboss.container-configuration name="CMP Optimized LRU Enterprie Bean"
 * @jboss.entity-command name="confluent-optimistic-lock-cmd"
 *
 * @ejb.transaction type="Required"
 */
public abstract class MigrationBatchDomainBean implements EntityBean {

    /**
     * Logger used only for the debug trace in ejbCreate.
     */
    private static final Logger LOG = Logger.getLogger(MigrationBatchDomainBean.class);

    /**
     * No column mapping is declared here; MigrationBatchDomainCMP overrides the id accessors and
     * maps them to the id column.
     */
    public abstract Long getId();
    public abstract void setId(Long id);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="entity_version"
     */
    public abstract String getEntityVersion();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="entity_version"
     */
    public abstract void setEntityVersion(String version);

    /**
     * @ejb.interface-method
     * @ejb.relation name="migrationBatchDomainMigratedObject" role-name="migrationBatchDomainAffectsDomain" cascade-delete="no"
     *      target-ejb="Domain" target-role-name="domainMigratedInMigrationBatchDomain"
     *      target-multiple="yes"
     */
    public abstract DomainLocal getDomain();
    /**
     * @ejb.interface-method
     */
    public abstract void setDomain(DomainLocal domain);

    /**
     * @ejb.interface-method
     * @ejb.relation name="migrationBatchDomainInMigrationBatch" role-name="migrationBatchDomainMigratedInBatch" cascade-delete="yes"
     *      target-ejb="MigrationBatch" target-role-name="migrationBatchInMigrationBatchDomain"
     *      target-multiple="yes"
     */
    public abstract MigrationBatchLocal getMigrationBatch();
    /**
     * @ejb.interface-method
     */
    public abstract void setMigrationBatch(MigrationBatchLocal mb);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="migration_mode"
     */
    public abstract int getMigrationMode();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="migration_mode"
     */
    public abstract void setMigrationMode(int migrationMode);

    /**
     * @ejb.interface-method
     * @ejb.relation cmr-field="sourceProvider"
     *               cmr-field-ejb-relationship-role-name="providerDomainMigration"
     *               fk-column="provider_migration_fk"
     *               target-field="id"
     *               target-field-column-name="id"
     *               target-field-table-name="host"
     *               jbosscmp-jdbc:fetch-size="1"
     */
    public abstract ProviderLocal getSourceProvider();
    /**
     * @ejb.interface-method
     */
    public abstract void setSourceProvider(ProviderLocal provider);

    /**
     * @ejb.interface-method
     * @ejb.relation cmr-field="targetProvider"
     *               cmr-field-ejb-relationship-role-name="providerDomainMigrationTarget"
     *               fk-column="provider_migration_target_fk"
     *               target-field="id"
     *               target-field-column-name="id"
     *               target-field-table-name="host"
     *               jbosscmp-jdbc:fetch-size="1"
     */
    public abstract ProviderLocal getTargetProvider();
    /**
     * @ejb.interface-method
     */
    public abstract void setTargetProvider(ProviderLocal provider);

    /**
     * @ejb.interface-method
     * @ejb.relation cmr-field="sourceHost"
     *               cmr-field-ejb-relationship-role-name="hostMigrationFromSourceSide"
     *               fk-column="host_migration_source_fk"
     *               target-field="id"
     *               target-field-column-name="id"
     *               target-field-table-name="host"
     *               jbosscmp-jdbc:fetch-size="1"
     */
    public abstract HostLocal getSourceHost();
    /**
     * @ejb.interface-method
     */
    public abstract void setSourceHost(HostLocal host);

    /**
     * @ejb.interface-method
     * @ejb.relation cmr-field="targetHost"
     *               cmr-field-ejb-relationship-role-name="hostMigrationToTargetSide"
     *               fk-column="host_migration_target_fk"
     *               target-field="id"
     *               target-field-column-name="id"
     *               target-field-table-name="host"
     *               jbosscmp-jdbc:fetch-size="1"
     */
    public abstract HostLocal getTargetHost();
    /**
     * @ejb.interface-method
     */
    public abstract void setTargetHost(HostLocal host);

    /**
     * @ejb.interface-method
     * @ejb.relation cmr-field="targetHostInInactiveDC"
     *               cmr-field-ejb-relationship-role-name="hostMigrationToTargetSideSubstitute"
     *               fk-column="host_target_substitute_fk"
     *               target-field="id"
     *               target-field-column-name="id"
     *               target-field-table-name="host"
     *               jbosscmp-jdbc:fetch-size="1"
     */
    public abstract HostLocal getTargetHostInInactiveDC();
    /**
     * @ejb.interface-method
     */
    public abstract void setTargetHostInInactiveDC(HostLocal targetHostInInactiveDC);

    /**
     * @ejb.interface-method
     * @ejb.relation cmr-field="sourceFreedomFarm"
     *               cmr-field-ejb-relationship-role-name="sourceFarmMigrationStarted"
     *               fk-column="migration_src_freedom_farm_fk"
     *               target-field="id"
     *               target-field-column-name="id"
     *               target-field-table-name="farm"
     *               jbosscmp-jdbc:fetch-size="1"
     */
    public abstract FarmLocal getSourceFreedomFarm();
    /**
     * @ejb.interface-method
     */
    public abstract void setSourceFreedomFarm(FarmLocal sourceFreedomFarm);

    /**
     * @ejb.interface-method
     * @ejb.relation cmr-field="targetFreedomFarm"
     *               cmr-field-ejb-relationship-role-name="targetFarmMigrationStarted"
     *               fk-column="migr_trg_freedom_farm_fk"
     *               target-field="id"
     *               target-field-column-name="id"
     *               target-field-table-name="farm"
     *               jbosscmp-jdbc:fetch-size="1"
     */
    public abstract FarmLocal getTargetFreedomFarm();
    /**
     * @ejb.interface-method
     */
    public abstract void setTargetFreedomFarm(FarmLocal targetFreedomFarm);

    /**
     * @ejb.interface-method
     * @ejb.relation cmr-field="pdcTargetFreedomFarm"
     *               cmr-field-ejb-relationship-role-name="pdcTargetFarmMigrationStarted"
     *               fk-column="migr_pdc_trg_freedom_farm_fk"
     *               target-field="id"
     *               target-field-column-name="id"
     *               target-field-table-name="farm"
     *               jbosscmp-jdbc:fetch-size="1"
     */
    public abstract FarmLocal getPdcTargetFreedomFarm();
    /**
     * @ejb.interface-method
     */
    public abstract void setPdcTargetFreedomFarm(FarmLocal farm);

    /**
     * @ejb.interface-method
     * @ejb.relation cmr-field="bdcTargetFreedomFarm"
     *               cmr-field-ejb-relationship-role-name="bdcTargetFarmMigrationStarted"
     *               fk-column="migr_bdc_trg_freedom_farm_fk"
     *               target-field="id"
     *               target-field-column-name="id"
     *               target-field-table-name="farm"
     *               jbosscmp-jdbc:fetch-size="1"
     */
    public abstract FarmLocal getBdcTargetFreedomFarm();
    /**
     * @ejb.interface-method
     */
    public abstract void setBdcTargetFreedomFarm(FarmLocal farm);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="batch_migration_state"
     */
    public abstract int getMigrationBatchDomainState();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="batch_migration_state"
     */
    public abstract void setMigrationBatchDomainState(int migrationBatchDomainState);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="failed_reason"
     */
    public abstract Integer getFailedReason();
    /**
     * @ejb.interface-method
     */
    public abstract void setFailedReason(Integer failedReason);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="failed_reason_message"
     */
    public abstract String getFailedReasonMessage();
    /**
     * @ejb.interface-method
     */
    public abstract void setFailedReasonMessage(String failedReasonMessage);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="skipped_reason"
     */
    public abstract Integer getSkippedReason();
    /**
     * @ejb.interface-method
     */
    public abstract void setSkippedReason(Integer skippedReason);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="skipped_reason_message"
     */
    public abstract String getSkippedReasonMessage();
    /**
     * @ejb.interface-method
     */
    public abstract void setSkippedReasonMessage(String skippedReasonMessage);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="committed_at"
     */
    public abstract long getCommittedAt();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="committed_at"
     */
    public abstract void setCommittedAt(long committedAt);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="forced_at"
     */
    public abstract Long getForcedAt();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="forced_at"
     */
    public abstract void setForcedAt(Long forcedAt);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="announcement_time"
     */
    public abstract Long getAnnouncementTime();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="announcement_time"
     */
    public abstract void setAnnouncementTime(Long announcementTime);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="max_switchover_time"
     */
    public abstract long getMaxSwitchoverTime();
    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="max_switchover_time"
     */
    public abstract void setMaxSwitchoverTime(long maxSwitchoverTime);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="migration_duration"
     */
    public abstract Integer getMigrationDuration();
    /**
     * @ejb.interface-method
     */
    public abstract void setMigrationDuration(Integer migrationDuration);

    /**
     * @ejb.interface-method
     * @ejb.relation name="migrationBatchMaintenanceGroupInMigrationBatchDomain" role-name="maintenanceGroupTargetForDomain"
     *      target-ejb="MigrationBatchMaintenanceGroup" target-role-name="maintenanceGroupMigrationTargetForDomain"
     *      target-multiple="no" cascade-delete="yes"
     */
    public abstract MigrationBatchMaintenanceGroupLocal getMigrationBatchMaintenanceGroup();

    /**
     * @ejb.interface-method
     */
    public abstract void setMigrationBatchMaintenanceGroup(MigrationBatchMaintenanceGroupLocal maintenanceGroup);

    /**
     * @ejb.interface-method
     * @ejb.relation cmr-field="pdcTargetHost"
     *               cmr-field-ejb-relationship-role-name="hostTargetHostForPdcSide"
     *               fk-column="host_migration_pdc_target_fk"
     *               target-field="id"
     *               target-field-column-name="id"
     *               target-field-table-name="host"
     *               jbosscmp-jdbc:fetch-size="1"
     */
    public abstract HostLocal getPdcTargetHost();
    /**
     *
     * @ejb.interface-method
     */
    public abstract void setPdcTargetHost(HostLocal targetHost);

    /**
     * @ejb.interface-method
     * @ejb.relation cmr-field="bdcTargetHost"
     *               cmr-field-ejb-relationship-role-name="hostTargetHostForBdcSide"
     *               fk-column="host_migration_bdc_target_fk"
     *               target-field="id"
     *               target-field-column-name="id"
     *               target-field-table-name="host"
     *               jbosscmp-jdbc:fetch-size="1"
     */
    public abstract HostLocal getBdcTargetHost();
    /**
     *
     * @ejb.interface-method
     */
    public abstract void setBdcTargetHost(HostLocal targetHost);

    /**
     * @ejb.interface-method
     * @ejb.relation cmr-field="pdcTargetNvoipFarm"
     *               cmr-field-ejb-relationship-role-name="nvoipFarmTargetForPdcSide"
     *               fk-column="migration_pdc_farm_target_fk"
     *               target-field="id"
     *               target-field-column-name="id"
     *               target-field-table-name="farm"
     *               jbosscmp-jdbc:fetch-size="1"
     */
    public abstract FarmLocal getPdcTargetNvoipFarm();
    /**
     *
     * @ejb.interface-method
     */
    public abstract void setPdcTargetNvoipFarm(FarmLocal targetNvoipFarm);

    /**
     * @ejb.interface-method
     * @ejb.relation cmr-field="bdcTargetNvoipFarm"
     *               cmr-field-ejb-relationship-role-name="nvoipFarmTargetForBdcSide"
     *               fk-column="migration_bdc_farm_target_fk"
     *               target-field="id"
     *               target-field-column-name="id"
     *               target-field-table-name="farm"
     *               jbosscmp-jdbc:fetch-size="1"
     */
    public abstract FarmLocal getBdcTargetNvoipFarm();
    /**
     *
     * @ejb.interface-method
     */
    public abstract void setBdcTargetNvoipFarm(FarmLocal targetNvoipFarm);

    /**
     * @ejb.interface-method
     * @ejb.persistence column-name="nas_migration_timeout_min"
     */
    public abstract int getNasMigrationTimeoutMin();

    /**
     * @ejb.interface-method
     */
    public abstract void setNasMigrationTimeoutMin(int migrationTimeout);

    /**
     * @ejb.interface-method
     */
    public Map<Long, MigrationBatchStatistic> ejbHomeSelectMigrationBatchDomainsStatistics(Set<Long> migrationBatchIds) {
        // Null or empty input returns an empty map before any connection is opened. An empty set
        // would otherwise produce an in list with nothing in it, which the database cannot parse.
        if(migrationBatchIds==null || migrationBatchIds.isEmpty()) return Collections.emptyMap();

        // These are declared outside the try so the finally block can close whatever was opened,
        // including after a failure part way through.
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // A batch with no rows in migration_batch_domain gets no entry, because group by produces
        // no row for it. Callers must therefore handle a missing key, as
        // getMigrationBatchStatistic does.
        Map<Long, MigrationBatchStatistic> result = new HashMap<Long, MigrationBatchStatistic>();
        try {
            // getAppConnection can throw NamingException, which is handled by the first catch
            // below.
            conn =  DBCon.getAppConnection(true);
            // The returned statement already has all five state values bound, so it can be
            // executed directly.
            stmt = prepareSelectStatisticsStmt(conn, migrationBatchIds);
            rs = stmt.executeQuery();
            // Each row describes one batch. The column names read below are the aliases defined in
            // prepareSelectStatisticsStmt, so renaming an alias there breaks these reads.
            while(rs.next()) {
                // Example: batch 7 has three rows, in states COMMITTED, FAILED and FAILED, and one
                // of them has forced_at set. It maps to a statistic built with 1, 0, 0, 2, 0, 1,
                // in the constructor order committed, in progress, completed, failed, skipped,
                // forced.
                result.put(rs.getLong("migrationBatchId"), new MigrationBatchStatistic(
                        rs.getInt("committedCount"),
                        rs.getInt("inProgressCount"),
                        rs.getInt("completedCount"),
                        rs.getInt("failedCount"),
                        rs.getInt("skippedCount"),
                        rs.getInt("forcedCount")));
            }

        }catch (NamingException e) {
            // Both checked failures are rethrown as the unchecked EJBException. The container
            // treats that as a system exception and rolls back the current container-managed
            // transaction.
            throw new EJBException("cannot load migration batch statistic", e);
        }catch (SQLException e) {
            throw new EJBException("cannot load migration batch statistic", e);
        }finally {
            // Runs on success and on failure, so the connection, statement and result set are
            // released either way.
            SqlUtil.close(conn);
            SqlUtil.close(stmt);
            SqlUtil.close(rs);
        }
        // Holds one entry per requested batch that has at least one row; ids without rows are
        // absent rather than mapped to zero counts.
        return result;
    }

    /**
     * Builds the aggregate query. Each sum(case ...) counts the rows whose batch_migration_state
     * equals one bound state, and forcedCount counts the rows with a non-null forced_at whatever
     * their state. The batch ids are written into the in list as text, joined with the ","
     * separator, while the state values are bound as parameters. The caller owns the returned
     * statement and must close it.
     */
    private static PreparedStatement prepareSelectStatisticsStmt(Connection conn, Set<Long> migrationBatchIds) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(
            "select migration_batch_fk as migrationBatchId, "+
            "sum(case when batch_migration_state=? then 1 else 0 end) as committedCount, "+
            "sum(case when batch_migration_state=? then 1 else 0 end) as inProgressCount, "+
            "sum(case when batch_migration_state=? then 1 else 0 end) as completedCount, "+
            "sum(case when batch_migration_state=? then 1 else 0 end) as failedCount, "+
            "sum(case when batch_migration_state=? then 1 else 0 end) as skippedCount, "+
            "sum(case when forced_at is not null then 1 else 0 end) as forcedCount "+
            "FROM migration_batch_domain where migration_batch_fk in ("+StrUtils.join(migrationBatchIds, ",")+") group by migration_batch_fk"
        );
        // Parameter positions follow the order of the case expressions: committed, in progress,
        // completed, failed, skipped. Reordering either side would put counts under the wrong
        // aliases.
        stmt.setInt(1, MigrationBatchUnitState.COMMITTED.getState());
        stmt.setInt(2, MigrationBatchUnitState.INPROGRESS.getState());
        stmt.setInt(3, MigrationBatchUnitState.COMPLETED.getState());
        stmt.setInt(4, MigrationBatchUnitState.FAILED.getState());
        stmt.setInt(5, MigrationBatchUnitState.SKIPPED.getState());
        return stmt;
    }


    /**
     * @ejb.interface-method
     */
    public abstract Collection<?> ejbSelectSATSearch(String whereClause, Object[] params) throws FinderException;

    /**
     * ejbSelect methods can be called only from within the bean class, so this home method exposes
     * ejbSelectSATSearch to callers. It passes the query text and parameters through unchanged.
     */
    public Collection<?> ejbHomeExecuteQL(String ql, Object[] params) throws FinderException {
        return ejbSelectSATSearch(ql, params);
    }

    /**
     * @ejb.create-method
     */
    public Long ejbCreate(DomainLocal d, MigrationBatchLocal mb, HostLocal sourceHost,
                          HostLocal targetHost, HostLocal targetHostInInactiveDC,
                          Long announcementTimeSec, long maxSwitchoverTimeSec,
                          int migrationBatchDomainState, int migrationMode, long committedAt
                         ) throws CreateException {
        // The trace is built only when debug is enabled. It records every argument, including the
        // relationship arguments that are applied later in ejbPostCreate.
        if (LOG.isDebugEnabled()) {
            FieldAppender fa = new FieldAppender();
            fa.append("domain", d);
            fa.append("migrationBatch", mb);
            fa.append("sourceHost", sourceHost);
            fa.append("targetHost", targetHost);
            fa.append("targetHostInInactiveDC", targetHostInInactiveDC);
            fa.append("announcementTimeSec", announcementTimeSec);
            fa.append("maxSwitchoverTimeSec", maxSwitchoverTimeSec);
            fa.append("migrationBatchDomainState", migrationBatchDomainState);
            fa.append("migrationMode", migrationMode);
            fa.append("committedAt", committedAt);
            LOG.debug("ejbCreate(): " + fa);
        }
        // The primary key is set first, from IdFactory under the entity name, because the
        // container needs it before it inserts the row.
        setId(IdFactory.getIdFor("MigrationBatchDomain"));

        // Only persistent scalar fields are set here. The announcement time is a Long and may be
        // stored as null, while the switchover limit is a primitive and always has a value.
        setAnnouncementTime(announcementTimeSec);
        setMaxSwitchoverTime(maxSwitchoverTimeSec);
        setMigrationBatchDomainState(migrationBatchDomainState);
        setMigrationMode(migrationMode);
        setCommittedAt(committedAt);

        // Returns the id just assigned, which the container uses as the primary key.
        return getId();
    }

    /**
     * Runs after the row exists, which is when container-managed relationships may be assigned.
     * The scalar arguments repeat those of ejbCreate and are not used here.
     */
    public void ejbPostCreate(DomainLocal d, MigrationBatchLocal mb, HostLocal sourceHost,
                              HostLocal targetHost, HostLocal targetHostInInactiveDC,
                              Long announcementTimeSec, long maxSwitchoverTimeSec,
                              int migrationBatchDomainState, int migrationMode, long committedAt
        ) throws CreateException {
        // The domain is linked first; its farm is read again below to derive both farm
        // relationships.
        setDomain(d);
        setMigrationBatch(mb);
        // The source host, target host and the target host in the inactive data center are stored
        // exactly as passed.
        setSourceHost(sourceHost);
        setTargetHost(targetHost);
        setTargetHostInInactiveDC(targetHostInInactiveDC);
        // The source farm is the domain's current farm at creation time.
        setSourceFreedomFarm(d.getFarm());
        // The target farm is the BDC farm of the domain's farm, or null when the domain has no
        // farm. For example, a domain on farm F whose getBdcFarm returns G gets source F and
        // target G. The provider, maintenance-group and pdc/bdc target relationships are not set
        // at creation.
        setTargetFreedomFarm(d.getFarm()==null?null:d.getFarm().getBdcFarm());
    }


}
