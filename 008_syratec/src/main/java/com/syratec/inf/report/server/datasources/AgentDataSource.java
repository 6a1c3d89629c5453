/*
 * Builds the SQL for agent reports from an audit table of agent events (alias t), adding joins to
 * call participant, session, detail, survey and user tables only when a used field needs them.
 * prepare drives each report: it fixes the current time, widens the state filter when a
 * reason-code filter is present, picks the finest time-bucket width among the group-by fields, and
 * rebuilds the field list for that width before handing off to the superclass. With a nonzero
 * width, each event row is repeated once per numbered interval (alias h), and its start and end
 * are clipped to that bucket and to a one-row range table (alias tr), so a state's duration is
 * split across buckets. In summaries, call statistics that several audit rows share through the
 * same agent participant are totalled as distinct sums keyed on that participant. The fields now,
 * minTimeGroupByPeriod, startInterval and endInterval are shared instance state that the SQL
 * builders below read after prepare sets them.
 */
package com.syratec.inf.report.server.datasources;

import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.interfaces.UserEventValue;
import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.interfaces.CriteriaType;
import com.syratec.inf.report.interfaces.DataSourceGroup;
import com.syratec.inf.report.interfaces.FieldAction;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldGroup;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportCriteriaGroup;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.ReportKinds;
import com.syratec.inf.report.interfaces.SQLSelFieldInfo;
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.interfaces.WhereCondition;
import com.syratec.inf.report.interfaces.WhereConditionType;
import com.syratec.inf.report.server.CriteriaList;
import com.syratec.inf.report.server.JoinConditionList;
import com.syratec.inf.report.server.RepDataSourceDefImpl;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.ReportDataSourceBase;
import com.syratec.inf.report.server.ReportKeys;
import com.syratec.inf.report.server.SimpleQueryReportDataSource;
import com.syratec.util.StrUtils;
import com.google.common.collect.ImmutableMap;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.jboss.logging.Logger;

