/*
 * Builds a report of per-agent, per-campaign call statistics. A static initializer fixes the field
 * definitions and filter criteria. getMainTableName assembles the report's FROM clause once per
 * instance by joining two subqueries. The "cl" subquery sums call-log figures per campaign and
 * disposition user. The "aa" subquery sums login and waiting time per user from the audit table.
 * Every field expression reads the cl.* and aa.* columns. The built-in filters are placed inside
 * these subqueries, and getMainTableName also stores the time bounds that the interval helpers
 * read.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.report.interfaces.CriteriaType;
import com.syratec.inf.report.interfaces.DataSourceGroup;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldGroup;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportCriteriaGroup;
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.interfaces.WhereCondition;

import java.sql.SQLException;
import java.util.ArrayList;

import org.jboss.logging.Logger;

/**
 * Report data source whose rows are (campaign, agent) pairs from the call log, with the agent's
 * audit-based login and waiting time attached.
 */
public class AgentCallStatsDataSource extends SimpleQueryReportDataSource {

	private static final Logger log = Logger.getLogger(AgentCallStatsDataSource.class);

	/**
	 * Creates a short-lived instance only so that getDef can run against the given context.
	 */
	public static RepDataSourceDefImpl getReportDataSourceDef(ReportContext context) {
		AgentCallStatsDataSource ds = new AgentCallStatsDataSource(context);
		return ds.getDef();
	}

	/**
	 * fieldDefs is pointed at the shared static array rather than a per-instance copy, so every
	 * instance sees the same field definitions.
	 */
	public AgentCallStatsDataSource(ReportContext context) {
		this.context = context;
		this.fieldDefs = staticFieldList;
	}
	/**
	 * Cached FROM clause. It stays null until the first getMainTableName call and is then reused
	 * by that instance.
	 */
	private String mainTableSql = null;
	/**
	 * SQL text of the time criterion's lower bound, set by getMainTableName. While it or
	 * endInterval is null, the interval helpers ignore the report window.
	 */
	private String startInterval = null;
	private String endInterval = null;

	public static final String NAME = "agent_call_stats";

	private static final String AGENT_FIELDNAME = "agent";
	private static final String CAMPAIGN_FIELDNAME = "campaign";
	private static final String CREATE_TIMESTAMP_FIELDNAME = "create_timestamp";
	/**
	 * Assigned in the static initializer after the field list is built.
	 */
	private static CriteriaList staticCriteriaList;

	/**
	 * Generates sql expression for the duration of the intersection of the [fieldStart,fieldEnd] interval
	 * with the interval given by the filters startInterval and endInterval, rounded to whole seconds.
	 */
	private String getTimeIntersectionDurationSql(String fieldStart, String fieldEnd, String additionalOperations) {
		// Example with both bounds set: field interval 1000..5500 and window 2000..4000 give
		// 4000-2000=2000, then (2000+500) div 1000 * 1000 = 2000. An overlap of 1499 rounds down
		// to 1000, and 1500 rounds up to 2000. A negative overlap is clamped to 0 before rounding.
		// additionalOperations is applied to the raw difference, inside the clamp.
		if (startInterval != null && endInterval != null) {
			return "(greatest(least(" + fieldEnd + "," + endInterval + ")-greatest(" + fieldStart + "," + startInterval + ")" + additionalOperations + ",0) + 500) div 1000 * 1000";
		} else {
			// Without window bounds the whole field interval is measured, clamped and rounded the
			// same way.
			return "(greatest(" + fieldEnd + "-" + fieldStart + ",0) + 500) div 1000 * 1000";
		}
	}

	/**
	 * Strict overlap test: an interval that ends exactly at the window start, or begins exactly at
	 * its end, is excluded. Without bounds this returns an empty string, so callers must not
	 * append it in that case.
	 */
	private String getTimeIntersectionConditionSql(String fieldStart, String fieldEnd) {
		if (startInterval != null && endInterval != null) {
			return "(" + fieldStart + "<" + endInterval + " AND " + fieldEnd + ">" + startInterval + ")";
		} else {
			return "";
		}
	}

	/**
	 * Same duration expression with no extra arithmetic on the difference.
	 */
	private String getTimeIntersectionDurationSql(String fieldStart, String fieldEnd) {
		return getTimeIntersectionDurationSql(fieldStart, fieldEnd, "");
	}

