/*
 * Builds the report data source for worksheet records, one row per row of the session worksheet
 * table aliased t, joined to the CDR session, the initial PSTN leg and, when needed, agent group
 * membership. The constructor and produceFieldList both fill the inherited fieldDefs with
 * makeFieldList and then rebuild the inherited criteriaList with makeCriteriaList; only
 * produceFieldList passes design criteria, so only it can add per-question worksheet columns for
 * the chosen campaigns. Every SQL expression in the field list depends on the aliases that
 * getMainTableName declares (t, session, pstn_details, pstn_part, ags). The base class runs the
 * query through prepare, and getConditionSQL here drops conditions on criteria-only fields.
 */
package com.syratec.inf.report.server.datasources;

import com.syratec.cc.interfaces.I18nObjectType;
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
import com.syratec.inf.report.server.CriteriaList;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.ReportKeys;
import com.syratec.inf.report.server.SimpleQueryReportDataSource;
import com.syratec.inf.report.server.WorksheetData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import org.jboss.logging.Logger;

/**
 * Worksheet reporting source layered on the simple single-query data source; the field and
 * criteria arrays it assigns are inherited state that is replaced wholesale, never edited in
 * place.
 */
public class WorksheetDataSource extends SimpleQueryReportDataSource{
	
	/**
	 * Used only to record failures while loading the dynamic worksheet-question and CRM columns,
	 * which are skipped rather than failing the report.
	 */
	private static final Logger log = Logger.getLogger(WorksheetDataSource.class);
	
    /**
     * Field name of the agent group column; getMainTableName checks whether it is used before
     * adding the ags join.
     */
    public static final String AGENT_GROUP_FIELDNAME = "agent_group";
    /**
     * Agent field name, also set as the base grouping field of every agent attribute column below.
     */
    public static final String AGENT_FIELDNAME = "agent";
    
    public static final String CALL_TYPE_FIELDNAME="calls_type";
    public static final String CAMPAIGN_FIELDNAME="campaign";
    public static final String CAMPAIGN_TYPE_FIELDNAME = "campaign_type";
    public static final String DISPOSITION_FIELDNAME = "disposition";
    public static final String SUPERVISOR_FIELDNAME = "supervisor";    
    /**
     * Must equal the name of the create_timestamp field definition, because the time period
     * criterion and getTimestampFieldName both refer to it.
     */
    public static final String TIMESTAMP_FIELDNAME = "create_timestamp";
    /**
     * Placeholder worksheet column, added only when no campaign list came with the design
     * criteria.
     */
    public static final String WORKSHEET_FIELD = "worksheet";
    
    public static final String ANI_FIELDNAME="calls_ani";
    public static final String DNIS_FIELDNAME="calls_dnis";
    /**
     * Country field names are also passed to phoneCountry, so each must match the field it is
     * built for.
     */
    private static final String ANI_COUNTRY_FIELDNAME = "calls_ani_country";
    private static final String DNIS_COUNTRY_FIELDNAME = "calls_dnis_country";
    /**
     * PSTN columns handed to the ANI and DNIS SQL builders as the number source for the joined
     * PSTN leg.
     */
    private static final String PSTN_ANI_DB_FIELD = "pstn_details.ani";
    private static final String PSTN_DNIS_DB_FIELD = "pstn_details.dnis";
    
    public static final String LIST_NAME_FIELDNAME = "calls_list_name";

    /**
     * Identifier returned by getName.
     */
    public static final String NAME = "worksheet_ds";

    /**
     * context must be assigned first, because makeFieldList reads table names, the localizer and
     * the calendar from it; null criteria means no campaign question columns yet.
     */
    public WorksheetDataSource(ReportContext context){
        this.context = context;
        fieldDefs = makeFieldList((List<ReportCriteria>)null);
        criteriaList = makeCriteriaList();
    }

    @Override
	public void produceFieldList(Collection<ReportCriteria> designCriteria) {
		// designCriteria must not be null, since addAll throws on a null collection; the copy
		// gives makeFieldList the List it expects.
		List<ReportCriteria> criteria = new ArrayList<ReportCriteria>();
		criteria.addAll(designCriteria);
        fieldDefs = makeFieldList(criteria);
        // The criteria list is rebuilt too, but makeCriteriaList ignores design criteria, so it
        // comes out the same each time.
        criteriaList = makeCriteriaList();
	}

