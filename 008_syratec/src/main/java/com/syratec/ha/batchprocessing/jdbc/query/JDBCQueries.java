/*
 * Holds, as string constants, the SQL text used for batch migration work on domains, maintenance
 * groups, farms and HA operations. Queries that filter by a list contain PLACEHOLDER where the IN
 * list goes. Callers pass the list size to the Query helpers together with the text, as
 * MigrationDriver does, and bind values in the order their ? markers appear. Each INSERT statement
 * ends at VALUES and is paired with a one-row template of markers. SELECT_DOMAIN_QUERY has no
 * WHERE clause and is completed by one of the WHERE_CLAUSE constants.
 */
package com.syratec.ha.batchprocessing.jdbc.query;

public interface JDBCQueries {
  /**
   * Marks where an IN list goes; it is not a bind marker itself. Its position among the other ?
   * markers fixes whether the list is bound before or after them.
   */
  String PLACEHOLDER = "%PLACEHOLDER%";

  /**
   * Selects domain migration rows in state 0 or 1, plus every row of the batch bound to the single
   * leading ?, whatever that row's state. Rows with a null or zero batch are dropped. The LEFT
   * JOINs keep a row even when its domain, batch or host row is missing, leaving those name
   * columns null. Example: with ? = 12, a state-4 row in batch 12 is returned, but a state-4 row
   * in batch 9 is not.
   */
  String SELECT_EXISTING_MIGRATIONS_QUERY =
      "SELECT mdb.domain_fk             AS domain_id,\n"
          + "       d.name                    AS domain_name,\n"
          + "       mdb.id                    AS migration_id,\n"
          + "       mdb.batch_migration_state AS migration_state,\n"
          + "       sh.name                   AS source_host,\n"
          + "       th.name                   AS target_host,\n"
          + "       mdb.migration_batch_fk    AS batch_id,\n"
          + "       mb.name                   AS batch_name\n"
          + "FROM migration_batch_domain mdb\n"
          + "       LEFT JOIN domain d ON mdb.domain_fk = d.id\n"
          + "       LEFT JOIN migration_batch mb ON mdb.migration_batch_fk = mb.id\n"
          + "       LEFT JOIN host sh ON mdb.source_host_fk = sh.id\n"
          + "       LEFT JOIN host th ON mdb.target_host_fk = th.id\n"
          + "WHERE\n"
          + "       (mdb.batch_migration_state IN (0, 1) OR mdb.migration_batch_fk = ?)\n"
          + "       AND mdb.migration_batch_fk IS NOT NULL\n"
          + "       AND mdb.migration_batch_fk <> 0\n"
          + "       AND mdb.domain_fk IN ("
          + PLACEHOLDER
          + ");";

  /**
   * Returns the same columns as the existing-migrations query, limited to states 0 and 1, for rows
   * whose source host or target host is in the list. Both PLACEHOLDER markers take the same host
   * list, so that list is bound twice.
   */
  String SELECT_ACTIVE_MIGRATIONS_ON_HOSTS_QUERY =
      "SELECT mdb.domain_fk             AS domain_id,\n"
          + "       d.name                    AS domain_name,\n"
          + "       mdb.id                    AS migration_id,\n"
          + "       mdb.batch_migration_state AS migration_state,\n"
          + "       sh.name                   AS source_host,\n"
          + "       th.name                   AS target_host,\n"
          + "       mdb.migration_batch_fk    AS batch_id,\n"
          + "       mb.name                   AS batch_name\n"
          + "FROM migration_batch_domain mdb\n"
          + "       LEFT JOIN domain d ON mdb.domain_fk = d.id\n"
          + "       LEFT JOIN migration_batch mb ON mdb.migration_batch_fk = mb.id\n"
          + "       LEFT JOIN host sh ON mdb.source_host_fk = sh.id\n"
          + "       LEFT JOIN host th ON mdb.target_host_fk = th.id\n"
          + "WHERE\n"
          + "       mdb.batch_migration_state IN (0, 1)\n"
          + "       AND mdb.migration_batch_fk IS NOT NULL\n"
          + "       AND mdb.migration_batch_fk <> 0\n"
          + "       AND (mdb.source_host_fk IN ("
          + PLACEHOLDER
          + ") OR mdb.target_host_fk IN ("
          + PLACEHOLDER
          + "));";

