/*
 * Builds an agent-state report over the audit table, where each row is a state running from ts to
 * end_ts. Each state is clipped to the requested time range; when the report groups by a time
 * unit, each state is also split into one row per bucket by joining a table of offsets. prepare
 * captures the current time, widens the event-type filter when reason-code criteria are set, picks
 * the smallest grouped time unit as the bucket step, and rebuilds the field definitions for that
 * step before handing over to the parent. getMainTableName, getHardcodedConditionsSQL and the
 * field SQL then share the same clipped start/end expressions over the aliases t, h and tr. The
 * criteria list is static and shared by all instances.
 */
package com.syratec.inf.report.server;

import com.syratec.inf.ejb.Release;
import com.syratec.inf.report.interfaces.CriteriaType;
import com.syratec.inf.report.interfaces.DataSourceGroup;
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
import com.syratec.inf.report.interfaces.WhereConditionType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.jboss.logging.Logger;

public class WrappedAgentAuditDataSource extends SimpleQueryReportDataSource {
	private static final Logger log = Logger.getLogger(WrappedAgentAuditDataSource.class);

	/**
	 * These names key the field definitions, the criteria and the condition handling alike, so
	 * renaming one changes what getConditionSQL, prepare and the criteria list match on.
	 */
	static final String AGENT_FIELDNAME = "agent";
	static final String LOGIN_DURATION_FIELDNAME = "login_duration";
	static final String WAITING_DURATION_FIELDNAME = "waiting_duration";
	static final String NOT_READY_DURATION_FIELDNAME = "not_ready_duration";
	
	/**
	 * The timestamp field is both the time-period criterion and the field whose condition
	 * setupTimeRange reads to fill the range.
	 */
	static final String TIMESTAMP_FIELDNAME = "event_timestamp";
	static final String EVENT_TIME_FIELDNAME = "event_time";
	static final String EVENT_TYPE_FIELDNAME = "event_type";
	static final String BREAK_REASON_CODE_FIELDNAME = "break_reason_code";
	static final String LOGOUT_REASON_CODE_FIELDNAME = "logout_reason_code";
	
	/**
	 * Bucket length in milliseconds, chosen from the grouped fields in prepare; 0 means no
	 * bucketing and no interval join.
	 */
	private long minTimeGroupByPeriod;
	/**
	 * SQL literals for the start and end columns of the one-row derived table tr, filled by
	 * setupTimeRange.
	 */
	private String startInterval; 
	private String endInterval;
	/**
	 * Epoch milliseconds taken once per prepare, so open states and the range end are cut at the
	 * same instant in every expression.
	 */
	private long now;
	
    @Override
	public Release getRelease(){
		return Release.R74;
	}

    @Override
	public String getStartTimeStampQuery(){
    	// The query returns a single value; on an empty table min() yields NULL.
    	return "select min(ts) from "+context.getAuditTableName();
    }
	
	/**
	 * Builds the JOIN to an offsets table h that repeats each state row once per bucket it may
	 * touch. Only the four listed bucket lengths add a join; 0 or any other step returns an empty
	 * string and each state stays one row.
	 */
	private static String getIntervalTableSQL(long step, long now){
		if(step == 0){
			return "";
		}
		StringBuilder buf = new StringBuilder(1000);
		String intervalTableName;
		boolean isDay = false;
		
		// Days keep a day count in h.n because wrapTimeStamp adds it as calendar days, while the
		// shorter steps add h.n directly as milliseconds.
		if(step == 86400000){
			isDay = true;
			intervalTableName = "time_intervals_day";
		}else if(step == 3600000){
			isDay = false;
			intervalTableName = "time_intervals_hour";
		}else if(step == 1800000){
			isDay = false;
			intervalTableName = "time_intervals_half_hour";
		}else if(step == 900000){
			isDay = false;
			intervalTableName = "time_intervals_quarter_hour";
		}else{
			return "";
		}
		buf.append(" JOIN "+intervalTableName+" h ");
		buf.append(" ON ( ");
		if(isDay){
			// Allows offsets up to the whole days spanned plus one, so a state that crosses
			// midnight reaches its last day. For example, a 36-hour state gives (129600000 div
			// 86400000) + 1 = 2. Open states are measured to now.
			buf.append("h.n <= (COALESCE( t.end_ts, "+now+" ) - t.ts) div (3600000 * 24) + 1");
		}
		else{
			// In SQL, div and * bind tighter than -, so h.n is compared with the span from the
			// hour-floored t.ts to the state end, or to now. The floor is one hour for every
			// sub-day step.
			buf.append("h.n < COALESCE( t.end_ts, "+now+" ) - t.ts div 3600000 * 3600000");
		}
		buf.append(") ");

		return buf.toString();
	}
	
