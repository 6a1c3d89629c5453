/*
 * Exposes agent audit events as a report data source by building the FROM clause, the list of
 * selectable fields with their SQL expressions, the report criteria and the fixed row conditions.
 * prepare records the current time and the smallest time grouping step from the group-by fields,
 * then rebuilds the field list for that step before handing over to the parent. The FROM clause
 * joins the audit event table t to a one-row time range tr, to per-event audit rows vcc and scc,
 * and to participant rows. The field expressions name these aliases, so any alias changed here
 * must also be changed in the fields.
 */
package com.syratec.inf.report.server.datasources;

import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.inf.interfaces.UserEventValue;
import com.syratec.inf.report.interfaces.CriteriaType;
import com.syratec.inf.report.interfaces.FieldAction;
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
import com.syratec.inf.report.server.JoinConditionList;
import com.syratec.inf.report.server.ReportContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class AgentMultiChannelDataSource extends AgentDataSource {

    public static final String NAME = "agentMultiChannelDS";

    private static final String EVENT_TYPE_SQL = "t.event_type";
    private static final String LEFT_JOIN = " LEFT JOIN ";
    /**
     * Agent id column on the event row; every agent field keys on it, and so does the user_cust
     * join.
     */
    private static final String OBJECT_ID_SQL = "t.user_fk";
    /**
     * Column of user_cust shared by the start date, month and year fields, which differ only in
     * field type.
     */
    private static final String START_DATE = "start_date";
    
    @Override
    public String getMainTableName(JoinConditionList joinList) {
    	// setupTimeRange is called before startInterval and endInterval are read further down.
    	setupTimeRange();
    	StringBuilder result  = new StringBuilder(context.getAuditEventTableName()).append(" t ");
    	
    	// The interval table SQL uses the smallest group-by step and the time recorded in prepare.
    	// The JOIN to a one-row SELECT has no ON clause, so it adds tr.start and tr.end to each
    	// event row without multiplying rows; the state counter compares t.ts with tr.start.
    	result.append(getIntervalTableSQL(super.minTimeGroupByPeriod, super.now)).append(" JOIN ( SELECT ").append(startInterval).
    		   append(" start, ").append(endInterval).append(" end ) as tr ");
    	
    	// LEFT JOINs keep every event row even when no audit row matches; the vcc and scc columns
    	// are then NULL, so the scc-based interaction fields yield NULL for that row.
    	result.append(LEFT_JOIN).append(context.getAuditTableName()).append(" vcc").append(" ON vcc.id=t.vcc_audit_fk");
    	result.append(LEFT_JOIN).append(context.getAuditSccTableName()).append(" scc ON scc.audit_event_fk=t.id");
    	// The event type is part of the join condition, so only events of the listed types get
    	// participant columns; for other events those columns are NULL but the event row remains.
    	result.append(LEFT_JOIN).append(context.getCDRParticipantTableName()).
    		   append(" agent_part ").append(" ON vcc.object3_id = agent_part.id AND t.event_type IN(")
		  .append(StringUtils.join(new Integer [] {20, 23, 21, 22, 19, 27},",")).append(")");
    	
        // Extra joins from the given list come after the fixed ones, so they can refer to t, vcc,
        // scc and agent_part.
        result.append(makeJoinList(joinList));
        
        return result.toString();
    }

    
    public AgentMultiChannelDataSource(ReportContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getStartTimeStampQuery() {
        // Earliest timestamp across the whole audit event table, with no agent or type filter.
        return "select min(ts) from " + context.getAuditEventTableName();
    }

    @Override
    protected void updateJoins() {
        // The user_cust join under alias u is added only when an agent field is in use; every
        // agent field reads through alias u, so the two names must match.
        if (isGroupUsed(RepFieldGroup.AGENT))
            joinList.add(" LEFT JOIN user_cust u on u.id=" + OBJECT_ID_SQL);
    }

    @Override
    protected List<RepFieldDefImpl> getTimeGroupFields(String startTsSql, String endTsSql) {
        // Every field here except the end time field is computed from the start timestamp, so
        // events are bucketed by when they began.
        List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();

        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_event_day", startTsSql, RepFieldType.DATE, "DATE",
                "Day when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_event_time", startTsSql, RepFieldType.TIME, "TIME",
                "Time when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_event_hour_of_day00", startTsSql, RepFieldType.HOUR,
                "HOUR", "Hour when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_event_hour_of_day", startTsSql,
                RepFieldType.HOUR_OF_DAY, "HOUR OF DAY", "Hour of day when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_event_hour", startTsSql,
                RepFieldType.DATE_HOUR, "DATE AND HOUR", "Date and hour when event has occured").allowWordWrap(false));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_event_timestamp", startTsSql,
                RepFieldType.DATETIME, "TIMESTAMP", "Date and time when event has occured").allowWordWrap(false));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_event_end_time_ms", endTsSql,
                RepFieldType.DATETIME_MS, "END TIME MILLISECOND", "Date and time when event has finished")
                .allowWordWrap(false));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_event_day_of_month", startTsSql,
                RepFieldType.DAY_OF_MONTH, "DAY OF MONTH", "Day of month when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_event_day_of_week", startTsSql,
                RepFieldType.DAY_OF_WEEK, "DAY OF WEEK", "Day of week when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_event_month", startTsSql,
                RepFieldType.MONTH_OF_YEAR, "MONTH", "Month when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_event_half_hour", startTsSql,
                RepFieldType.DATE_HALF_HOUR, "HALF HOUR", "Half hour when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_event_quarter_hour", startTsSql,
                RepFieldType.DATE_QUARTER_HOUR, "QUARTER HOUR", "Quarter hour when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_event_year", startTsSql, RepFieldType.YEAR, "YEAR",
                "Year when event has occured"));

        return list;
    }

    @Override
    protected List<RepFieldDefImpl> getAgentGroupFields() {
        // Each agent field keys on t.user_fk and reads one user_cust column by id through alias u;
        // the shared base grouping name agent ties them all to the agent field.
        List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();

        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent", OBJECT_ID_SQL, RepFieldType.AGENT, "AGENT",
                "user_cust", "name", "id", "u").setBaseGroupingFieldName("agent"));

        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_email", OBJECT_ID_SQL, RepFieldType.EMAIL,
                "AGENT EMAIL", "user_cust", "email", "id", "u").setBaseGroupingFieldName("agent"));

        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_extension", OBJECT_ID_SQL, RepFieldType.STRING,
                "EXTENSION", "user_cust", "extension", "id", "u").setBaseGroupingFieldName("agent"));

        // The raw id uses no lookup table; its actions are limited to
        // FieldAction.SEL_ORDER_CONDITION, arithmetic aggregates are excluded, and its total row
        // shows a count.
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_id", OBJECT_ID_SQL, RepFieldType.LONG, "AGENT ID")
                .setBaseGroupingFieldName("agent").setTotalRowFunction(TotalRowFunction.COUNT)
                .setAllowedActions(FieldAction.SEL_ORDER_CONDITION)
                .setAllowedAggregates(RepFieldDefImpl.aggregatesNoArithmetics));


        // Empty names become NULL: char_length of '' is 0, so the IF yields NULL, while any
        // non-empty name passes through unchanged. The last and full name fields work the same
        // way.
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_first_name", OBJECT_ID_SQL, RepFieldType.STRING,
                "AGENT FIRST NAME", "user_cust", "IF(char_length(u.first_name)>0,u.first_name,NULL)", "id", "u")
                .setBaseGroupingFieldName("agent"));

        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_last_name", OBJECT_ID_SQL, RepFieldType.STRING,
                "AGENT LAST NAME", "user_cust", "IF(char_length(u.last_name)>0,u.last_name,NULL)", "id", "u")
                .setBaseGroupingFieldName("agent"));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_full_name", OBJECT_ID_SQL, RepFieldType.STRING,
                "AGENT NAME", "user_cust", "IF(char_length(u.full_name)>0,u.full_name,NULL)", "id", "u")
                .setBaseGroupingFieldName("agent"));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_start_date", OBJECT_ID_SQL, RepFieldType.DATE,
                "AGENT START DATE", "user_cust", START_DATE, "id", "u").setBaseGroupingFieldName("agent"));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_start_month", OBJECT_ID_SQL,
                RepFieldType.MONTH_OF_YEAR, "AGENT START MONTH", "user_cust", START_DATE, "id", "u")
                .setBaseGroupingFieldName("agent"));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_start_year", OBJECT_ID_SQL, RepFieldType.YEAR,
                "AGENT START YEAR", "user_cust", START_DATE, "id", "u").setBaseGroupingFieldName("agent"));

        return list;
    }

    @Override
    protected List<RepFieldDefImpl> getStateGroupFields(long step) {
        List<RepFieldDefImpl> list = new ArrayList<>();

		// With step 0, each row with a non-null event type counts 1. With a non-zero step, a row
		// counts 1 only when h.n is 0 or the event started before tr.start; otherwise the IF gives
		// NULL, which the SUM total skips.
		list.add(new RepFieldDefImpl(RepFieldGroup.STATE, "state_record_counter",
        			(step == 0) ? "IF(" + EVENT_TYPE_SQL + " is null, null, 1)" : "IF( h.n=0 or t.ts<tr.start, 1, null)",
        			RepFieldType.RECORD_COUNTER, "STATE COUNTER", "Counter for the STATEs").setTotalRowFunction(TotalRowFunction.SUM));
		
		// The event type id is translated through the event_type table under alias et, using the
		// EVENT_TYPE i18n type.
		list.add(new RepFieldDefImpl(RepFieldGroup.STATE, "state_event_type", EVENT_TYPE_SQL,
        			I18nObjectType.EVENT_TYPE.name(), RepFieldType.MULTI_CHANNEL_AUDIT_EVENT_TYPE, "STATE",
        			"event_type", "name", "id", "et").allowWordWrap(false));
		
		// A reason is set only for event types 2 and 15, and a missing vcc.object2_id there
		// becomes 0: type 15 with a NULL object2_id gives 0, while type 11 gives NULL. Actions are
		// limited to FieldAction.SEL_GROUP_ORDER_PIVOT.
		list.add(new RepFieldDefImpl(RepFieldGroup.STATE, "state_reason_code",
				"IF (" + EVENT_TYPE_SQL + " IN ( 2, 15 ), COALESCE( vcc.object2_id, 0), NULL) ",
				I18nObjectType.REASON_CODE.name(), RepFieldType.REASON, "REASON CODE","reason_code", "name", "id",
				"rc").setAllowedActions(FieldAction.SEL_GROUP_ORDER_PIVOT));
		
        return list;
    }


    @Override
    protected List<RepFieldDefImpl> getStateStatisticsGroupFields(long step, String startTsSql, String endTsSql,
            String timeZone) {
        List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();

        // greatest(...,0) clamps a negative difference to zero, so an end before its start gives 0
        // seconds instead of a negative duration.
        list.add(new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS, "state_stats_duration",
                "greatest(" + endTsSql + " - " + startTsSql + ",0)", RepFieldType.DURATION, "AGENT STATE TIME",
                "State duration, in seconds").setTotalRowFunction(TotalRowFunction.SUM));
        
        // event types: 1 login, 2 logout, 11 ready, 15 not ready, 20 on call
        list.add(new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS, "audit_login_time",
        			getStateDurationSQL(step, 1L, timeZone), RepFieldType.DURATION, "LOGIN TIME",
        			"Logged-in state duration").setTotalRowFunction(TotalRowFunction.SUM));
        
        // Each state time field passes its own event type code to getStateDurationSQL with the
        // same step and time zone, and its total row sums the durations.
        list.add(new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS, "audit_logout_time",
                getStateDurationSQL(step, 2L, timeZone), RepFieldType.DURATION, "LOGOUT TIME",
                "Logout state duration").setTotalRowFunction(TotalRowFunction.SUM));
        
        list.add(new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS, "audit_ready_time",
                getStateDurationSQL(step, 11L, timeZone), RepFieldType.DURATION, "READY TIME",
                "Ready state duration").setTotalRowFunction(TotalRowFunction.SUM));
        
        list.add(new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS, "audit_not_ready_time",
                getStateDurationSQL(step, 15L, timeZone), RepFieldType.DURATION,
                "NOT READY TIME", "Not Ready state duration").setTotalRowFunction(TotalRowFunction.SUM));
        
        // Counts 1 for each event of type 20 and NULL otherwise. Unlike the state time fields
        // above, this field and the on-call time set no total row function.
        list.add(new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS, "audit_calls",
                "IF( t.event_type=20, 1, null)", RepFieldType.INTEGER, "CALLS"));
        
        list.add(new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS, "audit_oncall_duration",
                getStateDurationSQL(step, 20L, timeZone), RepFieldType.DURATION,
                "ON CALL TIME"));
        
        return list;
    }

    // event types: 40 chat, 41 email, 44 case
    protected List<RepFieldDefImpl> getInteractionGroupFields(long step, String startTsSql, String endTsSql,
            String timeZone) {
        // Builds four counters and one duration for each of chat, email and case, all gated on the
        // event type so that an event of any other type yields NULL.
        List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();

        list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, "audit_assigned_chats", 
        		getSccEventSql(SCC_EVENT.ADDED, 40), RepFieldType.INTEGER, "CHAT ADDED"));
        
        list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, "audit_unassigned_chats",
                getSccEventSql(SCC_EVENT.REMOVED, 40), RepFieldType.INTEGER, "CHAT REMOVED"));
        
        list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, "audit_active_chats",
                getSccEventSql(SCC_EVENT.ACTIVE, 40), RepFieldType.INTEGER,
                "CURRENTLY OWNED CHATS"));
        
        list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, "audit_delta_chats",
        		getSccEventSql(SCC_EVENT.DELTA, 40), RepFieldType.INTEGER,
                "ADJUSTED CHAT COUNT"));
        
        // The condition tests whether the active count equals 0. For events of another type the
        // active expression is NULL, and in SQL NULL=0 is unknown rather than true.
        list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, "audit_onchat_duration", createIfSql(
        				getSccEventSql(SCC_EVENT.ACTIVE, 40) + "=0", "NULL",
                        getStateDurationSQL(step, 40L, timeZone)), RepFieldType.DURATION,
                "ON CHAT TIME"));
        
        list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, "audit_assigned_emails",
                getSccEventSql(SCC_EVENT.ADDED, 41), RepFieldType.INTEGER, "EMAIL ADDED"));
        
        list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, "audit_unassigned_emails",
                getSccEventSql(SCC_EVENT.REMOVED, 41), RepFieldType.INTEGER, "EMAIL REMOVED"));
        
        list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, "audit_active_emails",
                getSccEventSql(SCC_EVENT.ACTIVE, 41), RepFieldType.INTEGER,
                "CURRENTLY OWNED EMAILS"));
        
        list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, "audit_delta_emails",
                getSccEventSql(SCC_EVENT.DELTA, 41), RepFieldType.INTEGER,
                "ADJUSTED EMAIL COUNT"));
        
        list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, "audit_onemail_duration", createIfSql(
        				getSccEventSql(SCC_EVENT.ACTIVE, 41) + "=0", "NULL",
                        getStateDurationSQL(step, 41L, timeZone)), RepFieldType.DURATION,
                "ON EMAIL TIME"));
        
        list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, "audit_assigned_cases",
               getSccEventSql(SCC_EVENT.ADDED, 44), RepFieldType.INTEGER, "CASE ADDED"));
        
        list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, "audit_unassigned_cases",
                getSccEventSql(SCC_EVENT.REMOVED, 44), RepFieldType.INTEGER, "CASE REMOVED"));
        
        list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, "audit_active_cases",
                getSccEventSql(SCC_EVENT.ACTIVE, 44), RepFieldType.INTEGER,
                "CURRENTLY OWNED CASES"));
        
        list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, "audit_delta_cases", getSccEventSql(
                        SCC_EVENT.DELTA, 44), RepFieldType.INTEGER, "ADJUSTED CASE COUNT"));
        
        list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, "audit_oncase_duration", createIfSql(
        				getSccEventSql(SCC_EVENT.ACTIVE, 44) + "=0", "NULL",
                        getStateDurationSQL(step, 44L, timeZone)), RepFieldType.DURATION,
                "ON CASE TIME"));

        return list;
    }


	/**
	 * Selects which scc column getSccEventSql reads; ACTIVE is handled by its default branch.
	 */
	private static enum SCC_EVENT {
		ACTIVE, ADDED, REMOVED, DELTA
	}


	/**
	 * Builds an IF gated on the event type, so rows of other types give NULL. Example: DELTA with
	 * 41 gives IF( t.event_type=41, scc.added_interactions-scc.removed_interactions, null). When
	 * no scc row was joined, the columns are NULL and so is the result.
	 */
	private static String getSccEventSql(SCC_EVENT event, int eventValue) {
		switch (event) {
			case ADDED:
				return "IF( t.event_type=" + eventValue + ", scc.added_interactions, null)";
			case REMOVED:
				return "IF( t.event_type=" + eventValue + ", scc.removed_interactions, null)";
			case DELTA:
				return "IF( t.event_type=" + eventValue + ", scc.added_interactions-scc.removed_interactions, null)";
			// ACTIVE reaches this branch; a constant added to SCC_EVENT later would also read
			// active_interactions unless it gets its own case.
			default:
				return "IF( t.event_type=" + eventValue + ", scc.active_interactions, null)";
		}
	}


	@Override
    protected RepFieldDefImpl[] makeFieldList(long step, String timeZone) {
        // Start and end SQL are built once for this step and time zone and shared by the time,
        // statistics and interaction fields.
        String startTsSql = getStartTsSQL(step, timeZone);
        String endTsSql = getEndTsSQL(step, timeZone);

        List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();

        // The order of these calls sets the order of fields in the returned array, with the time
        // interval field placed between the time and agent groups.
        list.addAll(getTimeGroupFields(startTsSql, endTsSql));
        
        addTimeIntervalField(list);
        
        list.addAll(getAgentGroupFields());
        
        list.addAll(getStateGroupFields(step));
        
        list.addAll(getStateStatisticsGroupFields(step, startTsSql, endTsSql, timeZone));
        
        list.addAll(getInteractionGroupFields(step, startTsSql, endTsSql, timeZone));

        return list.toArray(new RepFieldDefImpl[list.size()]);
    }

    @Override
    protected CriteriaList makeCriteriaList() {
        CriteriaList list = new CriteriaList();

        // Each criterion refers to a field by name (time_event_timestamp, agent,
        // state_event_type), so renaming any of those fields in makeFieldList means changing it
        // here too.
        list.add(new ReportCriteria(ReportCriteriaGroup.TIME, "Time period", CriteriaType.TIME_PERIOD,
                RepFieldType.DATETIME, "time_event_timestamp", "Select time interval for report", null, null, true,
                false));

        list.add(new ReportCriteria(ReportCriteriaGroup.AGENT, "Agent", CriteriaType.VALUE_LIST, RepFieldType.AGENT,
                "agent", "Select agents for report", null, null, false, true));
       
        list.add(new ReportCriteria(ReportCriteriaGroup.STATE, "Agent State", CriteriaType.VALUE_LIST, RepFieldType.MULTI_CHANNEL_AUDIT_EVENT_TYPE,
                "state_event_type", "Select agent states for report", null, null, false, true));

        return list;
    }

    @Override
    public void prepare(ArrayList<SQLSelFieldInfo> selFields, ArrayList<WhereCondition> whereConditions,
            ArrayList<WhereCondition> customConditions, String expression, ArrayList<String> groupByFields,
            ArrayList<String> orderByFields, String pivotFieldName, boolean pivotCalcRowTotal) throws SQLException,
            ReportException {
        // now and minTimeGroupByPeriod are set before the field list is rebuilt and before
        // super.prepare, because the field SQL depends on the step, getMainTableName reads both
        // values and getHardcodedConditionsSQL reads the step.
        now = System.currentTimeMillis();
        minTimeGroupByPeriod = getMinTimeGroupByInterval(groupByFields);
        // Field definitions are rebuilt on every call, so each report gets expressions for its own
        // grouping step and the context time zone.
        fieldDefs = makeFieldList(minTimeGroupByPeriod, context.getTimeZone().getID());
        super.prepare(selFields, whereConditions, customConditions, expression, groupByFields, orderByFields,
                pivotFieldName, pivotCalcRowTotal);
    }

    @Override
    protected String getHardcodedConditionsSQL(String tableAlias) {
        final String timeZone = context.getTimeZone().getID();

        StringBuilder sql = new StringBuilder();

        // Keeps only rows whose start timestamp is not after their end timestamp, both computed
        // for the current step and time zone on the given alias.
        sql.append(getStartTsSQL(minTimeGroupByPeriod, timeZone, tableAlias));
        sql.append(" <= ");
        sql.append(getEndTsSQL(minTimeGroupByPeriod, timeZone, tableAlias));

        // Limits event types to the keys of UserEventValue.getMap(), joined with commas; types
        // outside that map are excluded by this condition even if a field expression tests for
        // them.
        sql.append(" AND ").append(tableAlias).append(".event_type in ( ")
                .append(mergeValuesWithSeparator(",", false, UserEventValue.getMap().keySet().toArray(new Long[0])))
                .append(")");

        return sql.toString();
    }
    @Override
    public String getTimestampFieldName() {
        // Must match the timestamp field defined in getTimeGroupFields and the field named by the
        // time criterion in makeCriteriaList.
        return "time_event_timestamp";
    }
}
