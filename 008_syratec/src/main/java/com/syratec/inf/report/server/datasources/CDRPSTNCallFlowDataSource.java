/*
 * Defines a report data source over call detail records that yields one row per call segment
 * touching a session's initial PSTN participant. A static block builds a shared array of field
 * definitions and a shared list of report criteria once, at class load and before any constructor
 * runs. Each field's SQL expression uses the join aliases that getMainTableName declares, so field
 * expressions and joins must change together. getReportDataSourceDef creates an instance for a
 * ReportContext, whose table names feed the join, and returns the definition built by the
 * inherited getDef; the remaining overrides answer the base class SimpleQueryReportDataSource's
 * hooks with fixed values or pass-through behaviour.
 */
package com.syratec.inf.report.server.datasources;

import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.report.interfaces.CriteriaType;
import com.syratec.inf.report.interfaces.DataSourceGroup;
import com.syratec.inf.report.interfaces.FieldAction;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldGroup;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.WhereCondition;
import com.syratec.inf.report.server.RepDataSourceDefImpl;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.SimpleQueryReportDataSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jboss.logging.Logger;


public class CDRPSTNCallFlowDataSource extends SimpleQueryReportDataSource {

  private static final Logger   log          = Logger.getLogger(CDRPSTNCallFlowDataSource.class);



  public static final String     SL_TIME_FRAME               = "service_level";
  public static final String     SA_MINUMUM_TIME             = "sa_minumum_time";

  /**
   * The same field name is used by the create_timestamp field, the "Time period" criterion and
   * getTimestampFieldName, so renaming it here keeps all three consistent.
   */
  public static final String     CREATE_TIMESTAMP_FIELDNAME  = "create_timestamp";

  /**
   * Returned by getName as this data source's identifier.
   */
  public static final String     NAME                        = "cdr_pstn_call_flow";

  /**
   * Written only by the static block; getAvailableCriteria copies its elements into a new list,
   * but getDefCriteriaList hands out this list object itself.
   */
  private static ArrayList<ReportCriteria>           staticCriteriaList;
  /**
   * Each constructor copies this array into its own fieldDefs, but the RepFieldDefImpl objects
   * inside are shared by every instance.
   */
  private static RepFieldDefImpl[]                   staticFieldList;


  private static final String defaultCountry = "(COALESCE((select country_name from country_code where id=''), 'North American Region'))";