	/**
	 * Returns the shortest time unit among the grouped fields in milliseconds, or 0 when none is a
	 * time bucket. For example, grouping by a DATE field and a DATE_HOUR field gives 3600000. A
	 * field that fails to resolve is logged and skipped rather than failing the report.
	 */
	protected long getMinTimeGroupByInterval(ArrayList<String> groupByFields){
		long minTimeGroupByPeriod = 0;
		for(String groupFieldName : groupByFields){
			try {
				RepFieldDefImpl field = findFieldByName(groupFieldName);
				switch(field.getType()) {	        		
				case DATE_QUARTER_HOUR:
					// 0 means nothing is set yet, so the first time field always sets the step;
					// later ones can only shrink it.
					if(minTimeGroupByPeriod == 0 || minTimeGroupByPeriod > 900000){
						minTimeGroupByPeriod = 900000;
					}
		            break;
				case DATE_HALF_HOUR:
					if(minTimeGroupByPeriod == 0 || minTimeGroupByPeriod > 1800000){
						minTimeGroupByPeriod = 1800000;
					}
		            break;
					// Week and month groupings also use the one-day step; no longer bucket exists.
					case DATE:
					case DAY_OF_WEEK:
					case DAY_OF_MONTH:
					case WEEK:
					case MONTH_OF_YEAR:
					    if(minTimeGroupByPeriod == 0 || minTimeGroupByPeriod > 86400000){
						    minTimeGroupByPeriod = 86400000;
					    }
		            break;
					case DATE_HOUR:
					case HOUR:
					case HOUR_OF_DAY:
					    if(minTimeGroupByPeriod == 0 || minTimeGroupByPeriod > 3600000){
						    minTimeGroupByPeriod = 3600000;
					    }
		            break;
					default:
		            break;
	            }
			} catch (Exception e) {
				log.error("Exception "+e);
			}
		}
		return minTimeGroupByPeriod;
	}
	
	/**
	 * Fills startInterval and endInterval from the timestamp condition, falls back to the widest
	 * range, and never lets the end pass now. For example, a range ending tomorrow is cut to now,
	 * so open states are not counted into the future. Without such a condition, the fields keep
	 * whatever they already hold.
	 */
	private void setupTimeRange(){
		WhereCondition timeCond = findWhereConditionByFieldName(TIMESTAMP_FIELDNAME);
		if(timeCond != null) {
			startInterval =timeCond.getValue1SQL();
			// value2 is cast to Long, so the condition must carry a Long end value, which passes
			// through getEndTimeStamp first.
			endInterval = String.valueOf(getEndTimeStamp((Long)timeCond.value2));
		}
		if(startInterval == null) {
			startInterval = "0";
		}
		if(endInterval == null) {
			endInterval = "999999999999999";
		}
		// endInterval is parsed back as a number here, so both the defaults and the condition's
		// value must be plain numeric literals.
		if(Long.valueOf(endInterval).longValue() > now){
		    endInterval = String.valueOf(now);
		}
	}

    @Override
	public String getMainTableName(){
    	setupTimeRange();
    	StringBuilder result = new StringBuilder(context.getAuditTableName()).append(" t ");
    	result.append(getIntervalTableSQL(minTimeGroupByPeriod, now));
   		result.append(" JOIN ( SELECT "+startInterval+" start, " + endInterval+" end ) as tr ");
		return result.toString();
	}
	
