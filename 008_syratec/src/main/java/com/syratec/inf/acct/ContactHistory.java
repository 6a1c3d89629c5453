/*
 * Reads and writes the contact (CRM) history of one account: call sessions and comment entries
 * tied to a contact id. lookupCRMSessions checks the criteria, and getContactHistorySQL builds one
 * query that unions two sub-queries: sessions of the contact, and comments whose session row does
 * not exist. The static append*Filter helpers add each sub-query's conditions.
 * readContactHistoryItem runs the query on the connection chosen from two cached config flags,
 * maps each row with getCRMSessionValue, and derives a paging cursor. addEntry stores a new
 * comment through the CDR logger, and updateEntry rewrites the newest comment of a session.
 */
package com.syratec.inf.acct;

import com.syratec.cc.conf.CachedValue;
import com.syratec.datamodel.CustomerInfo;
import com.syratec.inf.SqlUtil;
import com.syratec.inf.cdr.impl.CDRLoggerImpl;
import com.syratec.inf.cdr.impl.CDRUtil;
import com.syratec.inf.cdr.interfaces.CDRListenerType;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.CommentsInfo;
import com.syratec.inf.ejb.LocalHomes;
import com.syratec.inf.interfaces.CRMSessionLookupResult;
import com.syratec.inf.interfaces.CRMSessionValue;
import com.syratec.inf.interfaces.ContactLookupCriteria;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.LookupCRMSessionsOption;
import com.syratec.inf.interfaces.VccConfig;
import com.syratec.inf.interfaces.VccConfigLocalHome;
import com.syratec.inf.report.ReportUtil;
import com.google.common.collect.ImmutableMap;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.Clock;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import javax.naming.NamingException;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrSubstitutor;
import org.jboss.logging.Logger;

/**
 * Each instance is bound to one account and one customer, and holds that customer's own cached
 * redirect setting beside the global one.
 */
public class ContactHistory {
    private static final Logger LOG =  Logger.getLogger(ContactHistory.class);

    /**
     * Used with CDRUtil to derive every table name queried here.
     */
    private final long accountId;
    /**
     * Supplies the database info for connections, the domain id for the per-domain config and the
     * partition id for the ANI/DNIS expressions.
     */
    private final CustomerInfo info;
    /**
     * Allocates comment and session ids and saves new comments in addEntry.
     */
    private final CDRLoggerImpl cdrLogger;
    /**
     * Non-final and package-visible, so code in the same package can replace the time source;
     * addEntry takes its comment timestamp from it.
     */
    Clock clock = Clock.systemUTC();

    /**
     * Disposition values kept by appendDispositionFilter besides every positive value, unless the
     * criteria ask for all dial attempts.
     */
    private static final Integer[] DIAL_ATTEMPTS_DISPOSITIONS = new Integer[]{0,
        -8,
        -9,
        -23,
        -32,
        -27,
        -36
    };

    /**
     * Call types used by appendCallTypeFilter when the criteria name none, so a call type
     * condition is always present.
     */
    private static final CallType[] DEFAULT_CALL_TYPES = new CallType[]{
        CallType.MANUAL,
        CallType.OUTBOUND,
        CallType.AUTODIAL,
        CallType.PREVIEW,
        CallType.INBOUND,
        CallType.INTERNAL_VM,
        CallType.INBOUND_VM,
        CallType.OUTBOUND_VM,
        CallType.QUEUE_CALLBACK
    };

    /**
     * Begins with a newline, so each appended condition starts on its own line of the generated
     * SQL.
     */
    private static final String SQL_AND = "\n AND ";
    private static final String SQL_IN = " IN (";
    private static final String SQL_LEFT_JOIN = "\n   LEFT JOIN ";

