/*
 * Builds a report data source over ACD queue records. Each row is one queue leg, left-joined to
 * its participant, its session, and the agent leg of the same skill that answered it. The
 * constructor builds, once, a catalogue of field definitions (SQL expression, type, label and
 * total-row rules) and a list of filter criteria. At query time the inherited
 * SimpleQueryReportDataSource machinery calls getMainTableName, getRepFieldDef, getConditionSQL
 * and getFieldSQL. The service-level, speed-of-answer, abandon and threshold fields keep ${...}
 * placeholders until then, and those placeholders are filled from the current where conditions.
 * Optional joins are appended only when a field that needs their alias is in use.
 */
package com.syratec.inf.report.server.datasources;

import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.MediaType;
import com.syratec.inf.cdr.interfaces.ParticipantType;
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
import com.syratec.inf.report.interfaces.SQLSelFieldInfo;
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.interfaces.WhereCondition;
import com.syratec.inf.report.server.CriteriaList;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.ReportKeys;
import com.syratec.inf.report.server.SimpleQueryReportDataSource;
import com.google.common.collect.ImmutableMap;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.text.StrSubstitutor;
import org.jboss.logging.Logger;

/**
 * The string values of the public constants, not their names, are what getRepFieldDef,
 * getConditionSQL, criteria lookups and field lookups match on, so renaming a value changes which
 * field or criterion is hit.
 */
public class ACDQueueDataSource extends SimpleQueryReportDataSource {
    private final static Logger log = Logger.getLogger(ACDQueueDataSource.class);

    // fields
    public static final String START_DAY_FIELDNAME = "acd_start_time_day";
    public static final String START_TIME_FIELDNAME = "acd_start_time_time";
    public static final String START_TIMESTAMP_FIELDNAME = "acd_start_time_timestamp";
    public static final String START_HOUR_FIELDNAME = "acd_start_time_hour_of_day00";
    public static final String START_QUARTER_HOUR_FIELDNAME = "acd_start_time_quarter_hour";
    public static final String START_HALF_HOUR_FIELDNAME = "acd_start_time_half_hour";
    public static final String START_HOUR_OF_DAY_FIELDNAME = "acd_start_time_hour_of_day";
    public static final String START_YEAR_FIELDNAME = "acd_start_time_year";
    public static final String START_MONTH_FIELDNAME = "acd_start_time_month";
    public static final String START_DATE_AND_HOUR_FIELDNAME = "acd_start_time_hour";
    public static final String START_DAY_OF_MONTH_FIELDNAME = "acd_start_time_day_of_month";
    public static final String START_DAY_OF_WEEK_FIELDNAME = "acd_start_time_day_of_week";
    public static final String SKILL_FIELDNAME = "acd_skill";
    public static final String QUEUE_WAIT_TIME_FIELDNAME = "acd_queue_wait_time";
    public static final String SERVICE_LEVEL_FIELDNAME = "calls_service_level_met";
    public static final String SPEED_OF_ANSWER_FIELDNAME = "calls_speed_of_answer";
    public static final String ABANDONED_FIELDNAME = "calls_abandoned";
    public static final String ACD_TIME_TO_ABANDON_FIELDNAME = "acd_time_to_abandon";
    public static final String DISPOSITION_FIELDNAME = "acd_disposition";
    public static final String FIRST_CALL_RESOLUTION_FIELDNAME = "acd_first_call_resolution";
    public static final String CAMPAIGN_FIELDNAME = "campaign";
    public static final String CAMPAIGN_TYPE_FIELDNAME = "campaign_type";
    public static final String CALL_TYPE_FIELDNAME = "calls_type";
    public static final String CALLS_FIELDNAME = "calls";
    public static final String CALL_ID_FIELDNAME = "calls_call_id";
    public static final String CALL_SURVEY_RESULT_FIELDNAME = "call_survey_result";
    public static final String MEDIA_TYPE_FIELDNAME = "media_type";
    public static final String IS_VOICE_MEDIA_TYPE_FIELDNAME = "media_type_voice";
    public static final String IS_VISUAL_MEDIA_TYPE_FIELDNAME = "media_type_visual";
    public static final String AGENT_GROUP_FIELDNAME = "agent_group";
    public static final String AGENT_FIELDNAME = "agent_name";

    // conditions
    public static final String MINIMUM_TIME_TIMEFRAME_CRITERIA = "speed_of_answer_timeframe_criteria";
    /**
     * The value of SPEED_OF_ANSWER_TIMEFRAME_CRITERIA backs the criterion labelled "Service Level"
     * and is preset from context.getSLTimeFrame. The value of MINIMUM_TIME_TIMEFRAME_CRITERIA
     * backs "Speed of answer minimum time" and is preset from context.getMinimumTime.
     */
    public static final String SPEED_OF_ANSWER_TIMEFRAME_CRITERIA = "calls_service_level_timeframe_criteria";
    /**
     * Boolean criterion read by getServiceLevelSQL and getSpeedOfAnswerSQL to choose between plain
     * queue wait time and total queue time.
     */
    public static final String INCLUDE_QCB_WAIT_TIME_TO_SL_CALC_CRITERIA = "include_qcbwt_to_sl_calc_criteria";
    public static final String USE_GLOBAL_SKILL_THRESHOLDS_TO_SL_CALC_CRITERIA = "use_global_skill_thresholds_to_sl_calc_criteria";

    /**
     * Agent column of the agent_details join; it is handed both to the agent-group join in
     * getMainTableName and to getAgentGroupFields, so the two agree on which agent a row belongs
     * to.
     */
    public static final String AGENT_DB_FIELD = "agent_details.user_fk";

    /**
     * Identifier returned by getName.
     */
    public static final String NAME = "acd_ds";