	/**
	 * Starts with definitions built for step 0, so the published definition holds unbucketed SQL;
	 * prepare replaces them on each run.
	 */
	public WrappedAgentAuditDataSource(ReportContext context){
		this.context = context;

		String timeZone = context.getTimeZone().getID();

		ArrayList<RepFieldDefImpl> list = makeFieldList(0, timeZone);

		this.fieldDefs	= list.toArray(new RepFieldDefImpl[0]);

	}
	
	/**
	 * A throwaway instance is built only to read its definition.
	 */
	public static RepDataSourceDefImpl getReportDataSourceDef(ReportContext context){
		WrappedAgentAuditDataSource ds = new WrappedAgentAuditDataSource(context);
		return ds.getDef();
	}

    @Override
	public String getName() {
		return NAME;
	}
    
    @Override
	public String getDisplay() {
		return "Agent Statistics";
	}

    @Override
	public String getDescription() {
		return "Agent login/logout, on break/off break and voicemail status events";
	}
	
    @Override
	public DataSourceGroup[] getGroups(){
		return new DataSourceGroup[]{DataSourceGroup.AGENT};
	}
	
    @Override
	public RepFieldDef[] getAllFields() {
		// Returns a copy of the array, so callers cannot swap entries in fieldDefs; the definition
		// objects themselves are shared.
		return fieldDefs.clone();        	
	}

	public static final String NAME = "agent_audit_hourly";
	
    @Override
	public String getItemName(){
		return "event(s)";
	}
	
	/**
	 * Returns a new list in input order and leaves the argument unchanged; an empty input gives an
	 * empty list.
	 */
	public ArrayList<ReportCriteria> getAvailableCriteria(List<ReportCriteria> criteriaToFilter){
		ArrayList<ReportCriteria> result = new ArrayList<ReportCriteria>(criteriaToFilter.size());

		for(ReportCriteria criteria : criteriaToFilter) {
			String criteriaFieldName = criteria.getFieldName();
			// reason code criteria are offered only when reason codes are enabled
			if(BREAK_REASON_CODE_FIELDNAME.equals(criteriaFieldName) ||
			   LOGOUT_REASON_CODE_FIELDNAME.equals(criteriaFieldName))
			{
				if(!context.isReasonCodesEnabled())
				{
					continue;
				}
			}
			result.add(criteria);
		}

		return result;
	}

    @Override
    public ArrayList<ReportCriteria> getAvailableCriteria(){
    	return getAvailableCriteria(staticCriteriaList);
    }
	
    @Override
	protected String getHardcodedConditionsSQL(){
		String timeZone = context.getTimeZone().getID();
		long step = getMinTimeGroupByInterval(groupByFields);
		String START_TS_SQL = getStartTsSQL(step, timeZone);
		String END_TS_SQL = getEndTsSQL(step, timeZone);
		StringBuilder sql = new StringBuilder();

		sql.append(" ( t.event_category = ").append(2).append(" AND ").append(START_TS_SQL);
		// Without buckets, <= keeps zero-length rows: a type 2 event with no end_ts ends at its
		// own ts, so its start equals its end when ts is in range. With buckets, < drops join
		// offsets lying wholly outside the state.
		if(step == 0){
			sql.append(" <= ");
		}
		else{
			sql.append(" < ");
		}
		sql.append(END_TS_SQL);
		sql.append(" AND t.event_type in ( ").append(1).append(",").append(2);
		sql.append(",").append(19).append(",").append(20);
		sql.append(",").append(21).append(",").append(23);
		sql.append(",").append(22).append(",").append(15);
		sql.append(",").append(11).append(",").append(4);
		sql.append(",").append(3).append(",").append(10);
		sql.append(",").append(9).append(",").append(8);
		sql.append(",").append(12).append(",").append(16).append("))");
		
		return sql.toString();
    }