    private static final String CONFIG_ROOT_NAME = "inf.acct.ContactHistory";
    private static final String REDIRECT_PARAM_NAME = "contactsFromReadonly";
    /**
     * Both redirect flags are re-read from config at most about once per minute.
     */
    private static final long CONFIG_EXPIRATION_TIMEOUT_MSEC = TimeUnit.MINUTES.toMillis(1);
    private static final Supplier<VccConfigLocalHome> configSup = () -> LocalHomes.getVccConfigHome(false);
    private static final VccConfig RO_REDIRECT_CONFIG_GLOBAL = new VccConfig(CONFIG_ROOT_NAME, configSup);
    /**
     * Static, so one cached global flag is shared by all instances; it defaults to true when the
     * property is absent.
     */
    private static final CachedValue<Boolean> REDIRECT_HISTORY_TO_READONLY = new CachedValue<>(
        CONFIG_EXPIRATION_TIMEOUT_MSEC,
        () -> RO_REDIRECT_CONFIG_GLOBAL.getBooleanProperty(REDIRECT_PARAM_NAME, true)
        );

    /**
     * Keyed by the root name plus "." and the customer's domain id, so each domain can override
     * the global setting.
     */
    private final VccConfig readonlyRedirectConfig;
    private final CachedValue<Boolean> readonlyRedirect;

    /**
     * info must be non-null, since its domain id is read here.
     */
    public ContactHistory(long accountId,  CustomerInfo info, CDRLoggerImpl cdrLogger) {
        this.accountId = accountId;
        this.info = info;
        this.cdrLogger = cdrLogger;
        this.readonlyRedirectConfig = new VccConfig(CONFIG_ROOT_NAME + "." + info.getDomainId(),  configSup);
        this.readonlyRedirect = new CachedValue<>(
            CONFIG_EXPIRATION_TIMEOUT_MSEC,
            () -> readonlyRedirectConfig.getBooleanProperty(REDIRECT_PARAM_NAME, true)
            );
    }

    /**
     * Throws IllegalArgumentException before any SQL is built when the contact id is below 1 or
     * the limit is not positive.
     */
    public CRMSessionLookupResult lookupCRMSessions(Long userId, ContactLookupCriteria criteria) throws InfException {
        LOG.debug("Attempting to lookup crm sessions for crmId " + criteria.getContactId());
        if(criteria.getContactId() < 1) {
            throw new IllegalArgumentException("Wrong CRM id: " + criteria.getContactId());
        }
        int limit = criteria.getLimit();
        if(limit <= 0) {
            throw new IllegalArgumentException("Wrong count: " + limit);
        }
        String query = getContactHistorySQL(userId, criteria);
        return readContactHistoryItem(query, limit);
    }


    /**
     * A null cdrSessionId means a comment without a call: a fresh session id is allocated, and
     * noCall is passed on to saveComments.
     */
    public CRMSessionValue addEntry(Long crmId, Long cdrSessionId, Long userId, String comments) {
        long timestamp = clock.millis();

        long commentsId = cdrLogger.nextCommentsId();
        boolean noCall = cdrSessionId == null;
        if (noCall) {
            cdrSessionId = cdrLogger.nextSessionId();
        }
        // A final copy is needed because the lambda below cannot capture cdrSessionId, which may
        // be reassigned above.
        final long sessionId = cdrSessionId;
        CommentsInfo commentsInfo = new CommentsInfo(comments, userId);
        commentsInfo.setTimeStamp(timestamp);
        commentsInfo.setCrmId(crmId);
        commentsInfo.setId(commentsId);
        // The save is handed to the run method of the CDR_IMPL listener.
        cdrLogger.getListeners().get(CDRListenerType.CDR_IMPL).run(() -> cdrLogger.saveComments(sessionId, commentsInfo, noCall));
        // The returned value is built from the local values rather than read back. It mirrors the
        // attribute names of getCRMSessionValue, with an empty number and null crm, user or
        // comments left out.
        CRMSessionValue crmSV = new CRMSessionValue();
        crmSV.setAttribute("id",commentsId);
        crmSV.setAttribute("session_id", sessionId);
        crmSV.setAttribute("modified", timestamp);
        crmSV.setAttribute("number", StringUtils.EMPTY);
        crmSV.setAttributeIfNotNull("crm_fk", crmId);
        crmSV.setAttributeIfNotNull("user_fk", userId);
        crmSV.setAttributeIfNotNull("comments", comments);
        crmSV.setAttribute("worksheet_fk", false);
        return crmSV;
    }

