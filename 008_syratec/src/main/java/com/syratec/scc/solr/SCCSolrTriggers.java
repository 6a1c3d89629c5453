/*
 * Tracks deletions for one partition. For partition id N it creates the table
 * partition_N_crm_deleted and an after-delete trigger on partition_N_crm that copies each removed
 * row's id, created_time and modified into that table, together with the deletion time in
 * milliseconds. deleteTriggers removes both again. The SQL templates use %1$d, so String.format
 * puts the same partition id into every place. Both methods first look the trigger up by name with
 * SHOW TRIGGERS and act only on that result, so a repeated call changes nothing.
 */
package com.syratec.scc.solr;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.jboss.logging.Logger;

public class SCCSolrTriggers {
    
    private static final Logger log = Logger.getLogger(SCCSolrTriggers.class);
    
    
    /**
     * For example, partition id 7 yields partition_7_crm_deleted. Because id is the primary key, a
     * row that is deleted, reinserted and deleted again keeps a single record.
     */
    public static final String CREATE_SOLR_CRM_TRACKING_TABLE = "" +
            "CREATE TABLE IF NOT EXISTS   partition_%1$d_crm_deleted (" +
            "    id bigint NOT NULL, " +
            "    created_time bigint NOT NULL DEFAULT '0', " +
            "    modified bigint NOT NULL DEFAULT '0'," +
            "    deleted bigint NOT NULL DEFAULT '0'," +
            "    PRIMARY KEY (id)," +
            "    KEY deleted_index(deleted)" +
            "  ) comment 'all times in milliseconds'";
    
    
    /**
     * REPLACE overwrites an earlier record for the same id instead of failing on the primary key.
     * unix_timestamp() is in seconds, and multiplying by 1000 gives milliseconds to match the
     * table comment.
     */
    public static final String CREATE_SOLR_CRM_TRACKING_TRIGGER = "" +
            "CREATE TRIGGER partition_%1$d_crm_ad AFTER DELETE ON partition_%1$d_crm" +
            " FOR EACH ROW" +
            "  REPLACE INTO partition_%1$d_crm_deleted (id, created_time, modified, deleted) " +
            "    VALUES (OLD.id, OLD.created_time, OLD.modified, unix_timestamp()*1000)";
    
    public static final String DROP_SOLR_CRM_TRACKING_TRIGGER = "" +
            "DROP TRIGGER IF EXISTS partition_%1$d_crm_ad";
    
    public static final String DROP_SOLR_CRM_TRACKING_TABLE = "" +
            "DROP TABLE IF EXISTS partition_%1$d_crm_deleted";
    
    public static void createTriggers(Connection customerConn, final long partitionId) throws SQLException {
        boolean isTriggerExists = false;
        
        Statement st = customerConn.createStatement();
        // Existence is judged only by the trigger name. The table statement below uses IF NOT
        // EXISTS, so it still succeeds when a tracking table is left from an earlier run.
        ResultSet rs = st.executeQuery(String.format("SHOW TRIGGERS WHERE `Trigger`='partition_%1$d_crm_ad'", partitionId));
        if (rs.next()) {
            isTriggerExists = true;
        }
        rs.close();
        
        if (!isTriggerExists) {
            //there is no such trigger in db, create first
            
            log.debug("createTriggers(" + customerConn + ", " + partitionId + ") " + String.format("partition_%1$d_crm_ad", partitionId) + " is not exists, going to create");
            
            //create service SCC table if needed
            st.executeUpdate(String.format(CREATE_SOLR_CRM_TRACKING_TABLE, partitionId));
            
            // The order is table, then trigger, then marker row.
            st.executeUpdate(String.format(CREATE_SOLR_CRM_TRACKING_TRIGGER, partitionId));
            
            //write the -1 marker record with the current time
            st.executeUpdate("REPLACE INTO " + String.format("partition_%1$d_crm_deleted", partitionId) + " (id, deleted) VALUES (-1, " + System.currentTimeMillis() + ") ");
            
        }
        st.close();
    }
    
    
    public static void deleteTriggers(Connection customerConn, final long partitionId) throws SQLException {
        Statement st = customerConn.createStatement();
        boolean isTriggerExists = false;
        ResultSet rs = st.executeQuery(String.format("SHOW TRIGGERS WHERE `Trigger`='partition_%1$d_crm_ad'", partitionId));
        if (rs.next()) {
            isTriggerExists = true;
        }
        rs.close();
        
        if (isTriggerExists) {
            //trigger exists, drop it together with its tracking table
            log.debug("deleteTriggers(" + customerConn + ", " + partitionId + ") " + String.format("partition_%1$d_crm_ad", partitionId) + " is exists, going to delete");
            
            // The trigger is dropped before its table, so the trigger never exists while its
            // target table is gone. When the trigger is absent, this method leaves any existing
            // tracking table in place.
            st.executeUpdate(String.format(DROP_SOLR_CRM_TRACKING_TRIGGER, partitionId));
            st.executeUpdate(String.format(DROP_SOLR_CRM_TRACKING_TABLE, partitionId));
        }
        st.close();
    }
}
