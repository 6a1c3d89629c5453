/*
 * Builds the SQL for a multi-channel report as a UNION ALL of two SELECTs: one over the
 * multi-channel table aliased t, and one over the CDR session, participant and detail tables
 * aliased session. Each report field carries two column expressions. setSecondDbField picks which
 * one the shared builder methods emit, so makeQuery switches it on only while the second SELECT is
 * built. In summary mode the union is wrapped in an outer SELECT that aggregates the partial
 * results of both branches again. Disposition filters are rewritten per branch by getConditionSQL,
 * and addRequiredColumns adds the hidden columns that ratio aggregates divide by.
 */
package com.syratec.inf.report.server.datasources;

import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.MediaType;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.interfaces.CriteriaType;
import com.syratec.inf.report.interfaces.DataSourceGroup;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldGroup;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportCriteriaGroup;
import com.syratec.inf.report.interfaces.ReportException;
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.interfaces.WhereCondition;
import com.syratec.inf.report.server.CriteriaList;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.SimpleQueryReportDataSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Multi-channel report data source
 */
public class MultiChannelDataSource extends SimpleQueryReportDataSource {

	public static final String NAME = "MultiChannelDS";
	/**
	 * Written by getQuery on every call and read by makeQuery afterwards, so the outer GROUP BY
	 * and ORDER BY come from the last branch built, which is the call-log branch.
	 */
	private String groupByCondition = "";
	private String orderByCondition = "";
	/**
	 * Set once the first-branch disposition clause has been emitted, so the second disposition
	 * condition adds nothing. It is cleared only in makeFieldList.
	 */
	private boolean isDispositionCondition;
	private static final String DB_TIME_FIELD = "t.session_start_time";
	/**
	 * Second-branch start time: the PSTN leg's create time when a PSTN detail row was joined,
	 * otherwise the session's create time.
	 */
	private static final String DB_TIME_FIELD_2 = "IF(pstn_details.create_time is NULL, session.create_time,pstn_details.create_time)";

	static final String START_TIME_FIELDNAME = "social_session_start_time";
	static final String AGENT_FIELDNAME = "social_user";
	static final String CAMPAIGN_FIELDNAME = "social_campaign";
	static final String DISPOSITION_FIELDNAME = "social_disposition";
	static final String COMMON_DISPOSITION_FIELDNAME = "common_disposition";
	static final String TEXT_DISPOSITION_FIELDNAME = "text_social_disposition";
	static final String SKILL_FIELDNAME = "social_user_group";
	static final String MEDIA_TYPE_FIELDNAME = "social_media_type";
	static final String WORK_ITEM_STATUS_FIELDNAME = "social_work_item_status";
	static final String INTERACTION_TYPE_FIELDNAME = "social_interaction_type";
	static final String OUTREACH_IND_FIELDNAME = "social_outreach_ind";

	/**
	 * The agent column for the multi-channel branch; AGENT_SOCIAL_DB_FIELD below is its
	 * counterpart in the call-log branch.
	 */
	static final String AGENT_CALL_DB_FIELD = "t.user_fk";
	static final String AGENT_SOCIAL_DB_FIELD = "session.disposition_user_fk";

	static final String EMAIL_HANDLE_TIME_FIELDNAME = "email_handle_time";
	static final String HANDLE_TIME_FIELDNAME = "social_handle_time";

	/**
	 * context must be assigned before makeFieldList runs, because several field expressions read
	 * table names from it.
	 */
	public MultiChannelDataSource(ReportContext context) {
		this.context = context;
		this.fieldDefs = makeFieldList();
		criteriaList = makeCriteriaList();
	}

	/** {@inheritDoc} */
	@Override
	public String getName() {
		return NAME;
	}

	/** {@inheritDoc} */
	@Override
	public DataSourceGroup[] getGroups() {
		return new DataSourceGroup[]{DataSourceGroup.SOCIAL};
	}

	/** {@inheritDoc} */
	@Override
	public RepFieldDef[] getAllFields() {
		// Returns a copy of the array so callers cannot swap entries in this source's field list.
		// The field objects themselves are shared.
		return fieldDefs.clone();
	}

	/** {@inheritDoc} */
	@Override
	public String getItemName() {
		return "Multi-Channel";
	}

	/** {@inheritDoc} */
	@Override
	public String makeQuery() throws SQLException, ReportException {
		// The result has the shape [SELECT agg... FROM (] (branch1) UNION ALL (branch2) [) gt
		// GROUP BY ...] [ORDER BY ...], with the bracketed parts present only for summaries.
		StringBuilder buf = new StringBuilder();

		if (isSummary()) {
			// Summary mode fills resultFields from fieldList first, so the outer SELECT can name
			// each inner column by its alias.
			setSelectFields(fieldList);

			buf.append("SELECT ");
			boolean firstField = true;
			for (RepFieldDefImpl field : resultFields) {
				if (!firstField) {
					buf.append(", ");
				}

				// Each column is re-aggregated across the two branch rows by getFieldSql.
				// Non-aggregated columns pass through by alias and are expected to be in the GROUP
				// BY.
				buf.append(getFieldSql(field));
				firstField = false;
			}
			buf.append(" FROM ( ");
		}

		// get the query results for each table
		buf.append("(");
		// The first branch reads each field's primary expression over the multi-channel table.
		setSecondDbField(false);
		buf.append(getQuery(false));
		buf.append(") UNION ALL (");
		// The second branch reads each field's second expression over the CDR tables. Fields with
		// no data there use NULL, so the UNION column counts and order still match.
		setSecondDbField(true);
		buf.append(getQuery(true));
		buf.append(")");
		// Resets the switch, so condition and field SQL built after makeQuery use the primary
		// expressions again.
		setSecondDbField(false);

		if (isSummary()) {
			// The derived table needs an alias (gt) for the outer SELECT. The GROUP BY reuses the
			// string that getQuery left behind.
			buf.append(" ) gt");
			if (groupByCondition.length() > 0) {
				buf.append(" GROUP BY ");
				buf.append(groupByCondition);
			}
		}

		if (orderByCondition.length() > 0) {
			buf.append(" ORDER BY ");
			buf.append(orderByCondition);
		}

		return buf.toString();
	}