    /**
     * Only the newest comment row of the session, the one with the largest id, is rewritten. A
     * session with no comment row is logged as an error and the method returns without throwing.
     */
    public void updateEntry(Long crmSessionId, String comments) throws InfException {
        if (LOG.isTraceEnabled()) {
            LOG.trace("updating entry " + crmSessionId + " : setting comments to '" + comments + "'");
        }

        final String tableName = CDRUtil.getSessionCommentsTableName(accountId);
        try (Connection conn = DBCon.getCustomerConnection(info.getDBInfo());
            Statement lookupStmt = conn.createStatement();
            ResultSet rs = lookupStmt.executeQuery("SELECT max(id) FROM " + tableName + " WHERE session_fk=" + crmSessionId)) {

            // MAX over no matching rows still yields one row holding NULL, so rs.next() alone
            // cannot tell whether a comment exists.
            if(rs.next() && rs.getObject(1) != null) {
                // check if there's existing comments entry
                long id = rs.getLong(1);
                final String updateStmt = "UPDATE " + tableName + " SET comments_text = ? WHERE id = ?";
                try(PreparedStatement stmt = conn.prepareStatement(updateStmt)) {
                    stmt.setString(1, comments);
                    stmt.setLong(2, id);
                    stmt.execute();
                }
            }
            else {
                LOG.error("CRM Session with ID=" + crmSessionId + " is not found : cannot update comments!");
            }
        } catch (SQLException | NamingException e) {
            // SQL and naming failures are both logged with their cause and rethrown as
            // InfException.
            LOG.error("Error while updating crm session entry " + crmSessionId, e);
            throw new InfException("Error while updating crm session entry  " + crmSessionId);
        }
    }

    /**
     * Restricts rows to the caller's own unless INCLUDE_POSTED_BY_OTHER_USERS is set. For example,
     * userId 42 and field sc1.user_fk append "AND (sc1.user_fk=42)".
     */
    static void appendUserFilter(StringBuilder filter, Long userId, ContactLookupCriteria criteria, String fieldName) {
        if (!criteria.getLookupOptions().contains(LookupCRMSessionsOption.INCLUDE_POSTED_BY_OTHER_USERS)) {
            filter.append(SQL_AND + "(").append(fieldName).append("=")
                .append(userId).append(")");
        }
    }

    /**
     * The given call types, or DEFAULT_CALL_TYPES when none are given, are turned into their ids
     * and joined with commas into "field IN (id1,id2,...)".
     */
    static void appendCallTypeFilter(StringBuilder filter, ContactLookupCriteria criteria, String fieldName) {
        Collection<CallType> callTypes = criteria.getCallTypes().isEmpty() ? Arrays.asList(DEFAULT_CALL_TYPES) : criteria.getCallTypes();
        final List<Integer> callTypeIds = new LinkedList<>();
        for (CallType callType : callTypes) {
            callTypeIds.add(callType.getId());
        }
        filter.append(SQL_AND + fieldName).append(" IN (").append(StringUtils.join(callTypeIds, ',')).append(")");
    }
    /**
     * A present cursor must be a CRMSessionLookupCursor, or InfException is thrown. The condition
     * is strict: rows at exactly the cursor time are excluded, which readContactHistoryItem allows
     * for when it sets the cursor.
     */
    static void appendModifiedFilter(StringBuilder filter, ContactLookupCriteria criteria, String fieldName) throws InfException {
        if(criteria.getCursor().isPresent()) {
            if (!(criteria.getCursor().get() instanceof CRMSessionLookupResult.CRMSessionLookupCursor)) {
                throw new InfException("Unknown cursor type " + criteria.getCursor().get().getClass().getCanonicalName());
            }
            CRMSessionLookupResult.CRMSessionLookupCursor cr = (CRMSessionLookupResult.CRMSessionLookupCursor)criteria.getCursor().get();
            filter.append(SQL_AND).append(fieldName).append(" < ").append(cr.lastModifiedTime);
        }
    }
    /**
     * Adds no condition when no campaign ids are given.
     */
    static void  appendCampaignFilter(StringBuilder filter, ContactLookupCriteria criteria, String fieldName) {
        if (!criteria.getCampaignIds().isEmpty()) {
            filter.append(SQL_AND).append(fieldName).append(SQL_IN)
                    .append(StringUtils.join(criteria.getCampaignIds(), ',')).append(")");
        }
    }