	@Override
    public String getName(){
        return NAME;
    }

    @Override
    public DataSourceGroup[] getGroups(){
        return new DataSourceGroup[]{DataSourceGroup.WORKSHEET};
    }
    
    @Override
    public RepFieldDef[] getAllFields() {
        // Cloning the array keeps callers from replacing entries in the stored array; the field
        // objects themselves are still shared.
        return fieldDefs.clone();
    }    
    
    @Override
    public String getItemName(){
        return "worksheet(s)";
    }
    
    @Override
    public String getMainTableName() {
        // The PSTN leg and its participant are joined so that only the initial participant's row
        // is kept. That pair is left-joined as a unit, so worksheets without a matching initial
        // PSTN participant still appear. The agent group join is added only when that
        // field is used, so reports that leave it out avoid the extra join.
        StringBuilder result = new StringBuilder(context.getSessionWorksheetTableName())
                .append(" t ")
                .append(" LEFT JOIN ")
                .append(context.getCDRSessionTableName())
                .append(" session ON t.session_fk=session.id ")
                .append(" LEFT JOIN (")
                .append(context.getCDRPSTNTableName())
                .append(" pstn_details ")
                .append(" JOIN ")
                .append(context.getCDRParticipantTableName())
                .append(" pstn_part ON pstn_part.id=pstn_details.participant_fk AND pstn_part.is_initial=1)")
                .append(" ON session.id = pstn_details.session_fk ");
        // The agent group field's expression reads ags.agent_group_fk, so this join and its ags
        // alias must be present whenever that field is selected, filtered or grouped.
        if (isFieldUsed(AGENT_GROUP_FIELDNAME)) {
            result.append(getAgentGroupJoinSql(AGENT_GROUP_FIELDNAME, "t.user_fk", "ags"));
        }
        return result.toString();
    }
    
    @Override
    public String getStartTimeStampQuery() {
        // Gives the earliest session creation time, taken over the whole session table rather than
        // only sessions that have worksheets.
        return "select min(create_time) from "+context.getCDRSessionTableName();
    }
    
