/*
 * Defines the call-log report data source over call detail records: one row per call leg, built
 * from a session joined to its phone, text, agent, IVR, billing, contact and worksheet rows. The
 * constructor builds the field definitions, each an SQL expression or template, and the criteria
 * list once per instance; both read the report context, so the context must be set first. At query
 * time the overrides assemble the FROM clause, with some joins added only for fields in use. They
 * also fill request-specific SQL, such as service level, per-hour rates and phone localization,
 * and turn chosen criteria into WHERE fragments.
 */
package com.syratec.inf.report.server.datasources;

import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.interfaces.CriteriaType;
import com.syratec.inf.report.interfaces.DataSourceGroup;
import com.syratec.inf.report.interfaces.FieldAction;
import com.syratec.inf.report.interfaces.RepDefConst;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldGroup;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportCriteriaGroup;
import com.syratec.inf.report.interfaces.ReportKinds;
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.interfaces.WhereCondition;
import com.syratec.inf.report.interfaces.WhereConditionType;
import com.syratec.inf.report.server.CriteriaList;
import com.syratec.inf.report.server.RepDataSourceDefImpl;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.ReportKeys;
import com.syratec.inf.report.server.SimpleQueryReportDataSource;
import com.google.common.collect.ImmutableMap;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.lang.text.StrSubstitutor;
import org.jboss.logging.Logger;

/**
 * Supplies the FROM clause, field list, criteria and per-request SQL rewrites to its base class
 * through overridden hooks; instance state is the context plus the fieldDefs and criteriaList
 * arrays filled in the constructor.
 */
public class CallLogDataSource extends SimpleQueryReportDataSource {

    /**
     * Used only for error logging: where a field, a CRM column set or a custom field cannot be
     * resolved, the code logs and falls back instead of throwing.
     */
    private static final Logger log = Logger.getLogger(CallLogDataSource.class);

    /**
     * Name of the invisible counter column that addRequiredColumns appends to every request.
     */
    public static final String HIDDEN_RECORD_COUNTER = "hidden_record_counter";
    /**
     * Field whose SQL is a template until getServiceLevelSQL fills it; it is also matched in
     * getConditionSQL when a report filters on service level.
     */
    public static final String SERVICE_LEVEL_FIELDNAME = "calls_service_level_met";
    /**
     * Despite its name, this key backs the criterion labelled "Service Level" (target seconds),
     * while MINIMUM_TIME_TIMEFRAME_CRITERIA backs "Speed of answer minimum time"; always match on
     * the constant, not on the string or the label.
     */
    public static final String SPEED_OF_ANSWER_TIMEFRAME_CRITERIA = "calls_service_level_timeframe_criteria";
    public static final String MINIMUM_TIME_TIMEFRAME_CRITERIA = "speed_of_answer_timeframe_criteria";
    /**
     * Boolean criterion: only when its condition value is Boolean.TRUE do service level and speed
     * of answer use total queue time, including queue callback wait, instead of plain queue wait.
     */
    static final String INCLUDE_QCB_WAIT_TIME_TO_SL_CALC_CRITERIA = "include_qcbwt_to_sl_calc_criteria";
    static final String USE_GLOBAL_SKILL_THRESHOLDS_TO_SL_CALC_CRITERIA = "use_global_skill_thresholds_to_sl_calc_criteria";

    /**
     * Report field names: these strings are the keys that findFieldByName, isFieldUsed,
     * getRepFieldDef and getConditionSQL match on, so a change here must be made everywhere the
     * name appears, including the formulas that embed names in brackets.
     */
    public static final String CAMPAIGN_FIELDNAME = "calls_campaign";
    public static final String CREATE_TIMESTAMP_FIELDNAME = "time_create_timestamp";
    static final String AGENT_GROUP_FIELDNAME = "agent_group";
    public static final String AGENT_FIELDNAME = "agent_name";
    static final String AGENT_DEST_AGENT_GROUP_FIELDNAME = "agent_dest_agent_group";
    static final String AGENT_DEST_AGENT_FIELDNAME = "agent_dest_agent_name";
    static final String CAMPAIGN_TYPE_FIELDNAME = "calls_campaign_type";
    static final String LIST_NAME_FIELDNAME = "calls_list_name";
    static final String DISPOSITION_FIELDNAME = "calls_disposition";
    static final String DISPOSITION_GROUP_A_FIELDNAME = "calls_disposition_group_a";
    static final String DISPOSITION_GROUP_B_FIELDNAME = "calls_disposition_group_b";
    static final String DISPOSITION_GROUP_C_FIELDNAME = "calls_disposition_group_c";
    static final String DISPOSITION_PATH_FIELDNAME = "calls_disposition_path";
    static final String SKILL_FIELDNAME = "calls_skill";
    static final String CALL_TYPE_FIELDNAME = "calls_type";
    static final String ANI_FIELDNAME = "calls_ani";
    static final String DNIS_FIELDNAME = "calls_dnis";
    static final String ANI_COUNTRY_FIELDNAME = "calls_ani_country";
    static final String DNIS_COUNTRY_FIELDNAME = "calls_dnis_country";
    static final String ABANDONED_FIELDNAME = "calls_abandoned";
    static final String ABANDONED_RATE_FIELDNAME = "calls_abandoned_rate";
    static final String TIME_TO_ABANDON_FIELDNAME = "calls_time_to_abandon";
    static final String COST_FIELDNAME = "calls_stats_amount";
    static final String RATE_FIELDNAME = "calls_stats_minute_rate";
    static final String IVR_COST_FIELDNAME = "calls_stats_ivr_amount";
    static final String IVR_RATE_FIELDNAME = "calls_stats_ivr_minute_rate";
    static final String BILL_TIME_FIELDNAME = "calls_stats_bill_time";
    static final String CALLS_PER_HOUR_FIELDNAME = "calls_per_hour";
    static final String CONTACTED_PER_HOUR_FIELDNAME = "contacted_per_hour";
    static final String WORKSHEET_FIELDNAME = "worksheet";
    static final String WORKSHEETS_PER_HOUR_FIELDNAME = "worksheets_per_hour";
    static final String WORKSHEETS_COMPLETED = "worksheets_completed";
    static final String COST_PER_HOUR_FIELDNAME = "calls_stats_cost_per_hour";
    static final String COST_PER_CONTACT_FIELDNAME = "calls_stats_cost_per_contact";
    static final String LOGIN_MINUTES_PER_CONTACT_FIELDNAME = "calls_stats_login_minutes_per_contact";
    static final String CALLS_FIELDNAME = "calls_record_counter";
    static final String CONTACTED_FIELDNAME = "calls_contacted";
    static final String CALL_SURVEY_RESULT_FIELDNAME = "call_survey_result";
    static final String DIAL_RESULT_FIELDNAME = "calls_dial_result";
    static final String SIP_CODE_FIELDNAME = "calls_sip_code";

    /**
     * Agent column of the session; the agent fields, the agent-group join and the agent IN/NOT IN
     * condition all key on it.
     */
    static final String AGENT_DB_FIELD = "session.disposition_user_fk";
    /**
     * Destination agent of internal calls; dest_agent_details is only joined for internal sessions
     * without a PSTN leg, so this is NULL for other calls.
     */
    static final String DEST_AGENT_DB_FIELD = "dest_agent_details.user_fk";

    /**
     * Raw phone columns, localized and substituted for the full ANI/DNIS expressions in
     * getRepFieldDef when the call-type filter rules out the voicemail types.
     */
    static final String PSTN_ANI_DB_FIELD = "pstn_details.ani";
    static final String PSTN_DNIS_DB_FIELD = "pstn_details.dnis";

    /**
     * Shared talk-time expression built from talk, hold, park and consult durations; contacted,
     * live connect, abandon, talk time and ACW fields all embed it, so changing it changes each of
     * them.
     */
    static final String TALK_TIME_SQL = ReportUtil.getTalkTimeSQL("pstn_details.talk_duration", "pstn_details.hold_duration", "pstn_details.park_duration", "pstn_details.consult_duration");

    /**
     * The billing row's rate wins over the rate stored on the PSTN details; the result is NULL
     * only when both are NULL.
     */
    static final String minuteRateSql = "coalesce(pstn_billing.minute_rate, pstn_details.minute_rate)";
    /**
     * Amount falls back to 0 when both sources are NULL, so the COST sum stays numeric for legs
     * without any billing data.
     */
    static final String amountSql = "coalesce(pstn_billing.amount, pstn_details.amount, 0)";

    public static final String NAME = "callLogDS";

    /**
     * Static entry point: constructing the instance runs makeFieldList and makeCriteriaList, so
     * the returned definition already carries both.
     */
    public static RepDataSourceDefImpl getReportDataSourceDef(ReportContext context) {
        CallLogDataSource ds = new CallLogDataSource(context);
        return ds.getDef();
    }

    /**
     * Builds the FROM clause: sessions, their PSTN participant, the shared joins from
     * getGeneralJoins, then the worksheet row. The worksheet must match both the session and the
     * PSTN leg's campaign, so a session without a PSTN participant has a NULL campaign_fk and
     * never gets a worksheet row.
     */
    @Override
    public String getMainTableName() {
        StringBuilder result = new StringBuilder(context.getCDRSessionTableName()).append(" session");
        // The participant-type filter sits in the ON clause, not in WHERE, so sessions with no
        // PSTN participant still appear, with every pstn_part and pstn_details column NULL.
        result.append(" LEFT JOIN ").append(context.getCDRParticipantTableName()).append(" pstn_part")
                .append(" ON pstn_part.session_fk=session.id and pstn_part.participant_type_fk=").append(ParticipantType.PSTN.getId())
                .append(getGeneralJoins())
                .append(" LEFT JOIN ").append(context.getSessionWorksheetTableName()).append(" t")
                .append(" ON t.session_fk=session.id AND t.campaign_fk=pstn_part.campaign_fk");
        return result.toString();
    }

