/*
 * Defines a report data source that yields one row per participant of a CDR call session, with
 * each row carrying the session's columns. A static block builds the shared field definitions and
 * the default criteria once. Each constructor copies those fields, appends ones whose SQL needs
 * the context's table names, and stores the result in fieldDefs. Every field expression uses the
 * aliases st, pt, ap, pp, sp and ip, which getMainTableName declares, so the field list and the
 * join must change together. The Time period criterion and getTimestampFieldName both name
 * create_timestamp, which maps to st.create_time.
 */
package com.syratec.inf.report.server.datasources;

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

public class CDRSessionParticipantsDataSource extends SimpleQueryReportDataSource {
    private static final Logger log = Logger.getLogger(CDRSessionParticipantsDataSource.class);

    public static final String SL_TIME_FRAME = "service_level";

    public static final String SA_MINUMUM_TIME = "sa_minumum_time";
    public static final String CREATE_TIMESTAMP_FIELDNAME = "create_timestamp";
    public static final String NAME = "cdr_segment_participants";
    /**
     * Built once in the static block and returned without copying by getDefCriteriaList, so all
     * instances share these criterion objects.
     */
    private static ArrayList<ReportCriteria> staticCriteriaList;
    /**
     * Holds only the context-independent fields; the constructor copies it into each instance's
     * fieldDefs rather than using it directly.
     */
    private static RepFieldDefImpl[] staticFieldList;
    private static final String defaultCountry = "(COALESCE((select country_name from country_code where id=''), 'North American Region'))";