  static {
    // Fields are added in display order, and toArray keeps that order in staticFieldList.
    ArrayList<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
    //GROUP CALLS
    list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "record_counter", "IF(st.create_time is null,null,1)", RepFieldType.RECORD_COUNTER, "S COUNT", "Calls"));
    list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "session_id", "st.id", RepFieldType.INTEGER, "S ID", "Session ID"));
    list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "session_guid", "st.session_guid", RepFieldType.STRING, "S GUID", "Session GUID"));
    // Unlike the plain fields, this entry and the others like it pass four more strings ending in
    // an alias; every such alias in this list differs from the others and from the join aliases in
    // getMainTableName.
    list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "session_call_type", "st.cdr_call_type_fk", RepFieldType.CDR_CALL_TYPE, "S TYPE", "Session call type", "cdr_call_type", "name", "id", "sct"));
    // This entry and the next two read the same column st.create_time and differ only in name and
    // RepFieldType, giving timestamp, day and time-of-day views of one value.
    list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, CREATE_TIMESTAMP_FIELDNAME, "st.create_time", RepFieldType.DATETIME, "S TIMESTAMP", "Date and time when call session has been created"));
    list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "create_date", "st.create_time", RepFieldType.DATE, "S DATE", "Day when call session has been created"));
    list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "create_time", "st.create_time", RepFieldType.TIME, "S TIME", "Time when call session has been created"));
    list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "crm_fk", "st.crm_fk", RepFieldType.INTEGER, "S CONTACT_ID", "CONTACT ID"));
    list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "session_skill", "st.user_group_fk", RepFieldType.SKILL, "S SKILL", "Session Skill", "user_group", "name", "id", "sug"));
    list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "disposition_agent", "st.disposition_user_fk", RepFieldType.AGENT, "S DISP AGENT", "Agent", "user_cust", "name", "id", "du"));
    list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "disposition", "st.disposition_fk",RepFieldType.DISPOSITION, "S DISPOSITION", "Call disposition", "pd_disposition", "name", "id","sd"));
    list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "list", "st.list_fk", RepFieldType.LIST, "S LIST", "List", "pd_list", "name", "id", "lst"));
    //GROUP MASTER PARTICIPANTS
    list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "m_part_id", "mpt.id", RepFieldType.INTEGER, "MP ID", "Participant ID"));
    // These m_ fields read mpt and mpp, which are inner-joined to the initial PSTN participant, so
    // their values repeat on every segment row of a session.
    list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "m_part_create_timestamp", "mpp.create_time", RepFieldType.DATETIME, "MP CREATION TS", "Main PSTN Participant creation date and time"));
    list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "m_part_call_type", "mpp.cdr_call_type_fk", RepFieldType.CDR_CALL_TYPE, "MP CALL TYPE", "Participant call type", "cdr_call_type", "name", "id", "m_pct"));
    list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "m_part_type", "mpt.participant_type_fk", RepFieldType.PARTICIPANT_TYPE, "MP TYPE", "Participant type", "participant_type", "name", "id", "m_ptt"));
    list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "m_part_campaign", "mpt.campaign_fk", RepFieldType.CAMPAIGN, "MP CAMPAIGN", "Campaign", "pd_campaign", "name", "id", "m_c"));
    list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "m_pstn_ani", "mpp.ani", RepFieldType.PHONE_NUMBER, "MP ANI", "ANI"));
    list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "m_pstn_dnis", "mpp.dnis", RepFieldType.PHONE_NUMBER, "MP DNIS", "DNIS"));
    // setAllowedActions returns the definition, so it can be chained inside add; only the two
    // minute_rate fields get FieldAction.ALL.
    list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "m_minute_rate", "mpp.minute_rate", RepFieldType.DOUBLE, "MP RATE", "Minute rate").setAllowedActions(FieldAction.ALL));
    list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "m_amount", "mpp.amount", RepFieldType.DOUBLE, "MP COST", "Amount"));
    // SQL subtraction of the two bill times; if either time is null the duration is null.
    list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "m_bill_duration", "mpp.bill_end_time-mpp.bill_start_time", RepFieldType.DURATION, "MP BILL DURATION", "Bill duration"));
    list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "m_carrier", "mpp.carrier_group_fk", RepFieldType.CARRIER, "MP CARRIER", "Carrier", "carrier", "name", "id", "m_cc"));
    list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "m_bill_rate_type", "mpp.bill_rate_type_fk", RepFieldType.STRING, "MP BILL RATE TYPE", "Bill rate type", "bill_rate_type", "name", "id", "brt"));


    //GROUP SEGMENTS
    list.add(new RepFieldDefImpl(RepFieldGroup.CALL_SEGMENT, "seg_start_timestamp", "seg.start_time", RepFieldType.DATETIME, "SG START", "Segment start time"));
    // seg is left-joined, so for a session with no segment these fields are null on its single
    // row.
    list.add(new RepFieldDefImpl(RepFieldGroup.CALL_SEGMENT, "seg_end_timestamp", "seg.end_time", RepFieldType.DATETIME, "SG END", "Segment end time"));
    list.add(new RepFieldDefImpl(RepFieldGroup.CALL_SEGMENT, "seg_duration", "seg.end_time-seg.start_time", RepFieldType.DURATION, "SG DURATION", "Segment duration"));
    // event1 and event2 read two joins of the same event table, ev1 restricted to origin=1 and ev2
    // to origin=2.
    list.add(new RepFieldDefImpl(RepFieldGroup.CALL_SEGMENT, "event1", "ev1.cdr_event_type_fk", RepFieldType.STRING, "EVENT1", "Event 1", "cdr_event_type", "name", "id", "et1"));
    list.add(new RepFieldDefImpl(RepFieldGroup.CALL_SEGMENT, "event2", "ev2.cdr_event_type_fk", RepFieldType.STRING, "EVENT2", "Event 2", "cdr_event_type", "name", "id", "et2"));
    //GROUP PARTICIPANT
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "part_id", "pt.id", RepFieldType.INTEGER, "P ID", "Participant ID"));
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "part_type", "pt.participant_type_fk", RepFieldType.PARTICIPANT_TYPE, "P TYPE", "Participant type", "participant_type", "name", "id", "ptt"));
    // BIN renders the flags integer as a string of binary digits, for example flags 5 shows as
    // "101".
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "part_flags", "BIN(pt.flags)", RepFieldType.STRING, "P FLAGS", "Participant flags"));
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "part_campaign", "pt.campaign_fk", RepFieldType.CAMPAIGN, "P CAMPAIGN", "Campaign", "pd_campaign", "name", "id", "c"));
    // COALESCE takes the ap value when it is not null and otherwise the pp value, so a participant
    // found in both tables shows the ap call type.
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "part_call_type", "COALESCE(ap.cdr_call_type_fk,pp.cdr_call_type_fk)", RepFieldType.CDR_CALL_TYPE, "P CALL TYPE", "Participant call type", "cdr_call_type", "name", "id", "pct"));
    // The first non-null start wins in the order ap, pp, ip, sp; rows from ip and sp contribute
    // their start_time.
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "part_create_timestamp", "COALESCE(ap.start_time,pp.create_time,ip.start_time,sp.start_time)", RepFieldType.DATETIME, "P CREATION TS", "Participant creation date and time"));
    // ip and sp have no end column, so their end is start_time plus duration; ap and pp supply
    // stored end times first.
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "part_end_timestamp", "COALESCE(ap.end_time,pp.bill_end_time,ip.start_time+ip.duration,sp.start_time+sp.duration)", RepFieldType.DATETIME, "P END TS", "End talk/work date and time"));
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "pstn_ani", "pp.ani", RepFieldType.PHONE_NUMBER, "P ANI", "ANI"));
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "pstn_dnis", "pp.dnis", RepFieldType.PHONE_NUMBER, "P DNIS", "DNIS"));
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "minute_rate", "pp.minute_rate", RepFieldType.DOUBLE, "P RATE", "Minute rate").setAllowedActions(FieldAction.ALL));
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "amount", "pp.amount", RepFieldType.DOUBLE, "P COST", "Amount"));
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "bill_duration", "pp.bill_end_time-pp.bill_start_time", RepFieldType.DURATION, "P BILL DURATION", "Bill duration"));
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "carrier", "pp.carrier_group_fk", RepFieldType.CARRIER, "P CARRIER", "Carrier", "carrier", "name", "id", "cc"));
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "bill_rate_type", "pp.bill_rate_type_fk", RepFieldType.STRING, "P BILL RATE TYPE", "Bill rate type", "bill_rate_type", "name", "id", "pbrt"));
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "agent", "COALESCE(ap.user_fk,pp.pstn_user_fk)", RepFieldType.AGENT, "P AGENT", "Agent", "user_cust", "name", "id", "pu"));
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "skill", "ap.user_group_fk", RepFieldType.SKILL, "P SKILL", "Skill", "user_group", "name", "id", "ug"));
    //Durations/Metrics
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "acw_duration", "COALESCE(ap.acw_duration,pp.acw_end_time-pp.bill_end_time)", RepFieldType.DURATION, "P ACW DURATION", "ACW duration"));
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "queue_duration", "COALESCE(ap.ring_duration,pp.queue_duration)", RepFieldType.DURATION, "P QUEUE DURATION", "Queue/ring duration"));
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "hold_duration", "COALESCE(ap.hold_duration,pp.hold_duration)", RepFieldType.DURATION, "P HOLD DURATION", "Hold duration"));
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "park_duration", "COALESCE(ap.park_duration,pp.park_duration)", RepFieldType.DURATION, "P PARK DURATION", "Park duration"));
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "conf_duration", "COALESCE(ap.conference_duration,pp.conference_duration)", RepFieldType.DURATION, "P CONF DURATION", "Conference duration"));
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "cons_duration", "COALESCE(ap.consult_duration,pp.consult_duration)", RepFieldType.DURATION, "P CONS DURATION", "Cons duration"));

    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "hold_count", "COALESCE(ap.hold_count,pp.hold_count)", RepFieldType.INTEGER, "P HOLD COUNT", "Hold count"));
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "park_count", "COALESCE(ap.park_count,pp.park_count)", RepFieldType.INTEGER, "P PARK COUNT", "Park count"));
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "conf_count", "COALESCE(ap.conference_count,pp.conference_count)", RepFieldType.INTEGER, "P CONF COUNT", "Conference count"));
    list.add(new RepFieldDefImpl(RepFieldGroup.PARTICIPANT, "consult_count", "COALESCE(ap.consult_count,pp.consult_count)", RepFieldType.INTEGER, "P CONS COUNT", "Consult count"));

    // Passing a zero-length array lets toArray allocate one of the exact size.
    staticFieldList = list.toArray(new RepFieldDefImpl[0]);

    //Build criteria list
    ArrayList<ReportCriteria> criteriaList = new ArrayList<ReportCriteria>();
    // The time period criterion filters on create_timestamp, that is st.create_time, and is the
    // only criterion built with the boolean pair true, false; the value-list criteria all pass
    // false, true.
    criteriaList.add(new ReportCriteria("Time period", CriteriaType.TIME_PERIOD, RepFieldType.DATETIME, CREATE_TIMESTAMP_FIELDNAME, 0, "Please specify time interval to run report for", null, null, true, false)
           .setUseByDefault(true));

    // Each criterion names a field by its report name (part_type, session_call_type,
    // part_campaign, list, disposition), so these strings must match names defined in the field
    // list above.
    criteriaList.add(new ReportCriteria("Participant type", CriteriaType.VALUE_LIST, RepFieldType.PARTICIPANT_TYPE, "part_type", 0, "Please specify participant types to show. If no items selected, all participants will be shown.", null, null, false, true)
      .setUseByDefault(true));
    criteriaList.add(new ReportCriteria("Session call type", CriteriaType.VALUE_LIST, RepFieldType.CDR_CALL_TYPE, "session_call_type", 0, "Please specify session types to show. If no items selected, all sessions will be shown.", null, null, false, true)
      .setUseByDefault(true));
    criteriaList.add(new ReportCriteria("Campaign", CriteriaType.VALUE_LIST, RepFieldType.CAMPAIGN, "part_campaign", 0, "Please specify campaigns to show calls for. If no campaigns selected, calls for all campaigns will be shown.", null, null, false, true)
      .setUseByDefault(true));
    // List and Dispositions, unlike the criteria before them, do not call setUseByDefault.
    criteriaList.add(new ReportCriteria("List", CriteriaType.VALUE_LIST, RepFieldType.LIST, "list", 0, "Please specify lists to show calls for. If no lists selected, calls from all lists will be shown.", null, null, false, true));
    criteriaList.add(new ReportCriteria("Dispositions", CriteriaType.VALUE_LIST, RepFieldType.DISPOSITION, "disposition", 0, "Please specify dispositions to filter calls by. If no dispositions selected, calls with any disposition will be shown.", null, null, false, true));
    // The shared field is assigned only after the list is fully built.
    staticCriteriaList = criteriaList;

  }


	/**
	 * @param ds Context of data source generation (what tables to use, field names for
	 * CDR tables...)
	 *
	 * @return data source definition for specified context
	 */
	public static RepDataSourceDefImpl getReportDataSourceDef(ReportContext ds) {
    // A new instance per call, each with its own copy of the field array, bound to the given
    // context.
    CDRPSTNCallFlowDataSource dataSource = new CDRPSTNCallFlowDataSource(ds);

		// getDef is inherited and builds the definition from this instance's overrides.
		return dataSource.getDef();
	}

  @Override
	public String getMainTableName() {
    // Inner joins keep only sessions that have an initial participant of PSTN type with a matching
    // PSTN row; every later join is a LEFT JOIN and can multiply rows. Segments match when the
    // initial participant is on either side, so a session with three segments gives three rows,
    // and further matches in ev1, ev2 or pt multiply them again. pt then picks the non-initial
    // participant on the segment, whose details come from whichever of ap, pp, sp or ip has a row.
    // record_counter yields 1 per row, so it counts these joined rows, not sessions.
    return context.getCDRSessionTableName() + " st "
      + " JOIN " + context.getCDRParticipantTableName() + " mpt ON st.id=mpt.session_fk AND mpt.is_initial=1 AND mpt.participant_type_fk=" + ParticipantType.PSTN.getId() //st-mpt
      + " JOIN " + context.getCDRPSTNTableName() + " mpp ON mpp.participant_fk=mpt.id " //mpt-mpp
      + " LEFT JOIN " + context.getCDRSegmentTableName() + " seg ON mpp.participant_fk=seg.participant1_fk OR mpp.participant_fk=seg.participant2_fk " //mpp-seg
      + " LEFT JOIN " + context.getCDRSegmentEventTableName() + " ev1 ON ev1.segment_fk=seg.id AND ev1.origin=1 " // seg-ev1, seg-ev2
      + " LEFT JOIN " + context.getCDRSegmentEventTableName() + " ev2 ON ev2.segment_fk=seg.id AND ev2.origin=2 " // seg-ev1, seg-ev2
      + " LEFT JOIN " + context.getCDRParticipantTableName() + " pt ON  (pt.id=seg.participant1_fk OR pt.id=seg.participant2_fk) AND pt.is_initial=0 "//seg-pt
      + " LEFT JOIN " + context.getCDRAgentTableName() + " ap ON ap.participant_fk=pt.id " //pt-ap
      + " LEFT JOIN " + context.getCDRPSTNTableName() + " pp ON pp.participant_fk=pt.id " //pt-pp
      + " LEFT JOIN " + context.getCDRACDTableName() + " sp ON sp.participant_fk=pt.id " //pt-sp
      + " LEFT JOIN " + context.getCDRIVRTableName() + " ip ON ip.participant_fk=pt.id " //pt-ip
      + "";


  }

  /** returns query that retrieves minimum timestamp. Override this function to change minimum timestamp calculation.
    by default it is minimum of create_time in the CDR session table
    */
  @Override
	public String getStartTimeStampQuery() {
    // Scans the whole session table without any report criteria applied.
    return "select min(create_time) from " + context.getCDRSessionTableName();
  }

  /**
	 * @param ds Context for cached reports
	 */
  public CDRPSTNCallFlowDataSource(ReportContext ds) {
    // context is used by getMainTableName, getStartTimeStampQuery and getDefaultMinimumTime, so it
    // must be set before any of them runs.
    this.context = ds;
		// The array is copied, but the definitions in it are the same objects as in
		// staticFieldList.
		ArrayList<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
    Collections.addAll(list, staticFieldList);
    this.fieldDefs = list.toArray(new RepFieldDefImpl[0]);
  }


  @Override
	public RepFieldDef[] getAllFields() {
    // A shallow clone: callers can reorder or replace entries in the returned array without
    // touching fieldDefs, but they share the definition objects.
    return (RepFieldDef[]) fieldDefs.clone();
  }

  @Override
	public String getDescription() {
    return "PSTN call processing flow for CDR testing";
  }

  @Override
	public String getDisplay() {
    return "CDR Call Flow";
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
    // A new one-element array is returned on each call.
    return new DataSourceGroup[] {DataSourceGroup.CALL};
  }

  /**
  * Returns the criteria allowed for this data source. Here all given criteria are allowed and copied
  * to a new list.
  *@param criteriaToFilter ArrayList of criteria to check
  * @return list of allowed criteria
  */
  public ArrayList<ReportCriteria> getAvailableCriteria(List<ReportCriteria> criteriaToFilter) {
    // Copies the references in order with no filtering; an empty input gives an empty list, and a
    // null input throws NullPointerException at size().
    ArrayList<ReportCriteria> result = new ArrayList<ReportCriteria>(criteriaToFilter.size());
    for (ReportCriteria criteria : criteriaToFilter) {
      result.add(criteria);
    }
    return result;
  }

	/**
	 * Returns list of criterias that can be used for report generation
	 *
	 * @return array of available criterias
	 */
  @Override
	public ArrayList<ReportCriteria> getAvailableCriteria() {
    // The caller receives a new list, but its elements are the shared static ReportCriteria
    // objects.
    return getAvailableCriteria(staticCriteriaList);
	}

  Integer getDefaultMinimumTime() {
    // Delegates to the context and does not read the sa_minumum_time constant.
    return context.getMinimumTime();
  }

	/**
	 * Hook used to replace data source properties with concrete values (for example
	 * set default values for report time frame. parameter timeFrame, if there are time frames criterias...)
	 *
   * @param item field reference for replacement
   * @return new value for parameter
	 */
	@Override
  protected RepFieldDefImpl getRepFieldDef(RepFieldDefImpl item) {
		// Returns the given definition unchanged, so fields reach the definition exactly as built
		// in the static block.
		RepFieldDefImpl result = item;

		return result;
	}


	/**
	 * Specifies if field is fake condition-only field. This data source has no such fields.
	 */
  @Override
	protected boolean isFakeConditionOnlyField(String fieldName) {
		// Returns false for every field name.
		return false;
	}

	/**
	 * Builds SQL condition code.
	 * 
	 * @param condition Condition to store
	 * @return SQL code for specified condition object
	 * @throws SQLException on SQL execution (binding) errors.
	 */
  @Override
	protected String getConditionSQL(WhereCondition condition, boolean needCustomFieldData) throws SQLException {
    // Passes the call to the base class unchanged.
    return super.getConditionSQL(condition, needCustomFieldData);
  }


  static ArrayList<ReportCriteria> getDefCriteriaList() {
    // Returns the shared static list itself, so changes by a caller affect every instance's
    // available criteria.
    return staticCriteriaList;
  }


  @Override
	public String getTimestampFieldName() {
    // Ties the report timestamp to the create_timestamp field, which reads st.create_time.
    return CREATE_TIMESTAMP_FIELDNAME;
  }

}
