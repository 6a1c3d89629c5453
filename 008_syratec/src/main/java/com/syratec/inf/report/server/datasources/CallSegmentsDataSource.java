/*
 * Builds a call-report data source where each result row is one call segment. getMainTableName
 * assembles a FROM clause that links each segment to its two participants and their per-type
 * detail rows, and it adds optional joins only when fields that need them are in use. The field
 * groups hold SQL expressions that read those join aliases, mostly by coalescing the side-1 and
 * side-2 copies of a value. getRepFieldDef and getConditionSQL then fill in `${...}` placeholders
 * and special filters from the criteria that makeCriteriaList declares. The class shares its
 * criteria names and the time_create_timestamp alias between the criteria list, the field
 * expressions and getTimestampFieldName.
 */
package com.syratec.inf.report.server.datasources;

import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.interfaces.CriteriaType;
import com.syratec.inf.report.interfaces.DataSourceGroup;
import com.syratec.inf.report.interfaces.FieldAction;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldGroup;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportCriteriaGroup;
import com.syratec.inf.report.interfaces.ReportKinds;
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.interfaces.WhereCondition;
import com.syratec.inf.report.server.CriteriaList;
import com.syratec.inf.report.server.RepDataSourceDefImpl;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.ReportKeys;
import com.google.common.collect.ImmutableMap;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.text.StrSubstitutor;

public class CallSegmentsDataSource extends CallLogDataSource {

    /**
     * Shared join keyword. It carries spaces on both sides so that appended table names never run
     * into the previous token.
     */
    private final static String LEFT_JOIN = " LEFT JOIN ";
    /**
     * Criterion name matched in getConditionSQL and declared in makeCriteriaList. Both places must
     * use this same constant for the custom filter to apply.
     */
    private final static String TRANSFERRED_BY_AGENT_CRITERIA = "transferred_by_agent_criteria";
    /**
     * The handle-time field's name. It is also checked by the survey join condition, because its
     * expression reads survey.session_fk.
     */
    private final static String HANDLE_TIME_FIELDNAME = "calls_stats_handle_time";

    /**
     * Talk time taken from whichever PSTN side of the segment has a detail row. Each duration
     * argument prefers side 1 and falls back to side 2. It is used by the abandoned and contacted
     * flags.
     */
    final static String TALK_TIME_SQL = ReportUtil.getTalkTimeSQL(
            "coalesce(pstn_details1.talk_duration, pstn_details2.talk_duration)",
            "coalesce(pstn_details1.hold_duration, pstn_details2.hold_duration)",
            "coalesce(pstn_details1.park_duration, pstn_details2.park_duration)",
            "coalesce(pstn_details1.consult_duration, pstn_details2.consult_duration)"
    );
    /**
     * Data-source identifier returned by getName.
     */
    public static final String NAME = "callSegmentsDS";

    /**
     * Convenience factory that builds a throwaway instance for the given context and returns only
     * its definition object.
     */
    public static RepDataSourceDefImpl getReportDataSourceDef(ReportContext context) {
        CallSegmentsDataSource ds = new CallSegmentsDataSource(context);
        return ds.getDef();
    }

    @Override
    public String getMainTableName() {
        // Segment is the driving table. The participants and session are joined with plain JOIN,
        // so a segment that lacks either participant row or its session does not appear at all.
        // Every per-type detail table is LEFT JOINed twice, once per side, so fields can coalesce
        // side 1 with side 2. Segment events are joined twice by origin: origin 2 rows become
        // segment_event_result and origin 1 rows become segment_event_type. If several event rows
        // share a segment and origin, the segment row repeats once per match.
        StringBuilder result = new StringBuilder();
        result.append(context.getCDRSegmentTableName())
                .append(" segment ")
                .append(" JOIN ")
                .append(context.getCDRParticipantTableName())
                .append(" part1")
                .append(" ON segment.participant1_fk=part1.id")
                .append(" JOIN ")
                .append(context.getCDRParticipantTableName())
                .append(" part2")
                .append(" ON segment.participant2_fk=part2.id")
                .append(LEFT_JOIN)
                .append(context.getCDRSegmentEventTableName())
                .append(" segment_event_result ")
                .append(" ON segment_event_result.segment_fk = segment.id AND segment_event_result.origin = 2 ")
                .append(LEFT_JOIN)
                .append(context.getCDRSegmentEventTableName())
                .append(" segment_event_type ")
                .append(" ON segment_event_type.segment_fk = segment.id AND segment_event_type.origin = 1 ")
                .append(" JOIN ")
                .append(context.getCDRSessionTableName())
                .append(" session")
                .append(" ON part1.session_fk=session.id")
                .append(LEFT_JOIN).append(context.getCDRPSTNTableName()).append(" pstn_details1")
                .append(" ON part1.id=pstn_details1.participant_fk ")
                .append(LEFT_JOIN).append(context.getCDRPSTNTableName()).append(" pstn_details2")
                .append(" ON part2.id=pstn_details2.participant_fk ")
                .append(LEFT_JOIN).append(context.getCDRAgentTableName()).append(" agent_details1")
                .append(" ON part1.id=agent_details1.participant_fk ")
                .append(LEFT_JOIN).append(context.getCDRAgentTableName()).append(" agent_details2")
                .append(" ON part2.id=agent_details2.participant_fk ")
                .append(LEFT_JOIN).append(context.getCDRIVRTableName()).append(" ivr_details1")
                .append(" ON ivr_details1.participant_fk=part1.id")
                .append(LEFT_JOIN).append(context.getCDRIVRTableName()).append(" ivr_details2")
                .append(" ON ivr_details2.participant_fk=part2.id")
                .append(LEFT_JOIN).append(context.getCDRACDTableName()).append(" acd_details1")
                .append(" ON acd_details1.participant_fk=part1.id")
                .append(LEFT_JOIN).append(context.getCDRACDTableName()).append(" acd_details2")
                .append(" ON acd_details2.participant_fk=part2.id")
                .append(LEFT_JOIN).append(context.getCrmTableName()).append(" CRM ").append(" ON session.crm_fk = CRM.id ")
                .append(LEFT_JOIN).append(context.getCDRPreviewTableName()).append(" preview1")
                .append(" ON ( session.cdr_call_type_fk ="+CallType.PREVIEW.getId()+" AND preview1.participant_fk=agent_details1.participant_fk)")
                .append(LEFT_JOIN).append(context.getCDRPreviewTableName()).append(" preview2")
                .append(" ON ( session.cdr_call_type_fk ="+CallType.PREVIEW.getId()+" AND preview2.participant_fk=agent_details2.participant_fk)");
        // The survey table is joined for call_survey_result and also for handle time. The
        // handle-time expression tests survey.session_fk, so dropping either name here would leave
        // that alias undefined in the SQL.
        if (isFieldUsed("call_survey_result", HANDLE_TIME_FIELDNAME)) {
            result.append(LEFT_JOIN)
                    .append(context.getCallSurveyTableName()).append(" survey")
                    .append(" ON session.id=survey.session_fk ");
        }
        // The PSTN billing rows are joined only when the cost or rate fields are used. The
        // participant_type_fk test in the ON clause keeps a billing row attached only when that
        // side is a PSTN participant.
        if (isFieldUsed("calls_stats_amount", "calls_stats_minute_rate")) {
            result.append(LEFT_JOIN)
                    .append(context.getCDRBillingTableName()).append(" pstn_billing1")
                    .append(" ON part1.id=pstn_billing1.participant_fk and part1.participant_type_fk=")
                    .append(ParticipantType.PSTN.getId());
            result.append(LEFT_JOIN)
                    .append(context.getCDRBillingTableName()).append(" pstn_billing2")
                    .append(" ON part2.id=pstn_billing2.participant_fk and part2.participant_type_fk=")
                    .append(ParticipantType.PSTN.getId());
        }

        // The IVR billing joins mirror the PSTN ones but filter for IVR participants.
        // calls_stats_amount appears in both condition lists because its expression reads both
        // PSTN and IVR billing aliases.
        if (isFieldUsed("calls_stats_amount", "calls_stats_ivr_amount", "calls_stats_ivr_minute_rate")) {
            result.append(LEFT_JOIN)
                    .append(context.getCDRBillingTableName()).append(" ivr_billing1")
                    .append(" ON part1.id=ivr_billing1.participant_fk and part1.participant_type_fk=")
                    .append(ParticipantType.IVR.getId());
            result.append(LEFT_JOIN)
                    .append(context.getCDRBillingTableName()).append(" ivr_billing2")
                    .append(" ON part2.id=ivr_billing2.participant_fk and part2.participant_type_fk=")
                    .append(ParticipantType.IVR.getId());
        }

        // Besides the two fields named in the inner comment, the abandonment fields also trigger
        // this join.
        if (isFieldUsed("calls_service_level_met", "calls_soa_min_threshold", "calls_abandoned", "calls_abandoned_rate", "calls_time_to_abandon")) {
            // Skill table of the session, used by the service level and SOA threshold fields
            result.append(" LEFT JOIN user_group sl_ug on sl_ug.id=session.user_group_fk");
        }

        return result.toString();
    }