  /**
   * Selects the maintenance group migrations with a state above 1 for the listed groups. A missing
   * batch row leaves batch_id and batch_name null.
   */
  String SELECT_NON_FINAL_MAINTENANCE_GROUP_MIGRATION =
      "SELECT mbmg.id                       AS migration_id,\n"
          + "       mbmg.migration_batch_mg_state AS migration_state,\n"
          + "       mbmg.maintenance_group_fk     AS group_id,\n"
          + "       batch.id                      AS batch_id,\n"
          + "       batch.name                    AS batch_name\n"
          + "FROM migration_batch_maintenance_group mbmg\n"
          + "       LEFT JOIN migration_batch batch on mbmg.migration_batch_fk = batch.id\n"
          + "WHERE mbmg.migration_batch_mg_state > 1\n"
          + "  AND maintenance_group_fk IN ("
          + PLACEHOLDER
          + ");";

  /**
   * Gives one row per pair of farm and data center, reached through the farm's clusters. A farm
   * whose clusters span two data centers gives two rows, and a farm with no cluster gives one row
   * with null data center columns.
   */
  String SELECT_FARMS_QUERY =
      "SELECT f.id          AS farm_id,\n"
          + "       f.name        AS farm_name,\n"
          + "       f.state       AS farm_state,\n"
          + "       fcccmdc.id    AS farm_dc_id,\n"
          + "       fcccmdc.name  AS farm_dc_name,\n"
          + "       f.bdc_farm_fk AS farm_bdc_farm_id\n"
          + "FROM farm f\n"
          + "       LEFT JOIN farm_cluster fc ON f.id = fc.farm_fk\n"
          + "       LEFT JOIN cluster fcc ON fcc.id = fc.cluster_fk\n"
          + "       LEFT JOIN cluster_member fcccm ON fcccm.cluster_fk = fcc.id\n"
          + "       LEFT JOIN data_center fcccmdc ON fcccm.data_center_fk = fcccmdc.id\n"
          + "WHERE f.id IN ("
          + PLACEHOLDER
          + ")\n"
          + "GROUP BY farm_id, farm_dc_id;";

  /**
   * Has no WHERE clause, so it must be followed by WHERE_CLAUSE_SELECT_DOMAIN_IN_DOMAIN_IDS or by
   * the host clauses. enabled is true only when bit 17 of the domain flags and bit 0 of the tenant
   * flags are both clear. pco_domain and mcl_telecom return the masked value rather than 1; for
   * example, pco_domain is 1 << 27 = 134217728 when its bit is set and 0 when it is clear.
   * bdc_configured is true only when all three backup references are non-null.
   */
  String SELECT_DOMAIN_QUERY =
      "SELECT d.id                                      AS domain_exists,\n"
          + "       d.name                                    AS domain_name,\n"
          + "       (bkp_domain_host_fk IS NOT NULL AND\n"
          + "        bkp_telephony_host_fk IS NOT NULL AND\n"
          + "        accp.bkp_dial_plan_fk IS NOT NULL)       AS bdc_configured,\n"
          + "       !(d.flags & (1 << 17)) AND !(p.flags & 1) AS enabled,\n"
          + "       d.flags & (1 << 27)                       AS pco_domain,\n"
          + "       d.flags & (1 << 43)                       AS mcl_telecom,\n"
          + "       d.farm_fk                                 AS farm_id,\n"
          + "       d.pdc_nvoip_farm_fk                       AS pdc_nvoip_farm_id,\n"
          + "       d.bdc_nvoip_farm_fk                       AS bdc_nvoip_farm_id,\n"
          + "       dh.id                                     AS prim_host_id,\n"
          + "       dh.name                                   AS prim_host_name,\n"
          + "       dhdc.id                                   AS prim_dc_id,\n"
          + "       dhdc.name                                 AS prim_dc_name,\n"
          + "       dh.provider_fk                            AS prim_provider_id,\n"
          + "       dhp.software_version                      AS prim_provider_version,\n"
          + "       bdh.id                                    AS bkp_host_id,\n"
          + "       bdh.name                                  AS bkp_host_name,\n"
          + "       bdhdc.id                                  AS bkp_dc_id,\n"
          + "       bdhdc.name                                AS bkp_dc_name,\n"
          + "       bdh.provider_fk                           AS bkp_provider_id,\n"
          + "       bdhp.software_version                     AS bkp_provider_version\n"
          + "FROM domain d\n"
          + "       LEFT JOIN partition_domains pd ON pd.domain_fk = d.id\n"
          + "       LEFT JOIN tenant p ON pd.partition_fk = p.id\n"
          + "       LEFT JOIN account acc ON p.account_fk = acc.id\n"
          + "       LEFT JOIN account_profile accp ON acc.account_profile_fk = accp.id\n"
          + "       LEFT JOIN domain_host _dh ON d.domain_host_fk = _dh.id\n"
          + "       LEFT JOIN host dh ON _dh.host_fk = dh.id\n"
          + "       LEFT JOIN provider dhp ON dh.provider_fk = dhp.id\n"
          + "       LEFT JOIN data_center dhdc ON dhp.data_center_fk = dhdc.id\n"
          + "       LEFT JOIN domain_host _bdh ON d.bkp_domain_host_fk = _bdh.id\n"
          + "       LEFT JOIN host bdh ON _bdh.host_fk = bdh.id\n"
          + "       LEFT JOIN provider bdhp on bdh.provider_fk = bdhp.id\n"
          + "       LEFT JOIN data_center bdhdc on bdhp.data_center_fk = bdhdc.id\n"
          + "       LEFT JOIN domain_host _ph ON d.domain_host_fk = _ph.id\n"
          + "       LEFT JOIN domain_host _bph ON d.bkp_domain_host_fk = _bph.id\n";

