/*
 * Keeps a per-account queue of chat, email and social transcript exports and turns queued rows
 * into file-transfer upload tasks. Static methods create, drop or rename the queue table. The
 * instance methods first queue sessions from the account's multi_channel_data table that have no
 * queue row yet, then select queued ids, build FTTask objects with a local JSON path and a remote
 * HTML path computed in SQL, and read or update single queue rows. Every read joins the queue
 * table to multi_channel_data on session_guid, so both tables must exist for the same accountId.
 */
package com.syratec.datamodel.impl;

import com.syratec.cc.interfaces.MultiChannelExportValue;
import com.syratec.cc.interfaces.TranscriptFileNameItem;
import com.syratec.datamodel.MultiChannelTranscriptsExportTable;
import com.syratec.inf.DBInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.cdr.interfaces.MediaType;
import com.syratec.inf.cdr.interfaces.MultiChannelDataFieldSource;
import com.syratec.inf.fileTransfer.core.FTRemoteFileImpl;
import com.syratec.inf.fileTransfer.core.FTTask;
import com.syratec.inf.fileTransfer.core.pathPattern.TranscriptDataSource;
import com.syratec.inf.fileTransfer.core.pathPattern.TranscriptFieldDefImpl;
import com.syratec.inf.fileTransfer.interfaces.LocalFile;
import com.syratec.inf.fileTransfer.util.FileNameFormat;
import com.syratec.inf.fileTransfer.util.LocalFileImpl;
import com.syratec.util.FileUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import javax.ejb.CreateException;
import javax.ejb.RemoveException;
import javax.naming.NamingException;

import org.jboss.logging.Logger;

/**
 * Each instance is bound to one account's queue table, named once in the constructors. It uses the
 * account, domain and partition ids to build table names, file paths and the transcript data
 * source.
 */
public class MultiChannelTranscriptsExportTableImpl extends CustomerTableImpl implements MultiChannelTranscriptsExportTable
{
    public static final String TABLE_BASE = "account";
    public static final String TABLE_CATEGORY = "multi_channel_transcripts_export";

    private final static org.jboss.logging.Logger LOG = org.jboss.logging.Logger.getLogger(MultiChannelTranscriptsExportTableImpl.class);

    /**
     * Spliced into every account_<accountId>_multi_channel_data table name used by the queries
     * below.
     */
    private final long accountId;
    /**
     * Used only to build the TranscriptDataSource for pattern-based remote names; the
     * three-argument constructor leaves it 0.
     */
    private final long partitionId;
    /**
     * Becomes the D<domainId> directory segment of every local transcript path built in SQL.
     */
    private final long domainId;

    /**
     * Resolved once when the class loads and copied as a quoted literal into the localFile
     * expressions, so a later change to the mount point needs a restart.
     */
    private static final String TRANSCRIPT_MOUNT_POINT = FileUtils.getTranscriptMountPoint();

    /**
     * Same as the four-argument constructor with partitionId 0.
     */
    public MultiChannelTranscriptsExportTableImpl(long accountId, long domainId, DBInfo dbInfo)
    {
        super(getTableName(TABLE_BASE, TABLE_CATEGORY, accountId), dbInfo, null);
        this.accountId = accountId;
        this.partitionId = 0;
        this.domainId = domainId;
    }

    public MultiChannelTranscriptsExportTableImpl(long accountId, long domainId, long partitionId, DBInfo dbInfo)
    {
        super(getTableName(TABLE_BASE, TABLE_CATEGORY, accountId), dbInfo, null);
        this.accountId = accountId;
        this.domainId = domainId;
        this.partitionId = partitionId;
    }

