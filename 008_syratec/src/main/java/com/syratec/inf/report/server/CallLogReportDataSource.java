/*
 * Provides a call-log report data source: a static block builds the filter criteria, makeFieldList
 * defines every report column as a SQL expression, and getMainTableName supplies the FROM clause
 * that joins a CDR session to its PSTN participant, agent participant, internal-call destination
 * agent, CRM row and skill group. At query time the superclass calls getRepFieldDef to rewrite
 * some column expressions from the current conditions, and getConditionSQL to turn each
 * where-condition into SQL. Several criteria are handled specially there, and some produce no SQL
 * at all. The constructor sets context before building fields, because the field SQL reads table
 * names and the time zone from it.
 */
package com.syratec.inf.report.server;

import com.syratec.constants.client.UserFormatConstants;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.ejb.Release;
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
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.interfaces.WhereCondition;
import com.syratec.inf.report.interfaces.WhereConditionType;
import com.syratec.inf.report.server.datasources.CallLogDataSource;
import com.google.common.collect.ImmutableMap;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.text.StrSubstitutor;
import org.jboss.logging.Logger;

/**
 * Extends SimpleQueryReportDataSource by overriding its hooks; the table string, field array and
 * condition SQL produced here are assembled into the final query by the superclass.
 */
public class CallLogReportDataSource extends SimpleQueryReportDataSource {

	protected static final Logger log = Logger.getLogger(CallLogReportDataSource.class);
	
	/**
	 * Name of the service-level flag column, also used to look up its definition so the
	 * unsubstituted template can be passed to getServiceLevelSQL.
	 */
	public static final String SERVICE_LEVEL_FIELDNAME = "service_level_met";
	/**
	 * Criterion holding the service-level threshold in seconds; getConditionSQL returns null for
	 * it, and its value is only used while building the service-level expression.
	 */
	public static final String SERVICE_LEVEL_TIMEFRAME_CRITERIA = "service_level";
	/**
	 * Criterion holding the minimum queue time for speed-of-answer calculations; getRepFieldDef
	 * substitutes its value into the ${soa_minimum_time} placeholder of the dropped-call column.
	 */
	public static final String  SA_MINUMUM_TIME = "sa_minumum_time";	
	
	/**
	 * Field names shared by the criteria and the column definitions; getConditionSQL and
	 * getRepFieldDef dispatch on these exact strings, so a criterion and its column must keep
	 * matching names.
	 */
	static final String CAMPAIGN_FIELDNAME = "campaign";
	static final String CREATE_TIMESTAMP_FIELDNAME = "create_timestamp";
	static final String AGENT_FIELDNAME = "agent";
	static final String LIST_NAME_FIELDNAME = "list";
	static final String DISPOSITION_FIELDNAME = "disposition";
	static final String SKILL_FIELDNAME = "skill";
	static final String CALL_TYPE_FIELDNAME = "type";
	static final String ANI_FIELDNAME = "ani";
	static final String DNIS_FIELDNAME = "dnis";
	static final String CALLS_FIELDNAME = "record_counter";
	static final String CONTACTED_FIELDNAME = "call_is_contact";
	static final String CALL_IS_DROPPED = "call_is_dropped";
	static final String NUMBER_CREATE_TIMESTAMP = "number_create_timestamp";

	/**
	 * Disposing user of the session; the agent columns, the agent IN/NOT IN filter and the
	 * dropped-call test all read it.
	 */
	static final String AGENT_DB_FIELD = "session.disposition_user_fk";
	/**
	 * Raw PSTN ANI and DNIS columns, passed to the CallLogDataSource builders and swapped in by
	 * getRepFieldDef when a call-type filter rules out voicemail.
	 */
	static final String PSTN_ANI_DB_FIELD = "pstn_details.ani";
	static final String PSTN_DNIS_DB_FIELD = "pstn_details.dnis";

	public static final String NAME = "calllog";

	@Override
	public Release getRelease() {
		return Release.R74;
	}