	/**
	 * Builds one branch of the union. Its select list, joins, WHERE, GROUP BY and LIMIT all depend
	 * on the current second-field switch, so it is rebuilt from scratch on every call.
	 */
	private String getQuery(Boolean useSecondDbField) throws SQLException, ReportException {
		// makeFieldList and makeWhereList add joins to joinList as a side effect, so it must be
		// emptied before each branch. Otherwise the first branch's joins would leak into the
		// second.
		joinList.clear();

		// Override field defs
		overrideDynamicFields();

		String selFields = makeFieldList(fieldList);
		orderByCondition = makeOrderByList(orderByFields, fieldList, true);
		groupByCondition = makeGroupByList(groupByFields);
		String whereCondition = makeWhereList(whereConditions, customConditions, customConditionsExpression);

		StringBuilder buf = new StringBuilder();

		buf.append("SELECT ");
		buf.append(selFields);

		buf.append(" FROM ");

		// The boolean parameter only picks the FROM table set. The column expressions follow the
		// setSecondDbField state, which the caller sets to the same value.
		buf.append(useSecondDbField ? getMainTableNameCallLog() : getMainTableName());

		buf.append(makeJoinList(joinList));
		if (whereCondition.length() > 0) {
			buf.append(" WHERE ");
			buf.append(whereCondition);
		}

		if (groupByCondition.length() > 0) {
			buf.append(" GROUP BY ");
			buf.append(groupByCondition);
		}

		// The limit applies to each branch on its own. With rowsLimit 100 the union can therefore
		// hold up to 200 rows before the outer query runs.
		if (rowsLimit != 0) {
			buf.append(" LIMIT ").append(rowsLimit);
		}

		return buf.toString();
	}

	/**
	 * Builds SUM over a partial column from the inner query. For a record counter the COUNT prefix
	 * is put before the alias, so the sum totals the per-branch counts rather than the per-branch
	 * values. Any other type uses the SUM prefix.
	 */
	private static String getFieldSumSql(RepFieldDefImpl field) {
		TotalRowFunction rowFunction = field.getType().equals(RepFieldType.RECORD_COUNTER) ? TotalRowFunction.COUNT : TotalRowFunction.SUM;
		return TotalRowFunction.SUM.getSQL(rowFunction.getPrefix() + field.getAliasWithoutAggPrefix());
	}

	/**
	 * Returns the outer-query expression that merges a column's two branch values into one total.
	 */
	private String getFieldSql(RepFieldDefImpl field) throws SQLException {
		if (!field.hasAggregate()) {
			return field.getAlias();
		}
		switch (field.getAggregate()) {
			// An average is rebuilt as the sum of the field's column divided by the sum of its
			// companion COUNT column of the same name, found among resultFields. This weights each
			// branch by its own row count instead of averaging two averages.
			case AVG:
				return TotalRowFunction.SUM.getSQL(field.getAlias()) + '/' + TotalRowFunction.SUM.getSQL(
						findField(Arrays.asList(resultFields), field.getName(), TotalRowFunction.COUNT).getAlias());
			// Ratio of the summed field to the summed related field. Both partial columns are
			// expected to exist, since addRequiredColumns adds hidden ones when they are not
			// selected.
			case PERCENT_COLUMNS_RELATION:
				return getFieldSumSql(field)
						+ '/'
						+ getFieldSumSql(findFieldByName(field.getPercentColumnRelationFieldDef().getName()));
			case COUNT:
				// Per-branch counts are added together, because counting the two outer rows would
				// give at most 2.
				return TotalRowFunction.SUM.getSQL(field.getAlias());
			default:
				// Any other aggregate is applied again to the branch results, which holds for
				// functions such as MIN or MAX of partial MINs or MAXs.
				return field.getAggregate().getSQL(field.getAlias());
		}
	}

	/**
	 * Builds an SQL table which forms a basis of query.
	 * @return SQL table in format <tt><i>db table name</i> t [LEFT JOIN <i>disposition tables</i> ON d.id=t.disposition_fk]</tt>
	 */
	@Override
	public String getMainTableName() {
		StringBuilder result = new StringBuilder();
		result.append(context.getMultiChannelTableName()).append(" t");
		// the table with dispositions must be joined only if the report includes it
		if (isFieldUsed(
				DISPOSITION_FIELDNAME,
				TEXT_DISPOSITION_FIELDNAME,
				COMMON_DISPOSITION_FIELDNAME)) {
			// Both disposition tables are joined on the same t.disposition_fk. Which name is shown
			// is decided per row by flag 36 in the disposition field expressions.
			result.append(" LEFT JOIN  pd_disposition d ON d.id=t.disposition_fk");
			result.append(" LEFT JOIN  text_disposition td ON td.id=t.disposition_fk");
		}
		return result.toString();
	}