	/**
	 * Builds every field in a fixed order: agent, time, worksheet, calls, then CRM. Localized ANI
	 * and DNIS are shown as-is, while the country code, area code, state and country fields are
	 * computed from the non-localized variants.
	 */
	protected RepFieldDefImpl[] makeFieldList(List<ReportCriteria> designCriteria) {
        List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();

        // coalesce prefers the PSTN leg's call type and falls back to the session's when the left
        // join found no initial PSTN leg, so pstn_details columns are NULL.
        String ani_sql = getANIsql(context, "session.id", "coalesce(pstn_details.cdr_call_type_fk,session.cdr_call_type_fk)", PSTN_ANI_DB_FIELD);
        String dnis_sql = getDNISsql(context, "session.id", "coalesce(pstn_details.cdr_call_type_fk,session.cdr_call_type_fk)", PSTN_DNIS_DB_FIELD);
        String ani_sql_not_localized = getANIsql(context, "session.id", "coalesce(pstn_details.cdr_call_type_fk,session.cdr_call_type_fk)", PSTN_ANI_DB_FIELD, false);
        String dnis_sql_not_localized = getDNISsql(context, "session.id", "coalesce(pstn_details.cdr_call_type_fk,session.cdr_call_type_fk)", PSTN_DNIS_DB_FIELD, false);

        // Handle time is the sum of talk, hold, park and ACW for the worksheet user's last
        // participant in the session (highest participant_fk), skipping participants with flag bit
        // 64 set; e.g. talk 120, hold 30, park 0, acw 15 gives 165.
        String sql_handle_time = new StringBuilder()
                .append("(select " +
                        "agent_details.talk_duration + " +
                        "agent_details.hold_duration + " +
                        "agent_details.park_duration + " +
                        "agent_details.acw_duration " +
                        "from ").append(context.getCDRAgentTableName()).append(" agent_details join ").append(context.getCDRParticipantTableName())
                .append(" agent_part on agent_details.participant_fk = agent_part.id and agent_part.flags&").append(64L).append("=0")
                .append(" where agent_details.session_fk=session.id and agent_details.user_fk=t.user_fk ")
                .append("and agent_details.participant_fk = (select max(ad.participant_fk) from ").append(context.getCDRAgentTableName())
                .append(" ad where ad.user_fk=agent_details.user_fk and ad.session_fk=session.id))").toString();

        // Talk time before the worksheet opened: the gap from agent start to worksheet start,
        // floored at 0 and capped by talk_duration. Agent start 1000, worksheet start 1600 and
        // talk 400 give least(400, 600) = 400; a worksheet opened before the agent started gives
        // 0.
        String sqlTimePriorToWorksheetStart = new StringBuilder()
                .append("(select LEAST(agent_details.talk_duration, greatest(t.start_time-agent_details.start_time, 0))  from ").append(context.getCDRAgentTableName()).append(" agent_details join ").append(context.getCDRParticipantTableName())
                .append(" agent_part on agent_details.participant_fk = agent_part.id and agent_part.flags&").append(64L).append("=0")
                .append(" where agent_details.session_fk=session.id and agent_details.user_fk=t.user_fk ")
                .append("and agent_details.participant_fk = (select max(ad.participant_fk) from ").append(context.getCDRAgentTableName())
                .append(" ad where ad.user_fk=agent_details.user_fk and ad.session_fk=session.id))").toString();

        // Agent-related expressions yield NULL when bit 64 of t.flags is set, so such worksheets
        // show no agent, email, name or group; the trailing arguments name the lookup table,
        // display column, key column and alias.
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, AGENT_GROUP_FIELDNAME, "if(!(t.flags & 64),ags.agent_group_fk,NULL)",
                RepFieldType.AGENT_GROUP, "AGENT GROUP",
                "agent_group", "name", "id", "ag").setBaseGroupingFieldName(AGENT_FIELDNAME));

        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_email", "if(!(t.flags & 64),t.user_fk,NULL)",
                RepFieldType.EMAIL, "AGENT EMAIL", "user_cust", "email", "id", "u").setBaseGroupingFieldName(AGENT_FIELDNAME));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_extension", "if(!(t.flags & 64),t.user_fk,NULL)",
                RepFieldType.STRING, "EXTENSION", "user_cust", "extension", "id", "u").setBaseGroupingFieldName(AGENT_FIELDNAME));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_first_name", "if(!(t.flags & 64),t.user_fk,NULL)",
                RepFieldType.STRING, "AGENT FIRST NAME", "user_cust",
                "IF(char_length(u.first_name)>0,u.first_name,NULL)", "id", "u").setBaseGroupingFieldName(AGENT_FIELDNAME));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_last_name", "if(!(t.flags & 64),t.user_fk,NULL)",
                RepFieldType.STRING, "AGENT LAST NAME", "user_cust",
                "IF(char_length(u.last_name)>0,u.last_name,NULL)", "id", "u").setBaseGroupingFieldName(AGENT_FIELDNAME));
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_full_name", "if(!(t.flags & 64),t.user_fk,NULL)",
                RepFieldType.STRING, "AGENT NAME", "user_cust",
                "IF(char_length(u.full_name)>0,u.full_name,NULL)", "id", "u").setBaseGroupingFieldName(AGENT_FIELDNAME));
        // The agent field itself has no base grouping field; the attribute fields above group
        // under it.
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, AGENT_FIELDNAME, "if(!(t.flags & 64),t.user_fk,NULL)",
                RepFieldType.AGENT, "AGENT", "user_cust", "name", "id", "u"));

        //**** Time ****
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_day", "t.start_time", RepFieldType.DATE, "DATE", "Day when event has occured"));
        // Every time field derives from the worksheet's start time (t.start_time), not the call's
        // creation time, which call_timestamp exposes separately; the types only change how the
        // value is bucketed or formatted.
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_hour", "t.start_time", RepFieldType.DATE_HOUR,
        		"DATE AND HOUR", "Date and hour when event has occured").allowWordWrap(false));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_day_of_month", "t.start_time",
                RepFieldType.DAY_OF_MONTH, "DAY OF MONTH", "Day of month when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_day_of_week", "t.start_time",
                RepFieldType.DAY_OF_WEEK, "DAY OF WEEK", "Day of week when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_half_hour", "t.start_time",
                RepFieldType.DATE_HALF_HOUR, "HALF HOUR", "Half hour when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_hour_of_day00", "t.start_time",
        		RepFieldType.HOUR, "HOUR", "Hour when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_hour_of_day", "t.start_time",
        		RepFieldType.HOUR_OF_DAY, "HOUR OF DAY", "Hour of day when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_month", "t.start_time",
                RepFieldType.MONTH_OF_YEAR, "MONTH", "Month when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_quarter_hour", "t.start_time",
                RepFieldType.DATE_QUARTER_HOUR, "QUARTER HOUR", "Quarter hour when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_time", "t.start_time", RepFieldType.TIME, "TIME", "Time when event has occured"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_year", "t.start_time", RepFieldType.YEAR, "YEAR", "Year when event has occured"));
        // This is the field TIMESTAMP_FIELDNAME points to, so renaming it breaks the time period
        // criterion.
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_timestamp", "t.start_time",
        		RepFieldType.DATETIME, "TIMESTAMP", "Date and time when event has occured").allowWordWrap(false));
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "create_timestamp_ms", "t.start_time",
        		RepFieldType.DATETIME_MS, "TIMESTAMP MILLISECOND", "Date and time when event has occured").allowWordWrap(false));

        // Adds the inherited time interval field between the fixed time fields and the worksheet
        // fields.
        addTimeIntervalField(list);

        //**** Worksheet fields ****
        list.add(new RepFieldDefImpl(RepFieldGroup.WORKSHEET, "worksheet_id",
        		"t.id", RepFieldType.LONG, "WORKSHEET ID", "Worksheet id").
                setTotalRowFunction(TotalRowFunction.COUNT).
                setAllowedActions(FieldAction.SEL_ORDER_CONDITION).
                setAllowedAggregates(RepFieldDefImpl.aggregatesNoArithmetics)); 

        //**** Worksheet Questions fields ****
        // add question fields dynamically if campaigns are selected, otherwise a single worksheet field
        try {
            // Becomes true only once question columns were actually added for a campaign list.
            boolean addWorksheetField = false;
            // Null when called from the constructor, which skips straight to the single
            // placeholder worksheet column.
            if (designCriteria != null) {
                for( ReportCriteria criteria: designCriteria) {
                    // Only the first criterion named campaign is looked at; break stops the scan
                    // even when its value is null.
                    if (criteria.getFieldName().equals("campaign")) {
                        // If the current value is not a List, the cast throws, the catch logs it,
                        // and neither question columns nor the placeholder column are added.
                        List<Long> campaigns = (List<Long>)criteria.getCurrentValue();
                        if( campaigns != null ) {
                            // Question columns are requested for the chosen campaign ids with the
                            // VOICE worksheet kind.
                            list.addAll(context.getWorksheetQuestionFields(campaigns, WorksheetData.VOICE));
                            addWorksheetField = true;
                        }
                        break;
                    }
                }
            }
            // Without a campaign list there is one generic worksheet column, which may only be
            // selected, not filtered or sorted.
            if(!addWorksheetField){
                list.add(new RepFieldDefImpl(RepFieldGroup.WORKSHEET, WORKSHEET_FIELD, RepFieldType.WORKSHEET, "WORKSHEET", "Worksheet").
                		setAllowedActions(EnumSet.of(FieldAction.SELECT)));
            }
        } catch (Exception e) { // log and continue without these fields
            // Any failure here drops these columns but keeps the rest of the field list.
            log.error("Failed to retrieve worksheet columns for the report: ", e);
        }
        
        // Completion time comes straight from the worksheet row's duration column.
        list.add(new RepFieldDefImpl(RepFieldGroup.WORKSHEET, "worksheet_completion_time", "t.duration",
                RepFieldType.DURATION, "WORKSHEET COMPLETION TIME", "Worksheet completion time"));


        //**** Calls ****

        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "call_counter", "IF(t.session_fk is null, 0, 1)", RepFieldType.RECORD_COUNTER, "CALLS", "Counter for the calls").setTotalRowFunction(TotalRowFunction.SUM));
        
        // Localized ANI for display; the derived prefix, state and country fields below use the
        // non-localized expression.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, ANI_FIELDNAME, ani_sql,
                RepFieldType.PHONE_NUMBER, "ANI"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_ani_cc", phoneCountryCode(ani_sql_not_localized),
                RepFieldType.PHONE_PREFIX, "ANI COUNTRY CODE").setCustomFilterDescription("Country Code for ANI"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_ani_ac", phoneAreaCode(ani_sql_not_localized),
                RepFieldType.PHONE_PREFIX, "ANI AREA CODE").setCustomFilterDescription("Area Code for ANI"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_ani_state", phoneState(ani_sql_not_localized),
                RepFieldType.PHONE_NUMBER_STATE, "ANI STATE"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, ANI_COUNTRY_FIELDNAME, phoneCountry(ani_sql_not_localized, ANI_COUNTRY_FIELDNAME, context),
                RepFieldType.PHONE_NUMBER_COUNTRY, "ANI COUNTRY"));

        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, DNIS_FIELDNAME, dnis_sql,
                RepFieldType.PHONE_NUMBER, "DNIS"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_dnis_cc", phoneCountryCode(dnis_sql_not_localized),
                RepFieldType.PHONE_PREFIX, "DNIS COUNTRY CODE").setCustomFilterDescription("Country Code for DNIS"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_dnis_ac", phoneAreaCode(dnis_sql_not_localized),
                RepFieldType.PHONE_PREFIX, "DNIS AREA CODE").setCustomFilterDescription("Area Code for DNIS"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_dnis_state", phoneState(dnis_sql_not_localized),
                RepFieldType.PHONE_NUMBER_STATE, "DNIS STATE"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, DNIS_COUNTRY_FIELDNAME, phoneCountry(dnis_sql_not_localized, DNIS_COUNTRY_FIELDNAME, context),
                RepFieldType.PHONE_NUMBER_COUNTRY, "DNIS COUNTRY"));

        // Unlike ANI and DNIS, the call type field reads only the session's call type, not the
        // PSTN leg's.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, CALL_TYPE_FIELDNAME, "session.cdr_call_type_fk",
                I18nObjectType.CALL_TYPE.name(), RepFieldType.CALLTYPE,
                "CALL TYPE", "cdr_call_type", "name", "id", "ct"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, DISPOSITION_FIELDNAME,"session.disposition_fk",
                I18nObjectType.DISPOSITION.name(), RepFieldType.DISPOSITION,
                "DISPOSITION", "pd_disposition", "name", "id", "d"));
        // The three disposition group fields differ by group index 0, 1 and 2, and each needs its
        // own join alias.
        list.add(getDispositionGroupField(RepFieldGroup.CALLS, "disposition_group_a", "DISPOSITION GROUP A", 0 ,"dga"));
        list.add(getDispositionGroupField(RepFieldGroup.CALLS, "disposition_group_b", "DISPOSITION GROUP B", 1, "dgb"));
        list.add(getDispositionGroupField(RepFieldGroup.CALLS, "disposition_group_c", "DISPOSITION GROUP C", 2, "dgc"));
        // Joins the session's disposition group values in group_index order with ':'; values
        // "Sale" at index 0 and "Paid" at index 1 give "Sale:Paid".
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "disposition_path",
                "(select group_concat(dg.group_value order by dg.group_index separator ':') " +
                "from " + context.getCDRDispositionInfoTableName() + " dg " +
                "where dg.session_fk=session.id)", RepFieldType.STRING, "DISPOSITION PATH"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, LIST_NAME_FIELDNAME,"session.list_fk",
                I18nObjectType.LIST.name(), RepFieldType.STRING, "LIST NAME",
                "pd_list", "name", "id", "list"));
        // Its name must stay "campaign", because makeFieldList compares criteria against that
        // literal to decide on question columns.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "campaign","t.campaign_fk",
                I18nObjectType.CAMPAIGN.name(), RepFieldType.CAMPAIGN, "CAMPAIGN",
                "pd_campaign", "name", "id", "campaign" ));
        // The CASE tests the campaign flag bits in order and the first set bit picks the label; if
        // none is set the result is NULL. Labels are localized when the list is built, so they
        // follow the context's locale.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, CAMPAIGN_TYPE_FIELDNAME,"t.campaign_fk",
                RepFieldType.CAMPAIGN_TYPE, "CAMPAIGN TYPE",
                "pd_campaign", "(case when (campaign.flags & " + 524288 + ") then '" + context.getLocalizer().getValue(ReportKeys.INBOUND) +
                "' when (campaign.flags & " + 268435456 + ") then '" + context.getLocalizer().getValue(ReportKeys.AUTODIAL) +
                "' when (campaign.flags & " + 134217728 + ") then '" + context.getLocalizer().getValue(ReportKeys.OUTBOUND) + "' end) ", "id", "campaign" ));
        // Handle time goes through the inherited createNullIfLE0Sql wrapper rather than being used
        // raw.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_handle_time", createNullIfLE0Sql(sql_handle_time),
                RepFieldType.DURATION, "HANDLE TIME", "HANDLE TIME"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "talk_time", sqlTimePriorToWorksheetStart,
                RepFieldType.DURATION, "TALK TIME PRIOR TO WORKSHEET START", "Talk time prior to worksheet start"));
        // Call time comes from the PSTN leg's billing start and end and is summed in total rows.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_stats_duration", "pstn_details.bill_end_time-pstn_details.bill_start_time+499", RepFieldType.DURATION, "CALL TIME", "Call duration").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "calls_stats_hold_time", "pstn_details.hold_duration",
            RepFieldType.DURATION, "HOLD TIME", "Call hold time").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "rate", "pstn_details.minute_rate",
                RepFieldType.DOUBLE, "RATE", "Minute rate"));
        // Cost is the PSTN amount plus all IVR charges for the session, each taking the billing
        // amount when one is joined and the IVR row's amount otherwise, with 0 when there are
        // none; e.g. 1.20 plus IVR 0.10 and 0.05 gives 1.35. With no PSTN leg the amount is NULL
        // and SQL arithmetic makes the cost NULL.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "cost", "pstn_details.amount + if(pstn_part.is_initial=1, " +
        		"   (select coalesce(sum(coalesce(ivr_billing.amount, ivrs.amount)), 0) " + //SUM ivr rates
                "    from " + context.getCDRIVRTableName() + " ivrs " +
                "    left join " + context.getCDRBillingTableName() + " ivr_billing ON ivrs.participant_fk=ivr_billing.participant_fk" + //join with IVR billing
                "    where ivrs.session_fk = pstn_part.session_fk), 0)", RepFieldType.DOUBLE, "COST")
                .setTotalRowFunction(TotalRowFunction.SUM));
        // Call id is counted in total rows and allows only non-arithmetic aggregates, like
        // worksheet_id.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "call_id",
				"session.id", RepFieldType.LONG, "CALL ID", "Call id").
                setTotalRowFunction(TotalRowFunction.COUNT).
                setAllowedActions(FieldAction.SEL_ORDER_CONDITION).
                setAllowedAggregates(RepFieldDefImpl.aggregatesNoArithmetics)); 
        // The call's own creation time, distinct from the worksheet-based create_* fields.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "call_timestamp",
				"session.create_time", RepFieldType.DATETIME, "CALL TIMESTAMP", "Call timestamp"). 
                allowWordWrap(false));
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "contact_id",
				"session.crm_fk", RepFieldType.CRM_ID, "CONTACT ID", "Contact id").
                setAllowedActions(FieldAction.SEL_ORDER_CONDITION));
        // Customer name joins the contact's CRM data rows whose type is 1 or 2, ordered by type
        // and separated by a space.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "customer_name",
                "(select group_concat(crm_data.data order by crm_data.type separator ' ')" +
                "from " + context.getCrmDataTableName() + " crm_data " +
                "where crm_data.type IN (1,2) AND session.crm_fk=crm_data.crm_fk)",
                RepFieldType.STRING, "CUSTOMER NAME", "Customer name"));
        // Each non-deleted recording becomes "id,time,length", and entries are joined with ';'.
        // created is divided by 1000 because from_unixtime takes seconds, then converted from the
        // server zone to the report calendar's zone, and an empty result turns into NULL.
        list.add(new RepFieldDefImpl(RepFieldGroup.CALLS, "recordings",
                "(select nullif(group_concat(concat_ws(',', r.id, " +
                        "time(convert_tz(from_unixtime(r.created div 1000), 'System', '" + context.getCalendar().getTimeZone().getID() + "')), r.length) separator ';'), '') from " +
                                context.getRecordingsTableName() + " r where r.session_fk=session.id and r.deleted=0)", RepFieldType.RECORDING, "RECORDINGS")
                .setAllowedActions(FieldAction.SEL_CONDITION)
        );

        // CRM number fields are added before CRM fields; if the second call fails, the number
        // fields already added stay in the list.
        try {
            list.addAll(context.getCRMNumberFields("session.crm_fk"));
            list.addAll(context.getCRMFields("session.crm_fk"));
        } catch (Exception e) { // log and continue without CRM fields
            log.error("Failed to retrieve CRM columns for the report: ", e);
        }

        // The array is what the constructor and produceFieldList store as fieldDefs.
        return list.toArray(new RepFieldDefImpl[0]);
    }
    
    /**
     * Static and independent of the design, so every call produces the same six criteria in the
     * same order.
     */
    private static CriteriaList makeCriteriaList() {
        CriteriaList list = new CriteriaList();
        
        // The time period criterion filters on the create_timestamp field, i.e. the worksheet
        // start time.
        list.add(new ReportCriteria(ReportCriteriaGroup.TIME, "Time period", CriteriaType.TIME_PERIOD,
				RepFieldType.DATETIME, TIMESTAMP_FIELDNAME,
                "Please specify time interval to run report for", null, null, true, false));
        
        // Filtering by agent group makes that field used, which in turn brings the ags join into
        // the FROM clause.
        list.add(new ReportCriteria(ReportCriteriaGroup.AGENT, "Agent group",
                CriteriaType.VALUE_LIST, RepFieldType.AGENT_GROUP, AGENT_GROUP_FIELDNAME,
                "Please specify agent groups to filter events by. If no agent group  selected, " +
                "events for all groups will be shown.", null, null, false, true));        

        ReportCriteria agentCriteria = new ReportCriteria(ReportCriteriaGroup.AGENT, "Agents", CriteriaType.VALUE_LIST,
                RepFieldType.AGENT, AGENT_FIELDNAME,
                "Please specify agents to filter events by. If no agents selected, " +
                "events for any agent will be shown.", null, null, false, true, Boolean.FALSE);
        list.add(agentCriteria);

        // The campaign criterion is design-mode only; its chosen value is what produceFieldList
        // reads to add question columns.
        list.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "Campaign", CriteriaType.VALUE_LIST,
                RepFieldType.CAMPAIGN, CAMPAIGN_FIELDNAME,
                "Please specify campaigns to show calls for. If no campaigns selected, " +
                "calls for all campaigns will be shown.", null, null, false, true).setDesignModeOnly(true));
        
        list.add(new ReportCriteria(ReportCriteriaGroup.DISPOSITION, "Dispositions", CriteriaType.VALUE_LIST,
                RepFieldType.DISPOSITION, DISPOSITION_FIELDNAME,
                "Please specify dispositions to filter calls by. If no dispositions selected, " +
                "calls with any disposition will be shown.", null, null, false, true));
        
        list.add(new ReportCriteria(ReportCriteriaGroup.CALL, "Call Type", CriteriaType.VALUE_LIST,
                RepFieldType.CALLTYPE, CALL_TYPE_FIELDNAME,
                "Please specify call types to filter calls by. If no call types selected, " +
                "calls of any type will be shown.", null, null, false, true));

        return list;
	}

    @Override
    public void prepare(ArrayList<SQLSelFieldInfo> selFields, ArrayList<WhereCondition> whereConditions,
            ArrayList<WhereCondition> customConditions, String expression, ArrayList<String> groupByFields,
            ArrayList<String> orderByFields, String pivotFieldName, boolean pivotCalcRowTotal) throws SQLException, ReportException {

        // Adds nothing to the base preparation; condition SQL still passes through the
        // getConditionSQL override below.
        super.prepare(selFields, whereConditions, customConditions, expression, groupByFields, orderByFields, pivotFieldName, pivotCalcRowTotal);
    }

    @Override
    protected String getConditionSQL(WhereCondition condition, boolean isCustom) throws SQLException {
        // Criteria-only fields produce no SQL of their own, so null is returned instead of the
        // base class's condition text.
        if (isFakeConditionOnlyField(condition.field)) {
            return null;
        }

        return super.getConditionSQL(condition, isCustom);
    }

    @Override
    public String getTimestampFieldName() {
        // Points the base class at the create_timestamp field, the same one the time period
        // criterion uses.
        return TIMESTAMP_FIELDNAME;
    }
}