    /**
     * Rewrites the database expression of a few fields once criteria values are known. Any other
     * field name passes through unchanged.
     */
    @Override
    protected RepFieldDefImpl getRepFieldDef(RepFieldDefImpl item) throws SQLException {
        switch (item.getName()) {
            // Service level reuses the registered definition's DB expression and hands it to
            // getServiceLevelSQL together with the three criteria names. That expression still
            // holds the `${soa_minimum_time}` and `${sl_threshold}` placeholders.
            case "calls_service_level_met": {
                RepFieldDefImpl field = findFieldByName("calls_service_level_met");
                item = dBFieldOverride(item, getServiceLevelSQL(field.getDBField(),
                        "speed_of_answer_timeframe_criteria",
                        "calls_service_level_timeframe_criteria",
                        "use_global_skill_thresholds_to_sl_calc_criteria"));
                break;
            }
            // Same pattern as service level, but it builds the SOA minimum/threshold text through
            // getSoaMinThresholdSQL. The registered field carries no expression of its own.
            case "calls_soa_min_threshold": {
                RepFieldDefImpl soafield = findFieldByName("calls_soa_min_threshold");
                item = dBFieldOverride(item, getSoaMinThresholdSQL(soafield.getDBField(),
                        "speed_of_answer_timeframe_criteria",
                        "calls_service_level_timeframe_criteria",
                        "use_global_skill_thresholds_to_sl_calc_criteria"));
                break;
            }
            // Both fields contain only the `${soa_minimum_time}` placeholder, so the two cases
            // share a single substitution.
            case "calls_abandoned":
            case "calls_speed_of_answer":
                // The minimum queue time comes from parameter 0 of the speed-of-answer criterion.
                // For example, a value of 20 turns "queue_duration > ${soa_minimum_time}" into
                // "queue_duration > 20".
                final Map<String, Integer> paramMap = ImmutableMap.of("soa_minimum_time",
                        getConditionParameter(0, "speed_of_answer_timeframe_criteria"));
                // StrSubstitutor replaces only the keys present in the map. Any other `${...}`
                // marker in the expression stays as literal text.
                item = dBFieldOverride(item, StrSubstitutor.replace(item.getDBField(), paramMap));
                break;
        }
        return item;
    }