	/**
	 * Builds the FROM clause of the call-log branch. The session is left-joined to its text, PSTN
	 * and agent participants and to their detail rows. Because every join is a LEFT JOIN, sessions
	 * without one kind of participant still appear, with NULL columns for it.
	 */
	public String getMainTableNameCallLog() {
		StringBuilder result = new StringBuilder();

		// The agent participant join keeps only one kind of agent leg per session type. For
		// non-internal calls it needs agent flag bit 32, plus either a PSTN leg that is not a
		// third-party transfer or a set PSTN flag bit. For internal and preview calls it needs the
		// initial agent with a flag bit clear. For the vmCallType types it needs agent flag bit
		// 65536.
		result.append(context.getCDRSessionTableName()).append(" session")
				.append(" LEFT JOIN ").append(context.getCDRParticipantTableName()).append(" text_part")
				.append(" ON text_part.session_fk=session.id and text_part.participant_type_fk=").append(ParticipantType.TEXT.getId())
				.append(" LEFT JOIN ").append(context.getCDRTextTableName()).append(" text_details")
				.append(" ON text_details.participant_fk=text_part.id")
				.append(" LEFT JOIN ").append(context.getCDRParticipantTableName()).append(" pstn_part")
				.append(" ON pstn_part.session_fk=session.id and pstn_part.participant_type_fk=").append(ParticipantType.PSTN.getId())
				.append(" LEFT JOIN ").append(context.getCDRPSTNTableName()).append(" pstn_details")
				.append(" ON pstn_details.participant_fk=pstn_part.id")
				.append(" LEFT JOIN ").append(context.getCDRParticipantTableName()).append(" agent_part")
				.append(" ON session.id=agent_part.session_fk")
				.append(" AND agent_part.participant_type_fk=").append(ParticipantType.AGENT.getId())
				.append(" AND (")
				.append("(session.cdr_call_type_fk!=").append(CallType.INTERNAL.getId())
				.append(" AND (").append("coalesce(pstn_details.cdr_call_type_fk,0)!=").append(CallType.THIRDPARTY_TRANSFER.getId())
				.append(" OR ").append("pstn_part.flags&").append(1073741824).append(">0").append(')')
				.append(" AND (").append("agent_part.flags&").append(32).append(">0").append(')')
				.append(')')
				.append(" OR ")
				.append("( session.cdr_call_type_fk IN (").append(mergeValuesWithSeparator(",", false, CallType.INTERNAL.getId(), CallType.PREVIEW.getId())).append(')')
				.append(" AND agent_part.is_initial=1 AND ").append("agent_part.flags&").append(4194304L).append("=").append(0).append(')')
				.append(" OR ").append("( session.cdr_call_type_fk IN (").append(vmCallType).append(')').append(" and agent_part.flags&")
				.append(65536).append(">0").append(')')
				.append(')')
				.append(" LEFT JOIN ").append(context.getCDRAgentTableName()).append(" agent_details ")
				.append("ON agent_details.participant_fk=agent_part.id");

		// Only pd_disposition is joined here. Text dispositions have no table in this branch, and
		// their fields map to NULL.
		if (isFieldUsed(DISPOSITION_FIELDNAME, TEXT_DISPOSITION_FIELDNAME, COMMON_DISPOSITION_FIELDNAME)) {
			result.append(" LEFT JOIN pd_disposition d").append(" ON d.id=session.disposition_fk");
		}
		return result.toString();
	}


	/**
	 * Prefers the summed duration of ASSIGNED segment events and falls back to the stored
	 * t.handle_time when that sum is NULL.
	 */
	private String getHandleTimeSql() {
		return createCoalesceSql(getSumByTypeSql(SegmentEvent.ASSIGNED.getId()), "t.handle_time");
	}

	@Override
	public String getStartTimeStampQuery() {
		// Reads only the multi-channel table, so call-log sessions older than its earliest row do
		// not move the reported start.
		return "select min(session_start_time) from " + context.getMultiChannelTableName();
	}

	/**
	 * Builds the fields list of data model.
	 */
	protected RepFieldDefImpl[] makeFieldList() {
		// Resets the disposition-condition flag along with the field list, since getConditionSQL
		// relies on it being false before the first disposition clause.
		isDispositionCondition = false;
		List<RepFieldDefImpl> list = new ArrayList<>();
		// The order of these calls fixes the order in which fields appear in getAllFields.
		list.addAll(getTimeGroupFields(DB_TIME_FIELD, DB_TIME_FIELD_2, START_TIME_FIELDNAME));
		list.addAll(getAgentGroupFields());
		list.addAll(getInteractionGroupFields());
		list.addAll(getCallGroupFields());
		list.addAll(getSocialGroupFields());
		return list.toArray(new RepFieldDefImpl[list.size()]);
	}

