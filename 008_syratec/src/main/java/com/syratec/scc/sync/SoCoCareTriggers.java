/*
 * Installs change-tracking triggers on a fixed list of tables in a customer database.
 * createTriggers reads the registry table scc_tracking_tables and skips tables that are registered
 * and still have all three triggers. For every other table it reads the primary key columns and
 * builds after-insert, after-update and after-delete triggers. A table whose only key is id bigint
 * shares the common scc_tracking table, keyed by (table_fk, object_fk), where table_fk is the
 * table's registry id. Any other table gets its own <table>_scc_tracking table. In both cases
 * deleted is -1 for an insert or the initial load, 0 for an update and 1 for a delete, and ts is
 * in unix seconds.
 */
package com.syratec.scc.sync;

import com.syratec.inf.SqlUtil;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.util.FlagsUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

import org.jboss.logging.Logger;

public class SoCoCareTriggers {
    
    private static final Logger log = Logger.getLogger(SoCoCareTriggers.class);
    
    
    /**
     * DDL for the registry. createTriggers sets has_id_pk to 1 for tables tracked in the common
     * scc_tracking table and to 0 for tables with their own tracking table. createTriggers only
     * selects from this table, so the table must already exist before it runs.
     */
    public static final String CREATE_SCC_TRACKING_TABLE = "" +
            "create table if not exists scc_tracking_tables (" +
            "      id int primary key not null auto_increment," +
            "      table_name varchar(255)," +
            "      has_id_pk tinyint not null," +
            "      key table_name_index(table_name)" +
            "  ) comment 'Triggers-based syncronization with SoCoCare, to be removed'";
    
    
    /**
     * createTriggers walks these names in this order. A name with no matching table in the
     * database is logged and skipped.
     */
    public static final String[] SoCoCareTables = {
            "pd_campaign",
            "pd_disposition",
            "pd_list",
            "scc_user_settings",
            "skill_group",
            "user_cust",
            "user_group",
            "user_group_users",
            "user_profile",
            "user_profile_user_groups",
            "agent_group_supervisors",
            "custom_resource",
            "connector",
            "pd_campaign_connectors",
            "connector_disposition" };
    
    /**
     * The result matches only when both the table name and the trigger name are equal.
     */
    protected static String showTriggerSQL(String table, String trigger) {
        return "show triggers where `table`='" + table + "' and `trigger`='" + trigger + "'";
    }
    
    /**
     * Checks the triggers <table>_scc_ai, _scc_au and _scc_ad in that order and returns false at
     * the first one missing. For example, if user_cust_scc_au is absent, the loop stops at "au".
     * Try-with-resources closes each result set before the next query runs on the same statement.
     */
    protected static boolean existTriggers(String table, Statement st) throws SQLException {
        for (String s : new String[] {"ai", "au", "ad"}) {
            try (ResultSet rs = st.executeQuery(showTriggerSQL(table, table + "_scc_" + s))) {
                if (!rs.next()) return false; // at least one of the table's triggers is missing
            }
        }
        return true; // all triggers are in place
    }
    
