/*
 * Records issue reports in the issue_log table of the log database without blocking callers.
 * logIssue logs the record and queues a task on one shared single-thread executor; that task opens
 * a log-database connection, creates the table on first success, inserts the record and closes
 * everything. Missing data sources and SQL errors are logged and dropped, never passed back to the
 * caller.
 */
package com.syratec.inf;

import com.syratec.db.DataSources;
import com.syratec.inf.interfaces.DBCon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.naming.NamingException;

import org.jboss.logging.Logger;

@SuppressWarnings("nls")
public class IssueLoggerUtils {

    private static final org.jboss.logging.Logger LOG = org.jboss.logging.Logger.getLogger(IssueLoggerUtils.class);

    /**
     * Idempotent DDL, so running it on a database that already has the table does no harm.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS `issue_log` ("
            + "`id` bigint(20) NOT NULL AUTO_INCREMENT, "
            + "`description` text, "
            + "`timestamp` bigint(20) NOT NULL, "
            + "`user_fk` bigint(20) DEFAULT NULL, "
            + "`domain_fk` bigint(20) DEFAULT NULL, "
            + "`cdr_session_guid` varchar(250) DEFAULT NULL, "
            + "PRIMARY KEY (`id`))";

    /**
     * Immutable value read only by this class; nullable ids and session id decide which optional
     * columns the insert includes.
     */
    public static class IssueRecord {
        private long timeStamp;
        private String description;
        private Long domainId;
        private Long userId;
        private String callSessionId;

        public IssueRecord(long timeStamp, String description, Long domainId, Long userId, String callSessionId) {
            this.timeStamp = timeStamp;
            this.description = description;
            this.domainId = domainId;
            this.userId = userId;
            this.callSessionId = callSessionId;
        }

        @Override
        public String toString() {
            return "IssueRecord [timeStamp=" + timeStamp + ", description=" + description + ", domainId=" + domainId
                + ", userId=" + userId + ", callSessionId=" + callSessionId + "]";
        }

    }

    /**
     * Set only after the create statement succeeds, so a failed create is retried on the next
     * record; it is read and written only on the executor thread.
     */
    private static boolean schemaChecked = false;

    /**
     * The executor is created when this holder class is first used; its single thread writes
     * records one at a time in submission order.
     */
    public static class ThreadPoolHolder {
        private final static ExecutorService executor = Executors.newSingleThreadExecutor();
    }

    private static void checkSchema(Connection conn) throws SQLException {
        if (!schemaChecked) {
            Statement stmt = null;
            try {
                stmt = conn.createStatement();
                stmt.executeUpdate(CREATE_TABLE);
                schemaChecked = true;
            } finally {
                SqlUtil.close(stmt);
            }
        }
    }

    /**
     * The column list and the placeholder list test the same three fields in the same order, so
     * each bound index lines up with its column. Example: userId 5, domainId null, session "abc"
     * gives four columns (description, timestamp, user_fk, cdr_session_guid) and binds 1
     * description, 2 timestamp, 3 user id 5, 4 "abc".
     */
    private static void logIssueToDB(Connection conn, IssueRecord record) throws SQLException {
        PreparedStatement stmt = null;
        try {
            StringBuilder sql = new StringBuilder();
            sql.append("INSERT INTO `issue_log` (description, timestamp");
            if (record.userId != null) {
                sql.append(", user_fk");
            }
            if (record.domainId != null) {
                sql.append(", domain_fk");
            }
            if (record.callSessionId != null) {
                sql.append(", cdr_session_guid");
            }
            sql.append(") VALUES (?, ?");
            if (record.userId != null) {
                sql.append(",?");
            }
            if (record.domainId != null) {
                sql.append(",?");
            }
            if (record.callSessionId != null) {
                sql.append(",?");
            }
            sql.append(")");

            stmt = conn.prepareStatement(sql.toString());
            int index = 1;
            stmt.setString(index++, record.description);
            stmt.setLong(index++, record.timeStamp);
            if (record.userId != null) {
                stmt.setLong(index++, record.userId);
            }
            if (record.domainId != null) {
                stmt.setLong(index++, record.domainId);
            }
            if (record.callSessionId != null) {
                stmt.setString(index++, record.callSessionId);
            }
            stmt.execute();
        } finally {
            SqlUtil.close(stmt);
        }
    }

    /**
     * Runs on the executor thread; a NamingException means no log data source is configured and
     * the record is skipped with a warning.
     */
    private static void logIssueToDB(IssueRecord record) {
        Connection conn = null;
        try {
            conn = DBCon.getLogAppConnection();
            checkSchema(conn);
            logIssueToDB(conn, record);
        } catch (NamingException e) {
            LOG.warn("Cannot find logging data source " + DataSources.LOG_DB_JNDI_NAME
                + " - it's not configured - will skip logging to DB!");
        } catch (SQLException e) {
            LOG.error("Cannot connect to " + DataSources.LOG_DB_JNDI_NAME, e);
        } finally {
            // Closes the connection whether the schema check or insert succeeded or failed.
            SqlUtil.close(conn);
        }
    }

    public static void logIssue(final IssueRecord record) {
        // Logged on the caller's thread before queueing, so the record appears in the log even
        // when the database write later fails.
        LOG.warn("logIssue(" + record + ")");
        ThreadPoolHolder.executor.execute(new Runnable() {

            @Override
            public void run() {
                // Catches runtime failures so each is logged with its record rather than escaping
                // the task.
                try {
                    logIssueToDB(record);
                } catch (Exception e) {
                    LOG.error("Error while logging issue " + record, e);
                }
            }
        });
    }

}
