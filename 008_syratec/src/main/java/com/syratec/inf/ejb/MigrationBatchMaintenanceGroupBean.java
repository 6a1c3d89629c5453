/*
 * Stores one maintenance group's entry in a migration batch as a container-managed entity. Each
 * entry holds source and target hosts and providers, a target farm, a board configuration, a state
 * code, failure and skip reasons, and several time values. The EJB container implements the
 * abstract accessors. On creation it calls ejbCreate to assign the id and scalar fields, then
 * ejbPostCreate to link the related entities. Two home methods work across rows: one passes a
 * query string and parameters to the container's select method, and the other aggregates per-batch
 * state counts with plain JDBC into MigrationBatchStatistic values.
 */
package com.syratec.inf.ejb;

import com.syratec.ha.migration.MigrationBatchUnitState;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.FarmLocal;
import com.syratec.inf.interfaces.HostLocal;
import com.syratec.inf.interfaces.IdFactory;
import com.syratec.inf.interfaces.MigrationBatchDomainLocal;
import com.syratec.inf.interfaces.MigrationBatchLocal;
import com.syratec.inf.interfaces.ProviderLocal;
import com.syratec.inf.maintenance.interfaces.MaintenanceGroupLocal;
import com.syratec.telecom.interfaces.BoardCfgLocal;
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
 * Abstract because the CMP container generates the persistent field and relationship
 * implementations; the lifecycle callbacks come from MigrationBatchMaintenanceGroupCMP.
 */
public abstract class MigrationBatchMaintenanceGroupBean implements EntityBean {

    private static final Logger LOG = Logger.getLogger(MigrationBatchMaintenanceGroupBean.class);

    public abstract Long getId();

    public abstract void setId(Long id);

    public abstract MaintenanceGroupLocal getMaintenanceGroup();

    public abstract void setMaintenanceGroup(MaintenanceGroupLocal loc);

    public abstract MigrationBatchLocal getMigrationBatch();

    public abstract void setMigrationBatch(MigrationBatchLocal loc);

    public abstract ProviderLocal getSourceProvider();

    public abstract void setSourceProvider(ProviderLocal loc);

    public abstract ProviderLocal getTargetProvider();

    public abstract void setTargetProvider(ProviderLocal loc);

    public abstract HostLocal getSourceHost();

    public abstract void setSourceHost(HostLocal loc);

    public abstract HostLocal getTargetHost();

    public abstract void setTargetHost(HostLocal loc);

    public abstract FarmLocal getTargetFreedomFarm();

    public abstract void setTargetFreedomFarm(FarmLocal loc);

    public abstract BoardCfgLocal getBoardCfg();

    public abstract void setBoardCfg(BoardCfgLocal loc);

    public abstract int getMigrationBatchMaintenanceGroupState();

    public abstract void setMigrationBatchMaintenanceGroupState(int state);

    public abstract Integer getFailedReason();

    public abstract void setFailedReason(Integer failedReasonType);

    public abstract String getFailedReasonMessage();

    public abstract void setFailedReasonMessage(String message);

    public abstract Integer getSkippedReason();

    public abstract void setSkippedReason(Integer skippedReasonType);

    public abstract String getSkippedReasonMessage();

    public abstract void setSkippedReasonMessage(String message);

    /**
     * Primitive long, so it can never be null; ejbCreate always supplies it, unlike the nullable
     * forcedAt below.
     */
    public abstract long getCommittedAt();

    public abstract void setCommittedAt(long time);

    public abstract Long getForcedAt();

    public abstract void setForcedAt(Long time);

    public abstract Long getAnnouncementTime();

    public abstract void setAnnouncementTime(Long time);

    public abstract long getMaxSwitchoverTime();

    public abstract void setMaxSwitchoverTime(long time);

    public abstract Integer getMigrationDuration();

    public abstract void setMigrationDuration(Integer duration);

    public abstract Collection<MigrationBatchDomainLocal> getMigrationBatchDomains();

    public abstract void setMigrationBatchDomains(Collection<MigrationBatchDomainLocal> locs);

    /**
     * Home method, so it is not tied to one entity. It returns one statistic per batch id that has
     * at least one row. Requested ids with no rows are absent from the map rather than mapped to
     * zero counts, so callers must handle a missing key.
     */
    public Map<Long, MigrationBatchStatistic> ejbHomeSelectMigrationBatchMaintenanceGroupsStatistics(Set<Long> migrationBatchIds) {
        // An empty set would produce the invalid SQL fragment "in ()", so it returns early with
        // the immutable empty map; callers must not add to it.
        if (migrationBatchIds == null || migrationBatchIds.isEmpty()) {
            return Collections.emptyMap();
        }

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        Map<Long, MigrationBatchStatistic> result = new HashMap<>();
        try {
            conn = DBCon.getAppConnection(true);
            stmt = prepareSelectStatisticsStmt(conn, migrationBatchIds);
            rs = stmt.executeQuery();
            // The query groups by batch, so each row is one batch. For example, a batch with rows
            // in states committed, completed, completed and failed, one of them forced, yields
            // counts 1, 0, 2, 1, 0 and 1.
            while (rs.next()) {
                result.put(rs.getLong("migrationBatchId"),
                        new MigrationBatchStatistic(rs.getInt("committedCount"), rs.getInt("inProgressCount"),
                        rs.getInt("completedCount"), rs.getInt("failedCount"), rs.getInt("skippedCount"),
                        rs.getInt("forcedCount")));
            }
        } catch (NamingException e) {
            // Both checked failures become EJBException, a system exception, so the container
            // rolls back the current transaction instead of returning a partial map.
            throw new EJBException("cannot load migration batch statistic", e);
        } catch (SQLException e) {
            throw new EJBException("cannot load migration batch statistic", e);
        } finally {
            // Runs on success and failure alike; any of the three may still be null here if an
            // earlier step threw.
            SqlUtil.close(conn);
            SqlUtil.close(stmt);
            SqlUtil.close(rs);
        }
        return result;
    }