    /**
     * Lookups, column reads and updates each use their own statement. Running a new query on a
     * statement closes the result set that statement returned before.
     */
    public static void createTriggers(Connection customerConn) throws SQLException {
        Statement st_columns = customerConn.createStatement();
        Statement st_exists = customerConn.createStatement();
        Statement st_update = customerConn.createStatement();
        
        // The common table is created only when SHOW FULL TABLES finds no table with that name.
        ResultSet rs_exists = st_exists.executeQuery("show full tables like 'scc_tracking'");
        
        if (!rs_exists.next()) {
            //common table to capture inserts on tables with id bigint(20) pk
            st_update.executeUpdate("create table if not exists scc_tracking (" +
                    "      table_fk bigint, " +
                    "  \tobject_fk bigint, " +
                    "  \tdeleted tinyint not null, " +
                    "  \tts bigint not null default 0, " +
                    "  \tprimary key (table_fk, object_fk), " +
                    "  \tindex ts_index(ts) " +
                    "  )");
        }
        rs_exists.close();
        
        //load list of SCC tables processed by triggers
        ArrayList<String> triggersList = new ArrayList<String>();
        // The registry is copied into a list first because st_exists is reused in the loop below,
        // and each new query on it would close this result set.
        rs_exists = st_exists.executeQuery("select table_name from scc_tracking_tables");
        while (rs_exists.next()) {
            triggersList.add(rs_exists.getString(1));
        }
        rs_exists.close();
        
        //create triggers for necessary tables
        for (String t : SoCoCareTables) {
            // A table is skipped only when it is registered and existTriggers finds all three
            // triggers. An unregistered table, or one with any trigger missing, is rebuilt
            // completely.
            boolean triggersExists = false;
            for (String tt : triggersList) {
                if (t.equals(tt)) {
                    triggersExists = existTriggers(t, st_exists);
                    break;
                }
            }
            if (triggersExists) {
                //nothing to do
                log.debug("createTriggers() table " + t + " is already in scc_tracking_tables and triggers exists, skipped.");
                continue;
            }
            
            //check if table exists
            rs_exists = st_exists.executeQuery("show full tables like '" + t + "'");
            if (!rs_exists.next()) {
                //no such table yet
                rs_exists.close();
                log.warn("createTriggers() table " + t + " not exists, skipped.");
                continue;
            } else if (!rs_exists.getString(2).equals("BASE TABLE")) {
                //view
                rs_exists.close();
                log.warn("createTriggers() table " + t + " is not base table, skipped.");
                continue;
            }
            rs_exists.close();
            
            // SHOW COLUMNS returns Field, Type, Null and Key in that order, and Key holds PRI for
            // each primary-key column.
            ResultSet rs_columns = st_columns.executeQuery("show columns from " + t);
            
            StringBuffer trigger_fields = new StringBuffer();
            StringBuffer trigger_fields_new = new StringBuffer();
            StringBuffer trigger_fields_old = new StringBuffer();
            StringBuffer tracking_table = new StringBuffer();
            
            // Builds four parallel lists from the key columns in their listed order. For example,
            // the key (a int, b varchar(10)) gives "a int, b varchar(10)", "a, b", "NEW.a, NEW.b"
            // and "OLD.a, OLD.b".
            while (rs_columns.next()) {
                if (rs_columns.getString(4).equals("PRI")) {
                    if (tracking_table.length() > 0) {
                        tracking_table.append(", ");
                    }
                    tracking_table.append(rs_columns.getString(1) + " " + rs_columns.getString(2));
                    
                    if (trigger_fields.length() > 0) {
                        trigger_fields.append(", ");
                    }
                    trigger_fields.append(rs_columns.getString(1));
                    
                    if (trigger_fields_new.length() > 0) {
                        trigger_fields_new.append(", ");
                    }
                    trigger_fields_new.append("NEW." + rs_columns.getString(1));
                    
                    if (trigger_fields_old.length() > 0) {
                        trigger_fields_old.append(", ");
                    }
                    trigger_fields_old.append("OLD." + rs_columns.getString(1));
                }
            }
            
            rs_columns.close();
            // A table without a key is skipped before the drops below, so any triggers it already
            // has are left untouched.
            if (tracking_table.length() == 0) {
                log.error("createTriggers() Error: table " + t + " does not have PRIMARY KEY, skipping");
                continue;
            }
            // All three triggers are dropped first because CREATE TRIGGER fails when a trigger of
            // the same name already exists.
            st_update.executeUpdate("drop trigger if exists " + t + "_scc_ai");
            st_update.executeUpdate("drop trigger if exists " + t + "_scc_au");
            st_update.executeUpdate("drop trigger if exists " + t + "_scc_ad");
            
            //
            // A well-known table with id as pk
            //
            if ((tracking_table.length() > 0) && ("id bigint(20)".equals(tracking_table.toString()) || "id bigint".equalsIgnoreCase(tracking_table.toString()))) {
                
                // This branch runs only when the key is exactly one column named id whose type
                // reads "bigint(20)" or "bigint" in any case. For example, (id bigint(20)) lands
                // here, while (id int) or (id bigint unsigned) takes the per-table branch.
                log.debug("createTriggers() table " + t + " has 'id bigin(20) primary key', using common scc_tracking table ");
                
                // The value 0 means no registry id was found, because auto_increment ids start at
                // 1 by default.
                int table_fk = 0;
                
                //check table id
                rs_exists = st_exists.executeQuery("select id from scc_tracking_tables where table_name='" + t + "'");
                if (rs_exists.next()) {
                    table_fk = rs_exists.getInt(1);
                    // The existing registry id is reused, and its old tracking rows are cleared so
                    // the full reload below starts from an empty set.
                    st_update.executeUpdate("delete from scc_tracking where table_fk=" + table_fk);
                    rs_exists.close();
                    
                } else {
                    rs_exists.close();
                    
                    //insert table, initiaize processing
                    st_update.executeUpdate("insert into scc_tracking_tables (table_name, has_id_pk) values ('" + t + "', 1)", Statement.RETURN_GENERATED_KEYS);
                    rs_exists = st_update.getGeneratedKeys();
                    
                    if (rs_exists.next()) {
                        table_fk = rs_exists.getInt(1);
                    }
                    rs_exists.close();
                }
                
                // Without an id, the table stays without triggers, since they were already dropped
                // above. Otherwise every current row is marked with deleted -1 and the current ts,
                // so a reader sees the whole table as changed, and then the three triggers are
                // created.
                if (table_fk == 0) {
                    log.error("createTriggers() error: table_fk == 0 for " + t);
                } else {
                    //update the whole table
                    st_update.executeUpdate("insert into scc_tracking (table_fk, object_fk, deleted, ts) " +
                            " select " + table_fk + ", id, -1, unix_timestamp() " +
                            "   from " + t +
                            "  on duplicate key update deleted=-1, ts=unix_timestamp() ");
                    
                    //create triggers
                    st_update.executeUpdate("create trigger " + t + "_scc_ai after insert on " + t +
                            "  for each row " +
                            "   replace into scc_tracking (table_fk, object_fk, deleted, ts) values (" + table_fk + ", NEW.id, -1, unix_timestamp())");
                    
                    // REPLACE keeps one row per (table_fk, object_fk), so only the latest change
                    // to an object is stored.
                    st_update.executeUpdate("create trigger " + t + "_scc_au after update on " + t +
                            "  for each row " +
                            "   replace into scc_tracking (table_fk, object_fk, deleted, ts) values (" + table_fk + ", NEW.id, 0, unix_timestamp())");
                    
                    // The delete trigger uses OLD.id because a delete trigger has no NEW row.
                    st_update.executeUpdate("create trigger " + t + "_scc_ad after delete on " + t +
                            "  for each row " +
                            "   replace into scc_tracking (table_fk, object_fk, deleted, ts) values (" + table_fk + ", OLD.id, 1, unix_timestamp())");
                }
            } else {
                
                log.debug("createTriggers() going to create triggers for " + t + " with columns: " + tracking_table);
                
                // The registry row is removed first. The new row with has_id_pk 0 is added only
                // after the triggers exist, so a failure partway through leaves the table
                // unregistered and the next run rebuilds it.
                st_update.executeUpdate("delete from scc_tracking_tables where table_name='" + t + "'");
                
                //drop old tracking table
                st_update.executeUpdate("drop table if exists " + t + "_scc_tracking");
                
                // The tracking table copies the source key's column definitions and uses them as
                // its own primary key, so each source row has at most one tracking row.
                st_update.executeUpdate("create table if not exists " + t + "_scc_tracking ( " +
                        tracking_table + ", " +
                        "  \tdeleted tinyint not null, " +
                        "  \tts bigint not null default 0, " +
                        "  \tprimary key (" + trigger_fields + "), " +
                        "  \tindex ts_index(ts) " +
                        "  )");
                
                //update whole table
                st_update.executeUpdate("insert into " + t + "_scc_tracking (" + trigger_fields + ", deleted, ts) " +
                        " select " + trigger_fields + ", -1, unix_timestamp() " +
                        "   from " + t +
                        "  on duplicate key update deleted=-1, ts=unix_timestamp() ");
                
                //create triggers
                st_update.executeUpdate("create trigger " + t + "_scc_ai after insert on " + t +
                        "  for each row " +
                        "   replace into " + t + "_scc_tracking (" + trigger_fields + ", deleted, ts) values (" + trigger_fields_new + ", -1, unix_timestamp())");
                
                // The insert trigger writes -1 and the update trigger writes 0, each keyed by the
                // NEW key values and each replacing any earlier row.
                st_update.executeUpdate("create trigger " + t + "_scc_au after update on " + t +
                        "  for each row " +
                        "   replace into " + t + "_scc_tracking (" + trigger_fields + ", deleted, ts) values (" + trigger_fields_new + ", 0, unix_timestamp())");
                
                // The delete trigger writes 1, keyed by the OLD values.
                st_update.executeUpdate("create trigger " + t + "_scc_ad after delete on " + t +
                        "  for each row " +
                        "   replace into " + t + "_scc_tracking (" + trigger_fields + ", deleted, ts) values (" + trigger_fields_old + ", 1, unix_timestamp())");
                
                // has_id_pk 0 marks this table as tracked in its own <table>_scc_tracking table.
                st_update.executeUpdate("insert into scc_tracking_tables (table_name, has_id_pk) values ('" + t + "', 0)");
            }
        }
        
        //clean up
        st_columns.close();
        st_update.close();
        st_exists.close();
    }
    