    @Override
	protected String getAdditionalSortForField(String field, ArrayList<String> orderByFields, ArrayList<SQLSelFieldInfo> selFields, boolean desc){
    	StringBuilder buf = new StringBuilder();
		if((EVENT_TIME_FIELDNAME.equals(field)) && !orderByFields.contains(EVENT_TYPE_FIELDNAME)){
			for(SQLSelFieldInfo f : selFields){
				if(!EVENT_TYPE_FIELDNAME.equals(f.name)){
					continue;
				}
				buf.append(", et.idx");
				if(desc){
			       buf.append(" DESC ");
				}
				break;
			}
		}
		return buf.toString();
    }
	
	/**
	 * Gives the bucket start (isEnd false) or bucket end (isEnd true) for offset h.n in epoch
	 * milliseconds. For example, with step 3600000, t.ts 7201000 and h.n 0, the start is (7201000
	 * div 3600000)*3600000 = 7200000 and the end is 7200000+3600000 = 10800000.
	 */
	private static String wrapTimeStamp(long step, boolean isEnd, String timeZone){
		if(step == 86400000){ //special handling for days
			String offset = isEnd?"h.n + 1":"h.n";
			// Days are cut at midnight in the report time zone, not at multiples of the step. The
			// ts becomes a local date, is shifted by h.n days (one more for the end), and is
			// converted back to system-time milliseconds, so 23- or 25-hour days come out right.
			String tsDayStart = "date( convert_tz(from_unixtime(t.ts/1000),'SYSTEM','"+timeZone+"'))";
			String tsDayAdded = "date_add(" + tsDayStart + ", INTERVAL " + offset + " DAY )";
			return "(unix_timestamp(convert_tz("+tsDayAdded+", '"+timeZone+"', 'SYSTEM'))*1000)"; 
		}
		String offset = isEnd?"h.n + "+step:"h.n";
		return "((t.ts div "+step+") * "+step+"+"+offset+")";
	}
	
	/**
	 * Clipped start: the latest of the bucket start, the state start and the range start.
	 */
	private static String getStartTsSQL(long step, String timeZone){
		if(step == 0){
			return "greatest(t.ts, tr.start)";
		}
		return "greatest("+wrapTimeStamp(step, false, timeZone)+", t.ts, tr.start)";
	}
	
	/**
	 * Clipped end: the earliest of the bucket end, the state end and the range end. A state with
	 * no end_ts runs to tr.end, except a type 2 event, which ends at its own ts.
	 */
	private static String getEndTsSQL(long step, String timeZone){
		if(step == 0){
			return "least(COALESCE(t.end_ts, IF( t.event_type="+2+", t.ts, tr.end)), tr.end)";
		}
		return "least("+wrapTimeStamp(step, true, timeZone)+", COALESCE(t.end_ts, IF(t.event_type="+2+",t.ts, tr.end)), tr.end)";
	}
	
