/*
 * Exposes contact records as a report data source that the report engine can query, select, filter
 * and group. The constructor builds the full field and criteria lists once, using the report
 * context for table names, localized labels and the CRM columns. Before a query is built, prepare
 * scans every field the report touches and sets three join flags. getMainTableName later reads
 * those flags to decide which session, participant, comment, worksheet, agent-group and survey
 * tables to LEFT JOIN onto the CRM table. getConditionSQL turns filters on phone numbers, lists,
 * first or last disposition, campaign type and creation time into custom SQL, and passes any other
 * condition to the base class.
 */
package com.syratec.inf.report.server.datasources;

import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.cc.interfaces.PhoneUtils;
import com.syratec.inf.cdr.interfaces.ParticipantType;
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
import com.syratec.inf.report.interfaces.WhereConditionType;
import com.syratec.inf.report.server.CriteriaList;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.ReportKeys;
import com.syratec.inf.report.server.SimpleQueryReportDataSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jboss.logging.Logger;

/**
 * Assigns the inherited context, fieldDefs and criteriaList in its constructor. Also overrides the
 * name, group, item-name, timestamp and FROM-clause hooks that the base query class reads.
 */
public class ContactDataSource extends SimpleQueryReportDataSource {
    private static final Logger log = Logger.getLogger(ContactDataSource.class);

    /**
     * Logical field names, shared by the field definitions, the criteria and the name checks in
     * getConditionSQL and checkRequiredJoinsForField. Renaming one here renames it in every one of
     * those places.
     */
    private static final String AGENT_FIELDNAME             = "agent";
    private static final String AGENT_GROUP_FIELDNAME       = "agent_group";
    private static final String CALL_TYPE_FIELDNAME         = "calls_type";
    private static final String CAMPAIGN_FIELDNAME          = "campaign";
    private static final String CAMPAIGN_TYPE_FIELDNAME     = "campaign_type";
    private static final String LIST_NAME_FIELDNAME         = "list_name";
    private static final String FIRST_DISPOSITION_FIELDNAME = "first_disposition";
    private static final String LAST_DISPOSITION_FIELDNAME  = "last_disposition";
    private static final String TIMESTAMP_FIELDNAME         = "create_timestamp";
    private static final String ACTIVITIES_FIELD            = "activities";
    private static final String ACTIVITIES_TIMESTAMP_FIELD  = "activities_timestamp";
    private static final String NOTES_TIMESTAMP_FIELD       = "notes_timestamp";
    private static final String NOTES_FIELD                 = "notes";
    private static final String CUSTOMER_NAME_FIELD         = "customer_name";
    private static final String CALL_SURVEY_RESULT_FIELDNAME = "call_survey_result";
    /**
     * Raw SQL expressions. CRM is the alias that getMainTableName always gives the contact table,
     * while session exists only when call info is joined, so any field built on AGENT_DB_FIELD
     * needs isCallInfoRequired.
     */
    private static final String TIMESTAMP_DB_FIELD          = "CRM.created_time";
    private static final String AGENT_DB_FIELD              = "session.disposition_user_fk";

    /**
     * Set by checkRequiredJoinsForField when any AGENT or CALLS field other than customer_name is
     * used. It switches getMainTableName to the branch that joins sessions, the initial
     * participant and worksheets.
     */
    boolean isCallInfoRequired = false;

    /**
     * Set when an activities field is used. It adds the comments join in both branches of
     * getMainTableName, with a different ON clause in each.
     */
    boolean isActivitiesSessionCommentsRequired = false;
    /**
     * Read only inside the call-info branch. Notes fields belong to CALLS, so using one always
     * sets isCallInfoRequired as well.
     */
    boolean isNotesSessionCommentsRequired = false;

    /**
     * Identifier returned by getName.
     */
    public static final String NAME="contact_ds";

    /**
     * context must be assigned before makeFieldList runs, because building the call and contact
     * fields reads table names, the localizer, IVR visibility and the CRM columns from it.
     */
    public ContactDataSource(ReportContext context) {
        this.context=context;
        fieldDefs = makeFieldList();
        criteriaList = makeCriteriaList();
    }

    @Override
    public String getName() {
        return NAME;
    }

    /**
     * Rows with created_time 0 are excluded so the earliest-time lookup skips records that have no
     * creation time. The time fields map that same zero to NULL.
     */
    @Override
    public String getStartTimeStampQuery() {
        return "select min(created_time) from "+context.getCrmTableName()+" where created_time>0";
    }

    @Override
    public DataSourceGroup[] getGroups() {
        return new DataSourceGroup[]{DataSourceGroup.CONTACT};
    }