    /**
     * Unless INCLUDE_ALL_DIAL_ATTEMPTS is set, keeps rows whose disposition is positive or appears
     * in DIAL_ATTEMPTS_DISPOSITIONS.
     */
    static void appendDispositionFilter(StringBuilder filter, ContactLookupCriteria criteria, String fieldName) {
        if (!criteria.getLookupOptions().contains(LookupCRMSessionsOption.INCLUDE_ALL_DIAL_ATTEMPTS)) {
            filter.append(SQL_AND + "( ").append(fieldName).append(">0 OR ").append(fieldName)
                    .append(SQL_IN)
                    .append(StringUtils.join(DIAL_ATTEMPTS_DISPOSITIONS, ',')).append("))");
        }
    }

    /**
     * Selects the session ids of comments on the contact whose session row is missing, newest
     * comment update first. It fetches limit + 1 rows, so this branch alone can push the union
     * past the limit and make hasMore true.
     */
    String generateCommentsOnlySessionFkSQL(Long userId, ContactLookupCriteria criteria) throws InfException {
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT session_fk FROM ").append(CDRUtil.getSessionCommentsTableName(accountId)).append(" sc1 LEFT JOIN ").
                append(CDRUtil.getSessionTableName(accountId)).append(" ss1 ON ss1.id=sc1.session_fk\n ")
                .append("WHERE ss1.id IS NULL AND sc1.crm_fk = ").append(criteria.getContactId());

      // This branch applies only the user and cursor filters; call type, disposition and campaign
      // conditions apply to session rows alone.
      appendUserFilter(sql, userId, criteria, "sc1.user_fk");
      appendModifiedFilter(sql, criteria, "sc1.last_update_time");

        // For example, with limit 10 and 25 matching comments, 11 ids are returned, so the outer
        // found_rows count exceeds the 10 rows read.
        sql.append("\n ORDER BY sc1.last_update_time DESC").append(" LIMIT ").append(criteria.getLimit() + 1);
        return sql.toString();
    }


    /**
     * Selects the ids of the contact's sessions, newest create time first, joining the initial
     * participant of type 1, its PSTN details, comments and worksheet. These joins supply the
     * user, disposition and campaign values the filters test.
     */
    String generateCallsSessionFkSQL(Long userId, ContactLookupCriteria criteria) throws InfException {
        StringBuilder sql = new StringBuilder();
        String modifiedExpr = "ss2.create_time";
        sql.append("SELECT ss2.id AS session_fk").append("\n").
                append(" FROM \n").append(CDRUtil.getSessionTableName(accountId)).append(" ss2 \n")
                .append(SQL_LEFT_JOIN + CDRUtil.getPartTableName(accountId) + " part2")
                .append("    ON part2.session_fk = ss2.id " +
                    "and part2.is_initial = 1 and part2.participant_type_fk = 1\n")
                .append(SQL_LEFT_JOIN + CDRUtil.getPSTNTableName(accountId) + " pstn_details2")
                .append("    ON part2.id = pstn_details2.participant_fk \n")
                .append(SQL_LEFT_JOIN + CDRUtil.getSessionCommentsTableName(accountId) + " c2")
                .append("    ON c2.session_fk = ss2.id \n")
                .append(SQL_LEFT_JOIN + CDRUtil.getSessionWorksheetTableName(accountId) + " ws2")
                .append("    ON ws2.session_fk = ss2.id \n")
                .append("WHERE ss2.crm_fk = ").append(criteria.getContactId());

        // The acting user is taken from the worksheet first, then the comment, then the session's
        // disposition user.
        appendUserFilter(sql, userId, criteria, "COALESCE(ws2.user_fk,c2.user_fk,ss2.disposition_user_fk)");
        appendModifiedFilter(sql, criteria, "ss2.create_time");
        appendCallTypeFilter(sql, criteria, "ss2.cdr_call_type_fk");
        appendDispositionFilter(sql, criteria, "ss2.disposition_fk");
        appendCampaignFilter(sql, criteria, "COALESCE(ws2.campaign_fk,part2.campaign_fk)");

        // Same limit + 1 as the comments-only branch. A session joined to several comment or
        // worksheet rows can appear several times here, and the outer UNION reduces them to one
        // id.
        sql.append("\n ORDER BY ss2.create_time DESC").append(" LIMIT ").append(criteria.getLimit()+1);
        return sql.toString();
    }