	private static String getStateDurationSQL(long step, long stateId, String timeZone){
		return getStateDurationSQL(step, EVENT_TYPE_FIELDNAME+"="+stateId, timeZone);
	}
	/**
	 * Gives the clipped length rounded to whole seconds but kept in milliseconds, or NULL when the
	 * row fails the condition, so SUM skips it. For example, 1499 ms gives (1499+500) div 1000 *
	 * 1000 = 1000, and 1500 ms gives 2000.
	 */
	private static String getStateDurationSQL(long step, String condition, String timeZone){
		return "IF("+condition+",((" + getEndTsSQL(step, timeZone) + " - " + getStartTsSQL(step, timeZone) + ") + 500) div 1000 * 1000,NULL)"; 
	}

	
	/**
	 * Time and duration fields embed the clipped start/end SQL for the given step, so this list
	 * must be rebuilt whenever the step changes; step 0 gives the unbucketed form.
	 */
	protected static ArrayList<RepFieldDefImpl> makeFieldList(long step, String timeZone){
		String START_TS_SQL = getStartTsSQL(step, timeZone);
		String END_TS_SQL = getEndTsSQL(step, timeZone);
		ArrayList<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, AGENT_FIELDNAME, "t." + "object_id",
				RepFieldType.AGENT, "AGENT", "user_cust", "name", "id", "u").setBaseGroupingFieldName(AGENT_FIELDNAME));
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_email", "t." + "object_id",
				RepFieldType.EMAIL, "AGENT EMAIL", "user_cust", "email", "id", "u").setBaseGroupingFieldName(AGENT_FIELDNAME));
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_extension", "t." + "object_id",
				RepFieldType.STRING, "AGENT EXTENSION", "user_cust", "extension", "id", "u").setBaseGroupingFieldName(AGENT_FIELDNAME));
		list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_full_name", "t." + "object_id",
				RepFieldType.STRING, "AGENT NAME", "Agent full name", "user_cust", "IF(char_length(u.full_name)>0,u.full_name,NULL)", "id", "u").setBaseGroupingFieldName(AGENT_FIELDNAME));

		// Every time field uses the clipped start, so with buckets a row is placed in its bucket
		// rather than at the state's own ts.
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "event_day", START_TS_SQL, RepFieldType.DATE,
				"DATE", "Day when event has occured"));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, EVENT_TIME_FIELDNAME, START_TS_SQL, RepFieldType.TIME, 
				"TIME", "Time when event has occured"));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "event_hour", START_TS_SQL, RepFieldType.DATE_HOUR,
				"DATE AND HOUR", "Date and hour when event has occured").allowWordWrap(false));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "event_hour_of_day", START_TS_SQL, RepFieldType.HOUR_OF_DAY,
				"HOUR OF DAY", "Hour of day when event has occured"));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "event_hour_of_day00", START_TS_SQL, RepFieldType.HOUR,
				"HOUR", "Hour when event has occured"));
		list.add(new RepFieldDefImpl(RepFieldGroup.TIME, TIMESTAMP_FIELDNAME, START_TS_SQL,
				RepFieldType.DATETIME, "TIMESTAMP", "Date and time when event has occured").allowWordWrap(false));

		// With buckets a state yields several rows, so it is counted only on its first bucket
		// inside the range (the one whose start is the later of the state ts and the range start).
		list.add(new RepFieldDefImpl(RepFieldGroup.STATE, "record_counter", step == 0 ? "IF(t.event_type is null, null, 1)" : "IF( " + START_TS_SQL + " = greatest(t.ts, tr.start), 1, null)",
				RepFieldType.RECORD_COUNTER, "STATE COUNTER", "Counter for the STATEs").setTotalRowFunction(TotalRowFunction.SUM));

		// Joins the event-type lookup under alias et, which getAdditionalSortForField sorts on.
		list.add(new RepFieldDefImpl(RepFieldGroup.STATE, EVENT_TYPE_FIELDNAME, "t." + EVENT_TYPE_FIELDNAME,
				RepFieldType.AUDIT_EVENT_TYPE_7X, "STATE", EVENT_TYPE_FIELDNAME, "name", "id", "et").allowWordWrap(false));
		
		// Only types 2 and 15 read a reason code from object2_id; a missing value reads as 0, and
		// all other types get NULL.
		list.add(new RepFieldDefImpl(RepFieldGroup.STATE, "reason_code",
				"IF (t.event_type IN ( "+2+", "+15+" ), COALESCE( t.object2_id, 0), NULL) ",
				RepFieldType.REASON, "REASON CODE", "Not Ready/Logout reason code", "reason_code", "name", "id", "rc"));

		// Clamped at 0, so a row whose clipped end falls before its clipped start adds nothing
		// negative to the total.
		list.add(new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS, "duration", "greatest(" + END_TS_SQL + " - " + START_TS_SQL + ",0)", RepFieldType.DURATION, "STATE DURATION", "State duration, in seconds").setTotalRowFunction(TotalRowFunction.SUM));
		list.add(new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS, NOT_READY_DURATION_FIELDNAME, getStateDurationSQL(step, 15L, timeZone), RepFieldType.DURATION, "NOT READY DURATION", "Not Ready state duration").setTotalRowFunction(TotalRowFunction.SUM));
		list.add(new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS, "ready_duration", getStateDurationSQL(step, " "+EVENT_TYPE_FIELDNAME+" IN ("+ mergeValuesWithSeparator(",", false, new Integer[]
				{
					11, 20, 21, 22,
					19, 23
				})+")", timeZone), RepFieldType.DURATION, "READY DURATION", "Ready state duration").setTotalRowFunction(TotalRowFunction.SUM));

		list.add(new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS, WAITING_DURATION_FIELDNAME, getStateDurationSQL(step, EVENT_TYPE_FIELDNAME+" IN ("+ mergeValuesWithSeparator(",", false, new Integer[]
		        {
					11, 12
		        })+")", timeZone), RepFieldType.DURATION, "AGENT WAIT TIME", "Waiting state duration").setTotalRowFunction(TotalRowFunction.SUM));

		list.add(new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS, LOGIN_DURATION_FIELDNAME, getStateDurationSQL(step, 1L, timeZone), RepFieldType.DURATION, "LOGIN DURATION", "Logged-in state duration").setTotalRowFunction(TotalRowFunction.SUM));
		list.add(new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS, "vm_in_progress_duration", getStateDurationSQL(step, EVENT_TYPE_FIELDNAME+" IN ("+ mergeValuesWithSeparator(",", false, new Integer[]
				{
					9, 23
				})+")", timeZone), RepFieldType.DURATION, "VM IN PROGRESS DURATION", "Voicemail In Progress state duration").setTotalRowFunction(TotalRowFunction.SUM));
		
		// For type 11, bit 4 of object2_id splits the time between the voicemail not-available and
		// available fields. Type 15 always counts as not available, and type 23 always as
		// available.
		list.add(new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS, "vm_not_ready_duration", getStateDurationSQL(step, "("+EVENT_TYPE_FIELDNAME+" =" + 11 + " AND NOT (t.object2_id & 4) ) OR "+EVENT_TYPE_FIELDNAME+" =  "+15, timeZone), RepFieldType.DURATION, "NOT AVAILABLE FOR VMs", "Voicemail Not Ready state duration").setTotalRowFunction(TotalRowFunction.SUM));
		list.add(new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS, "vm_available_duration", getStateDurationSQL(step, "("+EVENT_TYPE_FIELDNAME+" =" + 11 + " AND (t.object2_id & 4)) OR "+EVENT_TYPE_FIELDNAME+" ="+23, timeZone), RepFieldType.DURATION, "AVAILABLE FOR VMs", "Voicemail Available state duration").setTotalRowFunction(TotalRowFunction.SUM));
		
        // Same split on bit 2 of object2_id for calls: type 11 without the bit, or type 15, counts
        // as not available; type 11 with the bit, or types 19 to 22, counts as available.
        list.add(new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS, "onbreak_duration", getStateDurationSQL(step, "("+EVENT_TYPE_FIELDNAME+" =" + 11 + " AND NOT (t.object2_id & 2) ) OR "+EVENT_TYPE_FIELDNAME+" =  "+15, timeZone), RepFieldType.DURATION, "NOT AVAILABLE FOR CALLS", "Onbreak state duration").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(new RepFieldDefImpl(RepFieldGroup.STATE_STATISTICS, "offbreak_duration", getStateDurationSQL(step, "("+EVENT_TYPE_FIELDNAME+" =" + 11 + " AND (t.object2_id & 2)) OR "+ " "+EVENT_TYPE_FIELDNAME+" IN ("+ mergeValuesWithSeparator(",", false, new Integer[]
              {
                  20, 21, 22, 19
		      })+")", timeZone), RepFieldType.DURATION, "AVAILABLE FOR CALLS", "Offbreak state duration").setTotalRowFunction(TotalRowFunction.SUM));


		return list;
	}
	
	@Override
	protected boolean isFakeConditionOnlyField(String fieldName){
		return staticCriteriaList.doNotUseInWhere(fieldName);
	}
	
	/**
	 * This is an overlap test, not containment: a row counts when it starts before the end and
	 * ends after the start, so a state begun before the range is kept. With addIsNullForEndTs set,
	 * rows that are still open also match.
	 */
	String getTimeRangeCondition(String startTs, String endTs, String table, boolean addIsNullForEndTs) {
		return " " + table + ".ts<" + endTs + " AND ( " + table + ".end_ts > " + startTs + (addIsNullForEndTs?(" OR " + table + ".end_ts IS NULL"):"") + ")";
	}
	String getTimeRangeCondition(WhereCondition condition, String table) {
		// The start is floored to the whole minute; for example, 125000 ms becomes 120000. Open
		// rows match only when that start lies before now.
		long startTime = (((Number)condition.value1).longValue()/60000)*60000;
		long endTime = getEndTimeStamp((Long)condition.value2);
		return getTimeRangeCondition(String.valueOf(startTime), String.valueOf(endTime), table, now > startTime);
	}

	@Override
	protected String getConditionSQL(WhereCondition condition, boolean isCustom) throws SQLException {
		// The reason-code criteria, flagged not for the WHERE clause, are turned into their own
		// conditions below.
		if(TIMESTAMP_FIELDNAME.equals(condition.field)){
			// The time criterion must resolve to the DATETIME field; any other type aborts the
			// query with SQLException.
			RepFieldDefImpl field = findFieldByName(condition.field);
			if (field.getType() != RepFieldType.DATETIME) {
				throw new SQLException("Wrong time interval");
			}

			if(condition.type == WhereConditionType.BETWEEN){
				return getTimeRangeCondition(condition, "t");
			}
			else{
				// Other comparison types test only the state start ts.
				return getTimeCriteriaConditionSQL("t.ts", RepFieldType.DATETIME, condition);
			}
		}
		else if(BREAK_REASON_CODE_FIELDNAME.equals(condition.field)){
			String sql = condition.getSQL();
			// Rows of other types pass through; only type 15 rows must have a matching object2_id.
			// prepare puts 15 into the event-type filter so those rows are selected at all.
			return "(t.event_type!="+15+" OR t.object2_id "+sql+")";
		}
		else if(LOGOUT_REASON_CODE_FIELDNAME.equals(condition.field)){
			String sql = condition.getSQL();
			return "(t.event_type!="+2+" OR t.object2_id "+sql+")";
		}
		else{
			return super.getConditionSQL(condition, isCustom);
		}
		
    }
	
    @Override
    public void prepare (  
    		ArrayList<SQLSelFieldInfo> selfields, 
    		ArrayList<WhereCondition> whereConditions, 
    		ArrayList<WhereCondition> customConditions,
            String expression,
            ArrayList<String> groupByFields,
            ArrayList<String> orderByFields,
            String pivotCategoryFieldName,
            boolean pivotGrandTotal
    ) throws SQLException, ReportException{

    	// Taken once, so setupTimeRange, the bucket join and the time conditions all share one
    	// cut-off for open states.
    	now = System.currentTimeMillis();

    	//Support of break_reason_code/logout_reason_code criteria 
    	whereConditions = WhereCondition.cloneCollection(whereConditions); //safe clone. do not modify passed parameter!!

    	WhereCondition eventTypeCond = null;
    	WhereCondition onBreakRcCond = null;
    	WhereCondition logoutRcCond = null;
    	
    	// If a field has several conditions, the last one found is used.
    	for(WhereCondition cond : whereConditions){
        	if(EVENT_TYPE_FIELDNAME.equals(cond.field)){
        		eventTypeCond = cond;
        	}
        	else if(BREAK_REASON_CODE_FIELDNAME.equals(cond.field)){
        		onBreakRcCond = cond;
        	}
        	else if(LOGOUT_REASON_CODE_FIELDNAME.equals(cond.field)){
        		logoutRcCond = cond;
        	}
    	}
    	
    	// Runs when either reason-code condition has values. If there is no event-type condition,
    	// an empty one is added, so the report is limited to the types added below. If one exists,
    	// the types are added to the user's selection so it cannot hide the filtered rows.
    	if(!((onBreakRcCond == null || onBreakRcCond.isEmpty()) && (logoutRcCond == null || logoutRcCond.isEmpty()))){
    		if(eventTypeCond == null){
    			eventTypeCond = new WhereCondition(EVENT_TYPE_FIELDNAME, new ArrayList<Object>());
    			whereConditions.add(eventTypeCond);
    		}
    		if(onBreakRcCond != null && !onBreakRcCond.isEmpty()){
    			eventTypeCond.addInOption(new Long(15L));
    		}
    		if(logoutRcCond != null && !logoutRcCond.isEmpty()){
    			eventTypeCond.addInOption(new Long(2L));
    		}
    	}		
    	
    	//update fieldDefs
    	minTimeGroupByPeriod = getMinTimeGroupByInterval(groupByFields);
    	String timeZone = context.getTimeZone().getID();
		
    	// The step is fixed and fieldDefs rebuilt before super.prepare, so any read of fieldDefs
    	// during it sees the bucketed SQL. The findFieldByName calls above still read the old
    	// definitions, whose field types are the same.
    	this.fieldDefs = makeFieldList(minTimeGroupByPeriod, timeZone).toArray(new RepFieldDefImpl[0]);
    
    	super.prepare(selfields, whereConditions, customConditions, expression, groupByFields, orderByFields, pivotCategoryFieldName, pivotGrandTotal);
    } 
	
	/**
	 * Shared by all instances; the static block replaces it with the full list.
	 */
	protected static CriteriaList	staticCriteriaList = new CriteriaList();
	
	static {
		CriteriaList	list = new CriteriaList();
		
		list.add(new ReportCriteria(ReportCriteriaGroup.TIME, "Time period", CriteriaType.TIME_PERIOD, RepFieldType.DATETIME,
			TIMESTAMP_FIELDNAME, "Please specify time interval to run report for", null, null, true, false));

		list.add(new ReportCriteria(ReportCriteriaGroup.AGENT, "Agents", CriteriaType.VALUE_LIST, RepFieldType.AGENT,
			AGENT_FIELDNAME, "Please specify agents to filter events by. If no agents selected, events for any agent will be shown.", null, null, false, true, Boolean.valueOf(false)));
		
		list.add(new ReportCriteria(ReportCriteriaGroup.STATE, "States", CriteriaType.VALUE_LIST, RepFieldType.AUDIT_EVENT_TYPE_7X,
				EVENT_TYPE_FIELDNAME, "Please specify agent states to show. If no items selected, states of all types will be shown.", null, null, false, true));
		// The DO_NOT_USE_IN_WHERE flag is what isFakeConditionOnlyField reports for these two
		// criteria.
		list.add(new ReportCriteria(ReportCriteriaGroup.STATE, "Not Ready Reason Code", CriteriaType.VALUE_LIST, RepFieldType.BREAK_REASON,
				BREAK_REASON_CODE_FIELDNAME, "Please specify Not Ready reason code to filter Not Ready events by. If no reason code selected, Not Ready events with any reason will be shown.", null, null, false, true),
				CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
		list.add(new ReportCriteria(ReportCriteriaGroup.STATE, "Logout Reason Code", CriteriaType.VALUE_LIST, RepFieldType.LOGOUT_REASON,
				LOGOUT_REASON_CODE_FIELDNAME, "Please specify Logout reason code to filter Logout events by. If no reason code selected, Logout events with any reason will be shown.", null, null, false, true),
				CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);

		staticCriteriaList = list;
	}
	
	/**
	 * Returns the shared list itself, not a copy, so a caller's changes affect every instance.
	 */
	static ArrayList<ReportCriteria> getDefCriteriaList() {
		return staticCriteriaList;
	}

	@Override
	public String getTimestampFieldName() {
		return TIMESTAMP_FIELDNAME;
	}
}