    /**
     * context must be assigned before makeFieldList runs, because building the field list reads
     * table names and the localizer from it; calling makeFieldList first would fail on a null
     * context.
     */
    public ACDQueueDataSource(ReportContext context) {
        this.context = context;
        fieldDefs = makeFieldList();
        criteriaList = makeCriteriaList();
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public DataSourceGroup[] getGroups() {
        // This source is offered only under the ACD data source group.
        return new DataSourceGroup[]{DataSourceGroup.ACD};
    }

    @Override
    public RepFieldDef[] getAllFields() {
        // Returns a copy of the array so callers cannot reorder or replace catalogue entries; the
        // RepFieldDefImpl objects themselves are shared, because array clone is shallow.
        return fieldDefs.clone();
    }

    @Override
    public String getItemName() {
        return "ACD queue(s)";
    }

    @Override
    public String getStartTimeStampQuery() {
        // SQL for the earliest session creation time, taken over the whole session table.
        return "select min(create_time) from " + context.getCDRSessionTableName();
    }

    @Override
    public List<ReportCriteria> getAvailableCriteria() {
        // Delegates to the private overload so context-dependent defaults are applied to copies on
        // every call.
        return getAvailableCriteria(criteriaList);
    }

    @Override
    public String getMainTableName() {

        // The session join also requires the participant to be of ACD type, so session columns are
        // NULL otherwise. The agent join picks legs in the same session and skill, with a later
        // participant id, starting no later than the queue leg's start plus duration, and that
        // either talked or are of a call type in vmCallType with the flag bit set on their
        // participant. Every join is LEFT, so queue legs nobody answered still produce rows with
        // NULL agent columns.
        StringBuilder result = new StringBuilder(
                context.getCDRACDTableName()).append(" acd_details ")
                .append(" LEFT JOIN " + context.getCDRParticipantTableName() + " acd_part ON acd_details.participant_fk=acd_part.id")
                .append(" LEFT JOIN " + context.getCDRSessionTableName() + " session ON session.id=acd_part.session_fk AND acd_part.participant_type_fk=" + ParticipantType.ACD.getId())
                .append(
                        // agent leg of the same skill that either talked or accepted a voicemail
                        " LEFT JOIN " + context.getCDRAgentTableName() + " agent_details ON " +
                        "agent_details.session_fk=acd_details.session_fk and agent_details.user_group_fk=acd_details.user_group_fk" +
                        " and agent_details.participant_fk > acd_details.participant_fk" +
                        " and agent_details.start_time <= acd_details.start_time+duration" +
                        " and (agent_details.talk_duration>0 or (agent_details.cdr_call_type_fk in (" + vmCallType + ") and" +
                        " (select min(ap1.flags) FROM " + context.getCDRParticipantTableName() +
                        " ap1 WHERE ap1.id=agent_details.participant_fk)&" + 65536L + ">0" +
                        "))")
                .append(" LEFT JOIN " + context.getCDRParticipantTableName() + " agent_part ON agent_details.participant_fk=agent_part.id AND agent_part.participant_type_fk=" + ParticipantType.AGENT.getId())
        ;

        // The alias "ags" must match "ags.agent_group_fk", which makeFieldList passes to
        // getAgentGroupFields.
        if (isFieldUsed(AGENT_GROUP_FIELDNAME)) {
            result.append(getAgentGroupJoinSql(AGENT_GROUP_FIELDNAME, AGENT_DB_FIELD, "ags"));
        }

        // The alias "survey" is what CALL_SURVEY_RESULT_FIELDNAME reads from
        // (survey.disposition_fk), so the field only works when this join is present.
        if (isFieldUsed(CALL_SURVEY_RESULT_FIELDNAME)) {
            result.append(" LEFT JOIN ").append(context.getCallSurveyTableName()).append(" survey")
                    .append(" ON acd_part.session_fk=survey.session_fk");
        }

        // Adds the skill row of the queue leg as sl_ug for exactly the four fields whose SQL
        // getRepFieldDef rewrites with the global-threshold criterion; other reports skip the
        // join.
        if (isFieldUsed(SERVICE_LEVEL_FIELDNAME, "calls_soa_min_threshold",
                ABANDONED_FIELDNAME, ACD_TIME_TO_ABANDON_FIELDNAME)) {
            result.append(" LEFT JOIN user_group sl_ug on sl_ug.id=acd_details.user_group_fk");
        }


        return result.toString();
    }

    /**
     * Builds the full catalogue in the order that getAllFields exposes. Several entries embed
     * context table names or localized text, so the result is fixed per instance.
     */
    protected RepFieldDefImpl[] makeFieldList() {
        List<RepFieldDefImpl> list = new ArrayList<>();

        // Wrapped in coalesce(...,0) so that rows without a joined agent leg compare as 0 rather
        // than NULL in the ">0" and "=0" tests below; a NULL there would make the whole condition
        // NULL instead of false or true.
        String talkTimeSql = "coalesce("
                + ReportUtil.getTalkTimeSQL("agent_details.talk_duration", "agent_details.hold_duration", "agent_details.park_duration",
                "agent_details.consult_duration")
                + ",0)";

        // All time fields read the same acd_details.start_time column; only the RepFieldType
        // differs, and that decides the bucketing (day, hour, quarter hour and so on) and the
        // formatting.
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, START_DAY_FIELDNAME, "acd_details.start_time", RepFieldType.DATE, "DATE", "Day when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, START_TIME_FIELDNAME, "acd_details.start_time", RepFieldType.TIME, "TIME", "Time when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, START_TIMESTAMP_FIELDNAME, "acd_details.start_time", RepFieldType.DATETIME, "TIMESTAMP", "Date and time when event has occured").allowWordWrap(false));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "acd_start_time_timestamp_ms", "acd_details.start_time", RepFieldType.DATETIME_MS, "TIMESTAMP MILLISECOND", "Date and time when event has occured").allowWordWrap(false));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, START_HOUR_FIELDNAME, "acd_details.start_time", RepFieldType.HOUR, "HOUR", "Hour when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, START_QUARTER_HOUR_FIELDNAME, "acd_details.start_time", RepFieldType.DATE_QUARTER_HOUR, "QUARTER HOUR", "Quarter hour when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, START_HALF_HOUR_FIELDNAME, "acd_details.start_time", RepFieldType.DATE_HALF_HOUR, "HALF HOUR", "Half hour when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, START_HOUR_OF_DAY_FIELDNAME, "acd_details.start_time", RepFieldType.HOUR_OF_DAY, "HOUR OF DAY", "Hour of day when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, START_YEAR_FIELDNAME, "acd_details.start_time", RepFieldType.YEAR, "YEAR", "Year when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, START_MONTH_FIELDNAME, "acd_details.start_time", RepFieldType.MONTH_OF_YEAR, "MONTH", "Month when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, START_DATE_AND_HOUR_FIELDNAME, "acd_details.start_time", RepFieldType.DATE_HOUR, "DATE AND HOUR", "Date and hour when event has occured").allowWordWrap(false));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, START_DAY_OF_MONTH_FIELDNAME, "acd_details.start_time", RepFieldType.DAY_OF_MONTH, "DAY OF MONTH", "Day of month when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, START_DAY_OF_WEEK_FIELDNAME, "acd_details.start_time", RepFieldType.DAY_OF_WEEK, "DAY OF WEEK", "Day of week when event has occured"));
        addTimeIntervalField(list);
        // Skill is stored as the foreign key acd_details.user_group_fk; the trailing arguments
        // name the lookup table user_group, its display column name, its key id and the alias ug
        // used to resolve the name.
        list.add(new RepFieldDefImpl(RepFieldGroup.ACD, SKILL_FIELDNAME, "acd_details.user_group_fk", I18nObjectType.SKILL.name(), RepFieldType.SKILL, "SKILL", "user_group", "name", "id", "ug"));
        // Queue wait time is the raw duration of the queue leg.
        list.add(new RepFieldDefImpl(RepFieldGroup.ACD, QUEUE_WAIT_TIME_FIELDNAME, getQueueWaitTimeSQL(), RepFieldType.DURATION, "QUEUE WAIT TIME", "Queue wait time").setPrecision(3));
        // NULL unless a callback exists; SUM in the total row adds only the legs that have a
        // value.
        list.add(new RepFieldDefImpl(RepFieldGroup.ACD, "acd_queue_callback_time", getQueueCallbackWaitTimeSQL(context), RepFieldType.DURATION, "QUEUE CALLBACK WAIT TIME")
                .setTotalRowFunction(TotalRowFunction.SUM).setPrecision(3));
        // The same expression that replaces ${queueWaitTimeSQL} when the queue-callback criterion
        // is switched on.
        list.add(new RepFieldDefImpl(RepFieldGroup.ACD, "calls_stats_total_queue_time", getTotalQueueTimeSQL(context), RepFieldType.DURATION, "TOTAL QUEUE TIME")
                .setTotalRowFunction(TotalRowFunction.SUM).setPrecision(3));
        // The two flags test bit indexes 44 and 45 of acd_part.flags through createFlagSql; index
        // 45 is also tested by calls_type and by getTotalQueueTimeSQL.
        list.add(new RepFieldDefImpl(RepFieldGroup.ACD, "acd_queue_callback_registered", createFlagSql("acd_part.flags", 44), RepFieldType.FLAG, "QUEUE CALLBACK REGISTERED"));
        list.add(new RepFieldDefImpl(RepFieldGroup.ACD, "acd_queue_callback_processing", createFlagSql("acd_part.flags", 45), RepFieldType.FLAG, "QUEUE CALLBACK PROCESSING"));

        // A call counts as answered for service level when either branch holds. In the first, the
        // agent talk time is above 0, flag 65536 is set on the queue participant, the media is not
        // VISUAL and flag 512 is clear. In the second, a separate flag bit is set and the same
        // session has a PSTN leg of type QUEUE_CALLBACK created after the queue leg started.
        String callIsAnsweredForServiceLevel = createOrSql(
                talkTimeSql + ">0 AND " +
                        "(acd_part.flags&" + 65536L +
                        ")>0 AND NOT( " +
                        "(acd_part.media_type=" + MediaType.VISUAL.getId() + ") OR" +
                        " (acd_part.flags&" + 512L + ")>0 )",
                "(acd_part.flags&17592186044416)>0 AND EXISTS(" +
                        "SELECT 1 FROM " + context.getCDRPSTNTableName() +
                        " pqc  WHERE pqc.session_fk=acd_details.session_fk AND pqc.create_time > acd_details.start_time " +
                        " AND pqc.cdr_call_type_fk=" + CallType.QUEUE_CALLBACK.getId() +
                        ")"
        );

        // The ${queueWaitTimeSQL} placeholder stays literal here; getServiceLevelSQL fills it at
        // query time. The total row shows a group percentage, and only COUNT and PERCENT_COUNT are
        // offered as aggregates.
        list.add(new RepFieldDefImpl(RepFieldGroup.ACD, SERVICE_LEVEL_FIELDNAME,
                getServiceLevelTemplate("${queueWaitTimeSQL}", callIsAnsweredForServiceLevel, null,
                        "acd_part.flags"), RepFieldType.FLAG, "SERVICE LEVEL", "Calls matched service level")
                .setTotalRowFunction(TotalRowFunction.PERCENT_GROUP)
                .setAllowedAggregates(TotalRowFunction.COUNT, TotalRowFunction.PERCENT_COUNT));

        // The extra condition needs the flag bit 35184372088832 to be clear and the agent leg not
        // to be PREVIEW. The IS NULL test is needed because "!=" against a NULL agent call type
        // yields NULL, which would wrongly drop queue legs with no agent.
        list.add(new RepFieldDefImpl(RepFieldGroup.ACD, SPEED_OF_ANSWER_FIELDNAME,
                getSOATemplate("${queueWaitTimeSQL}", callIsAnsweredForServiceLevel,
                        "acd_part.flags &35184372088832" +
                                "=0 AND (" + "agent_details.cdr_call_type_fk IS NULL OR agent_details.cdr_call_type_fk != " + CallType.PREVIEW.getId() + ")"),
                RepFieldType.DURATION, "SPEED OF ANSWER").setAllowedActions(FieldAction.SEL_ORDER_CONDITION).setPrecision(3));
        // No SQL is given here; getRepFieldDef supplies it through getSoaMinThresholdSQL. SUM is
        // the only aggregate offered, and getFieldSQL replaces it with MIN in summaries.
        list.add(new RepFieldDefImpl(RepFieldGroup.ACD, "calls_soa_min_threshold", RepFieldType.STRING, "SOA MIN/THRESHOLD")
                .setEmptyTotals(true).setAllowedAggregates(TotalRowFunction.SUM));

        // INBOUND sessions count 1 only when flag 65536 is clear, the queue duration exceeds
        // ${soa_minimum_time}, talk time is 0, the disposition is outside -20/-40/-41/-42 and the
        // flag bit 17592186044416 is clear; otherwise they count 0. The listed voicemail and
        // manual types give NULL, which leaves them out of sums. Any other type gives 1 when flag
        // bit 2 is set. Example: inbound, duration 12, minimum 5, no talk, disposition 7, both
        // flags clear, so the result is 1. A NULL session call type falls to the flag-2 branch,
        // because MySQL IF treats NULL as false.
        String abandonSql = "IF( "+
                "session.cdr_call_type_fk = " + CallType.INBOUND.getId() + " ," +
                "IF((acd_part.flags&" + 65536L + ")=0 " +
                "AND acd_details.duration > ${soa_minimum_time} " +
                "AND " + talkTimeSql + "=0," +
                "IF (session.disposition_fk not in (-20,-40,-41,-42)  AND(acd_part.flags&" + 17592186044416L + ")=0" + ",1,0),0)," +
                "IF( "+
                "session.cdr_call_type_fk in (" + CallType.INTERNAL_VM.getId() + "," +
                CallType.INBOUND_VM.getId() + "," +
                CallType.OUTBOUND_VM.getId() + " ," + CallType.MANUAL.getId() + ")," +
                "null," +
                "IF(acd_part.flags & " + 2L + ",1,0)" +
                ")" +
                ")";
        // The values are 0, 1 or NULL, so the SUM in the total row is the number of abandoned
        // calls.
        list.add(new RepFieldDefImpl(RepFieldGroup.ACD, ABANDONED_FIELDNAME, abandonSql,
                RepFieldType.FLAG, "ABANDONED", "Abandoned").setTotalRowFunction(TotalRowFunction.SUM));
        // Embeds the whole abandon expression, placeholder included, so this field also needs the
        // ${soa_minimum_time} substitution done in getRepFieldDef; its value is the queue duration
        // only for abandoned legs.
        list.add(new RepFieldDefImpl(RepFieldGroup.ACD, ACD_TIME_TO_ABANDON_FIELDNAME, "IF(" + abandonSql + "=1,acd_details.duration,null)",
                RepFieldType.DURATION, "TIME TO ABANDON", "Time to abandon"));
        list.add(new RepFieldDefImpl(RepFieldGroup.ACD, DISPOSITION_FIELDNAME, "session.disposition_fk", I18nObjectType.DISPOSITION.name(), RepFieldType.DISPOSITION,
                "DISPOSITION", "pd_disposition", "name", "id", "d"));
        // Indexes 0, 1 and 2 select the disposition group level for A, B and C; the last argument
        // is a distinct join alias for each.
        list.add(getDispositionGroupField(RepFieldGroup.ACD, "acd_disposition_group_a", "DISPOSITION GROUP A", 0, "dga"));
        list.add(getDispositionGroupField(RepFieldGroup.ACD, "acd_disposition_group_b", "DISPOSITION GROUP B", 1, "dgb"));
        list.add(getDispositionGroupField(RepFieldGroup.ACD, "acd_disposition_group_c", "DISPOSITION GROUP C", 2, "dgc"));
        // Joins the session's disposition group values in group_index order with ':' as separator.
        // Example: "Sales" at index 0 and "Won" at index 1 give "Sales:Won". The result is NULL
        // when the session has no rows.
        list.add(new RepFieldDefImpl(RepFieldGroup.ACD, "acd_disposition_path", "(select group_concat(dg.group_value order by dg.group_index separator ':') from " + context.getCDRDispositionInfoTableName() + " dg " +
                "where dg.session_fk=session.id)", RepFieldType.STRING, "DISPOSITION PATH"));
        // Gives 1 or 0 from a flag bit on the session's disposition, and NULL when the session has
        // no disposition, because the subquery then returns no row.
        list.add(new RepFieldDefImpl(RepFieldGroup.ACD, FIRST_CALL_RESOLUTION_FIELDNAME,
                "(select if( (d.flags&4194304)>0,1,0) from pd_disposition d where d.id=session.disposition_fk)",
                RepFieldType.FLAG, "FIRST CALL RESOLUTION", "First call resolution")
                .setTotalRowFunction(TotalRowFunction.SUM));

        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, CAMPAIGN_FIELDNAME, "acd_part.campaign_fk", I18nObjectType.CAMPAIGN.name(), RepFieldType.CAMPAIGN, "CAMPAIGN", "pd_campaign", "name", "id", "campaign"));
        // Maps campaign flag bits to INBOUND, AUTODIAL or OUTBOUND labels, tested in that order,
        // so the first matching bit wins. The labels are localized when the catalogue is built,
        // and NULL is produced when no bit matches. Filtering on this field goes through
        // getCampaignTypeConditionSQL instead of this CASE.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, CAMPAIGN_TYPE_FIELDNAME, "acd_part.campaign_fk", RepFieldType.CAMPAIGN_TYPE, "CAMPAIGN TYPE", "pd_campaign",
                "(case when (campaign.flags & 524288) then '" + context.getLocalizer().getValue(ReportKeys.INBOUND)
                        + "' when (campaign.flags & " + 268435456L + ") then '" + context.getLocalizer().getValue(ReportKeys.AUTODIAL)
                        + "' when (campaign.flags & " + 134217728L + ") then '" + context.getLocalizer().getValue(ReportKeys.OUTBOUND)
                        + "' end) ", "id", "campaign"));
        // When bit index 45 is set on the queue participant, the row reports the QUEUE_CALLBACK
        // call type id instead of the session's own call type.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, CALL_TYPE_FIELDNAME,
                (createIfSql(createFlagSql("acd_part.flags", 45),
                        String.valueOf(CallType.QUEUE_CALLBACK.getId()), "session.cdr_call_type_fk"))
                , I18nObjectType.CALL_TYPE.name(), RepFieldType.CALLTYPE, "CALL TYPE", "cdr_call_type", "name", "id", "ct"));
        // Gives 1 per queue row that has a session and NULL otherwise; the RECORD_COUNTER type
        // uses it to count calls.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, CALLS_FIELDNAME, "IF(acd_details.session_fk is null,null,1)", RepFieldType.RECORD_COUNTER, "CALLS", "\u0421ount of calls"));
        // Totals count session ids. Arithmetic aggregates are excluded because summing ids is
        // meaningless.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, CALL_ID_FIELDNAME, "acd_details.session_fk", RepFieldType.LONG, "CALL ID", "Call session ID")
                .setTotalRowFunction(TotalRowFunction.COUNT)
                .setAllowedActions(FieldAction.SEL_ORDER_CONDITION)
                .setAllowedAggregates(RepFieldDefImpl.aggregatesNoArithmetics));
        // Reads the survey alias that getMainTableName joins only when this field is in use.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, CALL_SURVEY_RESULT_FIELDNAME, "survey.disposition_fk", I18nObjectType.DISPOSITION.name(), RepFieldType.DISPOSITION,
                "CALL SURVEY RESULT", "pd_disposition", "name", "id", "sd"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, MEDIA_TYPE_FIELDNAME, "acd_part.media_type", I18nObjectType.MEDIA_TYPE.name(), RepFieldType.MEDIATYPE,
                "MEDIA TYPE", "cdr_media_type", "name", "id", "cmt"));
        // The values are 1 or 0, so SUM gives the number of voice-IVR legs; the visual field below
        // works the same way.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, IS_VOICE_MEDIA_TYPE_FIELDNAME,
                "if(acd_part.media_type=" + MediaType.VOICE.getId() + ", 1, 0)", RepFieldType.FLAG, "VOICE IVR").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, IS_VISUAL_MEDIA_TYPE_FIELDNAME,
                "if(acd_part.media_type=" + MediaType.VISUAL.getId() + ", 1, 0)", RepFieldType.FLAG, "VISUAL IVR").setTotalRowFunction(TotalRowFunction.SUM));

        // Only when the flag bit 262144 is set on the queue participant, takes the latest IVR leg
        // of the same session that precedes this queue leg and carries the flag bit 16384. ORDER
        // BY descending with LIMIT 1 picks the closest one. It then returns that leg's duration
        // plus 499; otherwise the value is NULL.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "ivr_time",
                "(if(acd_part.flags & 262144 ," +
                        "(select ivr_details.duration+499 from " + context.getCDRIVRTableName() + " ivr_details " +
                        " inner join " + context.getCDRParticipantTableName() + " ivr_part on ivr_details.participant_fk = ivr_part.id" +
                        " WHERE session.id=ivr_details.session_fk and ivr_details.participant_fk < acd_details.participant_fk and (ivr_part.flags & " + 16384L + ") != 0" +
                        " ORDER BY ivr_details.participant_fk desc LIMIT 1), NULL))",
                RepFieldType.DURATION, "IVR TIME", "IVR time").setTotalRowFunction(TotalRowFunction.SUM));

        // Talk time is talk plus hold, park and consult; handle time below also adds acw. Both use
        // createNullIfLE0Sql, and rows without an agent leg give NULL, because arithmetic on NULL
        // is NULL.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_talk_time",
                createNullIfLE0Sql("agent_details.talk_duration + agent_details.hold_duration + agent_details.park_duration + agent_details.consult_duration"),
                RepFieldType.DURATION, "TALK TIME", "Talk time"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_handle_time",
                createNullIfLE0Sql("agent_details.talk_duration + agent_details.hold_duration + agent_details.park_duration + agent_details.consult_duration + agent_details.acw_duration"),
                RepFieldType.DURATION, "HANDLE TIME", "Handle time"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_hold_time",
                createNullIfLE0Sql("agent_details.hold_duration"), RepFieldType.DURATION, "HOLD TIME", "Hold time"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_acw_time",
                createNullIfLE0Sql("agent_details.acw_duration"), RepFieldType.DURATION, "AFTER CALL WORK TIME", "ACW time"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_park_time",
                createNullIfLE0Sql("agent_details.park_duration"), RepFieldType.DURATION, "PARK TIME", "Park time"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_ring_time",
                createNullIfLE0Sql("agent_details.ring_duration"), RepFieldType.DURATION, "RING TIME", "Ring time"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_talk_less_hold_and_park_time",
                createNullIfLE0Sql("agent_details.talk_duration"), RepFieldType.DURATION, "TALK TIME LESS HOLD AND PARK", "Talk time less hold and park"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_consult_time",
                createNullIfLE0Sql("agent_details.consult_duration"), RepFieldType.DURATION, "CONSULT TIME", "Consult time"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_conference_time",
                createNullIfLE0Sql("agent_details.conference_duration"), RepFieldType.DURATION, "CONFERENCE TIME", "Conference time"));
        // Gives 1 when the transfer flag is set and NULL otherwise, so counts and averages only
        // see transferred legs.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_tranfers", "if((acd_part.flags & 4096),1,NULL)",
                RepFieldType.INTEGER, "TRANSFERS", "Transfer count"));
        // nullif turns a zero count into NULL, so aggregates such as AVG skip legs that had no
        // holds; the park, consult and conference counts below behave the same way.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_hold_count", "nullif(agent_details.hold_count,0)", RepFieldType.INTEGER, "HOLDS", "Hold count"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_park_count", "nullif(agent_details.park_count,0)",
                RepFieldType.INTEGER, "PARKS", "Park count"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_consult_count", "nullif(agent_details.consult_count,0)",
                RepFieldType.INTEGER, "CONSULTS", "Consult count"));
        // When no agent participant is joined, agent_part.flags is NULL, the test is NULL and IF
        // returns 0.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_consult_answered",
                "IF((agent_part.flags&1073741824)>0,1,0)",
                RepFieldType.INTEGER, "CONSULTS ANSWERED"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_conference_count", "nullif(agent_details.conference_count,0)",
                RepFieldType.INTEGER, "CONFERENCES", "Conference count"));

        list.addAll(getVoicemailsGroupFields("voicemails_count", "voicemails_handled",
                "voicemails_declined", "voicemails_returned_call", "voicemails_transfered", "voicemails_deleted"));

        // The alias "ags.agent_group_fk" ties these fields to the agent-group join added in
        // getMainTableName.
        list.addAll(getAgentGroupFields("", "", AGENT_FIELDNAME, AGENT_GROUP_FIELDNAME, AGENT_DB_FIELD, "u", "ags.agent_group_fk"));

        return list.toArray(new RepFieldDefImpl[0]);
    }

    /**
     * Built once per instance; getAvailableCriteria hands out copies with context defaults instead
     * of modifying these entries.
     */
    protected CriteriaList makeCriteriaList() {
        CriteriaList list = new CriteriaList();

        // Bound to START_TIMESTAMP_FIELDNAME, the same field that getTimestampFieldName reports.
        list.add(new ReportCriteria(
                ReportCriteriaGroup.TIME,
                "Time period",
                CriteriaType.TIME_PERIOD,
                RepFieldType.DATETIME,
                START_TIMESTAMP_FIELDNAME,
                "Please specify time interval to run report for",
                null,
                null,
                true,
                false));

        list.add(new ReportCriteria(ReportCriteriaGroup.AGENT, "Agent group",
                CriteriaType.VALUE_LIST,
                RepFieldType.AGENT_GROUP, AGENT_GROUP_FIELDNAME,
                "Please specify agent groups to filter events by. If no agent group " +
                        " selected, events for all groups will be shown.", null, null,
                false, true));

        // The literal "agent_name" equals AGENT_FIELDNAME, so the filter applies to the agent
        // field produced by getAgentGroupFields.
        list.add(new ReportCriteria(ReportCriteriaGroup.AGENT, "Agent",
                CriteriaType.VALUE_LIST, RepFieldType.AGENT, "agent_name",
                "Please specify agents to filter calls by. If no agents selected, " +
                        "calls handled by any agent will be shown.", null, null, false, true, Boolean.FALSE));

        list.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "Campaign",
                CriteriaType.VALUE_LIST, RepFieldType.CAMPAIGN, "campaign",
                "Please specify campaigns to show calls for. If no campaigns selected, " +
                        "calls for all campaigns will be shown.", null, null, false, true));

        list.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "Campaign Type",
                CriteriaType.VALUE_LIST, RepFieldType.CAMPAIGN_TYPE, "campaign_type",
                "Please specify campaign types to filter calls by. If no campaign types " +
                        "selected, records for any campaign types will be shown.",
                null, null, false, true));

        list.add(new ReportCriteria(ReportCriteriaGroup.DISPOSITION, "Disposition",
                CriteriaType.VALUE_LIST, RepFieldType.DISPOSITION, "acd_disposition",
                "Please specify dispositions to filter calls by. If no dispositions " +
                        "selected, calls with any disposition will be shown.",
                null, null, false, true));

        list.add(new ReportCriteria(ReportCriteriaGroup.SKILL, "Skill",
                CriteriaType.VALUE_LIST, RepFieldType.SKILL, "acd_skill",
                "Please specify skill to filter calls by. If no skills selected, " +
                        "calls with any skill will be shown.",
                null, null, false, true));

        list.add(new ReportCriteria(ReportCriteriaGroup.CALL, "Call type",
                CriteriaType.VALUE_LIST, RepFieldType.CALLTYPE, "calls_type",
                "Please specify call types to filter calls by. If no call types selected," +
                        " calls of any type will be shown.", null, null, false, true));

        // DO_NOT_USE_IN_WHERE marks the QoS criteria as parameters: their values are read by the
        // SQL builders through getConditionParameter and findWhereConditionByFieldName rather than
        // filtering rows.
        list.add(new ReportCriteria(ReportCriteriaGroup.QoS, "Speed of answer minimum time",
                CriteriaType.STRING, RepFieldType.INTEGER, MINIMUM_TIME_TIMEFRAME_CRITERIA, "Enter minimum queue time to qualify a call for report", null, null, false, false),
                CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
        list.add(new ReportCriteria(ReportCriteriaGroup.QoS, "Service Level",
                CriteriaType.STRING, RepFieldType.INTEGER, SPEED_OF_ANSWER_TIMEFRAME_CRITERIA, "Enter target service level (in seconds)", null, null, false, false),
                CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
        // Defaults to FALSE; when it is left off, service level and speed of answer use plain
        // queue wait time.
        list.add(
                new ReportCriteria(ReportCriteriaGroup.QoS, "Include QueueCallback Wait Time in Service Level",
                        CriteriaType.BOOLEAN, RepFieldType.FLAG, INCLUDE_QCB_WAIT_TIME_TO_SL_CALC_CRITERIA,
                        "If checked, Service Level is based on Total Queue Time", Boolean.FALSE, null, false, false),
                        CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE
        );
        // Defaults to FALSE and is not preset from the context in getAvailableCriteria.
        list.add(
                new ReportCriteria(ReportCriteriaGroup.QoS, "Replace skill level thresholds with global thresholds for SL/SOA",
                        CriteriaType.BOOLEAN, RepFieldType.FLAG, USE_GLOBAL_SKILL_THRESHOLDS_TO_SL_CALC_CRITERIA,
                        "", Boolean.FALSE, null, false, false),
                        CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE
        );
        return list;
    }

    /**
     * Rewrites only the four template-based fields. Each takes its template from the catalogue
     * entry found by name rather than from item, then passes it to the matching builder and
     * replaces the entry's database expression through dBFieldOverride. Every other field is
     * returned unchanged.
     */
    @Override
    protected RepFieldDefImpl getRepFieldDef(RepFieldDefImpl item) throws SQLException {
        switch (item.getName()) {
            // Both abandon fields share the same substitution, because time-to-abandon embeds the
            // abandon expression.
            case ABANDONED_FIELDNAME:
            case ACD_TIME_TO_ABANDON_FIELDNAME: {
                RepFieldDefImpl abandonedField = findFieldByName(item.getName());
                return dBFieldOverride(item, getAbandonedSQL(abandonedField.getDBField(),
                        MINIMUM_TIME_TIMEFRAME_CRITERIA,
                        USE_GLOBAL_SKILL_THRESHOLDS_TO_SL_CALC_CRITERIA));
            }
            case SPEED_OF_ANSWER_FIELDNAME: {
                RepFieldDefImpl fieldSoa = findFieldByName(SPEED_OF_ANSWER_FIELDNAME);
                return dBFieldOverride(item, getSpeedOfAnswerSQL(fieldSoa.getDBField()));
            }
            case SERVICE_LEVEL_FIELDNAME: {
                RepFieldDefImpl fieldSl = findFieldByName(SERVICE_LEVEL_FIELDNAME);
                return dBFieldOverride(item, getServiceLevelSQL(fieldSl.getDBField(), MINIMUM_TIME_TIMEFRAME_CRITERIA,
                        SPEED_OF_ANSWER_TIMEFRAME_CRITERIA, USE_GLOBAL_SKILL_THRESHOLDS_TO_SL_CALC_CRITERIA));
            }
            case "calls_soa_min_threshold": {
                RepFieldDefImpl field = findFieldByName("calls_soa_min_threshold");
                return dBFieldOverride(item, getSoaMinThresholdSQL(field.getDBField(),
                        MINIMUM_TIME_TIMEFRAME_CRITERIA,  SPEED_OF_ANSWER_TIMEFRAME_CRITERIA,
                        USE_GLOBAL_SKILL_THRESHOLDS_TO_SL_CALC_CRITERIA));
            }
            default: return item;
        }
    }

    /**
     * Chooses the queue-time expression first, then lets the base class fill the remaining
     * placeholders from the named criteria. Example: with the queue-callback checkbox on,
     * ${queueWaitTimeSQL} becomes the total queue time expression, acd_details.duration plus the
     * coalesced callback wait, or NULL for bit-45 legs.
     */
    @Override
    protected String getServiceLevelSQL(String sqlTemplate,
                                        String minimumTimeCriteriaName,
                                        String speedOfAnswerCriteriaName,
                                        String useGlobalSkillThresholdsCriteriaName) {
        WhereCondition condition = findWhereConditionByFieldName(INCLUDE_QCB_WAIT_TIME_TO_SL_CALC_CRITERIA);
        // Boolean.TRUE.equals gives false for a missing condition, a NULL value or a non-Boolean
        // value, so the default stays the plain wait time.
        String queueWaitTimeSQL = condition != null && Boolean.TRUE.equals(condition.value1)
                ? getTotalQueueTimeSQL(context) : getQueueWaitTimeSQL();
        String template = StrSubstitutor.replace(sqlTemplate, ImmutableMap.of("queueWaitTimeSQL", queueWaitTimeSQL));
        return super.getServiceLevelSQL(template, minimumTimeCriteriaName, speedOfAnswerCriteriaName, useGlobalSkillThresholdsCriteriaName);
    }

    /**
     * Uses the same queue-time choice as getServiceLevelSQL and also fills ${soa_minimum_time}
     * with the first parameter of the minimum-time criterion. StrSubstitutor leaves any variable
     * it has no value for unchanged in the output.
     */
    protected String getSpeedOfAnswerSQL(String sqlTemplate) {
        WhereCondition condition = findWhereConditionByFieldName(INCLUDE_QCB_WAIT_TIME_TO_SL_CALC_CRITERIA);
        String queueWaitTimeSQL = condition != null && Boolean.TRUE.equals(condition.value1)
                ? getTotalQueueTimeSQL(context) : getQueueWaitTimeSQL();
        return StrSubstitutor.replace(sqlTemplate, ImmutableMap.of("queueWaitTimeSQL", queueWaitTimeSQL,
                "soa_minimum_time", getConditionParameter(0, MINIMUM_TIME_TIMEFRAME_CRITERIA)));
    }

    /**
     * Each criterion whose field name matches one of the listed names is copied before its current
     * value is set from the context, so the shared criteriaList keeps its defaults while every
     * call sees current context values. Criteria that match no name are added as the same
     * instance.
     */
    private List<ReportCriteria> getAvailableCriteria(List<ReportCriteria> criteriaToFilter) {
        // Pre-sized to the input, since the result always has one entry per input criterion.
        ArrayList<ReportCriteria> result = new ArrayList<>(criteriaToFilter.size());
        for (ReportCriteria criteria : criteriaToFilter) {
            String fieldName = criteria.getFieldName();
            if ("short_calls".equals(fieldName)) {
                criteria = new ReportCriteria(criteria);
                criteria.setCurrentValue(context.getShortCallDuration());
            } else if ("long_calls".equals(fieldName)) {
                criteria = new ReportCriteria(criteria);
                criteria.setCurrentValue(context.getLongCallDuration());
            } else if ("long_parks".equals(fieldName)) {
                criteria = new ReportCriteria(criteria);
                criteria.setCurrentValue(context.getLongParkDuration());
            } else if ("long_holds".equals(fieldName)) {
                criteria = new ReportCriteria(criteria);
                criteria.setCurrentValue(context.getLongHoldDuration());
            } else if ("long_acw".equals(fieldName)) {
                criteria = new ReportCriteria(criteria);
                criteria.setCurrentValue(context.getLongACWDuration());
            } else if ("short_acw".equals(fieldName)) {
                criteria = new ReportCriteria(criteria);
                criteria.setCurrentValue(context.getShortACWDuration());
            } else if (SPEED_OF_ANSWER_TIMEFRAME_CRITERIA.equals(fieldName)) {
                criteria = new ReportCriteria(criteria);
                criteria.setCurrentValue(context.getSLTimeFrame());
            } else if (MINIMUM_TIME_TIMEFRAME_CRITERIA.equals(fieldName)) {
                criteria = new ReportCriteria(criteria);
                criteria.setCurrentValue(context.getMinimumTime());
            } else if (INCLUDE_QCB_WAIT_TIME_TO_SL_CALC_CRITERIA.equals(fieldName)) {
                criteria = new ReportCriteria(criteria);
                criteria.setCurrentValue(context.getQCBOption());
            }
            result.add(criteria);
        }
        return result;
    }

    /**
     * A service-level filter is applied to the fully substituted SL expression as a FLAG. Campaign
     * type is filtered on the campaign foreign key rather than on the localized CASE text. Fields
     * for which isFakeConditionOnlyField holds produce no SQL and return null. Everything else
     * goes to the base class.
     */
    @Override
    protected String getConditionSQL(WhereCondition condition, boolean isCustom) throws SQLException {
        if (SERVICE_LEVEL_FIELDNAME.equals(condition.field)) {
            RepFieldDefImpl field = findFieldByName(SERVICE_LEVEL_FIELDNAME);
            // The SL condition passes the same criterion names as the other call sites.
            return getSQLCondition(condition,
                    getServiceLevelSQL(field.getDBField(), MINIMUM_TIME_TIMEFRAME_CRITERIA,
                            SPEED_OF_ANSWER_TIMEFRAME_CRITERIA,
                            USE_GLOBAL_SKILL_THRESHOLDS_TO_SL_CALC_CRITERIA), RepFieldType.FLAG);
        } else if (CAMPAIGN_TYPE_FIELDNAME.equals(condition.field)) {
            return getCampaignTypeConditionSQL(condition, "acd_part.campaign_fk");
        } else if (isFakeConditionOnlyField(condition.field)) {
            return null;
        }
        return super.getConditionSQL(condition, isCustom);
    }

    @Override
    protected String getFieldSQL(RepFieldDefImpl field) {
        // In summaries, a SUM on the threshold field becomes MIN, and the alias without the
        // aggregate prefix is kept so the column name stays the same. Example: SUM is chosen, so
        // the output is the MIN(...) SQL followed by "as" and the plain alias.
        if (isSummary() && field.getName().equals("calls_soa_min_threshold") && field.getAggregate() == TotalRowFunction.SUM) {
            // Works on a copy so the shared field definition keeps SUM for later queries.
            RepFieldDefImpl f = new RepFieldDefImpl(field);
            return getFieldSQLNoAlias(f.setAggregate(TotalRowFunction.MIN)) +
                    " as " + f.getAliasWithoutAggPrefix();
        }
        return super.getFieldSQL(field);
    }

    @Override
    public void prepare(ArrayList<SQLSelFieldInfo> selFields, ArrayList<WhereCondition> conditions, ArrayList<WhereCondition> manualConditions, String queryTypeWhere, ArrayList<String> sqlGroupByFields, ArrayList<String> sqlOrderByFields, String pivotFieldName, boolean gotPivotColumnsSummary) throws SQLException, ReportException {
        super.prepare(selFields, conditions, manualConditions, queryTypeWhere, sqlGroupByFields, sqlOrderByFields, pivotFieldName, gotPivotColumnsSummary);
    }

    /**
     * Static so it can be used both while the catalogue is built and when templates are
     * substituted.
     */
    private static String getQueueWaitTimeSQL() {
        return "acd_details.duration";
    }

    /**
     * Applies only when the flag bit 17592186044416 is set on this leg. It finds the latest later
     * ACD leg of the same session whose participant has the flag bit 35184372088832 set, and
     * returns that leg's end minus this leg's end. Example: this leg starts at 100 and lasts 20,
     * ending at 120; the callback leg starts at 400 and lasts 30, ending at 430; the result is
     * 310. If no such leg exists, the subquery yields NULL.
     */
    private static String getQueueCallbackWaitTimeSQL(ReportContext context) {
        return "IF(acd_part.flags&17592186044416 !=0," +
                "(select (acd_qcb.start_time+acd_qcb.duration) - (acd_details.start_time+acd_details.duration) from " + context.getCDRACDTableName()  + " acd_qcb " +
                "where acd_qcb.session_fk=acd_details.session_fk and acd_qcb.start_time=(select max(acd2.start_time) from " + context.getCDRACDTableName()  + " acd2 " +
                "join " + context.getCDRParticipantTableName()  + " acd2_p on acd2_p.id=acd2.participant_fk " +
                "where acd2.session_fk=acd_details.session_fk " +
                "and acd2_p.flags&" + 35184372088832L + "!=0 " +
                "and acd2.start_time > acd_details.start_time))" +
                ", NULL)";
    }

    /**
     * Gives NULL for legs with bit index 45 set. Otherwise it adds the queue wait to the callback
     * wait, with COALESCE turning a missing callback into 0. Example: 20 + 310 = 330, or 20 + 0 =
     * 20 when there is no callback.
     */
    private static String getTotalQueueTimeSQL(ReportContext context) {
        return createIfSql(createFlagNotSetSql("acd_part.flags", 45),
                getQueueWaitTimeSQL() + " + COALESCE(" + getQueueCallbackWaitTimeSQL(context) + ", 0)",
                "NULL"
        );
    }

    @Override
    public String getTimestampFieldName() {
        return START_TIMESTAMP_FIELDNAME;
    }
}
