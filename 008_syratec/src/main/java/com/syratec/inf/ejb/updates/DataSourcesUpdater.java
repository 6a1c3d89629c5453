/*
 * Migrates the flat datasources table into separate data_center, db_server, primary_db_server and
 * data_source tables in the main database, then adds indexes on those tables. One anonymous
 * MainDBUpdater holds the data statements, and IndexUpdater entries follow it in the composite.
 */
package com.syratec.inf.ejb.updates;

import java.sql.SQLException;

public class DataSourcesUpdater extends CompositeUpdater {

  public DataSourcesUpdater() {
    super();

    add(new MainDBUpdater("data_source") {

      // The statements depend on their order. db_server is filled from datasources,
      // primary_db_server from db_server, and data_source joins both, so a statement moved earlier
      // finds its source table empty.
      @Override
      public void run() throws SQLException {
        final String[] sqls = {
          "insert ignore into `data_center` ("
          + "     `id`,"
          + " `name`"
          + ") values ("
          + "    1,"
          + " 'Local Data Center'"
          + " )",
          "update provider set data_center_fk = 1 where id = " + getProviderId(),
          "insert ignore into `db_server` ("
          + "    `id`,"
          + " `host`,"
          + " `port`,"
          + " `data_center_fk`,"
          + " `master_db_server_fk`"
          + " ) select"
          + "    coalesce("
          + "        cast(nullif("
          + "            trim(leading '\\0' from substring(dss.`mix`, 251, 25)), 'null'"
          + "        ) as signed),"
          + "        mi.`main_id`"
          + "    ) as `id`,"
          + "    dss.`host`,"
          + "    dss.`port`,"
          + "    1 as `data_center_fk`,"
          + "    coalesce("
          + "        cast(nullif("
          + "            trim(leading '\\0' from substring(dss.`mix`, 276, 25)), 'null'"
          + "        ) as signed),"
          + "        if(trim(leading '\\0' from substring(dss.`mix`, 251, 25)) = 'null',"
          + "            null, mi.`main_id`"
          + "        )"
          + "    ) as `master_db_server_fk`"
          + " from"
          + "    ("
          + "        select"
          + "            concat("
          + "                repeat('\\0', 250),"
          + "                lpad('null', 25, '\\0'),"
          + "                lpad('null', 25, '\\0')"
          + "            ) as `mix`,"
          + "            '127.0.0.1' as `host`,"
          + "            3306 as `port`"
          + "        union all"
          + "        select"
          + "            min(concat("
          + "                lpad(ds.`ds_name`, 250, '\\0'),"
          + "                lpad(ds.`id`, 25, '\\0'),"
          + "                lpad(coalesce(sds.`id`, 'null'), 25, '\\0')"
          + "            )) as mix,"
          + "            ds.`host`,"
          + "            ds.`port`"
          + "        from"
          + "            `datasources` as ds"
          + "            left join `datasources` as sds"
          + "                on concat('Rep', sds.`ds_name`) = ds.`ds_name`"
          + "                    and (sds.`host` != '127.0.0.1' or sds.`port` != 3306)"
          + "        where"
          + "            (ds.`host` != '127.0.0.1' or ds.`port` != 3306)"
          + "        group by ds.`host`, ds.`port`"
          + "    ) as dss"
          + "    cross join ("
          + "        select coalesce(("
          + "                select max(ds.`id`) from `datasources` as ds"
          + "            ), 0) + 1 as `main_id`"
          + "    ) as mi",
          "insert ignore into `db_server_role` ("
          + "     `id`,"
          + " `name`"
          + " ) values ("
          + "     1, 'Main Master' ),"
          + " ("
          + "    2, 'Main Slave' ),"
          + " ("
          + "     3, 'Customer Master' ),"
          + " ("
          + "     4, 'Customer Slave' )",
          "insert ignore into `db_server_state` ("
          + "     `id`,"
          + " `name`"
          + " ) values ("
          + "     1, 'Active' ),"
          + " ("
          + "     2, 'Activation' ),"
          + " ("
          + "     3, 'Deactivation' ),"
          + " ("
          + "     4, 'Standby' ) ",
          "insert ignore into `primary_db_server` ("
          + "     `db_server_fk`,"
          + " `high_availability`,"
          + " `db_server_role_fk`,"
          + " `db_server_state_fk`,"
          + " `backup_db_server_fk`"
          + " ) select"
          + "     dbs.`id` as `db_server_fk`,"
          + "     false as `high_availability`,"
          + "     case"
          + "         when dbs.`master_db_server_fk` is null then 1"
          + "         when dbs.`master_db_server_fk` in ("
          + "                 select mdbs.`id` from `db_server` as mdbs"
          + "                 where mdbs.`master_db_server_fk` is null"
          + "             ) then 3"
          + "         else 4"
          + "     end as `db_server_role_fk`,"
          + "     1 as `db_server_state_fk`,"
          + "     cast(null as signed) as `backup_db_server_fk`"
          + " from `db_server` as dbs "
          + "",
          "insert ignore into `data_source` ("
          + "     `id`,"
          + " `name`,"
          + " `primary_db_server_fk`"
          + " ) select"
          + "     ds.`id`,"
          + "     ds.`ds_name` as `name`,"
          + "     pdbs.`db_server_fk` as `primary_db_server_fk`"
          + " from"
          + "     `datasources` as ds"
          + "     inner join `db_server` as dbs"
          + "          on dbs.`host` = ds.`host`"
          + "              and dbs.`port` = ds.`port`"
          + "     inner join `primary_db_server` as pdbs"
          + "          on pdbs.`db_server_fk` = dbs.`id` "
        };

        for (String sql: sqls) {
          try {
            mainStmt.executeUpdate(sql);
          } catch (SQLException e) {
            // Errors are logged and the loop continues, so a failed statement still lets later
            // ones run against whatever rows exist.
            log.error("Exception while running SQL statement\"" + sql + "\"", e);
          }
        }
      }

    });

    add(new IndexUpdater(
      "data_center", "name_index", "unique", "`name`"
    ));

    // The unique host and port index matches the GROUP BY host, port above, which yields one
    // db_server row per server address.
    add(new IndexUpdater(
      "db_server", "host_port_index", "unique", "`host`,`port`"
    ));

    add(new IndexUpdater(
      "db_server_role", "name_index", "unique", "`name`"
    ));

    add(new IndexUpdater(
      "db_server_state", "name_index", "unique", "`name`"
    ));

    // Unlike the others, this index gets an empty type argument instead of "unique", because many
    // rows share the same high_availability value.
    add(new IndexUpdater(
      "primary_db_server", "high_availability_index", "", "`high_availability`"
    ));

    add(new IndexUpdater(
      "data_source", "name_index", "unique", "`name`"
    ));
  }
}