    /**
     * Returns a clone so callers cannot replace or reorder entries in the cached array. The clone
     * is shallow, so the field objects themselves are shared.
     */
    @Override
    public RepFieldDef[] getAllFields() {
        return fieldDefs.clone();
    }

    @Override
    public String getItemName() {
        return "contact(s)";
    }

    /**
     * Builds the FROM clause from the flags that prepare set. For example, if only contact_id and
     * activities are used, the result is the CRM table plus comments joined on crm_fk. If agent is
     * used, sessions, the initial participant and worksheets are joined instead. Every join is
     * LEFT, so contacts without calls still appear, and a contact with three sessions yields three
     * rows.
     */
    @Override
    public String getMainTableName() {
        StringBuilder result=new StringBuilder(context.getCrmTableName())
            .append(" CRM ");
        if(isCallInfoRequired) {
            result
                .append(" LEFT JOIN "+context.getCDRSessionTableName()+" session ON CRM.id=session.crm_fk")
                .append(" LEFT JOIN "+context.getCDRParticipantTableName()+" initial_part ON session.id = initial_part.session_fk AND initial_part.is_initial=1")
                ;
            // In this branch, comments are joined per session with no flag filter. The notes and
            // activities column expressions then keep or null each row by testing flag 32
            // themselves.
            if(isNotesSessionCommentsRequired || isActivitiesSessionCommentsRequired) {
                result.append(" LEFT JOIN "+context.getSessionCommentsTableName()+" session_comments ON session.id=session_comments.session_fk");
            }
            // Worksheets are joined whenever call info is required, whether or not a worksheet
            // field is selected.
            result.append(" LEFT JOIN "+context.getSessionWorksheetTableName()+" t ON t.session_fk=session.id");
            // The agent-group join is keyed on the session's disposition user, which is why it
            // sits inside the session branch. Its alias ags matches the ags.agent_group_fk
            // expression of the agent_group field.
            if(isFieldUsed(AGENT_GROUP_FIELDNAME)) {
                result.append(getAgentGroupJoinSql(AGENT_GROUP_FIELDNAME, AGENT_DB_FIELD, "ags"));
            }
            // The alias survey matches the survey.disposition_fk expression of call_survey_result.
            // The join is added only when that field is used.
            if(isFieldUsed(CALL_SURVEY_RESULT_FIELDNAME)) {
                result.append(" LEFT JOIN ").append(context.getCallSurveyTableName()).append(" survey ON session.id=survey.session_fk");
            }

        } else {
            // Without sessions, comments are joined directly by contact id and limited to activity
            // comments in the ON clause. The notes flag is not checked here, because notes fields
            // always force the session branch.
            if(isActivitiesSessionCommentsRequired) {
                // 32 marks an activity comment
                result.append(" LEFT JOIN "+context.getSessionCommentsTableName()+" session_comments ON CRM.id=session_comments.crm_fk  AND session_comments.flags & "+32);
            }
        }
        return result.toString();
    }