    /**
     * The outer query unions both id lists, joins each id back to its session, comment,
     * participant, PSTN and worksheet rows, and orders by MODIFIED descending. The column aliases
     * come from Fields, so getCRMSessionValue can read them by name.
     */
    String getContactHistorySQL(Long userId, ContactLookupCriteria criteria) throws InfException {
        // Sessions sort by their create time. Comment-only ids have no session row, so they fall
        // back to the comment's update time, matching the field each branch orders and pages by.
        final String modifiedExpr = "coalesce(s.create_time, c.last_update_time)";

        Map<String, String> parameters = ImmutableMap.of(
            "contactId", String.valueOf(criteria.getContactId()),
            "limit", String.valueOf(criteria.getLimit())
            );

        // Talk time is derived from the talk, hold, park and consult columns of the pstn_details
        // alias joined below.
        final String talkTimeSql = ReportUtil.getTalkTimeSQL("pstn_details.talk_duration",
            "pstn_details.hold_duration",
            "pstn_details.park_duration",
            "pstn_details.consult_duration");

        // The "s" and "pstn_details" aliases passed here must match the aliases of the joins in
        // the template.
        final String aniSql = CallHistory.getAniSQL("s", "pstn_details", accountId, info.getPartitionId(), false);
        final String dnisSql = CallHistory.getDnisSQL("s", "pstn_details", accountId, info.getPartitionId(), false);

        // SQL_CALC_FOUND_ROWS makes the database count every row before the outer LIMIT;
        // readContactHistoryItem reads that count with found_rows().
        final String template = new StringBuilder()
            .append("SELECT SQL_CALC_FOUND_ROWS all_sess.session_fk AS ").append(Fields.SESSION_ID)
            .append(",\n").append(modifiedExpr).append(" AS ").append(Fields.MODIFIED)
            .append(",\nIF(s.cdr_call_type_fk=").append(CallType.INBOUND.getId())
            .append(", pstn_details.ani, pstn_details.dnis) AS ")
            .append(Fields.NUMBER).append(",\nCOALESCE(ws.user_fk, c.user_fk, s.disposition_user_fk)")
            .append(" AS ").append(Fields.USER_ID).append(",\nCOALESCE(ws.campaign_fk, part.campaign_fk) AS ").append(Fields.CAMPAIGN_ID)
            .append(",\nc.comments_text AS ").append(Fields.COMMENTS)
            .append(",\nc.id AS ").append(Fields.COMMENT_ID).append(",\nws.id AS ").append(Fields.WORKSHEET)
            .append(",\ns.disposition_fk AS ").append(Fields.DISPOSITION_ID)
            .append(",\ncoalesce(pstn_details.cdr_call_type_fk,s.cdr_call_type_fk) AS ").append(Fields.CALL_TYPE)
            .append(",\n${contactId} AS ").append(Fields.CRM_ID).append(
                ",\nif(c.flags & (1<<").append(5)
            .append("),null,coalesce(s.session_guid, '<purged>')) AS ").append(Fields.SESSION_GUID).append(
                ",\n").append(aniSql).append(" AS ").append(Fields.ANI)
            .append(",\n").append(dnisSql).append(" AS ").append(Fields.DNIS)
            .append(",\n").append(talkTimeSql).append(" AS ").append(Fields.TALK_TIME)
            .append(",\npstn_details.hold_duration AS ").append(Fields.HOLD_TIME)
            .append(",\npstn_details.park_duration AS ").append(Fields.PARK_TIME)
            .append(",\npstn_details.consult_duration AS ").append(Fields.CONSULT_TIME)
            .append("\n FROM (\n   SELECT session_fk FROM (\n   ").append(generateCallsSessionFkSQL(userId, criteria)).append("\n   ) t1 \n UNION \n")
            .append(" SELECT session_fk FROM (\n   ").append(generateCommentsOnlySessionFkSQL(userId, criteria)).append("\n   ) t2\n) as all_sess")
            .append(SQL_LEFT_JOIN).append(CDRUtil.getSessionTableName(accountId)).append(" s\n           ON s.id = all_sess.session_fk")
            .append(SQL_LEFT_JOIN).append(CDRUtil.getSessionCommentsTableName(accountId)).append(" c\n           ON c.session_fk = all_sess.session_fk")
            .append(SQL_LEFT_JOIN).append(CDRUtil.getPartTableName(accountId)).append(" part\n           ON part.session_fk = all_sess.session_fk and part.is_initial = 1")
            .append(SQL_LEFT_JOIN).append(CDRUtil.getPSTNTableName(accountId)).append(" pstn_details\n           ON part.id = pstn_details.participant_fk")
            .append(SQL_LEFT_JOIN).append(CDRUtil.getSessionWorksheetTableName(accountId)).append(" ws\n           ON ws.session_fk = all_sess.session_fk")
            .append(" \n ORDER BY ").append(Fields.MODIFIED).append(" DESC\n LIMIT ${limit}").toString();
        // Fills the ${contactId} and ${limit} placeholders of the outer query; the sub-queries
        // already hold these values as literals.
        return StrSubstitutor.replace(template, parameters);
    }