	/**
	 * Every time-based field shares the same pair of expressions and differs only in RepFieldType,
	 * which controls how the timestamp is bucketed: date, hour, half hour, day of week and so on.
	 * The two time expressions are passed in, but the end-time field always uses DB_TIME_FIELD_2
	 * for its second expression.
	 */
	protected List<RepFieldDefImpl> getTimeGroupFields(String dbTimeField, String dbTimeField2, String fieldDefName) {
		List<RepFieldDefImpl> list = new ArrayList<>();
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, fieldDefName, dbTimeField,
				RepFieldType.DATETIME, "TIMESTAMP", "Date and time when call has been created").setDbField2(dbTimeField2).allowWordWrap(false));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, START_TIME_FIELDNAME + "_ms", dbTimeField,
				RepFieldType.DATETIME_MS, "TIMESTAMP MILLISECOND", "Date and time when call has been created").setDbField2(dbTimeField2).allowWordWrap(false));

		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_create_date", dbTimeField,
				RepFieldType.DATE, "DATE", "Day when call has been created").setDbField2(dbTimeField2));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_create_time", dbTimeField,
				RepFieldType.TIME, "TIME", "Time when call has been created").setDbField2(dbTimeField2));

		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_create_month", dbTimeField,
				RepFieldType.MONTH_OF_YEAR, "MONTH", "Month when call has been created").setDbField2(dbTimeField2));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_create_day_of_week", dbTimeField,
				RepFieldType.DAY_OF_WEEK, "DAY OF WEEK", "Day of week when call has been created").setDbField2(dbTimeField2));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_create_day_of_month", dbTimeField,
				RepFieldType.DAY_OF_MONTH, "DAY OF MONTH", "Day of month when call has been created").setDbField2(dbTimeField2));

		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_create_hour00", dbTimeField,
				RepFieldType.HOUR, "HOUR").setDbField2(dbTimeField2));

		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_create_half_hour", dbTimeField,
				RepFieldType.DATE_HALF_HOUR, "HALF HOUR", "Half hour aligned timestamp when call has been created").setDbField2(dbTimeField2));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_create_quarter_hour", dbTimeField,
				RepFieldType.DATE_QUARTER_HOUR, "QUARTER HOUR", "Quarter hour aligned timestamp when call has been created").setDbField2(dbTimeField2));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_create_hour_of_day", dbTimeField,
				RepFieldType.HOUR_OF_DAY, "HOUR OF DAY", "Hour of day when call has been created").setDbField2(dbTimeField2));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_create_hour", dbTimeField,
				RepFieldType.DATE_HOUR, "DATE AND HOUR", "Hour aligned timestamp when call has been created").setDbField2(dbTimeField2));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "time_create_year", dbTimeField,
				RepFieldType.YEAR, "YEAR", "Year when call has been created").setDbField2(dbTimeField2));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "social_session_end_time", "t.session_end_time",
				RepFieldType.DATETIME, "END TIME").setDbField2(DB_TIME_FIELD_2));

		return list;
	}

	/**
	 * Agent attributes are looked up in user_cust by id, under alias u, from the branch's agent
	 * column. Every field after the first names social_user as its base grouping field, so it
	 * groups by agent id.
	 */
	private static List<RepFieldDefImpl> getAgentGroupFields() {
		List<RepFieldDefImpl> list = new ArrayList<>();
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "social_user", AGENT_CALL_DB_FIELD,
				RepFieldType.AGENT, "AGENT", "user_cust", "name", "id", "u").setDbField2(AGENT_SOCIAL_DB_FIELD));
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_email", AGENT_CALL_DB_FIELD,
				RepFieldType.EMAIL, "AGENT EMAIL", "user_cust", "email", "id", "u").setDbField2(AGENT_SOCIAL_DB_FIELD).setBaseGroupingFieldName(AGENT_FIELDNAME));
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_extension", AGENT_CALL_DB_FIELD,
				RepFieldType.STRING, "EXTENSION", "user_cust", "extension", "id", "u").setDbField2(AGENT_SOCIAL_DB_FIELD).setBaseGroupingFieldName(AGENT_FIELDNAME));
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_first_name", AGENT_CALL_DB_FIELD,
				RepFieldType.STRING, "AGENT FIRST NAME", "user_cust", "nullif(u.first_name,'')", "id", "u").setDbField2(AGENT_SOCIAL_DB_FIELD).setBaseGroupingFieldName(AGENT_FIELDNAME));
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_last_name", AGENT_CALL_DB_FIELD,
				RepFieldType.STRING, "AGENT LAST NAME", "user_cust", "nullif(u.last_name,'')", "id", "u").setDbField2(AGENT_SOCIAL_DB_FIELD).setBaseGroupingFieldName(AGENT_FIELDNAME));
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_full_name", AGENT_CALL_DB_FIELD,
				RepFieldType.STRING, "AGENT NAME", "user_cust", "nullif(u.full_name,'')", "id", "u").setDbField2(AGENT_SOCIAL_DB_FIELD).setBaseGroupingFieldName(AGENT_FIELDNAME));

		return list;
	}

	private List<RepFieldDefImpl> getInteractionGroupFields() {
		List<RepFieldDefImpl> list = new ArrayList<>();
		// These fields exist in both branches; each one's second expression reads the CDR tables
		// directly.
		list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, "social_user_group", "t.user_group_fk",
				I18nObjectType.SKILL.name(), RepFieldType.SKILL, "SKILL", "user_group", "name", "id", "ug").setDbField2("session.user_group_fk"));
		// The call-log campaign takes the first non-null campaign of the PSTN, agent and text
		// participants, in that order.
		list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, "social_campaign", "t.campaign_fk",
				I18nObjectType.CAMPAIGN.name(), RepFieldType.CAMPAIGN, "CAMPAIGN", "pd_campaign", "name", "id", "campaign").setDbField2("COALESCE(pstn_part.campaign_fk, agent_part.campaign_fk, text_part.campaign_fk)"));
		list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, "social_parent_session_guid", "t.parent_session_guid",
				RepFieldType.STRING, "PARENT SESSION GUID").setDbField2("session.parent_session_fk"));
		list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, "social_session_guid", "t.session_guid",
				RepFieldType.STRING, "SESSION GUID", "").setDbField2("session.session_guid"));
		// The call-log customer id joins the CRM data rows of types 1 and 2, ordered by type and
		// separated by a space.
		list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, "social_calls_customer_id", "t.customer_id",
				RepFieldType.STRING, "CUSTOMER ID").setDbField2(
				"(select group_concat(crm_data.data order by crm_data.type separator ' ')" +
						"from " + context.getCrmDataTableName() + " crm_data " +
						"where crm_data.type IN (1,2) AND session.crm_fk=crm_data.crm_fk)"));
		// Each row contributes 1 in both branches, so summing gives the number of interactions.
		list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, "social_counter", "1",
				RepFieldType.RECORD_COUNTER, "INTERACTIONS", "INTERACTIONS").setTotalRowFunction(TotalRowFunction.SUM).setDbField2("1"));
		// The call-log handle time adds talk, hold, park, consult and after-call durations.
		// createNullIfLE0Sql turns a total of zero or less into NULL, so it adds nothing to sums
		// or averages.
		list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, HANDLE_TIME_FIELDNAME, getHandleTimeSql(),
				RepFieldType.DURATION, "HANDLE TIME", "Handle duration").setTotalRowFunction(TotalRowFunction.SUM)
				.setDbField2(createNullIfLE0Sql("pstn_details.talk_duration+pstn_details.hold_duration"
						+ "+pstn_details.park_duration+pstn_details.consult_duration+pstn_details.acw_duration")));
		list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, "video_handle_time",
				"(select sum(greatest(a.end_time - a.start_time, 0)) from " + context.getMultiChannelActionTableName() + " a where a.session_guid=t.session_guid and a.action_type=" + SegmentEvent.START_VIDEO_SESSION.getId() + ")",
				RepFieldType.DURATION, "VIDEO HANDLE TIME", "Video handle duration")
				.setTotalRowFunction(TotalRowFunction.SUM).setDbField2(ReportUtil.getVideoTimeSQL(context)));
		// A call-log row with neither PSTN nor text media type is reported as media type 1.
		list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, MEDIA_TYPE_FIELDNAME, "t.media_type_fk",
				I18nObjectType.MEDIA_TYPE.name(), RepFieldType.MEDIATYPE, "MEDIA TYPE", "cdr_media_type", "name", "id", "sm").setDbField2("coalesce(pstn_part.media_type,text_part.media_type,1)"));
		// In the multi-channel branch, flag 36 picks the voice disposition name (d) and otherwise
		// the text one (td). In the call-log branch the name is shown only on the initial PSTN
		// leg, when there is no PSTN leg, or for preview and station calls.
		list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, "common_disposition",
				createIfSql(createFlagSql("t.flags", 36), "d.name", "td.name"),
				RepFieldType.DISPOSITION, "DISPOSITION")
				.setDbField2(
						"if(pstn_part.is_initial=1 " +
								"OR pstn_part.id is NULL " +
								"OR coalesce(pstn_details.cdr_call_type_fk,0) IN (" + mergeValuesWithSeparator(",", false,
										CallType.PREVIEW.getId(), CallType.STATION.getId())
								+ "), d.name, NULL)"));
		list.add(new RepFieldDefImpl(RepFieldGroup.INTERACTIONS, "social_acw", "t.after_work_time", RepFieldType.DURATION,
				"AFTER WORK TIME").setTotalRowFunction(TotalRowFunction.SUM)
				.setDbField2("pstn_details.acw_duration"));
		return list;
	}

	/**
	 * Voice-only fields: the multi-channel branch yields the literal NULL, so values come only
	 * from call-log rows.
	 */
	private List<RepFieldDefImpl> getCallGroupFields() {
		List<RepFieldDefImpl> list = new ArrayList<>();
		list.addAll(getDispositionGroupFields());

		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_disposition_path", "NULL",
				RepFieldType.STRING, "DISPOSITION PATH")
				.setDbField2("(select group_concat(dg.group_value order by dg.group_index separator ':') " +
						"from " + context.getCDRDispositionInfoTableName() + " dg where dg.session_fk=session.id)"));
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "voice_handle_time", "NULL",
				RepFieldType.DURATION, "VOICE HANDLE TIME", "Voice handle duration").setTotalRowFunction(TotalRowFunction.SUM)
				.setDbField2(createNullIfLE0Sql("pstn_details.talk_duration+pstn_details.hold_duration"
						+ "+pstn_details.park_duration+pstn_details.consult_duration+pstn_details.acw_duration")));
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "social_calls", "NULL",
				RepFieldType.INTEGER, "CALLS", "CALLS").setTotalRowFunction(TotalRowFunction.SUM).setDbField2("1"));
		// Call time is the billed PSTN span, or the text participant's span when no PSTN detail
		// exists, with 499 added to either difference.
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "social_call_time", "NULL",
				RepFieldType.DURATION, "CALL TIME", "Call duration").setTotalRowFunction(TotalRowFunction.SUM)
				.setDbField2("COALESCE(pstn_details.bill_end_time-pstn_details.bill_start_time+499, " +
						"text_details.end_time - text_details.start_time + 499)"));
		// The same row filter as common_disposition, except only preview calls qualify besides
		// initial and PSTN-less rows. getConditionSQL filters with the wider preview-or-station
		// set.
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, DISPOSITION_FIELDNAME, "NULL",
				RepFieldType.DISPOSITION, "VOICE DISPOSITION")
				.setDbField2("if(pstn_part.is_initial=1 " +
						"OR pstn_part.id is NULL " +
						"OR coalesce(pstn_details.cdr_call_type_fk,0)=" + CallType.PREVIEW.getId() + ", d.name, NULL)"));

		return list;
	}

	/**
	 * Text-channel-only fields: each second expression is NULL, so call-log rows contribute
	 * nothing to them.
	 */
	private List<RepFieldDefImpl> getSocialGroupFields() {
		List<RepFieldDefImpl> list = new ArrayList<>();

		list.add(new RepFieldDefImpl(RepFieldGroup.SOCIAL, WORK_ITEM_STATUS_FIELDNAME, "t.work_item_status_fk",
				I18nObjectType.WORK_ITEM_STATUS.name(), RepFieldType.WORK_ITEM_STATUS, "WORK ITEM STATUS", "work_item_status", "name", "id", "w").setDbField2("NULL"));
		// Chat and email handle time reuse the handle-time expression, limited by media type.
		// Other media give NULL rather than 0.
		list.add(new RepFieldDefImpl(RepFieldGroup.SOCIAL, "chat_handle_time",
				"if(t.media_type_fk=" + MediaType.CHAT.getId() + ", " + getHandleTimeSql() + ", NULL)",
				RepFieldType.DURATION, "CHAT HANDLE TIME", "Chat handle duration")
				.setTotalRowFunction(TotalRowFunction.SUM).setDbField2("NULL"));
		list.add(new RepFieldDefImpl(RepFieldGroup.SOCIAL, EMAIL_HANDLE_TIME_FIELDNAME,
				"if(t.media_type_fk=" + MediaType.EMAIL.getId() + ", " + getHandleTimeSql() + ", NULL)",
				RepFieldType.DURATION, "EMAIL HANDLE TIME", "Email handle duration")
				.setTotalRowFunction(TotalRowFunction.SUM).setDbField2("NULL"));
		list.add(new RepFieldDefImpl(RepFieldGroup.SOCIAL, "social_progress_time", "t.progress_time",
				RepFieldType.DURATION, "PROGRESS TIME", "Progress duration").setTotalRowFunction(TotalRowFunction.SUM)
				.setDbField2("NULL"));
		list.add(new RepFieldDefImpl(RepFieldGroup.SOCIAL, "social_resolution_time", "t.resolution_time",
				RepFieldType.DURATION, "RESOLUTION TIME", "Resolution duration").setTotalRowFunction(TotalRowFunction.SUM)
				.setDbField2("NULL"));
		// Queue time sums the transfer, reject, requeue and created segment events, and falls back
		// to t.queue_time when that sum is NULL.
		list.add(new RepFieldDefImpl(RepFieldGroup.SOCIAL, "social_queue_time",
				createCoalesceSql(getSumByTypeSql(SegmentEvent.TRANSFER_TO_SKILL.getId(), SegmentEvent.TRANSFER_TO_AGENT.getId(),
						SegmentEvent.AGENT_REJECT_INTERACTION.getId(), SegmentEvent.AUTO_REQUEUE.getId(), SegmentEvent.CREATED.getId()), "t.queue_time"),
				RepFieldType.DURATION, "QUEUE TIME",
				"Queue duration").setTotalRowFunction(TotalRowFunction.SUM).setDbField2("NULL"));
		list.add(new RepFieldDefImpl(RepFieldGroup.SOCIAL, "social_fcr_time", "t.fcr_time",
				RepFieldType.DURATION, "FRC TIME").setTotalRowFunction(TotalRowFunction.SUM).setDbField2("NULL"));

		list.add(new RepFieldDefImpl(RepFieldGroup.SOCIAL, INTERACTION_TYPE_FIELDNAME, "t.interaction_type_fk",
				RepFieldType.INTERACTION_TYPE, "INTERACTION TYPE", "interaction_type", "name", "id", "i").setDbField2("NULL"));

		list.add(new RepFieldDefImpl(RepFieldGroup.SOCIAL, OUTREACH_IND_FIELDNAME, "t.outreach_ind_fk",
				I18nObjectType.OUTREACH_IND.name(), RepFieldType.OUTREACH_IND, "OUTREACH IND", "outreach_ind", "name", "id", "o").setDbField2("NULL"));

		list.add(new RepFieldDefImpl(RepFieldGroup.SOCIAL, "social_chats",
				"if(t.media_type_fk=" + MediaType.CHAT.getId() + ", 1, 0)", RepFieldType.INTEGER, "CHATS", "CHATS").setTotalRowFunction(TotalRowFunction.SUM).setDbField2("NULL"));
		list.add(new RepFieldDefImpl(RepFieldGroup.SOCIAL, "social_emails",
				"if(t.media_type_fk=" + MediaType.EMAIL.getId() + ", 1, 0)", RepFieldType.INTEGER, "EMAILS", "EMAILS").setTotalRowFunction(TotalRowFunction.SUM).setDbField2("NULL"));

		// Chat time prefers the summed conversation-join segments and otherwise uses resolution
		// time minus after-work time.
		list.add(new RepFieldDefImpl(RepFieldGroup.SOCIAL, "social_chat_time",
				"if(t.media_type_fk=" + MediaType.CHAT.getId() + ", "
						+ createCoalesceSql(getSumByTypeSql(SegmentEvent.JOIN_TO_CONVERSATION.getId()), "t.resolution_time - t.after_work_time") + ", NULL)",
				RepFieldType.DURATION, "CHAT TIME").setDbField2("NULL"));
		list.add(new RepFieldDefImpl(RepFieldGroup.SOCIAL, "social_email_time",
				"if(t.media_type_fk=" + MediaType.EMAIL.getId() + ", " + getHandleTimeSql() + ", NULL)",
				RepFieldType.DURATION, "EMAIL TIME").setDbField2("NULL"));

		// Uses the same flag-36 switch as common_disposition, so filtering on this field is
		// rewritten in getConditionSQL.
		list.add(new RepFieldDefImpl(RepFieldGroup.SOCIAL, TEXT_DISPOSITION_FIELDNAME,
				createIfSql(createFlagSql("t.flags", 36), "d.name", "td.name"),
				RepFieldType.TEXT_DISPOSITION, "TEXT DISPOSITION").setDbField2("NULL"));
		list.add(new RepFieldDefImpl(RepFieldGroup.SOCIAL, "text_autoreply_success", createFlagSql("t.flags", 34),
				RepFieldType.FLAG, "EMAIL AUTO-REPLY").setDbField2("NULL"));
		list.add(new RepFieldDefImpl(RepFieldGroup.SOCIAL, "text_autoreply_failed", createFlagSql("t.flags", 35),
				RepFieldType.FLAG, "EMAIL AUTO-REPLY FAILED").setDbField2("NULL"));
		return list;
	}

	/**
	 * Delegates to TextDataSource, with this source's main table alias t, to sum the segment
	 * durations of the given event types.
	 */
	private String getSumByTypeSql(Integer... value) {
		return TextDataSource.getSumByTypeSql(context, "t", value);
	}

	/**
	 * The group field's generated expression is moved into the second slot and the primary slot is
	 * set to NULL, so disposition groups come only from call-log rows. setDbField2's return value
	 * is kept, while setDBField is called only for its effect on the same object.
	 */
	private List<RepFieldDefImpl> getDispositionGroupFields() {
		List<RepFieldDefImpl> list = new ArrayList<>();
		RepFieldDefImpl groupA = getDispositionGroupField(RepFieldGroup.CALLS,
				"calls_disposition_group_a", "DISPOSITION GROUP A", 0, "dga");
		groupA = groupA.setDbField2(groupA.getDBField());
		groupA.setDBField("NULL");

		RepFieldDefImpl groupB = getDispositionGroupField(RepFieldGroup.CALLS,
				"calls_disposition_group_b", "DISPOSITION GROUP B", 1, "dgb");
		groupB = groupB.setDbField2(groupB.getDBField());
		groupB.setDBField("NULL");

		RepFieldDefImpl groupC = getDispositionGroupField(RepFieldGroup.CALLS,
				"calls_disposition_group_c", "DISPOSITION GROUP C", 2, "dgc");
		groupC = groupC.setDbField2(groupC.getDBField());
		groupC.setDBField("NULL");

		list.add(groupA);
		list.add(groupB);
		list.add(groupC);

		return list;
	}


	/**
	 * Creates criteria for a query.
	 * @return list of criteria.
	 */
	private static CriteriaList makeCriteriaList() {
		CriteriaList list = new CriteriaList();

		list.add(new ReportCriteria(ReportCriteriaGroup.TIME, "Time period", CriteriaType.TIME_PERIOD, RepFieldType.DATETIME, START_TIME_FIELDNAME, "Please specify time interval to run report for", null, null, true, false));
		list.add(new ReportCriteria(ReportCriteriaGroup.AGENT, "Agent", CriteriaType.VALUE_LIST, RepFieldType.AGENT, AGENT_FIELDNAME, "Select agents for report", null, null, false, true, Boolean.FALSE));
		list.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "Campaign", CriteriaType.VALUE_LIST, RepFieldType.CAMPAIGN, CAMPAIGN_FIELDNAME, "Select campaigns for report", null, null, false, true));
		list.add(new ReportCriteria(ReportCriteriaGroup.DISPOSITION, "Voice disposition", CriteriaType.VALUE_LIST, RepFieldType.DISPOSITION, DISPOSITION_FIELDNAME, "Select voice dispositions for report", null, null, false, true));
		list.add(new ReportCriteria(ReportCriteriaGroup.DISPOSITION, "Text disposition", CriteriaType.VALUE_LIST, RepFieldType.TEXT_DISPOSITION, TEXT_DISPOSITION_FIELDNAME, "Select text dispositions for report", null, null, false, true));
		list.add(new ReportCriteria(ReportCriteriaGroup.SKILL, "Skill", CriteriaType.VALUE_LIST, RepFieldType.SKILL, SKILL_FIELDNAME, "Select ACD queues for report", null, null, false, true));
		list.add(new ReportCriteria(ReportCriteriaGroup.SOCIAL, "Media type", CriteriaType.VALUE_LIST, RepFieldType.MEDIATYPE, MEDIA_TYPE_FIELDNAME, "Select media types for report", null, null, false, true));
		list.add(new ReportCriteria(ReportCriteriaGroup.SOCIAL, "Work item status", CriteriaType.VALUE_LIST, RepFieldType.WORK_ITEM_STATUS, WORK_ITEM_STATUS_FIELDNAME, "Select work item status for report", null, null, false, true));
		list.add(new ReportCriteria(ReportCriteriaGroup.SOCIAL, "Interaction type", CriteriaType.VALUE_LIST, RepFieldType.INTERACTION_TYPE, INTERACTION_TYPE_FIELDNAME, "Select interaction types for report", null, null, false, true));
		list.add(new ReportCriteria(ReportCriteriaGroup.SOCIAL, "Outreach ind", CriteriaType.VALUE_LIST, RepFieldType.OUTREACH_IND, OUTREACH_IND_FIELDNAME, "Select outreach ind for report", null, null, false, true));

		return list;
	}

	@Override
	protected String getConditionSQL(WhereCondition condition, boolean isCustom) throws SQLException {
		if (isSecondDbField()) {
			// The call-log branch has no text dispositions. A text filter alone returns FALSE,
			// which excludes every call-log row. When a voice filter is also present it returns
			// null, leaving the voice filter to apply.
			if (TEXT_DISPOSITION_FIELDNAME.equals(condition.field)) {
				WhereCondition unifiedDisposition = findWhereConditionByFieldName(DISPOSITION_FIELDNAME);
				if (unifiedDisposition == null) {
					return "FALSE";
				} else {
					return null;
				}
			} else if (DISPOSITION_FIELDNAME.equals(condition.field)) {
				// Filters the session disposition id with the same initial-leg, no-PSTN-leg,
				// preview-or-station rule that decides which call-log rows show a disposition.
				return "if(pstn_part.is_initial=1 OR pstn_part.id is NULL OR coalesce(pstn_details.cdr_call_type_fk,0) IN (" +
						mergeValuesWithSeparator(",", false, CallType.PREVIEW.getId(), CallType.STATION.getId()) +
						"), session.disposition_fk, NULL)" +
						condition.getSQL();
			} else {
				return super.getConditionSQL(condition, isCustom);
			}
		} else if (DISPOSITION_FIELDNAME.equals(condition.field) || TEXT_DISPOSITION_FIELDNAME.equals(condition.field)) {
			// Both disposition conditions produce a single combined clause on the first one seen,
			// so the other one returns null.
			if (isDispositionCondition) {
				return null;
			}
			isDispositionCondition = true;

			WhereCondition textDisposition = findWhereConditionByFieldName(TEXT_DISPOSITION_FIELDNAME);
			WhereCondition unifiedDisposition = findWhereConditionByFieldName(DISPOSITION_FIELDNAME);

			// In the multi-channel branch, flag 36 clear means t.disposition_fk holds a text
			// disposition and set means a voice one. With both filters the result is ((flag clear
			// and fk IN text) OR (flag set and fk IN voice)).
			String textCond = (textDisposition == null) ? null :
					"(" + createFlagNotSetSql("t.flags", 36) + " and t.disposition_fk" + textDisposition.getSQL() + ')';
			String unifiedCond = (unifiedDisposition == null) ? null :
					"(" + createFlagSql("t.flags", 36) + " and t.disposition_fk" + unifiedDisposition.getSQL() + ')';

			if (StringUtils.isNotBlank(textCond)) {
				if (StringUtils.isNotBlank(unifiedCond)) {
					return '(' + textCond + " OR " + unifiedCond + ')';
				} else {
					return textCond;
				}
			} else {
				return unifiedCond;
			}
		}
		else {
			return super.getConditionSQL(condition, isCustom);
		}
	}

	@Override
	protected void addRequiredColumns(List<RepFieldDefImpl> fields) throws SQLException{
		// Without aggregates there is no outer re-aggregation, so no helper columns are needed.
		if (!hasAggregates(fields.toArray(new RepFieldDefImpl[0]))) {
			return;
		}
		List<RepFieldDefImpl> toAdd = new ArrayList<>();
		for (RepFieldDefImpl field : fields) {
			if (field.getAggregate() == TotalRowFunction.PERCENT_COLUMNS_RELATION) {
				// toAdd is searched as well, so two percent fields that share a denominator add it
				// only once.
				boolean result = findRequiredField(fields, toAdd, field);
				if (!result) {
					RepFieldDefImpl tmpField = (RepFieldDefImpl) findFieldByName(field.getName()).clone();
					// The clone gets SUM, or COUNT for record counters, matching the prefix that
					// getFieldSumSql puts before the alias.
					toAdd.add(tmpField.setVisible(false).setAggregate(getAggForRequiredField(field)));
				}
				result = findRequiredField(fields, toAdd, field.getPercentColumnRelationFieldDef());
				if (!result) {
					RepFieldDefImpl tmpField = (RepFieldDefImpl) findFieldByName(field.getPercentColumnRelationFieldDef().getName()).clone();
					toAdd.add(tmpField.setVisible(false).setAggregate(getAggForRequiredField(field.getPercentColumnRelationFieldDef())));
				}
			}
		}

		// Added only after the loop, because adding while iterating over fields would break the
		// iteration.
		fields.addAll(toAdd);
	}

	private static boolean findRequiredField(List<RepFieldDefImpl> fields, List<RepFieldDefImpl> additionalFields,
			RepFieldDefImpl field) {
		// A match needs the same name and the same required aggregate. A column of the same name
		// with another aggregate, such as AVG, does not count.
		RepFieldDefImpl foundField = findField(fields, field.getName(), getAggForRequiredField(field));
		if (foundField == null) {
			return findField(additionalFields, field.getName(), getAggForRequiredField(field)) != null;
		}
		return true;
	}

	/**
	 * Must agree with getFieldSumSql: COUNT for record counters and SUM for everything else.
	 */
	private static TotalRowFunction getAggForRequiredField(RepFieldDefImpl field) {
		return field.getType() == RepFieldType.RECORD_COUNTER ? TotalRowFunction.COUNT : TotalRowFunction.SUM;
	}

	@Override
	public String getTimestampFieldName() {
		// The same field name as the time-period criterion, so time filtering uses
		// t.session_start_time in the first branch and DB_TIME_FIELD_2 in the second.
		return START_TIME_FIELDNAME;
	}
}