  /**
   * Completes SELECT_DOMAIN_QUERY for a list of domain ids and ends the statement.
   */
  String WHERE_CLAUSE_SELECT_DOMAIN_IN_DOMAIN_IDS = "WHERE d.id IN (" + PLACEHOLDER + ");";
  /**
   * Matches the primary domain_host id. It has no closing semicolon, so UNION and a second select
   * can follow it.
   */
  String WHERE_CLAUSE_SELECT_DOMAIN_WITH_HOST_ID = "WHERE _dh.id = ?";
  String UNION = "\n UNION \n";
  /**
   * Matches the backup domain_host id and closes the statement with a semicolon, so it goes last,
   * for example after UNION and another copy of SELECT_DOMAIN_QUERY.
   */
  String WHERE_CLAUSE_SELECT_DOMAIN_WITH_BKP_HOST_ID = "WHERE _bdh.id = ?;";

  /**
   * The inner query lists the given domains' operations newest first, and the outer GROUP BY folds
   * them to one row per domain with an operation name drawn from that set. A domain with no
   * operation gives no row, because the joins are inner joins.
   */
  String SELECT_LAST_HA_OPERATION_QUERY =
      "SELECT operations.domain_fk AS domain_id, operations.name AS operation_type \n"
          + "FROM (SELECT od.domain_fk, ot.name, o.timestamp_ms\n"
          + "      FROM ha_operations o\n"
          + "             INNER JOIN ha_operation_domains od ON od.operation_fk = o.id\n"
          + "             INNER JOIN ha_operation_types ot ON ot.ordinal = o.ha_operation_type_fk\n"
          + "      WHERE od.domain_fk IN ("
          + PLACEHOLDER
          + ")\n"
          + "      ORDER BY o.timestamp_ms DESC) operations\n"
          + "GROUP BY domain_id;";

  /**
   * Deletes domain migration rows by their own ids, not by domain.
   */
  String DELETE_MIGRATION_QUERY =
      "DELETE FROM migration_batch_domain WHERE id IN (" + PLACEHOLDER + ");";

  /**
   * Ends at VALUES, and one copy of INSERT_MIGRATION_VALUES_TEMPLATE is appended per row. The 25
   * listed columns set the order in which each row's values are bound.
   */
  String INSERT_MIGRATION_QUERY =
      "INSERT INTO migration_batch_domain (id,\n"
          + "                                    migration_mode,\n"
          + "                                    batch_migration_state,\n"
          + "                                    skipped_reason,\n"
          + "                                    skipped_reason_msg,\n"
          + "                                    committed_at,\n"
          + "                                    forced_at,\n"
          + "                                    announcement_time_sec,\n"
          + "                                    max_switchover_time_sec,\n"
          + "                                    migration_duration,\n"
          + "                                    domain_fk,\n"
          + "                                    source_fdm_farm_fk,\n"
          + "                                    target_fdm_farm_fk,\n"
          + "                                    migration_batch_fk,\n"
          + "                                    target_host_fk,\n"
          + "                                    source_host_fk,\n"
          + "                                    source_provider_fk,\n"
          + "                                    target_host_in_inactive_dc_fk,\n"
          + "                                    target_provider_fk,\n"
          + "                                    migration_batch_maintenance_group_fk,\n"
          + "                                    pdc_target_host_fk,\n"
          + "                                    bdc_target_host_fk,\n"
          + "                                    pdc_target_nvoip_farm_fk,\n"
          + "                                    bdc_target_nvoip_farm_fk,\n"
          + "                                    nas_migration_timeout_min)\n"
          + "VALUES ";

  /**
   * Holds one ? per column of INSERT_MIGRATION_QUERY, 25 in all, and its length must change
   * whenever that column list changes.
   */
  String INSERT_MIGRATION_VALUES_TEMPLATE =
      "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