    /**
     * All setup is delegated to CallLogDataSource with the shared report context.
     */
    public CallSegmentsDataSource(ReportContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getItemName() {
        return "call(s)";
    }
    
    /**
     * The earliest create_time across the whole session table. No report criteria are applied.
     */
    @Override
    public String getStartTimeStampQuery() {
        return "select min(create_time) from " +context.getCDRSessionTableName();
    }

    @Override
    public DataSourceGroup[] getGroups() {
        return new DataSourceGroup[]{DataSourceGroup.CALL};
    }

    /**
     * Filters the criteria built by makeCriteriaList through the inherited getAvailableCriteria
     * overload.
     */
    @Override
    public ArrayList<ReportCriteria> getAvailableCriteria() {
        return getAvailableCriteria(criteriaList);
    }

    /**
     * Handles the criteria that cannot be expressed as a plain column comparison. Anything not
     * matched here falls back to the parent's generic condition builder.
     */
    @Override
    protected String getConditionSQL(WhereCondition condition, boolean isCustom) throws SQLException {
        // Only a TRUE value produces the subquery. A false or null value skips this branch and
        // ends in the parent implementation. The subquery takes the max of a per-participant 0/1
        // bit test over all participants of the session, so it equals 1 when at least one
        // participant has that flag bit set.
        if (TRANSFERRED_BY_AGENT_CRITERIA.equals(condition.field) &&
                Boolean.TRUE.equals(condition.value1)) {
            return "(select max(IF (flags & 131072,1,0)) from " + context.getCDRParticipantTableName() +
                    " where session_fk=session.id) = 1";
        }
        // Campaign type is resolved against the campaign of either participant, side 1 first,
        // which matches the calls_campaign_type field expression.
        if ("calls_campaign_type".equals(condition.field))
            return getCampaignTypeConditionSQL(condition, "coalesce(part1.campaign_fk,part2.campaign_fk)");

        // Matches the session if any agent participant of the session satisfies the agent
        // condition. This is why one segment row can pass the filter even when that segment's own
        // agent is a different user. The localized NONE text is passed along as the condition's
        // empty-value label.
        if ("agent_name".equals(condition.field)) {
            return "exists(select * from " + context.getCDRAgentTableName() +
                    " agent_participants where agent_participants.session_fk=session.id and " +
                    condition.getSQL("agent_participants.user_fk", getContext().getLocalizer().getValue(ReportKeys.NONE)) + ")";
        }

        // Uses the same existence check, but goes through agent_group_supervisors so that a
        // session qualifies when any of its agent participants belongs to a selected agent group.
        if ("agent_group".equals(condition.field)) {
            return "exists(select * from " + context.getCDRAgentTableName() +
                    " agent_participants inner join agent_group_supervisors agu " +
                    "on agent_participants.user_fk = agu.user_fk " +
                    "where agu.agent_group_fk " + condition.getSQL() + "and agent_participants.session_fk=session.id)";
        }

        return super.getConditionSQL(condition, isCustom);
    }

    /**
     * Builds the general call-level fields. Many of them are session-wide, so every segment of the
     * same call shows the same value.
     */
    @Override
    List<RepFieldDefImpl> getCallsGroupFields(boolean counterIsNeeded, boolean recordingIsNeeded) {
        List<RepFieldDefImpl> list = new ArrayList<>();
        // The call type prefers the PSTN details of side 1, then side 2, then the agent details of
        // either side, and only then the session. For example, a segment whose side 2 PSTN row
        // carries a type ignores the session's type.
        String callTypeSql = "coalesce(pstn_details1.cdr_call_type_fk,pstn_details2.cdr_call_type_fk,agent_details1.cdr_call_type_fk,agent_details2.cdr_call_type_fk,session.cdr_call_type_fk)";
        String pstnAniSql = "coalesce(pstn_details1.ani,pstn_details2.ani)";
        String pstnDnisSql = "coalesce(pstn_details1.dnis,pstn_details2.dnis)";
        // The ANI and DNIS expressions receive the session id, the call type and the PSTN
        // fallback. These localized versions feed the displayed phone-number fields.
        String aniSql = getANIsql(context, "session.id", callTypeSql, pstnAniSql);
        String dnisSql = getDNISsql(context, "session.id", callTypeSql, pstnDnisSql);
        // The non-localized variants (passing false) feed the country-code, area-code, state and
        // country fields, which parse the raw number rather than its display form.
        String aniSqlNotLocalized = getANIsql(context, "session.id", callTypeSql, pstnAniSql, false);
        String dnisSqlNotLocalized = getDNISsql(context, "session.id", callTypeSql, pstnDnisSql, false);

        // The call type is stored as an id and labelled through the cdr_call_type lookup columns
        // given after the caption.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_type",
                callTypeSql,
                I18nObjectType.CALL_TYPE.name(), RepFieldType.CALLTYPE,
                "CALL TYPE", "cdr_call_type", "name", "id", "ct"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_ani",
                aniSql,
                RepFieldType.PHONE_NUMBER, "ANI"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_ani_cc",
                phoneCountryCode(aniSqlNotLocalized),
                RepFieldType.PHONE_PREFIX, "ANI COUNTRY CODE").setCustomFilterDescription("Country Code for ANI"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_ani_ac",
                phoneAreaCode(aniSqlNotLocalized),
                RepFieldType.PHONE_PREFIX, "ANI AREA CODE").setCustomFilterDescription("Area Code for ANI"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_ani_state",
                phoneState(aniSqlNotLocalized),
                RepFieldType.PHONE_NUMBER_STATE, "ANI STATE"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_ani_country",
                phoneCountry(aniSqlNotLocalized,"calls_ani_country",context),
                RepFieldType.PHONE_NUMBER_COUNTRY, "ANI COUNTRY"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_dnis",
                dnisSql,
                RepFieldType.PHONE_NUMBER, "DNIS"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_dnis_cc",
                phoneCountryCode(dnisSqlNotLocalized),
                RepFieldType.PHONE_PREFIX, "DNIS COUNTRY CODE").setCustomFilterDescription("Country Code for DNIS"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_dnis_ac",
                phoneAreaCode(dnisSqlNotLocalized),
                RepFieldType.PHONE_PREFIX, "DNIS AREA CODE").setCustomFilterDescription("Area Code for DNIS"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_dnis_state",
                phoneState(dnisSqlNotLocalized),
                RepFieldType.PHONE_NUMBER_STATE, "DNIS STATE"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_dnis_country",
                phoneCountry(dnisSqlNotLocalized, "calls_dnis_country",context),
                RepFieldType.PHONE_NUMBER_COUNTRY, "DNIS COUNTRY"));
        // The disposition comes from the session. The three group fields that follow read group
        // indexes 0, 1 and 2 of the same disposition through getDispositionGroupField.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_disposition",
                "session.disposition_fk",
                I18nObjectType.DISPOSITION.name(), RepFieldType.DISPOSITION,
                "DISPOSITION", "pd_disposition", "name", "id", "d"));
        list.add(getDispositionGroupField(RepFieldGroup.CALLS, "calls_disposition_group_a","DISPOSITION GROUP A", 0, "dga"));
        list.add(getDispositionGroupField(RepFieldGroup.CALLS, "calls_disposition_group_b", "DISPOSITION GROUP B", 1, "dgb"));
        list.add(getDispositionGroupField(RepFieldGroup.CALLS, "calls_disposition_group_c", "DISPOSITION GROUP C", 2, "dgc"));
        // Joins every disposition-info value of the session in group_index order with ':'. For
        // example, values "Sales" at index 0 and "Won" at index 1 yield "Sales:Won".
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_disposition_path",
                "(select group_concat(dg.group_value order by dg.group_index separator ':') " +
                        "from " + context.getCDRDispositionInfoTableName() + " dg where dg.session_fk=session.id)",
                RepFieldType.STRING, "DISPOSITION PATH"));
        // For inbound calls, the flag is 1 only when neither side has an agent, the queue duration
        // exceeds the SOA minimum, and talk time is 0. For example, with a minimum of 10, queue
        // 15, no agent and zero talk gives 1, while queue 8 gives 0. Any other call type is
        // flagged only by a session disposition of -5. Totals sum the flags into a count.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_abandoned",
                "IF( session.cdr_call_type_fk = " +CallType.INBOUND.getId() +
                        " ,(coalesce(agent_details1.participant_fk, agent_details2.participant_fk) IS NULL " +
                        "AND coalesce(pstn_details1.queue_duration,pstn_details2.queue_duration) > ${soa_minimum_time} " +
                        "AND "+TALK_TIME_SQL +" = 0),IF (session.disposition_fk="+ -5 +",1,0)" +
                        ")",
                RepFieldType.FLAG, "ABANDONED",
                "Abandoned").setTotalRowFunction(TotalRowFunction.SUM));
        // Counted as contacted when talk time is positive and the disposition is either
        // non-negative or one of the listed negative ids. A positive talk time alone is not
        // enough.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_contacted",
                "IF(((session.disposition_fk >=0 OR session.disposition_fk in ("+
			mergeValuesWithSeparator( ",",false, -17, -23, -9, -8,-33) + ")) AND " + TALK_TIME_SQL + " > 0),1,0)",
                RepFieldType.FLAG, "CONTACTED").setTotalRowFunction(TotalRowFunction.SUM));
        // Lists each non-deleted recording of the session as "id,time,length", separated by ';'.
        // The time is created divided by 1000 (whole seconds), converted from the server's
        // 'System' zone to the report calendar's zone. nullif turns an empty concatenation into
        // NULL. The field allows only select and condition actions.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_recordings",
                "(select nullif(group_concat(concat_ws(',', r.id, "
                        + "time(convert_tz(from_unixtime(r.created div 1000), 'System', '"
                        + context.getCalendar().getTimeZone().getID() + "')), r.length) separator ';'), '') "
                        + "from " + context.getRecordingsTableName() + " r where r.session_fk=session.id and r.deleted=0)",
                RepFieldType.RECORDING, "RECORDINGS").setAllowedActions(FieldAction.SEL_CONDITION));
        // Concatenates the session's CRM data entries of types 1 and 2, ordered by type and
        // separated by a space.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_customer_name",
                "(select group_concat(crm_data.data order by crm_data.type separator ' ')" +
                        "from " + context.getCrmDataTableName() +
                        " crm_data where crm_data.type IN (1,2) AND session.crm_fk=crm_data.crm_fk)",
                RepFieldType.STRING, "CUSTOMER NAME"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_list_name",
                "session.list_fk",
                I18nObjectType.LIST.name(), RepFieldType.STRING,
                "LIST NAME", "pd_list", "name", "id", "list"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_campaign",
                "coalesce(part1.campaign_fk,part2.campaign_fk)",
                I18nObjectType.CAMPAIGN.name(), RepFieldType.CAMPAIGN,
                "CAMPAIGN", "pd_campaign", "name", "id", "campaign"));
        // The label is chosen by a CASE over campaign.flags bits, with the localized text as
        // output. The first matching bit wins, so a campaign with several bits set gets the
        // earliest label. No matching bit yields NULL.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_campaign_type",
                "coalesce(part1.campaign_fk,part2.campaign_fk)",
                RepFieldType.CAMPAIGN_TYPE,
                "CAMPAIGN TYPE", "pd_campaign",
                "(case when (campaign.flags & " + 524288 + ") then '" +
                        context.getLocalizer().getValue(ReportKeys.INBOUND) + "' " +
                        "when (campaign.flags & " + 268435456 + ") then '" +
                        context.getLocalizer().getValue(ReportKeys.AUTODIAL) + "' " +
                        "when (campaign.flags & " + 134217728 + ") then '" +
                        context.getLocalizer().getValue(ReportKeys.OUTBOUND) +
                        "' end) ",
                "id", "campaign"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_skill",
                "session.user_group_fk",
                I18nObjectType.SKILL.name(), RepFieldType.SKILL,
                "SKILL", "user_group", "name", "id", "ug"));
        // The session id repeats on every segment of a call. The total row therefore counts
        // segment rows, and arithmetic aggregates are excluded.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_call_id",
                "session.id",
                RepFieldType.LONG, "CALL ID", "Call session ID")
                .setTotalRowFunction(TotalRowFunction.COUNT)
                .setAllowedAggregates(RepFieldDefImpl.aggregatesNoArithmetics));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_session_id",
                "session.session_guid",
                RepFieldType.STRING, "SESSION ID", "Session guid")
                .setAllowedActions(FieldAction.SEL_ORDER_CONDITION));
        // NULL unless the call qualifies, meaning its queue time exceeds the SOA minimum or an
        // agent took part. Qualifying calls score 1 when they were answered by an agent within the
        // threshold and 0 otherwise. For example, with minimum 5 and threshold 20: queue 3 without
        // an agent gives NULL, queue 15 with an agent gives 1, queue 30 with an agent gives 0, and
        // queue 30 without an agent gives 0.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_service_level_met",
                "IF (coalesce(pstn_details1.queue_duration,pstn_details2.queue_duration) > ${soa_minimum_time} " +
                        "OR coalesce(agent_details1.participant_fk,agent_details2.participant_fk) IS NOT NULL," +
                        "IF(coalesce(pstn_details1.queue_duration,pstn_details2.queue_duration) <= ${sl_threshold} " +
                        "AND coalesce(agent_details1.participant_fk,agent_details2.participant_fk) IS NOT NULL,1,0),NULL)",
                RepFieldType.FLAG, "SERVICE LEVEL", "Calls matched service level")
                .setTotalRowFunction(TotalRowFunction.PERCENT_GROUP)
                .setAllowedAggregates(new TotalRowFunction[]{TotalRowFunction.COUNT, TotalRowFunction.PERCENT_COUNT}));
        // Uses the same qualification test as service level. Qualifying rows return the queue
        // duration and others return NULL, so aggregates ignore short unanswered calls.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_speed_of_answer",
                "IF(coalesce(pstn_details1.queue_duration,pstn_details2.queue_duration) > ${soa_minimum_time}" +
                        " OR coalesce(agent_details1.participant_fk,agent_details2.participant_fk) IS NOT NULL," +
                        "coalesce(pstn_details1.queue_duration,pstn_details2.queue_duration),NULL)",
                RepFieldType.DURATION, "SPEED OF ANSWER")
                .setAllowedActions(FieldAction.SEL_ORDER_CONDITION)
                .setPrecision(3));
        // Has no DB expression here, because getRepFieldDef supplies it. Totals are left empty,
        // and the allowed SUM aggregate is turned into MIN by getFieldSQL in summary reports.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_soa_min_threshold",
                RepFieldType.STRING, "SOA MIN/THRESHOLD")
                .setEmptyTotals(true)
                .setAllowedAggregates(new TotalRowFunction[]{TotalRowFunction.SUM}));
        // Tests one flag bit on whichever side is the PSTN participant, checking side 1 first. The
        // result is 1 or 0, never NULL.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_disconnect_from_hold",
                "if(part1.participant_type_fk="+ParticipantType.PSTN.getId()+" AND part1.flags& "+2097152+">0, 1," +
                        "if(part2.participant_type_fk="+ParticipantType.PSTN.getId()+" AND part2.flags& "+2097152+">0,1,0))",
                RepFieldType.INTEGER, "DISCONNECTED FROM HOLD"));
        // Uses the same shape as disconnect-from-hold, but tests a different bit on the IVR side.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_calls_completed_in_ivr",
                "if(part1.participant_type_fk="+ParticipantType.IVR.getId()+" AND part1.flags& "+4+">0, 1," +
                        "if(part2.participant_type_fk="+ParticipantType.IVR.getId()+" AND part2.flags& "+4+">0,1,0))",
                RepFieldType.INTEGER, "CALLS COMPLETED IN IVR"));
        // Links session.id to the comments table on session_fk. Empty comment text becomes NULL,
        // and the field can only be selected.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_contact_note",
                "session.id", RepFieldType.STRING, "NOTES", context.getSessionCommentsTableName(), "nullif(comments_session.comments_text,'')",
                "session_fk", "comments_session")
                .setAllowedActions(EnumSet.of(FieldAction.SELECT)));
        // Reads the survey alias, which getMainTableName joins only when this field or handle time
        // is used.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "call_survey_result",
                "survey.disposition_fk",
                I18nObjectType.DISPOSITION.name(), RepFieldType.DISPOSITION,
                "CALL SURVEY RESULT", "pd_disposition", "name", "id", "sd"));

        return list;
    }


    /**
     * Builds the per-segment durations, counts and costs. Most duration fields sum into the total
     * row.
     */
    @Override
    List<RepFieldDefImpl> getCallsStatisticsGroupFields() {
        List<RepFieldDefImpl> list = new ArrayList<>();
        // The billed span is read from whichever PSTN side has details, with 499 added to the
        // difference.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_duration",
                "coalesce(pstn_details1.bill_end_time, pstn_details2.bill_end_time)-coalesce(pstn_details1.bill_start_time, pstn_details2.bill_start_time)+499",
                RepFieldType.DURATION, "CALL TIME","Call duration")
                .setTotalRowFunction(TotalRowFunction.SUM));
        // Counts the segment time only for IVR-to-PSTN segments, in either direction. Other
        // pairings give NULL, so summing across a call adds just its IVR legs.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_ivr_duration",
                "if(part1.participant_type_fk="+ ParticipantType.IVR.getId()+" and part2.participant_type_fk="+ParticipantType.PSTN.getId()+
                        ", "+createNullIfLE0Sql("segment.end_time-segment.start_time+499")+", "+
                        "if(part2.participant_type_fk="+ ParticipantType.IVR.getId()+" and part1.participant_type_fk="+ParticipantType.PSTN.getId()+
                        ", "+createNullIfLE0Sql("segment.end_time-segment.start_time+499")+",NULL))",
                RepFieldType.DURATION, "IVR TIME", "IVR  duration")
                .setTotalRowFunction(TotalRowFunction.SUM));
        // Talk time is the span of agent-to-PSTN segments only. Agent-to-agent or IVR segments
        // yield NULL and add nothing to totals.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_talk_time",
                "if(part1.participant_type_fk="+ ParticipantType.AGENT.getId()+" and part2.participant_type_fk="+ParticipantType.PSTN.getId()+
                        ", "+createNullIfLE0Sql("segment.end_time-segment.start_time")+", "+
                        "if(part2.participant_type_fk="+ ParticipantType.AGENT.getId()+" and part1.participant_type_fk="+ParticipantType.PSTN.getId()+
                        ", "+createNullIfLE0Sql("segment.end_time-segment.start_time")+",NULL))",
                RepFieldType.DURATION, "TALK TIME","Talk duration")
                .setTotalRowFunction(TotalRowFunction.SUM));
        // After-call work prefers the PSTN rows and falls back to the agent rows, checking side 1
        // before side 2 within each.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_acw_time",
                "coalesce(pstn_details1.acw_duration, pstn_details2.acw_duration, agent_details1.acw_duration, agent_details2.acw_duration)",
                RepFieldType.DURATION, "AFTER CALL WORK TIME").setTotalRowFunction(TotalRowFunction.SUM));
        {
            // Negative segment spans are clamped to 0 before any ACW is added.
            String segmentDurationSql = "greatest(segment.end_time-segment.start_time,0)";
            // ACW counts toward handle time only when the segment ended as disconnected, or when
            // it ended as a transfer to IVR while a survey row exists for the session.
            String disconnectedCondSql = "segment_event_result.cdr_event_type_fk=" + SegmentEvent.DISCONNECTED.getId() + " OR " +
                    "(survey.session_fk IS NOT NULL AND segment_event_result.cdr_event_type_fk=" + SegmentEvent.TRANSFER_TO_IVR.getId() + ")";
            // Applies to agent-to-PSTN segments: the clamped span plus the agent-side ACW when the
            // condition above holds. For example, a span of 120 with ACW 30 on a disconnected
            // segment gives 150, while a held-open transfer gives 120. All other pairings produce
            // 0 before the createNullIfLE0Sql wrapper.
            list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, HANDLE_TIME_FIELDNAME,
                    createNullIfLE0Sql("if(part1.participant_type_fk=" + ParticipantType.AGENT.getId() + " and part2.participant_type_fk=" + ParticipantType.PSTN.getId() +
                            ", " + segmentDurationSql + " + if(" + disconnectedCondSql + ", coalesce(agent_details1.acw_duration, 0), 0)" +
                            ", if(part2.participant_type_fk=" + ParticipantType.AGENT.getId() + " and part1.participant_type_fk=" + ParticipantType.PSTN.getId() +
                            ", " + segmentDurationSql + " + if(" + disconnectedCondSql + ", coalesce(agent_details2.acw_duration, 0), 0)" +
                            ", 0))"),
                    RepFieldType.DURATION, "HANDLE TIME", "Call Handle Time including ACW and holds time")
                    .setTotalRowFunction(TotalRowFunction.SUM));
        }
        // Sums the HOLD event spans of this segment. A segment with no hold events gets NULL,
        // because SQL sum over no rows is NULL.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_hold_time",
                "(select sum(end_time-start_time) from "+ context.getCDRSegmentEventTableName() +
                        " where cdr_event_type_fk="+SegmentEvent.HOLD.getId()+" and segment_fk=segment.id)",
                RepFieldType.DURATION, "HOLD TIME","Call hold time").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_park_time",
                "(select sum(end_time-start_time) from "+ context.getCDRSegmentEventTableName() +
                        " where cdr_event_type_fk="+SegmentEvent.PARK.getId()+" and segment_fk=segment.id)",
                RepFieldType.DURATION, "PARK TIME","Call park time").setTotalRowFunction(TotalRowFunction.SUM));
        // Preview time is reported only on the originating segment of a preview call, so it is
        // counted once per call rather than per segment. Negative durations are clamped to 0.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_preview_time",
                "if(session.cdr_call_type_fk="+ CallType.PREVIEW.getId()+" AND "+
                        "segment_event_type.cdr_event_type_fk="+SegmentEvent.ORIGINATING_CALL.getId()+"," +
                        "greatest(coalesce(preview1.preview_duration,preview2.preview_duration),0), NULL)",
                RepFieldType.DURATION, "PREVIEW TIME").setTotalRowFunction(TotalRowFunction.SUM));
        // Covers segments where both sides are PSTN participants, so only legs between outside
        // parties contribute.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_transfer_time",
                "if(part1.participant_type_fk="+ ParticipantType.PSTN.getId()+" and part2.participant_type_fk="+ParticipantType.PSTN.getId()+
                		", "+createNullIfLE0Sql("segment.end_time-segment.start_time")+", "+
                        "if(part2.participant_type_fk="+ ParticipantType.PSTN.getId()+" and part1.participant_type_fk="+ParticipantType.PSTN.getId()+
                		", "+createNullIfLE0Sql("segment.end_time-segment.start_time")+",NULL))",
                		RepFieldType.DURATION, "3RD PARTY TALK TIME","Time that third parties remain talking after agent transferred the call or left a conference")
                .setTotalRowFunction(TotalRowFunction.SUM));
        // Ring time comes from the agent details, side 1 first.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_ring_time",
                createNullIfLE0Sql("coalesce(agent_details1.ring_duration,agent_details2.ring_duration)"),
                RepFieldType.DURATION, "RING TIME").setTotalRowFunction(TotalRowFunction.SUM));
        // Sums the CONSULT event spans inside this segment. Conference time below does the same
        // for CONFERENCE_DURATION events.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_consult_time",
                "(select sum(sevt.end_time-sevt.start_time) from " + context.getCDRSegmentEventTableName() +
                        " sevt where sevt.segment_fk = segment.id and sevt.cdr_event_type_fk = "
                        + SegmentEvent.CONSULT.getId() + ")",
                RepFieldType.DURATION, "CONSULT TIME").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_conference_time",
                "(select sum(sevt.end_time-sevt.start_time) from " + context.getCDRSegmentEventTableName() +
                        " sevt where sevt.segment_fk = segment.id and sevt.cdr_event_type_fk = "
                        + SegmentEvent.CONFERENCE_DURATION.getId() + ")",
                RepFieldType.DURATION, "CONFERENCE TIME").setTotalRowFunction(TotalRowFunction.SUM));
        // The count subqueries for conferences, holds and parks return 0, not NULL, when no events
        // exist.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_conference_count",
                "(select count(*) from " + context.getCDRSegmentEventTableName() +
                        " where cdr_event_type_fk="+SegmentEvent.CONFERENCE.getId()+" and segment_fk=segment.id)",
                RepFieldType.INTEGER, "CONFERENCES"));
        // True if any event of the segment has bit value 4 (1<<2) set in its flags. It is also
        // true for a PSTN/IVR segment, in either direction, where the PSTN side and the IVR side
        // each have their listed flag bit set.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_transfers_count",
                "exists(select * from " + context.getCDRSegmentEventTableName() +
                        " eventtbl where eventtbl.flags & (1<<"+2+")!=0 and eventtbl.segment_fk=segment.id) OR " +
                "(part1.participant_type_fk="+ ParticipantType.PSTN.getId()+" AND part2.participant_type_fk="+ParticipantType.IVR.getId() +
                " AND part1.flags & " + 524288L + "!=0 AND part2.flags & " + 68719476736L +
                "!=0) OR" +"(part2.participant_type_fk="+ ParticipantType.PSTN.getId()+" AND part1.participant_type_fk="+ParticipantType.IVR.getId() +
                " AND part2.flags & " + 524288L + "!=0 AND part1.flags & " + 68719476736L + "!=0)",
                RepFieldType.FLAG, "TRANSFERS"));
        // Counts HOLD events of this segment. The parks count below counts PARK events.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_holds_count",
                "(select count(*) from " + context.getCDRSegmentEventTableName() +
                        " where cdr_event_type_fk="+SegmentEvent.HOLD.getId()+" and segment_fk=segment.id)",
                RepFieldType.INTEGER, "HOLDS"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_parks_count",
                "(select count(*) from " + context.getCDRSegmentEventTableName() +
                        " where cdr_event_type_fk="+SegmentEvent.PARK.getId()+" and segment_fk=segment.id)",
                RepFieldType.INTEGER, "PARKS"));
        // Excludes segments whose origin-1 event is QUEUE_CALLBACK. When a segment has no origin-1
        // event, the `<>` test is NULL, so both this field and the callback variant give NULL
        // while the total queue time still counts it.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_queue_time",
                "IF(segment_event_type.cdr_event_type_fk<>"+SegmentEvent.QUEUE_CALLBACK.getId()+", "+
                        getQueueWaitTimeSQL()+", NULL)",
                RepFieldType.DURATION, "QUEUE WAIT TIME").setTotalRowFunction(TotalRowFunction.SUM).setPrecision(3));
        // The callback counterpart of the queue wait time. Together with the field above, it
        // splits the total below by segment type.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_queue_callback_time",
                "IF(segment_event_type.cdr_event_type_fk="+SegmentEvent.QUEUE_CALLBACK.getId()+", "+
                        getQueueWaitTimeSQL()+", NULL)",
                RepFieldType.DURATION, "QUEUE CALLBACK WAIT TIME").setTotalRowFunction(TotalRowFunction.SUM).setPrecision(3));

        // Uses the queue-segment time with no segment-type filter.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_total_queue_time",
                getQueueWaitTimeSQL(),
                RepFieldType.DURATION, "TOTAL QUEUE TIME").setTotalRowFunction(TotalRowFunction.SUM).setPrecision(3));

        // The billing rows take precedence over rates stored on the PSTN detail rows, checking
        // side 1 before side 2.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_minute_rate",
                "coalesce(pstn_billing1.minute_rate, pstn_billing2.minute_rate, pstn_details1.minute_rate, pstn_details2.minute_rate)",
                RepFieldType.DOUBLE, "RATE", "Minute rate"));
        // Adds three parts, each defaulting to 0: PSTN side 1, PSTN side 2, and the first IVR
        // amount found. For example, a side 1 billing of 0.5, no side 2 data and an IVR amount of
        // 0.1 give 0.6.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_amount",
                "coalesce(pstn_billing1.amount, pstn_details1.amount, 0) + " +
                        "coalesce(pstn_billing2.amount, pstn_details2.amount, 0) + " +
                        "coalesce(ivr_billing1.amount, ivr_billing2.amount, ivr_details1.amount, ivr_details2.amount, 0)",
                RepFieldType.DOUBLE, "COST").setTotalRowFunction(TotalRowFunction.SUM));
        // The IVR rate and cost fields are registered only when the context enables them. With
        // them hidden, the IVR billing joins are triggered only by calls_stats_amount.
        if (context.getIVRAmountFieldsVisible()) {
            list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_ivr_minute_rate",
                    "coalesce(ivr_billing1.minute_rate, ivr_billing2.minute_rate, ivr_details1.minute_rate, ivr_details2.minute_rate)",
                    RepFieldType.DOUBLE, "IVR RATE", "IVR Minute rate"));
            list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "calls_stats_ivr_amount",
                    "coalesce(ivr_billing1.amount, ivr_billing2.amount, ivr_details1.amount, ivr_details2.amount, 0)",
                    RepFieldType.DOUBLE, "IVR COST", "IVR cost").setTotalRowFunction(TotalRowFunction.SUM));
        }
        return list;
    }

    /**
     * Returns the clamped segment span when one side is an ACD participant and the other is PSTN
     * or an agent, testing four orderings in turn. Every other pairing is NULL.
     */
    @Override
    String getQueueWaitTimeSQL() {
        String queueTime = "greatest(segment.end_time-segment.start_time,0)";
        return "if(part1.participant_type_fk="+ ParticipantType.PSTN.getId()+" and part2.participant_type_fk="+ParticipantType.ACD.getId()+
                ","+queueTime+", if(part2.participant_type_fk="+ ParticipantType.PSTN.getId()+" and part1.participant_type_fk="+ParticipantType.ACD.getId()+
                ","+queueTime+", if(part1.participant_type_fk="+ ParticipantType.AGENT.getId()+" and part2.participant_type_fk="+ParticipantType.ACD.getId()+
                ","+queueTime+", if(part2.participant_type_fk="+ ParticipantType.AGENT.getId()+" and part1.participant_type_fk="+ParticipantType.ACD.getId()+
                ","+queueTime+",null))))";
    }

    /**
     * Sums ACD durations for flagged ACD participants reached from the given PSTN participant. It
     * keeps only the row whose start_time equals the earliest such flagged ACD start that is later
     * than the PSTN row's create_time.
     */
    @Deprecated
    String getQueueCallbackDurationSQL(ReportContext context, String pstnPartId) {
        return "(SELECT sum(acd2.duration)  FROM " + context.getCDRACDTableName() +
                " acd2  JOIN " + context.getCDRParticipantTableName() + " acdpart2 ON acdpart2.id = acd2.participant_fk  " +
                "JOIN " + context.getCDRSegmentTableName() + " aseg2 ON aseg2.participant2_fk = acd2.participant_fk  " +
                "WHERE   (acdpart2.flags & " + 17592186044416L + ") <> 0  AND " + pstnPartId +
                " = aseg2.participant1_fk  AND acd2.start_time =   (SELECT min(acd1.start_time)   FROM " + context.getCDRACDTableName() + " acd1    " +
                "JOIN " + context.getCDRParticipantTableName() + " acdpart1 ON acdpart1.id = acd1.participant_fk   " +
                "JOIN " + context.getCDRSegmentTableName() + " aseg1 ON aseg1.participant2_fk = acd1.participant_fk    " +
                "JOIN " + context.getCDRPSTNTableName() + " acdpstn1 ON aseg1.participant1_fk = acdpstn1.participant_fk" +
		" " + "  WHERE    (acdpart1.flags & " + 17592186044416L + ") <> 0" +
                "   AND " + pstnPartId + " = aseg1.participant1_fk   " +
                "AND acdpstn1.create_time < acd1.start_time  ) )";
    }

    /**
     * Applies the callback duration when one side is PSTN, the other is ACD, and the PSTN side has
     * the flag bit set. Either orientation works, and it passes the PSTN side's id. Otherwise the
     * result is NULL.
     */
    @Deprecated
    @Override
    String getQueueCallbackWaitTimeSQL(ReportContext context) {
        return "if(part1.participant_type_fk="+ ParticipantType.PSTN.getId()+" and part2.participant_type_fk="+ParticipantType.ACD.getId()+" and part1.flags &"+17592186044416L+" !=0," +
                getQueueCallbackDurationSQL(context, "part1.id")+", " +
                "if(part2.participant_type_fk="+ ParticipantType.PSTN.getId()+" and part1.participant_type_fk="+ParticipantType.ACD.getId()+" and part2.flags &"+17592186044416L+" !=0," +
                getQueueCallbackDurationSQL(context, "part2.id") +
                ", NULL))";
    }

    /**
     * The only contact field is the session's CRM id, which allows select, order and condition
     * actions.
     */
    @Override
    List<RepFieldDefImpl> getContactGroupFields() {
        List<RepFieldDefImpl> list = new ArrayList<>();
         list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, "calls_contact_id",
                 "session.crm_fk",
                 RepFieldType.CRM_ID, "CONTACT ID")
                 .setAllowedActions(FieldAction.SEL_ORDER_CONDITION));
        return list;
    }

    /**
     * Builds the fields that describe the segment itself rather than the whole call.
     */
    List<RepFieldDefImpl> getCallSegmentsGroupFields() {
        List<RepFieldDefImpl> list = new ArrayList<>();

        // Unlike calls_call_id, the segment id is unique per row, so the COUNT total here is the
        // number of segments.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALL_SEGMENT, "segment_id", "segment.id", RepFieldType.LONG, "CALL SEGMENT ID")
                    .setTotalRowFunction(TotalRowFunction.COUNT)
                    .setAllowedActions(FieldAction.SEL_ORDER_CONDITION)
                    .setAllowedAggregates(RepFieldDefImpl.aggregatesNoArithmetics));
        // A constant 1 per row that serves as the record counter. An empty ReportKinds array is
        // passed as its applicable kinds.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALL_SEGMENT, "segment_rc", "1", RepFieldType.RECORD_COUNTER, "CALL SEGMENTS"
            ).setApplicableTo(new ReportKinds[0]));
        // The clamp to 0 is applied after adding 499, so a span of -600 gives 0 and a span of 1000
        // gives 1499.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALL_SEGMENT, "segment_duration",
            "greatest(segment.end_time-segment.start_time+499, 0)", RepFieldType.DURATION, "SEGMENT TIME"));
        // The segment's type is its origin-1 event type, labelled through the cdr_event_type
        // lookup.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALL_SEGMENT, "segment_type",
            "segment_event_type.cdr_event_type_fk", I18nObjectType.SEGMENT_TYPE.name(), RepFieldType.SEGMENT_TYPE,
            "SEGMENT TYPE", "cdr_event_type", "name", "id", "event_type_type"));
        // Names side 1 by the first detail that exists: PSTN (when it has a DNIS), where inbound
        // calls show the ANI and others show the DNIS, both localized; then the agent's user name,
        // the IVR script name, and finally the ACD skill name. If none exist, the result is NULL.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALL_SEGMENT, "segment_calling_party",
                "if (pstn_details1.dnis IS NOT NULL, " +
                        "IF(pstn_details1.cdr_call_type_fk=" + CallType.INBOUND.getId() + "," + context.localizePhoneNumber("pstn_details1.ani") + "," + context.localizePhoneNumber("pstn_details1.dnis") + "), " +
                        "if(agent_details1.user_fk is not null,(select name from user_cust where id=agent_details1.user_fk)," +
                            "if(ivr_details1.ivr_script_fk is not null, (select name from ivr_script where id=ivr_details1.ivr_script_fk)," +
                                "if(acd_details1.participant_fk is not null, (select name from user_group where id=acd_details1.user_group_fk),NULL))))", 
                RepFieldType.STRING, "CALLING PARTY"));
        // Mirrors the calling party for side 2, using the same precedence of PSTN, agent, IVR and
        // ACD.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALL_SEGMENT, "segment_called_party",
            "if (pstn_details2.dnis IS NOT NULL, " +
                "IF(pstn_details2.cdr_call_type_fk=" + CallType.INBOUND.getId() + "," + context.localizePhoneNumber("pstn_details2.ani") + "," + context.localizePhoneNumber("pstn_details2.dnis") + "), " +
                "if(agent_details2.user_fk is not null,(select name from user_cust where id=agent_details2.user_fk)," +
                    "if(ivr_details2.ivr_script_fk is not null, (select name from ivr_script where id=ivr_details2.ivr_script_fk)," +
                        "if(acd_details2.participant_fk is not null, (select name from user_group where id=acd_details2.user_group_fk),NULL))))", 
            RepFieldType.STRING, "CALLED PARTY"));
        // The result is the origin-2 event type, which shares the same lookup table as the segment
        // type.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALL_SEGMENT, "segment_result",
            "segment_event_result.cdr_event_type_fk", I18nObjectType.SEGMENT_TYPE.name(), RepFieldType.SEGMENT_TYPE,
            "RESULT", "cdr_event_type", "name", "id", "event_type_result"));
        

        return list;
    }

    /**
     * Concatenates the field groups into one array. The time fields are built on
     * segment.start_time, so time grouping and the time-period filter follow segment start rather
     * than session start.
     */
    @Override
    protected RepFieldDefImpl[] makeFieldList() {
        List<RepFieldDefImpl> list = new ArrayList<>();

        // The alias time_create_timestamp must match the time-period criterion and
        // getTimestampFieldName.
        list.addAll(getTimeGroupFields("segment.start_time", "time_create_timestamp"));
        list.addAll(getCallsGroupFields(true, true));
        list.addAll(getCallsStatisticsGroupFields());
        list.addAll(getContactGroupFields());
        list.addAll(getCallSegmentsGroupFields());

        return list.toArray(new RepFieldDefImpl[list.size()]);
    }

    /**
     * In summary reports only, a SUM of the SOA minimum/threshold text becomes MIN, keeping the
     * column name free of an aggregate prefix. Every other field, and every non-summary report,
     * uses the parent's SQL.
     */
    @Override
    protected String getFieldSQL(RepFieldDefImpl field) {
        // The rewrite uses a new RepFieldDefImpl built from field, so setAggregate(MIN) is called
        // on that object and not on field.
        if (isSummary() && field.getName().equals("calls_soa_min_threshold") && field.getAggregate() == TotalRowFunction.SUM) {
            RepFieldDefImpl f = new RepFieldDefImpl(field);
            return getFieldSQLNoAlias(f.setAggregate(TotalRowFunction.MIN)) + " as " + f.getAliasWithoutAggPrefix();
        }
        return super.getFieldSQL(field);
    }

    /**
     * Declares the filters shown for this data source. Entries flagged DO_NOT_USE_IN_WHERE are
     * passed to CriteriaList with that flag.
     */
    @Override
    protected CriteriaList makeCriteriaList() {
        CriteriaList list = new CriteriaList();
        // A boolean filter whose SQL comes only from getConditionSQL, and only when the value is
        // TRUE.
        list.add(
                new ReportCriteria(ReportCriteriaGroup.CALL, "Transferred by agent",
                        CriteriaType.BOOLEAN, RepFieldType.FLAG, TRANSFERRED_BY_AGENT_CRITERIA,
                        "Filters calls transferred by Agent", null, null,
                        false, false), CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
        // The time-period filter targets time_create_timestamp, the alias of the segment
        // start-time fields.
        list.add(
                new ReportCriteria(ReportCriteriaGroup.TIME, "Time period",
                        CriteriaType.TIME_PERIOD,
                        RepFieldType.DATETIME, "time_create_timestamp",
                        "Select time interval for report",
                        null,
                        null,
                        true, false));

        // The agent group and agent filters are turned into session-level EXISTS subqueries by
        // getConditionSQL.
        list.add(
                new ReportCriteria(ReportCriteriaGroup.AGENT, "Agent group",
                        CriteriaType.VALUE_LIST, RepFieldType.AGENT_GROUP, "agent_group",
                        "Select agent groups for report",
                        null,
                        null,
                        false, true), CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
        list.add(
                new ReportCriteria(ReportCriteriaGroup.AGENT, "Agent", CriteriaType.VALUE_LIST, RepFieldType.AGENT, "agent_name",
                        "Select agents for report", 
                        null, 
                        null, 
                        false, true, Boolean.FALSE), CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);

        list.add(
                new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "Campaign", CriteriaType.VALUE_LIST, RepFieldType.CAMPAIGN, "calls_campaign",
                        "Select campaigns for report", 
                        null, 
                        null, 
                        false, true
                ));
        list.add(
                new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "Campaign Type", CriteriaType.VALUE_LIST, RepFieldType.CAMPAIGN_TYPE, "calls_campaign_type",
                        "Select campaign types for report", null, null,
                        false, true
                ));
        list.add(
                new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "List name", CriteriaType.VALUE_LIST, RepFieldType.LIST, "calls_list_name",
                        "Select lists for report", null, null,
                        false, true
                ));
        list.add(
                new ReportCriteria(ReportCriteriaGroup.DISPOSITION, "Disposition", CriteriaType.VALUE_LIST,
                        RepFieldType.DISPOSITION, "calls_disposition",
                        "Select dispositions for report", null, null,
                        false, true
                ));

        list.add(
                new ReportCriteria(ReportCriteriaGroup.SKILL, "Skill", CriteriaType.VALUE_LIST, RepFieldType.SKILL, "calls_skill",
                        "Select ACD queues for report", 
                        null, 
                        null, 
                        false, true
                ));
        list.add(
                new ReportCriteria(ReportCriteriaGroup.CALL, "Call type", CriteriaType.VALUE_LIST, RepFieldType.CALLTYPE, "calls_type",
                        "Select call types for report", null, null,
                        false, true
                ));

        list.add(
                new ReportCriteria(ReportCriteriaGroup.CALL, "DNIS", CriteriaType.STRING, RepFieldType.PHONE_NUMBER, "calls_dnis",
                        "Enter DNIS for report filter", "", "",
                        false, false
                ));
        list.add(
                new ReportCriteria(ReportCriteriaGroup.CALL, "ANI", CriteriaType.STRING, RepFieldType.PHONE_NUMBER, "calls_ani",
                        "Enter ANI for report filter", "", "",
                        false, false
                ));

        // Parameter 0 of this criterion supplies `${soa_minimum_time}` in getRepFieldDef, and its
        // name is passed to the service-level and SOA builders.
        list.add(new ReportCriteria(ReportCriteriaGroup.QoS, "Speed of answer minimum time",
            CriteriaType.STRING, RepFieldType.INTEGER, "speed_of_answer_timeframe_criteria",
            "Enter minimum queue time to qualify a call for report", null, null, false, false), CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);

        // The name of this criterion is passed to getServiceLevelSQL and getSoaMinThresholdSQL
        // together with the SOA criterion.
        list.add(new ReportCriteria(ReportCriteriaGroup.QoS, "Service Level", CriteriaType.STRING,
            RepFieldType.INTEGER, "calls_service_level_timeframe_criteria", "Enter target service level (in seconds)", null, null, 
            false, false), CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);

        // A boolean QoS option with default value false.
        list.add(new ReportCriteria(ReportCriteriaGroup.QoS, "Include QueueCallback Wait Time in Service Level",
            CriteriaType.BOOLEAN, RepFieldType.FLAG, "include_qcbwt_to_sl_calc_criteria",
            "If checked, Service Level is based on Total Queue Time", false, null, false, false), 
            CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);

        // Its name is the third argument to the service-level and SOA builders in getRepFieldDef.
        // Its default is false.
        list.add(
            new ReportCriteria(ReportCriteriaGroup.QoS, "Replace skill level thresholds with global thresholds for SL/SOA",
                CriteriaType.BOOLEAN, RepFieldType.FLAG, "use_global_skill_thresholds_to_sl_calc_criteria",
                "", false, null, false, false), CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);

        return list;
    }

    /**
     * Has no body, so this data source adds nothing to the fields list at this step.
     */
    @Override
    protected void addRequiredColumns(List<RepFieldDefImpl> fields) throws SQLException {

    }

    /**
     * Must stay equal to the alias used for the segment start-time fields and the time-period
     * criterion.
     */
    @Override
    public String getTimestampFieldName() {
        return "time_create_timestamp";
    }

}