	@Override
	public String getStartTimeStampQuery() {
		// Earliest session creation time across the whole session table, ignoring every criterion.
		return "select min(create_time) from " + context.getCDRSessionTableName();
	}

	/**
	 * Session table with left joins, so sessions missing a PSTN, initial or agent participant
	 * still appear, with null columns. agent_part matches participants of type 2 under three
	 * rules. For call types other than INTERNAL, PREVIEW and vmCallType, any such participant
	 * matches. For INTERNAL and PREVIEW, only the initial participant matches. For vmCallType,
	 * only participants with flag bit 65536 set match. If several rows match a join, the session
	 * is repeated once per match.
	 */
	private String getCLTable() {
		return new StringBuilder(context.getCDRSessionTableName())
				            .append(" session ")
				            .append(" LEFT JOIN ").append(context.getCDRParticipantTableName()).append(" pstn_part")
				            .append(" ON pstn_part.session_fk=session.id and pstn_part.participant_type_fk=").append(ParticipantType.PSTN.getId())
				            .append(" LEFT JOIN ").append(context.getCDRPSTNTableName()).append(" pstn_details")
				            .append(" ON pstn_details.participant_fk=pstn_part.id")
				            .append(" LEFT JOIN ").append(context.getCDRParticipantTableName()).append(" initial_part")
				            .append(" ON initial_part.session_fk=session.id and initial_part.is_initial=1")
				            .append(" LEFT JOIN ").append(context.getCDRParticipantTableName()).append(" agent_part")
				            .append(" ON session.id=agent_part.session_fk AND agent_part.participant_type_fk=2")
				            .append(" AND (session.cdr_call_type_fk NOT IN (").append(CallType.INTERNAL.getId()).append(",").append(CallType.PREVIEW.getId()).append(",").append(vmCallType).append(") OR (")
				            .append("session.cdr_call_type_fk IN (")
				            .append(mergeValuesWithSeparator(",", false, new Integer[]{Integer.valueOf(CallType.INTERNAL.getId()), Integer.valueOf(CallType.PREVIEW.getId())}))
				            .append(") AND agent_part.is_initial=1")
				            .append(" )")
				            .append(" OR (")
				            .append("session.cdr_call_type_fk IN (").append(vmCallType).append(")")
				            .append(" and agent_part.flags&").append(65536).append(">0)")
				            .append(")")
				            .append(" LEFT JOIN ").append(context.getCDRAgentTableName()).append(" agent_details")
				            .append(" ON agent_details.participant_fk=agent_part.id")
				            .toString();
	}