	/**
	 * One list shared by every instance, built once by the static block; isFakeConditionOnlyField
	 * reads its DO_NOT_USE_IN_WHERE flags, and getDefCriteriaList returns it as is.
	 */
	private static CriteriaList staticCriteriaList;
	private static final String defaultCountry = "(COALESCE((select country_name from country_code where id=''), 'North American Region'))";
	static {
		// Criteria added with CriteriaFlags.DO_NOT_USE_IN_WHERE (list, service level, SA minimum
		// time) are recorded by CriteriaList so that isFakeConditionOnlyField can recognise them
		// later.
		CriteriaList criteria = new CriteriaList();

		// The time-period criterion filters create_timestamp, but getConditionSQL compares it
		// against session.create_time rather than the column's COALESCE expression.
		criteria.add(new ReportCriteria(ReportCriteriaGroup.TIME, "Time period", CriteriaType.TIME_PERIOD, RepFieldType.DATETIME,
				CREATE_TIMESTAMP_FIELDNAME, "Please specify time interval to run report for", null, null, true, false));
		criteria.add(new ReportCriteria(ReportCriteriaGroup.AGENT, "Users", CriteriaType.VALUE_LIST, RepFieldType.AGENT, AGENT_FIELDNAME,
				"Please specify agents to filter calls by. If no agents selected, calls handled by any agent will be shown."
				, null, null, false, true, Boolean.valueOf(false)));
		criteria.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "Campaign", CriteriaType.VALUE_LIST, RepFieldType.CAMPAIGN, CAMPAIGN_FIELDNAME,
				"Please specify campaigns to show calls for. If no campaigns selected, calls for all campaigns will be shown.", null, null,
				false, true));
		// Although flagged DO_NOT_USE_IN_WHERE, IN and NOT IN conditions on this field are turned
		// into pd_list subqueries by getConditionSQL before the flag is checked; other condition
		// types on it produce null.
		criteria.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "List", CriteriaType.VALUE_LIST, RepFieldType.LIST, LIST_NAME_FIELDNAME,
				"Please specify list(s) to filter calls by. If no list selected, no filtering by list will be made.", null, null, false, true), CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
		
		criteria.add(new ReportCriteria(ReportCriteriaGroup.DISPOSITION, "Dispositions", CriteriaType.VALUE_LIST, RepFieldType.DISPOSITION,
				DISPOSITION_FIELDNAME, "Please specify dispositions to filter calls by. If no dispositions selected, calls with any disposition will be shown.",
				null, null, false, true));
		// Values offered for the call-type criterion; getCallTypeCondition treats selected values
		// as legacy ids and expands each through CallType.getCallTypesByLegacyTypeId.
		ArrayList<Long> callTypes = new ArrayList<Long>();
		callTypes.add(new Long(1L));
		callTypes.add(new Long(2L));
		callTypes.add(new Long(3L));
		callTypes.add(new Long(4L));
		callTypes.add(new Long(5L));
		callTypes.add(new Long(257L));
		callTypes.add(new Long(258L));
		callTypes.add(new Long(259L));
		callTypes.add(new Long(516L));
		callTypes.add(new Long(7L));
		criteria.add(new ReportCriteria(ReportCriteriaGroup.CALL, "Call types", CriteriaType.VALUE_LIST, RepFieldType.CALLTYPE_7X, CALL_TYPE_FIELDNAME,
				"Please specify call types to filter calls by. If no call types selected, calls of any type will be shown.", null, callTypes, false, true));

		criteria.add(new ReportCriteria(ReportCriteriaGroup.SKILL, "Skill group", CriteriaType.VALUE_LIST, RepFieldType.SKILL, SKILL_FIELDNAME,
				"Please specify skill to filter calls by. If no skills selected, calls with any skill will be shown."
				, null, null, false, true));
		// ANI and DNIS are free-text criteria with empty defaults, so an empty value leaves these
		// columns unfiltered.
		criteria.add(new ReportCriteria(ReportCriteriaGroup.CALL, "ANI", CriteriaType.STRING, RepFieldType.PHONE_NUMBER, ANI_FIELDNAME,
				"Please specify ANI value to filter calls by, leave empty to show records with any ANI", "", "",
				false, false));
		criteria.add(new ReportCriteria(ReportCriteriaGroup.CALL, "DNIS", CriteriaType.STRING, RepFieldType.PHONE_NUMBER, DNIS_FIELDNAME,
				"Please specify DNIS value to filter calls by, leave empty to show records with any DNIS", "", "", false, false));
		
		// Both QoS criteria start with no value; getAvailableCriteria fills them from the context
		// on a copy.
		criteria.add(new ReportCriteria(ReportCriteriaGroup.QoS, "Service Level", CriteriaType.STRING, RepFieldType.INTEGER, SERVICE_LEVEL_TIMEFRAME_CRITERIA,
				"Please specify Service Level parameter (in seconds)", null, null, false, false), CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
		criteria.add(new ReportCriteria(ReportCriteriaGroup.QoS, "Speed of answer minimum time", CriteriaType.STRING, RepFieldType.INTEGER,
				SA_MINUMUM_TIME, "Please specify threshold for Speed of answer calculations (in seconds)", null, null, false, false), CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);

		staticCriteriaList = criteria;
	}

	/**
	 * Builds the definition of this data source for the given report context.
	 */
	public static RepDataSourceDefImpl getReportDataSourceDef(ReportContext context) {
		// Builds a short-lived instance only to obtain its definition, so each call runs
		// makeFieldList again.
		CallLogReportDataSource dataSource = new CallLogReportDataSource(context);
		return dataSource.getDef();
	}
	
	@Override
	public String getStartTimeStampQuery() {
		// Standalone query on the session table without the joins or alias of getMainTableName.
		return "select min(create_time) from " + context.getCDRSessionTableName();
	}

	@Override
	public String getMainTableName() {
		// Joins, in order: the PSTN participant and its details; the agent participant, chosen by
		// one of three rules (non-internal calls whose PSTN leg is not a third-party transfer, or
		// whose PSTN participant has the given flag bit set, with the agent flag bit 32 set;
		// internal or preview calls using the initial agent; voicemail types from the inherited
		// vmCallType list with agent flag bit 65536); then, for internal calls with no PSTN leg
		// only, a non-initial destination agent other than agent_part. These are LEFT JOINs, so
		// every session appears even without those participants, and each extra matching
		// participant row repeats the session.
		String table = new StringBuilder(context.getCDRSessionTableName()).append(" session")
				.append(" LEFT JOIN ").append(context.getCDRParticipantTableName()).append(" pstn_part")
				.append(" ON pstn_part.session_fk=session.id and pstn_part.participant_type_fk=").append(ParticipantType.PSTN.getId())
				.append(" LEFT JOIN ").append(context.getCDRPSTNTableName()).append(" pstn_details")
				.append(" ON pstn_details.participant_fk=pstn_part.id")
				.append(" LEFT JOIN ").append(context.getCDRParticipantTableName()).append(" agent_part")
				.append(" ON session.id=agent_part.session_fk")
				.append(" AND agent_part.participant_type_fk=").append(ParticipantType.AGENT.getId())
				.append(" AND (")
					.append("(")
						.append("session.cdr_call_type_fk!=").append(CallType.INTERNAL.getId())
						.append(" AND (")
							.append("coalesce(pstn_details.cdr_call_type_fk,0)!=").append(CallType.THIRDPARTY_TRANSFER.getId())
							.append(" OR ").append("pstn_part.flags&").append(1073741824).append(">0")
						.append(") AND (")
							.append("agent_part.flags&").append(32).append(">0")
						.append(")")
					.append(") OR ")
					.append("( session.cdr_call_type_fk IN (").append(mergeValuesWithSeparator(",", false, CallType.INTERNAL.getId(), CallType.PREVIEW.getId()))
					.append(") AND agent_part.is_initial=1 ) OR ")
					.append("( session.cdr_call_type_fk IN (").append(vmCallType).append(") and agent_part.flags&").append(65536).append(">0)")
				.append(")")
				.append(" LEFT JOIN ").append(context.getCDRAgentTableName()).append(" agent_details ")
				.append("ON agent_details.participant_fk=agent_part.id")
				.append(" LEFT JOIN ").append(context.getCDRParticipantTableName()).append(" dest_agent_part")
				.append(" ON pstn_part.id IS NULL AND session.id=dest_agent_part.session_fk")
				.append(" AND dest_agent_part.id != agent_part.id ")
				.append(" AND session.cdr_call_type_fk=" + CallType.INTERNAL.getId())
				.append(" AND dest_agent_part.participant_type_fk=" + ParticipantType.AGENT.getId())
				.append(" AND dest_agent_part.is_initial=0")
				.append(" LEFT JOIN ").append(context.getCDRAgentTableName()).append(" dest_agent_details")
				.append(" ON dest_agent_details.participant_fk=dest_agent_part.id")
				.append(" LEFT JOIN ").append(context.getCrmTableName()).append(" CRM ")
				.append(" ON session.crm_fk = CRM.id ")
				
				.append(" LEFT JOIN user_group sl_ug on sl_ug.id=session.user_group_fk")
				.toString();

		return table;
	}

	/**
	 * context must be assigned before makeFieldList runs, since the field SQL reads table names
	 * and the calendar time zone from it.
	 */
	public CallLogReportDataSource(ReportContext context) {
		this.context = context;
		fieldDefs = makeFieldList();
	}

	@Override
	public RepFieldDef[] getAllFields() {
		// Returns a shallow copy, so callers get their own array while the field definitions
		// themselves are shared.
		return fieldDefs.clone();
	}

	@Override
	public String getDescription() {
		return "Records for all calls";
	}

	@Override
	public String getDisplay() {
		return "Call Log - OLD";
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
	public DataSourceGroup[] getGroups() {
		// Lists the single group, CALL, that this data source belongs to.
		return new DataSourceGroup[] { DataSourceGroup.CALL };
	}

	/**
	 * Copies the given criteria into a new list, replacing the service-level and SA-minimum
	 * entries with copies that carry the context's current values; because only the copies are
	 * changed, the shared static criteria keep no per-context value.
	 */
	public ArrayList<ReportCriteria> getAvailableCriteria(final List<ReportCriteria> criteriaToFilter) {
		final ArrayList<ReportCriteria> result = new ArrayList<ReportCriteria>(criteriaToFilter.size());
		for (ReportCriteria criteria : criteriaToFilter) {
			final String fieldName = criteria.getFieldName();
			if (SERVICE_LEVEL_TIMEFRAME_CRITERIA.equals(fieldName)) {
				criteria = new ReportCriteria(criteria);
				criteria.setCurrentValue(context.getSLTimeFrame());
			} else if (SA_MINUMUM_TIME.equals(fieldName)) {
				criteria = new ReportCriteria(criteria);
				criteria.setCurrentValue(context.getMinimumTime());
			}
			result.add(criteria);
		}
		return result;
	}
	
	@Override
	public ArrayList<ReportCriteria> getAvailableCriteria() {
		// Runs the static criteria through the overload so the QoS values come from this
		// instance's context.
		return getAvailableCriteria(staticCriteriaList);
	}

	@Override
	protected RepFieldDefImpl getRepFieldDef(RepFieldDefImpl item) throws SQLException {
		// Each branch returns either the item unchanged or an override with a new DB expression;
		// unmatched names pass through as defined in makeFieldList.
		if (CALL_IS_DROPPED.equals(item.getName())) {
			// Fills ${soa_minimum_time} with the SA minimum time condition, defaulting to 0; with
			// a value of 20 the inbound test becomes queue_duration > 20.
			Map<String, Integer> paramMap = ImmutableMap.of("soa_minimum_time", getConditionParameter(Integer.valueOf(0), SA_MINUMUM_TIME));
			return dBFieldOverride(item, StrSubstitutor.replace(item.getDBField(), paramMap));
		} else if (SERVICE_LEVEL_FIELDNAME.equals(item.getName())) {
			// Takes the stored definition so getServiceLevelSQL receives the template with its
			// ${soa_minimum_time} and ${sl_threshold} placeholders, along with the two criterion
			// names.
			RepFieldDefImpl field = findFieldByName(SERVICE_LEVEL_FIELDNAME);
			return dBFieldOverride(item, getServiceLevelSQL(field.getDBField(), SA_MINUMUM_TIME, SERVICE_LEVEL_TIMEFRAME_CRITERIA, null));
		} else if ("speed_of_answer".equals(item.getName())) {
			// Same placeholder substitution, but the value comes from the condition on
			// speed_of_answer itself, defaulting to 0.
			return dBFieldOverride(item, StrSubstitutor.replace(item.getDBField(), ImmutableMap.of("soa_minimum_time", getConditionParameter(Integer.valueOf(0), "speed_of_answer"))));
		} else if (NUMBER_CREATE_TIMESTAMP.equals(item.getName())) {
			// Replaces the DYNAMIC!!! placeholder from makeFieldList with SQL keyed on the
			// session's CRM record.
			return dBFieldOverride(item, getSQLForNumberAddDate("session.crm_fk"));
		} else if (DNIS_FIELDNAME.equals(item.getName())) {
			// The raw PSTN DNIS column is used only when a call-type condition exists and
			// valueMeetsCondition reports that the outbound voicemail legacy id does not satisfy
			// it; with no type filter, the computed dnisSql is kept.
			WhereCondition callTypeCond = findWhereConditionByFieldName(CALL_TYPE_FIELDNAME);
			if (callTypeCond != null && !valueMeetsCondition(callTypeCond, CallType.OUTBOUND_VM.getReportingLegacyTypeId())) {
				return dBFieldOverride(item, PSTN_DNIS_DB_FIELD);
			} else {
				return item;
			}
		} else if (ANI_FIELDNAME.equals(item.getName())) {
			// Mirror of the DNIS branch, keyed on the inbound voicemail legacy id and the raw PSTN
			// ANI column.
			WhereCondition callTypeCond = findWhereConditionByFieldName(CALL_TYPE_FIELDNAME);
			if (callTypeCond != null && !valueMeetsCondition(callTypeCond, CallType.INBOUND_VM.getReportingLegacyTypeId())) {
				return dBFieldOverride(item, PSTN_ANI_DB_FIELD);
			} else {
				return item;
			}
		} else {
			return item;
		}
	}
	
	/**
	 * Turns a count column into a rate per hour over the report's time window. It requires a
	 * create_timestamp condition with Long millisecond bounds. Example: a window of 0 to 7,200,000
	 * ms gives 7200 s, and a sum of 10 yields 3600 * sum(x) / 7200, which is 5 per hour.
	 */
	protected String getPerHourField(RepFieldDefImpl item, String column) { 
		WhereCondition cond = findWhereConditionByFieldName(CREATE_TIMESTAMP_FIELDNAME);
		Long start = (Long)cond.value1;
		// Clips the end of the window to the current time, so a window reaching into the future is
		// measured only up to now.
		Long finish = Collections.min(Arrays.asList((Long)cond.value2, System.currentTimeMillis()));
		// Converts milliseconds to seconds, rounding to nearest: 1,499 ms becomes 1 and 1,500 ms
		// becomes 2.
		long duration = ((finish - start) + 500)/1000;
		String result;
		// An empty or inverted window yields the constant 0 instead of a division by zero or a
		// negative rate.
		if (duration <= 0) {
			result = "0";
		} else if (item.hasAggregate()) {
			if (item.getAggregate() == TotalRowFunction.SUM) {
				result = " (3600 * sum(" + column + ") / " + duration + ")";
			} else {
				// Only SUM is supported as an aggregate; anything else is logged and the constant
				// 1 is returned.
				log.error("Aggregate=" + item + " is not supported for field " + item.getName());
				result = "1 ";
			}
		} else {
			result = " (3600 * " + column + " / " + duration + ")";
		}
	    return result;
	}
	
	@Override
	protected boolean isFakeConditionOnlyField(String fieldName) {
		// True for criteria registered with DO_NOT_USE_IN_WHERE in the static list.
		return staticCriteriaList.doNotUseInWhere(fieldName);
	}
		
	/**
	 * Accepts either a list of legacy ids or a single Long; any other value, null or an empty list
	 * yields an empty string. Otherwise it maps each legacy id to its current CallType ids and
	 * tests the effective type (the PSTN leg's type if present, else the session's). A selection
	 * mapping to ids a and b gives IF(...) IN (a, b).
	 */
	private String getCallTypeCondition(Object values) {
		StringBuilder buf = new StringBuilder("");
        if (values != null) {
        	List<Long> oldCallTypes = new ArrayList<Long>();
            if (values instanceof ArrayList<?>) {
            	oldCallTypes = (ArrayList<Long>) values;
            } else if (values instanceof Long){
                oldCallTypes.add((Long) values);
            }
            if (oldCallTypes.size() > 0) {
        		buf.append("IF(pstn_details.cdr_call_type_fk is NULL , session.cdr_call_type_fk, pstn_details.cdr_call_type_fk) IN (");
	        	List<Long>newCallTypes = new ArrayList<Long>();
	            for (Long oldCallType : oldCallTypes) {
	            	newCallTypes.addAll(CallType.getCallTypesByLegacyTypeId(oldCallType.intValue()));
	            }
	            // When no selected legacy id maps to any type, the condition becomes true and the
	            // partly built prefix is discarded.
	            if (newCallTypes.size() == 0) return "true";
	        	
	            boolean isFirst = true;
	            for (int i = 0; i < newCallTypes.size(); ++i) {
	            	if (!isFirst) {
	            		buf.append(", ");
	            	} else {
	            		isFirst = false;
	            	}
	            	buf.append(newCallTypes.get(i));
	            }  
	            buf.append(")");            	
            }
        }		
		return buf.toString();
	}
	
	/**
	 * For id n and label L produces " when n then 'L' "; the label is placed inside quotes as is,
	 * so labels must not contain a single quote.
	 */
	private String makeCallTypeCaseCondition(long id, String value) {
		return new StringBuilder(" when ").append(id).append(" then '").append(value).append("' ").toString();
	}
	
	/**
	 * CASE over ct.id that maps each CallType id to its display label; several ids share a label,
	 * and any id not listed yields NULL because there is no ELSE. It is passed in makeFieldList
	 * together with cdr_call_type, id and ct, the alias this CASE reads.
	 */
	private String getCallTypeField() {      
		StringBuilder buf = new StringBuilder("(case ct.id ");
		buf.append(makeCallTypeCaseCondition(CallType.MANUAL.getId(), UserFormatConstants.AGENT_STRING));
		buf.append(makeCallTypeCaseCondition(CallType.OUTBOUND.getId(), UserFormatConstants.OUTBOUND_STRING));
		buf.append(makeCallTypeCaseCondition(CallType.AUTODIAL.getId(), UserFormatConstants.AUTODIAL_STRING));
		buf.append(makeCallTypeCaseCondition(CallType.PREVIEW.getId(), UserFormatConstants.OUTBOUND_PREVIEW_STRING));
		buf.append(makeCallTypeCaseCondition(CallType.INBOUND.getId(), UserFormatConstants.INBOUND_STRING));
		buf.append(makeCallTypeCaseCondition(CallType.QUEUE_CALLBACK.getId(), UserFormatConstants.QUEUE_CALLBACK_STRING));
		buf.append(makeCallTypeCaseCondition(CallType.STATION.getId(), UserFormatConstants.OUTBOUND_STRING));
		buf.append(makeCallTypeCaseCondition(CallType.FORWARD.getId(), UserFormatConstants.OUTBOUND_STRING));
		buf.append(makeCallTypeCaseCondition(CallType.THIRDPARTY_TRANSFER.getId(), UserFormatConstants.OUTBOUND_STRING));
		buf.append(makeCallTypeCaseCondition(CallType.THIRDPARTY_CONFERENCE.getId(), UserFormatConstants.OUTBOUND_STRING));
		buf.append(makeCallTypeCaseCondition(CallType.THIRDPARTY_CONSULT.getId(), UserFormatConstants.OUTBOUND_STRING));
		buf.append(makeCallTypeCaseCondition(CallType.TEST_MANUAL.getId(), UserFormatConstants.TEST_STRING));
		buf.append(makeCallTypeCaseCondition(CallType.TEST_OUTBOUND.getId(), UserFormatConstants.TEST_STRING));
		buf.append(makeCallTypeCaseCondition(CallType.TEST_PREVIEW.getId(), UserFormatConstants.TEST_STRING));
		buf.append(makeCallTypeCaseCondition(CallType.INTERNAL.getId(), UserFormatConstants.INTERNAL_STRING));
		buf.append(makeCallTypeCaseCondition(CallType.INTERNAL_SKILL.getId(), UserFormatConstants.INTERNAL_STRING));
		buf.append(makeCallTypeCaseCondition(CallType.INTERNAL_CAMPAIGN.getId(), UserFormatConstants.INTERNAL_STRING));
		buf.append(makeCallTypeCaseCondition(CallType.INTERNAL_VM.getId(), UserFormatConstants.INTERNAL_VOICEMAIL_STRING));
		buf.append(makeCallTypeCaseCondition(CallType.INBOUND_VM.getId(), UserFormatConstants.INBOUND_VOICEMAIL_STRING));
		buf.append(makeCallTypeCaseCondition(CallType.OUTBOUND_VM.getId(), UserFormatConstants.OUTBOUND_VOICEMAIL_STRING));
		buf.append(" end)");
		return buf.toString();
	}
	
	@Override
	protected String getConditionSQL(WhereCondition condition, boolean isCustom) throws SQLException {
		// Pure parameters: their values are only consumed while building field SQL.
		if (SERVICE_LEVEL_TIMEFRAME_CRITERIA.equals(condition.field) || SA_MINUMUM_TIME.equals(condition.field)) {
			return null;
        } else if (SERVICE_LEVEL_FIELDNAME.equals(condition.field)) {
			// The service-level filter is built from the same template, passing the
			// speed_of_answer name as the minimum-time criterion, and is compared as a FLAG.
			RepFieldDefImpl field = findFieldByName(SERVICE_LEVEL_FIELDNAME);
			return getSQLCondition(condition, getServiceLevelSQL(field.getDBField(), "speed_of_answer", SERVICE_LEVEL_TIMEFRAME_CRITERIA, null),
					RepFieldType.FLAG);			
        } else if (CREATE_TIMESTAMP_FIELDNAME.equals(condition.field)) {
    		// Filters on session creation time, not on the PSTN leg's create_time that the
    		// create_timestamp column selects.
    		return getTimeCriteriaConditionSQL("session.create_time", RepFieldType.DATETIME, condition);
        } else if (CALL_TYPE_FIELDNAME.equals(condition.field)) {
        	return getCallTypeCondition(condition.value1);
        } else if (DISPOSITION_FIELDNAME.equals(condition.field)) {
        	// The disposition expression gets +0 appended for this comparison only; the selected
        	// column keeps its declared expression.
        	RepFieldDefImpl noIndexField = findFieldByName(condition.field);
        	return super.getConditionSQL(condition, isCustom, dBFieldOverride(noIndexField, noIndexField.getDBField() + "+0"));
		} else if (AGENT_FIELDNAME.equals(condition.field) && (condition.type == WhereConditionType.IN || condition.type == WhereConditionType.NOT_IN)) {
			@SuppressWarnings("unchecked")
			List<Number> conditionValues = (List<Number>) condition.value1;
			boolean isNullValueSelected = false;
			StringBuilder compiledValues = new StringBuilder();
			for (final Number n : conditionValues) {
				long id = n.longValue();
				// Example: IN with [12, NULL] compiles to values 12,0, and the final SQL adds OR
				// session.disposition_user_fk IS NULL.
				if (id == RepDefConst.NULL.of(Long.class)) {
					id = 0;
					isNullValueSelected = true;
				}
				if (compiledValues.length() > 0) {
					compiledValues.append(",");
				}
				compiledValues.append(id);
			}
			if (compiledValues.length() == 0) {
				return null;
			}
			StringBuilder buf = new StringBuilder("(")
				.append(AGENT_DB_FIELD).append(" ").append(condition.type.getSqlOperator()).append(" (").append(compiledValues).append(") ");
			// Three closing parentheses close the value list, the AND group and the group opened
			// at the start.
			if (condition.type == WhereConditionType.NOT_IN) {
				buf.append("AND (session.cdr_call_type_fk!=").append(CallType.INTERNAL.getId())
					.append(" OR dest_agent_details.user_fk IS NULL OR dest_agent_details.user_fk ").append(condition.type.getSqlOperator()).append(" (").append(compiledValues).append(")))");
			} else {
				buf.append("OR (session.cdr_call_type_fk=").append(CallType.INTERNAL.getId())
					.append(" AND dest_agent_details.user_fk ").append(condition.type.getSqlOperator()).append(" (").append(compiledValues).append(")) ")
					.append("OR (session.cdr_call_type_fk=").append(CallType.STATION.getId())
					.append(" AND ").append(AGENT_DB_FIELD).append(" ").append(condition.type.getSqlOperator()).append(" (").append(compiledValues).append(")))");
			}
			// The sentinel stands for "no agent": IN also accepts a NULL disposing user, and NOT
			// IN also excludes one.
			if (isNullValueSelected) {
				return "(" + buf.toString() + (condition.type == WhereConditionType.IN ? 
						" OR " + AGENT_DB_FIELD + " IS NULL)" :
						" AND " + AGENT_DB_FIELD + " IS NOT NULL)" 
						);
			} else {
				return buf.toString();
			}
		} else if (LIST_NAME_FIELDNAME.equals(condition.field) && (condition.type == WhereConditionType.IN || condition.type == WhereConditionType.NOT_IN)) {
			StringBuilder buf = new StringBuilder("(");
			@SuppressWarnings("unchecked") List<Object> list = (List<Object>) condition.value1;
			// Each selected list becomes a membership test against that list's own table,
			// pd_list_<id>, joined by OR, or by AND for NOT IN. Each value must be numeric because
			// it becomes part of a table name.
			for (Object obj : list) {
				// Example: lists 4 and 9 with IN give crm_fk in pd_list_4 OR in pd_list_9; with
				// NOT IN the parts are joined by AND, so the number must be in none of them.
				if (buf.length() > 1) {
					buf.append(condition.type == WhereConditionType.NOT_IN ? " AND " : " OR ");
				}
				buf.append("session.crm_fk")
					.append(" ").append(condition.type.getSqlOperator()).append(" (select crm_fk from pd_list_").append(((Number)obj).longValue()).append(")");
			}
			buf.append(")");
			return buf.toString();
		} else if (isFakeConditionOnlyField(condition.field)) {
			return null;
		} else {
			// All remaining fields use the superclass SQL against their declared expression.
			return super.getConditionSQL(condition, isCustom);
		}
	}
	
	/**
	 * Order of insertion is the order of the array returned by getAllFields. Every column reads
	 * the aliases joined in getMainTableName.
	 */
	protected RepFieldDefImpl[] makeFieldList() {
		List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();

		// The PSTN leg's talk, hold, park and consult durations are summed; if any of them is NULL
		// the sum is NULL and the agent leg's sum is used instead.
		final String talkTimeSql = "COALESCE(pstn_details.talk_duration+pstn_details.hold_duration+pstn_details.park_duration+pstn_details.consult_duration, agent_details.talk_duration+agent_details.hold_duration+agent_details.park_duration+agent_details.consult_duration)";
		
		// Both expressions take the effective call type (PSTN leg, else session) and the raw PSTN
		// columns; the prefix and country columns below wrap these same expressions.
		final String aniSql = CallLogDataSource.getANIsql(context, "session.id", "coalesce(pstn_details.cdr_call_type_fk,session.cdr_call_type_fk)", PSTN_ANI_DB_FIELD);
		final String dnisSql =  CallLogDataSource.getDNISsql(context, "session.id", "coalesce(pstn_details.cdr_call_type_fk,session.cdr_call_type_fk)", PSTN_DNIS_DB_FIELD);

		// time fields
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_timestamp", "COALESCE(pstn_details.create_time, session.create_time)",
				RepFieldType.DATETIME, "TIMESTAMP", "Date and time when call has been created"));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_date", "COALESCE(pstn_details.create_time, session.create_time)",
				RepFieldType.DATE, "DATE", "Day when call has been created")); 
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_month", "COALESCE(pstn_details.create_time, session.create_time)",
				RepFieldType.MONTH_OF_YEAR, "MONTH", "Month when call has been created"));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_day_of_week", "COALESCE(pstn_details.create_time, session.create_time)",
				RepFieldType.DAY_OF_WEEK, "DAY OF WEEK", "Day of week when call has been created"));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_day_of_month", "COALESCE(pstn_details.create_time, session.create_time)",
				RepFieldType.DAY_OF_MONTH, "DAY OF MONTH", "Day of month when call has been created"));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_time", "COALESCE(pstn_details.create_time, session.create_time)",
				RepFieldType.TIME, "TIME", "Time when call has been created"));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_hour", "COALESCE(pstn_details.create_time, session.create_time)",
				RepFieldType.DATE_HOUR, "DATE AND HOUR", "Hour aligned timestamp when call has been created"));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_half_hour", "COALESCE(pstn_details.create_time, session.create_time)",
				RepFieldType.DATE_HALF_HOUR, "HALF HOUR", "Half hour aligned timestamp when call has been created"));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_quarter_hour", "COALESCE(pstn_details.create_time, session.create_time)",
				RepFieldType.DATE_QUARTER_HOUR, "QUARTER HOUR", "Quarter hour aligned timestamp when call has been created"));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_hour_of_day", "COALESCE(pstn_details.create_time, session.create_time)",
				RepFieldType.HOUR_OF_DAY, "HOUR OF DAY", "Hour of day when call has been created"));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_hour_of_day00", "COALESCE(pstn_details.create_time, session.create_time)",
				RepFieldType.HOUR, "HOUR", "Hour when call has been created"));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_year", "COALESCE(pstn_details.create_time, session.create_time)",
				RepFieldType.YEAR, "YEAR", "Year when call has been created"));

		// calls fields
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, CALLS_FIELDNAME, "IF(session.cdr_call_type_fk is not null,1,null)",
				RepFieldType.RECORD_COUNTER, "CALLS").setTotalRowFunction(TotalRowFunction.SUM));
		// Stores the effective call type id; the CASE from getCallTypeField supplies the label
		// through the ct lookup.
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, CALL_TYPE_FIELDNAME,
				"IF(pstn_details.cdr_call_type_fk is NULL , session.cdr_call_type_fk, pstn_details.cdr_call_type_fk)",
				RepFieldType.CALLTYPE_7X, "CALL TYPE",
				"cdr_call_type", getCallTypeField(), "id", "ct"));
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, ANI_FIELDNAME, aniSql, RepFieldType.PHONE_NUMBER, 
				"ANI"));
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "ani_cc",
				CallLogDataSource.phoneCountryCode(aniSql),
				RepFieldType.PHONE_PREFIX, "ANI COUNTRY CODE").setCustomFilterDescription("Country Code for ANI"));
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "ani_ac",
				CallLogDataSource.phoneAreaCode(aniSql),
				RepFieldType.PHONE_PREFIX, "ANI AREA CODE").setCustomFilterDescription("Area Code for ANI"));
		
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, DNIS_FIELDNAME, dnisSql, RepFieldType.PHONE_NUMBER, "DNIS"));
		// Only for all-digit DNIS. If it begins with 011, the next 1, 2 or 3 digits are tried as
		// country codes and the smallest matching country_code.id is taken; otherwise the result
		// is '1'. Example: 01144... tries 4, 44 and 441.
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "dnis_cc",
				String.format("if(%1$s REGEXP '^[0-9]+$',if(left(%1$s,3)='011',  "
						+ "(select min(country_code.id) from country_code where country_code.id in (right(left(%1$s,4),1),right(left(%1$s,5),2),right(left(%1$s,6),3)))  ,'1'),NULL)", dnisSql),
				RepFieldType.PHONE_PREFIX, "DNIS COUNTRY CODE").setCustomFilterDescription("Country Code for DNIS"));
		// For 011 numbers, finds intl_bill_rate rows whose country code and city code joined equal
		// the digits after 011 of the same length, takes the largest city code, and turns an empty
		// one into NULL; other all-digit numbers use their first three digits. Example: country 44
		// and city 20 give 4420, matching 0114420... .
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "dnis_ac",
				String.format("if(%1$s REGEXP '^[0-9]+$',if(left(%1$s,3)='011',  nullif(("
						+ " select max(intl_bill_rate.citycode) " +
						" from intl_bill_rate where " +
								" concat(countrycode_fk,coalesce(citycode,'')) = " +
								" right(  left(%1$s,3+char_length(concat(countrycode_fk,coalesce(citycode,'')))))," +
								"  char_length(concat(countrycode_fk,coalesce(citycode,''))))" +
					"),'')  ," +
					"left(%1$s,3)),NULL)", dnisSql),
				RepFieldType.PHONE_PREFIX, "DNIS AREA CODE").setCustomFilterDescription("Area Code for DNIS"));
		
		// For the listed dialed-out call types the country is taken from the DNIS; for all others
		// it is taken from the ANI. ReportUtil.format fills %(dnis) and %(ani) from the map.
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "country",
				"if (session.cdr_call_type_fk IN ("+mergeValuesWithSeparator(",", false, CallType.OUTBOUND.getId(), CallType.PREVIEW.getId(), CallType.OUTBOUND_VM.getId(),
						CallType.AUTODIAL.getId(), CallType.MANUAL.getId(), CallType.QUEUE_CALLBACK.getId())+")," 
				+ ReportUtil.format(CallLogDataSource.phoneCountry("%(dnis)") + "," + CallLogDataSource.phoneCountry("%(ani)") + ")",
						ImmutableMap.of("dnis", dnisSql, "ani", aniSql)), 
				RepFieldType.STRING, "COUNTRY"));
		
		// The disposition is shown when the PSTN participant is initial and its leg is not a queue
		// callback, when there is no PSTN participant, or when the leg type is preview or station;
		// on any other leg it is NULL.
		String dispositionSql = new StringBuilder("if((pstn_part.is_initial=1 AND coalesce(")
			.append("pstn_details.cdr_call_type_fk").append(",0) != ").append(CallType.QUEUE_CALLBACK.getId())
			.append(") OR ").append("pstn_part.id").append(" is NULL OR coalesce(").append("pstn_details.cdr_call_type_fk").append(",0) IN (")
			.append(mergeValuesWithSeparator(",", false, CallType.PREVIEW.getId(), CallType.STATION.getId())).append("), ")
			.append("session.disposition_fk").append(", NULL)").toString();

		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, DISPOSITION_FIELDNAME, dispositionSql,
				RepFieldType.DISPOSITION, "DISPOSITION", "Call disposition", "pd_disposition", "name", "id", "d"));

		// Per recording, joins id, local creation time and length with commas, and recordings with
		// semicolons; an empty result becomes NULL. Creation is stored in milliseconds, hence div
		// 1000, and is converted from the system zone to the context's zone, which is read when
		// the fields are built.
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "recordings", "(select nullif(group_concat(concat_ws(',', r.id, "
		+ "time(convert_tz(from_unixtime(r.created div 1000), 'System', '" + context.getCalendar().getTimeZone().getID() + 
		"')), r.length) separator ';'), '') from " + context.getRecordingsTableName() + " r where r.session_fk="
				+ "session.id" + ")",
		RepFieldType.RECORDING, "RECORDINGS"));
		
		// Campaign from the PSTN participant, falling back to the agent participant.
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, CAMPAIGN_FIELDNAME, "COALESCE(pstn_part.campaign_fk, agent_part.campaign_fk)",
				RepFieldType.CAMPAIGN, "CAMPAIGN", "pd_campaign", "name", "id", "campaign"));
		
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, SKILL_FIELDNAME, "session.user_group_fk", RepFieldType.SKILL, "SKILL", "user_group", "name", "id", "ug"));

		// NULL, which drops the call from the metric, unless queue time exceeds the minimum or
		// there was talk time. Otherwise 1 when the rounded-up queue time is within the threshold
		// and talk time is positive, else 0. Example with minimum 5 and threshold 20: queue 12 and
		// talk 30 give 1; queue 3 and no talk give NULL; queue 30 and no talk give 0.
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, SERVICE_LEVEL_FIELDNAME,new StringBuilder()
			.append("IF(")
			.append("pstn_details.queue_duration").append(" > ${soa_minimum_time} OR ")
			.append(talkTimeSql).append(">0,IF(")
			.append(roundUpSeconds("pstn_details.queue_duration")).append("<=${sl_threshold} AND ")
			.append(talkTimeSql).append(">0,1,0),NULL)")
			.toString(),
			RepFieldType.FLAG, "SERVICE LEVEL", "Calls matched service level").setTotalRowFunction(TotalRowFunction.PERCENT_GROUP)
			.setAllowedAggregates(new TotalRowFunction[]{TotalRowFunction.COUNT, TotalRowFunction.PERCENT_COUNT}));

		// Rounded queue time, only when an agent participant was joined; otherwise NULL.
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "speed_of_answer",
				"IF (agent_part.id IS NOT NULL," +
				RepFieldDefImpl.getRoundedTimeStamp("pstn_details.queue_duration") + ",NULL)",
				RepFieldType.DURATION, "SPEED OF ANSWER").setAllowedActions(FieldAction.SEL_ORDER_CONDITION));
		
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "call_session_id", "session.session_guid", RepFieldType.STRING, "SESSION ID", "Session guid").setAllowedActions(FieldAction.SEL_ORDER_CONDITION));
		
		// 1 for any non-negative disposition id or one of the listed negative ids, else 0; summing
		// gives the contacted count.
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, CONTACTED_FIELDNAME,
				"IF(session.disposition_fk >=0 OR session.disposition_fk in ("+mergeValuesWithSeparator(",", false, -17, -23, -9, -9, -33)+")," +
					"1,0)", RepFieldType.FLAG, "CONTACTED").setTotalRowFunction(TotalRowFunction.SUM));
		
		//CRM Session 
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "crmsession_comments", "session.id",
				RepFieldType.STRING, "COMMENTS", "CRM Session comments for the call", this.context.getSessionCommentsTableName(),"nullif(comments_session.comments_text,'')", "session_fk", "comments_session")
				.setAllowedActions(EnumSet.of(FieldAction.SELECT)));
		
		// statistics fields
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "duration",
				"COALESCE( "
				+ "pstn_details.bill_end_time" + "-" + "pstn_details.bill_start_time" + "+499,"
				+ "IF ( "
				+ "session.cdr_call_type_fk"
				+ " in ("+mergeValuesWithSeparator(",", false, CallType.INTERNAL.getId(),CallType.INBOUND_VM.getId(), CallType.INTERNAL_VM.getId(), CallType.OUTBOUND_VM.getId())+"), " + 
				"agent_details.end_time" + "-" + "agent_details.start_time" + ", " +
				"NULL))", RepFieldType.DURATION, "DURATION", "Call duration").setTotalRowFunction(TotalRowFunction.SUM));
		
		// Derives billed time from cost: amount / rate gives minutes, times 60 and rounded gives
		// seconds, times 1000 gives ms. Example: 0.5 at 0.1 gives 300000; a rate of 0 or below
		// gives 0.
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "bill_time", "IF("
				+ "pstn_details.minute_rate>0,ROUND(pstn_details.amount/pstn_details.minute_rate*60)*1000,0)",
				RepFieldType.DURATION, "BILL TIME (ROUNDED)").setTotalRowFunction(TotalRowFunction.SUM));
		
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "talk_time", talkTimeSql, RepFieldType.DURATION, "TALK TIME", "Talk duration").setTotalRowFunction(TotalRowFunction.SUM));
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "minute_rate", "pstn_details.minute_rate", RepFieldType.DOUBLE, "RATE", "Minute rate"));
		// IVR charges for the session are added only on the initial PSTN participant, so they
		// count once per session; a NULL PSTN amount makes the whole sum NULL.
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "amount", "pstn_details.amount + if(" +
				"pstn_part.is_initial=1, "+
				"   (select coalesce(sum(ivrs.amount), 0) from " + this.context.getCDRIVRTableName() + " ivrs " +
				"    where ivrs.session_fk = pstn_part.session_fk), 0)", RepFieldType.DOUBLE, "COST").setTotalRowFunction(TotalRowFunction.SUM));
		
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "queue_time", "pstn_details.queue_duration", RepFieldType.DURATION, "QUEUE WAIT TIME").setTotalRowFunction(TotalRowFunction.SUM));
		
		// Preview calls only: the agent leg's span minus its activity durations, floored at 0,
		// with NULL treated as 0; other types get NULL.
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "preview_time", "IF(session.cdr_call_type_fk=" + CallType.PREVIEW.getId() +
				",coalesce(greatest((agent_details.end_time-agent_details.start_time)" + 
				" -(agent_details.talk_duration"
				+ "+agent_details.hold_duration"
				+ "+agent_details.consult_duration"
				+ "+agent_details.conference_duration"
				+ "+agent_details.acw_duration"
				+ "+agent_details.park_duration"
				+ "),0),0),NULL)", RepFieldType.DURATION, "PREVIEW TIME").setTotalRowFunction(TotalRowFunction.SUM));
		
		// Third-party talk time counts when the PSTN flag bit is set or the leg is a third-party
		// conference, consult or transfer; otherwise 0.
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "transfer_time", "if(   (pstn_part.flags"
				+ " & " + 524288 + ") != 0 OR " +
				"pstn_details.cdr_call_type_fk" + " in (" + CallType.THIRDPARTY_CONFERENCE.getId() + "," + CallType.THIRDPARTY_CONSULT.getId() + "," + CallType.THIRDPARTY_TRANSFER.getId() + ")," +
				"pstn_details.third_party_talk_duration" + ",0)", RepFieldType.DURATION,
				"3RD PARTY TALK TIME", "Time that third parties remain talking after agent transferred the call or left a conference").setTotalRowFunction(TotalRowFunction.SUM));
		
		// Manual calls only: time from leg creation to the end of after-call work, floored at 0.
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "manual_time", "IF(session.cdr_call_type_fk=" + CallType.MANUAL.getId() + ","
				+ "greatest(pstn_details.acw_end_time-pstn_details.create_time,0),0)", RepFieldType.DURATION,
				"MANUAL TIME").setTotalRowFunction(TotalRowFunction.SUM));
		
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "hold_time",
                "COALESCE(pstn_details.hold_duration, agent_details.hold_duration)", RepFieldType.DURATION, "HOLD TIME", "Call hold time").setTotalRowFunction(TotalRowFunction.SUM));
		
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "wrap_time",
				"COALESCE(pstn_details.acw_duration, agent_details.acw_duration)", RepFieldType.DURATION, "WRAP TIME", "After Call Work duration, in seconds").setTotalRowFunction(TotalRowFunction.SUM));
		
		// The PSTN sum includes after-call work; without a PSTN leg the agent leg's full span is
		// used. createNullIfLE0Sql wraps it below.
		String handleTimeSQL = "COALESCE(pstn_details.talk_duration+" +
				"pstn_details.hold_duration+" +
				"pstn_details.park_duration+" +
				"pstn_details.consult_duration+" +
				"pstn_details.acw_duration," +
				"agent_details.end_time-agent_details.start_time)";
		
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, "session_time", createNullIfLE0Sql(handleTimeSQL),
				RepFieldType.DURATION, "HANDLE TIME", "Call Handle Time including ACW and holds time").setTotalRowFunction(TotalRowFunction.SUM));
		
		// ${soa_minimum_time} is filled by getRepFieldDef; for inbound calls the AND expression
		// itself serves as the flag.
		list.add(new RepFieldDefImpl(RepFieldGroup.CALLS_STATISTICS, CALL_IS_DROPPED,
				// An inbound call is dropped when no agent dispositioned it, it was queued longer than the SA minimum time
				// and nobody talked to the caller.
				// Any other call is dropped when its disposition is explicitly set to dropped.
				"IF(session.cdr_call_type_fk = " + CallType.INBOUND.getId() + "," +
					"(" + AGENT_DB_FIELD + "=0 AND pstn_details.queue_duration > ${soa_minimum_time} AND " + talkTimeSql + "=0),"  +
					"IF(session.disposition_fk=" + -5 + ",1,0))",
				RepFieldType.FLAG, "DROPPED", "Dropped").setTotalRowFunction(TotalRowFunction.SUM));		
		
		// The agent columns share the disposing-user key and the u alias, and differ only in the
		// user_cust column shown.
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, AGENT_FIELDNAME, AGENT_DB_FIELD, RepFieldType.AGENT, "AGENT", "user_cust", "name", "id", "u"));
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_email", AGENT_DB_FIELD, RepFieldType.EMAIL, "AGENT EMAIL", "user_cust", "email", "id", "u"));
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_extension", AGENT_DB_FIELD, RepFieldType.STRING, "AGENT EXTENSION", "user_cust", "extension", "id", "u"));
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_full_name", AGENT_DB_FIELD, RepFieldType.STRING, "AGENT NAME", "Agent full name", "user_cust", "nullif(u.full_name,'')", "id", "u"));

		// Destination agent columns use alias u2 so both user lookups can coexist; they are filled
		// only for internal calls, as set by the dest_agent_part join.
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "dest_agent", "dest_agent_details.user_fk", RepFieldType.AGENT, "DEST AGENT", "user_cust", "name", "id", "u2"));
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "dest_agent_email", "dest_agent_details.user_fk", RepFieldType.STRING, "DEST AGENT EMAIL", "Destination Agent e-mail", "user_cust", "email", "id", "u2"));
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "dest_agent_extension", "dest_agent_details.user_fk", RepFieldType.STRING, "DEST AGENT EXTENSION", "Destination Agent extension", "user_cust", "extension", "id", "u2"));
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "dest_agent_full_name", "dest_agent_details.user_fk", RepFieldType.STRING, "DEST AGENT NAME", "Destination Agent full name", "user_cust", "nullif(u2.full_name, '')", "id", "u2"));
		
		// DYNAMIC!!! is never run; getRepFieldDef always replaces it.
		list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, NUMBER_CREATE_TIMESTAMP, "DYNAMIC!!!", RepFieldType.DATETIME, "CONTACT CREATE TIMESTAMP", "Date and time when number has been added to a list"));

		// Per IVR participant, module names in id order joined by colons; participants in id order
		// joined by semicolons. Select-only, with word wrap.
		list.add(new RepFieldDefImpl(RepFieldGroup.IVR, "ivr_flow",
				CallLogDataSource.getIVRDetailsSQL("group_concat(" +

						"(select group_concat( m.name order by m.id separator ':') from " + this.context.getCDRIVRModuleTableName() + " m " +
						"join " + this.context.getCDRIVRBranchTableName() + " b ON b.id=m.cdr_ivr_branch_fk where b.participant_fk=ivr_details.participant_fk) " +
										
						"order by ivr_part.id separator ';')", this.context),
						RepFieldType.STRING, "IVR FLOW").setAllowedActions(EnumSet.of(FieldAction.SELECT)).allowWordWrap(true));
		
		return list.toArray(new RepFieldDefImpl[0]);
	}

	/**
	 * Returns the shared static list itself, without the context values that getAvailableCriteria
	 * fills in.
	 */
	static ArrayList<ReportCriteria> getDefCriteriaList() {
		return staticCriteriaList;
	}

	@Override
	public String getTimestampFieldName() {
		return CREATE_TIMESTAMP_FIELDNAME;
	}
}