    /**
     * Create table `multi_channel_transcripts_export` {P}
     *
     * @param onlyIfNotExist if true then `if not exist` is added to SQL statement
     * @throws CreateException
     */
    public static void createTable(long accountId, DBInfo dbInfo, boolean onlyIfNotExist)
            throws CreateException
    {
        Connection conn = null;
        Statement stmt = null;
        String tableName = getTableName(TABLE_BASE, TABLE_CATEGORY, accountId);
        try
        {
            conn = getConnection(dbInfo);
            stmt = conn.createStatement();
            createTable(accountId, stmt, onlyIfNotExist);
        }
        catch (Exception e)
        {
            // The CreateException carries only the message, so the stack trace is logged here.
            LOG.error("exception when creating table " + tableName, e);

            throw new CreateException("Could not create table " + tableName);
        }
        finally
        {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }    /* _method: createTable */

    /**
     * Create table `multi_channel_transcripts_export` {P}
     *
     * @param onlyIfNotExist if true then `if not exist` is added to SQL statement
     * @throws SQLException
     */
    public static void createTable(long accountId, Statement stmt, boolean onlyIfNotExist) throws SQLException
    {
        // Also called directly by code that already holds a Statement, and that caller keeps
        // ownership of the Statement and its connection.
        String tableName = getTableName(TABLE_BASE, TABLE_CATEGORY, accountId);
        if (LOG.isDebugEnabled()) LOG.debug("Creating table " + tableName);

        // The session_guid index serves the LEFT JOIN lookups that find sessions not yet queued.
        // The composite index matches the queued-row selections, which filter on status and
        // campaign_fk and sort by error_count. Timestamps left unset stay at 0.
        stmt.execute(
                "CREATE TABLE " + (onlyIfNotExist ? "IF NOT EXISTS " : "") + "`" + tableName + "` (" +
                        "`id` BIGINT NOT NULL PRIMARY KEY AUTO_INCREMENT," +
                        "`session_guid` varchar(45) NOT NULL," +
                        "`campaign_fk` bigint DEFAULT NULL," +
                        "`status` smallint NOT NULL," +
                        "`queued_ts` bigint NOT NULL DEFAULT '0'," +
                        "`transfer_started_ts` bigint NOT NULL DEFAULT '0'," +
                        "`last_error_ts` bigint NOT NULL DEFAULT '0'," +
                        "`error_count` bigint NOT NULL DEFAULT '0'," +
                        "`finished_ts` bigint NOT NULL DEFAULT '0'," +
                        "KEY `session_guid_index` (`session_guid`)," +
                        "KEY `campaign_fk_status_error_count_index` (`campaign_fk`, `status`, `error_count`)" +
                        ")"
        );
    }    /* _method: createTable */

    /**
     * Builds a RENAME statement that moves the table named after partitionId to the name built
     * from TABLE_BASE and accountId.
     */
    private static String sqlDE26133(long accountId, long partitionId)
    {
        return "RENAME TABLE account_" + partitionId + "_" + TABLE_CATEGORY
                + " TO " + TABLE_BASE + "_" + accountId + "_" + TABLE_CATEGORY;
    }

    /**
     * Renames the queue table from its partition-based name to its account-based name. It does
     * this only when the ids differ, the old table exists and the new one does not yet exist, so
     * calling it again after a successful rename does nothing.
     */
    public static void fixDE26133(long accountId, long partitionId, Connection conn) throws SQLException
    {
        if (accountId == partitionId) return;
        // One prepared statement runs both existence checks by rebinding its single parameter;
        // each early return leaves the tables as they are.
        try (PreparedStatement stmt = conn.prepareStatement("SHOW TABLES LIKE ?"))
        {
            // the partition-named table must exist
            stmt.setString(1, TABLE_BASE + "_" + partitionId + "_" + TABLE_CATEGORY);
            try (ResultSet rs = stmt.executeQuery())
            {
                if (!rs.next()) return;
            }

            // and the account-named table must not exist yet
            stmt.setString(1, TABLE_BASE + "_" + accountId + "_" + TABLE_CATEGORY);
            try (ResultSet rs = stmt.executeQuery())
            {
                if (rs.next()) return;
            }
        }

        // Reached only when both checks passed, so the RENAME cannot collide with an existing
        // target.
        String sql = sqlDE26133(accountId, partitionId);
        LOG.debug(sql);

        try (PreparedStatement stmt = conn.prepareStatement(sql))
        {
            stmt.execute();
        }
    }

    /**
     * Queues and returns the rows for one session. The limit of 0 means no LIMIT clause, and the
     * method returns right after the queuing step, because a list size is always >= 0.
     */
    public List<Long> getIdsWaitingForUpload(long campaignId, boolean isChat,
            boolean isEmail, boolean isSocial, String interactionId) throws NamingException, SQLException
    {
        return getIdsWaitingForUpload(campaignId, 0, isChat, isEmail, isSocial, 0, interactionId);
    }

    /**
     * Adds no session filter; a cutoff of 0 or below disables the session_end_time condition.
     */
    public List<Long> getIdsWaitingForUpload(long campaignId, long limit, boolean isChat,
            boolean isEmail, boolean isSocial, long multiChannelDataCutoffTs) throws NamingException, SQLException
    {
        return getIdsWaitingForUpload(campaignId, limit, isChat, isEmail, isSocial, multiChannelDataCutoffTs, null);
    }

    /**
     * Works in two steps on one connection. First it inserts a queue row with status 3 for each
     * matching session that has none and collects the generated ids. If the limit is not yet
     * reached, it tops the list up with existing status-3 rows for the campaign, ordered by fewest
     * errors. SQL errors in either step are logged and the ids collected so far are returned.
     */
    private List<Long> getIdsWaitingForUpload(long campaignId, long limit, boolean isChat, boolean isEmail,
            boolean isSocial, long multiChannelDataCutoffTs, String interactionId) throws NamingException, SQLException
    {
        ArrayList<Long> result = new ArrayList<>();
        Connection conn = null;
        String tableName = getTableName();
        try
        {
            // Builds the IN list from the flags, e.g. chat and social give "<chat id>, <social
            // id>". If no flag is set, the method returns an empty list before opening a
            // connection.
            StringBuilder mediaTypeIds = new StringBuilder();
            if (isChat)
            {
                mediaTypeIds.append(MediaType.CHAT.getId());
            }

            if (isEmail)
            {
                if (mediaTypeIds.length() > 0)
                {
                    mediaTypeIds.append(", ");
                }
                mediaTypeIds.append(MediaType.EMAIL.getId());
            }

            if (isSocial)
            {
                if (mediaTypeIds.length() > 0)
                {
                    mediaTypeIds.append(", ");
                }
                mediaTypeIds.append(MediaType.SOCIAL.getId());
            }

            // nothing to export
            if (mediaTypeIds.length() == 0)
            {
                return result;
            }

            conn = getConnection();

            // The LEFT JOIN with "e.session_guid IS NULL" keeps only sessions that have no queue
            // row yet. IFNULL makes campaignId 0 match sessions whose campaign_fk is NULL. Newest
            // sessions come first.
            String sql = "SELECT d.session_guid " +
                    "  FROM account_" + accountId + "_multi_channel_data d " +
                    "    LEFT JOIN " + tableName + " e ON d.session_guid=e.session_guid " +
                    "  WHERE e.session_guid IS NULL " +
                    "    AND IFNULL(d.campaign_fk, 0) = ? " +
                    (multiChannelDataCutoffTs > 0 ? "    AND d.session_end_time > ? " : "") +
                    ((interactionId != null) ? "    AND d.session_guid = ? " : "") +
                    "    AND d.media_type_fk IN (" + mediaTypeIds + ")" +
                    "    AND IFNULL(d.source, '') in (" + MultiChannelDataFieldSource.getTranscriptSourcesSQL() + ")" +
                    "  ORDER BY d.session_end_time DESC ";

            if (limit > 0)
            {
                sql += "  LIMIT " + limit;
            }

            String sqlInsert = "INSERT INTO " + tableName +
                    "  (session_guid, campaign_fk, status, queued_ts) " +
                    " VALUES " +
                    "  (?, ?, ?, ?)";

            PreparedStatement stmtInsert = null;
            ResultSet rsInsert = null;
            PreparedStatement stmt = null;
            ResultSet rs = null;

            try
            {

                // Bind order follows the optional clauses: campaign, then the cutoff only if it is
                // > 0, then the session guid only if it was given.
                stmt = conn.prepareStatement(sql.toString());
                int i = 1;
                stmt.setLong(i++, campaignId);
                if (multiChannelDataCutoffTs > 0)
                {
                    stmt.setLong(i++, multiChannelDataCutoffTs);
                }

                if (interactionId != null)
                {
                    stmt.setString(i++, interactionId);
                }

                // RETURN_GENERATED_KEYS lets each insert report its auto-increment id, which
                // becomes the returned value.
                stmtInsert = conn.prepareStatement(sqlInsert.toString(), PreparedStatement.RETURN_GENERATED_KEYS);

                rs = stmt.executeQuery();
                // Each selected session is inserted at once, so a failure partway leaves the
                // earlier rows queued and their ids in the result.
                while (rs.next())
                {
                    stmtInsert.setString(1, rs.getString("session_guid"));
                    stmtInsert.setLong(2, campaignId);
                    // New rows get status 3, the same status the second step selects, so they are
                    // picked up later too.
                    stmtInsert.setInt(3, 3);
                    stmtInsert.setLong(4, System.currentTimeMillis());
                    stmtInsert.executeUpdate();

                    // A failure to read one generated key is logged, and the loop moves on to the
                    // next session without that id.
                    rsInsert = null;
                    try
                    {
                        rsInsert = stmtInsert.getGeneratedKeys();
                        if (rsInsert.next())
                        {
                            result.add(rsInsert.getLong(1));
                        }
                    }
                    catch (SQLException eInsert)
                    {
                        LOG.error(
                                "SQLException in getIdsWaitingForUpload during getGeneratedKeys", eInsert);
                    }
                    finally
                    {
                        SqlUtil.close(rsInsert);
                    }

                }
            }
            catch (SQLException e)
            {
                LOG.error("SQLException in getIdsWaitingForUpload while reading fresh transcripts", e);
            }
            finally
            {
                SqlUtil.close(rs);
                SqlUtil.close(stmtInsert);
                SqlUtil.close(stmt);
            }

            // With limit 0 this is always true. Otherwise, e.g. limit 10 with 4 new rows, the
            // method goes on to find up to 6 more.
            if (result.size() >= limit)
            {
                return result;
            }

            // The limit is concatenated rather than bound. This step runs only when limit > 0,
            // because a size of 0 or more always returns above when limit is 0.
            sql = "SELECT id FROM " + tableName +
                    "  WHERE status = ? " +
                    "    AND campaign_fk = ? " +
                    "  ORDER BY error_count " +
                    "  LIMIT " + limit;

            stmt = null;
            rs = null;
            try
            {
                stmt = conn.prepareStatement(sql);
                stmt.setInt(1, 3);
                stmt.setLong(2, campaignId);
                rs = stmt.executeQuery();
                long id;
                while (rs.next())
                {
                    id = rs.getLong("id");
                    // Rows inserted in the first step also have status 3 and may come back here;
                    // the contains check keeps them from being added twice. It is a linear scan of
                    // at most limit entries.
                    if (!result.contains(id))
                    {
                        result.add(id);
                        if (result.size() >= limit)
                        {
                            break;
                        }
                    }
                }
            }
            catch (SQLException e)
            {
                LOG.error("SQLException in getIdsWaitingForUpload while processing remaining rows", e);
            }
            finally
            {
                SqlUtil.close(rs);
                SqlUtil.close(stmt);
            }
        }
        catch (SQLException eConn)
        {
            LOG.error("SQLException in getIdsWaitingForUpload", eConn);
        }
        finally
        {
            SqlUtil.close(conn);
        }

        return result;
    }

    /**
     * Same selection of unqueued sessions as getIdsWaitingForUpload, but bounded to an inclusive
     * session_end_time range [ts0, ts1].
     */
    private String sqlFillIdsForExport(StringBuilder mediaTypeIds, int limit)
    {
        String sql = "SELECT d.session_guid " +
                "  FROM account_" + accountId + "_multi_channel_data d " +
                "    LEFT JOIN " + getTableName() + " e ON d.session_guid=e.session_guid " +
                "  WHERE e.session_guid IS NULL " +
                "    AND IFNULL(d.campaign_fk, 0) = ? " +
                "    AND d.session_end_time BETWEEN ?  and ? " +
                "    AND d.media_type_fk IN (" + mediaTypeIds + ")" +
                "    AND IFNULL(d.source, '') in (" + MultiChannelDataFieldSource.getTranscriptSourcesSQL() + ")" +
                "  ORDER BY d.session_end_time DESC ";

        if (limit>0)
        {
            sql += "  LIMIT " + limit;
        }

        return sql;
    }

    private String sqlInsertIdsForExport()
    {
        return "INSERT INTO " + getTableName() +
                "  (session_guid, campaign_fk, status, queued_ts) " +
                " VALUES " +
                "  (?, ?, ?, ?)";
    }

    /**
     * Inserts a status-3 queue row, stamped now, for each unqueued session of the campaign whose
     * end time is within [ts0, ts1], and returns how many rows it inserted. Unlike
     * getIdsWaitingForUpload it collects no generated ids, and SQL errors are thrown to the
     * caller.
     */
    public int fillIdsForExport(long campaignId, int limit, boolean isChat,
            boolean isEmail, boolean isSocial, long ts0, long ts1) throws NamingException, SQLException
    {

        StringBuilder mediaTypeIds = new StringBuilder();
        if (isChat)
        {
            mediaTypeIds.append(MediaType.CHAT.getId());
        }

        if (isEmail)
        {
            if (mediaTypeIds.length() > 0)
            {
                mediaTypeIds.append(", ");
            }
            mediaTypeIds.append(MediaType.EMAIL.getId());
        }

        if (isSocial)
        {
            if (mediaTypeIds.length() > 0)
            {
                mediaTypeIds.append(", ");
            }
            mediaTypeIds.append(MediaType.SOCIAL.getId());
        }

        // nothing to export
        if (mediaTypeIds.length() == 0)
        {
            return 0;
        }

        int result = 0;
        // The limit caps the SELECT, so at most limit rows are inserted; 0 or less means no cap.
        String sql = sqlFillIdsForExport(mediaTypeIds, limit);
        String sqlInsert = sqlInsertIdsForExport();
        try (Connection conn = getConnection();
                PreparedStatement stmt = conn.prepareStatement(sql);
                PreparedStatement stmtInsert = conn.prepareStatement(sqlInsert))
        {
            // Parameter order matches the query text: campaign, then range start, then range end.
            stmt.setLong(1, campaignId);
            stmt.setLong(2, ts0);
            stmt.setLong(3, ts1);

            ResultSet rs = stmt.executeQuery();
            try
            {
                while (rs.next())
                {
                    stmtInsert.setString(1, rs.getString("session_guid"));
                    stmtInsert.setLong(2, campaignId);
                    stmtInsert.setInt(3, 3);
                    stmtInsert.setLong(4, System.currentTimeMillis());
                    // Counts only executed inserts; if an insert throws, the exception leaves the
                    // method and the count is lost.
                    stmtInsert.executeUpdate();
                    ++result;
                }
            }
            finally
            {
                rs.close();
            }
        }
        return result;
    }

    /**
     * Like sqlFillIdsForExport but without the campaign filter, and it also returns each session's
     * campaign_fk for the insert.
     */
    private String sqlFillIdsForExportOptimized(StringBuilder mediaTypeIds, int limit)
    {
        String sql = "SELECT d.session_guid, d.campaign_fk " +
                "  FROM account_" + accountId + "_multi_channel_data d " +
                "    LEFT JOIN " + getTableName() + " e ON d.session_guid=e.session_guid " +
                "  WHERE e.session_guid IS NULL " +
                "    AND d.session_end_time BETWEEN ?  and ? " +
                "    AND d.media_type_fk IN (" + mediaTypeIds + ")" +
                "    AND IFNULL(d.source, '') in (" + MultiChannelDataFieldSource.getTranscriptSourcesSQL() + ")" +
                "  ORDER BY d.session_end_time DESC ";

        if (limit>0)
        {
            sql += "  LIMIT " + limit;
        }

        return sql;
    }
    /**
     * Queues unqueued sessions of every campaign in the time range in one pass, and copies each
     * session's own campaign into its queue row.
     */
    public int fillIdsForExportOptimized(int limit, boolean isChat,
            boolean isEmail, boolean isSocial, long ts0, long ts1) throws NamingException, SQLException
    {

        StringBuilder mediaTypeIds = new StringBuilder();
        if (isChat)
        {
            mediaTypeIds.append(MediaType.CHAT.getId());
        }

        if (isEmail)
        {
            if (mediaTypeIds.length() > 0)
            {
                mediaTypeIds.append(", ");
            }
            mediaTypeIds.append(MediaType.EMAIL.getId());
        }

        if (isSocial)
        {
            if (mediaTypeIds.length() > 0)
            {
                mediaTypeIds.append(", ");
            }
            mediaTypeIds.append(MediaType.SOCIAL.getId());
        }

        // nothing to export
        if (mediaTypeIds.length() == 0)
        {
            return 0;
        }

        int result = 0;
        String sql = sqlFillIdsForExportOptimized(mediaTypeIds, limit);
        String sqlInsert = sqlInsertIdsForExport();
        try (Connection conn = getConnection();
                PreparedStatement stmt = conn.prepareStatement(sql);
                PreparedStatement stmtInsert = conn.prepareStatement(sqlInsert))
        {
            // Only the two range bounds are bound, because this query has no campaign placeholder.
            stmt.setLong(1, ts0);
            stmt.setLong(2, ts1);

            ResultSet rs = stmt.executeQuery();
            try
            {
                while (rs.next())
                {
                    stmtInsert.setString(1, rs.getString("session_guid"));
                    // getLong gives 0 for a NULL campaign_fk, so sessions without a campaign are
                    // queued with campaign 0. IFNULL in the per-campaign queries treats NULL as 0
                    // in the same way.
                    stmtInsert.setLong(2, rs.getLong("campaign_fk"));
                    stmtInsert.setInt(3, 3);
                    stmtInsert.setLong(4, System.currentTimeMillis());
                    stmtInsert.executeUpdate();
                    ++result;
                }
            }
            finally
            {
                rs.close();
            }
        }
        return result;
    }

    /**
     * Scans the whole multi_channel_data table of the account, not only unqueued rows.
     */
    private String sqlMinSessionEndTime()
    {
        return   "SELECT MIN(session_end_time) FROM account_" + accountId + "_multi_channel_data d";
    }
    /**
     * Returns the earliest session_end_time, or null when the table is empty, so callers can tell
     * that case from a real value of 0.
     */
    public Long getMinSessionEndTime() throws NamingException, SQLException
    {
        try (Connection conn = getConnection();
                PreparedStatement stmt = conn.prepareStatement(sqlMinSessionEndTime());
        )
        {
            ResultSet rs = stmt.executeQuery();
            try
            {
                if (rs.next())
                {
                    long result = rs.getLong(1);
                    // MIN over no rows yields SQL NULL and getLong turns it into 0, so wasNull is
                    // checked to return null instead.
                    return rs.wasNull() ? null : result;
                }
                return null;
            }
            finally
            {
                rs.close();
            }
        }
    }

    /**
     * Returns up to limit queued status-3 ids of the campaign, fewest errors first. It inserts
     * nothing, so a limit of 0 yields an empty list.
     */
    public List<Long> selectIdsForExport(long campaignId, int limit) throws NamingException, SQLException
    {
        ArrayList<Long> result = new ArrayList<>();
        String sql = "SELECT id FROM " + getTableName() +
                "  WHERE status = ? " +
                "    AND campaign_fk = ? " +
                "  ORDER BY error_count " +
                "  LIMIT ?";

        try (Connection conn = getConnection();
                PreparedStatement stmt = conn.prepareStatement(sql))
        {
            stmt.setInt(1, 3);
            stmt.setLong(2, campaignId);
            stmt.setLong(3, limit);
            ResultSet rs = stmt.executeQuery();
            try
            {
                while (rs.next())
                {
                    result.add(rs.getLong("id"));
                }
            }
            finally
            {
                rs.close();
            }
        }
        return result;
    }

    /**
     * Builds the task query that computes both file paths in SQL. Sessions are found through their
     * queue ids; ids is spliced into the IN list as is, so it must already be a comma-separated
     * list of numbers.
     */
    String getFTTasksDefaultQuery(String ids, TimeZone transcriptsTimeZone)
    {
        // A null zone falls back to the JVM default zone id for the remote name; the local path
        // always uses UTC.
        String timeZoneId = transcriptsTimeZone == null ? TimeZone.getDefault().getID() : transcriptsTimeZone.getID();
        String tableName = getTableName();

        // session_start_time is in milliseconds, so div 1000 gives seconds for from_unixtime, e.g.
        // 90061000 becomes 90061. The local path is <mount>/user/text/transcript/D<domain>/<media
        // type>/<%Y-%m-%d-%H in UTC>/<guid>.json. The remote name adds the campaign name, the date
        // in the chosen zone, the agent name and a 12-hour time. If MySQL does not know the zone,
        // convert_tz returns NULL and ifnull uses the unconverted time instead. u.full_name is
        // wrapped in ifnull so that a missing user does not make the whole concat NULL.
        return
                "SELECT e.id , " +
                        "  concat( '" + TRANSCRIPT_MOUNT_POINT + "', '/user/text/transcript/D', " + domainId + " , '/', lower(cdr_media_type.name),'/',  date_format(convert_tz(from_unixtime(t.session_start_time div 1000), 'System', 'UTC'), '%Y-%m-%d-%H'), '/', e.session_guid,'.json') as localFile, " +
                        " t.media_type_fk, " +
                        "  concat('transcripts/',  cdr_media_type.name,  '/', pd_campaign.name,  '/', date_format(ifnull(convert_tz(from_unixtime(t.session_start_time div 1000), 'System', '" + timeZoneId + "'), from_unixtime(t.session_start_time div 1000)), '%c_%e_%Y'),  '/', e.session_guid, ' by ', ifnull(u.full_name, '') , ' @ ',  date_format(ifnull(convert_tz(from_unixtime(t.session_start_time div 1000), 'System', '" + timeZoneId + "'), from_unixtime(t.session_start_time div 1000)), '%l_%i_%s %p'),  '.html'  ) as remoteFile " +
                        "  FROM " + tableName + " e " +
                        "    INNER JOIN account_" + accountId + "_multi_channel_data t ON t.session_guid=e.session_guid " +
                        "   LEFT JOIN cdr_media_type ON cdr_media_type.id=t.media_type_fk " +
                        "    LEFT JOIN pd_campaign ON pd_campaign.id=t.campaign_fk " +
                        "    LEFT JOIN user_cust u ON t.user_fk=u.id " +
                        "  WHERE e.id IN (" + ids + ")";
    }

    /**
     * Same as the default query, except that the remote file name is only the session guid plus
     * .html, without the agent and time parts. Because of that it does not join user_cust.
     */
    String getFTTasksAsSIDQuery(String ids, TimeZone transcriptsTimeZone)
    {
        String timeZoneId = transcriptsTimeZone == null ? TimeZone.getDefault().getID() : transcriptsTimeZone.getID();
        String tableName = getTableName();
        return
                "SELECT e.id , " +
                        "  concat( '" + TRANSCRIPT_MOUNT_POINT + "', '/user/text/transcript/D', " + domainId + " , '/', lower(cdr_media_type.name),'/',  date_format(convert_tz(from_unixtime(t.session_start_time div 1000), 'System', 'UTC'), '%Y-%m-%d-%H'), '/', e.session_guid,'.json') as localFile" +
                        ", t.media_type_fk, " +
                        "  concat('transcripts/',  cdr_media_type.name,  '/', pd_campaign.name,  '/', date_format(ifnull(convert_tz(from_unixtime(t.session_start_time div 1000), 'System', '" + timeZoneId + "'), from_unixtime(t.session_start_time div 1000)), '%c_%e_%Y'),  '/', e.session_guid,'.html'  ) as remoteFile " +
                        "  FROM " + tableName + " e " +
                        "    INNER JOIN account_" + accountId + "_multi_channel_data t ON t.session_guid=e.session_guid " +
                        "   LEFT JOIN cdr_media_type ON cdr_media_type.id=t.media_type_fk " +
                        "    LEFT JOIN pd_campaign ON pd_campaign.id=t.campaign_fk " +
                        "  WHERE e.id IN (" + ids + ")";
    }

    /**
     * Builds the task query for a user-defined file-name pattern. For each Variable item that
     * names a known transcript field, it selects that field's SQL expression under the field's
     * name. getFTTasks later finds the value by that name to assemble the remote path in Java.
     */
    private String getFTTasksQuery(String ids, List<TranscriptFileNameItem> transcriptPattern, TimeZone transcriptsTimeZone)
    {
        // getFTTasks handles a null pattern itself, so this branch matters only for other callers.
        if (transcriptPattern == null)
        {
            return getFTTasksDefaultQuery(ids, transcriptsTimeZone);
        }

        String timeZoneId = transcriptsTimeZone == null ? TimeZone.getDefault().getID() : transcriptsTimeZone.getID();
        String tableName = getTableName();

        StringBuilder sql = new StringBuilder();
        ArrayList<String> joinTables = new ArrayList<>();
        // Supplies the available field definitions and the main table expression, which must carry
        // alias t to match the ON clause and the localFile expression.
        TranscriptDataSource transcriptDataSource = new TranscriptDataSource(accountId, domainId, partitionId);

        //Directory prefix
        sql.append("SELECT e.id , " +
                "  concat( '" + TRANSCRIPT_MOUNT_POINT + "', '/user/text/transcript/D', " + domainId + " , '/', lower(sm.name),'/',  date_format(convert_tz(from_unixtime(t.session_start_time div 1000), 'System', 'UTC'), '%Y-%m-%d-%H'), '/', e.session_guid,'.json') as localFile,t.media_type_fk ");

        // Maps field names to definitions; pattern Variable values are looked up here, and values
        // with no match add no column.
        HashMap<String, TranscriptFieldDefImpl> items = new HashMap<>();
        for (TranscriptFieldDefImpl transcriptFieldDefImpl : transcriptDataSource.getAllFields())
        {
            items.put(transcriptFieldDefImpl.getName(), transcriptFieldDefImpl);
        }

        // use LEFT JOIN to cdr_media_type taking into account chosen up transcript pattern variables
        boolean isCdrMediaTypePresent = false;

        for (TranscriptFileNameItem i : transcriptPattern)
        {
            if (i.getType().equals(TranscriptFileNameItem.Type.Variable) && items.containsKey(i.getValue()))
            {
                TranscriptFieldDefImpl transcriptFieldDefImpl = items.get(i.getValue());

                // Takes the plain DB field when the field has no lookup table. Otherwise it uses
                // the lookup value, prefixed with the lookup alias unless the value already
                // contains "alias.", so the lookup column is never qualified twice.
                String dbfWithLookup = transcriptFieldDefImpl.getLookupTable() == null ?
                        transcriptFieldDefImpl.getDBField() :
                        transcriptFieldDefImpl.getLookupValue().contains(
                                transcriptFieldDefImpl.getLookupTableAlias() + '.') ?
                                transcriptFieldDefImpl.getLookupValue() :
                                transcriptFieldDefImpl.getLookupTableAlias() + "." +
                                        transcriptFieldDefImpl.getLookupValue();

                // The expression is passed through the data source's date-field helper with the
                // resolved zone and the field type before it is selected.
                dbfWithLookup = TranscriptFieldDefImpl.
                        getDateFieldSQLExpressionStatic(timeZoneId, dbfWithLookup, transcriptFieldDefImpl.getType(), true);

                // The column alias equals the pattern item value, which is what findColumn in
                // getFTTasks searches for.
                sql.append(" ,\n  ").append(dbfWithLookup).append(" as ").append(transcriptFieldDefImpl.getName());
                if (transcriptFieldDefImpl.getLookupTable() != null)
                {

                    // The localFile expression reads sm.name. When a pattern field already joins
                    // cdr_media_type, the default sm join is skipped, so that field's join has to
                    // provide the alias sm.
                    if ("cdr_media_type".equals(transcriptFieldDefImpl.getLookupTable()))
                    {
                        isCdrMediaTypePresent = true;
                    }
                    String join = "\n  LEFT JOIN " + transcriptFieldDefImpl.getLookupTableSQL() +
                            " ON " + transcriptFieldDefImpl.getDBField() +
                            " = " + transcriptFieldDefImpl.getLookupTableAlias() + "." +
                            transcriptFieldDefImpl.getLookupKey();

                    // The join text is compared exactly, so two variables that use the same lookup
                    // table and key share one LEFT JOIN instead of making a duplicate alias.
                    if (!joinTables.contains(join))
                    {
                        joinTables.add(join);
                    }

                }
            }
        }

        // The FROM clause is appended only after the loop, because the loop decides which joins
        // are needed.
        sql.append("\n FROM ").append(tableName).append(" e ")
                .append("\n  INNER JOIN ").append(transcriptDataSource.getMainTableSQL()).append(" ON t.session_guid=e.session_guid ");
        if (!isCdrMediaTypePresent)
        {
            sql.append("\n  LEFT JOIN cdr_media_type sm ON sm.id=t.media_type_fk ");
        }
        for (String j : joinTables)
        {
            sql.append(j);
        }
        sql.append("\n  WHERE e.id IN (").append(ids).append(")");

        return sql.toString();
    }

    /**
     * Turns a comma-separated list of queue ids into UPLOAD tasks. Each task holds the local JSON
     * path, the remote name, the queue id and the media type. A null ids gives an empty list
     * without opening a connection. SQL errors are logged and the tasks built so far are returned.
     */
    public ArrayList<FTTask> getFTTasks(String ids, boolean isExportTranscriptsAsSID,
            List<TranscriptFileNameItem> transcriptPattern, TimeZone transcriptsTimeZone) throws NamingException, SQLException
    {
        ArrayList<FTTask> tasks = new ArrayList<>();
        if (ids == null)
        {
            return tasks;
        }

        Connection conn = null;
        // True when the query already computed remoteFile. In the SID and default cases the name
        // comes straight from that column, and only the pattern case builds it in Java.
        boolean isSqlOptimized = false;
        final String sql;
        // The SID option wins over a pattern, so a pattern is used only when
        // isExportTranscriptsAsSID is false.
        if (isExportTranscriptsAsSID)
        {
            sql = getFTTasksAsSIDQuery(ids, transcriptsTimeZone);
            isSqlOptimized = true;
        }
        else if (transcriptPattern == null)
        {
            sql = getFTTasksDefaultQuery(ids, transcriptsTimeZone);
            isSqlOptimized = true;
        }
        else
        {
            sql = getFTTasksQuery(ids, transcriptPattern, transcriptsTimeZone);
        }

        try
        {
            conn = getConnection();
            PreparedStatement stmt = null;
            ResultSet rs = null;
            try
            {


                stmt = conn.prepareStatement(sql);

                rs = stmt.executeQuery();
                while (rs.next())
                {
                    LocalFile localFile = new LocalFileImpl(rs.getString("localFile"));
                    String remoteFileStr;

                    if (isSqlOptimized)
                    {
                        remoteFileStr = rs.getString("remoteFile");
                    }
                    else
                    {
                        StringBuilder remoteFileStrBld = new StringBuilder();
                        // Builds the remote path in pattern order. For example, Constant "x",
                        // DirectoryDelimiter and then a Variable whose column holds "y" give
                        // "x/y".
                        for (TranscriptFileNameItem i : transcriptPattern)
                        {
                            switch (i.getType())
                            {
                                case DirectoryDelimiter:
                                    remoteFileStrBld.append("/");
                                    break;
                                case Constant:
                                    remoteFileStrBld.append(i.getValue());
                                    break;
                                case Variable:
                                    try
                                    {
                                        // findColumn throws when the pattern names a field that
                                        // the query did not select. The catch below logs it, and
                                        // that item adds nothing. A NULL column value is appended
                                        // as the text "null".
                                        int columnIndex = rs.findColumn(i.getValue());
                                        if (columnIndex > 0)
                                        {
                                            remoteFileStrBld.append(rs.getString(columnIndex));
                                        }
                                    }
                                    catch (SQLException ecol)
                                    {
                                        LOG.debug("getFTTasks() column " + i.getValue() + " not found");
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }

                        remoteFileStr = remoteFileStrBld.toString();
                    }

                    // Each remote name, from SQL or from the pattern, goes through FileNameFormat
                    // before the remote file object is created.
                    remoteFileStr = FileNameFormat.translateRemoteFilename(remoteFileStr);
                    FTRemoteFileImpl remoteFile = new FTRemoteFileImpl(remoteFileStr);
                    FTTask task = new FTTask(FTTask.TaskType.UPLOAD, localFile, remoteFile);
                    // The queue row id is kept on the task so the caller can update that row after
                    // the transfer.
                    task.setId(rs.getLong("id"));
                    task.setMediaTypeId(rs.getInt("media_type_fk"));

                    tasks.add(task);
                }
            }
            catch (SQLException e)
            {
                LOG.error("SQLException in getFTTasks", e);
            }
            finally
            {
                SqlUtil.close(rs);
                SqlUtil.close(stmt);
            }
        }
        catch (SQLException eConn)
        {
            LOG.error("SQLException in getFTTasks", eConn);
        }
        finally
        {
            SqlUtil.close(conn);
        }


        return tasks;
    }

    /**
     * Returns the campaign_fk of every multi_channel_data row with that session guid. getLong maps
     * a NULL campaign to 0, and an unknown guid gives an empty collection.
     */
    public Collection<Long> getCampaignIdBySession(String interactionId) throws SQLException, NamingException
    {
        Collection<Long> c = new ArrayList<>();
        try (Connection conn = getConnection();
                PreparedStatement st = conn.prepareStatement("SELECT campaign_fk FROM " + TABLE_BASE + "_" + accountId
                        + "_multi_channel_data WHERE session_guid = ?")
        )
        {
            st.setString(1, interactionId);
            try (ResultSet rs = st.executeQuery())
            {
                while (rs.next())
                {
                    c.add(rs.getLong(1));
                }
            }
        }
        return c;
    }


    /**
     * Returns a SQL expression for the local JSON path, written against the table alias passed in.
     * A correlated subquery reads the media type name, and ifnull turns a missing type into "-" so
     * the whole concat does not become NULL.
     */
    private String getLocalFileSQL(String multiChannelData)
    {
        return "concat( '" + TRANSCRIPT_MOUNT_POINT + "', '/user/text/transcript/D', " + domainId + " , '/', "
                + " lower(ifnull((select cdr_media_type.name from cdr_media_type where cdr_media_type.id=" + multiChannelData + ".media_type_fk), '-')), '/', "
                + " date_format(convert_tz(from_unixtime(" + multiChannelData + ".session_start_time div 1000), 'System', 'UTC'), '%Y-%m-%d-%H'), '/', " 
                + multiChannelData +".session_guid,'.json')";
    }

    /**
     * Computes local transcript paths straight from multi_channel_data, so a path is returned even
     * if the session has never been queued.
     */
    public Collection<String> getLocalFile(String interactionId) throws SQLException, NamingException
    {
        ArrayList<String> localFiles = new ArrayList<>();
        try (Connection conn = getConnection();
             PreparedStatement st = conn.prepareStatement("SELECT " + getLocalFileSQL("multi_channel_data")
                     + " as localFile  FROM " + TABLE_BASE + "_" + accountId + "_multi_channel_data multi_channel_data"
                     + "     LEFT JOIN cdr_media_type ON cdr_media_type.id=multi_channel_data.media_type_fk "
                     + " WHERE multi_channel_data.session_guid = ?")
        )
        {
            st.setString(1, interactionId);
            try (ResultSet rs = st.executeQuery())
            {
                while (rs.next())
                {
                    localFiles.add(rs.getString(1));
                }
            }
        }

        return localFiles;
    }

    @Override
    protected Logger getLogger()
    {
        return LOG;
    }


    /**
     * Drop table `multi_channel_transcripts_export` {P}
     *
     * @throws RemoveException
     */
    public static void removeTable(long accountId, DBInfo dbInfo)
            throws RemoveException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        String tableName = getTableName(TABLE_BASE, TABLE_CATEGORY, accountId);
        try
        {
            conn = getConnection(dbInfo);

            stmt = conn.prepareStatement("DROP TABLE IF EXISTS " + tableName);

            if (LOG.isDebugEnabled()) LOG.debug("Dropping table " + tableName);

            stmt.execute();
        }
        catch (Exception e)
        {
            throw (RemoveException) new RemoveException("Could not drop table " + tableName).initCause(e);
        }
        finally
        {
            SqlUtil.close(stmt);
            SqlUtil.close(conn);
        }
    }    /* _method: removeTable */

    /**
     * Inserts one queue row from v. The value must have a session guid, or a NullPointerException
     * is thrown before any database work. It returns the generated id, or 0 if no key came back.
     */
    public long add(MultiChannelExportValue v) throws SQLException, NamingException
    {
        if (v == null || v.getSessionGuid() == null) throw new NullPointerException();
        long id = 0L;
        // id is given as 0, which MySQL treats as a request for the next AUTO_INCREMENT value,
        // unless the server runs with NO_AUTO_VALUE_ON_ZERO.
        String sql = "INSERT INTO `" + getTableName() + "` ("
                + " id, "
                + " session_guid,"
                + " campaign_fk,"
                + " status,"
                + " queued_ts,"
                + " transfer_started_ts,"
                + " last_error_ts,"
                + " error_count,"
                + " finished_ts"
                + ") VALUES ("
                + " 0, "
                + " ?,"
                + " ?,"
                + " ?,"
                + " ?,"
                + " ?,"
                + " ?,"
                + " ?,"
                + " ?"
                + ")";

        try (Connection conn = getConnection();
                PreparedStatement st = conn.prepareStatement(sql, PreparedStatement.RETURN_GENERATED_KEYS))
        {
            // The caller's queued timestamp is replaced with the current time before binding, and
            // v keeps the new value.
            v.setQueuedTs(System.currentTimeMillis());
            int i = 1;
            st.setString(i++, v.getSessionGuid());
            st.setLong(i++, v.getCampaignId());
            st.setInt(i++, v.getStatus());
            st.setLong(i++, v.getQueuedTs());
            st.setLong(i++, v.getTransferStartedTs());
            st.setLong(i++, v.getLastErrorTs());
            st.setLong(i++, v.getErrorCount());
            st.setLong(i++, v.getFinishedTs());
            st.executeUpdate();
            // The generated key is also written back into v, so the same object can be passed to
            // update afterwards.
            try (ResultSet rs = st.getGeneratedKeys())
            {
                if (rs.next())
                {
                    id = rs.getLong(1);
                    v.setId(id);
                }
            }
        }

        return id;
    }

    /**
     * multi_channel_data drives the query and the queue table is LEFT JOINed. A session with no
     * queue row still returns a row, with NULL export columns that the readers turn into 0.
     */
    private String sqlByGuid()
    {
        return "SELECT " +
                "    export.id, " +
                "    multi_channel_data.session_guid, " +
                "    multi_channel_data.campaign_fk, " +
                "    export.status, " +
                "    export.queued_ts, " +
                "    export.transfer_started_ts, " +
                "    export.last_error_ts, " +
                "    export.error_count, " +
                "    export.finished_ts, " +
                "    multi_channel_data.media_type_fk, "
                + getLocalFileSQL("multi_channel_data") + " as localFile "
                +
                "  FROM " + TABLE_BASE + "_" + accountId + "_multi_channel_data multi_channel_data " +
                "    LEFT JOIN " + getTableName() + " export " +
                "      ON multi_channel_data.session_guid = export.session_guid " +
                "  WHERE multi_channel_data.session_guid = ?";
    }

    /**
     * Looks up the session and its queue state by guid. Only the first result row is read, so the
     * collection holds zero or one value. An unqueued session comes back with id 0 and status 0.
     */
    public Collection<MultiChannelExportValue> findByGuid(String sessionGuid) throws SQLException, NamingException
    {
        ArrayList<MultiChannelExportValue> r = new ArrayList<>();
        String sql = sqlByGuid();
        try (Connection conn = getConnection();
                PreparedStatement st = conn.prepareStatement(sql))
        {
            st.setString(1, sessionGuid);
            ResultSet rs = st.executeQuery();
            try
            {
                if (rs.next())
                {
                    MultiChannelExportValue v = new MultiChannelExportValue();
                    v.setId(rs.getLong("id"));
                    v.setSessionGuid(rs.getString("session_guid"));
                    v.setCampaignId(getNullableLong(rs, "campaign_fk"));
                    v.setStatus(rs.getInt("status"));
                    v.setQueuedTs(rs.getLong("queued_ts"));
                    v.setTransferStartedTs(rs.getLong("transfer_started_ts"));
                    v.setLastErrorTs(rs.getLong("last_error_ts"));
                    v.setErrorCount(rs.getLong("error_count"));
                    v.setFinishedTs(rs.getLong("finished_ts"));
                    v.setMediaTypeId(rs.getInt("media_type_fk"));
                    v.setLocalFile(rs.getString("localFile"));
                    r.add(v);
                }
            }
            finally
            {
                rs.close();
            }
        }

        return r;
    }

    /**
     * Filtering on export.id drops the unmatched rows of the LEFT JOIN, so this finds only
     * sessions that are already queued.
     */
    private String getSQL()
    {
        return "SELECT " +
                "    export.id, " +
                "    multi_channel_data.session_guid, " +
                "    multi_channel_data.campaign_fk, " +
                "    export.status, " +
                "    export.queued_ts, " +
                "    export.transfer_started_ts, " +
                "    export.last_error_ts, " +
                "    export.error_count, " +
                "    export.finished_ts, " +
                "    multi_channel_data.media_type_fk, "
                + getLocalFileSQL("multi_channel_data") + " as localFile "
                +
                "  FROM " + TABLE_BASE + "_" + accountId + "_multi_channel_data multi_channel_data " +
                "    LEFT JOIN " + getTableName() + " export " +
                "      ON multi_channel_data.session_guid = export.session_guid " +
                "  WHERE export.id = ?";
    }

    /**
     * Runs on a connection the caller owns and leaves it open; only the statement and result set
     * are closed here. It returns null when no queue row has this id.
     */
    private MultiChannelExportValue get(Connection conn, long id) throws SQLException
    {
        MultiChannelExportValue v = null;
        String sql = getSQL();
        PreparedStatement st = conn.prepareStatement(sql);
        try
        {
            st.setLong(1, id);
            ResultSet rs = st.executeQuery();
            try
            {
                if (rs.next())
                {
                    v = new MultiChannelExportValue();
                    v.setId(rs.getLong("id"));
                    v.setSessionGuid(rs.getString("session_guid"));
                    v.setCampaignId(getNullableLong(rs, "campaign_fk"));
                    v.setStatus(rs.getInt("status"));
                    v.setQueuedTs(rs.getLong("queued_ts"));
                    v.setTransferStartedTs(rs.getLong("transfer_started_ts"));
                    v.setLastErrorTs(rs.getLong("last_error_ts"));
                    v.setErrorCount(rs.getLong("error_count"));
                    v.setFinishedTs(rs.getLong("finished_ts"));
                    v.setMediaTypeId(rs.getInt("media_type_fk"));
                    v.setLocalFile(rs.getString("localFile"));
                }
            }
            finally
            {
                rs.close();
            }
        }
        finally
        {
            st.close();
        }

        return v;
    }

    /**
     * Opens a connection only for this lookup and closes it when get(conn, id) returns.
     */
    public MultiChannelExportValue get(long id) throws SQLException, NamingException
    {
        try (Connection conn = getConnection())
        {
            return get(conn, id);
        }
    }

    /**
     * Writes status and the timestamps and error count for the row with v's id. session_guid and
     * campaign_fk are never changed here. It returns that id when a row was updated, and 0 when no
     * row has that id.
     */
    public long update(MultiChannelExportValue v) throws SQLException, NamingException
    {
        String sql = "UPDATE  `" + getTableName() + "` SET" +
                "     status = ?," +
                "     queued_ts = ?," +
                "     transfer_started_ts = ?," +
                "     last_error_ts = ?," +
                "     error_count = ?," +
                "     finished_ts = ?" +
                "   WHERE id=?";

        try (Connection conn = getConnection();
                PreparedStatement st = conn.prepareStatement(sql))
        {
            int i = 1;
            st.setLong(i++, v.getStatus());
            st.setLong(i++, v.getQueuedTs());
            st.setLong(i++, v.getTransferStartedTs());
            st.setLong(i++, v.getLastErrorTs());
            st.setLong(i++, v.getErrorCount());
            st.setLong(i++, v.getFinishedTs());
            st.setLong(i++, v.getId());
            if (st.executeUpdate() > 0) return v.getId();
        }

        return 0;
    }

}
