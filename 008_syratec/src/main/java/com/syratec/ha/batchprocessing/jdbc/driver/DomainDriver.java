/*
 * Runs the JDBC reads and writes for domains, farms and HA operations during batch processing, on
 * a Connection supplied by the caller. Each method builds one statement through Query.select or
 * Query.update, binds values through the QueryWriter in the order the ? markers appear, and then
 * either reads rows through a QueryReader into a HashMap or runs an update. Only the QueryWriter
 * is opened in each try-with-resources block. Both selectDomains overloads share one column list
 * and map each row with JDBCDomain.read, keyed by domain id. Every SQLException is rethrown
 * wrapped in a RuntimeException, so a failed statement stops the caller instead of returning
 * partial data.
 */
package com.syratec.ha.batchprocessing.jdbc.driver;

import com.syratec.ha.batchprocessing.jdbc.data.JDBCDomain;
import com.syratec.ha.batchprocessing.jdbc.data.JDBCFarm;
import com.syratec.ha.batchprocessing.jdbc.query.Query;
import com.syratec.ha.batchprocessing.jdbc.query.QueryReader;
import com.syratec.ha.batchprocessing.jdbc.query.QueryWriter;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no fields, so its methods share no state and can be called in any order on the same or
 * different connections.
 */
class DomainDriver {