    /**
     * true selects getCustomerConnection and false selects getRepCustomerConnection, both for the
     * customer's database.
     */
    private Connection chooseConnection(boolean readWrite) throws NamingException, SQLException {
        if (readWrite) {
            return DBCon.getCustomerConnection(info.getDBInfo());
        } else {
            return DBCon.getRepCustomerConnection(info.getDBInfo());
        }
    }

    /**
     * The rows are read on the getRepCustomerConnection connection only when both the global and
     * per-domain flags are true, which is the default. The method returns at most limit rows, a
     * hasMore flag and a cursor for the next page.
     */
    CRMSessionLookupResult readContactHistoryItem(String query, int limit) throws InfException {
        final List<CRMSessionValue> sessions = new ArrayList<>(limit + 4);
        boolean hasMore = false;
        final boolean histRedirectGlobal = REDIRECT_HISTORY_TO_READONLY.get();
        final boolean histRedirectLocal = readonlyRedirect.get();
        final boolean redirectRo = histRedirectGlobal && histRedirectLocal;

        try(final Connection conn = chooseConnection(!redirectRo);
            final Statement stmt = conn.createStatement();
            final ResultSet rs = SqlUtil.executeLoggedQuery(stmt, query, LOG)) {

            while(rs.next()) {
                CRMSessionValue crmSV = getCRMSessionValue(rs);
                sessions.add(crmSV);
            }

            // found_rows() must run on the same connection right after the main query to report
            // that query's pre-LIMIT row count.
            try (ResultSet rs1 = stmt.executeQuery("select found_rows()")) {
                rs1.next();
                hasMore = rs1.getLong(1) > sessions.size();
            }

        } catch (Exception e) {
            // Any failure, including a config or connection error, is logged with the query and
            // rethrown as InfException carrying the cause's message.
            LOG.error("Error while get crm session entry. Query=" + query, e);
            throw new InfException("Could not get entry to crm session table (" + e.getMessage() + ")");
        }

        // With no rows, the cursor is Long.MAX_VALUE, so a follow-up request's "< cursor"
        // condition excludes nothing.
        Long lastModifiedTime = Long.MAX_VALUE;
        if(sessions.size() > 0) {
            // The last row has the oldest MODIFIED value because rows are ordered DESC. The next
            // page filters strictly below the cursor time.
            lastModifiedTime = (Long) sessions.get(sessions.size() - 1).getAttribute("modified");
            // When more rows follow, further entries may share the last time beyond the page, and
            // the strict filter would skip them. The rows with that time are then left to the next
            // page, and the cursor is the time of the last row kept (unless all rows share it).
            if (hasMore && !lastModifiedTime.equals(sessions.get(0).getAttribute("modified"))) {
                // For example, with MODIFIED values 9, 8, 7, 7 and hasMore, both 7s are removed
                // and the cursor becomes 8, so the next page, filtered below 8, returns them. The
                // loop cannot empty the list, because the first row's time differs from the
                // trimmed one.
                while (lastModifiedTime.equals(sessions.get(sessions.size() - 1).getAttribute("modified"))) {
                    sessions.remove(sessions.size() - 1);
                }
                lastModifiedTime = (Long) sessions.get(sessions.size() - 1).getAttribute("modified");
            }
        }
        CRMSessionLookupResult result = new CRMSessionLookupResult(sessions, hasMore, new CRMSessionLookupResult.CRMSessionLookupCursor(lastModifiedTime));
        if (LOG.isTraceEnabled()) {
            LOG.trace("CRM session lookup result: " + result);
        }
        return result;

    }