    /**
     * Emits the joins whose aliases the field SQL refers to: pstn_details, text_part,
     * text_details, parent_session, agent_part, agent_details, dest_agent_part,
     * dest_agent_details, CRM and d, plus optional ones. It relies on getMainTableName having
     * joined session and pstn_part first. The optional joins depend on isFieldUsed, so the string
     * can differ from one request to the next.
     */
    protected String getGeneralJoins() {
        StringBuilder result = new StringBuilder();
        // The agent_part join has three alternatives. Non-internal, non-voicemail sessions take an
        // agent with a given flag bit whose PSTN leg is not a third-party transfer, unless a PSTN
        // flag bit is set. Internal and preview sessions take the initial agent without another
        // bit. Voicemail sessions need two agent bits. coalesce(...,0) lets a missing PSTN detail
        // pass the transfer test; vmCallType is inserted as-is into the IN lists.
        result.append(" LEFT JOIN ").append(context.getCDRPSTNTableName()).append(" pstn_details")
                .append(" ON pstn_details.participant_fk=pstn_part.id")
                .append(" LEFT JOIN ").append(context.getCDRParticipantTableName()).append(" text_part")
                .append(" ON text_part.session_fk=session.id and text_part.participant_type_fk=").append(ParticipantType.TEXT.getId())
                .append(" LEFT JOIN ").append(context.getCDRTextTableName()).append(" text_details")
                .append(" ON text_details.participant_fk=text_part.id")
                .append(" LEFT JOIN ").append(context.getCDRSessionTableName()).append(" parent_session")
                .append(" ON parent_session.id=session.parent_session_fk")
                .append(" LEFT JOIN ").append(context.getCDRParticipantTableName()).append(" agent_part")
                .append(" ON session.id=agent_part.session_fk")
                .append(" AND agent_part.participant_type_fk=").append(ParticipantType.AGENT.getId())
                .append(" AND (")
                .append("(session.cdr_call_type_fk NOT IN (").append(CallType.INTERNAL.getId()).append(",").append(vmCallType)
                .append(") AND (")
                .append("coalesce(pstn_details.cdr_call_type_fk,0)!=").append(CallType.THIRDPARTY_TRANSFER.getId())
                .append(" OR ").append("pstn_part.flags&").append(1073741824L).append(">0")
                .append(") AND (")
                .append("agent_part.flags&").append(32L).append(">0")
                .append("))")
                .append(" OR ")
                .append("( session.cdr_call_type_fk IN (")
                .append(mergeValuesWithSeparator(",", false, CallType.INTERNAL.getId(), CallType.PREVIEW.getId()))
                .append(") AND agent_part.is_initial=1 AND ")
                .append("agent_part.flags&").append(4194304L).append("=0")
                .append(")")
                .append(" OR ")
                .append("( session.cdr_call_type_fk IN (").append(vmCallType).append(") and ")
                .append("agent_part.flags&").append(32L).append(">0 and ")
                .append("agent_part.flags&").append(65536L).append(">0")
                .append(")")
                .append(")")
                .append(" LEFT JOIN ").append(context.getCDRAgentTableName()).append(" agent_details ")
                .append("ON agent_details.participant_fk=agent_part.id");

        // The destination agent is only joined for internal sessions with no PSTN participant: a
        // non-initial agent leg other than agent_part, with flags 9 and 6 not set. If agent_part
        // itself is NULL, the != comparison yields NULL and no destination row matches.
        result.append(" LEFT JOIN ").append(context.getCDRParticipantTableName()).append(" dest_agent_part")
        .append(" ON  pstn_part.id IS NULL AND session.id=dest_agent_part.session_fk")
        .append(" AND dest_agent_part.id != agent_part.id ")
        .append(" AND session.cdr_call_type_fk=" + CallType.INTERNAL.getId())
        .append(" AND dest_agent_part.participant_type_fk=" + ParticipantType.AGENT.getId())
        .append(" AND dest_agent_part.is_initial=0")
        .append(" AND " + createFlagNotSetSql("dest_agent_part.flags", 9))
        .append(" AND " + createFlagNotSetSql("dest_agent_part.flags", 6))
        .append(" LEFT JOIN ").append(context.getCDRAgentTableName()).append(" dest_agent_details")
        .append(" ON dest_agent_details.participant_fk=dest_agent_part.id");

        // CRM and the disposition row d are always joined; d.flags is read by the no-party-contact
        // test in getCallsGroupFields.
        result.append(" LEFT JOIN ").append(context.getCrmTableName()).append(" CRM ").append(" ON session.crm_fk = CRM.id")
            .append(" LEFT JOIN pd_disposition d ON d.id=session.disposition_fk");
        // Agent-group rows can repeat a call once per group, so this join is only added when a
        // group field is actually requested.
        if (isFieldUsed(AGENT_GROUP_FIELDNAME)) {
            result.append(getAgentGroupJoinSql(AGENT_GROUP_FIELDNAME, AGENT_DB_FIELD, "ags"));
        }
        if (isFieldUsed(AGENT_DEST_AGENT_GROUP_FIELDNAME)) {
            result.append(getAgentGroupJoinSql(AGENT_DEST_AGENT_GROUP_FIELDNAME, DEST_AGENT_DB_FIELD, "dags"));
        }
        if (isFieldUsed(CALL_SURVEY_RESULT_FIELDNAME)) {
            result.append(" LEFT JOIN ").append(context.getCallSurveyTableName()).append(" survey")
                    .append(" ON session.id=survey.session_fk");
        }
        // Cost, rate and bill-time SQL read pstn_billing, which exists only when one of these
        // fields is in use; a new field that reads pstn_billing must be added to this list.
        if (isFieldUsed(COST_FIELDNAME, RATE_FIELDNAME, BILL_TIME_FIELDNAME, COST_PER_HOUR_FIELDNAME)) {
            result.append(" LEFT JOIN ").append(context.getCDRBillingTableName()).append(" pstn_billing")
                .append(" ON pstn_part.id=pstn_billing.participant_fk");
        }
        // cdr_dr is joined only for the dial result and SIP code fields, which read it directly.
        if (isFieldUsed(DIAL_RESULT_FIELDNAME, SIP_CODE_FIELDNAME)) {
            result.append(" LEFT JOIN ").append(context.getCDRDialResultTableName()).append(" cdr_dr")
                    .append(" ON pstn_part.id=cdr_dr.participant_fk");
        }
        // The skill row is joined as sl_ug only when one of the service level, abandon or SOA
        // threshold fields is in use.
        if (isFieldUsed(SERVICE_LEVEL_FIELDNAME, ABANDONED_RATE_FIELDNAME, "calls_soa_min_threshold", ABANDONED_FIELDNAME, TIME_TO_ABANDON_FIELDNAME)) {
            result.append(" LEFT JOIN user_group sl_ug on sl_ug.id=session.user_group_fk");
        }
        return result.toString();
    }

    /**
     * Correlated subquery that applies the given aggregate to the IVR participants of this session
     * that share a segment with the current PSTN or text leg, matched in either segment direction.
     * It refers to session, pstn_part and text_part, so it only works inside this data source's
     * FROM clause. With no linked IVR rows, max or sum yields NULL, which callers wrap in if(...)
     * or add to.
     */
    public static String getIVRDetailsSQL(String function, ReportContext context) {
        return "(select " + function + " from " + context.getCDRIVRTableName() + " ivr_details JOIN " + context.getCDRParticipantTableName() + " ivr_part ON ivr_details.participant_fk=ivr_part.id"
                + " WHERE session.id=ivr_part.session_fk AND ivr_part.id IN ("
                + "  select participant1_fk from " + context.getCDRSegmentTableName() + " where pstn_part.id = participant2_fk "
                + " union all select participant2_fk from " + context.getCDRSegmentTableName() + " where pstn_part.id = participant1_fk"
                + " union all select participant1_fk from " + context.getCDRSegmentTableName() + " where text_part.id = participant2_fk "
                + " union all select participant2_fk from " + context.getCDRSegmentTableName() + " where text_part.id = participant1_fk)"
                + ")";
    }

    /**
     * Non-NULL only when the PSTN leg has the queue-callback flag bit. It then returns the latest
     * end (start+duration) of the session's ACD legs with a second flag bit minus the earliest end
     * of ACD legs with the first bit. Example: first-bit leg ends at 50000 and second-bit leg ends
     * at 170000, giving 120000.
     */
    String getQueueCallbackWaitTimeSQL(ReportContext context) {
        return new StringBuilder()
                .append("IF(pstn_part.flags&").append(17592186044416L).append(" !=0,")
                .append("(select max(acd2.start_time+acd2.duration) - min(acd1.start_time+acd1.duration) from ")
                .append(context.getCDRACDTableName()).append(" acd1 join ")
                .append(context.getCDRParticipantTableName()).append(" acd1_p")
                .append(" on acd1_p.id=acd1.participant_fk and acd1_p.flags&").append(17592186044416L).append("!=0 ")
                .append(" join ").append(context.getCDRACDTableName()).append(" acd2")
                .append(" on acd1.session_fk=acd2.session_fk ")
                .append(" join ").append(context.getCDRParticipantTableName()).append(" acd2_p")
                .append(" on acd2_p.id=acd2.participant_fk and acd2_p.flags&").append(35184372088832L).append("!=0 ")
                .append(" where acd1.session_fk=session.id), NULL)")
                .toString();
    }

    /**
     * Campaign of the call: the first non-NULL campaign among the PSTN, agent and text
     * participants, else the lowest campaign id on any ACD participant of the session. The
     * campaign field, the campaign type field and the campaign type filter all reuse this, so they
     * stay consistent.
     */
    String getCampaignSQL() {
        String acdCampaignSql = "(select min(acd_part2.campaign_fk) from " + context.getCDRParticipantTableName() + " acd_part2 WHERE acd_part2.session_fk=session.id AND acd_part2.participant_type_fk=" + ParticipantType.ACD.getId()+" AND acd_part2.campaign_fk IS NOT NULL )";
        return "COALESCE(pstn_part.campaign_fk, agent_part.campaign_fk, text_part.campaign_fk, "+acdCampaignSql+")";
    }

    /**
     * Queue wait: NULL for manual calls, judged on the PSTN call type or, when that is NULL, the
     * session type. Otherwise the PSTN queue_duration is used; when that is NULL, it sums the
     * session's ACD durations for the same skill, but only for internal-skill or voicemail session
     * types, else the sum is NULL. Example: inbound leg with queue_duration 12000 gives 12000;
     * manual leg gives NULL.
     */
    String getQueueWaitTimeSQL() {
        return new StringBuilder().append("IF(IF(pstn_details.cdr_call_type_fk is NULL, session.cdr_call_type_fk,")
                .append(" pstn_details.cdr_call_type_fk) = " + CallType.MANUAL.getId()).append(", NULL,")
                .append(" COALESCE(pstn_details.queue_duration, (SELECT sum(acd_details.duration) FROM ").append(context.getCDRACDTableName()).append(" acd_details")
                .append(" JOIN ").append(context.getCDRParticipantTableName()).append(" acd_part").append(" ON acd_part.participant_type_fk=").append(ParticipantType.ACD.getId())
                .append(" AND acd_details.participant_fk=acd_part.id where acd_part.session_fk=session.id ")
                .append(" AND acd_details.user_group_fk=session.user_group_fk ")
                .append(" AND session.cdr_call_type_fk in (")
                .append(mergeValuesWithSeparator(",", false, CallType.INTERNAL_SKILL.getId(), CallType.INBOUND_VM.getId(), CallType.INTERNAL_VM.getId(), CallType.OUTBOUND_VM.getId())).append("))))")
                .toString();
    }

    /**
     * Queue wait plus callback wait, with a NULL callback counted as 0; a NULL queue wait (e.g. a
     * manual call) still makes the total NULL. Example: 12000 + NULL gives 12000.
     */
    String getTotalQueueTimeSQL(ReportContext context) {
        return getQueueWaitTimeSQL() + "+ COALESCE("+ getQueueCallbackWaitTimeSQL(context) +",0)";
    }

    /**
     * context must be assigned before the two builders run, because both read table names, the
     * localizer and domain settings from it.
     */
    public CallLogDataSource(ReportContext context) {
        this.context = context;
        fieldDefs = makeFieldList();
        criteriaList = makeCriteriaList();
    }