    /**
     * Returns the domains whose primary domain_host row has id hostId, together with those whose
     * backup domain_host row has id maintenanceHostId, as the UNION of two otherwise identical
     * selects. Both ids are compared with domain_host.id (_dh.id and _bdh.id), not with host.id.
     * UNION drops rows that are identical in every column, so a domain matching both halves with
     * the same column values appears once. A null id matches nothing, because = with NULL is never
     * true.
     */
    Map<Long, JDBCDomain> selectDomains(Long hostId, Long maintenanceHostId, Connection connection) {
        // enabled is true only when bit 17 of the domain flags and bit 0 of the joined tenant
        // flags are both clear; with no tenant row p.flags is NULL and the expression cannot be
        // true. bdc_configured needs all three backup references to be non-null. The LEFT JOINs
        // keep domains whose hosts, providers or data centers are missing and leave those columns
        // NULL.
        try (
                QueryWriter selectDomains = Query.select(
                        connection,
                        // language=SQL
                        """
                                SELECT d.id                                      AS domain_exists,
                                       d.name                                    AS domain_name,
                                       (bkp_domain_host_fk IS NOT NULL AND
                                        bkp_telephony_host_fk IS NOT NULL AND
                                        accp.bkp_dial_plan_fk IS NOT NULL)       AS bdc_configured,
                                       !(d.flags & (1 << 17)) AND !(p.flags & 1) AS enabled,
                                       d.flags & (1 << 27)                       AS pco_domain,
                                       d.flags & (1 << 43)                       AS mcl_telecom,
                                       d.farm_fk                                 AS farm_id,
                                       d.pdc_nvoip_farm_fk                       AS pdc_nvoip_farm_id,
                                       d.bdc_nvoip_farm_fk                       AS bdc_nvoip_farm_id,
                                       dh.id                                     AS prim_host_id,
                                       dh.name                                   AS prim_host_name,
                                       dhdc.id                                   AS prim_dc_id,
                                       dhdc.name                                 AS prim_dc_name,
                                       dh.provider_fk                            AS prim_provider_id,
                                       dhp.software_version                      AS prim_provider_version,
                                       bdh.id                                    AS bkp_host_id,
                                       bdh.name                                  AS bkp_host_name,
                                       bdhdc.id                                  AS bkp_dc_id,
                                       bdhdc.name                                AS bkp_dc_name,
                                       bdh.provider_fk                           AS bkp_provider_id,
                                       bdhp.software_version                     AS bkp_provider_version
                                FROM domain d
                                       LEFT JOIN partition_domains pd ON pd.domain_fk = d.id
                                       LEFT JOIN tenant p ON pd.partition_fk = p.id
                                       LEFT JOIN account acc ON p.account_fk = acc.id
                                       LEFT JOIN account_profile accp ON acc.account_profile_fk = accp.id
                                       LEFT JOIN domain_host _dh ON d.domain_host_fk = _dh.id
                                       LEFT JOIN host dh ON _dh.host_fk = dh.id
                                       LEFT JOIN provider dhp ON dh.provider_fk = dhp.id
                                       LEFT JOIN data_center dhdc ON dhp.data_center_fk = dhdc.id
                                       LEFT JOIN domain_host _bdh ON d.bkp_domain_host_fk = _bdh.id
                                       LEFT JOIN host bdh ON _bdh.host_fk = bdh.id
                                       LEFT JOIN provider bdhp on bdh.provider_fk = bdhp.id
                                       LEFT JOIN data_center bdhdc on bdhp.data_center_fk = bdhdc.id
                                       LEFT JOIN domain_host _ph ON d.domain_host_fk = _ph.id
                                       LEFT JOIN domain_host _bph ON d.bkp_domain_host_fk = _bph.id
                                WHERE _dh.id = ?
                                 UNION\s
                                SELECT d.id                                      AS domain_exists,
                                       d.name                                    AS domain_name,
                                       (bkp_domain_host_fk IS NOT NULL AND
                                        bkp_telephony_host_fk IS NOT NULL AND
                                        accp.bkp_dial_plan_fk IS NOT NULL)       AS bdc_configured,
                                       !(d.flags & (1 << 17)) AND !(p.flags & 1) AS enabled,
                                       d.flags & (1 << 27)                       AS pco_domain,
                                       d.flags & (1 << 43)                       AS mcl_telecom,
                                       d.farm_fk                                 AS farm_id,
                                       d.pdc_nvoip_farm_fk                       AS pdc_nvoip_farm_id,
                                       d.bdc_nvoip_farm_fk                       AS bdc_nvoip_farm_id,
                                       dh.id                                     AS prim_host_id,
                                       dh.name                                   AS prim_host_name,
                                       dhdc.id                                   AS prim_dc_id,
                                       dhdc.name                                 AS prim_dc_name,
                                       dh.provider_fk                            AS prim_provider_id,
                                       dhp.software_version                      AS prim_provider_version,
                                       bdh.id                                    AS bkp_host_id,
                                       bdh.name                                  AS bkp_host_name,
                                       bdhdc.id                                  AS bkp_dc_id,
                                       bdhdc.name                                AS bkp_dc_name,
                                       bdh.provider_fk                           AS bkp_provider_id,
                                       bdhp.software_version                     AS bkp_provider_version
                                FROM domain d
                                       LEFT JOIN partition_domains pd ON pd.domain_fk = d.id
                                       LEFT JOIN tenant p ON pd.partition_fk = p.id
                                       LEFT JOIN account acc ON p.account_fk = acc.id
                                       LEFT JOIN account_profile accp ON acc.account_profile_fk = accp.id
                                       LEFT JOIN domain_host _dh ON d.domain_host_fk = _dh.id
                                       LEFT JOIN host dh ON _dh.host_fk = dh.id
                                       LEFT JOIN provider dhp ON dh.provider_fk = dhp.id
                                       LEFT JOIN data_center dhdc ON dhp.data_center_fk = dhdc.id
                                       LEFT JOIN domain_host _bdh ON d.bkp_domain_host_fk = _bdh.id
                                       LEFT JOIN host bdh ON _bdh.host_fk = bdh.id
                                       LEFT JOIN provider bdhp on bdh.provider_fk = bdhp.id
                                       LEFT JOIN data_center bdhdc on bdhp.data_center_fk = bdhdc.id
                                       LEFT JOIN domain_host _ph ON d.domain_host_fk = _ph.id
                                       LEFT JOIN domain_host _bph ON d.bkp_domain_host_fk = _bph.id
                                WHERE _bdh.id = ?;"""
                )
        ) {
            // One entry per domain id; if the partition join yields several differing rows for the
            // same domain, the row read last replaces the earlier ones.
            Map<Long, JDBCDomain> results = new HashMap<>();
            // Binding follows the marker order: hostId fills the first half's ? and
            // maintenanceHostId the second's. Swapping the writes would swap which domains are
            // matched by primary and which by backup host.
            QueryReader rs = selectDomains
                    .write(hostId)
                    .write(maintenanceHostId)
                    .executeQuery();
            while (rs.next()) {
                // JDBCDomain.read consumes the current row, and the map key is taken from the
                // built object rather than straight from the result set.
                JDBCDomain result = JDBCDomain.read(rs);
                results.put(result.getDomainId(), result);
            }
            // An empty map comes back when neither id matches any domain; all rows are read before
            // the try block closes the QueryWriter.
            return results;
        } catch (SQLException e) {
            // We can't continue despite failed select operation
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the same column list and joins as the host-based overload but filters by domain id.
     * domains.size() is passed along with the %PLACEHOLDER% text and write(domains) binds that
     * same collection into the IN list, so the count and the bound elements come from one source.
     * Ids with no domain row are absent from the returned map.
     */
    Map<Long, JDBCDomain> selectDomains(Collection<Long> domains, Connection connection) {
        try (
                QueryWriter selectDomains = Query.select(
                        connection,
                        // language=SQL
                        """
                                SELECT d.id                                      AS domain_exists,
                                       d.name                                    AS domain_name,
                                       (bkp_domain_host_fk IS NOT NULL AND
                                        bkp_telephony_host_fk IS NOT NULL AND
                                        accp.bkp_dial_plan_fk IS NOT NULL)       AS bdc_configured,
                                       !(d.flags & (1 << 17)) AND !(p.flags & 1) AS enabled,
                                       d.flags & (1 << 27)                       AS pco_domain,
                                       d.flags & (1 << 43)                       AS mcl_telecom,
                                       d.farm_fk                                 AS farm_id,
                                       d.pdc_nvoip_farm_fk                       AS pdc_nvoip_farm_id,
                                       d.bdc_nvoip_farm_fk                       AS bdc_nvoip_farm_id,
                                       dh.id                                     AS prim_host_id,
                                       dh.name                                   AS prim_host_name,
                                       dhdc.id                                   AS prim_dc_id,
                                       dhdc.name                                 AS prim_dc_name,
                                       dh.provider_fk                            AS prim_provider_id,
                                       dhp.software_version                      AS prim_provider_version,
                                       bdh.id                                    AS bkp_host_id,
                                       bdh.name                                  AS bkp_host_name,
                                       bdhdc.id                                  AS bkp_dc_id,
                                       bdhdc.name                                AS bkp_dc_name,
                                       bdh.provider_fk                           AS bkp_provider_id,
                                       bdhp.software_version                     AS bkp_provider_version
                                FROM domain d
                                       LEFT JOIN partition_domains pd ON pd.domain_fk = d.id
                                       LEFT JOIN tenant p ON pd.partition_fk = p.id
                                       LEFT JOIN account acc ON p.account_fk = acc.id
                                       LEFT JOIN account_profile accp ON acc.account_profile_fk = accp.id
                                       LEFT JOIN domain_host _dh ON d.domain_host_fk = _dh.id
                                       LEFT JOIN host dh ON _dh.host_fk = dh.id
                                       LEFT JOIN provider dhp ON dh.provider_fk = dhp.id
                                       LEFT JOIN data_center dhdc ON dhp.data_center_fk = dhdc.id
                                       LEFT JOIN domain_host _bdh ON d.bkp_domain_host_fk = _bdh.id
                                       LEFT JOIN host bdh ON _bdh.host_fk = bdh.id
                                       LEFT JOIN provider bdhp on bdh.provider_fk = bdhp.id
                                       LEFT JOIN data_center bdhdc on bdhp.data_center_fk = bdhdc.id
                                       LEFT JOIN domain_host _ph ON d.domain_host_fk = _ph.id
                                       LEFT JOIN domain_host _bph ON d.bkp_domain_host_fk = _bph.id
                                WHERE d.id IN (%PLACEHOLDER%);""",
                        domains.size()
                )
        ) {
            Map<Long, JDBCDomain> results = new HashMap<>();
            // The whole collection is bound in one write call, in the collection's iteration
            // order.
            QueryReader rs = selectDomains.write(domains).executeQuery();
            while (rs.next()) {
                JDBCDomain result = JDBCDomain.read(rs);
                results.put(result.getDomainId(), result);
            }
            return results;
        } catch (SQLException e) {
            // We can't continue despite failed select operation
            throw new RuntimeException(e);
        }
    }

    /**
     * Loads farms by id, each with a single data center. The query groups by farm and data center,
     * so a farm whose cluster members sit in two data centers yields two rows, and the loop folds
     * them into one JDBCFarm. Ids with no farm row are absent from the map.
     */
    Map<Long, JDBCFarm> selectFarms(Collection<Long> farms, Connection connection) {
        // Sized from the requested ids, because at most one entry is added per id.
        Map<Long, JDBCFarm> farmMap = new HashMap<>(farms.size());
        // The data center is reached through farm_cluster, cluster and cluster_member. A farm with
        // no cluster link still yields one row, with NULL data center columns.
        try (
                QueryWriter farmsQuery = Query.select(
                        connection,
                        // language=SQL

                        """
                                SELECT f.id          AS farm_id,
                                       f.name        AS farm_name,
                                       f.state       AS farm_state,
                                       fcccmdc.id    AS farm_dc_id,
                                       fcccmdc.name  AS farm_dc_name,
                                       f.bdc_farm_fk AS farm_bdc_farm_id
                                FROM farm f
                                       LEFT JOIN farm_cluster fc ON f.id = fc.farm_fk
                                       LEFT JOIN cluster fcc ON fcc.id = fc.cluster_fk
                                       LEFT JOIN cluster_member fcccm ON fcccm.cluster_fk = fcc.id
                                       LEFT JOIN data_center fcccmdc ON fcccm.data_center_fk = fcccmdc.id
                                WHERE f.id IN (%PLACEHOLDER%)
                                GROUP BY farm_id, farm_dc_id;""",
                        farms.size()
                )
        ) {
            QueryReader rs = farmsQuery.write(farms).executeQuery();

            while (rs.next()) {
                long farmId = rs.getLong("farm_id");
                String farmName = rs.getString("farm_name");
                String farmState = rs.getString("farm_state");
                // Name, state and backup farm id are read from every row, but they are used only
                // when computeIfAbsent first creates the farm.
                Long farmBdcFarmId = rs.getLong("farm_bdc_farm_id");
                // Example: rows (farm 5, dc 1) then (farm 5, dc 2) create farm 5 on the first row;
                // on the second row the farm is found in the map and the lambda is not run.
                JDBCFarm farm = farmMap.computeIfAbsent(farmId, id -> new JDBCFarm(id, farmName, farmState, farmBdcFarmId));

                // The data center is set only while getDcId() is null, so once a row has set it,
                // later rows for the same farm leave it unchanged. The query has no ORDER BY, so
                // which data center is kept depends on the row order the database returns.
                if (farm.getDcId() == null) {
                    Long farmDcId = rs.getLong("farm_dc_id");
                    String farmDcName = rs.getString("farm_dc_name");
                    farm.setDcId(farmDcId);
                    farm.setDcName(farmDcName);
                }
            }
            // Farms are returned keyed by id; an empty map results when none of the ids exist.
            return farmMap;
        } catch (SQLException e) {
            // We can't continue despite failed select operation
            throw new RuntimeException(e);
        }
    }

    /**
     * Maps each domain id to the name of one HA operation type recorded for it. The inner query
     * joins operations to their domains, and to ha_operation_types by ordinal, and orders them
     * newest timestamp first. The outer query groups by domain so each domain contributes a single
     * row. Domains with no operation rows are absent from the map, so get returns null for them.
     */
    Map<Long, String> selectLastHaOperation(Collection<Long> domains, Connection connection) {
        Map<Long, String> operations = new HashMap<>();
        try (
                QueryWriter lastHaOperation = Query.select(
                        connection,
                        // language=SQL
                        """
                                SELECT operations.domain_fk AS domain_id, operations.name AS operation_type\s
                                FROM (SELECT od.domain_fk, ot.name, o.timestamp_ms
                                      FROM ha_operations o
                                             INNER JOIN ha_operation_domains od ON od.operation_fk = o.id
                                             INNER JOIN ha_operation_types ot ON ot.ordinal = o.ha_operation_type_fk
                                      WHERE od.domain_fk IN (%PLACEHOLDER%)
                                      ORDER BY o.timestamp_ms DESC) operations
                                GROUP BY domain_id;""",
                        domains.size()
                )
        ) {
            QueryReader rs = lastHaOperation.write(domains).executeQuery();
            while (rs.next()) {
                // domain_id is unique after the GROUP BY, so each put adds a new key.
                operations.put(
                        rs.getLong("domain_id"),
                        rs.getString("operation_type")
                );
            }
            return operations;
        } catch (SQLException e) {
            // We can't continue despite failed select operation
            throw new RuntimeException(e);
        }
    }

    /**
     * Sets last_active_migration_batch_fk to NULL on every listed domain; ids with no matching row
     * change nothing, and the update count is not read.
     */
    void clearDomainsActiveBatch(Collection<Long> domains, Connection connection) {
        try (
                QueryWriter clearDomains = Query.update(
                        connection,
                        // language=SQL
                        """
                                UPDATE
                                    domain AS d
                                SET d.last_active_migration_batch_fk = NULL
                                WHERE d.id IN (%PLACEHOLDER%);""",
                        domains.size()
                )
        ) {
            clearDomains.write(domains).executeUpdate();
        } catch (SQLException e) {
            // We can't continue despite failed update operation
            throw new RuntimeException(e);
        }
    }

    /**
     * Points last_active_migration_batch_fk of every listed domain at batchId.
     */
    void updateDomainsActiveBatch(Collection<Long> domains, Long batchId, Connection connection) {
        try (
                QueryWriter updateDomains = Query.update(
                        connection,
                        // language=SQL
                        """
                                UPDATE
                                    domain AS d
                                SET d.last_active_migration_batch_fk = ?
                                WHERE d.id IN (%PLACEHOLDER%);""",
                        domains.size()
                )
        ) {
            // batchId must be written before the ids because its ? comes before the IN list in the
            // statement text. Reversing the writes would bind the first domain id to the SET
            // column.
            updateDomains.write(batchId).write(domains).executeUpdate();
        } catch (SQLException e) {
            // We can't continue despite failed update operation
            throw new RuntimeException(e);
        }
    }
}