    static {
        ArrayList<RepFieldDefImpl> list = new ArrayList<>();
        // Yields 1 for every row whose session has a create time. Because rows are per
        // participant, a session with three participants contributes three 1s.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "record_counter", "IF(st.create_time is null,null,1)", RepFieldType.RECORD_COUNTER, "S COUNT", "Calls"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "session_id", "st.id", RepFieldType.INTEGER, "S _ID", "Session ID"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "session_guid", "st.session_guid", RepFieldType.STRING, "S GUID", "Session GUID"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "session_call_type", "st.cdr_call_type_fk", RepFieldType.CDR_CALL_TYPE, "S TYPE", "Session call type", "cdr_call_type", "name", "id", "sct"));
        // This field and the next two read the same st.create_time column and differ only in
        // RepFieldType, so one value can be shown as a full timestamp, a date or a time of day.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "create_timestamp", "st.create_time", RepFieldType.DATETIME, "S TIMESTAMP", "Date and time when call session has been created"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "create_date", "st.create_time", RepFieldType.DATE, "S DATE", "Day when call session has been created"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "create_time", "st.create_time", RepFieldType.TIME, "S TIME", "Time when call session has been created"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "crm_fk", "st.crm_fk", RepFieldType.INTEGER, "S CONTACT_ID", "CONTACT ID"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "session_skill", "st.user_group_fk", RepFieldType.SKILL, "S SKILL", "Session Skill", "user_group", "name", "id", "sug"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "disposition_agent", "st.disposition_user_fk", RepFieldType.AGENT, "S DISP AGENT", "Agent", "user_cust", "name", "id", "du"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "disposition", "st.disposition_fk", RepFieldType.DISPOSITION, "S DISPOSITION", "Call disposition", "pd_disposition", "name", "id", "sd"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "list", "st.list_fk", RepFieldType.LIST, "S LIST", "List", "pd_list", "name", "id", "lst"));


        // Participant fields read from pt. The inner join in getMainTableName gives each
        // participant exactly one base row.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "part_id", "pt.id", RepFieldType.INTEGER, "P ID", "Participant ID"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "part_type", "pt.participant_type_fk", RepFieldType.PARTICIPANT_TYPE, "P TYPE", "Participant type", "participant_type", "name", "id", "ptt"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "part_initial", "pt.is_initial", RepFieldType.FLAG, "P IS INITIAL", "Is initial participant"));
        // BIN renders the integer flags as a binary digit string; for example, flags 5 become
        // "101".
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "part_flags", "BIN(pt.flags)", RepFieldType.STRING, "P FLAGS", "Participant flags"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "part_campaign", "pt.campaign_fk", RepFieldType.CAMPAIGN, "P CAMPAIGN", "Campaign", "pd_campaign", "name", "id", "c"));

        // Takes the agent record's call type if there is one, otherwise the PSTN record's. The
        // result is null when the participant has neither.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "part_call_type", "COALESCE(ap.cdr_call_type_fk,pp.cdr_call_type_fk)", RepFieldType.CDR_CALL_TYPE, "P CALL TYPE", "Participant call type", "cdr_call_type", "name", "id", "pct"));

        // The first non-null value wins, in this order: agent start, PSTN create time, IVR start,
        // ACD start.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "part_create_timestamp", "COALESCE(ap.start_time,pp.create_time,ip.start_time,sp.start_time)", RepFieldType.DATETIME, "P CREATION TS", "Participant creation date and time"));
        // The agent and PSTN records supply a stored end time, while the IVR and ACD ends are
        // computed by adding their duration to their start time.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "part_end_timestamp", "COALESCE(ap.end_time,pp.bill_end_time,ip.start_time+ip.duration,sp.start_time+sp.duration)", RepFieldType.DATETIME, "P END TS", "End talk/work date and time"));

        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "pstn_ani", "pp.ani", RepFieldType.PHONE_NUMBER, "P ANI", "ANI"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "pstn_dnis", "pp.dnis", RepFieldType.PHONE_NUMBER, "P DNIS", "DNIS"));
        // Only minute_rate is given FieldAction.ALL; the other fields keep whatever actions
        // RepFieldDefImpl assigns by default.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "minute_rate", "pp.minute_rate", RepFieldType.DOUBLE, "P RATE", "Minute rate").setAllowedActions(FieldAction.ALL));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "amount", "pp.amount", RepFieldType.DOUBLE, "P COST", "Amount"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "bill_duration", "COALESCE(pp.bill_end_time-pp.bill_start_time)", RepFieldType.DURATION, "P BILL DURATION", "Bill duration"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "carrier", "pp.carrier_group_fk", RepFieldType.CARRIER, "CARRIER", "P  CARRIER", "carrier", "name", "id", "cc"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "bill_rate_type", "pp.bill_rate_type_fk", RepFieldType.STRING, "P BILL RATE TYPE", "Bill rate type", "bill_rate_type", "name", "id", "brt"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "agent", "COALESCE(pp.pstn_user_fk,ap.user_fk)", RepFieldType.AGENT, "P AGENT", "Agent", "user_cust", "name", "id", "pu"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "skill", "ap.user_group_fk", RepFieldType.SKILL, "P SKILL", "Skill", "user_group", "name", "id", "ug"));
        // Agent records store ACW directly. For PSTN participants it is computed as acw_end_time
        // minus bill_end_time.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "acw_duration", "COALESCE(ap.acw_duration,pp.acw_end_time-pp.bill_end_time)", RepFieldType.DURATION, "P ACW DURATION", "ACW duration"));
        // The value falls through agent ring time, then PSTN queue time, then the whole ACD record
        // duration.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "queue_duration", "COALESCE(ap.ring_duration,pp.queue_duration,sp.duration)", RepFieldType.DURATION, "P QUEUE DURATION", "Queue/ring duration"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "hold_duration", "COALESCE(ap.hold_duration,pp.hold_duration)", RepFieldType.DURATION, "P HOLD DURATION", "Hold duration"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "park_duration", "COALESCE(ap.park_duration,pp.park_duration)", RepFieldType.DURATION, "P PARK DURATION", "Park duration"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "conf_duration", "COALESCE(ap.conference_duration,pp.conference_duration)", RepFieldType.DURATION, "P CONF DURATION", "Conference duration"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "cons_duration", "COALESCE(ap.consult_duration,pp.consult_duration)", RepFieldType.DURATION, "P CONS DURATION", "Cons duration"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "hold_count", "COALESCE(ap.hold_count,pp.hold_count)", RepFieldType.INTEGER, "P HOLD COUNT", "Hold count"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "park_count", "COALESCE(ap.park_count,pp.park_count)", RepFieldType.INTEGER, "P PARK COUNT", "Park count"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "conf_count", "COALESCE(ap.conference_count,pp.conference_count)", RepFieldType.INTEGER, "P CONF COUNT", "Conference count"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "consult_count", "COALESCE(ap.consult_count,pp.consult_count)", RepFieldType.INTEGER, "P CONS COUNT", "Consult count"));
        // Passing a zero-length array makes toArray allocate an array of exactly the list's size.
        staticFieldList = list.toArray(new RepFieldDefImpl[0]);

        ArrayList<ReportCriteria> criteriaList;
        criteriaList = new ArrayList<>();
        // Targets create_timestamp, the same name getTimestampFieldName returns, and is marked to
        // be used by default.
        criteriaList.add(new ReportCriteria("Time period", CriteriaType.TIME_PERIOD, RepFieldType.DATETIME, "create_timestamp", 0, "Please specify time interval to run report for", null, null, true, false).setUseByDefault(true));

        criteriaList.add(new ReportCriteria("Participant type", CriteriaType.VALUE_LIST, RepFieldType.PARTICIPANT_TYPE, "part_type", 0, "Please specify participant types to show. If no items selected, all participants will be shown.", null, null, false, true).setUseByDefault(true));
        criteriaList.add(new ReportCriteria("Session call type", CriteriaType.VALUE_LIST, RepFieldType.CDR_CALL_TYPE, "session_call_type", 0, "Please specify session types to show. If no items selected, all sessions will be shown.", null, null, false, true).setUseByDefault(true));
        criteriaList.add(new ReportCriteria("Campaign", CriteriaType.VALUE_LIST, RepFieldType.CAMPAIGN, "part_campaign", 0, "Please specify campaigns to show calls for. If no campaigns selected, calls for all campaigns will be shown.", null, null, false, true).setUseByDefault(true));
        // Unlike the three criteria above, the List and Dispositions criteria are not marked
        // setUseByDefault.
        criteriaList.add(new ReportCriteria("List", CriteriaType.VALUE_LIST, RepFieldType.LIST, "list", 0, "Please specify lists to show calls for. If no lists selected, calls from all lists will be shown.", null, null, false, true));
        criteriaList.add(new ReportCriteria("Dispositions", CriteriaType.VALUE_LIST, RepFieldType.DISPOSITION, "disposition", 0, "Please specify dispositions to filter calls by. If no dispositions selected, calls with any disposition will be shown.", null, null, false, true));

        staticCriteriaList = criteriaList;
    }

    /**
     * Builds a full instance for the context just to return its definition, because the field SQL
     * depends on the context's table names.
     */
    public static RepDataSourceDefImpl getReportDataSourceDef(ReportContext context) {
        CDRSessionParticipantsDataSource ds = new CDRSessionParticipantsDataSource(context);
        return ds.getDef();
    }

    @Override
    public String getMainTableName() {
        // The inner join drops sessions that have no participants. Each LEFT JOIN keeps
        // participants that lack a row in that type table, leaving its columns null, which is what
        // the COALESCE chains in the field list rely on.
        return context.getCDRSessionTableName() + " st " +
                " JOIN " + context.getCDRParticipantTableName() + " pt ON st.id=pt.session_fk" +
                " LEFT JOIN " + context.getCDRAgentTableName() + " ap ON ap.participant_fk=pt.id" +
                " LEFT JOIN " + context.getCDRPSTNTableName() + " pp ON pp.participant_fk=pt.id" +
                " LEFT JOIN " + context.getCDRACDTableName() + " sp ON sp.participant_fk=pt.id" +
                " LEFT JOIN " + context.getCDRIVRTableName() + " ip ON ip.participant_fk=pt.id ";
    }

    @Override
    public String getStartTimeStampQuery() {
        // Scans only the session table, without the participant joins, for the earliest session
        // create time.
        return "select min(create_time) from " + context.getCDRSessionTableName();
    }

    /**
     * context must be assigned before the field list is built, because segment_count reads the
     * segment table name from it.
     */
    public CDRSessionParticipantsDataSource(ReportContext context) {
        super();
        this.context = context;
        ArrayList<RepFieldDefImpl> list = new ArrayList<>();
        Collections.addAll(list, staticFieldList);
        // The correlated subquery counts segment rows where this participant is on either side.
        // Inside it, st is the segment table and hides the outer session alias. For example, two
        // segments as participant1 and one as participant2 give 3, and a segment with the
        // participant on both sides counts once.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "segment_count", "(SELECT count(*) FROM " + context.getCDRSegmentTableName() + " st WHERE st.participant1_fk=pt.id OR st.participant2_fk=pt.id)", RepFieldType.INTEGER, "P SEGMENT COUNT", "Segments count"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "skill", "ap.user_group_fk", RepFieldType.SKILL, "P SKILL", "Skill", "user_group", "name", "id", "ug"));
        fieldDefs = list.toArray(new RepFieldDefImpl[0]);
    }

    @Override
    protected RepFieldDefImpl getRepFieldDef(RepFieldDefImpl item) {
        // Returns each definition as is, with no per-data-source adaptation.
        return item;
    }

    @Override
    public RepFieldDef[] getAllFields() {
        // Cloning gives callers their own array, while the RepFieldDef objects in it remain
        // shared.
        return fieldDefs.clone();
    }

    @Override
    public String getDescription() {
        return "Segments and participants for CDR testing";
    }

    @Override
    public String getDisplay() {
        return "CDR Call Sessions and Participants";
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
        return new DataSourceGroup[]{DataSourceGroup.CALL};
    }

    @Override
    protected boolean isFakeConditionOnlyField(String fieldName) {
        // Reports no field as condition-only, so every field can appear in the select list.
        return false;
    }

    @Override
    protected String getConditionSQL(WhereCondition condition, boolean isCustom) throws SQLException {
        return super.getConditionSQL(condition, isCustom);
    }

    /**
     * Copies every criterion into a new list without filtering. Callers can change the list, but
     * not the criterion objects, without affecting the source.
     */
    public ArrayList<ReportCriteria> getAvailableCriteria(List<ReportCriteria> criteriaToFilter) {
        ArrayList<ReportCriteria> result = new ArrayList<>(criteriaToFilter.size());
        for (ReportCriteria criteria : criteriaToFilter) {
            result.add(criteria);
        }
        return result;
    }

    @Override
    public String getTimestampFieldName() {
        return CREATE_TIMESTAMP_FIELDNAME;
    }

    /**
     * Package-private; it returns the static list itself, so changes made through it affect every
     * instance.
     */
    static ArrayList<ReportCriteria> getDefCriteriaList() {
        return staticCriteriaList;
    }

    @Override
    public ArrayList<ReportCriteria> getAvailableCriteria() {
        // Goes through the copying overload, so changes to the returned list leave
        // staticCriteriaList unchanged.
        return getAvailableCriteria(staticCriteriaList);
    }

    /**
     * Package-private accessor that passes the context's minimum time through unchanged.
     */
    Integer getDefaultMinimumTime() {
        return context.getMinimumTime();
    }

}