    public static void deleteTriggers(Connection customerConn) throws SQLException {
        
        // Runs only when the catalog name starts with PARTITION_DB_. A null catalog also returns
        // early, without touching the database.
        if (customerConn.getCatalog() == null || !customerConn.getCatalog().startsWith("PARTITION_DB_")) {
            log.warn("deleteTriggers() " + customerConn.getCatalog() + " does not start with PARTITION_DB_, there can be shared database, skipping delete triggers.");
            return;
        }
        
        boolean trackingTableExists = false;
        Statement st = customerConn.createStatement();
        ResultSet rs = st.executeQuery("SHOW TABLES LIKE 'scc_tracking_tables'");
        if (rs.next()) {
            trackingTableExists = true;
        }
        rs.close();
        
        // With no registry there is nothing to undo, so the method closes its statement and
        // returns.
        if (!trackingTableExists) {
            log.warn("deleteTriggers(): scc_tracking_tables does not exists in " + customerConn.getCatalog() + ", nothing to do");
            st.close();
            return;
        }
        
        Statement st_update = customerConn.createStatement();
        
        // The registry is read through st while the drops run on st_update, because an update on
        // st would close this result set.
        rs = st.executeQuery("select id, table_name from scc_tracking_tables");
        while (rs.next()) {
            log.debug("deleteTriggers() for " + rs.getString(2));
            st_update.executeUpdate("drop trigger if exists " + rs.getString(2) + "_scc_ai");
            st_update.executeUpdate("drop trigger if exists " + rs.getString(2) + "_scc_au");
            st_update.executeUpdate("drop trigger if exists " + rs.getString(2) + "_scc_ad");
            
            // For has_id_pk 1 tables no such table exists, and IF EXISTS makes this drop do
            // nothing.
            st_update.executeUpdate("drop table if exists " + rs.getString(2) + "_scc_tracking");
            
            st_update.executeUpdate("delete from scc_tracking_tables where table_name='" + rs.getString(2) + "'");
        }
        
        rs.close();
        // The common table is emptied rather than dropped.
        rs = st.executeQuery("SHOW TABLES LIKE 'scc_tracking'");
        trackingTableExists = rs.next();
        
        rs.close();
        
        if (trackingTableExists) {
            st_update.executeUpdate("delete from scc_tracking");
        }
        st_update.close();
        st.close();
    }
    
    /**
     * Writes one row per extents_fk with the given enabled value and the current unix seconds,
     * replacing any earlier row. Any exception is logged and not rethrown, and the finally block
     * hands the connection to SqlUtil.close.
     */
    public static void track(long extentsId, int enabled) {
        Connection conn = null;
        
        try {
            conn = DBCon.getAppConnection(true);
            Statement st_update = conn.createStatement();
            st_update.executeUpdate("replace into extents_scc_tracking " +
                    " (extents_fk, enabled, sync_ts) values (" + extentsId + ", " + enabled + ", unix_timestamp())");
            st_update.close();
        } catch (Exception e) {
            log.error("exeption in track(" + extentsId + ", " + enabled + "): " + e);
        } finally {
            SqlUtil.close(conn);
        }
    }
    
    /**
     * Returns true when FlagsUtil.isSet reports any of bits 41, 42 or 43 set in flags.
     */
    public static boolean isSoCoCareEnabled(long flags) {
        return FlagsUtil.isSet(flags, 41) || FlagsUtil.isSet(flags, 42) || FlagsUtil.isSet(flags, 43);
    }
}