    @Override
    public RepFieldDef[] getAllFields() {
        // Returns a copy of the array so callers cannot replace its entries; the field definition
        // objects themselves are shared.
        return fieldDefs.clone();
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getItemName() {
        return "call(s)";
    }

    @Override
    public String getStartTimeStampQuery() {
        // Earliest session creation time in the whole session table; an empty table yields NULL.
        return "select min(create_time) from " + context.getCDRSessionTableName();
    }

    @Override
    public DataSourceGroup[] getGroups() {
        return new DataSourceGroup[]{DataSourceGroup.CALL};
    }

    /**
     * Returns a new list of the same size and order. Threshold-type criteria are copied before
     * their current value is set from the context, so the shared definitions in criteriaList are
     * never changed. Any other criterion, including the global-threshold flag, is added as the
     * same object unchanged.
     */
    public ArrayList<ReportCriteria> getAvailableCriteria(List<ReportCriteria> criteriaToFilter) {
        ArrayList<ReportCriteria> result = new ArrayList<ReportCriteria>(criteriaToFilter.size());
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

    @Override
    public ArrayList<ReportCriteria> getAvailableCriteria() {
        // Applies the context defaults to this instance's own criteria list.
        return getAvailableCriteria(criteriaList);
    }

    /**
     * Fills the ${queueWaitTimeSQL} placeholder, then hands the template to the base class.
     * StrSubstitutor leaves unknown ${...} variables untouched, so the base class still sees its
     * own placeholders. A missing QCB condition, or a value1 other than Boolean.TRUE, selects
     * plain queue wait.
     */
    @Override
    protected String getServiceLevelSQL(String sqlTemplate, String minimumTimeCriteriaName, String speedOfAnswerCriteriaName, String useGlobalSkillThresholdsCriteriaName) {
        WhereCondition condition = findWhereConditionByFieldName(INCLUDE_QCB_WAIT_TIME_TO_SL_CALC_CRITERIA);
        final String queueWaitTimeSQL = (condition!=null && Boolean.TRUE.equals(condition.value1)) ? getTotalQueueTimeSQL(context) : getQueueWaitTimeSQL();
        sqlTemplate = StrSubstitutor.replace(sqlTemplate, ImmutableMap.of("queueWaitTimeSQL", queueWaitTimeSQL));
        return super.getServiceLevelSQL(sqlTemplate, minimumTimeCriteriaName, speedOfAnswerCriteriaName, useGlobalSkillThresholdsCriteriaName);
    }

    /**
     * Same queue-time choice as getServiceLevelSQL, but it also fills ${soa_minimum_time} from the
     * minimum-time criterion and returns the result itself without calling the base class, so both
     * placeholders must be resolved here.
     */
    protected String getSpeedOfAnswerSQL(String sqlTemplate) {
        WhereCondition condition = findWhereConditionByFieldName(INCLUDE_QCB_WAIT_TIME_TO_SL_CALC_CRITERIA);
        final String queueWaitTimeSQL = (condition!=null && Boolean.TRUE.equals(condition.value1)) ? getTotalQueueTimeSQL(context) : getQueueWaitTimeSQL();
        sqlTemplate = StrSubstitutor.replace(sqlTemplate, ImmutableMap.of("queueWaitTimeSQL", queueWaitTimeSQL,
                "soa_minimum_time", getConditionParameter(0, MINIMUM_TIME_TIMEFRAME_CRITERIA)));
        return sqlTemplate;
    }

    /**
     * Per-request field rewriting: findFieldByName returns the stored definition, whose SQL may be
     * a template, and dBFieldOverride puts the resolved SQL on the requested item. Any field not
     * handled in the switch is returned unchanged.
     */
    @Override
    protected RepFieldDefImpl getRepFieldDef(RepFieldDefImpl item) throws SQLException {
        switch (item.getName()) {
            // The abandon count, abandon rate and time to abandon share one template with a
            // ${soa_minimum_time} placeholder, resolved through getAbandonedSQL using the
            // minimum-time and global-threshold criteria.
            case ABANDONED_FIELDNAME:
            case ABANDONED_RATE_FIELDNAME:
            case TIME_TO_ABANDON_FIELDNAME:
                RepFieldDefImpl abandonedField = findFieldByName(item.getName());
                return dBFieldOverride(item, getAbandonedSQL(abandonedField.getDBField(), MINIMUM_TIME_TIMEFRAME_CRITERIA, USE_GLOBAL_SKILL_THRESHOLDS_TO_SL_CALC_CRITERIA));
            case "calls_speed_of_answer": {
                RepFieldDefImpl field = findFieldByName("calls_speed_of_answer");
                return dBFieldOverride(item, getSpeedOfAnswerSQL(field.getDBField()));
            }
            case SERVICE_LEVEL_FIELDNAME: {
                RepFieldDefImpl field = findFieldByName(SERVICE_LEVEL_FIELDNAME);
                return dBFieldOverride(item, getServiceLevelSQL(field.getDBField(), MINIMUM_TIME_TIMEFRAME_CRITERIA, SPEED_OF_ANSWER_TIMEFRAME_CRITERIA, USE_GLOBAL_SKILL_THRESHOLDS_TO_SL_CALC_CRITERIA));
            }
            case "calls_soa_min_threshold": {
                RepFieldDefImpl field = findFieldByName("calls_soa_min_threshold");
                return dBFieldOverride(item, getSoaMinThresholdSQL(field.getDBField(), MINIMUM_TIME_TIMEFRAME_CRITERIA, SPEED_OF_ANSWER_TIMEFRAME_CRITERIA, USE_GLOBAL_SKILL_THRESHOLDS_TO_SL_CALC_CRITERIA));
            }
            // Passing "1" makes the rate count rows: 3600 * sum(1) / window seconds.
            case CALLS_PER_HOUR_FIELDNAME:
                return dBFieldOverride(item, getPerHourField(item, "1"));
            // If the contacted field cannot be found, the error is logged and the base class's
            // definition is used instead of failing the report.
            case CONTACTED_PER_HOUR_FIELDNAME:
                try {
                    RepFieldDefImpl contacts = findFieldByName(CONTACTED_FIELDNAME);
                    return dBFieldOverride(item, getPerHourField(item, contacts.getDBField()));
                } catch (SQLException e) {
                    log.error("Failed to get RepFieldDef for " + item.getName());
                    return super.getRepFieldDef(item);
                }
            case WORKSHEETS_PER_HOUR_FIELDNAME:
                try {
                    RepFieldDefImpl worksheets = findFieldByName(WORKSHEETS_COMPLETED);
                    return dBFieldOverride(item, getPerHourField(item, worksheets.getDBField()));
                } catch (SQLException e) {
                    log.error("Failed to get RepFieldDef for " + item.getName());
                    return super.getRepFieldDef(item);
                }
            // Uses the raw pstn_details.amount column, not amountSql, so billing-table amounts and
            // the 0 fallback are not applied here.
            case COST_PER_HOUR_FIELDNAME:
                return dBFieldOverride(item, getPerHourField(item, "pstn_details.amount"));
            // Sums, over audit rows of the fixed category and type for this agent, the overlap of
            // each row with the report window. Rows with no end count up to now. The total is
            // divided by 60000 to get minutes and then by the summed contacted flag. Example:
            // 7,200,000 overlap and 40 contacts give 7,200,000/60000/40 = 3. The time condition
            // must exist with Long bounds, since it is cast directly.
            case LOGIN_MINUTES_PER_CONTACT_FIELDNAME:
                WhereCondition timeCond = findWhereConditionByFieldName(CREATE_TIMESTAMP_FIELDNAME);
                String lenSql = getTimeIntersectionDurationSql("a.ts", "coalesce(a.end_ts, unix_timestamp(now())*1000 )", (Long) timeCond.value1, (Long) timeCond.value2);
                String loginMinPerContact = "(select  sum(" + lenSql + ") login_len " +
                        " FROM " + context.getAuditTableName() + " a " +
                        " FORCE INDEX (ts_idx) " +
                        " WHERE a.event_category = " + 2 +
                        " AND a.event_type = " + 1 +
                        " AND a.object_id = " + AGENT_DB_FIELD + " AND " +
                        getTimeIntersectionConditionSql("a.ts", "coalesce(a.end_ts, unix_timestamp(now())*1000 )", (Long) timeCond.value1, (Long) timeCond.value2);
                // If the contacted SQL cannot be found, the divisor stays sum(1), the row count,
                // and an error is logged.
                String contactSql = "1";
                try {
                    contactSql = findFieldByName(CONTACTED_FIELDNAME).getDBField();
                } catch (Exception e) {
                    log.error("Failed to get sql for contact expression, calculation of \"login minutes per contacts\" is incorrect!");
                }
                // The closing parenthesis ends the audit subquery, so both divisions apply to its
                // summed result.
                loginMinPerContact += ") /" + 60000 + "/sum(" + contactSql + ")";
                return dBFieldOverride(item, loginMinPerContact);
            // Non-summary reports get the per-row formula cost/contacted set on the item; summary
            // reports keep the sum/sum formula from the definition, e.g. 12.0 cost over 4 contacts
            // gives 3.0.
            case COST_PER_CONTACT_FIELDNAME:
                if (!isSummary()) {
                    item.setFormula("[" + COST_FIELDNAME + "]/[" + CONTACTED_FIELDNAME + "]");
                }
                return item;
            // When a call-type filter is set and valueMeetsCondition rejects outbound voicemail,
            // the plain localized DNIS column replaces the per-call-type expression; without a
            // filter the full expression stays.
            case DNIS_FIELDNAME:
                WhereCondition callTypeCond4dnis = findWhereConditionByFieldName(CALL_TYPE_FIELDNAME);
                if (callTypeCond4dnis != null && !valueMeetsCondition(callTypeCond4dnis, CallType.OUTBOUND_VM.getId())) {
                    return dBFieldOverride(item, context.localizePhoneNumber(PSTN_DNIS_DB_FIELD));
                } else {
                    return item;
                }
            // Same as DNIS, but the plain ANI is used only when the filter rejects both inbound
            // voicemail and visual calls.
            case ANI_FIELDNAME:
                WhereCondition callTypeCond4ani = findWhereConditionByFieldName(CALL_TYPE_FIELDNAME);
                if (callTypeCond4ani != null && !valueMeetsCondition(callTypeCond4ani, CallType.INBOUND_VM.getId()) && !valueMeetsCondition(callTypeCond4ani, CallType.VISUAL.getId())) {
                    return dBFieldOverride(item, context.localizePhoneNumber(PSTN_ANI_DB_FIELD));
                } else {
                    return item;
                }
        }
        return item;
    }

    /**
     * Window seconds come from the creation-time condition: start value1, end the smaller of
     * value2 and now, rounded half up from milliseconds. SUM, MAX, MIN and AVG all become 3600 *
     * sum(column) / seconds; other aggregates log and emit 1. Example: window 0..5,400,000 gives
     * 5400 s, and 30 calls give 20 per hour. A window starting at or after now gives "0". The
     * condition must exist with Long bounds.
     */
    protected String getPerHourField(RepFieldDefImpl item, String column) {
        WhereCondition cond = findWhereConditionByFieldName(CREATE_TIMESTAMP_FIELDNAME);
        Long start = (Long)cond.value1;
        Long finish = Collections.min(Arrays.asList((Long)cond.value2, System.currentTimeMillis()));
        long duration = (finish-start+500)/1000;
        String result = "";
        if (duration <= 0) {
            result = "0";
        } else {
            if (item.hasAggregate()) {
                if (item.getAggregate() == TotalRowFunction.SUM || item.getAggregate() == TotalRowFunction.MAX
                        || item.getAggregate() == TotalRowFunction.MIN || item.getAggregate() == TotalRowFunction.AVG) {
                    result = " (3600 * sum(" + column + ") / " + duration +")";
                } else {
                    log.error("Aggregate=" + item + " is not supported for field " + item.getName());
                    result = "1 ";
                }
            } else {
                result = " (3600 * " + column + " / " + duration +")";
            }
        }
        return result;
    }

    /**
     * Overlap length of a row's [start, end] with the window, floored at 0 and rounded half up to
     * a multiple of 1000. Example: row 1000..9000 and window 5000..20000 give 9000-5000 = 4000,
     * then (4000+500) div 1000 * 1000 = 4000. Without both bounds it is the row's own length.
     */
    private static String getTimeIntersectionDurationSql(String fieldStart, String fieldEnd, Long startInterval, Long endInterval) {
        if (startInterval != null && endInterval != null) {
            return "(greatest(least(" + fieldEnd + "," + endInterval + ")-greatest(" + fieldStart + "," + startInterval + "),0) + 500) div 1000 * 1000";
        } else {
            return "(greatest(" + fieldEnd + "-" + fieldStart + ",0) + 500) div 1000 * 1000";
        }
    }

    /**
     * Rows overlap the window when they start before its end and end after its start; both tests
     * are strict, so a row that ends exactly at the window start is excluded. Without both bounds
     * it returns an empty string.
     */
    private static String getTimeIntersectionConditionSql(String fieldStart, String fieldEnd, Long startInterval, Long endInterval) {
        if (startInterval != null && endInterval != null) {
                return "(" + fieldStart + "<" + endInterval + " AND " + fieldEnd + ">" + startInterval + ")";
        } else {
                return "";
        }
    }

    @Override
    protected String getConditionSQL(WhereCondition condition, boolean isCustom) throws SQLException {
        // Filtering on service level compares against the same resolved expression that the column
        // shows, treated as a 0/1 flag.
        if (SERVICE_LEVEL_FIELDNAME.equals(condition.field)) {
            RepFieldDefImpl field = findFieldByName(SERVICE_LEVEL_FIELDNAME);
            return getSQLCondition(condition, getServiceLevelSQL(field.getDBField(), MINIMUM_TIME_TIMEFRAME_CRITERIA, SPEED_OF_ANSWER_TIMEFRAME_CRITERIA, USE_GLOBAL_SKILL_THRESHOLDS_TO_SL_CALC_CRITERIA), RepFieldType.FLAG);
        } else if (CREATE_TIMESTAMP_FIELDNAME.equals(condition.field)) {
            // The time filter applies to session.create_time, while the time group fields show the
            // PSTN leg's creation time when there is one.
            return getTimeCriteriaConditionSQL("session.create_time", RepFieldType.DATETIME, condition);
        } else if (DISPOSITION_FIELDNAME.equals(condition.field)) {
            // "+0" keeps the disposition condition from using an index
            RepFieldDefImpl noIndexField = findFieldByName(condition.field);
            return super.getConditionSQL(condition, isCustom, dBFieldOverride(noIndexField, noIndexField.getDBField() + "+0"));
        } else if (AGENT_FIELDNAME.equals(condition.field) && (condition.type == WhereConditionType.IN || condition.type == WhereConditionType.NOT_IN)) {
            // condition for agent name involves session.disposition_user_fk
            // along with dest_agent_details.user_fk of internal calls
            List<Number> conditionValues = (List<Number>) condition.value1;
            boolean isNullValueSelected = false;
            StringBuilder compiledValues = new StringBuilder();
            for (Number n : conditionValues) {
                long id = n.longValue();
                if (id == RepDefConst.NULL.of(Long.class)) {
                    id = 0;
                    isNullValueSelected = true;
                }
                if (compiledValues.length() > 0) {
                    compiledValues.append(",");
                }
                compiledValues.append(id);
            }
            // An empty selection produces no condition (null) rather than an empty IN () list,
            // which would not be valid SQL.
            if (compiledValues.length() == 0) {
                return null;
            }
            // A call matches on its disposition agent, or on its destination agent for internal
            // calls, or on the disposition agent for station calls; the same operator applies to
            // every branch, so NOT IN excludes through each of them.
            StringBuilder buf = new StringBuilder("(")
                    .append(AGENT_DB_FIELD).append(" ").append(condition.type.getSqlOperator()).append(" (").append(compiledValues).append(") ")
                    .append("OR (session.cdr_call_type_fk=").append(CallType.INTERNAL.getId())
                    .append(" AND ").append(DEST_AGENT_DB_FIELD).append(" ").append(condition.type.getSqlOperator()).append(" (").append(compiledValues).append(")) ")
                    .append("OR (session.cdr_call_type_fk=").append(CallType.STATION.getId())
                    .append(" AND ").append(AGENT_DB_FIELD).append(" ").append(condition.type.getSqlOperator()).append(" (").append(compiledValues).append(")))");
            // When the NULL marker was chosen, IN also accepts calls with no agent, and NOT IN
            // also rejects them. Example: values [5, NULL] with IN give "(( ... IN (5,0) ... ) OR
            // session.disposition_user_fk IS NULL)".
            if (isNullValueSelected) {
                return "(" + buf.toString() + (condition.type == WhereConditionType.IN ? " OR " + AGENT_DB_FIELD + " IS NULL)" : " AND " + AGENT_DB_FIELD + " IS NOT NULL)");
            } else {
                return buf.toString();
            }
        } else if (CAMPAIGN_TYPE_FIELDNAME.equals(condition.field)) {
            return getCampaignTypeConditionSQL(condition, getCampaignSQL());
        } else if (isFakeConditionOnlyField(condition.field)) {
            return null;
        } else {
            return super.getConditionSQL(condition, isCustom);
        }
    }

    /**
     * Builds the CALLS group; makeFieldList asks for both the counter and the recordings. Several
     * SQL strings here are templates with ${...} placeholders that the request-time overrides fill
     * in.
     */
    List<RepFieldDefImpl> getCallsGroupFields(boolean counterIsNeeded, boolean recordingIsNeeded) {
        List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
        if (counterIsNeeded) {
            // The counter is 1 when the session has a call type that is not voicemail, or is
            // voicemail with a PSTN call type; otherwise NULL, so SUM and COUNT skip that row.
            list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, CALLS_FIELDNAME,
               "IF(session.cdr_call_type_fk is not null and (session.cdr_call_type_fk not in (" + vmCallType + ") OR pstn_details.cdr_call_type_fk is not null),1,null)",
                 RepFieldType.RECORD_COUNTER, "CALLS"));
        }
        // Effective call type: the PSTN leg's own type when present, else the session's; ANI, DNIS
        // and IVR path use the same fallback.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, CALL_TYPE_FIELDNAME,
                "IF(pstn_details.cdr_call_type_fk is NULL , session.cdr_call_type_fk, pstn_details.cdr_call_type_fk)",
                I18nObjectType.CALL_TYPE.name(), RepFieldType.CALLTYPE, "CALL TYPE", "cdr_call_type", "name", "id", "ct"));

        // The localized forms are displayed; the country code, area code, state and country fields
        // are computed from the non-localized forms.
        String aniSql = getANIsql(context, "session.id", "coalesce(pstn_details.cdr_call_type_fk,session.cdr_call_type_fk)", "pstn_details.ani", true);
        String dnisSql = getDNISsql(context, "session.id", "coalesce(pstn_details.cdr_call_type_fk,session.cdr_call_type_fk)", "pstn_details.dnis", true);

        String aniSqlNotLocalized = getANIsql(context, "session.id", "coalesce(pstn_details.cdr_call_type_fk,session.cdr_call_type_fk)", "pstn_details.ani", false);
        String dnisSqlNotLocalized = getDNISsql(context, "session.id", "coalesce(pstn_details.cdr_call_type_fk,session.cdr_call_type_fk)", "pstn_details.dnis", false);

        // Text sessions with no phone ANI fall back to the text participant's address.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, ANI_FIELDNAME,
                "COALESCE(" + aniSql + ", text_details.address)", 
                RepFieldType.PHONE_NUMBER, "ANI"));

        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_ani_cc", phoneCountryCode(aniSqlNotLocalized), RepFieldType.PHONE_PREFIX, "ANI COUNTRY CODE").setCustomFilterDescription("Country Code for ANI"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_ani_ac", phoneAreaCode(aniSqlNotLocalized), RepFieldType.PHONE_PREFIX, "ANI AREA CODE").setCustomFilterDescription("Area Code for ANI"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_ani_state", phoneState(aniSqlNotLocalized), RepFieldType.PHONE_NUMBER_STATE, "ANI STATE"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, ANI_COUNTRY_FIELDNAME, phoneCountry(aniSqlNotLocalized, ANI_COUNTRY_FIELDNAME, context), RepFieldType.PHONE_NUMBER_COUNTRY, "ANI COUNTRY"));

        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, DNIS_FIELDNAME, dnisSql, RepFieldType.PHONE_NUMBER, "DNIS"));

        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_dnis_cc", phoneCountryCode(dnisSqlNotLocalized), RepFieldType.PHONE_PREFIX, "DNIS COUNTRY CODE").setCustomFilterDescription("Country Code for DNIS"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_dnis_ac", phoneAreaCode(dnisSqlNotLocalized), RepFieldType.PHONE_PREFIX, "DNIS AREA CODE").setCustomFilterDescription("Area Code for DNIS"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_dnis_state", phoneState(dnisSqlNotLocalized), RepFieldType.PHONE_NUMBER_STATE, "DNIS STATE"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, DNIS_COUNTRY_FIELDNAME, phoneCountry(dnisSqlNotLocalized, DNIS_COUNTRY_FIELDNAME, context), RepFieldType.PHONE_NUMBER_COUNTRY, "DNIS COUNTRY"));
        // The session disposition appears on one kind of row only: the initial PSTN leg when it is
        // not a queue callback, a session with no PSTN leg, or preview and station calls. Every
        // other PSTN leg gets NULL.
        final String dispositionSql = "if((pstn_part.is_initial=1 AND coalesce(pstn_details.cdr_call_type_fk,0) !=" + CallType.QUEUE_CALLBACK.getId() + ") OR pstn_part.id is NULL OR coalesce(pstn_details.cdr_call_type_fk,0) IN (" + mergeValuesWithSeparator(",", false, CallType.PREVIEW.getId(), CallType.STATION.getId()) + "), session.disposition_fk, NULL)";
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, DISPOSITION_FIELDNAME, dispositionSql, I18nObjectType.DISPOSITION.name(), RepFieldType.DISPOSITION, "DISPOSITION", "pd_disposition", "name", "id", "d2"));
        // Groups A, B and C read disposition group indexes 0, 1 and 2 under separate lookup
        // aliases.
        list.add(getDispositionGroupField(RepFieldGroup.CALLS, DISPOSITION_GROUP_A_FIELDNAME, "DISPOSITION GROUP A", 0, "dga"));
        list.add(getDispositionGroupField(RepFieldGroup.CALLS, DISPOSITION_GROUP_B_FIELDNAME, "DISPOSITION GROUP B", 1, "dgb"));
        list.add(getDispositionGroupField(RepFieldGroup.CALLS, DISPOSITION_GROUP_C_FIELDNAME, "DISPOSITION GROUP C", 2, "dgc"));
        // Disposition path: the session's group values ordered by group index and joined with ':';
        // NULL when the session has none.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, DISPOSITION_PATH_FIELDNAME,
        "(select group_concat(dg.group_value order by dg.group_index separator ':') from " + context.getCDRDispositionInfoTableName() + " dg where dg.session_fk=session.id)",
             RepFieldType.STRING, "DISPOSITION PATH"
        ));

        // OFCOM domains additionally count participants with flag 41 as abandoned outbound calls
        String ofcomAbandonFlag = context.isOFCOMDomain() ? " OR " + createFlagSql("pstn_part.flags", 41) : "";
        // Abandon and live connect are only evaluated for inbound, outbound and autodial PSTN
        // legs; other legs get NULL.
        final String isMainCallType = createInSql("pstn_details.cdr_call_type_fk", new Integer[]{CallType.INBOUND.getId(), CallType.OUTBOUND.getId(), CallType.AUTODIAL.getId()});
        final String isMainCallTypeForQOS = createInSql("pstn_details.cdr_call_type_fk", new Integer[]{CallType.INBOUND.getId(), CallType.OUTBOUND.getId(), CallType.AUTODIAL.getId()});
        // No party contact: the session disposition is in the fixed id list, or the disposition
        // row has flag 37; such calls are excluded from abandon and counted by
        // calls_no_party_contact.
        final String noPartyContactSql = "(" + createInSql("session.disposition_fk", new Integer[]{
                -7,
                -6,
                -3,
                -21,
                -2,
                -4,
        }) + " OR " + createFlagSql("d.flags", 37) + ")";
        // Live connect: for inbound legs, whether talk time is positive; for other legs, flag 43
        // of the PSTN participant as 0/1.
        final String liveConnectSQL = createIfSql("pstn_details.cdr_call_type_fk=" + CallType.INBOUND.getId(),
                createBoolToIntSql(TALK_TIME_SQL + ">0"),
                createFlagIntSql("pstn_part.flags", 43)
        );
        // A disposition of -34 without a live connect is treated separately and kept out of the
        // abandon counts.
        final String forceStopSql = "(session.disposition_fk = -34 AND NOT "+liveConnectSQL+")";

        // An inbound leg counts as abandoned when it queued longer than ${soa_minimum_time}, had
        // no talk time and lacks the queue-callback bit, unless its disposition is one of the four
        // listed. Example: queue 40000, minimum 20000, talk 0 and an unlisted disposition give 1.
        // The placeholder stays in the stored SQL until getRepFieldDef resolves it.
        String inboundAbandonedSql = new StringBuilder()
                .append("IF(pstn_details.queue_duration > ${soa_minimum_time} AND ")
                .append(TALK_TIME_SQL).append(" = 0 AND pstn_part.flags&")
                .append(17592186044416L).append(" =0, ")
                .append("IF (session.disposition_fk not in (")
                .append(-20).append(",")
                .append(-40).append(",")
                .append(-41).append(",")
                .append(-42).append("),1,0)")
                .append(",0)")
                .toString();
        // Outbound and autodial legs count as abandoned by disposition -5, or by flag 41 where the
        // OFCOM domain option is on.
        String outboundAbandonedSql = createBoolToIntSql("session.disposition_fk=" + -5 + ofcomAbandonFlag);
        String abandonedSql = createIfSql("pstn_details.cdr_call_type_fk = " + CallType.INBOUND.getId(),
                inboundAbandonedSql, outboundAbandonedSql);
        // Legs that are not main call types, have no party contact or were force stopped get NULL
        // instead of 0, so AVG-based rates ignore them.
        abandonedSql = createIfSql(isMainCallType + " AND NOT " + noPartyContactSql + " AND NOT "+forceStopSql
                , abandonedSql, "null");
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,
                ABANDONED_FIELDNAME, abandonedSql,
                RepFieldType.FLAG, "ABANDONED", "Abandoned")
                .setTotalRowFunction(TotalRowFunction.SUM));
        // Same SQL as the abandon flag; AVG over 0/1 and NULL gives the rate, e.g. 3 abandoned
        // among 12 eligible legs gives 0.25, with ineligible NULL rows not counted.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,
                ABANDONED_RATE_FIELDNAME, abandonedSql,
                RepFieldType.PERCENT, "ABANDON RATE", "Abandon rate")
                .setTotalRowFunction(TotalRowFunction.AVG));
        // Queue duration of abandoned legs only; averaged, it is the mean wait before abandoning.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS,
                TIME_TO_ABANDON_FIELDNAME, "IF(" + abandonedSql + "=1, pstn_details.queue_duration, NULL)",
                RepFieldType.DURATION, "TIME TO ABANDON")
                .setTotalRowFunction(TotalRowFunction.AVG));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,
                "calls_no_party_contact",
                createBoolToIntSql(noPartyContactSql),
                RepFieldType.FLAG,
                "NO PARTY CONTACT"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,
                "calls_live_connects",
                createIfSql(isMainCallType,
        liveConnectSQL,
                        "null"),
                RepFieldType.FLAG,
                "LIVE CONNECT"));
        // Contacted is 1 when the disposition is non-negative or one of the listed negative ids,
        // and talk time is positive. Example: disposition 12 with zero talk time gives 0.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,
                        CONTACTED_FIELDNAME,
                        "IF(((session.disposition_fk >=0 OR session.disposition_fk in (" +
                                mergeValuesWithSeparator(",", false,
                                -17,
                                -23,
                                -9,
                                -8,
                                -33
                        ) + ")) AND " +
                        TALK_TIME_SQL + " > 0),1,0)",
                RepFieldType.FLAG, "CONTACTED").setTotalRowFunction(TotalRowFunction.SUM)
        );
        // Lists each non-deleted recording of the session as "id,time,length", joined with ';'.
        // The time is the created value divided by 1000 and converted from the system zone to the
        // report calendar's zone. nullif turns an empty result into NULL.
        if (recordingIsNeeded) {
            list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,
                    "calls_recordings",
                    "(select nullif(group_concat(concat_ws(',', r.id, time(convert_tz(from_unixtime(r.created div "
                            + 1000 + "), 'System', '" + context.getCalendar().getTimeZone().getID() + "')), r.length) separator ';'), '')"
                            + " from " + context.getRecordingsTableName() + " r where r.session_fk=session.id and r.deleted=0)",
                    RepFieldType.RECORDING, "RECORDINGS").setAllowedActions(FieldAction.SEL_CONDITION));
        }
        // Customer name: CRM data of types 1 and 2 for the session's contact, ordered by type and
        // joined with a space.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,
                "calls_customer_name", "(select group_concat(crm_data.data order by crm_data.type separator ' ')from "+context.getCrmDataTableName()+" crm_data where crm_data.type IN (1,2) AND session.crm_fk=crm_data.crm_fk)", RepFieldType.STRING, "CUSTOMER NAME")
                );

        // Campaign/List lookup tables joined with aliases list | campaign
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, LIST_NAME_FIELDNAME, "session.list_fk",
                I18nObjectType.LIST.name(), RepFieldType.LIST, "LIST NAME", "pd_list", "name", "id", "list"));

        // Stores the campaign id; the name comes from the pd_campaign lookup aliased campaign.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, CAMPAIGN_FIELDNAME, getCampaignSQL(),
                I18nObjectType.CAMPAIGN.name(), RepFieldType.CAMPAIGN, "CAMPAIGN", "pd_campaign", "name", "id", "campaign"));
        // Same campaign id, displayed through a CASE over the campaign flags mapped to localized
        // labels; a campaign with none of the three bits shows NULL.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, CAMPAIGN_TYPE_FIELDNAME, getCampaignSQL(),
                RepFieldType.CAMPAIGN_TYPE, "CAMPAIGN TYPE", "pd_campaign",
                "(case when (campaign.flags & " + 524288 + ") then '" + context.getLocalizer().getValue(ReportKeys.INBOUND)
                        + "' when (campaign.flags & " + 268435456L + ") then '" + context.getLocalizer().getValue(ReportKeys.AUTODIAL)
                        + "' when (campaign.flags & " + 134217728L + ") then '" + context.getLocalizer().getValue(ReportKeys.OUTBOUND)
                        + "' end) ", "id", "campaign"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, SKILL_FIELDNAME, "session.user_group_fk",
                I18nObjectType.SKILL.name(), RepFieldType.SKILL, "SKILL", "user_group", "name", "id", "ug"));

        // fields for exporting call_id and session guids
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,
                "calls_call_id",
                "session.id",
                RepFieldType.LONG,
                "CALL ID", "Call session ID")
                .setTotalRowFunction(TotalRowFunction.COUNT)
                .setAllowedActions(FieldAction.SEL_ORDER_CONDITION)
                .setAllowedAggregates(RepFieldDefImpl.aggregatesNoArithmetics));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,
                "calls_session_id",
                "session.session_guid",
                RepFieldType.STRING,
                "SESSION ID", "Session guid")
                .setAllowedActions(FieldAction.SEL_ORDER_CONDITION));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,
                "calls_parent_session_id",
                "parent_session.session_guid",
                RepFieldType.STRING,
                "PARENT SESSION ID", "Session guid")
                .setAllowedActions(FieldAction.SEL_ORDER_CONDITION));
        // Answered for service level: without the queue-callback bit, positive talk time. With the
        // bit, positive talk time or a later PSTN detail row of queue-callback type in the same
        // session. So a callback request with no talk still counts as answered once its callback
        // leg exists.
        final String callIsAnsweredForServiceLevel = "IF(pstn_details.talk_duration > 0 OR ((pstn_part.flags&" + 17592186044416L + ")=0), " +
                "pstn_details.talk_duration > 0, " +               
                "pstn_details.talk_duration > 0 OR " +
                "EXISTS(SELECT 1 " +
                "FROM " + context.getCDRPSTNTableName() + " pqc " +
                "WHERE pqc.session_fk=pstn_details.session_fk AND " +
                "pqc.create_time > pstn_details.create_time AND " +
                "pqc.cdr_call_type_fk=" + CallType.QUEUE_CALLBACK.getId() + "))"
                ;
        // Stored as a template: ${queueWaitTimeSQL} is filled by getServiceLevelSQL at request
        // time, and the base class resolves the thresholds.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,
                SERVICE_LEVEL_FIELDNAME,
                getServiceLevelTemplate("${queueWaitTimeSQL}", callIsAnsweredForServiceLevel, isMainCallTypeForQOS, "pstn_part.flags"),
                RepFieldType.FLAG, "SERVICE LEVEL", "Calls matched service level")
                .setTotalRowFunction(TotalRowFunction.PERCENT_GROUP)
                .setAllowedAggregates(new TotalRowFunction[]{TotalRowFunction.COUNT, TotalRowFunction.PERCENT_COUNT}));
        // Template filled by getSpeedOfAnswerSQL with the chosen queue time and the minimum time.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,
                "calls_speed_of_answer",
                getSOATemplate("${queueWaitTimeSQL}", callIsAnsweredForServiceLevel, isMainCallTypeForQOS),
                RepFieldType.DURATION,
                "SPEED OF ANSWER").setAllowedActions(FieldAction.SEL_ORDER_CONDITION)
                .setPrecision(3));
        
        // just a placeholder for SOA min/threshold calculation
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,
                "calls_soa_min_threshold",
                RepFieldType.STRING,
                "SOA MIN/THRESHOLD")
                    .setEmptyTotals(true)
                    .setAllowedAggregates(new TotalRowFunction[]{TotalRowFunction.SUM}));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,
                "calls_disconnect_from_hold",
                createFlagIntSql("pstn_part.flags", 21),
                RepFieldType.FLAG, "DISCONNECTED FROM HOLD"));
        // 1 when any IVR participant linked to this leg has flag bit 4 set; no linked IVR rows
        // gives max NULL and so 0.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,
                                       "calls_calls_completed_in_ivr",
                                       "if("+getIVRDetailsSQL("max(ivr_part.flags & " + 4 + ")>0", context)+",1,0)",
                                       RepFieldType.FLAG, "CALLS COMPLETED IN IVR"));
        // Same as the IVR completion flag, but tests flag bit 1.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,
                                    "calls_calls_timed_out_in_ivr",
                                    "if("+getIVRDetailsSQL("max(ivr_part.flags & " + 1 +")>0", context)+",1,0)",
                                    RepFieldType.FLAG, "CALLS TIMED OUT IN IVR"));
        // For calls other than forward, station and third-party types: for each linked IVR
        // participant, the module names of its branches ordered by module id and joined by ':',
        // then the participants joined by ';' in participant id order.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,
                "calls_ivr_path",
        "IF( COALESCE(pstn_details.cdr_call_type_fk, session.cdr_call_type_fk) NOT IN (" + mergeValuesWithSeparator(",", false,
                CallType.FORWARD.getId(),
                CallType.STATION.getId(),
                CallType.THIRDPARTY_CONFERENCE.getId(),
                CallType.THIRDPARTY_CONSULT.getId(),
                CallType.THIRDPARTY_TRANSFER.getId()) + ")," + 
        getIVRDetailsSQL("group_concat((select group_concat( m.name order by m.id separator ':') from "
                         + context.getCDRIVRModuleTableName() + " m, " + context.getCDRIVRBranchTableName() + " b where b.id=m.cdr_ivr_branch_fk AND b.participant_fk=ivr_part.id) order by ivr_part.id separator ';')", context) + ", NULL)",
                RepFieldType.STRING, "IVR PATH").setAllowedActions(EnumSet.of(FieldAction.SELECT)).allowWordWrap(true));
        // Looks up the session comment by session_fk; empty text is shown as NULL.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,
                "calls_contact_note",
                "session.id",
                RepFieldType.STRING,
                "NOTES", context.getSessionCommentsTableName(), "nullif(comments_session.comments_text,'')", "session_fk", "comments_session")
                .setAllowedActions(EnumSet.of(FieldAction.SELECT)));
        // Only the initial PSTN leg shows the survey disposition; the survey join is added only
        // when this field is used.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,
                CALL_SURVEY_RESULT_FIELDNAME,
                "if(pstn_part.is_initial=1,survey.disposition_fk,NULL)",
                I18nObjectType.DISPOSITION.name(), RepFieldType.DISPOSITION, "CALL SURVEY RESULT", "pd_disposition", "name", "id", "sd"));
        // No SQL here; getRepFieldDef builds it from the contacted flag, and it applies only to
        // summary and pivot reports.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,
                "contacted_per_hour",
                RepFieldType.DOUBLE, "CONTACTED PER HOUR").setApplicableTo(new ReportKinds[]{ReportKinds.SUMMARY, ReportKinds.PIVOT}));
        // Reads the cdr_dr join, which getGeneralJoins adds only for this field and the SIP code.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, DIAL_RESULT_FIELDNAME, "cdr_dr.dial_result_fk", RepFieldType.STRING, "DIAL RESULT", "dial_result", "name", "id", "dr").allowWordWrap(false));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, SIP_CODE_FIELDNAME,"cdr_dr.sip_code", RepFieldType.INTEGER, "SIP RESPONSE CODE"));
        return list;
    }

    List<RepFieldDefImpl> getCallsStatisticsGroupFields() {
        List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
        // PSTN billed span when present, else the text session span; 499 is added to either.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_duration",
                "COALESCE(pstn_details.bill_end_time-pstn_details.bill_start_time+"+ 499 + ", text_details.end_time - text_details.start_time + "+ 499 +")",
                RepFieldType.DURATION, "CALL TIME", "Call duration").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_ivr_duration",
                getIVRDetailsSQL("sum(ivr_details.duration)", context) + "+"+ 499,
                RepFieldType.DURATION, "IVR TIME", "IVR  duration").setTotalRowFunction(TotalRowFunction.SUM));
        // NULL for sessions of inbound type; otherwise the gap from leg creation to bill start,
        // passed through createNullIfLE0Sql.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_dial_time",
                createIfSql("session.cdr_call_type_fk ="+CallType.INBOUND.getId(), "NULL",
                createNullIfLE0Sql("pstn_details.bill_start_time-pstn_details.create_time")),
                RepFieldType.DURATION, "DIAL TIME", "Dial duration").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_talk_time",
                createNullIfLE0Sql(TALK_TIME_SQL),
                RepFieldType.DURATION, "TALK TIME", "Talk duration").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_talk_time_less_hold_n_park",
                createNullIfLE0Sql("pstn_details.talk_duration"),
                RepFieldType.DURATION, "TALK TIME LESS HOLD AND PARK").setTotalRowFunction(TotalRowFunction.SUM));
        // Uses the billing row's bill time when present; otherwise amount / minute rate * 60,
        // rounded and scaled by 1000, or 0 when the rate is not positive. Example: amount 0.5 at
        // rate 0.1 gives 300, then 300000.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, BILL_TIME_FIELDNAME,
                "coalesce(pstn_billing.bill_time, IF(" + minuteRateSql + ">0,ROUND("+amountSql+"/"+minuteRateSql+"*60)*"+ 1000+",0))",
                RepFieldType.DURATION, "BILL TIME (ROUNDED)").setTotalRowFunction(TotalRowFunction.SUM));
        // With talk time, the raw ACW duration is kept even when it is 0; without talk time it
        // goes through createNullIfLE0Sql.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_acw_time",
                createIfSql(TALK_TIME_SQL + "> 0", "pstn_details.acw_duration",
                createNullIfLE0Sql("pstn_details.acw_duration")),
                RepFieldType.DURATION, "AFTER CALL WORK TIME").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_handle_time",
                createNullIfLE0Sql("pstn_details.talk_duration+pstn_details.hold_duration+pstn_details.park_duration+pstn_details.consult_duration+pstn_details.acw_duration"),
                RepFieldType.DURATION, "HANDLE TIME", "Call Handle Time including ACW and holds time").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_hold_time",
                createNullIfLE0Sql("pstn_details.hold_duration"),
                RepFieldType.DURATION, "HOLD TIME", "Call hold time").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_park_time",
                createNullIfLE0Sql("pstn_details.park_duration"),
                RepFieldType.DURATION, "PARK TIME", "Call park time").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_preview_time",
                getPreviewFieldSQL("preview.preview_duration"),
                RepFieldType.DURATION, "PREVIEW TIME").setTotalRowFunction(TotalRowFunction.SUM));
        // Only for manual sessions: from leg creation to ACW end, floored at 0.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_manual_duration",
        "IF(session.cdr_call_type_fk="+CallType.MANUAL.getId()+",greatest(pstn_details.acw_end_time-pstn_details.create_time,0),NULL)",
        RepFieldType.DURATION, "MANUAL TIME").setTotalRowFunction(TotalRowFunction.SUM));
        // Shown when the PSTN leg has flag bit 524288 or is a third-party conference, consult or
        // transfer; otherwise NULL.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_transfer_time",
            "if((pstn_part.flags & " + 524288 + ") != 0 OR pstn_details.cdr_call_type_fk in ("
                    + CallType.THIRDPARTY_CONFERENCE.getId() + "," +  CallType.THIRDPARTY_CONSULT.getId() + "," + CallType.THIRDPARTY_TRANSFER.getId() + ")," 
                    + createNullIfLE0Sql("pstn_details.third_party_talk_duration") + ", NULL)",
                RepFieldType.DURATION, "3RD PARTY TALK TIME",
                "Time that third parties remain talking after agent transferred the call or left a conference").setTotalRowFunction(TotalRowFunction.SUM));
        // Prefers the PSTN leg's conference data when its count is positive, then the agent leg's,
        // else NULL.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_conference_time",
        "IF(pstn_details.conference_count > 0, pstn_details.conference_duration, IF(agent_details.conference_count > 0, agent_details.conference_duration, null))",
            RepFieldType.DURATION, "CONFERENCE TIME").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_consult_time",
                createNullIfLE0Sql("pstn_details.consult_duration"),
                RepFieldType.DURATION, "CONSULT TIME").setTotalRowFunction(TotalRowFunction.SUM));
        // Sums ring time over the session's agent legs without flag bit 512; a sum of 0 becomes
        // NULL.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_ring_time",
                "(SELECT IF(sum(agent_details_new.ring_duration) = 0, NULL, sum(agent_details_new.ring_duration)) FROM "
                        + context.getCDRAgentTableName() + " agent_details_new JOIN "
                        + context.getCDRParticipantTableName() + " agent_part_new on agent_details_new.participant_fk=agent_part_new.id and (agent_part_new.flags&" + 512L + ")=0"
                        + " where agent_details_new.session_fk=session.id)",
                RepFieldType.DURATION, "RING TIME").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_conference_count",
        "IF(pstn_details.conference_count > 0, pstn_details.conference_count, IF(agent_details.conference_count > 0, agent_details.conference_count, null))",
            RepFieldType.INTEGER, "CONFERENCES"));
        // 1 when any bit of the mask is set on the PSTN leg, else NULL, so each leg counts at most
        // one transfer.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_transfers_count",
                "if((pstn_part.flags & " + 60130066432L + ") != 0, 1, NULL)",
                RepFieldType.INTEGER, "TRANSFERS"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_holds_count",
                "nullif(pstn_details.hold_count,0)",
                RepFieldType.INTEGER, "HOLDS"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_parks_count",
                "nullif(pstn_details.park_count,0)",
                RepFieldType.INTEGER, "PARKS"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_queue_callback_time",
                getQueueCallbackWaitTimeSQL(context),
                RepFieldType.DURATION, "QUEUE CALLBACK WAIT TIME").setTotalRowFunction(TotalRowFunction.SUM)
                .setPrecision(3));
         // Same expression that getServiceLevelSQL and getSpeedOfAnswerSQL substitute when the QCB
         // option is off.
         list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_queue_time",
                getQueueWaitTimeSQL(),
                RepFieldType.DURATION, "QUEUE WAIT TIME").setTotalRowFunction(TotalRowFunction.SUM)
                .setPrecision(3));
         // Same expression they substitute when the QCB option is on.
         list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_total_queue_time",
                getTotalQueueTimeSQL(context),
                RepFieldType.DURATION, "TOTAL QUEUE TIME").setTotalRowFunction(TotalRowFunction.SUM)
                .setPrecision(3));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_callback_registered",
                createFlagSql("pstn_part.flags", 44),
                RepFieldType.FLAG, "QUEUE CALLBACK REGISTERED"));
         list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_callback_processing",
                createFlagSql("pstn_part.flags", 45),
                RepFieldType.FLAG, "QUEUE CALLBACK PROCESSING"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, RATE_FIELDNAME,
                minuteRateSql, RepFieldType.DOUBLE, "RATE", "Minute rate"));
        // The leg amount plus, on an initial PSTN or text leg only, the session's IVR amounts
        // (billing row first) found through each participant's session. A NULL participant alias
        // matches no rows, and coalesce keeps that part at 0.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, COST_FIELDNAME,
                amountSql+" + "+
                "if(pstn_part.is_initial=1 or text_part.is_initial=1, "+
                "   (select coalesce(sum(coalesce(ivr_billing.amount, ivrs.amount)), 0)"+
                " from " + context.getCDRIVRTableName() + " ivrs"+
                "     left join " + context.getCDRBillingTableName() + " ivr_billing ON ivrs.participant_fk=ivr_billing.participant_fk"+
                "    where ivrs.session_fk = pstn_part.session_fk) + "+
                "   (select coalesce(sum(coalesce(ivr_billing.amount, ivrs.amount)), 0)"+
                " from " + context.getCDRIVRTableName() + " ivrs"+
                "     left join " + context.getCDRBillingTableName() + " ivr_billing ON ivrs.participant_fk=ivr_billing.participant_fk"+
                "    where ivrs.session_fk = text_part.session_fk), 0)",
                RepFieldType.DOUBLE, "COST"
        ).setTotalRowFunction(TotalRowFunction.SUM));

        // IVR rate and IVR cost exist in the field list only when the context enables them, so
        // their names cannot be found otherwise.
        if (context.getIVRAmountFieldsVisible()) {
            // Highest IVR minute rate of the session, from the initial PSTN leg, else the initial
            // text leg, else 0.
            list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, IVR_RATE_FIELDNAME,
                    "if(pstn_part.is_initial=1, "+
                            "  (select coalesce(max(coalesce(ivr_billing.minute_rate, ivr.minute_rate)), 0)"+
                            "    from " + context.getCDRIVRTableName() + " as ivr"+
                            "    left join " + context.getCDRBillingTableName() + " ivr_billing ON ivr.participant_fk=ivr_billing.participant_fk"+
                            "    where ivr.session_fk = pstn_part.session_fk), "+
                            "if(text_part.is_initial=1, "+
                            "  (select coalesce(max(coalesce(ivr_billing.minute_rate, ivr.minute_rate)), 0)"+
                            "    from " + context.getCDRIVRTableName() + " as ivr"+
                            "    left join " + context.getCDRBillingTableName() + " ivr_billing ON ivr.participant_fk=ivr_billing.participant_fk"+
                            "    where ivr.session_fk = text_part.session_fk), "+
                            "0))",
                    RepFieldType.DOUBLE, "IVR RATE", "IVR Minute rate"));

            list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, IVR_COST_FIELDNAME,
                    "if(pstn_part.is_initial=1 or text_part.is_initial=1, "+
                            "  (select coalesce(sum(coalesce(ivr_billing.amount, ivr.amount)), 0)"+
                            "    from " + context.getCDRIVRTableName() + " as ivr"+
                            "    left join " + context.getCDRBillingTableName() + " ivr_billing ON ivr.participant_fk=ivr_billing.participant_fk"+
                            "    where ivr.session_fk = pstn_part.session_fk) + "+
                            "   (select coalesce(sum(coalesce(ivr_billing.amount, ivr.amount)), 0)"+
                            "    from " + context.getCDRIVRTableName() + " as ivr"+
                            "    left join " + context.getCDRBillingTableName() + " ivr_billing ON ivr.participant_fk=ivr_billing.participant_fk"+
                            "    where ivr.session_fk = text_part.session_fk), 0)",
                    RepFieldType.DOUBLE, "IVR COST", "IVR cost"));

        }
        // No SQL here; getRepFieldDef builds it from "1". The allowed aggregates are exactly the
        // ones getPerHourField handles.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,
                CALLS_PER_HOUR_FIELDNAME,
                RepFieldType.DOUBLE, "CALLS PER HOUR")
                .setAllowedAggregates(new TotalRowFunction[]{TotalRowFunction.MAX, TotalRowFunction.MIN, TotalRowFunction.AVG, TotalRowFunction.SUM})
                .setApplicableTo(new ReportKinds[]{ReportKinds.SUMMARY, ReportKinds.PIVOT}));
        // Summary formula sum(cost)/sum(contacted); getRepFieldDef swaps in a per-row formula
        // outside summary reports.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, COST_PER_CONTACT_FIELDNAME,
                RepFieldType.DOUBLE, "COST PER CONTACT")
                .setFormula("sum([" + COST_FIELDNAME + "])/sum([" + CONTACTED_FIELDNAME + "])")
                .setApplicableTo(new ReportKinds[]{ReportKinds.SUMMARY, ReportKinds.PIVOT})
                .setAllowedAggregates(new TotalRowFunction[]{TotalRowFunction.SUM, TotalRowFunction.MAX, TotalRowFunction.MIN})
        );

        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_interrupt_call_count",
                getPreviewFieldSQL("preview.call_interrupt_count"),
                RepFieldType.INTEGER, "PREVIEW INTERRUPTED BY CALL"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_interrupt_vm_count",
                getPreviewFieldSQL("preview.vm_interrupt_count"),
                RepFieldType.INTEGER, "PREVIEW INTERRUPTED BY SKILL VM"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_interrupt_count",
                getPreviewFieldSQL("preview.call_interrupt_count + preview.vm_interrupt_count"),
                RepFieldType.INTEGER, "PREVIEW INTERRUPTED"));

        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_video_duration",
               ReportUtil.getVideoTimeSQL(context),
                RepFieldType.DURATION, "VIDEO TIME").setTotalRowFunction(TotalRowFunction.SUM));
        return list;
    }

    /**
     * For preview sessions, sums the given column over the session's preview rows, with 0 when
     * there are none; NULL for any other call type. Example: two preview rows with 30000 and 15000
     * give 45000.
     */
    private String getPreviewFieldSQL(String fieldName) {
        String previewTable = context.getCDRPreviewTableName();
        String fieldSQL = "(SELECT SUM(" + fieldName + ") FROM " + previewTable + " preview " +
                "WHERE preview.session_fk=session.id" +
                ")";
        return "IF(session.cdr_call_type_fk=" + CallType.PREVIEW.getId() + ", coalesce(" + fieldSQL + ", 0), " +
                " NULL)";
    }

    /**
     * Most agent fields share the same agent id column and differ only in the user_cust column
     * they look up through alias u. The base grouping name ties each one to the agent field. The
     * agent group reads alias ags, which is joined only when that field is used.
     */
    List<RepFieldDefImpl> getAgentGroupFields() {
        List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, AGENT_FIELDNAME,
                AGENT_DB_FIELD, 
                RepFieldType.AGENT, "AGENT", "user_cust", "name", "id", "u"));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, AGENT_GROUP_FIELDNAME,
                "ags.agent_group_fk", 
                RepFieldType.AGENT_GROUP, "AGENT GROUP", "agent_group", "name", "id", "ag")
                .setBaseGroupingFieldName(AGENT_FIELDNAME));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_email", 
                AGENT_DB_FIELD, 
                RepFieldType.EMAIL, "AGENT EMAIL", "user_cust", "email", "id", "u")
                .setBaseGroupingFieldName(AGENT_FIELDNAME));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_extension", 
                AGENT_DB_FIELD,
                RepFieldType.STRING, "EXTENSION", "user_cust", "extension","id", "u")
                .setBaseGroupingFieldName(AGENT_FIELDNAME));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_first_name", 
                AGENT_DB_FIELD, 
                RepFieldType.STRING, "AGENT FIRST NAME", "user_cust", "nullif(u.first_name,'')","id", "u")
                .setBaseGroupingFieldName(AGENT_FIELDNAME));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_last_name", 
                AGENT_DB_FIELD, 
                RepFieldType.STRING, "AGENT LAST NAME", "user_cust", "nullif(u.last_name,'')","id", "u")
                .setBaseGroupingFieldName(AGENT_FIELDNAME));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_full_name", 
                AGENT_DB_FIELD, 
                RepFieldType.STRING, "AGENT NAME", "user_cust", "nullif(u.full_name,'')", "id", "u")
                .setBaseGroupingFieldName(AGENT_FIELDNAME));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_id", 
                AGENT_DB_FIELD, 
                RepFieldType.STRING, "AGENT ID")
                .setBaseGroupingFieldName(AGENT_FIELDNAME));
        // Destination-agent counterparts use alias u2 and the dags join, and are NULL outside
        // internal calls.
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, AGENT_DEST_AGENT_FIELDNAME,
                DEST_AGENT_DB_FIELD, 
                RepFieldType.AGENT, "DEST AGENT", "user_cust", "name", "id", "u2"));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, AGENT_DEST_AGENT_GROUP_FIELDNAME,
                "dags.agent_group_fk", 
                RepFieldType.AGENT_GROUP, "DEST AGENT GROUP", "agent_group", "name", "id", "ag2")
                .setBaseGroupingFieldName(AGENT_DEST_AGENT_FIELDNAME));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_dest_agent_email", 
                DEST_AGENT_DB_FIELD, 
                RepFieldType.STRING, "DEST AGENT EMAIL", "user_cust", "email", "id", "u2")
                .setBaseGroupingFieldName(AGENT_DEST_AGENT_FIELDNAME));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_dest_agent_extension", 
                DEST_AGENT_DB_FIELD, 
                RepFieldType.STRING, "DEST AGENT EXTENSION", "user_cust", "extension", "id", "u2")
                .setBaseGroupingFieldName(AGENT_DEST_AGENT_FIELDNAME));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_dest_first_name", 
                DEST_AGENT_DB_FIELD, 
                RepFieldType.STRING, "DEST AGENT FIRST NAME", "user_cust", "nullif(u2.first_name,'')", "id", "u2")
                .setBaseGroupingFieldName(AGENT_DEST_AGENT_FIELDNAME));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_dest_last_name", 
                DEST_AGENT_DB_FIELD, 
                RepFieldType.STRING, "DEST AGENT LAST NAME", "user_cust", "nullif(u2.last_name,'')", "id", "u2")
                .setBaseGroupingFieldName(AGENT_DEST_AGENT_FIELDNAME));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_dest_agent_full_name", 
                DEST_AGENT_DB_FIELD, 
                RepFieldType.STRING, "DEST AGENT NAME", "user_cust", "nullif(u2.full_name, '')", "id", "u2")
                .setBaseGroupingFieldName(AGENT_DEST_AGENT_FIELDNAME));
        return list;
    }

    /**
     * Contact fields read the CRM alias joined in getGeneralJoins. If the context cannot return
     * the CRM columns, the error is logged and the list keeps only the fixed entries.
     */
    List<RepFieldDefImpl> getContactGroupFields() {
        List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
        list.add(new RepFieldDefImpl(
                RepFieldGroup.CONTACT,
                "contact_create_timestamp",
                "nullif(CRM.created_time,0)",
                RepFieldType.DATETIME,
                "CONTACT CREATE TIMESTAMP", "Date and time when contact has been created"));
        list.add(new RepFieldDefImpl(
                RepFieldGroup.CONTACT,
                "contact_modified_timestamp",
                "CRM.modified",
                RepFieldType.DATETIME,
                "CONTACT MODIFIED TIMESTAMP", "Date and time when contact has been modified"));
        // fields for exporting crm data
        list.add(new RepFieldDefImpl(
                RepFieldGroup.CONTACT,
                "calls_contact_id",
                "session.crm_fk",
                RepFieldType.CRM_ID,
                "CONTACT ID")
                .setAllowedActions(FieldAction.SEL_ORDER_CONDITION));
        list.add(new RepFieldDefImpl(
                RepFieldGroup.CONTACT,
                "CRMN*",
                "CRMN*",
                RepFieldType.PHONE_NUMBER,
                "(CONTACT NUMBERS)"
        ));
        list.add(new RepFieldDefImpl(
                RepFieldGroup.CONTACT,
                "CRM*",
                "CRM*",
                RepFieldType.STRING,
                "(CONTACT DATA)"
        ));
        try {
            list.addAll( context.getCRMFields("CRM.id") );
            list.addAll( context.getCRMNumberFields("CRM.id") );
        } catch (Exception e) {
            log.error("Failed to retrieve CRM columns for the report:", e);
        }
        return list;
    }

    /**
     * Worksheet fields read alias t from getMainTableName, which exists only when a worksheet
     * matches the session and PSTN campaign.
     */
    List<RepFieldDefImpl> getWorksheetFields() {
        List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
        list.add(new RepFieldDefImpl(RepFieldGroup.WORKSHEET, "worksheet_id", "t.id",
                RepFieldType.LONG, "WORKSHEET ID", "Worksheet id")
                .setTotalRowFunction(TotalRowFunction.COUNT)
                .setAllowedActions(FieldAction.SEL_ORDER_CONDITION)
                .setAllowedAggregates(RepFieldDefImpl.aggregatesNoArithmetics)
        );
        list.add(new RepFieldDefImpl(RepFieldGroup.WORKSHEET, WORKSHEET_FIELDNAME,
                RepFieldType.WORKSHEET, "WORKSHEET", "Worksheet")
        .setAllowedActions(EnumSet.of(FieldAction.SELECT)));
        // 1 when a worksheet row was joined, else 0; getRepFieldDef also uses it as the numerator
        // for worksheets per hour.
        list.add(new RepFieldDefImpl(RepFieldGroup.WORKSHEET, WORKSHEETS_COMPLETED, "if(t.id is null, 0, 1)",
                RepFieldType.FLAG, "WORKSHEETS COMPLETED", "Worksheets completed")
                .setApplicableTo(new ReportKinds[]{ReportKinds.COMPOUND}));
        list.add(new RepFieldDefImpl(RepFieldGroup.WORKSHEET, WORKSHEETS_PER_HOUR_FIELDNAME,
                RepFieldType.DOUBLE, "WORKSHEETS PER HOUR").setApplicableTo(new ReportKinds[]{ReportKinds.SUMMARY, ReportKinds.PIVOT}));
        return list;
    }

    /**
     * The group order here sets the order of getAllFields. Time fields use the PSTN leg's creation
     * time, falling back to the session's. If the custom call fields fail to load, that is logged
     * and they are left out instead of failing construction.
     */
    protected RepFieldDefImpl[] makeFieldList() {
        List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
        list.addAll(getTimeGroupFields(
                "IF(pstn_details.create_time is NULL, session.create_time,pstn_details.create_time)",
                CREATE_TIMESTAMP_FIELDNAME
        ));
        addTimeIntervalField(list);
        list.addAll(getCallsGroupFields(true, true));
        list.addAll(getCallsStatisticsGroupFields());
        list.addAll(getVoicemailsGroupFields("voicemails_count", "voicemails_handled", "voicemails_declined", "voicemails_returned_call", "voicemails_transfered", "voicemails_deleted", "voicemails_handle_time"));
        list.addAll(getAgentGroupFields());
        list.addAll(getContactGroupFields());
        try {
            list.addAll(context.getCustomCallFields("session.id"));
        } catch (SQLException e) {
            log.error("Failed to obtain custom call fields for domain=" + context.getDomainId());
        }
        list.addAll(getWorksheetFields());
        return list.toArray(new RepFieldDefImpl[list.size()]);
    }

    /**
     * In summary reports a SUM on the SOA threshold column is selected as MIN on a copy, so the
     * requested definition keeps its SUM. The alias is set explicitly without the aggregate
     * prefix.
     */
    @Override
    protected String getFieldSQL(RepFieldDefImpl reqField) {
        if (isSummary() && reqField.getName().equals("calls_soa_min_threshold") && reqField.getAggregate() == TotalRowFunction.SUM) {
            RepFieldDefImpl f = new RepFieldDefImpl(reqField);
            // selected with MIN aggregate and aliased explicitly
            return getFieldSQLNoAlias(f.setAggregate(TotalRowFunction.MIN)) + " as " + f.getAliasWithoutAggPrefix();
        } else {
            return super.getFieldSQL(reqField);
        }
    }

    /**
     * Time, agent, campaign, disposition, skill and call filters become WHERE conditions. The four
     * QoS entries are flagged DO_NOT_USE_IN_WHERE: getServiceLevelSQL, getSpeedOfAnswerSQL and
     * getRepFieldDef read their values instead.
     */
    protected CriteriaList makeCriteriaList() {
        CriteriaList list = new CriteriaList();
        // The creation-time condition from this criterion is also where getPerHourField and the
        // login-minutes field read the window bounds.
        list.add(new ReportCriteria(ReportCriteriaGroup.TIME, "Time period",
                CriteriaType.TIME_PERIOD, RepFieldType.DATETIME, CREATE_TIMESTAMP_FIELDNAME, "Select time interval for report", null, null, true, false));

        list.add(new ReportCriteria(ReportCriteriaGroup.AGENT, "Agent group",
                CriteriaType.VALUE_LIST, RepFieldType.AGENT_GROUP, AGENT_GROUP_FIELDNAME, "Select agent groups for report", null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.AGENT, "Agent",
                CriteriaType.VALUE_LIST, RepFieldType.AGENT, AGENT_FIELDNAME, "Select agents for report", null, null, false, true, Boolean.FALSE));
        list.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "Campaign",
                CriteriaType.VALUE_LIST, RepFieldType.CAMPAIGN, CAMPAIGN_FIELDNAME, "Select campaigns for report", null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "Campaign Type",
                CriteriaType.VALUE_LIST, RepFieldType.CAMPAIGN_TYPE, CAMPAIGN_TYPE_FIELDNAME, "Select campaign types for report", null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "List name",
                CriteriaType.VALUE_LIST, RepFieldType.LIST, LIST_NAME_FIELDNAME, "Select lists for report", null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.DISPOSITION, "Disposition",
                CriteriaType.VALUE_LIST,
                RepFieldType.DISPOSITION,
                DISPOSITION_FIELDNAME,
                "Select dispositions for report",
                null, null,
                false, true));

        list.add(new ReportCriteria(ReportCriteriaGroup.SKILL, "Skill",
                CriteriaType.VALUE_LIST,
                RepFieldType.SKILL,
                SKILL_FIELDNAME,
                "Select ACD queues for report",
                null, null,
                false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.CALL, "Call type",
        CriteriaType.VALUE_LIST,
                RepFieldType.CALLTYPE,
        CALL_TYPE_FIELDNAME,
        "Select call types for report",
        null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.CALL, "DNIS",
                CriteriaType.STRING,
                RepFieldType.PHONE_NUMBER,
                DNIS_FIELDNAME,
                "Enter DNIS for report filter",
                "", "", false, false));
        list.add(new ReportCriteria(ReportCriteriaGroup.CALL, "ANI",
                CriteriaType.STRING,
                RepFieldType.PHONE_NUMBER,
                ANI_FIELDNAME,
                "Enter ANI for report filter",
                "", "", false, false));

        list.add(new ReportCriteria(ReportCriteriaGroup.QoS, "Speed of answer minimum time",
                CriteriaType.STRING,
                RepFieldType.INTEGER,
                MINIMUM_TIME_TIMEFRAME_CRITERIA,
                "Enter minimum queue time to qualify a call for report",
                null, null, false, false),
                CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
        list.add(new ReportCriteria(ReportCriteriaGroup.QoS, "Service Level",
                CriteriaType.STRING,
                RepFieldType.INTEGER,
                SPEED_OF_ANSWER_TIMEFRAME_CRITERIA,
                "Enter target service level (in seconds)",
                null, null, false, false),
                CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
        // Defaults to false; only a Boolean.TRUE value switches service level to total queue time.
        list.add(new ReportCriteria(ReportCriteriaGroup.QoS, "Include QueueCallback Wait Time in Service Level",
                CriteriaType.BOOLEAN, RepFieldType.FLAG, INCLUDE_QCB_WAIT_TIME_TO_SL_CALC_CRITERIA, "If checked, Service Level is based on Total Queue Time",
                false, null, false, false),
                CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
        list.add(new ReportCriteria(ReportCriteriaGroup.QoS, "Replace skill level thresholds with global thresholds for SL/SOA",
                CriteriaType.BOOLEAN, RepFieldType.FLAG, USE_GLOBAL_SKILL_THRESHOLDS_TO_SL_CALC_CRITERIA, "",
                false, null, false, false),
                CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
        return list;
    }

    /**
     * Appends an invisible constant 1. If any requested field aggregates, it is summed and counts
     * the rows in each group (7 grouped calls give 7); otherwise each row shows 1.
     */
    @Override
    protected void addRequiredColumns(List<RepFieldDefImpl> fields) throws SQLException {
        RepFieldDefImpl rc = new RepFieldDefImpl(RepFieldGroup.CALLS,
                HIDDEN_RECORD_COUNTER, "1",
                RepFieldType.INTEGER, "RECORD COUNTER").setVisible(false);
        if (hasAggregates(fields.toArray(new RepFieldDefImpl[0]))) {
            rc.setAggregate(TotalRowFunction.SUM);
        }
        fields.add(rc);
    }

    @Override
    public String getTimestampFieldName() {
        return CREATE_TIMESTAMP_FIELDNAME;
    }

    /**
     * Adds the handle time when requested: for voicemail sessions without PSTN details, the agent
     * leg's length minus ring time when the agent flag bit is set, else 0. With PSTN details it is
     * the summed talk through ACW durations; other call types get NULL. Example: agent leg
     * 0..90000 with 10000 ring gives 80000.
     */
    @Override
    protected List<RepFieldDefImpl> getVoicemailsGroupFields(String... fields) {
        List<RepFieldDefImpl> list = super.getVoicemailsGroupFields(fields);
        List<String> requestedFields = Arrays.asList(fields);
        if (requestedFields.contains("voicemails_handle_time")) {
            list.add(new RepFieldDefImpl( RepFieldGroup.VOICEMAILS,
                    "voicemails_handle_time",
                    "IF(session.cdr_call_type_fk IN (" + vmCallType + ")," +
                        "IF(pstn_details.create_time is NULL," +
                            "IF(agent_part.flags&" + 65536 + ">0, agent_details.end_time-agent_details.start_time-agent_details.ring_duration, 0)," +
                            createNullIfLE0Sql("pstn_details.talk_duration+pstn_details.hold_duration+pstn_details.park_duration+pstn_details.consult_duration+pstn_details.acw_duration") +
                        ")" +
                    ",NULL)",
                    RepFieldType.DURATION,
                    "VOICEMAILS HANDLE TIME"
            ));
        }
        return list;
    }
}