    /**
     * Maps one result row to a CRMSessionValue. getLong returns 0 for SQL NULL, so id, user,
     * campaign and duration attributes read 0 when absent, for example on comment-only rows.
     */
    private static CRMSessionValue getCRMSessionValue(ResultSet rs) throws SQLException {
        CRMSessionValue crmSV = new CRMSessionValue();
        crmSV.setAttribute("id", rs.getLong(Fields.COMMENT_ID));
        crmSV.setAttribute("session_id", rs.getLong(Fields.SESSION_ID));
        crmSV.setAttribute("modified", rs.getLong(Fields.MODIFIED));
        crmSV.setAttributeIfNotNull("number", rs.getString(Fields.NUMBER));
        crmSV.setAttribute("user_fk", rs.getLong(Fields.USER_ID));
        crmSV.setAttribute("campaign_fk", rs.getLong(Fields.CAMPAIGN_ID));

        crmSV.setAttributeIfNotNull("comments", rs.getString(Fields.COMMENTS));
        crmSV.setAttribute("crm_fk", rs.getLong(Fields.CRM_ID));
        crmSV.setAttributeIfNotNull("session_guid", rs.getString(Fields.SESSION_GUID));
        // The value is read only so that wasNull reports whether a worksheet row joined. Each
        // wasNull call must directly follow its own read, or it reports the wrong column.
        rs.getLong(Fields.WORKSHEET);
        crmSV.setAttributeIfNotNull("worksheet_fk", true, rs.wasNull());

        long callType = rs.getLong(Fields.CALL_TYPE);
        crmSV.setAttributeIfNotNull("call_type", callType, rs.wasNull());

        long dispostionId = rs.getLong(Fields.DISPOSITION_ID);
        crmSV.setAttributeIfNotNull("disposition_fk", dispostionId, rs.wasNull());
        crmSV.setAttribute("talk_time", rs.getLong(Fields.TALK_TIME));
        crmSV.setAttribute("hold_time", rs.getLong(Fields.HOLD_TIME));
        crmSV.setAttribute("park_time", rs.getLong(Fields.PARK_TIME));
        crmSV.setAttribute("consult_time", rs.getLong(Fields.CONSULT_TIME));

        crmSV.setAttributeIfNotNull("ani", rs.getString(Fields.ANI));
        crmSV.setAttributeIfNotNull("dnis", rs.getString(Fields.DNIS));

        return crmSV;
    }

    /**
     * Column aliases shared by getContactHistorySQL and getCRMSessionValue; renaming one here
     * changes both sides together.
     */
    interface Fields {
         String COMMENT_ID = "COMMENT_ID";
         String SESSION_ID = "SESSION_ID";
         String MODIFIED = "MODIFIED";
         String NUMBER = "NUMBER";
         String USER_ID = "USER_ID";
         String CAMPAIGN_ID = "CAMPAIGN_ID";
         String COMMENTS = "COMMENTS";
         String CRM_ID = "CRM_ID";
         String SESSION_GUID = "SESSION_GUID";
         String WORKSHEET = "WORKSHEET";
         String CALL_TYPE = "CALL_TYPE";
         String DISPOSITION_ID = "DISPOSITION_ID";
         String ANI = "ANI";
         String DNIS = "DNIS";
         String TALK_TIME = "TALK_TIME";
         String HOLD_TIME = "HOLD_TIME";
         String PARK_TIME = "PARK_TIME";
         String CONSULT_TIME = "CONSULT_TIME";
    }
}