/**
 * Report data source for agent state and call activity. The protected time fields declared further
 * down are overwritten by prepare and setupTimeRange, so any SQL text produced reflects the most
 * recent prepare call on this instance.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class AgentDataSource extends SimpleQueryReportDataSource {

    // Look-back in days used when the system property below is not set. getTimeRangeCondition
    // subtracts this many days from the range start to bound the scan on ts.
    public static final int DEFAULT_BACK_TIME_DAYS = 7;

    // Read once, when the class is initialised. A non-numeric property value throws
    // NumberFormatException at that point. With the default of 7, the lower bound on ts moves back
    // by 7*24*60*60*1000 = 604800000 ms, so events that started up to a week before the range and
    // are still running inside it are scanned.
    private static final int BACK_TIME_DAYS = Integer.parseInt(
        System.getProperty("com.syratec.inf.report.server.datasources.backTimeDays", String.valueOf(DEFAULT_BACK_TIME_DAYS)));
    private static final Logger log = Logger.getLogger(AgentDataSource.class);

    // These three names are formula-only summary fields. getRepFieldDef keeps their formulas in
    // summary reports and replaces them with NULL everywhere else.
    public static final String AGENT_AVAILABILITY_FIELDNAME = "state_stats_agent_availability";
    public static final String AGENT_OCCUPANCY_FIELDNAME = "state_stats_agent_occupancy";
    public static final String AGENT_UTILIZATION_FIELDNAME = "state_stats_agent_utilization";
    // The time criterion's field. setupTimeRange, getConditionSQL, getRepFieldDef and the sort
    // helper all look up the report range or order by this name.
    public static final String TIMESTAMP_FIELDNAME = "time_event_timestamp";
    static final String AGENT_GROUP_FIELDNAME = "agent_group";
    public static final String AGENT_FIELDNAME = "agent";
    static final String AGENT_EMAIL_FIELDNAME = "agent_email";
    static final String AGENT_EXTENSION_FIELDNAME = "agent_extension";
    static final String AGENT_ID_FIELDNAME = "agent_id";
    static final String AGENT_VIDEO_ENABLED_FIELDNAME = "video_enabled";
    static final String AGENT_FIRST_NAME_FIELDNAME = "agent_first_name";
    static final String AGENT_LAST_NAME_FIELDNAME = "agent_last_name";
    static final String AGENT_FULL_NAME_FIELDNAME = "agent_full_name";
    static final String AGENT_START_DATE_FIELDNAME = "agent_start_date";
    static final String AGENT_START_MONTH_FIELDNAME = "agent_start_month";
    static final String AGENT_START_YEAR_FIELDNAME = "agent_start_year";
    // prepare looks for a condition on this field and adds states to it when a reason-code filter
    // is set.
    static final String EVENT_TYPE_FIELDNAME = "state_event_type";
    static final String STATE_MEDIA_AVAILABILITY_FIELDNAME = "state_media_availability";
    static final String SKILL_LOGGED_IN_FIELDNAME = "state_skill_logged_in";
    // Both reason-code criteria are flagged DO_NOT_USE_IN_WHERE. getConditionSQL handles them
    // before it checks that flag, so they still produce SQL, but that SQL only restricts rows of
    // their own event type.
    static final String BREAK_REASON_CODE_FIELDNAME = "break_reason_code";
    static final String LOGOUT_REASON_CODE_FIELDNAME = "logout_reason_code";
    // The campaign time fields in getRepFieldDef are computed only when a summary is grouped by
    // both this field and AGENT_FIELDNAME.
    public static final String CAMPAIGN_FIELDNAME = "calls_campaign";
    static final String CAMPAIGN_TYPE_FIELDNAME = "calls_campaign_type";
    static final String DISPOSITION_FIELDNAME = "calls_disposition";
    static final String DGROUP_A_FIELDNAME = "calls_disposition_group_a";
    static final String DGROUP_B_FIELDNAME = "calls_disposition_group_b";
    static final String DGROUP_C_FIELDNAME = "calls_disposition_group_c";
    static final String DISPOSITION_PATH_FIELDNAME = "calls_disposition_path";
    static final String CALLID_FIELDNAME = "calls_call_id";
    static final String CALL_SKILL_FIELDNAME = "calls_call_skill";
    static final String CALL_TYPE_FIELDNAME = "calls_call_type";
    static final String ANI_FIELDNAME = "calls_ani";
    static final String DNIS_FIELDNAME = "calls_dnis";
    static final String LOGIN_DURATION_FIELDNAME = "state_stats_login_duration";
    static final String LOGOUT_DURATION_FIELDNAME = "state_stats_logout_duration";
    static final String WAITING_DURATION_FIELDNAME = "state_stats_waiting_duration";
    static final String VIDEO_DURATION_FIELDNAME = "state_stats_video_duration";
    static final String NOT_READY_DURATION_FIELDNAME = "state_stats_not_ready_duration";
    static final String EVENT_TIME_FIELDNAME = "time_event_time";
    static final String WORKSHEETS_FIELDNAME = "worksheet_completed";
    static final String WORKSHEETS_PER_HOUR_FIELDNAME = "worksheets_per_hour";
    static final String VOICEMAILS_HANDLE_TIME_FIELDNAME = "voicemails_handle_time";
    static final String CALL_SURVEY_RESULT_FIELDNAME = "call_survey_result";
    // getRepFieldDef supplies the SQL for these four campaign time names. Only the login-time name
    // gets a field definition of its own in getStateStatisticsGroupFields.
    static final String CAMPAIGN_LOGIN_TIME = "campaign_login_time";
    public static final String CAMPAIGN_READY_TIME = "campaign_ready_time";
    public static final String CAMPAIGN_NOT_READY_TIME = "campaign_not_ready_time";
    public static final String CAMPAIGN_PAID_TIME = "campaign_paid_time";
    static final String HANDLE_TIME_FIELDNAME = "calls_stats_handle_time";
    static final String DIAL_TIME_FIELDNAME = "calls_stats_dial_time";
    static final String STATS_PREVIEW_TIME_FIELDNAME = "calls_stats_preview_time";
    static final String MANUAL_TIME_FIELDNAME = "agent_manual_duration";
    static final String PREVIEW_INTERRUPTED_BY_CALL_FIELDNAME = "calls_interrupt_call_count";
    static final String PREVIEW_INTERRUPTED_BY_VM_FIELDNAME = "calls_interrupt_vm_count";
    static final String PREVIEW_INTERRUPTED_FIELDNAME = "calls_interrupt_count";
    static final String CALLBACK_REGISTERED_FIELDNAME = "calls_stats_callback_registered";
    static final String CALLBACK_PROCESSING_FIELDNAME = "calls_stats_callback_processing";
    static final String CONSULT_INITIATED_FIELDNAME = "calls_consult_initiated";
    static final String AGENT_PART_ID = "agent_part.id";
    // Name of the hidden column that addIdColumn appends. It selects t.object3_id, and it is the
    // key that distinct column totals use so that each agent participant counts once.
    static final String AGENT_PARTICIPANT_FIELD = "agent_participant_id";
    // isDistinctSumField also lists this name explicitly. Its value comes from agent_details and
    // session, which every voicemail-state row of the same participant joins to.
    public static final String VM_IN_PROGRESS_DURATION = "state_stats_vm_in_progress_duration";

    // Talk-time expression built by ReportUtil from four agent_details durations. The talk-time,
    // short-call and long-call fields use it, and it forms the prefix of HANDLE_TIME_SQL.
    static final String TALK_TIME_SQL = ReportUtil.getTalkTimeSQL(
        "agent_details.talk_duration",
        "agent_details.hold_duration",
        "agent_details.park_duration",
        "agent_details.consult_duration");

    static final String MISSED_CALLS_RETURNED_FIELDNAME = "missed_calls_returned";

    // Handle time is the talk expression with the after-call-work duration appended as plain text.
    // getHandleTimeSQL uses it both as a null test and as the offset added to t.ts.
    static final String HANDLE_TIME_SQL =
        TALK_TIME_SQL +
        "+agent_details.acw_duration";

    // Literal SQL NULL. It is the else-branch of the IF expressions below, and getRepFieldDef also
    // uses it as the override for fields that cannot be computed in the current report kind.
    private static final String NULL_VALUE = "NULL";
    // The join keywords and AND are padded with spaces so they can be concatenated straight
    // between other SQL fragments.
    private static final String LEFT_JOIN = " LEFT JOIN ";
    private static final String RIGHT_JOIN = " RIGHT JOIN ";
    protected static final String AND = " AND ";
    // updateJoins joins user_cust on u.id=t.object_id, so this column carries the agent's user id.
    // Every agent attribute field selects it.
    private static final String OBJECT_ID_SQL = "t.object_id";
    // The meaning of this second reference column depends on the event type. Fields below read it
    // as a reason-code id (types 2 and 15), an availability bitmask (type 11), an audit list id
    // (type 1) or a remote participant id (types 20 and 27).
    private static final String OBJECT2_ID_SQL = "t.object2_id";
    private static final String START_DATE = "start_date";
    private static final String SESSION_ID_SQL = "session.id";
    private static final String EVENT_TYPE_SQL = "t.event_type";
    // A comma-separated list of event types, ready to drop into IN (...). The voicemail
    // handle-time and voicemail-in-progress fields both use it.
    private static final String VOICEMAIL_STATES = String.valueOf(23)
            + "," + 20
            + "," + 19
            + "," + 21;
    // Bitmask column on the agent participant. Flag fields test single bits of it through
    // createFlagIntSql or createFlagSql, or test raw masks with &.
    private static final String AGENT_FLAGS = "agent_part.flags";
    // Campaign foreign key on the agent participant. The campaign field, the campaign-type field
    // and the campaign-type condition all use it.
    private static final String CAMPAIGN_SQL = "agent_part.campaign_fk";
    // Built once, from bit 30 of the agent flags. The consults-answered field shows it as is, and
    // the consults-initiated field subtracts it from the consult count.
    private static final String CONSULT_ANSWERED_SQL = createFlagIntSql(AGENT_FLAGS, 30);

    // Returns a JOIN that repeats each audit row once for every interval number h.n its time span
    // needs. This lets one event contribute to each bucket it overlaps. It returns an empty string
    // for step 0, or for a width other than the four supported ones. In those cases alias h does
    // not exist, so the expressions from wrapTimeStamp must not be used.
    protected static String getIntervalTableSQL(long step, long now) {
        // Step 0 means the report is not grouped by any time bucket, so rows are not repeated.
        if (0 == step) {
            return "";
        }

        final StringBuilder buf = new StringBuilder(1000);
        boolean isDay = false;
        String intervalTableName;

        // Steps are in milliseconds: 86400000 is one day, 3600000 one hour, 1800000 half an hour
        // and 900000 a quarter hour. Each has its own pre-numbered interval table.
        if (step == 86400000L) {
            isDay = true;
            intervalTableName = "time_intervals_day";
        } else if (step == 3600000L) {
            intervalTableName = "time_intervals_hour";
        } else if (step == 1800000L) {
            intervalTableName = "time_intervals_half_hour";
        } else if (step == 900000L) {
            intervalTableName = "time_intervals_quarter_hour";
        } else {
            return "";
        }

        // The interval table's column n becomes the bucket offset that wrapTimeStamp adds to the
        // bucket holding t.ts.
        buf.append(" JOIN " + intervalTableName + " h ");
        buf.append(" ON ( ");
        if (isDay) {
            // An event still open (end_ts NULL) runs to now. The +1 covers an event that starts
            // late in a day. Example: a 30-hour event starting at 23:00 gives 108000000 div
            // 86400000 = 1, plus 1 = 2, so rows with n up to 2 join, covering the three local days
            // it touches.
            buf.append("h.n <= (COALESCE( t.end_ts, " + now + " ) - t.ts) div " + 86400000 + " + 1");
        } else {
            buf.append("h.n < COALESCE( t.end_ts, " + now + " ) - t.ts div (3600000*3600000)");
        }

        buf.append(") ");

        return buf.toString();
    }

    // Returns the narrowest bucket width, in milliseconds, among the time-typed group-by fields,
    // or 0 when none is time-typed. Example: grouping by a DATE field and a DATE_HALF_HOUR field
    // yields min(86400000, 1800000) = 1800000. Field types not listed leave the result unchanged.
    protected long getMinTimeGroupByInterval(ArrayList<String> groupByFields) {
        long minTime = 0;
        for (String groupFieldName : groupByFields) {
            try {
                RepFieldDefImpl field = findFieldByName(groupFieldName);
                switch (field.getType()) {
                    case DATE_QUARTER_HOUR:
                        // 0 means no width has been chosen yet, so the first time field always
                        // sets it. After that, only a narrower width replaces it.
                        if (minTime == 0 || minTime > 900000L) {
                            minTime = 900000L;
                        }
                        break;
                    case DATE_HALF_HOUR:
                        if (minTime == 0 || minTime > 1800000L) {
                            minTime = 1800000L;
                        }
                        break;
                    // Week, month, day-of-week and day-of-month groupings are all built from daily
                    // slices.
                    case DATE:
                    case DAY_OF_WEEK:
                    case DAY_OF_MONTH:
                    case WEEK:
                    case MONTH_OF_YEAR:
                        if (minTime == 0 || minTime > 86400000L) {
                            minTime = 86400000L;
                        }
                        break;
                    case DATE_HOUR:
                    case HOUR:
                    case HOUR_OF_DAY:
                        if (minTime == 0 || minTime > 3600000L) {
                            minTime = 3600000L;
                        }
                        break;
                    default:
                }
            } catch (Exception e) {
                // Any exception while resolving or reading a group field is logged, and that field
                // is ignored. The report still runs, with whatever width the other fields give.
                log.error("Exception " + e);
            }
        }
        return minTime;
    }

    // Bucket width chosen in prepare. 0 keeps each event whole. Any other value makes every start,
    // end and duration expression clip to the h.n-th bucket.
    protected long minTimeGroupByPeriod;
    // The report range bounds as SQL literal strings of epoch milliseconds. setupTimeRange fills
    // them, and getMainTableName embeds them as tr.start and tr.end.
    protected String startInterval;
    protected String endInterval;
    // Set at the start of prepare. It caps the range end, and it is the end assumed for open
    // events in the interval join.
    protected long now;

    // Reads the range from the timestamp condition. The end is one millisecond before what
    // getEndTimeStamp returns for value2, so the bound can be used inclusively. Either bound that
    // is still null falls back to "0". The end is then clamped to now, so an open state never
    // counts time that has not happened yet.
    protected void setupTimeRange() {
        WhereCondition timeCond = findWhereConditionByFieldName(TIMESTAMP_FIELDNAME);
        if (null != timeCond) {
            startInterval = timeCond.getValue1SQL();
            // value2 is cast to Long. A condition holding another number type fails here with
            // ClassCastException.
            endInterval = String.valueOf(getEndTimeStamp((Long)timeCond.value2) - 1);
        }

        if (null == startInterval) {
            startInterval = "0";
        }

        if (null == endInterval) {
            endInterval = "0";
        }

        // Example: the range ends at midnight tomorrow and it is now 10:00 today, so tr.end
        // becomes now and open states stop at 10:00.
        if (Long.parseLong(endInterval) > now) {
            endInterval = String.valueOf(now);
        }
    }

    // Main table without extra caller-supplied joins.
    @Override
    public String getMainTableName()
    {
        return getMainTableName(null);
    }

    // Builds the FROM clause: the audit table t, the optional interval multiplier, the range row
    // tr, then LEFT JOINs chosen through isFieldUsed and isGroupUsed. Join order matters because
    // later ON clauses reference earlier aliases. pstn_details needs remote_part. session,
    // agent_details, preview_details and survey need agent_part.
    @Override
    public String getMainTableName(final JoinConditionList joinList) {

        // The session join is needed by fields whose SQL reads session columns, such as call type,
        // create time, disposition or session id. The ring-time field is listed by name because it
        // reads session.cdr_call_type_fk.
        boolean isSessionTableUsed = isFieldUsed(DISPOSITION_FIELDNAME,
                                                 DGROUP_A_FIELDNAME,
                                                 DGROUP_B_FIELDNAME,
                                                 DGROUP_C_FIELDNAME,
                                                 DISPOSITION_PATH_FIELDNAME,
                                                 CALLID_FIELDNAME,
                                                 CALL_TYPE_FIELDNAME,
                                                 ANI_FIELDNAME,
                                                 DNIS_FIELDNAME,
                                                 STATS_PREVIEW_TIME_FIELDNAME,
                                                 WORKSHEETS_FIELDNAME,
                                                 MANUAL_TIME_FIELDNAME,
                                                 DIAL_TIME_FIELDNAME,
                                                 VOICEMAILS_HANDLE_TIME_FIELDNAME,
                                                 VM_IN_PROGRESS_DURATION,
                                                 "calls_stats_ring_time");

        // Every field in the CALLS_STATISTICS group, plus the listed fields, reads agent_details
        // columns.
        boolean isAgentDetailsTableUsed = isGroupUsed(RepFieldGroup.CALLS_STATISTICS)
                                          || isFieldUsed(
                                                      CALL_TYPE_FIELDNAME,
                                                      CALL_SKILL_FIELDNAME,
                                                      VOICEMAILS_HANDLE_TIME_FIELDNAME,
                                                      CONSULT_INITIATED_FIELDNAME,
                                                      VM_IN_PROGRESS_DURATION);

        // The ANI, DNIS, dial-time, manual-time and preview-time fields read pstn_details, which
        // is reached through remote_part.
        boolean isPstnDetailsTableUsed =
                isFieldUsed(ANI_FIELDNAME,
                            DNIS_FIELDNAME,
                            DIAL_TIME_FIELDNAME,
                            MANUAL_TIME_FIELDNAME,
                            STATS_PREVIEW_TIME_FIELDNAME);

        // The preview-time and preview-interruption fields read preview_details, which hangs off
        // the agent participant.
        boolean isPreviewDetailsTableUsed =
                isFieldUsed(STATS_PREVIEW_TIME_FIELDNAME,
                            PREVIEW_INTERRUPTED_BY_CALL_FIELDNAME,
                            PREVIEW_INTERRUPTED_BY_VM_FIELDNAME,
                            PREVIEW_INTERRUPTED_FIELDNAME);

        // remote_part is required whenever pstn_details is, because that join's ON clause reads
        // remote_part.id. The disposition and callback fields listed here also pull it in.
        boolean isRemotePartTableUsed = isPstnDetailsTableUsed || isFieldUsed(DISPOSITION_FIELDNAME, CALLBACK_REGISTERED_FIELDNAME, CALLBACK_PROCESSING_FIELDNAME);

        // Must run before the tr derived table is built below, because that table embeds
        // startInterval and endInterval.
        setupTimeRange();

        // tr is a one-row derived table, so every expression can refer to the range as tr.start
        // and tr.end. Example: startInterval "1000" and endInterval "4999" produce JOIN ( SELECT
        // 1000 start, 4999 end ) as tr.
        final StringBuilder result =
            new StringBuilder(context.getAuditTableName())
                .append(" t ")
                .append(getIntervalTableSQL(minTimeGroupByPeriod, now))
                .append(" JOIN ( SELECT " + startInterval + " start, " + endInterval + " end ) as tr ");

        // Restricting the join to event types 20 and 27 means object2_id is read as a participant
        // id only on those rows. On other rows the remote_part columns are NULL.
        if( isRemotePartTableUsed ) {
            result.append(LEFT_JOIN)
                  .append(context.getCDRParticipantTableName())
                  .append(" remote_part" )
                  .append(" ON t.object2_id = remote_part.id AND t.event_type IN (")
                  .append(20).append(",").append(27)
                .append(")");
        }

        // event types whose audit records reference an agent participant
        result
            .append(LEFT_JOIN)
            .append(context.getCDRParticipantTableName())
            .append(" agent_part ")
            .append(" ON t.object3_id = agent_part.id")
            .append(" AND t.event_type IN(")
            .append(StringUtils.join(new Integer[] {
                20,
                23,
                21,
                22,
                19,
                27
            }, ","))
            .append(")");

        // The join goes through agent_part, so rows without an agent participant get NULL session
        // columns instead of being dropped.
        if (isSessionTableUsed) {
            result.append(LEFT_JOIN)
                  .append(context.getCDRSessionTableName())
                  .append(" session")
                  .append(" ON agent_part.session_fk=session.id");
        }

        // One agent_details row can match several audit rows of the same participant.
        // isDistinctSumField and the distinct-sum logic exist to stop that row being totalled
        // repeatedly.
        if (isAgentDetailsTableUsed) {
            result.append(LEFT_JOIN)
                  .append(context.getCDRAgentTableName())
                  .append(" agent_details")
                  .append(" ON agent_part.id=agent_details.participant_fk");
        }

        if (isPstnDetailsTableUsed) {
            result.append(LEFT_JOIN)
                  .append(context.getCDRPSTNTableName())
                  .append(" pstn_details")
                  .append(" ON remote_part.id=pstn_details.participant_fk");
        }

        if (isPreviewDetailsTableUsed) {
            result.append(LEFT_JOIN)
                  .append(context.getCDRPreviewTableName())
                  .append(" preview_details")
                  .append(" ON agent_part.id=preview_details.participant_fk");
        }

        // Joined only for event type 1 rows, matching the list id in object2_id. A list id can
        // match several rows (the skill availability field concatenates them), so this join can
        // repeat an event row once per listed skill. That is why the skill logged-in field is
        // limited to grouped report kinds.
        if (isFieldUsed(SKILL_LOGGED_IN_FIELDNAME)) {
            result.append(LEFT_JOIN)
                    .append(context.getAuditListTableName())
                    .append(" audit_list")
                    .append(" ON t.object2_id=audit_list.list_id AND t.event_type=").append(1);
        }

        // The survey result is matched by the agent participant's session.
        if( isFieldUsed(CALL_SURVEY_RESULT_FIELDNAME) ) {
            result.append(LEFT_JOIN)
                  .append(context.getCallSurveyTableName())
                  .append(" survey")
                  .append(" ON agent_part.session_fk=survey.session_fk");
        }

        // Extra joins are appended last, after every alias they might reference has been declared.
        result.append(makeJoinList(joinList));

        return result.toString();
    }

    // Adds the user_cust join (alias u) to the inherited joinList whenever any agent attribute is
    // used. When isRightJoinForTable reports it, a RIGHT JOIN is used so user rows with no
    // matching audit rows are kept. Those rows have NULL t columns, which the record counter turns
    // into NULL.
    @Override
    protected void updateJoins()
    {
        final boolean isAgentUsed =
                isFieldUsed(AGENT_GROUP_FIELDNAME,
                            AGENT_FIELDNAME,
                            AGENT_EMAIL_FIELDNAME,
                            AGENT_EXTENSION_FIELDNAME,
                            AGENT_ID_FIELDNAME,
                            AGENT_VIDEO_ENABLED_FIELDNAME,
                            AGENT_FIRST_NAME_FIELDNAME,
                            AGENT_LAST_NAME_FIELDNAME,
                            AGENT_FULL_NAME_FIELDNAME,
                            AGENT_START_DATE_FIELDNAME,
                            AGENT_START_MONTH_FIELDNAME,
                            AGENT_START_YEAR_FIELDNAME);

        if (isAgentUsed)
        {
            joinList.add(
                (isRightJoinForTable("u") ? RIGHT_JOIN : LEFT_JOIN)
                + "user_cust u on u.id=t.object_id");
        }

        // The agent-group join is built on u.id. AGENT_GROUP_FIELDNAME is also in the isAgentUsed
        // list, so the u join it needs is always added first.
        if (isFieldUsed(AGENT_GROUP_FIELDNAME))
        {
            joinList.add(getAgentGroupJoinSql(AGENT_GROUP_FIELDNAME, "u.id", "ags").toString());
        }
    }

    // Builds the field list with step 0, meaning no bucket clipping, plus the criteria list.
    // prepare rebuilds fieldDefs later for the width the report actually groups by.
    public AgentDataSource(ReportContext context)
    {
        this.context = context;
        final String timeZone = context.getTimeZone().getID();
        fieldDefs = makeFieldList(0, timeZone);
        criteriaList = makeCriteriaList();
    }

    // Creates a temporary instance only to obtain the data source definition.
    public static RepDataSourceDefImpl getReportDataSourceDef(ReportContext context)
    {
        ReportDataSourceBase ds = new AgentDataSource(context);
        return ds.getDef();
    }

    public static final String NAME = "agent_ds";

    @Override
    public String getName()
    {
        return NAME;
    }

    @Override
    public DataSourceGroup[] getGroups()
    {
        return new DataSourceGroup[] {DataSourceGroup.AGENT};
    }

    // clone copies only the array, so callers cannot reorder or replace entries. The field
    // definition objects themselves are still shared.
    @Override
    public RepFieldDef[] getAllFields()
    {
        return fieldDefs.clone();
    }

    @Override
    public String getItemName()
    {
        return "record(s)";
    }

    // Earliest ts over the whole audit table, with no category, type or range filter.
    @Override
    public String getStartTimeStampQuery()
    {
        return "select min(ts) from " + context.getAuditTableName();
    }

    // Filter applied to every query. It keeps rows whose event_category cast is 2, whose event
    // type is a key of UserEventValue's map, and whose clipped start is not after their clipped
    // end. That last test drops events and bucket slices lying entirely outside the range. Example
    // (step 0): ts 500, end_ts 800, tr.start 1000: start = 1000, end = least(800, tr.end) = 800,
    // and 1000 <= 800 fails.
    protected String getHardcodedConditionsSQL(String tableAlias)
    {
        final String timeZone = context.getTimeZone().getID();
        // Both expressions depend on minTimeGroupByPeriod, so this must be called after prepare
        // has set it.
        final String START_TS_SQL = getStartTsSQL(minTimeGroupByPeriod, timeZone, tableAlias);
        final String END_TS_SQL = getEndTsSQL(minTimeGroupByPeriod, timeZone, tableAlias);

        final StringBuilder sql = new StringBuilder();
        sql.append("cast("+tableAlias+".event_category as unsigned) = ").append(2)
           .append(AND).append(START_TS_SQL);

            sql
                .append(" <= ")
                .append(END_TS_SQL)
                .append(AND + tableAlias + ".event_type in ( ")
                .append(mergeValuesWithSeparator(",", false, UserEventValue.getMap().keySet().toArray(new Long[0])))
                .append(")");

        return sql.toString();
    }

    // Uses the main audit alias t.
    @Override
    protected String getHardcodedConditionsSQL()
    {
        return getHardcodedConditionsSQL("t");
    }

    // Detail reports get t.id as a final sort key, so rows with equal sort values come out in a
    // repeatable order. Summary rows are grouped and have no single t.id, so their ordering is
    // returned unchanged.
    @Override
    protected String makeOrderByList(ArrayList<String> fields, ArrayList<SQLSelFieldInfo> selFields, boolean getAliasName) throws SQLException {
        String orderByList = super.makeOrderByList(fields, selFields, getAliasName);
        if( isSummary() ) {
            return orderByList;
        }

        StringBuilder res = new StringBuilder(orderByList);
        // A separating comma is added only when there are earlier sort keys. Otherwise the clause
        // is just t.id.
        if( res.length() > 0 ) {
            res.append(", ");
        }

        return res.append(" t.id ").toString();
    }

    // When the event time field is sorted, adds up to two tie-breakers taken from selected fields
    // that are not already sort keys. These are the millisecond part of the clipped start, when
    // the timestamp field is selected, and the event type lookup's idx, when the state field is
    // selected. Each tie-breaker follows the desc direction of the event time key.
    @Override
    protected String getAdditionalSortForField(String field,
            ArrayList<String> orderByFields,
            ArrayList<SQLSelFieldInfo> selFields,
            boolean desc)
    {
        StringBuilder buf = new StringBuilder();
        if( EVENT_TIME_FIELDNAME.equals(field) ) {
            boolean willNotBeOrderedByTimestamp = !orderByFields.contains(TIMESTAMP_FIELDNAME);
            boolean willNotBeOrderedByEventType = !orderByFields.contains(EVENT_TYPE_FIELDNAME);
            // Counts how many tie-breakers can still be added. Example: ordering by event time and
            // the timestamp field leaves 1, so only the event type key can be added.
            int countOfPossibleOrderingFileds = (willNotBeOrderedByTimestamp ? 1 : 0) +
                                                (willNotBeOrderedByEventType ? 1 : 0);

            for(SQLSelFieldInfo f : selFields) {
                // Stops scanning selected fields once every possible tie-breaker has been added.
                if( countOfPossibleOrderingFileds == 0) break;

                if( TIMESTAMP_FIELDNAME.equals(f.name) && willNotBeOrderedByTimestamp ) {
                    // MOD(...,1000) keeps the last three digits of the clipped start in
                    // milliseconds. Example: 1700000123456 gives 456.
                    buf.append(", MOD(" + getStartTsSQL(minTimeGroupByPeriod, context.getTimeZone().getID()) + ",1000)");
                    if( desc ) {
                        buf.append(" DESC ");
                    }

                    --countOfPossibleOrderingFileds;
                }
                else if( EVENT_TYPE_FIELDNAME.equals(f.name) && willNotBeOrderedByEventType ) {
                    // et is the lookup alias declared on the state field definition in
                    // getStateGroupFields.
                    buf.append(", ").append("et.idx");
                    if( desc ) {
                        buf.append(" DESC ");
                    }

                    --countOfPossibleOrderingFileds;
                }

            }
        }

        return buf.toString();
    }

    // Uses the main audit alias t.
    private static String wrapTimeStamp(long step, boolean isEnd, String timeZone) {
        return wrapTimeStamp(step, isEnd, timeZone, "t");
    }

    // Returns SQL for the start (isEnd false) or end of the bucket that sits h.n buckets after the
    // one holding table.ts. The day case goes through the local date in timeZone and converts back
    // to the server zone in milliseconds, so buckets follow local midnights even on days that are
    // not 24 hours long.
    private static String wrapTimeStamp(long step, boolean isEnd, String timeZone, String table) {
        // Example: an event on local date D in the row with h.n = 1 starts at midnight of D+1 and
        // ends at midnight of D+2, in timeZone.
        if (step == 86400000L) {
            String offset = (isEnd ? "h.n + 1" : "h.n");
            String tsDayStart =  "date( convert_tz(from_unixtime(" + table + ".ts div 1000),'SYSTEM','" + timeZone + "'))";
            String tsDayAdded = "date_add(" + tsDayStart + ", INTERVAL " + offset + " DAY )";
            return "(unix_timestamp(convert_tz(" + tsDayAdded + ", '" + timeZone + "', 'SYSTEM'))*1000)";
        } else {
            // Sub-day steps floor ts to a multiple of step, then add the offset text (h.n for the
            // start, h.n plus step for the end). Example with an hour step: ts 7250000 div 3600000
            // = 2, times 3600000 gives 7200000 before the offset.
            String offset = (isEnd ? "h.n + "+ step : "h.n");
            return "((" + table + ".ts div " + step + ") * " +  step + "+" + offset+")";
        }
    }

    // Uses the main audit alias t.
    protected static String getStartTsSQL(long step, String timeZone) {
        return getStartTsSQL(step, timeZone, "t");
    }

    // Clipped start: the event ts combined with tr.start through createGreatestSql, and, when
    // stepping, also with the bucket start. Example (step 0): ts 900 with tr.start 1000 gives
    // 1000, so time before the range is not counted.
    protected static String getStartTsSQL(long step, String timeZone, String table) {
        if (step == 0) {
            return createGreatestSql(table+".ts", "tr.start");
        } else {
            return createGreatestSql(wrapTimeStamp(step, false, timeZone),table+".ts", "tr.start");
        }

    }

    // Uses the main audit alias t.
    protected static String getEndTsSQL(long step, String timeZone) {
        return getEndTsSQL(step, timeZone, "t");
    }

    // Uses the row's own end_ts as the event end.
    protected static String getEndTsSQL(long step, String timeZone, String table) {
        return getEndTsSQL(step, timeZone, table, table + ".end_ts");
    }

    // Clipped end: the least of endTs and tr.end, with the bucket end added when stepping. A NULL
    // endTs falls back to ts for event type 2, which gives a zero-length row, and to tr.end for
    // every other type, so an open state runs to the range end. Callers pass t.ts plus a duration
    // as endTs to clip call lengths the same way.
    private static String getEndTsSQL(long step, String timeZone, String table, String endTs) {
        if (step == 0) {
            // Example (step 0): an open type 11 row with tr.end 5000 ends at least(COALESCE(NULL,
            // 5000), 5000) = 5000.
            return new StringBuilder().append("least(COALESCE(").append(endTs).append(", IF( ")
            .append(table).append(".event_type=").append(2)
            .append(", ").append(table).append(".ts, tr.end)), tr.end)").toString();
        } else {
            return new StringBuilder().append("least(").append(wrapTimeStamp(step, true, timeZone))
            .append(", COALESCE(").append(endTs).append(", IF(").append(table)
            .append(".event_type=").append(2).append(",").append(table).append(".ts, tr.end)), tr.end)").toString();
        }
    }

    // End rule for event type 2 durations. With step 0 it is the normal rule. When stepping, the
    // fallback for an open type 2 row whose t.ts is after tr.start is tr.end, and otherwise the
    // row's own ts.
    private static String getLogoutEndTsSQL(long step, String timeZone, String table, String endTs) {
        if (step == 0) {
            return getEndTsSQL(step, timeZone, table, endTs);
        } else {
            return new StringBuilder().append("least(").append(wrapTimeStamp(step, true, timeZone))
            .append(", COALESCE(").append(endTs).append(", IF(").append(table).append(".event_type=")
            .append(2).append(" and t.ts>tr.start")
            .append(", tr.end, ").append(table).append(".ts)), tr.end)").toString();
        }
    }

    // Uses the main audit alias t.
    protected static String getStateDurationSQL(long step, long stateId, String timeZone) {
        return getStateDurationSQL(step, stateId, timeZone, "t");
    }

    // Duration of a single state: clipped end minus clipped start on rows of stateId, and NULL on
    // every other row, so SUM over mixed rows adds only that state.
    private static String getStateDurationSQL(long step, long stateId, String timeZone, String table) {
        final String startTsSQL = getStartTsSQL(step, timeZone, table);
        // State 2 is the only state that uses the type 2 end rule from getLogoutEndTsSQL.
        final String endTsSQL = (stateId == 2L ? getLogoutEndTsSQL(step, timeZone, table, table+".end_ts") : getEndTsSQL(step, timeZone, table));

        // Example: table t and stateId 11 give IF(t.event_type=11,<end>-<start>, NULL).
        return String.format("IF(%1$s.event_type=%2$d,%3$s-%4$s, NULL)", table, stateId, endTsSQL, startTsSQL);
    }

    // Same as getStateDurationSQL, but matches a comma-separated list of states and always uses
    // the normal end rule.
    private static String getStatesDurationSQL(long step, String stateIds, String timeZone, String table) {
        final String startTsSQL = getStartTsSQL(step, timeZone, table);
        final String endTsSQL = (getEndTsSQL(step, timeZone, table));

        return String.format("IF(%1$s.event_type in (%2$s),%3$s-%4$s, NULL)", table, stateIds, endTsSQL, startTsSQL);
    }

    // For type 20 rows with a non-null handle expression, the end is t.ts plus the handle
    // duration, clipped like any other end. Results below zero become 0. Example (step 0): ts
    // 1000, handle 300, tr.start 1200: end least(1300, tr.end) = 1300, start 1200, result 100.
    private static String getHandleTimeSQL(long step, String timeZone) {
        return String.format("IF(event_type=%1$d AND %2$s IS NOT NULL, greatest(%3$s-%4$s, 0), NULL)",
                20, HANDLE_TIME_SQL, getEndTsSQL(step, timeZone, "t", "t.ts + " + HANDLE_TIME_SQL),
                getStartTsSQL(step, timeZone, "t"));
    }

    // In summaries, a PERCENT_COLUMNS_RELATION field becomes a ratio: this field's sum, made
    // distinct per agent participant, divided by the related field's sum, under the field's alias.
    // The copy f is reconfigured, so the field passed in is not set to SUM.
    @Override
    protected String getFieldSQL(final RepFieldDefImpl field)
    {
        // Runs before the branch, so the field passed in may already have had its aggregate
        // switched to a distinct variant.
        setDistinctAggregation(field);

        if (isSummary() && field.getAggregate() == TotalRowFunction.PERCENT_COLUMNS_RELATION)
        {
            RepFieldDefImpl f = new RepFieldDefImpl(field);
            return   getFieldSQLNoAlias( f.setAggregate(TotalRowFunction.SUM).setDistinctSumField(getIdColumnSql("agent_part.id")) )
                   + "/" +
                     getFieldSQLNoAlias( f.getPercentColumnRelationFieldDef().setAggregate(TotalRowFunction.SUM))
                   + " as "+ f.getAlias();
        }
        else
        {
            return super.getFieldSQL(field);
        }
    }

    // Applies the same distinct-aggregate switch before the superclass renders the expression.
    @Override
    protected String getFieldSQLNoAlias(RepFieldDefImpl field)
    {
        setDistinctAggregation(field);
        return super.getFieldSQLNoAlias(field);
    }

    // In summaries, distinct-sum fields have SUM, AVG and COUNT replaced by distinct variants
    // keyed on the encoded agent participant id. Several audit rows (each state of a participant,
    // and each time slice) join the same agent_details row, so a plain sum would count that row
    // once per audit row. Other aggregates are left unchanged.
    private void setDistinctAggregation(RepFieldDefImpl field)
    {
        if (isSummary() && isDistinctSumField(field))
        {
            if (field.getAggregate() == TotalRowFunction.SUM)
            {
                field.setAggregate(TotalRowFunction.DISTINCT_SUM);
                field.setDistinctSumField(getIdColumnSql("agent_part.id"));
            }
            else if (field.getAggregate() == TotalRowFunction.AVG)
            {
                field.setAggregate(TotalRowFunction.DISTINCT_SUM_AVG);
                field.setDistinctSumField(getIdColumnSql("agent_part.id"));
            }
            else if (field.getAggregate() == TotalRowFunction.COUNT)
            {
                field.setAggregate(TotalRowFunction.DISTINCT_SUM_COUNT);
                field.setDistinctSumField(getIdColumnSql("agent_part.id"));
            }
            return;
        }
    }

    // Rearranges the participant id arithmetically: (id mod 100000000000000)*10 plus id div
    // 100000000000000. Examples: id 42 gives 420, and id 100000000000005 gives 5*10+1 = 51.
    private static String getIdColumnSql(String participantId)
    {
        String bdcId = "100000000000000";
        return "(("+participantId+"%"+bdcId+")*10 + "+participantId+" div "+bdcId+")";
    }

    // The participant id column is added after the superclass's hidden columns.
    @Override
    protected void addHiddenColumns(ArrayList<RepFieldDefImpl> selFields) throws SQLException {
        super.addHiddenColumns(selFields);
        addIdColumn(selFields);
    }

    // For reports without aggregates, rewrites the column-total functions of distinct-sum fields
    // to distinct variants keyed on the hidden participant column. It then appends that hidden
    // column once, if any field needs it. Each function list is changed in place and set back on
    // its field.
    private void addIdColumn(ArrayList<RepFieldDefImpl> fields)
    {
        // When hasAggregates reports aggregates, getFieldSQL and setDistinctAggregation handle
        // distinctness instead.
        if (hasAggregates(fields)) return;

        boolean needDistinctSum = false;
        for (RepFieldDefImpl f : fields) {
            List<TotalRowFunction> functions = f.getColumnTotalFunctions();
            // indexOf returns -1 when a function is absent, which skips its rewrite. Only the
            // first occurrence of each function is replaced.
            int sumFunctionIndex = functions.indexOf(TotalRowFunction.SUM);
            int avgFunctionIndex = functions.indexOf(TotalRowFunction.AVG);
            int cntFunctionIndex = functions.indexOf(TotalRowFunction.COUNT);
            if (isDistinctSumField(f)) {

                if (sumFunctionIndex != -1)
                {
                    functions.set(sumFunctionIndex, TotalRowFunction.DISTINCT_SUM);
                    f.setColumnTotalFunctions(functions);
                    f.setDistinctSumField(AGENT_PARTICIPANT_FIELD);
                    needDistinctSum = true;
                }
                if (avgFunctionIndex != -1)
                {
                    functions.set(avgFunctionIndex, TotalRowFunction.DISTINCT_SUM_AVG);
                    f.setColumnTotalFunctions(functions);
                    f.setDistinctSumField(AGENT_PARTICIPANT_FIELD);
                    needDistinctSum = true;
                }
                if (cntFunctionIndex != -1)
                {
                    functions.set(cntFunctionIndex, TotalRowFunction.DISTINCT_SUM_COUNT);
                    f.setColumnTotalFunctions(functions);
                    f.setDistinctSumField(AGENT_PARTICIPANT_FIELD);
                    needDistinctSum = true;
                }

                // Percent-of-column totals divide two sums, so both this field and its related
                // field are keyed on the participant column.
                if (functions.contains(TotalRowFunction.PERCENT_COLUMNS_RELATION))
                {
                    if (null != f.getPercentColumnRelationFieldDef())
                    {
                        f.getPercentColumnRelationFieldDef().setDistinctSumField(AGENT_PARTICIPANT_FIELD);
                    }
                    f.setDistinctSumField(AGENT_PARTICIPANT_FIELD);
                    needDistinctSum = true;
                }

            }
        }

        // No field needed a distinct total, so no hidden column is added.
        if( !needDistinctSum ) {
            return;
        }

        // Hidden LONG column selecting t.object3_id, the audit row's agent participant reference,
        // under the name the distinct totals above point to.
        final RepFieldDefImpl agentPartIdField =
                new RepFieldDefImpl(
                        RepFieldGroup.AGENT,
                        AGENT_PARTICIPANT_FIELD,
                        "t.object3_id",
                        RepFieldType.LONG,
                        "",
                        "");

        agentPartIdField.setVisible(false);

        fields.add(agentPartIdField);
    }

    // Adjusts field definitions per report. Threshold fields carry a MessageFormat placeholder,
    // {0,number,#}, that is filled from getConditionParameter, using the domain default and the
    // named criterion. The "#" pattern prints plain integers, so 1500 becomes "1500" and not
    // "1,500". Example: a 30 threshold turns the short-call test into "... <= 30".
    @Override
    protected RepFieldDefImpl getRepFieldDef(final RepFieldDefImpl item)
    {
        final String itemName = item.getName();

        // Every threshold branch returns through dBFieldOverride with the formatted SQL. The
        // item's own definition text is left as the template.
        if( "calls_stats_short_calls_fieldname".equals(itemName) ) {
            return
                dBFieldOverride(
                        item,
                        MessageFormat.format(item.getDBField(),
                        getConditionParameter(context.getShortCallDuration(), "calls_stats_short_calls")));
        }

        if( "calls_stats_long_calls_fieldname".equals(itemName) ) {
            return
                dBFieldOverride(
                        item,
                        MessageFormat.format(item.getDBField(),
                        getConditionParameter(context.getLongCallDuration(), "calls_stats_long_calls")));
        }

        if( "calls_stats_long_parks_fieldname".equals(itemName) ) {
            return
                dBFieldOverride(
                        item,
                        MessageFormat.format(item.getDBField(),
                        getConditionParameter(context.getLongParkDuration(), "calls_stats_long_parks")));
        }

        if( "calls_stats_long_holds_fieldname".equals(itemName) ) {
            return
                dBFieldOverride(item,
                    MessageFormat.format(item.getDBField(),
                    getConditionParameter(context.getLongHoldDuration(), "calls_stats_long_holds")));
        }

        if( "calls_stats_long_acw_fieldname".equals(itemName) ) {
            return
                dBFieldOverride(
                        item,
                        MessageFormat.format(
                                item.getDBField(),
                                getConditionParameter(context.getLongACWDuration(), "calls_stats_long_acw")));
        }

        if( "calls_stats_short_acw_fieldname".equals(itemName) ) {
            return
                dBFieldOverride(
                        item,
                        MessageFormat.format(
                                item.getDBField(),
                                getConditionParameter(context.getShortACWDuration(), "calls_stats_short_acw")));
        }

        // In non-summary reports, worksheets per hour is rebuilt per row as the worksheet count
        // times 3600000, divided by the agent's total login time over the whole range. That total
        // comes from a correlated subquery t2 on the same object_id. Example: 6 worksheets against
        // 7200000 ms of login gives 6*3600000/7200000 = 3.
        if( WORKSHEETS_PER_HOUR_FIELDNAME.equals(itemName) && !isSummary() ) {
            final String timeZone = context.getTimeZone().getID();
            final WhereCondition timeCond = findWhereConditionByFieldName(TIMESTAMP_FIELDNAME);
            // Without a time condition there is no range for the login subquery, so the field is
            // NULL.
            if( null == timeCond ) {
                return dBFieldOverride(item, NULL_VALUE);
            }

            // value1 is cast to Number. Open login events are included when now is past the range
            // start.
            item.setFormula("["+WORKSHEETS_FIELDNAME+"]*" + 3600000 +"/"+
                "(select sum(" + getStateDurationSQL(minTimeGroupByPeriod, 1L, timeZone, "t2")+")" +
                 " from " + context.getAuditTableName() + " t2 where t2.object_id = t." +  "object_id and " +
                 getTimeRangeCondition(
                    timeCond.value1.toString(),
                    timeCond.value2.toString(),
                    "t2",
                    now > ((Number) timeCond.value1).longValue()) + ")");
                 return item;
        } else if( AGENT_AVAILABILITY_FIELDNAME.equals( itemName ) ||
                   AGENT_OCCUPANCY_FIELDNAME.equals( itemName ) ||
                   AGENT_UTILIZATION_FIELDNAME.equals( itemName) ) {
            // The formulas of these fields are built on sum() over grouped rows, so in detail rows
            // the formula is removed and the value is NULL.
            if ( isSummary() ) {
                return item;
            } else {
                item.setFormula(null);
                return dBFieldOverride(item, NULL_VALUE);
            }
        } else if( ReportUtil.in(
                    itemName,
                    new String[] { CAMPAIGN_READY_TIME,
                                   CAMPAIGN_NOT_READY_TIME,
                                   CAMPAIGN_PAID_TIME,
                                   CAMPAIGN_LOGIN_TIME }) ) {
            // Campaign times are computed only in summaries grouped by both campaign and agent.
            // The agent's total state time across all campaigns is multiplied by this campaign's
            // handle time and divided by the agent's total handle time in the range. Example: 3600
            // s ready, with 600 s of a 1200 s handle total, gives 1800 s.
            if( isSummary() && isGroupedByField(CAMPAIGN_FIELDNAME) && isGroupedByField(AGENT_FIELDNAME) ) {
                final String timeZone = context.getTimeZone().getID();
                String itemSql = null;
                // Ready, not-ready and login map to state durations 11, 15 and 1 over the
                // correlated alias tl. Paid time reuses the paid-time template.
                if( itemName.equals(CAMPAIGN_READY_TIME) ) {
                    itemSql = getStateDurationSQL(minTimeGroupByPeriod, 11L, timeZone, "tl");
                } else if( itemName.equals(CAMPAIGN_NOT_READY_TIME) ) {
                    itemSql = getStateDurationSQL(minTimeGroupByPeriod, 15L, timeZone, "tl");
                } else if( itemName.equals(CAMPAIGN_LOGIN_TIME) ) {
                    itemSql = getStateDurationSQL(minTimeGroupByPeriod, 1L, timeZone, "tl");
                } else if( itemName.equals(CAMPAIGN_PAID_TIME) ) {
                    itemSql = ReportUtil.format(getAgentPaidTimeSQL("tl"), ImmutableMap.of(
                                  "start_ts_sql", getStartTsSQL(minTimeGroupByPeriod, timeZone),
                                  "end_ts_sql", getEndTsSQL(minTimeGroupByPeriod, timeZone)));
                }

                // Sums the agent's state time over all tl rows passing the fixed filter, then
                // rounds to whole seconds. Example: 1234567 ms becomes ((1234567+500) div
                // 1000)*1000 = 1235000.
                final String argument = "(SELECT ((sum("+itemSql+")+500) div 1000)*1000 FROM " + context.getAuditTableName() + " tl WHERE (" +
                         getHardcodedConditionsSQL("tl") + ") AND tl.object_id = t.object_id)";

                // This campaign's handle time in the current group, using step 0 so calls are not
                // sliced, made distinct per agent participant.
                final String campaignHandleTime = TotalRowFunction.DISTINCT_SUM.getSQL(RepFieldDefImpl.getRoundedTimeStamp(getHandleTimeSQL(0, timeZone)), getIdColumnSql("agent_part.id"));
                final WhereCondition timeCond = findWhereConditionByFieldName(TIMESTAMP_FIELDNAME);

                if( null == timeCond ) {
                    return dBFieldOverride(item, NULL_VALUE);
                }

                // The agent's total handle time: five durations summed from the agent detail table
                // for calls whose start_time lies between the raw range values, made distinct per
                // participant_fk.
                String handleTimeSql = RepFieldDefImpl.getRoundedTimeStamp("talk_duration+hold_duration+park_duration+consult_duration+acw_duration");
                String distinctSumSql = TotalRowFunction.DISTINCT_SUM.getSQL(handleTimeSql, getIdColumnSql("participant_fk"));
                final String handleTime = "(select "+distinctSumSql+" from " + context.getCDRAgentTableName() +
                                          " a " + " where a.user_fk=t.object_id "+
                                          " and a.start_time between "+timeCond.value1+
                                          " AND "+timeCond.value2 + ")";

                // The same SQL is set as both the formula and the database field.
                final String sql  =  argument + "*" + campaignHandleTime + "/" + handleTime;
                item.setFormula(sql);

                return dBFieldOverride(item, sql);
            } else {
                return dBFieldOverride(item, NULL_VALUE);
            }
        } else {
            return item;
        }
    }

    // Returns a template with the audit alias filled in and %(end_ts_sql) and %(start_ts_sql) left
    // for the caller to fill, as getRepFieldDef does. States 15 and 2 count as paid when their
    // reason code's paid_time is 1. Other states, outside the listed ones, count when their event
    // type's default_paid_time is 1. Everything else is NULL.
    public static String getAgentPaidTimeSQL(String auditAlias)
    {

        return ReportUtil.format("IF( (%(auditAlias).event_type=15 OR " +
                "%(auditAlias).event_type=2)  AND (select paid_time from reason_code " +
                "where id=%(auditAlias).object2_id) = 1, " +
                "%(end_ts_sql)-%(start_ts_sql)," +
                "IF((select default_paid_time from event_type " +
                "where %(auditAlias).event_type=id and %(auditAlias).event_type " +
                "not in (1,2,15,25,26)) = 1, %(end_ts_sql)-%(start_ts_sql), NULL ) )",
                ImmutableMap.of("auditAlias", auditAlias));
    }

    // Always tests alias t. The leading space lets it follow other text directly.
    private static String createEventTypeEqualsSql(int value)
    {
        return " t.event_type="+value;
    }

    // Copies the criteria list. Each threshold criterion is replaced by a copy whose current value
    // is the domain default from context, so the shared definitions are not changed. All other
    // criteria are passed through as the same objects.
    private List<ReportCriteria> getAvailableCriteria(List<ReportCriteria> criteriaToFilter)
    {
        ArrayList<ReportCriteria> result = new ArrayList<ReportCriteria>(criteriaToFilter.size());

        for (ReportCriteria criteria : criteriaToFilter)
        {
            final String criteriaFieldName = criteria.getFieldName();

            if ("calls_stats_short_calls".equals(criteriaFieldName))
            {
                // The copy constructor keeps the definition, and only the copy receives the
                // current value.
                criteria = new ReportCriteria(criteria);
                criteria.setCurrentValue(context.getShortCallDuration());
            }
            else if ("calls_stats_long_calls".equals(criteriaFieldName))
            {
                criteria = new ReportCriteria(criteria);
                criteria.setCurrentValue(context.getLongCallDuration());
            }
            else if ("calls_stats_long_parks".equals(criteriaFieldName))
            {
                criteria = new ReportCriteria(criteria);
                criteria.setCurrentValue(context.getLongParkDuration());
            }
            else if ("calls_stats_long_holds".equals(criteriaFieldName))
            {
                criteria = new ReportCriteria(criteria);
                criteria.setCurrentValue(context.getLongHoldDuration());
            }
            else if ("calls_stats_long_acw".equals(criteriaFieldName))
            {
                criteria = new ReportCriteria(criteria);
                criteria.setCurrentValue(context.getLongACWDuration());
            }
            else if ("calls_stats_short_acw".equals(criteriaFieldName))
            {
                criteria = new ReportCriteria(criteria);
                criteria.setCurrentValue(context.getShortACWDuration());
            }

            result.add(criteria);
        }

        return result;
    }

    // Applies the default threshold values to this instance's criteria.
    @Override
    public List<ReportCriteria> getAvailableCriteria()
    {
        return getAvailableCriteria(criteriaList);
    }

    // Every time field except the end-time field uses the clipped start SQL. When rows are sliced,
    // each slice therefore reports its own bucket start. The RepFieldType chosen for each field is
    // also what getMinTimeGroupByInterval reads to pick the bucket width.
    @Override
    protected List<RepFieldDefImpl> getTimeGroupFields(final String startTsSql, final String endTsSql) {
        final List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();

        list.add(new RepFieldDefImpl(
                RepFieldGroup.TIME,
                "time_event_day",
                startTsSql,
                RepFieldType.DATE,
                "DATE",
                "Day when event has occured"));
        list.add(new RepFieldDefImpl(
                RepFieldGroup.TIME,
                "time_event_time",
                startTsSql,
                RepFieldType.TIME,
                "TIME",
                "Time when event has occured"));
        list.add(new RepFieldDefImpl(
                RepFieldGroup.TIME,
                "time_event_hour_of_day00",
                startTsSql,
                RepFieldType.HOUR,
                "HOUR",
                "Hour when event has occured"));
        list.add(new RepFieldDefImpl(
                RepFieldGroup.TIME,
                "time_event_hour_of_day",
                startTsSql,
                RepFieldType.HOUR_OF_DAY,
                "HOUR OF DAY",
                "Hour of day when event has occured"));
        list.add(new RepFieldDefImpl(
                RepFieldGroup.TIME,
                "time_event_hour",
                startTsSql,
                RepFieldType.DATE_HOUR,
                "DATE AND HOUR",
                "Date and hour when event has occured").allowWordWrap(false));
        // Also the time criterion's field. getConditionSQL rejects it unless its type is DATETIME.
        list.add(new RepFieldDefImpl(
                RepFieldGroup.TIME,
                TIMESTAMP_FIELDNAME,
                startTsSql,
                RepFieldType.DATETIME,
                "TIMESTAMP",
                "Date and time when event has occured").allowWordWrap(false));
        list.add(new RepFieldDefImpl(
                RepFieldGroup.TIME,
                "time_event_timestamp_ms",
                startTsSql,
                RepFieldType.DATETIME_MS,
                "TIMESTAMP MILLISECOND",
                "Date and time when event has occured").allowWordWrap(false));
        // The only time field built on the clipped end, so it never passes tr.end or the end of
        // its bucket.
        list.add(new RepFieldDefImpl(
                RepFieldGroup.TIME,
                "time_event_end_time_ms",
                endTsSql,
                RepFieldType.DATETIME_MS,
                "END TIME MILLISECOND",
                "Date and time when event has finished").allowWordWrap(false));
        list.add(new RepFieldDefImpl(
                RepFieldGroup.TIME,
                "time_event_day_of_month",
                startTsSql,
                RepFieldType.DAY_OF_MONTH,
                "DAY OF MONTH",
                "Day of month when event has occured"));
        list.add(new RepFieldDefImpl(
                RepFieldGroup.TIME,
                "time_event_day_of_week",
                startTsSql,
                RepFieldType.DAY_OF_WEEK,
                "DAY OF WEEK",
                "Day of week when event has occured"));
        list.add(new RepFieldDefImpl(
                RepFieldGroup.TIME,
                "time_event_month",
                startTsSql,
                RepFieldType.MONTH_OF_YEAR,
                "MONTH",
                "Month when event has occured"));
        list.add(new RepFieldDefImpl(
                RepFieldGroup.TIME,
                "time_event_half_hour",
                startTsSql,
                RepFieldType.DATE_HALF_HOUR,
                "HALF HOUR",
                "Half hour when event has occured"));
        list.add(new RepFieldDefImpl(
                RepFieldGroup.TIME,
                "time_event_quarter_hour",
                startTsSql,
                RepFieldType.DATE_QUARTER_HOUR,
                "QUARTER HOUR",
                "Quarter hour when event has occured"));
        list.add(new RepFieldDefImpl(
                RepFieldGroup.TIME,
                "time_event_year",
                startTsSql,
                RepFieldType.YEAR,
                "YEAR",
                "Year when event has occured"));
        return list;
    }

    // Agent attribute fields. Most select t.object_id and name a lookup (table, display column,
    // key column, alias u) that matches the u join in updateJoins. All except the video flag group
    // under the agent field.
    protected List<RepFieldDefImpl> getAgentGroupFields()
    {
        final List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
        // The agent field is its own base grouping field, and the other agent attributes point to
        // it.
        list.add(
                new RepFieldDefImpl(RepFieldGroup.AGENT,
                                     AGENT_FIELDNAME,
                                     OBJECT_ID_SQL,
                                     RepFieldType.AGENT,
                                     "AGENT",
                                     "user_cust",
                                     "name",
                                     "id",
                                     "u").setBaseGroupingFieldName(AGENT_FIELDNAME));
        // Reads ags.agent_group_fk from the join that updateJoins adds when this field is used.
        // Its display lookup uses alias ag.
        list.add(
                new RepFieldDefImpl(RepFieldGroup.AGENT,
                                     AGENT_GROUP_FIELDNAME,
                                     "ags.agent_group_fk",
                                     RepFieldType.AGENT_GROUP,
                                     "AGENT GROUP",
                                     "agent_group",
                                     "name",
                                     "id",
                                     "ag").setBaseGroupingFieldName(AGENT_FIELDNAME));
        list.add(
                new RepFieldDefImpl(RepFieldGroup.AGENT,
                                     AGENT_EMAIL_FIELDNAME,
                                     OBJECT_ID_SQL,
                                     RepFieldType.EMAIL,
                                     "AGENT EMAIL",
                                     "user_cust",
                                     "email",
                                     "id",
                                     "u").setBaseGroupingFieldName(AGENT_FIELDNAME));
        list.add(
                new RepFieldDefImpl(RepFieldGroup.AGENT,
                                     AGENT_EXTENSION_FIELDNAME,
                                     OBJECT_ID_SQL,
                                     RepFieldType.STRING,
                                     "EXTENSION",
                                     "user_cust",
                                     "extension",
                                     "id",
                                     "u").setBaseGroupingFieldName(AGENT_FIELDNAME));
        // Raw agent id with COUNT as its total. Actions are limited to select, order and
        // condition, and aggregates to those without arithmetic.
        list.add(
                new RepFieldDefImpl(RepFieldGroup.AGENT,
                                     AGENT_ID_FIELDNAME,
                                     OBJECT_ID_SQL,
                                     RepFieldType.LONG,
                                     "AGENT ID")
                .setBaseGroupingFieldName(AGENT_FIELDNAME)
                .setTotalRowFunction(TotalRowFunction.COUNT)
                .setAllowedActions(FieldAction.SEL_ORDER_CONDITION)
                .setAllowedAggregates(RepFieldDefImpl.aggregatesNoArithmetics));
        // 1 only when the context's video agent count is positive and the user's video_flags is
        // positive. The count is embedded as a literal when the field list is built.
        list.add(
                new RepFieldDefImpl(RepFieldGroup.AGENT,
                                     AGENT_VIDEO_ENABLED_FIELDNAME,
                                     OBJECT_ID_SQL,
                                     RepFieldType.FLAG,
                                     "ENABLED FOR VIDEO",
                                     "user_cust",
                                     "(select if("+context.getVideoAgentsNumber()+">0 and video_flags>0, 1, 0)"+
                                        " from scc_user_settings scc_us where scc_us.id=u.scc_user_settings_fk)",
                                     "id",
                                     "u"));
        // Empty names become NULL, so they group and sort with missing names and not as a separate
        // blank value.
        list.add(
                new RepFieldDefImpl(RepFieldGroup.AGENT,
                                     AGENT_FIRST_NAME_FIELDNAME,
                                     OBJECT_ID_SQL,
                                     RepFieldType.STRING,
                                     "AGENT FIRST NAME",
                                     "user_cust",
                                     "IF(char_length(u.first_name)>0,u.first_name,NULL)",
                                     "id",
                                     "u").setBaseGroupingFieldName(AGENT_FIELDNAME));
        list.add(
                new RepFieldDefImpl(RepFieldGroup.AGENT,
                                     AGENT_LAST_NAME_FIELDNAME,
                                     OBJECT_ID_SQL,
                                     RepFieldType.STRING,
                                     "AGENT LAST NAME",
                                     "user_cust",
                                     "IF(char_length(u.last_name)>0,u.last_name,NULL)",
                                     "id",
                                     "u").setBaseGroupingFieldName(AGENT_FIELDNAME));
        list.add(
                new RepFieldDefImpl(RepFieldGroup.AGENT,
                                     AGENT_FULL_NAME_FIELDNAME,
                                     OBJECT_ID_SQL,
                                     RepFieldType.STRING,
                                     "AGENT NAME",
                                     "user_cust",
                                     "IF(char_length(u.full_name)>0,u.full_name,NULL)",
                                     "id",
                                     "u").setBaseGroupingFieldName(AGENT_FIELDNAME));
        list.add(
                new RepFieldDefImpl(RepFieldGroup.AGENT,
                                     AGENT_START_DATE_FIELDNAME,
                                     OBJECT_ID_SQL,
                                     RepFieldType.DATE,
                                     "AGENT START DATE",
                                     "user_cust",
                                     START_DATE,
                                     "id",
                                     "u").setBaseGroupingFieldName(AGENT_FIELDNAME));
        list.add(
                new RepFieldDefImpl(RepFieldGroup.AGENT,
                                     AGENT_START_MONTH_FIELDNAME,
                                     OBJECT_ID_SQL,
                                     RepFieldType.MONTH_OF_YEAR,
                                     "AGENT START MONTH",
                                     "user_cust",
                                     START_DATE,
                                     "id",
                                     "u").setBaseGroupingFieldName(AGENT_FIELDNAME));
        list.add(
                new RepFieldDefImpl(RepFieldGroup.AGENT,
                                     AGENT_START_YEAR_FIELDNAME,
                                     OBJECT_ID_SQL,
                                     RepFieldType.YEAR,
                                     "AGENT START YEAR",
                                     "user_cust",
                                     START_DATE,
                                     "id",
                                     "u").setBaseGroupingFieldName(AGENT_FIELDNAME));
        return list;
    }

    // State fields. The first, a record counter, puts 1 on every row with an event at step 0. When
    // stepping, it puts 1 on the h.n=0 slice and on every slice of an event that began before
    // tr.start. Rows whose event type is NULL get NULL, so they are not counted.
    protected List<RepFieldDefImpl> getStateGroupFields(final long step) {
        final List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
        // records counter
        list.add(
            new RepFieldDefImpl(RepFieldGroup.STATE,
                                 "state_record_counter",
                                 step == 0 ? "IF(t.event_type is null, null, 1)" : "IF( h.n=0 or t.ts<tr.start, 1, null)",
                                 RepFieldType.RECORD_COUNTER,
                                 "AGENT STATES",
                                 "Counter for the STATEs").setTotalRowFunction(
                    TotalRowFunction.SUM));
        // The state name is localised through I18n, and its lookup alias et is what
        // getAdditionalSortForField orders by.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.STATE,
                                 EVENT_TYPE_FIELDNAME,
                                 EVENT_TYPE_SQL,
                                 I18nObjectType.EVENT_TYPE.name(),
                                 RepFieldType.AUDIT_EVENT_TYPE,
                                 "STATE",
                                 "event_type",
                                 "name",
                                 "id",
                                 "et").allowWordWrap(false));
        // Shown only for states 2 and 15. A missing reason becomes 0 and not NULL, so those rows
        // still form a group.
        list.add(
                new RepFieldDefImpl(RepFieldGroup.STATE,
                                    "state_reason_code",
                            "IF (" + EVENT_TYPE_SQL + " IN ( " + 2 + ", "
                                   + 15 + " ), COALESCE( " + OBJECT2_ID_SQL + ", 0), NULL) ",
                             I18nObjectType.REASON_CODE.name(),
                             RepFieldType.REASON,
                             "REASON CODE",
                             "reason_code",
                             "name",
                             "id",
                             "rc").setAllowedActions(FieldAction.SEL_GROUP_ORDER_PIVOT));
        // For state 11, lists the localised labels whose bits (2 and 4) are set in object2_id.
        // nullif turns an empty list into NULL. Example: object2_id 6 has both bits set, giving
        // "<first label>, <second label>". The labels are embedded as quoted literals.
        list.add(
                new RepFieldDefImpl(RepFieldGroup.STATE,
                                    STATE_MEDIA_AVAILABILITY_FIELDNAME,
                                    new StringBuilder()
                                    .append("IF(")
                                    .append(EVENT_TYPE_SQL)
                                    .append(" IN(")
                                        .append(11)
                                    .append("),")
                                    .append("nullif(concat_ws(', '")
                                    .append(", IF( (")
                                    .append(OBJECT2_ID_SQL).append(" & 2)")
                                    .append(" ,'")
                                    .append(context.getLocalizer().getValue(ReportKeys.READY_FOR_CALLS)).append("',NULL)")
                                    .append(", IF( (")
                                    .append(OBJECT2_ID_SQL).append(" & ").append(4L)
                                    .append("),'")
                                    .append(context.getLocalizer().getValue(ReportKeys.READY_FOR_VMS)).append("', NULL))")
                                    .append(" ,''), NULL)").toString(),
                                    RepFieldType.MEDIA_AVAILABILITY,
                                    "MEDIA AVAILABILITY"));
        // For state 1, concatenates the names of the user groups in the audit list that object2_id
        // references.
        final String skillAvailabilitySql =
                "IF(" + EVENT_TYPE_SQL + " = " + 1 + ", " +
                        "(select group_concat(sa_ug.name SEPARATOR ', ' ) from " +
                        context.getAuditListTableName() + " sa_pal join user_group sa_ug on " +
                        "sa_ug.id=sa_pal.object_id where sa_pal.list_id=" + OBJECT2_ID_SQL + "), NULL)";
        String localizedSkillAvailabilitySql = skillAvailabilitySql;

        // With a positive locale id, a translated name is preferred over the base name through
        // coalesce. The domain and locale ids are embedded as literals.
        if( context.getLocaleId() > 0 ) {
            localizedSkillAvailabilitySql =
                "IF(" + EVENT_TYPE_SQL + "=" + 1 + "," +
                    "(select group_concat(coalesce(translation_sa_ug.value, sa_ug.name) SEPARATOR ', ' ) from " +
                    context.getAuditListTableName() + " sa_pal join user_group sa_ug " +
                        "on sa_ug.id=sa_pal.object_id " +
                        "left join " +
                            "(select id, object_id from text_key as text_key_xxx where " +
                            "text_key_xxx.object_field='NAME' AND " +
                            "text_key_xxx.object_type=" +
                            "'SKILL' AND " +
                            "text_key_xxx.domain_settings_fk=" + context.getDomainId() +
                            ") as text_key_sa_ug on sa_ug.id = text_key_sa_ug.object_id " +
                        "left join translation translation_sa_ug " +
                        "on translation_sa_ug.text_key_fk=text_key_sa_ug.id AND " +
                        "translation_sa_ug.lang_fk=" + context.getLocaleId() + " " +
                        "where sa_pal.list_id=" + OBJECT2_ID_SQL + "), NULL)";

        }
        // Uses the localised SQL when a locale is set, and the plain SQL otherwise.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.STATE,
                                 "state_skill_availability",
                                 localizedSkillAvailabilitySql,
                                 RepFieldType.STRING,
                                 "SKILL AVAILABILITY"));
        // Reads audit_list.object_id from the join in getMainTableName. Because that join can
        // repeat rows, the field is limited to summary, pivot and compound reports with no
        // aggregate.
        list.add(
            new RepFieldDefImpl( RepFieldGroup.STATE,
                                  SKILL_LOGGED_IN_FIELDNAME,
                                  "audit_list.object_id",
                                  I18nObjectType.SKILL.name(),
                                  RepFieldType.SKILL,
                                  "SKILL LOGGED IN",
                                  "user_group",
                                  "name",
                                  "id",
                                  "skill").setApplicableTo(ReportKinds.SUMMARY, ReportKinds.PIVOT, ReportKinds.COMPOUND)
                                          .setAllowedAggregates(TotalRowFunction.NO_FUNCTION));

        // These availability flags test bits of object2_id on state 11 rows only, and are NULL on
        // other rows. The "unavailable" variants use createFlagValueVVSql on the same bits.
        list.add(
                new RepFieldDefImpl(RepFieldGroup.STATE,
                                    "state_media_availabile_for_all",
                                    createIfSql(
                                        createInSql(EVENT_TYPE_SQL, 11),
                                        createFlagValueSql(OBJECT2_ID_SQL,
                                                           32768L),
                                        NULL_VALUE),
                                        RepFieldType.FLAG,
                                        "AVAILABLE FOR ALL",
                                        "1 if available for all, 0 otherwise"));

        list.add(
                new RepFieldDefImpl(RepFieldGroup.STATE,
                                    "state_media_availabile_for_calls",
                                    createIfSql(
                                        createInSql(EVENT_TYPE_SQL, 11),
                                        createFlagValueSql(OBJECT2_ID_SQL,
                                                           2L),
                                        NULL_VALUE),
                                        RepFieldType.FLAG,
                                        "AVAILABLE FOR CALLS",
                                        "1 if available for calls, 0 otherwise"));

        // Same bit (2) as the calls-available flag, rendered through createFlagValueVVSql.
        list.add(
                new RepFieldDefImpl(RepFieldGroup.STATE,
                                    "state_media_unavailabile_for_calls",
                                    createIfSql(
                                        createInSql(EVENT_TYPE_SQL, 11),
                                        createFlagValueVVSql(OBJECT2_ID_SQL,
                                                             2L),
                                        NULL_VALUE),
                                        RepFieldType.FLAG,
                                        "UNAVAILABLE FOR CALLS",
                                        "1 if unavailable for calls, 0 otherwise"));

        list.add(
                new RepFieldDefImpl(RepFieldGroup.STATE,
                                    "state_media_unavailabile_for_vm",
                                    createIfSql(
                                        createInSql(EVENT_TYPE_SQL, 11),
                                        createFlagValueVVSql(OBJECT2_ID_SQL,
                                                             4L),
                                        NULL_VALUE),
                                        RepFieldType.FLAG,
                                        "UNAVAILABLE FOR VM",
                                        "1 if unavailable for voicemail, 0 otherwise"));

        list.add(
                new RepFieldDefImpl(RepFieldGroup.STATE,
                                    "state_media_availabile_for_vm",
                                    createIfSql(
                                        createInSql(EVENT_TYPE_SQL, 11),
                                        createFlagValueSql(OBJECT2_ID_SQL,
                                                           4L),
                                        NULL_VALUE),
                                        RepFieldType.FLAG,
                                        "AVAILABLE FOR VM",
                                        "1 if available for voicemail, 0 otherwise"));
        return list;
    }

    // State time fields. Each duration uses the bucket width in step, so sums over time groups add
    // up slice by slice.
    protected List<RepFieldDefImpl> getStateStatisticsGroupFields(final long step, final String startTsSql, final String endTsSql, final String timeZone) {
        final List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
        // A negative difference, which can appear on a slice outside its event, is clamped to 0.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS,
                                 "state_stats_duration",
                                 "greatest("+ endTsSql + " - " + startTsSql+",0)",
                                 RepFieldType.DURATION,
                                 "AGENT STATE TIME",
                                 "State duration, in seconds").setTotalRowFunction(TotalRowFunction.SUM));
        // Each duration field keeps only its own state and is NULL elsewhere, so SUM over all rows
        // gives that state's total.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS,
                                 LOGIN_DURATION_FIELDNAME,
                                 getStateDurationSQL(step, 1L, timeZone),
                                 RepFieldType.DURATION,
                                 "LOGIN TIME",
                                 "Logged-in state duration").setTotalRowFunction(TotalRowFunction.SUM));
        // For voicemail call types with agent flag bit 16, on rows of the voicemail states, this
        // is agent_details.end_time minus session.create_time. The value repeats on each such row
        // of a participant, which isDistinctSumField accounts for.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS,
                                 VM_IN_PROGRESS_DURATION,
                                 createIfSql("agent_details.cdr_call_type_fk IN ("+vmCallType+") AND"+createFlagSql(AGENT_FLAGS, 16),
                                             createIfSql(EVENT_TYPE_SQL+" in ("+VOICEMAIL_STATES+")",
                                                         "agent_details.end_time - session.create_time", NULL_VALUE), NULL_VALUE),
                                 RepFieldType.DURATION,
                                 "VM IN PROGRESS TIME",
                                 "Voicemail In Progress state duration").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(
            new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS,
                                 "state_stats_ready_duration",
                                 getStateDurationSQL(step, 11L, timeZone),
                                 RepFieldType.DURATION,
                                 "READY TIME",
                                 "Ready state duration").setTotalRowFunction(TotalRowFunction.SUM));
        // Wait time uses the same state (11) as ready time, so the two fields return equal values.
        list.add(
                new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS,
                                WAITING_DURATION_FIELDNAME,
                                getStateDurationSQL(step, 11L, timeZone),
                                RepFieldType.DURATION,
                                "WAIT TIME",
                                "Waiting state duration").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(
                new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS,
                                NOT_READY_DURATION_FIELDNAME,
                                getStateDurationSQL(step, 15L, timeZone),
                                RepFieldType.DURATION,
                                "NOT READY TIME",
                                "Not Ready state duration").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(
                new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS,
                                LOGOUT_DURATION_FIELDNAME,
                                getStateDurationSQL(step, 2L, timeZone),
                                RepFieldType.DURATION,
                                "LOGOUT TIME",
                                "Logout state duration").setTotalRowFunction(TotalRowFunction.SUM));
        // The login timestamp is the clipped start of a state 1 row, so a login before the range
        // shows tr.start. It is NULL for other states.
        list.add(
                new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS,
                                "state_stats_login_time",
                                createIfSql(createEventTypeEqualsSql(1), startTsSql, NULL_VALUE),
                                RepFieldType.DATETIME,
                                "LOGIN TIMESTAMP",
                                "Login timestamp"));
        // The logout timestamp is the clipped end of the same state 1 rows, so an open login shows
        // the range end.
        list.add(
                new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS,
                                "state_stats_logout_time",
                                createIfSql(createEventTypeEqualsSql(1), endTsSql, NULL_VALUE),
                                RepFieldType.DATETIME,
                                "LOGOUT TIMESTAMP",
                                "Logout timestamp"));
        list.add(
                new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS,
                                "state_stats_oncall_duration",
                                getStateDurationSQL(step, 20L, timeZone),
                                RepFieldType.DURATION,
                                "ON CALL TIME",
                                "On call state duration").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(
                new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS,
                                "state_stats_onvoicemail_duration",
                                getStateDurationSQL(step, 23L, timeZone),
                                RepFieldType.DURATION,
                                "ON VOICEMAIL TIME",
                                "On Voicemail state duration").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(
                new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS,
                                "state_stats_onringing_duration",
                                getStateDurationSQL(step, 19L, timeZone),
                                RepFieldType.DURATION,
                                "RINGING TIME",
                                "On Ringing state duration").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(
                new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS,
                                "state_stats_onacw_duration",
                                getStateDurationSQL(step, 21L, timeZone),
                                RepFieldType.DURATION,
                                "ON ACW TIME",
                                "On After Call Work state duration").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(
                new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS,
                                VIDEO_DURATION_FIELDNAME,
                                getStateDurationSQL(step, 28L, timeZone),
                                RepFieldType.DURATION,
                                "VIDEO TIME",
                                "On Video state duration").setTotalRowFunction(TotalRowFunction.SUM));
        // Formula fields whose [name] placeholders refer to other fields. Availability is login
        // minus not-ready, never below 0. Example: 8 h login with 1 h not-ready gives 7 h.
        // Occupancy below subtracts wait instead, and utilisation subtracts both.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS,
                                 AGENT_AVAILABILITY_FIELDNAME,
                                 RepFieldType.DURATION,
                                 "AVAILABLE TIME (LOGIN LESS NOT READY)")
                .setApplicableTo(ReportKinds.SUMMARY, ReportKinds.PIVOT)
                .setFormula(createGreatestSql("sum([" + LOGIN_DURATION_FIELDNAME + "])-sum(ifnull([" + NOT_READY_DURATION_FIELDNAME + "],0))", "0"))
                .setAllowedAggregates(TotalRowFunction.SUM, TotalRowFunction.PERCENT_REPORT, TotalRowFunction.PERCENT_GROUP, TotalRowFunction.PERCENT_COLUMNS_RELATION)
                .setAllowedActions(FieldAction.SEL_CONDITION));
        // Example: 8 h login with 2 h wait gives 6 h.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS,
                                 AGENT_OCCUPANCY_FIELDNAME,
                                 RepFieldType.DURATION,
                                 "OCCUPANCY (LOGIN LESS WAIT)")
                .setApplicableTo(ReportKinds.SUMMARY, ReportKinds.PIVOT)
                .setFormula(createGreatestSql("sum([" + LOGIN_DURATION_FIELDNAME + "])-sum(ifnull([" + WAITING_DURATION_FIELDNAME + "],0))", "0"))
                .setAllowedAggregates(TotalRowFunction.SUM, TotalRowFunction.PERCENT_REPORT, TotalRowFunction.PERCENT_GROUP, TotalRowFunction.PERCENT_COLUMNS_RELATION)
                .setAllowedActions(FieldAction.SEL_CONDITION));
        // Example: 8 h login, 2 h wait and 1 h not-ready gives 5 h. A result below zero becomes 0.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS,
                                 AGENT_UTILIZATION_FIELDNAME,
                                 RepFieldType.DURATION,
                                 "UTILIZATION (LOGIN LESS WAIT AND NOT READY )")
                .setApplicableTo(ReportKinds.SUMMARY, ReportKinds.PIVOT)
                .setFormula(createGreatestSql("sum([" + LOGIN_DURATION_FIELDNAME + "])-(sum(ifnull([" + WAITING_DURATION_FIELDNAME + "],0))+sum(ifnull([" + NOT_READY_DURATION_FIELDNAME + "],0)))", "0"))
                .setAllowedAggregates(TotalRowFunction.SUM, TotalRowFunction.PERCENT_REPORT, TotalRowFunction.PERCENT_GROUP, TotalRowFunction.PERCENT_COLUMNS_RELATION)
                .setAllowedActions(FieldAction.SEL_CONDITION));

        // States excluded from the event type's default paid flag. States 15 and 2 are decided by
        // their reason code instead.
        String nullPaidEvents = StrUtils.join( Arrays.asList(new Integer[]{1,
                                                                           2,
                                                                           15,
                                                                           25,
                                                                           26,
                                                                           27}), ",");
        // A state 15 row whose reason code lookup finds nothing compares NULL with 1. The row then
        // falls to the second IF, where 15 is excluded, so the subquery returns no row and the
        // field is NULL.
        list.add(new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS,
                "state_stats_paid_time",
                "IF((" + createEventTypeEqualsSql(15) + " OR " + createEventTypeEqualsSql(2) +
                ") AND (select paid_time from reason_code where id=t.object2_id) = 1, " + endTsSql + " - " + startTsSql +
                ", IF ( (select default_paid_time from event_type where t.event_type=id and " +
                "t.event_type not in (" + nullPaidEvents + ")" +
                ") = 1, " + endTsSql + " - " + startTsSql + ", NULL))",
                RepFieldType.DURATION,
                "PAID TIME").setTotalRowFunction(TotalRowFunction.SUM));
        // Mirrors paid time with 0 in place of 1, so a row can be paid, unpaid or NULL, and never
        // both.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS,
                                 "state_stats_unpaid_time",
                                 "IF( (" + EVENT_TYPE_SQL + "=" + 15 + " OR " +
                            EVENT_TYPE_SQL + "=" + 2 +
                            ") AND (select paid_time from reason_code where id=" + OBJECT2_ID_SQL + ") = 0, " +
                                   endTsSql + " - " + startTsSql + ", IF ( " +
                                   "(select default_paid_time from event_type where " + EVENT_TYPE_SQL + "=id and " + EVENT_TYPE_SQL + " not in (" + nullPaidEvents + ")" +
                                   ") = 0, "+ endTsSql + " - " + startTsSql + ", NULL ) )",
                                 RepFieldType.DURATION,
                                 "UNPAID TIME").setTotalRowFunction(TotalRowFunction.SUM));
        // Call-state (20) duration counted only when the session's call type is manual.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS,
                                 MANUAL_TIME_FIELDNAME,
                                 createIfSql("session.cdr_call_type_fk="+CallType.MANUAL.getId(),
                                             getStateDurationSQL(step, 20L, timeZone),
                                             NULL_VALUE),
                                 RepFieldType.DURATION,
                                 "MANUAL TIME").setTotalRowFunction(TotalRowFunction.SUM));
        // No SQL here. getRepFieldDef supplies it, and only in compound reports.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS,
                                 CAMPAIGN_LOGIN_TIME,
                                 RepFieldType.DURATION,
                                 "CAMPAIGN LOGIN TIME")
                .setApplicableTo(ReportKinds.COMPOUND)
                .setAllowedAggregates(TotalRowFunction.SUM)
                .setTotalRowFunction(TotalRowFunction.SUM));
        return list;
    }

    // Call attribute fields, read through the agent participant and its session, detail, PSTN and
    // survey joins.
    protected List<RepFieldDefImpl> getCallsGroupFields()
    {
        final List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
        // The disposition shows only when agent_part.flags has the 32 mask set, and is NULL
        // otherwise.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,
                                      DISPOSITION_FIELDNAME,
                                      "if(agent_part.flags & 32,session.disposition_fk,NULL)",
                                      I18nObjectType.DISPOSITION.name(),
                                      RepFieldType.DISPOSITION,
                                      "DISPOSITION",
                                      "pd_disposition",
                                      "name",
                                      "id",
                                      "d"));
        // Disposition groups A to C differ only in their group index (0 to 2) and lookup alias.
        list.add(getDispositionGroupField(RepFieldGroup.CALLS, DGROUP_A_FIELDNAME, "DISPOSITION GROUP A", 0, "dga"));
        list.add(getDispositionGroupField(RepFieldGroup.CALLS, DGROUP_B_FIELDNAME, "DISPOSITION GROUP B", 1, "dgb"));
        list.add(getDispositionGroupField(RepFieldGroup.CALLS, DGROUP_C_FIELDNAME, "DISPOSITION GROUP C", 2, "dgc"));
        // Joins the group values in index order with ':'. Example: values X at index 0 and Y at
        // index 1 give "X:Y".
        list.add(
                new RepFieldDefImpl(RepFieldGroup.CALLS,
                                    DISPOSITION_PATH_FIELDNAME,
                                    "(select group_concat(dg.group_value order by dg.group_index separator ':') " +
                                    "from " + context.getCDRDispositionInfoTableName() + " dg where dg.session_fk=session.id)",
                                    RepFieldType.STRING,
                                    "DISPOSITION PATH"));
        // The call id is the session id reached through the agent participant.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS,
                                 CALLID_FIELDNAME,
                                 SESSION_ID_SQL,
                                 RepFieldType.LONG,
                                 "CALL ID",
                                 "Call session ID"));
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS,
                                 CALL_TYPE_FIELDNAME,
                                 "agent_details.cdr_call_type_fk",
                                 I18nObjectType.CALL_TYPE.name(),
                                 RepFieldType.CALLTYPE,
                                 "CALL TYPE",
                                 "cdr_call_type",
                                 "name",
                                 "id",
                                 "call_type"));
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS,
                                 CALL_SKILL_FIELDNAME,
                                 "agent_details.user_group_fk",
                                 I18nObjectType.SKILL.name(),
                                 RepFieldType.SKILL,
                                 "SKILL",
                                 "user_group",
                                 "name",
                                 "id",
                                 "ug"));
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS,
                                 CAMPAIGN_FIELDNAME,
                                 CAMPAIGN_SQL,
                                 I18nObjectType.CAMPAIGN.name(),
                                 RepFieldType.CAMPAIGN,
                                 "CAMPAIGN",
                                 "pd_campaign",
                                 "name",
                                 "id", "campaign"));
        // A CASE over campaign.flags bits 19, 28 and 27 with localised labels. The first matching
        // WHEN wins, and no match gives NULL. Example: bit 19 is tested with mask 524288.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS,
                                 CAMPAIGN_TYPE_FIELDNAME,
                                 CAMPAIGN_SQL,
                                 RepFieldType.CAMPAIGN_TYPE,
                                 "CAMPAIGN TYPE",
                                 "pd_campaign",
                                 "(case " + getWhenConditionCampaignType(
                                                 19,
                                                 ReportKeys.INBOUND) +
                                            getWhenConditionCampaignType(
                                                 28,
                                                 ReportKeys.AUTODIAL) +
                                            getWhenConditionCampaignType(
                                                 27,
                                                 ReportKeys.OUTBOUND) +
                                      "end) ",
                                 "id", "campaign"));

        // createFlagIntSql takes a bit number on the agent flags.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS,
                                 "calls_transfers_to_same_queue",
                                 createFlagIntSql(AGENT_FLAGS, 25),
                                 RepFieldType.FLAG,
                                 "TRANSFERS TO SAME QUEUE"));
        // Only call-state (20) rows carry this flag. Other rows are null, so they are not counted.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS,
                                 "calls_agent_disconnects_first",
                                 createIfSql(EVENT_TYPE_SQL+"="+ 20, createFlagIntSql(AGENT_FLAGS, 24), "null"),
                                 RepFieldType.FLAG,
                                 "AGENT DISCONNECTS FIRST"));
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS,
                                 "calls_disconnect_from_hold",
                                 createFlagIntSql(AGENT_FLAGS, 21),
                                 RepFieldType.FLAG,
                                 "DISCONNECTED FROM HOLD"));
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS,
                                 "calls_transferred_to_skill",
                                 createFlagIntSql(AGENT_FLAGS, 14),
                                 RepFieldType.FLAG,
                                 "TRANSFERRED TO SKILL"));
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS,
                                 "calls_transferred_to_agent",
                                 createFlagIntSql(AGENT_FLAGS, 12),
                                 RepFieldType.FLAG,
                                 "TRANSFERRED TO AGENT"));
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS,
                                 "calls_transferred_to_campaign",
                                 createFlagIntSql(AGENT_FLAGS, 13),
                                 RepFieldType.FLAG,
                                 "TRANSFERRED TO CAMPAIGN"));
        // 1 on each call-state (20) row. Aggregates are limited to the record-counter set.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS,
                                 "calls_calls",
                                 "IF( "+EVENT_TYPE_SQL+"="+ 20+", 1, null)",
                                 RepFieldType.INTEGER,
                                 "CALLS")
                .setAllowedAggregates(RepFieldDefImpl.aggregatesRecordCounter));
        // The call type comes from pstn_details when present, otherwise from the session.
        // pstn_details is reached through remote_part.
        list.add(
                new RepFieldDefImpl(RepFieldGroup.CALLS,
                                    ANI_FIELDNAME,
                                    getANIsql(
                                                context,
                                                SESSION_ID_SQL,
                                                "coalesce(pstn_details.cdr_call_type_fk,session.cdr_call_type_fk)",
                                                "pstn_details.ani"),
                                    RepFieldType.PHONE_NUMBER,
                                    "ANI"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,
                                     DNIS_FIELDNAME,
                                     getDNISsql(
                                                 context,
                                                 SESSION_ID_SQL,
                                                 "coalesce(pstn_details.cdr_call_type_fk,session.cdr_call_type_fk)",
                                                 "pstn_details.dnis"),
                                     RepFieldType.PHONE_NUMBER,
                                     "DNIS"));
        // Consult count minus the answered flag. A count of 0 or NULL gives 0. Example: 3 consults
        // with the answered flag set gives 2.
        list.add(
                new RepFieldDefImpl(RepFieldGroup.CALLS,
                                    CONSULT_INITIATED_FIELDNAME,
                                    createIfSql("nullif(agent_details.consult_count,0)>0",
                                    "agent_details.consult_count - " + CONSULT_ANSWERED_SQL,
                                    "0"),
                                    RepFieldType.INTEGER,
                                    "CONSULTS INITIATED",
                                    "consult count - 1 if consult had been answered"));
         // Shares CONSULT_ANSWERED_SQL with the field above.
         list.add(
                 new RepFieldDefImpl(RepFieldGroup.CALLS,
                                     "calls_consult_answered",
                                    CONSULT_ANSWERED_SQL,
                                    RepFieldType.FLAG,
                                    "CONSULTS ANSWERED",
                                    "1 if consult had been answered, 0 otherwise"));
         // On ringing-state (19) rows of non-initial agent participants, looks at that
         // participant's detail rows with ring_duration >= 0. The result is 1 when talk time is 0
         // and the call type is not manual, queue callback or either voicemail type, and 0
         // otherwise.
         list.add(
                 new RepFieldDefImpl(RepFieldGroup.CALLS,
                                     "calls_unanswered",
                                     "IF((t.event_type =19 AND agent_part.is_initial != 1),"+
                                     "(select IF(talk_duration=0 and cdr_call_type_fk NOT IN ("+
                                         CallType.MANUAL.getId()+","+
                                         CallType.QUEUE_CALLBACK.getId()+","+
                                         CallType.INBOUND_VM.getId()+","+
                                         CallType.OUTBOUND_VM.getId()+"),1,0)"+
                                     " from " + context.getCDRAgentTableName() + " where participant_fk=t.object3_id AND ring_duration >= 0 )"+
                                     ", NULL)",
                                    RepFieldType.FLAG,
                                    "CALLS UNANSWERED BY AGENT",
                                    "1 if call was not answered, 0 otherwise"));
        // Reads the survey join added in getMainTableName. The disposition lookup alias is sd.
        list.add(
                 new RepFieldDefImpl(RepFieldGroup.CALLS,
                                     CALL_SURVEY_RESULT_FIELDNAME,
                                     "survey.disposition_fk",
                                     I18nObjectType.DISPOSITION.name(),
                                     RepFieldType.DISPOSITION,
                                     "CALL SURVEY RESULT",
                                     "pd_disposition",
                                     "name",
                                     "id",
                                     "sd"));
        return list;
    }

    // Call statistics. All of them read agent_details or related tables and, apart from flags, are
    // totalled as distinct sums per agent participant.
    protected List<RepFieldDefImpl> getCallsStatisticsGroupFields(long step, String timeZone) {
        final List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
        // Like handle time, but the end is t.ts plus talk time, clipped to the range and bucket,
        // with negatives clamped to 0.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                "calls_stats_talk_time",
                                String.format(
                                        "IF(event_type=%1$d AND " + TALK_TIME_SQL + " IS NOT NULL, greatest(%2$s-%3$s, 0), NULL)",
                                        20,
                                        getEndTsSQL(step, timeZone, "t", "t.ts + " + TALK_TIME_SQL),
                                        getStartTsSQL(step, timeZone, "t")),
                                RepFieldType.DURATION,
                                "TALK TIME"));
        // NULL for inbound sessions. Otherwise the PSTN bill start minus create time, with zero or
        // negative values made NULL.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                DIAL_TIME_FIELDNAME,
                                createIfSql("session.cdr_call_type_fk ="+CallType.INBOUND.getId(),
                                            NULL_VALUE,
                                            createNullIfLE0Sql("pstn_details.bill_start_time-pstn_details.create_time")),
                                RepFieldType.DURATION,
                                "DIAL TIME"));
        // Zero handle time becomes NULL, so COUNT and AVG skip it.
        list.add(
                new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                    HANDLE_TIME_FIELDNAME,
                                    createNullIfLE0Sql(getHandleTimeSQL(step, timeZone)),
                                    RepFieldType.DURATION,
                                    "HANDLE TIME"));
        // Hold time sums every detail row of the participant through a correlated subquery, not
        // just the joined agent_details row.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                 "calls_stats_hold_time",
                                 createIfSql(createEventTypeEqualsSql(20),
                                             "(select " + createNullIfLE0Sql("sum(hold_duration)") + " from " + context.getCDRAgentTableName() + " where participant_fk=t.object3_id)",
                                             NULL_VALUE),
                                 RepFieldType.DURATION,
                                 "HOLD TIME"));
        // Shown only when agent_part.flags has the 32 mask.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                 "calls_stats_acw_duration",
                                 createIfSql(AGENT_FLAGS + " & " + 32,
                                             "agent_details.acw_duration",
                                             NULL_VALUE),
                                 RepFieldType.DURATION,
                                 "AFTER CALL WORK TIME"));
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                 "calls_stats_park_time",
                                 createIfSql(createEventTypeEqualsSql(20),
                                          "(select " + createNullIfLE0Sql("sum(park_duration)") + " from " + context.getCDRAgentTableName() + " where participant_fk=t.object3_id)",
                                          NULL_VALUE),
                                 RepFieldType.DURATION,
                                 "PARK TIME"));

        // Filled only for preview-type sessions.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                 STATS_PREVIEW_TIME_FIELDNAME,
                                 createIfSql("session.cdr_call_type_fk="+CallType.PREVIEW.getId(),
                                             "preview_details.preview_duration",
                                             NULL_VALUE),
                                 RepFieldType.DURATION,
                                 "PREVIEW TIME"));
        // NULL for voicemail call types, so voicemails do not add ring time.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                 "calls_stats_ring_time",
                                 "IF(session.cdr_call_type_fk IN ("+vmCallType+"),"+NULL_VALUE+",agent_details.ring_duration)",
                                 RepFieldType.DURATION,
                                 "RING TIME"));
        // Uses the raw talk_duration as the offset, unlike TALK TIME, which uses TALK_TIME_SQL.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                 "calls_stats_talk_less_hold_and_park_time",
                                 String.format(
                                         "IF(event_type=%1$d AND agent_details.talk_duration IS NOT NULL, greatest(%2$s-%3$s, 0), NULL)",
                                         20,
                                         getEndTsSQL(step, timeZone, "t", "t.ts + agent_details.talk_duration"),
                                         getStartTsSQL(step, timeZone, "t")),
                                 RepFieldType.DURATION,
                                 "TALK TIME LESS HOLD AND PARK"));
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                 "calls_stats_consult_time",
                                 createNullIfLE0Sql("agent_details.consult_duration"),
                                 RepFieldType.DURATION,
                                 "CONSULT TIME"));
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                 "calls_stats_conference_time",
                                 createNullIfLE0Sql("agent_details.conference_duration"),
                                 RepFieldType.DURATION,
                                 "CONFERENCE TIME"));
        list.add(
                new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                    "calls_stats_conference_count",
                                    "nullif(agent_details.conference_count,0)",
                                    RepFieldType.INTEGER,
                                    "CONFERENCES",
                                    "CONFERENCES COUNT"));
        // 1 when any bit of this mask is set on the agent participant, NULL otherwise.
        list.add(
                new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                    "calls_stats_transfers_count",
                                    "if(agent_part.flags & 68719505408,1,NULL)",
                                    RepFieldType.FLAG,
                                    "TRANSFERS",
                                    "TRANSFERS COUNT"));
        // Zero counts become NULL, so averages skip calls without holds.
        list.add(
                new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                    "calls_stats_holds_count",
                                    createIfSql(createEventTypeEqualsSql(20),
                                                "nullif(agent_details.hold_count,0)",
                                                NULL_VALUE),
                                    RepFieldType.INTEGER,
                                    "HOLDS",
                                    "HOLDS COUNT"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                    "calls_stats_parks_count",
                    createIfSql(createEventTypeEqualsSql(20),
                            "nullif(agent_details.park_count,0)",
                            NULL_VALUE),
                    RepFieldType.INTEGER,
                    "PARKS",
                    "PARKS COUNT"));
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                 "calls_stats_consults_count",
                                 "nullif(agent_details.consult_count,0)",
                                 RepFieldType.INTEGER,
                                 "CONSULTS",
                                 "CONSULTS COUNT"));
        // The placeholder is filled in getRepFieldDef from the domain setting or the criterion.
        // Talk time rounded up by roundUpSeconds is compared with it. Example: a 30 threshold and
        // 30 s rounded talk gives 1. Non-call rows are NULL.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                 "calls_stats_short_calls_fieldname",
                                 createIfSql(createEventTypeEqualsSql(20),
                                             createBoolToIntSql(roundUpSeconds(TALK_TIME_SQL) + " <= {0,number,#}"),
                                             NULL_VALUE),
                                 RepFieldType.FLAG,
                                 "SHORT CALLS",
                                 "- if if state is not On call, 1 if call is shorter than specified in domain settings or criteria, 0 otherwise"));
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                 "calls_stats_long_calls_fieldname",
                                 createIfSql(createEventTypeEqualsSql(20),
                                             createBoolToIntSql(roundUpSeconds(TALK_TIME_SQL) + " > {0,number,#}"),
                                             NULL_VALUE),
                                 RepFieldType.FLAG,
                                 "LONG CALLS",
                                 "- if if state is not On call, 1 if call is longer than specified in domain settings or criteria, 0 otherwise"));
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                 "calls_stats_long_holds_fieldname",
                                 createIfSql(createEventTypeEqualsSql(20),
                                             createBoolToIntSql(roundUpSeconds("agent_details.hold_duration") + " > {0,number,#}"),
                                             NULL_VALUE),
                                 RepFieldType.FLAG,
                                 "LONG HOLDS",
                                 "1 if there have been holds longer than specified in domain settings or criteria, 0 otherwise"));
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                 "calls_stats_long_parks_fieldname",
                                 createIfSql(createEventTypeEqualsSql(20),
                                             createBoolToIntSql(roundUpSeconds("agent_details.park_duration") + " > {0,number,#}"),
                                             NULL_VALUE),
                                 RepFieldType.FLAG,
                                 "LONG PARKS",
                                 "1 if there have been parks longer than specified in domain settings or criteria, 0 otherwise"));
        // Both ACW threshold flags apply only to state 21 rows with the 32 mask on
        // agent_part.flags.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                 "calls_stats_short_acw_fieldname",
                                 createIfSql(AGENT_FLAGS + " & "+32 +" AND "+createEventTypeEqualsSql(21),
                                             createBoolToIntSql(roundUpSeconds("agent_details.acw_duration") + " <= {0,number,#}"),
                                             NULL_VALUE),
                                 RepFieldType.FLAG,
                                 "SHORT AFTER CALL WORK",
                                 "1 if ACW smaller than specified in domain settings or criteria, 0 otherwise"));
        list.add(
                new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                    "calls_stats_long_acw_fieldname",
                                    createIfSql(AGENT_FLAGS + " & "+32 +" AND "+createEventTypeEqualsSql(21),
                                                createBoolToIntSql(roundUpSeconds("agent_details.acw_duration") + " > {0,number,#}"),
                                                NULL_VALUE),
                                    RepFieldType.FLAG,
                                    "LONG AFTER CALL WORK",
                                    "1 if ACW was longer than specified in domain settings or criteria, 0 otherwise"));
        // The summary version divides total worksheets by total login time per hour.
        // getRepFieldDef replaces it with a per-row formula in other report kinds.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                 WORKSHEETS_PER_HOUR_FIELDNAME,
                                 RepFieldType.DOUBLE,
                                 "WORKSHEETS PER HOUR",
                                 "Worksheet per hour")
                .setFormula("3600000*sum([" + WORKSHEETS_FIELDNAME + "])/(sum([" + LOGIN_DURATION_FIELDNAME + "]))")
                .setApplicableTo(ReportKinds.SUMMARY, ReportKinds.PIVOT));
        // Counts worksheets saved by this agent in this call's session, on call-state rows only.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                 WORKSHEETS_FIELDNAME,
                                 createIfSql(createEventTypeEqualsSql(20),
                                             "(select count(*) from " + context.getSessionWorksheetTableName() + " worksheet where worksheet.session_fk=session.id and worksheet.user_fk="+OBJECT_ID_SQL + ")",
                                             NULL_VALUE),
                                 RepFieldType.INTEGER,
                                 "WORKSHEET"));
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                 PREVIEW_INTERRUPTED_BY_CALL_FIELDNAME,
                                 "preview_details.call_interrupt_count",
                                 RepFieldType.INTEGER,
                                 "PREVIEW INTERRUPTED BY CALL"));
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                 PREVIEW_INTERRUPTED_BY_VM_FIELDNAME,
                                 "preview_details.vm_interrupt_count",
                                 RepFieldType.INTEGER,
                                 "PREVIEW INTERRUPTED BY SKILL VM"));
        // Plain addition, so a NULL in either count makes the total NULL.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                     PREVIEW_INTERRUPTED_FIELDNAME,
                                     "preview_details.call_interrupt_count+preview_details.vm_interrupt_count",
                                     RepFieldType.INTEGER,
                                     "PREVIEW INTERRUPTED"));
        // The missed and returned conditions come from ReportUtil, on the agent participant and
        // its detail aliases.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                     "missed_calls",
                                     createBoolToIntSql(ReportUtil.getIsMissedCondition("agent_part", "agent_details")),
                                     RepFieldType.FLAG,
                                     "MISSED CALLS"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                     MISSED_CALLS_RETURNED_FIELDNAME,
                                     ReportUtil.getIsMissedAndReturnedSql(context.getAccountId(), "agent_part.session_fk"),
                                     RepFieldType.FLAG,
                                     "MISSED CALLS RETURNED"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                     "time_to_return_missed_call",
                                     ReportUtil.getTimeToReturnMissedCall(context.getAccountId(),"agent_part.session_fk", "agent_details.end_time"),
                                     RepFieldType.DURATION,
                                     "TIME TO RETURN MISSED CALL"));
        // Callback flags test bits 44 and 45 of the remote participant, so they need the
        // remote_part join.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                 CALLBACK_REGISTERED_FIELDNAME,
                                 createFlagSql("remote_part.flags", 44),
                                 RepFieldType.FLAG,
                                 "QUEUE CALLBACK REGISTERED"));
        list.add(
            new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                                 CALLBACK_PROCESSING_FIELDNAME,
                                 createFlagSql("remote_part.flags", 45),
                                 RepFieldType.FLAG,
                                 "QUEUE CALLBACK PROCESSING"));

        return list;
    }

    // Voicemail fields. Each is NULL except on voicemail-state (23) rows.
    protected List<RepFieldDefImpl> getVoicemailGroupFields(long step, String timeZone) {
        final List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
        // 1 per voicemail row, so a SUM counts voicemails.
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS,
                "voicemails_count",
                createIfSql(createEventTypeEqualsSql(23),
                        "1",
                        NULL_VALUE),
                RepFieldType.FLAG,
                "VOICEMAILS",
                "VOICEMAILS"));

        // The handled, declined, returned, transferred and deleted flags each test one agent flag
        // bit on voicemail rows.
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS,
                "voicemails_handled",
                createIfSql(createEventTypeEqualsSql(23),
                            createFlagIntSql(AGENT_FLAGS, 16),
                                    NULL_VALUE),
                RepFieldType.FLAG,
                "VOICEMAILS HANDLED"));

        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS,
                "voicemails_declined",
                createIfSql(createEventTypeEqualsSql(23),
                            createFlagIntSql(AGENT_FLAGS, 22),
                                    NULL_VALUE),
                RepFieldType.FLAG,
                "VOICEMAILS DECLINED"));
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS,
                "voicemails_returned_call",
                createIfSql(createEventTypeEqualsSql(23),
                            createFlagIntSql(AGENT_FLAGS, 11),
                                    NULL_VALUE),
                RepFieldType.FLAG,
                "VOICEMAILS RETURNED CALL"));
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS,
                "voicemails_transfered",
                createIfSql(createEventTypeEqualsSql(23),
                            createFlagIntSql(AGENT_FLAGS, 28),
                                    NULL_VALUE),
                RepFieldType.FLAG,
                "VOICEMAILS TRANSFERRED"));
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS,
                "voicemails_deleted",
                createIfSql(createEventTypeEqualsSql(23),
                            createFlagIntSql(AGENT_FLAGS, 10),
                                    NULL_VALUE),
                RepFieldType.FLAG,
                "VOICEMAILS DELETED"));
        // Duration over all voicemail states, limited to voicemail call types with agent flag bit
        // 16.
        list.add(
            new RepFieldDefImpl(RepFieldGroup.VOICEMAILS,
                                 VOICEMAILS_HANDLE_TIME_FIELDNAME,
                                 createIfSql("agent_details.cdr_call_type_fk IN ("+vmCallType+") AND"+createFlagSql(AGENT_FLAGS, 16),
                                             getStatesDurationSQL(step, VOICEMAIL_STATES, timeZone, "t"),
                                             NULL_VALUE),
                                 RepFieldType.DURATION,
                                 "VOICEMAIL HANDLE TIME"));
        return list;
    }

    // Builds the start and end SQL once for alias t, then gathers every field group in a fixed
    // order. Both the constructor (step 0) and prepare (the chosen width) call it.
    protected RepFieldDefImpl[] makeFieldList(long step, String timeZone)
    {
        String startTsSql = getStartTsSQL(step, timeZone);
        String endTsSql = getEndTsSQL(step, timeZone);
        final List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
        list.addAll(getAgentGroupFields());
        list.addAll(getTimeGroupFields(startTsSql, endTsSql));
        // The time interval field is inserted right after the time fields and before the state
        // fields.
        addTimeIntervalField(list);
        list.addAll(getStateGroupFields(step));
        list.addAll(getStateStatisticsGroupFields(step, startTsSql, endTsSql, timeZone));
        list.addAll(getCallsGroupFields());
        list.addAll(getCallsStatisticsGroupFields(step, timeZone));
        list.addAll(getVoicemailGroupFields(step, timeZone));
        return list.toArray(new RepFieldDefImpl[list.size()]);
    }

    // Criteria shown to the user. Threshold and reason-code criteria are flagged
    // DO_NOT_USE_IN_WHERE, so they feed the field SQL or the special cases in getConditionSQL
    // instead of the default WHERE handling.
    protected CriteriaList makeCriteriaList()
    {
        final CriteriaList list = new CriteriaList();
        // The time period criterion targets the timestamp field, which getConditionSQL turns into
        // the overlap condition.
        list.add(new ReportCriteria(ReportCriteriaGroup.TIME,
                                     "Time period",
                                     CriteriaType.TIME_PERIOD,
                                     RepFieldType.DATETIME,
                                     TIMESTAMP_FIELDNAME,
                                     "Select time interval for report",
                                     null,
                                     null,
                                     true,
                                     false));
        list.add(new ReportCriteria(ReportCriteriaGroup.AGENT,
                                     "Agent group",
                                     CriteriaType.VALUE_LIST,
                                     RepFieldType.AGENT_GROUP,
                                     AGENT_GROUP_FIELDNAME,
                                     "Select agent groups for report",
                                     null,
                                     null,
                                     false,
                                     true));
        list.add(new ReportCriteria(ReportCriteriaGroup.AGENT,
                                     "Agent",
                                     CriteriaType.VALUE_LIST,
                                     RepFieldType.AGENT,
                                     AGENT_FIELDNAME,
                                     "Select agents for report",
                                     null,
                                     null,
                                     false,
                                     true,
                                     Boolean.FALSE));
        list.add(new ReportCriteria(ReportCriteriaGroup.STATE,
                                     "Agent State",
                                     CriteriaType.VALUE_LIST,
                                     RepFieldType.AUDIT_EVENT_TYPE,
                                     EVENT_TYPE_FIELDNAME,
                                     "Select agent states for report",
                                     null,
                                     null,
                                     false,
                                     true));
        list.add(new ReportCriteria(ReportCriteriaGroup.STATE,
                                     "Skill Logged On",
                                     CriteriaType.VALUE_LIST,
                                     RepFieldType.SKILL,
                                     SKILL_LOGGED_IN_FIELDNAME,
                                     "Select agent skills for report",
                                     null,
                                     null,
                                     false,
                                     true));
        // Reason-code criteria are skipped by the generic WHERE, but getConditionSQL still handles
        // them first.
        list.add(new ReportCriteria(ReportCriteriaGroup.STATE,
                         "Not Ready Reason Code",
                         CriteriaType.VALUE_LIST,
                         RepFieldType.BREAK_REASON,
                         BREAK_REASON_CODE_FIELDNAME,
                         "Select not ready reason codes for report",
                         null,
                         null,
                         false,
                         true),
                  CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
        list.add(new ReportCriteria(ReportCriteriaGroup.STATE,
                "Logout Reason Code",
                CriteriaType.VALUE_LIST,
                RepFieldType.LOGOUT_REASON,
                LOGOUT_REASON_CODE_FIELDNAME,
                "Select logout reason codes for report",
                null,
                null,
                false,
                true),
         CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
        list.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN,
                                     "Campaign",
                                     CriteriaType.VALUE_LIST,
                                     RepFieldType.CAMPAIGN,
                                     CAMPAIGN_FIELDNAME,
                                     "Select campaigns for report",
                                     null,
                                     null,
                                     false,
                                     true));
        list.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN,
                                     "Campaign Type",
                                     CriteriaType.VALUE_LIST,
                                     RepFieldType.CAMPAIGN_TYPE,
                                     CAMPAIGN_TYPE_FIELDNAME,
                                     "Select campaign types for report",
                                     null,
                                     null,
                                     false,
                                     true));
        list.add(new ReportCriteria(ReportCriteriaGroup.DISPOSITION,
                                     "Disposition",
                                     CriteriaType.VALUE_LIST,
                                     RepFieldType.DISPOSITION,
                                     DISPOSITION_FIELDNAME,
                                     "Select dispositions for report",
                                     null,
                                     null,
                                     false,
                                     true));
        list.add(new ReportCriteria(ReportCriteriaGroup.SKILL,
                                     "Skill",
                                     CriteriaType.VALUE_LIST,
                                     RepFieldType.SKILL,
                                     CALL_SKILL_FIELDNAME,
                                     "Select ACD queues for report",
                                     null,
                                     null,
                                     false,
                                     true));
        list.add(new ReportCriteria(ReportCriteriaGroup.CALL,
                                     "Call Type",
                                     CriteriaType.VALUE_LIST,
                                     RepFieldType.CALLTYPE,
                                     CALL_TYPE_FIELDNAME,
                                     "Select call types for report",
                                     null,
                                     null,
                                     false,
                                     true));
        // DNIS and ANI are free-text criteria with empty defaults.
        list.add(new ReportCriteria(ReportCriteriaGroup.CALL,
                                     "DNIS",
                                     CriteriaType.STRING,
                                     RepFieldType.PHONE_NUMBER,
                                     DNIS_FIELDNAME,
                                     "Enter DNIS for report filter",
                                     "",
                                     "",
                                     false,
                                     false));
        list.add(new ReportCriteria(ReportCriteriaGroup.CALL,
                                     "ANI",
                                     CriteriaType.STRING,
                                     RepFieldType.PHONE_NUMBER,
                                     ANI_FIELDNAME,
                                     "Enter ANI for report filter",
                                     "",
                                     "",
                                     false,
                                     false));
        // Threshold criteria receive their current values from context in getAvailableCriteria.
        list.add(new ReportCriteria(ReportCriteriaGroup.AGENT_PRODUCTIVITY,
                                     "Long Calls",
                                     CriteriaType.STRING,
                                     RepFieldType.INTEGER,
                                     "calls_stats_long_calls",
                                     "Enter definition of long call duration",
                                     null,
                                     null,
                                     false,
                                     false),
                CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
        list.add(new ReportCriteria(ReportCriteriaGroup.AGENT_PRODUCTIVITY,
                                     "Short Calls",
                                     CriteriaType.STRING,
                                     RepFieldType.INTEGER,
                                     "calls_stats_short_calls",
                                     "Enter definition of short call duration",
                                     null,
                                     null,
                                     false,
                                     false),
                CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
        list.add(new ReportCriteria(ReportCriteriaGroup.AGENT_PRODUCTIVITY,
                                     "Long Parks",
                                     CriteriaType.STRING,
                                     RepFieldType.INTEGER,
                                     "calls_stats_long_parks",
                                     "Enter definition of long parked call duration",
                                     null,
                                     null,
                                     false,
                                     false),
                CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
        list.add(new ReportCriteria(ReportCriteriaGroup.AGENT_PRODUCTIVITY,
                                     "Long Holds",
                                     CriteriaType.STRING,
                                     RepFieldType.INTEGER,
                                     "calls_stats_long_holds",
                                     "Enter definition of long hold duration",
                                     null,
                                     null,
                                     false,
                                     false),
                CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
        list.add(new ReportCriteria(ReportCriteriaGroup.AGENT_PRODUCTIVITY,
                                     "Long After Call Work",
                                     CriteriaType.STRING,
                                     RepFieldType.INTEGER,
                                     "calls_stats_long_acw",
                                     "Enter definition of long after call work duration",
                                     null,
                                     null,
                                     false,
                                     false),
                CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
        list.add(new ReportCriteria(ReportCriteriaGroup.AGENT_PRODUCTIVITY,
                                     "Short After Call Work",
                                     CriteriaType.STRING,
                                     RepFieldType.INTEGER,
                                     "calls_stats_short_acw",
                                     "Enter definition of short after call work duration",
                                     null,
                                     null,
                                     false,
                                     false),
                CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
        return list;
    }

    // Selects rows whose ts lies between BACK_TIME_DAYS before the start and the end, and whose
    // end_ts is after the start. Open rows (end_ts NULL) are included only when addIsNullForEndTs
    // is true. An event that began more than BACK_TIME_DAYS before the start is not matched, even
    // if it is still running.
    protected static String getTimeRangeCondition(String startTs, String endTs, String table, boolean addIsNullForEndTs) {
        // Example: start 1000000000000 with 7 days gives a lower bound of 1000000000000 -
        // 604800000 = 999395200000. A non-numeric startTs throws NumberFormatException.
        long limitStartTs = Long.parseLong(startTs) - BACK_TIME_DAYS*24L*60L*60L*1000L;
        return new StringBuilder()
            .append(" (")
            .append(table).append(".ts").append(" between ").append(limitStartTs)
            .append(AND).append(endTs)
            .append(") AND ( ").append(table).append(".end_ts").append(" > ").append(startTs)
            .append(addIsNullForEndTs ? " OR " + table + ".end_ts" + " IS NULL" : "").append(")").toString();
    }

    // Builds the range condition from a BETWEEN condition. Open events count only when now is past
    // the start, that is, when the range is not wholly in the future.
    String getTimeRangeCondition(final WhereCondition condition, final String table) {
        // Floors the start to a whole minute. Example: 125000 becomes 120000.
        long startTime = ((Number)condition.value1).longValue()/60000L*60000L;
        long endTime = getEndTimeStamp((Long)condition.value2) - 1;
        return getTimeRangeCondition(String.valueOf(startTime), String.valueOf(endTime), table, now>startTime);
    }

    // 1<<bit is an int, so bits up to 30 give positive masks. Example: bit 28 gives 268435456. The
    // localised label is inserted inside single quotes.
    private String getWhenConditionCampaignType(int bit, String translationKey) {
        StringBuilder b = new StringBuilder();
        b.append("when (campaign.flags & ").append(1<<bit).append(") then '")
         .append(context.getLocalizer().getValue(translationKey))
         .append("' ");
        return b.toString();
    }

    // Builds WHERE text for conditions that need special handling. Any other field goes to the
    // superclass, unless its criterion is flagged DO_NOT_USE_IN_WHERE, in which case nothing is
    // returned.
    @Override
    protected String getConditionSQL(final WhereCondition condition, boolean isCustom) throws SQLException {
        if (TIMESTAMP_FIELDNAME.equals(condition.field)) {
            RepFieldDefImpl field = findFieldByName(condition.field);
            // A BETWEEN range uses the overlap condition, so states that span the range edges are
            // kept. Other operators compare t.ts directly.
            if (field.getType() == RepFieldType.DATETIME) {
                if (condition.type == WhereConditionType.BETWEEN) {
                    return getTimeRangeCondition(condition, "t");
                } else {
                    return getTimeCriteriaConditionSQL("t.ts", RepFieldType.DATETIME, condition);
                }
            } else {
                throw new SQLException("Wrong time interval");
            }
        } else if (STATE_MEDIA_AVAILABILITY_FIELDNAME.equals(condition.field)) {
            // Restricts rows to state 11 and applies the condition's bit test to object2_id.
            return new StringBuilder()
                .append(createEventTypeEqualsSql(11))
                .append(AND)
                .append(condition.getBitCheckSQL(OBJECT2_ID_SQL, "&", "AND")).toString();
        } else if (BREAK_REASON_CODE_FIELDNAME.equals(condition.field)) {
            // Rows of other states always pass, and state 15 rows must match the reason-code
            // condition: "(t.event_type!=15 OR t.object2_id <condition SQL>)". The logout case
            // below does the same for state 2.
            final String sql = condition.getSQL();
            return "(" + EVENT_TYPE_SQL + "!=" + 15 + " OR "
                       + OBJECT2_ID_SQL + " " + sql + ")";
        } else if (LOGOUT_REASON_CODE_FIELDNAME.equals(condition.field)) {
            final String sql = condition.getSQL();
            return "(" + EVENT_TYPE_SQL + "!=" + 2 + " OR "
                       + OBJECT2_ID_SQL + " " + sql + ")";
        } else if (CALL_TYPE_FIELDNAME.equals(condition.field)) {
            // The call type condition reads session.cdr_call_type_fk, so it relies on the session
            // join.
            return new StringBuilder()
                .append("(")
                .append("session.cdr_call_type_fk ").append(condition.getSQL())
                .append(" )").toString();
        } else if (CAMPAIGN_TYPE_FIELDNAME.equals(condition.field)) {
            return getCampaignTypeConditionSQL(condition, CAMPAIGN_SQL);
        } else if (criteriaList.doNotUseInWhere(condition.field)) {
            // Returning null adds no WHERE text for criteria flagged DO_NOT_USE_IN_WHERE.
            return null;
        } else {
            return super.getConditionSQL(condition, isCustom);
        }
    }

    // Prepares one report. The steps must run in this order because setupTimeRange, the range
    // conditions and the field SQL read now and minTimeGroupByPeriod, and fieldDefs must be
    // rebuilt before the superclass reads it.
    @Override
    public void prepare(final ArrayList<SQLSelFieldInfo> selFields,
                        ArrayList<WhereCondition> whereConditions,
                        final ArrayList<WhereCondition> customConditions,
                        final String expression,
                        final ArrayList<String> groupByFields,
                        final ArrayList<String> orderByFields,
                        final String pivotFieldName,
                        final boolean pivotCalcRowTotal) throws SQLException, ReportException {

        // Captured once, so every expression in this report uses the same instant.
        now = System.currentTimeMillis();

        // A not ready or logout reason code filter only applies to its own state,
        // so make sure the state condition includes that state when such a filter is set.
        whereConditions = WhereCondition.cloneCollection(whereConditions);

        // If several conditions share a field, the last one in the list is used.
        WhereCondition eventTypeCond = null;
        WhereCondition onBreakRcCond = null;
        WhereCondition logoutRcCond = null;

        // Scans the cloned list, so conditions added below do not reach the caller's list.
        for( WhereCondition cond : whereConditions ) {
            if( EVENT_TYPE_FIELDNAME.equals(cond.field)) {
                eventTypeCond = cond;
            } else if( BREAK_REASON_CODE_FIELDNAME.equals(cond.field) ) {
                onBreakRcCond = cond;
            } else if( LOGOUT_REASON_CODE_FIELDNAME.equals(cond.field) ) {
                logoutRcCond = cond;
            }
        }

        // An empty reason-code filter counts as no filter.
        boolean isBreakRCFiltered = onBreakRcCond != null && !onBreakRcCond.isEmpty();
        boolean isLogoutRCFiltered = logoutRcCond != null && !logoutRcCond.isEmpty();

        if( isBreakRCFiltered || isLogoutRCFiltered ) {
            // With no state filter, a new empty one is created, so the report is limited to the
            // reason-code states added below. Example: a logout reason filter on its own gives a
            // state filter of just 2.
            if( eventTypeCond == null ) {
                eventTypeCond = new WhereCondition(EVENT_TYPE_FIELDNAME, new ArrayList());
                whereConditions.add(eventTypeCond);
            }

            // An existing state filter keeps its values and gains 15. Example: a filter of 11 plus
            // a not-ready reason filter gives 11 and 15.
            if( isBreakRCFiltered ) {
                eventTypeCond.addInOption(15);
            }

            if( isLogoutRCFiltered ) {
                eventTypeCond.addInOption(2);
            }
        }

        // Must be set before makeFieldList and before any clipped start or end SQL is built.
        minTimeGroupByPeriod = getMinTimeGroupByInterval(groupByFields);

        // Rebuilt because every duration and time expression embeds the bucket width.
        fieldDefs = makeFieldList(minTimeGroupByPeriod, context.getTimeZone().getID());
        super.prepare(selFields, whereConditions, customConditions, expression, groupByFields, orderByFields, pivotFieldName,
                pivotCalcRowTotal);
    }

    // && binds tighter than ||, so a field qualifies when it is a non-flag CALLS_STATISTICS field,
    // or when it is the voicemail-in-progress duration.
    @Override
    public boolean isDistinctSumField(RepFieldDefImpl field)
    {
        return ReportUtil.in(field.getUIBatch(), new RepFieldGroup[] { RepFieldGroup.CALLS_STATISTICS }) && !field.typeIs(RepFieldType.FLAG)
                || VM_IN_PROGRESS_DURATION.equals(field.getName());
    }

    // The range filter and sorting use this field as the report's timestamp.
    @Override
    public String getTimestampFieldName() {
        return TIMESTAMP_FIELDNAME;
    }
}