  /**
   * Maintenance group counterpart of the domain insert. It ends at VALUES and is filled with one
   * INSERT_MIGRATION_GROUP_VALUES_TEMPLATE per row, bound in the column order listed here.
   */
  String INSERT_MIGRATION_GROUP_QUERY =
      "INSERT INTO migration_batch_maintenance_group (id,\n"
          + "                                               migration_batch_mg_state,\n"
          + "                                               failed_reason,\n"
          + "                                               failed_reason_msg,\n"
          + "                                               skipped_reason,\n"
          + "                                               skipped_reason_msg,\n"
          + "                                               committed_at,\n"
          + "                                               forced_at,\n"
          + "                                               announcement_time_sec,\n"
          + "                                               max_switchover_time_sec,\n"
          + "                                               migration_duration,\n"
          + "                                               maintenance_group_fk,\n"
          + "                                               migration_batch_fk,\n"
          + "                                               board_cfg_fk,\n"
          + "                                               target_host_fk,\n"
          + "                                               target_provider_fk,\n"
          + "                                               target_fdm_farm_fk,\n"
          + "                                               source_host_fk,\n"
          + "                                               source_provider_fk)\n"
          + "VALUES ";

  /**
   * Must keep exactly one ? for each of the 19 columns listed in INSERT_MIGRATION_GROUP_QUERY.
   */
  String INSERT_MIGRATION_GROUP_VALUES_TEMPLATE =
      "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

  /**
   * The batch id ? comes before the IN list of domain ids, so it is bound first.
   */
  String UPDATE_DOMAINS_LAST_ACTIVE_MIGRATION =
      "UPDATE\n"
          + "    domain AS d\n"
          + "SET d.last_active_migration_batch_fk = ?\n"
          + "WHERE d.id IN ("
          + PLACEHOLDER
          + ");";
  /**
   * Takes only the IN list of domain ids; nothing else is bound.
   */
  String CLEAR_LAST_ACTIVE_MIGRATION =
      "UPDATE\n"
          + "    domain AS d\n"
          + "SET d.last_active_migration_batch_fk = NULL\n"
          + "WHERE d.id IN ("
          + PLACEHOLDER
          + ");";

  /**
   * Joins each listed group to its migration row in the batch bound to ?, and points the group at
   * that row's id. A group with no row in that batch keeps its old value.
   */
  String UPDATE_MAINTENANCE_GROUP_LAST_ACTIVE_MAINTENANCE_GROUP_MIGRATION =
      "UPDATE\n"
          + "    maintenance_group AS mg,\n"
          + "    migration_batch_maintenance_group mbmg\n"
          + "SET mg.last_active_migration_batch_maintenance_group_fk = mbmg.id\n"
          + "WHERE mg.id = mbmg.maintenance_group_fk\n"
          + "  AND mbmg.migration_batch_fk = ?\n"
          + "  AND mg.id IN ("
          + PLACEHOLDER
          + ");";

  /**
   * duration fills two ? markers, one tested and one assigned, so a duration of 0 keeps the stored
   * value and 120 stores 120. batch_migration_state is assigned first, and MySQL, whose syntax
   * these queries use, applies single-table SET assignments left to right. As a result the failure
   * CASEs test the new state: with state bound to 3 the reason and message are stored, and with
   * any other state they stay as they were.
   */
  String UPDATE_DOMAIN_MIGRATION_BATCH_STATE_DURATION_FAILED_RESOLUTION =
      "UPDATE migration_batch_domain mbd\n"
          + "SET mbd.batch_migration_state = ?,\n"
          + "    mbd.migration_duration = CASE WHEN ? <> 0 THEN ? ELSE mbd.migration_duration END,\n"
          + "    mbd.failed_reason = CASE WHEN mbd.batch_migration_state = 3 THEN ? ELSE mbd.failed_reason END,\n"
          + "    mbd.failed_reason_msg = CASE WHEN mbd.batch_migration_state = 3 THEN ? ELSE mbd.failed_reason_msg END\n"
          + "WHERE mbd.id IN ("
          + PLACEHOLDER
          + ");";

  /**
   * Removes the listed domains' rows only within the batch bound to the leading ?, leaving their
   * rows in other batches untouched.
   */
  String DELETE_EXISTING_MIGRATIONS_FOR_DOMAIN_LIST_IN_BATCH =
      "DELETE\n"
          + "FROM migration_batch_domain\n"
          + "WHERE migration_batch_fk = ?\n"
          + "  AND domain_fk IN ("
          + PLACEHOLDER
          + ");";
}