	@Override
	public String getMainTableName() throws SQLException {
		// Lazy build. Criteria read on the first call are baked into the cached string.
		if (mainTableSql == null) {

			// Each lookup returns null when the matching criterion was not supplied, and each
			// later clause is added only for a non-null condition.
			WhereCondition timeCond = findWhereConditionByFieldName(CREATE_TIMESTAMP_FIELDNAME);
			WhereCondition campaignCond = findWhereConditionByFieldName(CAMPAIGN_FIELDNAME);
			WhereCondition agentCond = findWhereConditionByFieldName(AGENT_FIELDNAME);

			// The bounds must be stored before lenSql and condSql are built below, because those
			// helpers read the fields.
			if (timeCond != null) {
				startInterval = timeCond.getValue1SQL();
				endInterval = timeCond.getValue2SQL();
			}

			StringBuilder callLogSubquery = new StringBuilder();
			callLogSubquery.append("(SELECT ");
			// The campaign comes from the PSTN participant, falling back to the initial
			// participant. The same expression is repeated in the campaign filter and the GROUP
			// BY, so all three must stay identical.
			callLogSubquery.append("COALESCE(pstn_part.campaign_fk, initial_part.campaign_fk) campaign_fk");
			callLogSubquery.append(", session.disposition_user_fk user_fk");
			// Handle time per session is the agent leg length when both times are present,
			// otherwise the sum of the PSTN components. It is rounded to whole seconds before
			// summing, so 61499 becomes 61000. If all these parts are null the session adds
			// nothing, because SUM skips nulls.
			callLogSubquery.append(",sum((coalesce(agent_details.end_time-agent_details.start_time,")
					.append("pstn_details.talk_duration+")
					.append("pstn_details.hold_duration+")
					.append("pstn_details.park_duration+")
					.append("pstn_details.acw_duration+")
					.append("pstn_details.consult_duration")
					.append(")+500) div 1000*1000) session_len");
			// Wrap-up prefers the PSTN value and falls back to the agent value, which is the
			// reverse of the precedence used for handle time.
			callLogSubquery.append(",sum((coalesce(pstn_details.acw_duration,agent_details.acw_duration)+500) div 1000*1000) wrapup_len");
			// Talk time is PSTN talk+park+consult, otherwise agent talk+park. Each is rounded per
			// session as above.
			callLogSubquery.append(",sum((coalesce(pstn_details.talk_duration+pstn_details.park_duration+pstn_details.consult_duration,")
					.append("agent_details.talk_duration+agent_details.park_duration)+500) div 1000*1000) talk_len");
			// Only MANUAL sessions contribute. They count from the agent leg start to the earlier
			// of bill_end_time and acw_end_time, clamped at zero. Every other call type adds 0.
			callLogSubquery.append(",sum(IF(session.cdr_call_type_fk=" + CallType.MANUAL.getId())
					.append(",(greatest(least(bill_end_time,acw_end_time)-agent_details.start_time,0) + 500) div 1000 * 1000")
					.append(",0)) manual_dialing_len ");
			// Counts joined rows in the group, so a session repeated by the joins is counted more
			// than once.
			callLogSubquery.append(", count(*) call_count ");
			callLogSubquery.append(", sum(pstn_details.amount) amount ");
			// A session counts as a contact when its disposition is non-negative or is one of the
			// listed codes.
			callLogSubquery.append(", sum(if(session.disposition_fk>=0 OR session.disposition_fk in (-17,-23,-9,-8,-33),1,0)) contact_count ");
			// Correlated subqueries count worksheets and comments per session, and the outer SUM
			// totals them per group.
			callLogSubquery.append(",sum((select count(*) from " + context.getSessionWorksheetTableName() + " session_worksheet where session_worksheet.session_fk=session.id)) worksheet_count ");
			callLogSubquery.append(",sum((select count(*) from " + context.getSessionCommentsTableName() + " session_comments where session_comments.session_fk=session.id)) comments_count ");
			callLogSubquery.append(" FROM " + getCLTable());

			// The time condition comes first, and the campaign and agent filters are appended
			// after it with a leading AND.
			StringBuilder callLogWhere = new StringBuilder();
			if (timeCond != null) {
				// The report window is applied to session creation time through the superclass
				// helper.
				callLogWhere.append(getTimeCriteriaConditionSQL("session.create_time", RepFieldType.DATETIME, timeCond));
			}
			if (campaignCond != null) {
				// The campaign filter uses the same coalesced campaign expression as the grouping,
				// so a filtered campaign matches exactly the rows grouped under it.
				callLogWhere.append(" AND COALESCE(pstn_part.campaign_fk, initial_part.campaign_fk) ").append(campaignCond.getSQL());
			}
			if (agentCond != null) {
				// The agent filter applies to the disposition user, the same column that rows are
				// grouped by.
				callLogWhere.append(" AND session.disposition_user_fk ").append(agentCond.getSQL());
			}

			callLogSubquery.append(" WHERE ").append(callLogWhere);
			// Produces one cl row per (campaign, disposition user) pair.
			callLogSubquery.append(" GROUP BY COALESCE(pstn_part.campaign_fk, initial_part.campaign_fk), session.disposition_user_fk ");
			callLogSubquery.append(") as cl ");

			StringBuilder auditSubquery = new StringBuilder();
			// An open audit interval, one whose end_ts is null, is treated as ending now,
			// converted to milliseconds to match the ts columns.
			String lenSql = getTimeIntersectionDurationSql("a.ts", "coalesce(a.end_ts, unix_timestamp(now())*1000 )");
			// condSql keeps only audit intervals that overlap the window, and lenSql clips each
			// kept interval to that window.
			String condSql = getTimeIntersectionConditionSql("a.ts", "coalesce(a.end_ts, unix_timestamp(now())*1000 )");

			// event type 1 is login, 12 is agent waiting; category 2 is user
			auditSubquery.append("(SELECT ");
			// Audit object_id is taken as the user id so that it can be joined to cl.user_fk.
			auditSubquery.append("a.object_id user_fk ");
			auditSubquery.append(", sum(if(a.event_type=1," + lenSql + ",0)) login_len ");
			auditSubquery.append(", sum(if(a.event_type=12," + lenSql + ",0)) waiting_len ");

			auditSubquery.append(" FROM " + context.getAuditTableName() + " a ");
			// MySQL index hint that makes the timestamp index drive this scan.
			auditSubquery.append(" FORCE INDEX (ts_idx) ");
			auditSubquery.append(" WHERE ");
			// Restricts the audit rows to the user category and the login and waiting event types.
			auditSubquery.append("( a.event_category = ").append(2).append(" AND a.event_type in ( ").append(1).append(",12))");
			if (timeCond != null) {
				auditSubquery.append(" AND " + condSql);
			}
			if (agentCond != null) {
				// The agent filter is applied here too, so aa holds only the selected users.
				auditSubquery.append(" AND a.object_id " + agentCond.getSQL());
			}

			// aa has one row per user with no campaign column, so an agent with several campaigns
			// gets the same login time on each of those rows.
			auditSubquery.append(" GROUP BY user_fk ");
			auditSubquery.append(") as aa ");
			if (log.isDebugEnabled()) {
				log.debug("callLogSubquery = " + callLogSubquery.toString());
			}
			if (log.isDebugEnabled()) {
				log.debug("auditSubquery = " + auditSubquery.toString());
			}
			// RIGHT JOIN keeps every cl row. Users with no overlapping audit rows get null aa
			// columns, which the field expressions handle through IF on aa.login_len.
			mainTableSql = auditSubquery.toString() + " RIGHT JOIN " + callLogSubquery.toString() + " ON cl.user_fk=aa.user_fk ";
		}
		return mainTableSql;
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	public String getDisplay() {
		return "Campaign Statistics";
	}

	@Override
	public String getDescription() {
		return  "Call statistics for agents and campaigns";
	}

	@Override
	public RepFieldDef[] getAllFields() {
		return staticFieldList;
	}

	@Override
	public String getItemName() {
		return "items";
	}

	@Override
	public ArrayList<ReportCriteria> getAvailableCriteria() {
		return staticCriteriaList;
	}

	@Override
	public DataSourceGroup[] getGroups() {
		return new DataSourceGroup[]{
				DataSourceGroup.AGENT,
				DataSourceGroup.CALL
		};
	}

	@Override
	protected boolean isFakeConditionOnlyField(String fieldName) {
		// The time criterion is flagged DO_NOT_USE_IN_WHERE, so it reports true here. Its bounds
		// reach the query only through getMainTableName.
		return staticCriteriaList.doNotUseInWhere(fieldName);
	}

	@Override
	protected String getConditionSQL(WhereCondition condition, boolean isCustom) throws SQLException {
		// Non-custom conditions yield no SQL here because the agent, campaign and time filters are
		// already built into the subqueries. Only custom conditions go through the superclass.
		if (!isCustom) {
			return null;
		} else {
			return super.getConditionSQL(condition, isCustom);
		}
	}

	/**
	 * Shared by every instance through the constructor and getAllFields.
	 */
	private static final RepFieldDefImpl staticFieldList[];

	/**
	 * Package-level access to the same criteria list that getAvailableCriteria returns.
	 */
	static ArrayList<ReportCriteria> getDefCriteriaList() {
		return staticCriteriaList;
	}

	@Override
	public String getTimestampFieldName() {
		return CREATE_TIMESTAMP_FIELDNAME;
	}

	static {
		// Each field's SQL names the cl or aa aliases defined in getMainTableName, so renaming a
		// subquery column there requires the same change here.
		ArrayList<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "record_counter", "1", RepFieldType.RECORD_COUNTER, "RECORD COUNTER", "Record counter").setTotalRowFunction(TotalRowFunction.SUM));
		// The four agent fields all key on cl.user_fk and read columns of user_cust under the
		// alias u, matched on id.
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, AGENT_FIELDNAME, "cl.user_fk", RepFieldType.AGENT, "AGENT", "Agent", "user_cust", "name", "id", "u"));
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "agent_email", "cl.user_fk", RepFieldType.EMAIL, "AGENT EMAIL", "Agent e-mail", "user_cust", "email", "id", "u"));
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "agent_extension", "cl.user_fk", RepFieldType.STRING, "AGENT EXTENSION", "Agent extension", "user_cust", "extension", "id", "u"));
		// An empty full name is turned into NULL.
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "agent_full_name", "cl.user_fk", RepFieldType.STRING, "AGENT FULL NAME", "Agent extension", "user_cust", "IF(char_length(u.full_name)>0,u.full_name,NULL)", "id", "u"));
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, CAMPAIGN_FIELDNAME, "cl.campaign_fk", RepFieldType.CAMPAIGN, "CAMPAIGN", "Campaign", "pd_campaign", "name", "id", "c"));
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "call_count", "coalesce(cl.call_count,0)", RepFieldType.INTEGER, "TOTAL CALLS", "Calls").setTotalRowFunction(TotalRowFunction.SUM));
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "call_count_percent", "coalesce(cl.call_count,0)", RepFieldType.PERCENT_OF_GROUP, "TOTAL CALLS(%)", "Calls, percents"));
		// Durations are in milliseconds, so 1000*60*60 converts login time to hours. For example,
		// 30 calls over login_len 7,200,000 gives 30*3,600,000/7,200,000 = 15. With no login time
		// the result is 0.
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "calls_per_hour", "coalesce(IF(aa.login_len>0,cl.call_count*1000*60*60/aa.login_len,0),0)", RepFieldType.DOUBLE, "CALLS PER HOUR", "Calls per login hour").setTotalRowFunction(TotalRowFunction.SUM));
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "contact_count", "coalesce(cl.contact_count,0)", RepFieldType.INTEGER, "SESSIONS / CONNECTED", "Calls connected").setTotalRowFunction(TotalRowFunction.SUM));
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "contact_count_percent", "coalesce(cl.contact_count,0)", RepFieldType.PERCENT_OF_GROUP, "SESSIONS / CONNECTED(%)", "Calls connected, percents"));
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "contacts_per_hour", "coalesce(IF(aa.login_len>0,cl.contact_count*1000*60*60/aa.login_len,0),0)", RepFieldType.DOUBLE, "CONNECTED PER HOUR", "Connected sessions per login hour").setTotalRowFunction(TotalRowFunction.SUM));
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "worksheet_count", "coalesce(cl.worksheet_count,0)", RepFieldType.INTEGER, "WORKSHEETS", "Worksheets filled").setTotalRowFunction(TotalRowFunction.SUM));
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "worksheet_count_percent", "coalesce(cl.worksheet_count,0)", RepFieldType.PERCENT_OF_GROUP, "WORKSHEETS(%)", "Worksheets filled, percents"));
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "worksheets_per_hour", "coalesce(IF(aa.login_len>0,cl.worksheet_count*1000*60*60/aa.login_len,0),0)", RepFieldType.DOUBLE, "WORKSHEETS PER HOUR", "Worksheets filled per login hour").setTotalRowFunction(TotalRowFunction.SUM));
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "comments_count", "coalesce(cl.comments_count,0)", RepFieldType.INTEGER, "COMMENTS FILLED", "CRM Comments filled").setTotalRowFunction(TotalRowFunction.SUM));
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "session_duration", createNullIfLE0Sql("coalesce(cl.session_len,0)"), RepFieldType.DURATION, "HANDLE TIME", "Handle time, in seconds").setTotalRowFunction(TotalRowFunction.SUM));
		// The ratio of two millisecond sums gives a fraction of login time. Users without login
		// time get 0.
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "session_percent", "if(aa.login_len>0,coalesce(cl.session_len,0)/aa.login_len,0)", RepFieldType.PERCENT, "HANDLE TIME (%)", "Handle time relative to login time").setTotalRowFunction(TotalRowFunction.SUM));
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "talk_duration", "coalesce(cl.talk_len,0)", RepFieldType.DURATION, "TALK TIME", "Talk duration, in seconds").setTotalRowFunction(TotalRowFunction.SUM));
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "talk_percent", "if(aa.login_len>0,coalesce(cl.talk_len,0)/aa.login_len,0)", RepFieldType.PERCENT, "TALK(%)", "Talk time relative to login time").setTotalRowFunction(TotalRowFunction.SUM));
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "wrapup_duration", "coalesce(cl.wrapup_len,0)", RepFieldType.DURATION, "WRAPUP TIME", "Wrapup duration, in seconds").setTotalRowFunction(TotalRowFunction.SUM));
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "wrapup_percent", "if(aa.login_len>0,coalesce(cl.wrapup_len,0)/aa.login_len,0)", RepFieldType.PERCENT, "WRAPUP(%)", "Wrapup time relative to login time").setTotalRowFunction(TotalRowFunction.SUM));
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "manual_dialing_duration", "coalesce(cl.manual_dialing_len,0)", RepFieldType.DURATION, "MANUAL DIALING TIME", "Manual dialing duration, in seconds").setTotalRowFunction(TotalRowFunction.SUM));
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "manual_dialing_percent", "if(aa.login_len>0,coalesce(cl.manual_dialing_len,0)/aa.login_len,0)", RepFieldType.PERCENT, "MANUAL DIALING(%)", "Manual dialing relative to login time").setTotalRowFunction(TotalRowFunction.SUM));
		// aa.login_len is not coalesced, so rows with no audit match show null here.
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "login_duration", "aa.login_len", RepFieldType.DURATION, "LOGGED ON", "Login duration, in seconds").setTotalRowFunction(TotalRowFunction.SUM));
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "waiting_duration", "aa.waiting_len", RepFieldType.DURATION, "WAITING", "Waiting duration, in seconds").setTotalRowFunction(TotalRowFunction.SUM));
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "amount", "coalesce(cl.amount,0)", RepFieldType.DOUBLE, "COST", "Total dollars").setTotalRowFunction(TotalRowFunction.SUM));
		// Cost is divided by contacts, and the result is 0 when a group has no contacts.
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "amount_per_contact", "coalesce(IF(cl.contact_count>0,cl.amount/cl.contact_count,0),0)", RepFieldType.DOUBLE, "DOLLARS PER SESSION/CONNECTED", "Dollars per connected session").setTotalRowFunction(TotalRowFunction.SUM));
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "amount_per_hour", "coalesce(IF(aa.login_len>0,cl.amount*1000*60*60/aa.login_len,0),0)", RepFieldType.DOUBLE, "DOLLARS PER HOUR", "Dollars per login hour").setTotalRowFunction(TotalRowFunction.SUM));
		// session_len/60000 converts milliseconds to minutes. For example, 1,800,000 over 10
		// contacts gives 30/10 = 3.
		list.add(new RepFieldDefImpl(RepFieldGroup.CAMPAIGN_STATUS, "minutes_per_contact", "coalesce(IF(cl.contact_count>0,cl.session_len/60000/cl.contact_count,0),0)", RepFieldType.DOUBLE, "MINUTES PER SESSION/CONNECTED", "Session minutes per connected session").setTotalRowFunction(TotalRowFunction.SUM));


		// The list is copied into the fixed array that the constructor and getAllFields share.
		staticFieldList = new RepFieldDefImpl[list.size()];
		list.toArray(staticFieldList);

		CriteriaList criteriaList = new CriteriaList();
		// This is the only criterion given the DO_NOT_USE_IN_WHERE flag, which
		// isFakeConditionOnlyField relies on.
		criteriaList.add(new ReportCriteria(ReportCriteriaGroup.TIME, "Time period", CriteriaType.TIME_PERIOD, RepFieldType.DATETIME, CREATE_TIMESTAMP_FIELDNAME, "Please specify time interval to run report for", null, null, true, false), CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
		criteriaList.add(new ReportCriteria(ReportCriteriaGroup.AGENT, "Users", CriteriaType.VALUE_LIST, RepFieldType.AGENT, AGENT_FIELDNAME, "Please specify agents to filter calls by. If no agents selected, calls handled by any agent will be shown.", null, null, false, true));
		criteriaList.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "Campaign", CriteriaType.VALUE_LIST, RepFieldType.CAMPAIGN, CAMPAIGN_FIELDNAME, "Please specify campaigns to show calls for. If no campaigns selected, calls for all campaigns will be shown.", null, null, false, true));

		staticCriteriaList = criteriaList;
	}

}
