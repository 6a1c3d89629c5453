/*
 * Creates and reads two MySQL tables that store how long each class of archived data is kept: one
 * global row per class, and optional per-account overrides. createTable must have run before
 * readArchivePurgeSettings, which runs the query from getArchivePurgeSelectSQL, lets an override
 * win over the global value, and copies each class's days into a fresh ArchivePurgeSettings. The
 * ID constants link class rows to settings fields.
 */
package com.syratec.inf.cleanup;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.jboss.logging.Logger;

public class ArchivePurgeTableImpl {
    private static final Logger LOG = Logger.getLogger(ArchivePurgeTableImpl.class);

    /**
     * Only static members are used, so the class cannot be instantiated.
     */
    private ArchivePurgeTableImpl() {
    }

    /**
     * These values must match the id column of archive_purge_class rows; the reader skips any row
     * whose id matches none of them and leaves that field at its default.
     */
    public static final int CALL_LOG_ID = 1;
    public static final int AUDIT_ID = 2;
    public static final int CALLBACK_ID = 3;
    public static final int CRM_SESSION_ID = 4;
    public static final int RECORDING_ID = 5;
    public static final int CAMPAIGN_STATE_ID = 7;

    public static final String TABLE_CLASS = "archive_purge_class";
    public static final String TABLE_EXCEPTION = "archive_purge_exception";

    public static void createTable(Statement stmt) throws SQLException {
        LOG.debug("Creating table archive_purge_class");
        stmt.execute("CREATE TABLE IF NOT EXISTS `archive_purge_class` ("
                + "  `id` bigint(20) NOT NULL DEFAULT '0', "
                + "  `table_name_pattern` varchar(100) NOT NULL DEFAULT '', "
                + "  `timestamp` varchar(50) DEFAULT NULL, "
                + "  `keepdays` int(4) DEFAULT NULL, "
                + "  `shared_key_condition` varchar(250) DEFAULT NULL,"
                + "  `flags` int(4) DEFAULT NULL, "
                + "  `comments` mediumtext, "
                + "  PRIMARY KEY (`id`), "
                + "  UNIQUE KEY `table_name_pattern` (`table_name_pattern`)"
                + " )");
        
        LOG.debug("Creating table archive_purge_exception");
        // The composite primary key allows at most one override per account and class, so the
        // select query yields at most one row per class.
        stmt.execute("CREATE TABLE IF NOT EXISTS `archive_purge_exception` ("
                + "  `account_fk` bigint(20) NOT NULL DEFAULT '0', "
                + "  `class_fk` bigint(20) NOT NULL DEFAULT '0', "
                + "  `keepdays` int(4) DEFAULT NULL, "
                + "  `flags` int(4) DEFAULT NULL, "
                + "  `comments` mediumtext , "
                + "  PRIMARY KEY (`account_fk`,`class_fk`)"
                + ")");
    }

    /**
     * The account filter sits in the ON clause so classes with no override for this account still
     * appear, with the ex columns NULL; in a WHERE clause it would drop them. Example: class
     * keepdays 90 with an override of 30 gives 30, and with no override gives 90. Only override
     * comments are selected, not class comments.
     */
    public static String getArchivePurgeSelectSQL(long accountId) {
        return "SELECT\n" +
                "  cl.id class_fk,\n" +
                "  COALESCE(ex.keepdays, cl.keepdays) keepdays,\n" +
                "  ex.comments comments\n" +
                "FROM archive_purge_class cl \n" +
                "LEFT JOIN archive_purge_exception ex ON cl.id = ex.class_fk AND ex.account_fk=" + accountId;
    }

    public static ArchivePurgeSettings readArchivePurgeSettings(long accountId, Statement stmt) throws SQLException {
        ArchivePurgeSettings res = new ArchivePurgeSettings();
        String sql = getArchivePurgeSelectSQL(accountId);
        LOG.debug("Going to execute query " + sql);
        StringBuilder comments = new StringBuilder();
        try (ResultSet rs = stmt.executeQuery(sql)) {
            while (rs.next()) {
                // Column 1 is the class id, column 2 the effective keepdays and column 3 the
                // override comment; a NULL keepdays arrives here as 0.
                int type = rs.getInt(1);
                int keepdays = rs.getInt(2);
                String comm = rs.getString(3);

                // Non-empty comments are joined with newlines, so rows with a, NULL and b give a,
                // a newline, then b.
                if (comm != null && !comm.isEmpty()) {
                    if (comments.length() > 0) {
                        comments.append("\n");
                    }
                    comments.append(comm);
                }

                switch (type) {
                    case CALL_LOG_ID:
                        res.setCdrRetentionDays(keepdays);
                        break;
                    case AUDIT_ID:
                        res.setAuditRetentionDays(keepdays);
                        break;
                    case CALLBACK_ID:
                        res.setCallbackRetentionDays(keepdays);
                        break;
                    case CRM_SESSION_ID:
                        res.setCrmSessionRetentionDays(keepdays);
                        break;
                    case RECORDING_ID:
                        res.setRecordingRetentionDays(keepdays);
                        break;
                    case CAMPAIGN_STATE_ID:
                        res.setCampaignStateRetentionDays(keepdays);
                        break;
                }
            }
        } catch (SQLException e) {
            // The error is logged and rethrown unchanged, so callers still receive it and no
            // partial settings are returned.
            LOG.error("Exception while reading archive purge tables", e);
            throw e;
        }

        if (comments.length() > 0) {
            res.setComments(comments.toString());
        }
        return res;
    }
}