    /**
     * Builds one aggregate query over migration_batch_maintenance_group. Each of the five state
     * counts sums a CASE that is 1 when migration_batch_mg_state equals a bound state code. The
     * forced count is 1 when forced_at is not null.
     */
    private static PreparedStatement prepareSelectStatisticsStmt(Connection conn, Set<Long> migrationBatchIds) throws SQLException {
        // The ids are Longs joined with commas straight into the IN list, so {7, 12} becomes "in
        // (7,12)"; set iteration order does not affect the result.
        PreparedStatement stmt = conn.prepareStatement("select migration_batch_fk"
                + " as migrationBatchId, sum(case when migration_batch_mg_state=? then 1 else 0 end)"
                + " as committedCount, sum(case when migration_batch_mg_state=? then 1 else 0 end)"
                + " as inProgressCount, sum(case when migration_batch_mg_state=? then 1 else 0 end)"
                + " as completedCount, sum(case when migration_batch_mg_state=? then 1 else 0 end)"
                + " as failedCount, sum(case when migration_batch_mg_state=? then 1 else 0 end)"
                + " as skippedCount, sum(case when forced_at is not null then 1 else 0 end)"
                + " as forcedCount FROM migration_batch_maintenance_group where"
                + " migration_batch_fk in (" + StrUtils.join(migrationBatchIds, ",") + ") group by migration_batch_fk");
        // Placeholders are positional and follow the order of the CASE expressions: committed, in
        // progress, completed, failed, skipped. Reordering the SQL columns requires reordering
        // these bindings. The forced count has no placeholder.
        stmt.setInt(1, MigrationBatchUnitState.COMMITTED.getState());
        stmt.setInt(2, MigrationBatchUnitState.INPROGRESS.getState());
        stmt.setInt(3, MigrationBatchUnitState.COMPLETED.getState());
        stmt.setInt(4, MigrationBatchUnitState.FAILED.getState());
        stmt.setInt(5, MigrationBatchUnitState.SKIPPED.getState());
        return stmt;
    }

    public abstract Collection<?> ejbSelectSATSearch(String query, Object[] parameters)
            throws FinderException;

    /**
     * Home method that forwards the query and its parameters unchanged to the
     * container-implemented select method and returns its raw result collection.
     */
    public Collection<?> ejbHomeExecuteQL(String query, Object[] parameters)
            throws FinderException {
        return ejbSelectSATSearch(query, parameters);
    }

    /**
     * Called by the container for a create on the home interface. It sets only the id and scalar
     * CMP fields. The relationship arguments are accepted here only because ejbPostCreate must
     * have the same parameter list.
     */
    public Long ejbCreate(MaintenanceGroupLocal maintenanceGroup, MigrationBatchLocal migrationBatch,
            HostLocal sourceHost, HostLocal targetHost, ProviderLocal sourceProvider, ProviderLocal targetProvider,
            FarmLocal targetFdmFarm, BoardCfgLocal boardCfg, Long announcementTimeSec, long maxSwitchoverTimeSec,
            int migrationBatchMaintenanceGroupState, long committedAt) throws CreateException {

        if (LOG.isDebugEnabled()) {
            FieldAppender fa = new FieldAppender();
            fa.append("maintenanceGroup", maintenanceGroup);
            fa.append("migrationBatch", migrationBatch);
            fa.append("sourceHost", sourceHost);
            fa.append("targetHost", targetHost);
            fa.append("sourceProvider", sourceProvider);
            fa.append("targetProvider", targetProvider);
            fa.append("targetFdmFarm", targetFdmFarm);
            fa.append("boardCfg", boardCfg);
            fa.append("announcementTimeSec", announcementTimeSec);
            fa.append("maxSwitchoverTimeSec", maxSwitchoverTimeSec);
            fa.append("migrationBatchMaintenanceGroupState", migrationBatchMaintenanceGroupState);
            fa.append("committedAt", committedAt);
            LOG.debug("ejbCreate(): " + fa);
        }

        // The id is drawn first and returned as the primary key the container uses for the new
        // row.
        setId(IdFactory.getIdFor("MigrationBatchMaintenanceGroup"));
        setAnnouncementTime(announcementTimeSec);
        setMaxSwitchoverTime(maxSwitchoverTimeSec);
        setMigrationBatchMaintenanceGroupState(migrationBatchMaintenanceGroupState);
        // Failed and skipped reasons, their messages, forcedAt and migration duration are not set
        // here and keep the container's defaults.
        setCommittedAt(committedAt);
        return getId();
    }

    // Relationships can only be set once the entity exists
    public void ejbPostCreate(MaintenanceGroupLocal maintenanceGroup, MigrationBatchLocal migrationBatch,
            HostLocal sourceHost, HostLocal targetHost, ProviderLocal sourceProvider, ProviderLocal targetProvider,
            FarmLocal targetFdmFarm, BoardCfgLocal boardCfg, Long announcementTimeSec, long maxSwitchoverTimeSec,
            int migrationBatchMaintenanceGroupState, long committedAt) throws CreateException {
        // Each link is set from the same arguments given to ejbCreate; the container persists
        // these as relationships of the new entity.
        setMaintenanceGroup(maintenanceGroup);
        setMigrationBatch(migrationBatch);
        setSourceHost(sourceHost);
        setTargetHost(targetHost);
        setSourceProvider(sourceProvider);
        setTargetProvider(targetProvider);
        setTargetFreedomFarm(targetFdmFarm);
        setBoardCfg(boardCfg);
    }
}