    /**
     * Each agent field resolves through session.disposition_user_fk, joined to user_cust as u,
     * except agent_group, which uses the ags join. The IF(char_length(...)>0, ..., NULL) wrappers
     * turn empty names into NULL. Because these fields are in the AGENT group, using any of them
     * sets isCallInfoRequired.
     */
    private static List<RepFieldDefImpl> getAgentGroupFields() {
        List<RepFieldDefImpl> list=new ArrayList<RepFieldDefImpl>();
        //---------------------- Agent Group--------------------
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, AGENT_FIELDNAME, AGENT_DB_FIELD, RepFieldType.AGENT, "AGENT", "user_cust", "name", "id","u").setBaseGroupingFieldName(AGENT_FIELDNAME));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, AGENT_GROUP_FIELDNAME, "ags.agent_group_fk", RepFieldType.AGENT_GROUP, "AGENT GROUP", "agent_group","name", "id","ag").setBaseGroupingFieldName(AGENT_FIELDNAME));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_email", AGENT_DB_FIELD, RepFieldType.EMAIL, "AGENT EMAIL", "user_cust", "email", "id","u").setBaseGroupingFieldName(AGENT_FIELDNAME));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_extension", AGENT_DB_FIELD, RepFieldType.STRING, "EXTENSION", "user_cust", "extension", "id","u").setBaseGroupingFieldName(AGENT_FIELDNAME));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_first_name", AGENT_DB_FIELD, RepFieldType.STRING, "AGENT FIRST NAME", "user_cust", "IF(char_length(u.first_name)>0,u.first_name,NULL)", "id","u").setBaseGroupingFieldName(AGENT_FIELDNAME));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_last_name", AGENT_DB_FIELD, RepFieldType.STRING, "AGENT LAST NAME", "user_cust", "IF(char_length(u.last_name)>0,u.last_name,NULL)", "id","u").setBaseGroupingFieldName(AGENT_FIELDNAME));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_full_name", AGENT_DB_FIELD, RepFieldType.STRING, "AGENT NAME", "user_cust", "IF(char_length(u.full_name)>0,u.full_name,NULL)", "id","u").setBaseGroupingFieldName(AGENT_FIELDNAME));
        return list;
    }

    /**
     * Every creation-time field uses nullif(CRM.created_time,0), so a zero timestamp shows as
     * empty instead of being treated as a real time. The field type alone decides how the value is
     * bucketed, for example by day, hour or quarter hour. modified_timestamp reads CRM.modified
     * without the zero mapping.
     */
    private static List<RepFieldDefImpl> getTimeGroupFields() {
        List<RepFieldDefImpl> list=new ArrayList<RepFieldDefImpl>();
        //---------------------- Time--------------------
        final String TIMESTAMP_DB_FIELD_0NULL="nullif("+TIMESTAMP_DB_FIELD+",0)";
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME,  "create_day",             TIMESTAMP_DB_FIELD_0NULL, RepFieldType.DATE,              "DATE", "Day when Contact was created"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME,  "create_hour",            TIMESTAMP_DB_FIELD_0NULL, RepFieldType.DATE_HOUR,         "DATE AND HOUR", "Date and hour when Contact was created").allowWordWrap(false));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME,  "create_day_of_month",    TIMESTAMP_DB_FIELD_0NULL, RepFieldType.DAY_OF_MONTH,      "DAY OF MONTH", "Day of month when Contact was created"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME,  "create_day_of_week",     TIMESTAMP_DB_FIELD_0NULL, RepFieldType.DAY_OF_WEEK,       "DAY OF WEEK", "Day of week when Contact was created"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME,  "create_half_hour",       TIMESTAMP_DB_FIELD_0NULL, RepFieldType.DATE_HALF_HOUR,    "HALF HOUR", "Half hour when Contact was created"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME,  "create_hour_of_day00",   TIMESTAMP_DB_FIELD_0NULL, RepFieldType.HOUR,              "HOUR", "Hour when Contact was created"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME,  "create_hour_of_day",     TIMESTAMP_DB_FIELD_0NULL, RepFieldType.HOUR_OF_DAY,       "HOUR OF DAY", "Hour of day when Contact was created"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME,  "create_month",           TIMESTAMP_DB_FIELD_0NULL, RepFieldType.MONTH_OF_YEAR,     "MONTH", "Month when Contact was created"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME,  "create_quarter_hour",    TIMESTAMP_DB_FIELD_0NULL, RepFieldType.DATE_QUARTER_HOUR, "QUARTER HOUR", "Quarter hour when Contact was created"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME,  "create_time",            TIMESTAMP_DB_FIELD_0NULL, RepFieldType.TIME,              "TIME", "Time when Contact was created"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME,  "create_year",            TIMESTAMP_DB_FIELD_0NULL, RepFieldType.YEAR,              "YEAR", "Year when Contact was created"));

        list.add(new RepFieldDefImpl(RepFieldGroup.TIME,  TIMESTAMP_FIELDNAME,      TIMESTAMP_DB_FIELD_0NULL, RepFieldType.DATETIME, "CONTACT RECORD CREATE TIMESTAMP", "Contact record create timestamp").allowWordWrap(false));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME,  "create_timestamp_ms",    TIMESTAMP_DB_FIELD_0NULL, RepFieldType.DATETIME_MS, "CONTACT RECORD CREATE TIMESTAMP MILLISECOND", "Date and time when event has occured").allowWordWrap(false));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME,  "modified_timestamp",           "CRM.modified", RepFieldType.DATETIME, "CONTACT RECORD MODIFIED TIMESTAMP", "Contact record modified timestamp").allowWordWrap(false));
        return list;
    }

    /**
     * This method is not static because the dnc subquery needs the DNC and CRM-number table names
     * from the context.
     */
    private List<RepFieldDefImpl> getContactGroupFields() {
        List<RepFieldDefImpl> list=new ArrayList<RepFieldDefImpl>();
        //---------------------- Contact --------------------
        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT,  "contact_records",   "IF(CRM.id is null,null,1)",  RepFieldType.RECORD_COUNTER,           "CONTACT RECORDS", "Contact records") .setTotalRowFunction(TotalRowFunction.SUM));
        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT,  "contact_id",        "CRM.id",                      RepFieldType.CRM_ID,                   "CONTACT ID", "Contact id"));
        // Wildcard entries. The phone-number criterion refers to CRMN*, and getConditionSQL
        // expands conditions on it into checks across every CRM number column.
        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT,  "CRMN*",             "CRMN*",                       RepFieldType.PHONE_NUMBER,             "(CONTACT NUMBERS)"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT,  "CRM*",              "CRM*",                        RepFieldType.STRING,                   "(CONTACT DATA)"));
        // The activities expressions read the session_comments alias, so they rely on
        // isActivitiesSessionCommentsRequired adding that join. They return NULL for comments
        // without flag 32.
        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT,  ACTIVITIES_TIMESTAMP_FIELD, "IF(session_comments.flags & 32,session_comments.last_update_time,null)", RepFieldType.DATETIME, "ACTIVITIES TIMESTAMP", "Activities timestamp"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT,  ACTIVITIES_FIELD,    "IF(session_comments.flags & 32,session_comments.comments_text,null)",                        RepFieldType.STRING,        "ACTIVITIES", "Activities"));
        // A correlated subquery counts the contact's numbers that appear in the DNC table and maps
        // the count to a flag. For example, a contact with two numbers, one of them in DNC, gets a
        // count of 1 and therefore flag 1.
        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT,  "dnc",               "if ((select count(dnc.number) from "+context.getDNCTableName()+" dnc, "+context.getCrmNumbersTableName()+" numbers where CRM.id=numbers.crm_fk  AND numbers.number=dnc.number)=0, 0, 1)",RepFieldType.FLAG, "CONTACT IN DNC", "Contact in DNC"));
        return list;
    }
    
    /**
     * Instance method because the fields read table names, localized labels and IVR visibility
     * from the context. Every field here is in CALLS, so using any field except customer_name sets
     * isCallInfoRequired.
     */
    private List<RepFieldDefImpl> getCallGroupFields() {
        List<RepFieldDefImpl> list=new ArrayList<RepFieldDefImpl>();
        //---------------------- Calls --------------------
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,  FIRST_DISPOSITION_FIELDNAME,  "(select convert(substring(min(concat(s.create_time, ',', s.disposition_fk)),15) USING utf8) from "+context.getCDRSessionTableName()+" s where CRM.id=s.crm_fk)",       I18nObjectType.DISPOSITION.name(), RepFieldType.DISPOSITION, "FIRST DISPOSITION", "pd_disposition", "name", "id", "fid"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,  LAST_DISPOSITION_FIELDNAME,   "(select convert(substring(max(concat(s.create_time, ',', s.disposition_fk)),15) USING utf8) from "+context.getCDRSessionTableName()+" s where CRM.id=s.crm_fk)",        I18nObjectType.DISPOSITION.name(), RepFieldType.DISPOSITION, "LAST DISPOSITION", "pd_disposition", "name", "id", "lad"));
        
        // The disposition of each joined session row. It depends on the session alias.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,  "calls_disposition",         "session.disposition_fk",                                           I18nObjectType.DISPOSITION.name(), RepFieldType.DISPOSITION, "DISPOSITION", "pd_disposition",        "name", "id", "d"));
        // Group indexes 0, 1 and 2, each with its own lookup alias, so all three group fields can
        // be selected together.
        list.add(getDispositionGroupField(RepFieldGroup.CALLS, "calls_disposition_group_a", "DISPOSITION GROUP A", 0, "dga"));
        list.add(getDispositionGroupField(RepFieldGroup.CALLS, "calls_disposition_group_b", "DISPOSITION GROUP B", 1, "dgb"));
        list.add(getDispositionGroupField(RepFieldGroup.CALLS, "calls_disposition_group_c", "DISPOSITION GROUP C", 2, "dgc"));
        // Joins a session's group values in group_index order. For example, values A at index 0
        // and B at index 1 give "A:B".
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_disposition_path",     "(select group_concat(dg.group_value order by dg.group_index separator ':') from "+context.getCDRDispositionInfoTableName()+" dg where dg.session_fk=session.id)", RepFieldType.STRING, "DISPOSITION PATH"));

        // The campaign comes from the initial participant, joined with is_initial=1.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,  CAMPAIGN_FIELDNAME,          "initial_part.campaign_fk",                                         I18nObjectType.CAMPAIGN.name(),    RepFieldType.CAMPAIGN,     "CAMPAIGN", "pd_campaign", "name", "id", "campaign"));
        // The CASE tests the flag bits in order: inbound, then autodial, then outbound. The first
        // bit that is set wins, and a campaign with none of them set yields NULL. The labels are
        // localized once, when the field list is built.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,  CAMPAIGN_TYPE_FIELDNAME,     "initial_part.campaign_fk",                                         RepFieldType.CAMPAIGN_TYPE, "CAMPAIGN TYPE", "pd_campaign", "(case when (campaign.flags & 524288) then '"+context.getLocalizer().getValue(ReportKeys.INBOUND)+"' when (campaign.flags & "+268435456+") then '"+context.getLocalizer().getValue(ReportKeys.AUTODIAL)+"' when (campaign.flags & "+134217728+") then '"+context.getLocalizer().getValue(ReportKeys.OUTBOUND)+"' end) ", "id", "campaign"));

        // Concatenates the contact's crm_data values of types 1 and 2, ordered by type and
        // separated by a space, for example "Ann" and "Lee" become "Ann Lee". It needs only
        // CRM.id, which is why checkRequiredJoinsForField exempts it from the session join.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,  CUSTOMER_NAME_FIELD,         "(select group_concat(crm_data.data order by crm_data.type separator ' ')from "+context.getCrmDataTableName()+" crm_data where crm_data.type IN (1,2) AND CRM.id=crm_data.crm_fk)", RepFieldType.STRING,      "CUSTOMER NAME", "customer name"));
        
        // IN, NOT IN and custom EQ or NE filters on this field do not use session.list_fk.
        // getConditionSQL turns them into EXISTS checks against the per-list tables.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,  LIST_NAME_FIELDNAME,         "session.list_fk",                                                          I18nObjectType.LIST.name(),        RepFieldType.STRING,       "LIST NAME", "pd_list", "name", "id", "list"));

        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,  "calls_call_id",                 "session.id",                                                                                                           RepFieldType.LONG,                                  "CALL ID", "Call session ID")
            .setTotalRowFunction(TotalRowFunction.COUNT)
            .setAllowedActions(FieldAction.SEL_ORDER_CONDITION)
            .setAllowedAggregates(RepFieldDefImpl.aggregatesNoArithmetics)
        );
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,  CALL_TYPE_FIELDNAME,             "session.cdr_call_type_fk",                                                                                             I18nObjectType.CALL_TYPE.name(),                    RepFieldType.CALLTYPE, "CALL TYPE", "cdr_call_type", "name", "id", "ct"));

        // The IVR rate and cost fields exist only when the context reports them as visible, so the
        // field list depends on the context at construction time.
        if( context.getIVRAmountFieldsVisible() ) {

            // Prefers the billing rate over the IVR record's own rate, takes the maximum across
            // the session's IVR rows, and falls back to 0 when there are none.
            list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,  "calls_stats_ivr_minute_rate",    "(select coalesce(max(coalesce(ivr_billing.minute_rate, ivr.minute_rate)), 0) from "+context.getCDRIVRTableName()+" as ivr left join "+context.getCDRBillingTableName()+" ivr_billing ON ivr.participant_fk=ivr_billing.participant_fk where ivr.session_fk = initial_part.session_fk)", RepFieldType.DOUBLE, "IVR RATE", "IVR Minute rate"));
            list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,  "calls_stats_ivr_amount",    "(select coalesce(sum(coalesce(ivr_billing.amount, ivr.amount)), 0) from "+context.getCDRIVRTableName()+" as ivr left join "+context.getCDRBillingTableName()+" ivr_billing ON ivr.participant_fk=ivr_billing.participant_fk where ivr.session_fk = initial_part.session_fk)",           RepFieldType.DOUBLE, "IVR COST", "IVR cost"));
        }

        // Sums the minute rate over the session's PSTN participants, preferring billing values
        // over PSTN details. The group by keeps the subquery to one row per session.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,  "cost_minute_rate", "(select sum(coalesce(pstn_billing.minute_rate, pstn_details.minute_rate)) from "+context.getCDRParticipantTableName()+" pstn_part left join "+context.getCDRPSTNTableName()+" pstn_details on pstn_part.id=pstn_details.participant_fk left join "+context.getCDRBillingTableName()+" pstn_billing on pstn_part.id=pstn_billing.participant_fk where session.id=pstn_part.session_fk AND pstn_part.participant_type_fk="+ParticipantType.PSTN.getId()+" group by pstn_part.session_fk)", RepFieldType.DOUBLE, "RATE", "Minute rate"));
        // Adds the session's PSTN amount, built the same way as the rate, to its IVR amount. The
        // IVR part is coalesced to 0 when no IVR rows exist.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,  "cost_amount",       "(select sum(coalesce(pstn_billing.amount, pstn_details.amount)) from "+context.getCDRParticipantTableName()+" pstn_part left join "+context.getCDRPSTNTableName()+" pstn_details on pstn_part.id=pstn_details.participant_fk left join "+context.getCDRBillingTableName()+" pstn_billing on pstn_part.id=pstn_billing.participant_fk where session.id = pstn_part.session_fk AND pstn_part.participant_type_fk="+ParticipantType.PSTN.getId()+" group by pstn_part.session_fk) + (select coalesce(sum(coalesce(ivr_billing.amount, ivr.amount)), 0) from "+context.getCDRIVRTableName()+" as ivr left join "+context.getCDRBillingTableName()+" ivr_billing ON ivr.participant_fk=ivr_billing.participant_fk where ivr.session_fk=initial_part.session_fk)",                         RepFieldType.DOUBLE, "COST", "Cost"));
        // Uses the billing bill_time when present. Otherwise it converts amount divided by rate
        // into rounded seconds and then into milliseconds, for example amount 0.50 at rate 0.10
        // gives 300 seconds and so 300000. A total rate of 0 gives 0.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,  "cost_bill_time",    "(select coalesce(pstn_billing.bill_time, IF(sum(coalesce(pstn_billing.minute_rate, pstn_details.minute_rate))>0,ROUND(sum(coalesce(pstn_billing.amount, pstn_details.amount))/sum(coalesce(pstn_billing.minute_rate, pstn_details.minute_rate))*60)*1000,0)) from "+context.getCDRParticipantTableName()+" pstn_part left join "+context.getCDRPSTNTableName()+" pstn_details on pstn_part.id=pstn_details.participant_fk left join "+context.getCDRBillingTableName()+" pstn_billing on pstn_part.id=pstn_billing.participant_fk where session.id=pstn_part.session_fk AND pstn_part.participant_type_fk="+ParticipantType.PSTN.getId()+" group by pstn_part.session_fk)", RepFieldType.DURATION, "BILL TIME (ROUNDED)", "Bill time (rounded)"));

        // The inverse of the activities test: a comment with flag 32 yields NULL here, and any
        // other comment is treated as a note.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,  NOTES_TIMESTAMP_FIELD,      "IF(session_comments.flags & 32,null,session_comments.last_update_time)", RepFieldType.DATETIME, "NOTES TIMESTAMP", "Notes timestamp"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,  NOTES_FIELD,                "IF(session_comments.flags & 32,null,session_comments.comments_text)",                        RepFieldType.STRING,        "NOTES", "Notes"));

        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,  "call_survey_result",        "survey.disposition_fk",                                           I18nObjectType.DISPOSITION.name(), RepFieldType.DISPOSITION, "CALL SURVEY RESULT", "pd_disposition",        "name", "id", "sd"));

        // Has no SQL expression and allows only SELECT, so it cannot be used to filter, sort or
        // group.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS,  "worksheet",                 RepFieldType.WORKSHEET, "WORKSHEET", "Worksheet")
            .setAllowedActions(EnumSet.of(FieldAction.SELECT))
        );
        return list;
    }

    /**
     * The order of the groups here sets the order that getAllFields returns.
     */
    protected RepFieldDefImpl[] makeFieldList(){
        List<RepFieldDefImpl> list=new ArrayList<RepFieldDefImpl>();
        list.addAll(getAgentGroupFields());
        list.addAll(getTimeGroupFields());
        list.addAll(getContactGroupFields());
        list.addAll(getCallGroupFields());
        
        // If loading the CRM number or data columns fails, the error is logged and the data source
        // keeps working with only the fixed fields.
        try {
            list.addAll(context.getCRMNumberFields("CRM.id"));
            list.addAll(context.getCRMFields("CRM.id"));
        } catch( Exception e ) {
            log.error("Failed to retrieve CRM columns for the report: ", e);
        }

        return list.toArray(new RepFieldDefImpl[0]);
    }


    /**
     * Every criterion refers to a field by its logical name, so each name here must match a field
     * built in makeFieldList.
     */
    private static CriteriaList makeCriteriaList(){
        CriteriaList list = new CriteriaList();
        list.add(new ReportCriteria(ReportCriteriaGroup.TIME,  "Time period",              CriteriaType.TIME_PERIOD,   RepFieldType.DATETIME,      TIMESTAMP_FIELDNAME,     "Please specify time interval to run report for", null, null, true, false));

        list.add(new ReportCriteria(ReportCriteriaGroup.AGENT, "Agent group",              CriteriaType.VALUE_LIST,    RepFieldType.AGENT_GROUP,    AGENT_GROUP_FIELDNAME,
                "Please specify agent groups to filter events by. " +
                "If no agent group  selected, events for all groups will be shown.", null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.AGENT, "Agents",                   CriteriaType.VALUE_LIST,    RepFieldType.AGENT,    AGENT_FIELDNAME,
                "Please specify agents to filter events by. " +
                "If no agents selected, events for any agent will be shown.", null, null, false, true,
                Boolean.FALSE));

        list.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "Campaign",               CriteriaType.VALUE_LIST,        RepFieldType.CAMPAIGN, CAMPAIGN_FIELDNAME,
                "Please specify campaigns to show calls for. " +
                "If no campaigns selected, calls for all campaigns will be shown.", null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN,  "Campaign Type",           CriteriaType.VALUE_LIST,    RepFieldType.CAMPAIGN_TYPE,  CAMPAIGN_TYPE_FIELDNAME,
                "Please specify campaign types to filter calls by. " +
                "If no campaign types selected, records for any campaign types will be shown.", null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "List name",              CriteriaType.VALUE_LIST,        RepFieldType.LIST, LIST_NAME_FIELDNAME,
                "Please specify list(s) to filter calls by. " +
                "If no list selected, no filtering by list will be made.", null, null, false, true));

        list.add(new ReportCriteria(ReportCriteriaGroup.CALL, "Call Type",              CriteriaType.VALUE_LIST,        RepFieldType.CALLTYPE, CALL_TYPE_FIELDNAME,
                "Please specify call types to filter calls by. " +
                "If no call types selected, calls of any type will be shown.", null, null, false, true));

        // Flagged DO_NOT_USE_IN_WHERE in the criteria list. Conditions on CRMN* that do reach
        // getConditionSQL are expanded there into a LIKE test on each number column.
        list.add(new ReportCriteria(ReportCriteriaGroup.CONTACT, "Phone Number",  CriteriaType.STRING, RepFieldType.PHONE_NUMBER, "CRMN*",
                "Please specify phone numbers to show contacts for. " +
                        "If no phone numbers selected, contacts with all phone numbers will be shown.", null, null, false, true),
                CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE
        );

        return list;
    }

    /**
     * Returns "1" when there are no lists, so the filter matches every row. For example, ids [3,7]
     * with notIn false give "( EXISTS (… pd_list_3 …) OR EXISTS (… pd_list_7 …))". With notIn
     * true, each check becomes NOT EXISTS and they are joined with AND, so the contact must be in
     * none of the lists.
     */
    String makeListFilterCondition(final String field, boolean notIn, Collection<Object> lists) {
        if(lists==null || lists.isEmpty())
            return "1";
        StringBuilder buf=new StringBuilder();
        buf.append("(");
        String exists = notIn ? " NOT EXISTS " : " EXISTS ";
        String union = notIn ? " AND " : " OR ";
        for(Object obj : lists) {
            // After the opening parenthesis the length is 1, so no separator goes before the first
            // check.
            if(buf.length()>1)
                buf.append(union);

            // Each value is parsed as a Long before it forms part of the table name. A non-numeric
            // value throws NumberFormatException.
            Long listId = Long.valueOf(obj.toString());
            buf.append(exists);
            buf.append(" (SELECT crm_fk FROM pd_list_").append(listId).append(" pdl WHERE pdl.crm_fk=").append(field).append(")");
        }
        buf.append(")");
        return buf.toString();    
    }

    @Override
    protected String getConditionSQL(WhereCondition condition, boolean isCustom) throws SQLException {
        // Tests each CRM number column with LIKE against the condition value after it passes
        // through PhoneUtils.Dnis.filterDigits with the context's number format. The tests are
        // joined with OR, so a match in any column selects the contact.
        if("CRMN*".equals(condition.field)) {
            StringBuilder buf=new StringBuilder("(");
            for(RepFieldDefImpl crmNumberFields: context.getCRMNumberFields("CRM.id")) {
                if(buf.length()>1) {
                    buf.append(" OR ");
                }
                buf.append(crmNumberFields.getDBField()).append(" LIKE '").append(PhoneUtils.Dnis.filterDigits(condition.getValue1SQL(), context.getNumberFormat())).append("'");
            }
            buf.append(")");
            return buf.toString();
        } else if(LIST_NAME_FIELDNAME.equals(condition.field) && 
                (condition.type==WhereConditionType.IN || condition.type==WhereConditionType.NOT_IN || 
                (isCustom && (condition.type==WhereConditionType.EQ || condition.type==WhereConditionType.NE)))
        ) {
            // value1 must be a single String or a Collection. It is replaced in place with the
            // matching list ids, so the condition object is changed for any later reader.
            if(isCustom) {
                // custom conditions carry list names; map them to list ids
                Collection<Object> values = new ArrayList<Object>();
                if(condition.value1 instanceof String) {
                    values.add(condition.value1);
                } else {
                    values = (Collection)condition.value1;
                }
                condition.value1 = findKeys(context.getEntityIdToNameMap(RepFieldType.LIST), values);
            }
            // NE is treated like NOT_IN, so a custom "not equal to list X" becomes a NOT EXISTS on
            // that list's table.
            return makeListFilterCondition("CRM.id", condition.type==WhereConditionType.NOT_IN || condition.type==WhereConditionType.NE, condition.getInOptions());
        } else if(FIRST_DISPOSITION_FIELDNAME.equals(condition.field)) {
            // Extracts the disposition id the same way as the field expression, but joins
            // pd_disposition, so only sessions whose disposition row exists are considered. The
            // condition's operator and value are then appended.
            return "(select substring(min(concat(s.create_time, ',', fd.id)),15)from "+context.getCDRSessionTableName()+" s, pd_disposition fd where CRM.id=s.crm_fk and fd.id=s.disposition_fk)"
                + condition.type.getSqlOperator() + condition.getValue1SQL();
        } else if(LAST_DISPOSITION_FIELDNAME.equals(condition.field)) {
            return "(select substring(max(concat(s.create_time, ',', fd.id)),15)from "+context.getCDRSessionTableName()+" s, pd_disposition fd where CRM.id=s.crm_fk and fd.id=s.disposition_fk)"
                + condition.type.getSqlOperator() + condition.getValue1SQL();
        } else if(CAMPAIGN_TYPE_FIELDNAME.equals(condition.field)) {
            return getCampaignTypeConditionSQL(condition, "initial_part.campaign_fk");
        } else if(TIMESTAMP_FIELDNAME.equals(condition.field)) {
            if(condition.value2!=null) {
                if(condition.value2.equals(0L))
                    return null;
                return super.getTimeCriteriaConditionSQL(TIMESTAMP_DB_FIELD, RepFieldType.DATETIME, condition);
            }
        } else if(isFakeConditionOnlyField(condition.field)) {
            // Fields that only exist to carry a condition produce no SQL.
            return null;
        }
        return super.getConditionSQL(condition, isCustom);
    }

    /**
     * Collects every field the report touches, from the percent-of-row column, the selected fields
     * and both sets of conditions. It sets the join flags before delegating, so they are already
     * in place when getMainTableName runs afterwards.
     */
    @Override
    public void prepare(ArrayList<SQLSelFieldInfo> selFields, ArrayList<WhereCondition> whereConditions, ArrayList<WhereCondition> customConditions, String expression, ArrayList<String> groupByFields, ArrayList<String> orderByFields, String pivotFieldName, boolean pivotCalcRowTotal) throws SQLException, ReportException {
        final Set<String> fieldsToCheck = new HashSet<String>();
        fieldsToCheck.add(percentOfRowField);
        // percentOfRowField may be null when no percent-of-row column is set. Removing null keeps
        // it out of the field lookup below.
        fieldsToCheck.remove(null);
        for(SQLSelFieldInfo s : selFields) {
            fieldsToCheck.add(s.name);
        }
        for(WhereCondition cond : whereConditions) {
            fieldsToCheck.add(cond.field);
        }
        for(WhereCondition cond : customConditions) {
            fieldsToCheck.add(cond.field);
        }
        for(String s : fieldsToCheck) {
            RepFieldDefImpl f=findFieldByName(s);
            checkRequiredJoinsForField(f);
        }
        super.prepare(selFields, whereConditions, customConditions, expression, groupByFields, orderByFields, pivotFieldName, pivotCalcRowTotal);
    }

    /**
     * UIBatch is the field's group. For example, notes sets isCallInfoRequired through the first
     * test and then the notes flag through the last one. Activities fields are in CONTACT, so they
     * reach the else-if. This method only ever sets flags to true.
     */
    private void checkRequiredJoinsForField(RepFieldDefImpl f) {
        if((RepFieldGroup.AGENT.equals(f.getUIBatch()) || RepFieldGroup.CALLS.equals(f.getUIBatch()))
                && !f.getName().equals(CUSTOMER_NAME_FIELD)) {
            isCallInfoRequired = true;
        } else if(f.getName().equals(ACTIVITIES_TIMESTAMP_FIELD) || f.getName().equals(ACTIVITIES_FIELD)) {
            isActivitiesSessionCommentsRequired = true;
        }
        if(f.getName().equals(NOTES_TIMESTAMP_FIELD) || f.getName().equals(NOTES_FIELD)) {
            isNotesSessionCommentsRequired = true;
        }
    }

    /**
     * Matches the field name used by the time-period criterion, so both refer to the contact
     * creation timestamp.
     */
    @Override
    public String getTimestampFieldName() {
        return TIMESTAMP_FIELDNAME;
    }
}
