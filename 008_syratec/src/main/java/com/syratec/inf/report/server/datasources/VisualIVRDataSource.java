/*
 * Defines a report data source over web IVR sessions: it supplies the SQL FROM clause, the
 * catalogue of selectable fields and the filter criteria a generic report engine combines into one
 * query. The constructor builds the field array and criteria list once. getMainTableName joins the
 * session table to text, ACD, PSTN and agent participant tables, and adds billing only when a cost
 * field is used. Every field expression relies on the table aliases declared there (session,
 * text_part, pstn_details, agent_details, acd_details, pstn_billing). getRepFieldDef and
 * getConditionSQL then rewrite individual fields and WHERE conditions for the query being built.
 */
package com.syratec.inf.report.server.datasources;

import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.interfaces.CriteriaType;
import com.syratec.inf.report.interfaces.DataSourceGroup;
import com.syratec.inf.report.interfaces.FieldAction;
import com.syratec.inf.report.interfaces.RepFieldDef;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldGroup;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportCriteriaGroup;
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.interfaces.WhereCondition;
import com.syratec.inf.report.server.CriteriaList;
import com.syratec.inf.report.server.RepDataSourceDefImpl;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.SimpleQueryReportDataSource;
import com.google.common.collect.ImmutableMap;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.text.StrSubstitutor;
import org.jboss.logging.Logger;

import static com.syratec.inf.report.interfaces.FieldAction.SELECT;
import static com.syratec.inf.report.interfaces.FieldAction.SEL_ORDER_CONDITION;
import static com.syratec.inf.report.interfaces.RepFieldDefImpl.aggregatesNoArithmetics;
import static com.syratec.inf.report.interfaces.RepFieldGroup.AGENT;
import static com.syratec.inf.report.interfaces.RepFieldGroup.CALLS;
import static com.syratec.inf.report.interfaces.RepFieldGroup.VISUAL;

public class VisualIVRDataSource extends SimpleQueryReportDataSource {
    private static final Logger log = Logger.getLogger(VisualIVRDataSource.class);

    /**
     * Public field names that the criteria list uses as filter keys and that getTimestampFieldName
     * returns.
     */
    public final static String CAMPAIGN_FIELDNAME = "calls_campaign";
    public final static String CREATE_TIMESTAMP_FIELDNAME = "time_create_timestamp";
    public final static String AGENT_FIELDNAME = "agent_name";

    /**
     * Package-private field names; several of these strings are matched in the switch statements
     * of getRepFieldDef and getConditionSQL, so renaming a field definition means renaming it here
     * too.
     */
    final static String LIST_NAME_FIELDNAME = "calls_list_name";
    final static String DISPOSITION_FIELDNAME = "calls_disposition";
    final static String CALL_TYPE_FIELDNAME = "calls_type";
    final static String ANI_FIELDNAME = "calls_ani";
    final static String DNIS_FIELDNAME = "calls_dnis";
    final static String ABANDONED_FIELDNAME = "calls_abandoned";
    final static String COST_FIELDNAME = "calls_stats_amount";
    final static String BILL_TIME_FIELDNAME = "calls_stats_bill_time";
    final static String CALLS_PER_HOUR_FIELDNAME = "calls_per_hour";
    final static String CONTACTED_PER_HOUR_FIELDNAME = "contacted_per_hour";
    final static String WORKSHEETS_PER_HOUR_FIELDNAME = "worksheets_per_hour";
    final static String WORKSHEETS_COMPLETED = "worksheets_completed";
    final static String LOGIN_MINUTES_PER_CONTACT_FIELDNAME = "calls_stats_login_minutes_per_contact";
    final static String CALLS_FIELDNAME = "calls_record_counter";
    final static String CONTACTED_FIELDNAME = "calls_contacted";

    /**
     * Both agent fields read the session's disposition user rather than any column of the joined
     * agent participant.
     */
    final static String AGENT_DB_FIELD = "session.disposition_user_fk";


    /**
     * Built from pstn_details columns, so it yields NULL for sessions without a PSTN participant;
     * it is reused in the talk time field and in the abandoned expression.
     */
    final static String talkTimeSql = ReportUtil.getTalkTimeSQL("pstn_details.talk_duration","pstn_details.hold_duration","pstn_details.park_duration","pstn_details.consult_duration");
    /**
     * COALESCE takes the first non-null campaign in the order PSTN, agent, text; with a NULL PSTN
     * campaign and an agent campaign of 5, the result is 5.
     */
    final static String campaignSQL = "COALESCE(pstn_part.campaign_fk, agent_part.campaign_fk, text_part.campaign_fk)";
    final static String PSTN_ANI_DB_FIELD = "pstn_details.ani";
    final static String PSTN_DNIS_DB_FIELD = "pstn_details.dnis";
    final static String MEDIA_TYPE_FIELDNAME = "media_type";
    public final static String NAME = "vivrDS";

    /**
     * Creates a short-lived instance only to obtain its definition; the field and criteria lists
     * already exist once the constructor returns.
     */
    public static RepDataSourceDefImpl getReportDataSourceDef(ReportContext context){
        VisualIVRDataSource ds = new VisualIVRDataSource(context);
        return ds.getDef();
    }

    @Override
    public String getMainTableName() {
        // The text participant join is an inner JOIN, so sessions without a TEXT participant never
        // appear; all later joins are LEFT JOINs, so their columns can be NULL and field
        // expressions guard them with COALESCE or IF.
        StringBuilder result = new StringBuilder();

        // An agent participant is kept when one of three OR-ed tests holds: for non-INTERNAL
        // sessions, the PSTN call type (0 when absent) is not THIRDPARTY_TRANSFER or a PSTN flag
        // bit is set, and an agent flag bit is set; for INTERNAL or PREVIEW sessions, it is the
        // initial agent with a flag bit clear; for sessions whose type is in vmCallType, an agent
        // flag bit is set. More than one matching PSTN or agent row gives more than one result row
        // per session.
        result.append(context.getCDRSessionTableName()).append(" session")
                .append(" JOIN ").append(context.getCDRParticipantTableName()).append(" text_part")
                .append(" ON text_part.session_fk=session.id and text_part.participant_type_fk=").append(ParticipantType.TEXT.getId())
                .append(" LEFT JOIN ").append(context.getCDRTextTableName()).append(" text_details")
                .append(" ON text_details.participant_fk=text_part.id")

                .append(" LEFT JOIN ").append(context.getCDRACDTableName()).append(" acd_details")
                .append(" ON acd_details.session_fk=session.id and acd_details.user_group_fk=session.user_group_fk ")

                // this is pstn participants
                .append(" LEFT JOIN ").append(context.getCDRParticipantTableName()).append(" pstn_part")
                .append(" ON pstn_part.session_fk=session.id and pstn_part.participant_type_fk=").append(ParticipantType.PSTN.getId())
                .append(" LEFT JOIN ").append(context.getCDRPSTNTableName()).append(" pstn_details")
                .append(" ON pstn_details.participant_fk=pstn_part.id")

                // this is agent participants, filtered by participant flag bits
                .append(" LEFT JOIN ").append(context.getCDRParticipantTableName()).append(" agent_part")
                .append(" ON session.id=agent_part.session_fk").append(" AND agent_part.participant_type_fk=").append(ParticipantType.AGENT.getId())
                .append(" AND (").append("(session.cdr_call_type_fk!=").append(CallType.INTERNAL.getId())
                .append(" AND (").append("coalesce(pstn_details.cdr_call_type_fk,0)!=").append(CallType.THIRDPARTY_TRANSFER.getId())
                .append(" OR ").append("pstn_part.flags&").append(1073741824).append(">0")
                .append(") AND (").append("agent_part.flags&").append(32).append(">0")
                .append(")").append(") OR ")
                .append("( session.cdr_call_type_fk IN (").append(mergeValuesWithSeparator(",",false,CallType.INTERNAL.getId(),CallType.PREVIEW.getId())).append(") AND agent_part.is_initial=1 AND ")
                .append("agent_part.flags&").append(4194304L).append("=0").append(")")
                .append(" OR ")
                .append("( session.cdr_call_type_fk IN (").append(vmCallType).append(") and agent_part.flags&")
                .append(65536).append(">0)").append(")")
                .append(" LEFT JOIN ").append(context.getCDRAgentTableName()).append(" agent_details ")
                .append("ON agent_details.participant_fk=agent_part.id");

        // Only the cost and bill time expressions reference pstn_billing here; a new field using
        // that alias must be added to this check, or the query refers to an undefined table.
        if (isFieldUsed(COST_FIELDNAME,BILL_TIME_FIELDNAME)) {
            result.append(" LEFT JOIN ").append(context.getCDRBillingTableName()).append(" pstn_billing")
                    .append(" ON pstn_part.id=pstn_billing.participant_fk");
        }

        return result.toString();
    }

    /**
     * Wraps an aggregate in a correlated scalar subquery over the IVR details of the outer session
     * row, so it only works inside this data source's FROM clause. The argument must return one
     * value per session; for example "sum(ivr_details.duration)" totals all IVR durations of that
     * session.
     */
    public static  String getIVRDetailsSQL(String function,ReportContext context){
        return String.format(
                        "(select %1s" +
                        " from %2$s ivr_details" +
                        " JOIN %3$s ivr_part ON ivr_details.participant_fk=ivr_part.id " +
                        " WHERE ivr_part.session_fk=session.id)",
                        function,
                        context.getCDRIVRTableName(),
                        context.getCDRParticipantTableName());
    }

    /**
     * context must be assigned first, because the field builders read table names and the calendar
     * time zone from it.
     */
    public VisualIVRDataSource(ReportContext context) {
        this.context = context;
        this.fieldDefs = makeFieldList();
        this.criteriaList = makeCriteriaList();
    }

    @Override
    public RepFieldDef[] getAllFields() {
        // Returns a copy of the array so callers cannot replace entries; the field objects
        // themselves are shared.
        return fieldDefs.clone();
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getItemName () {
        return "Web IVR session(s)";
    }

    @Override
    public String getStartTimeStampQuery() {
        // Scans the whole session table without filters, giving the earliest session creation
        // time.
        return "select min(create_time) from " + context.getCDRSessionTableName();
    }

    @Override
    public DataSourceGroup [] getGroups() {
        return new DataSourceGroup [] { DataSourceGroup.VIVR };
    }

    @Override
    protected RepFieldDefImpl getRepFieldDef(RepFieldDefImpl item) {
        // Adjusts one field for the current query; any field not handled below is returned
        // unchanged.
        switch (item.getName()) {

            // Replaces ${soa_minimum_time} in the abandoned SQL with the context minimum time;
            // with a minimum of 20 the test becomes "pstn_details.queue_duration > 20".
            case ABANDONED_FIELDNAME:
                Map<String, Integer> paramMap = ImmutableMap.of("soa_minimum_time",context.getMinimumTime());
                return dBFieldOverride(item, StrSubstitutor.replace(item.getDBField(), paramMap));
            // When the report filters on call type and OUTBOUND_VM does not pass that filter, the
            // plain PSTN DNIS column replaces the getDNISsql expression; the literal "calls_type"
            // equals CALL_TYPE_FIELDNAME.
            case DNIS_FIELDNAME:
                WhereCondition callTypeCond4dnis = findWhereConditionByFieldName("calls_type");
                if (callTypeCond4dnis!=null && !valueMeetsCondition(callTypeCond4dnis, CallType.OUTBOUND_VM.getId())){
                    return dBFieldOverride(item,PSTN_DNIS_DB_FIELD);
                }
                break;
            // Same rule as DNIS, tested with INBOUND_VM, replacing the ANI expression with the
            // plain PSTN ANI column.
            case ANI_FIELDNAME:
                WhereCondition callTypeCond4ani = findWhereConditionByFieldName(CALL_TYPE_FIELDNAME);
                if (callTypeCond4ani!=null && !valueMeetsCondition(callTypeCond4ani, CallType.INBOUND_VM.getId())){
                    return dBFieldOverride(item,PSTN_ANI_DB_FIELD);
                }
                break;
            default:
                break;
        }
       return item;
    }



    @Override
    protected String getConditionSQL(WhereCondition condition, boolean isCustom) throws SQLException {

        switch (condition.field) {
            // Time filters compare session.create_time directly, whereas time grouping uses the
            // text start time with create_time only as a fallback.
            case CREATE_TIMESTAMP_FIELDNAME:
                String dbfield = "session.create_time";
                return getTimeCriteriaConditionSQL(dbfield, RepFieldType.DATETIME, condition);

            // Appending "+0" turns the disposition column into an expression, which stops the
            // database from using an index on it for this condition; findFieldByName must find the
            // disposition field defined in getCallsGroupFields.
            case DISPOSITION_FIELDNAME: {
                RepFieldDefImpl noIndexField = findFieldByName(condition.field);
                return super.getConditionSQL(condition,isCustom,dBFieldOverride(noIndexField, noIndexField.getDBField() + "+0"));
            }
            default: {
                // Fields marked as condition-only produce null instead of a SQL fragment.
                if (isFakeConditionOnlyField(condition.field)) {
                    return null;
                } else {
                    return super.getConditionSQL(condition, isCustom);
                }
            }
        }
    }

    /**
     * Builds the CALLS group; every expression depends on the aliases joined in getMainTableName.
     */
    List<RepFieldDefImpl> getCallsGroupFields() {
        List<RepFieldDefImpl> list = new ArrayList<>();
        // calls
        list.add(new RepFieldDefImpl(CALLS, "calls_call_id", "session.id", RepFieldType.LONG,"CALL ID","Call session ID")
                .setTotalRowFunction(TotalRowFunction.COUNT)
                .setAllowedActions(SEL_ORDER_CONDITION)
                .setAllowedAggregates(aggregatesNoArithmetics));

        // Yields 1 when the session has a call type and NULL otherwise, so counting skips untyped
        // sessions.
        list.add(new RepFieldDefImpl(CALLS, CALLS_FIELDNAME,"IF(session.cdr_call_type_fk is not null,1,null)", RepFieldType.RECORD_COUNTER,"CALLS"));

        // Prefers the PSTN participant's call type and falls back to the session's when no PSTN
        // row was joined.
        list.add(new RepFieldDefImpl(CALLS, CALL_TYPE_FIELDNAME, " IF(pstn_details.cdr_call_type_fk is NULL , session.cdr_call_type_fk, pstn_details.cdr_call_type_fk)",
                        I18nObjectType.CALL_TYPE.name(), RepFieldType.CALLTYPE, "CALL TYPE", "cdr_call_type", "name", "id", "ct"));

        // Falls back to text_details.address when the getANIsql expression is NULL.
        list.add(new RepFieldDefImpl(CALLS, ANI_FIELDNAME,
                "COALESCE(" +
                        getANIsql(context, "session.id", "coalesce(pstn_details.cdr_call_type_fk,session.cdr_call_type_fk)", "pstn_details.ani") + ", text_details.address" + ")",
                RepFieldType.PHONE_NUMBER,"ANI"));

        list.add(new RepFieldDefImpl(CALLS, DNIS_FIELDNAME,
                getDNISsql(context, "session.id", "coalesce(pstn_details.cdr_call_type_fk,session.cdr_call_type_fk)", "pstn_details.dnis"),
                RepFieldType.PHONE_NUMBER,"DNIS"));
        // INBOUND sessions score 1 only when queue time exceeds the minimum, talk time is 0 and
        // the disposition is outside the listed codes, else 0. INTERNAL_VM, INBOUND_VM,
        // OUTBOUND_VM and MANUAL give NULL. Any other type scores 1 only for disposition -5. For
        // example, an inbound call queued 30 against a minimum of 20, with talk time 0 and
        // disposition 7, gives 1.
        list.add(new RepFieldDefImpl(CALLS, ABANDONED_FIELDNAME,"IF(session.cdr_call_type_fk = "+CallType.INBOUND.getId()+" ," +
                " IF(pstn_details.queue_duration > ${soa_minimum_time} AND "+ talkTimeSql+" = 0,"+
                " IF (session.disposition_fk not in (-20,-40,-41,-42),1,0),"+
                "0)," +
                "IF(session.cdr_call_type_fk in ("+ CallType.INTERNAL_VM.getId()+" ,"+CallType.INBOUND_VM.getId()+" ,"+CallType.OUTBOUND_VM.getId()+" ,"+CallType.MANUAL.getId()+"),null,"+
                "IF(session.disposition_fk=-5,1,0)))",
                RepFieldType.FLAG,"ABANDONED","Abandoned").setTotalRowFunction(TotalRowFunction.SUM));

        // Produces "id,time,length" per non-deleted recording, joined by ';'. The created value is
        // divided by 1000 before from_unixtime, then converted from the System zone into the
        // report calendar's zone; an empty result becomes NULL. This field can be selected or
        // filtered, not ordered.
        list.add(new RepFieldDefImpl(CALLS, "calls_recordings",
                "(select nullif(group_concat(concat_ws(',', r.id, time(convert_tz(from_unixtime(r.created div 1000), 'System', '" +
                        context.getCalendar().getTimeZone().getID() + "')), r.length) separator ';'), '') from " +
                        context.getRecordingsTableName() + " r where r.session_fk=session.id and r.deleted=0)",
                RepFieldType.RECORDING,"RECORDINGS").setAllowedActions(FieldAction.SEL_CONDITION));

        // Joins the CRM data values of types 1 and 2, ordered by type, with a space between them.
        list.add(new RepFieldDefImpl(CALLS, "calls_customer_name",
                "(select group_concat(crm_data.data order by crm_data.type separator ' ')from " +
                        context.getCrmDataTableName() + " crm_data where crm_data.type IN (1,2) AND session.crm_fk=crm_data.crm_fk)",
                RepFieldType.STRING,"CUSTOMER NAME")
        );
        list.add(new RepFieldDefImpl(CALLS, CAMPAIGN_FIELDNAME,
                campaignSQL,
                I18nObjectType.CAMPAIGN.name(), RepFieldType.CAMPAIGN, "CAMPAIGN", "pd_campaign", "name", "id", "campaign")
        );
        list.add(new RepFieldDefImpl(CALLS, "calls_session_id","session.session_guid",
                RepFieldType.STRING,"SESSION ID","Session guid")
                .setAllowedActions(SEL_ORDER_CONDITION)
        );
        // PSTN billing times take priority over text session times, and 499 is added to whichever
        // difference is used; a difference of 1200 gives 1699.
        list.add(new RepFieldDefImpl(CALLS, "calls_stats_duration",
                "COALESCE(pstn_details.bill_end_time-pstn_details.bill_start_time+499, text_details.end_time - text_details.start_time + 499)",
                RepFieldType.DURATION,"CALL TIME","Call duration")
                .setTotalRowFunction(TotalRowFunction.SUM)
        );
        list.add(new RepFieldDefImpl(CALLS, "calls_stats_talk_time",
                talkTimeSql,
                RepFieldType.DURATION,"TALK TIME","Talk duration")
                .setTotalRowFunction(TotalRowFunction.SUM)
        );
        // Uses the billed time when present. Otherwise it derives seconds from amount divided by
        // minute rate times 60, rounds them and multiplies by 1000, and gives 0 when the rate is
        // not positive. Billing values win over pstn_details in each coalesce: amount 0.5 at rate
        // 0.1 gives 300 seconds, so 300000.
        list.add(new RepFieldDefImpl(CALLS, BILL_TIME_FIELDNAME,
                "coalesce(pstn_billing.bill_time, IF(coalesce(pstn_billing.minute_rate, pstn_details.minute_rate)>0,ROUND(coalesce(pstn_billing.amount, pstn_details.amount)/coalesce(pstn_billing.minute_rate, pstn_details.minute_rate)*60)*1000,0))",
                RepFieldType.DURATION,"BILL TIME (ROUNDED)")
                .setTotalRowFunction(TotalRowFunction.SUM)
        );
        list.add(new RepFieldDefImpl(CALLS, "calls_stats_acw_time",
                "pstn_details.acw_duration",
                RepFieldType.DURATION,"AFTER CALL WORK TIME")
                .setTotalRowFunction(TotalRowFunction.SUM)
        );
        list.add(new RepFieldDefImpl(CALLS, "calls_stats_hold_time",
                "pstn_details.hold_duration",
                RepFieldType.DURATION,"HOLD TIME","Call hold time")
                .setTotalRowFunction(TotalRowFunction.SUM)
        );
        // Comes from agent_details, so it is NULL when no agent participant passed the join
        // filter.
        list.add(new RepFieldDefImpl(CALLS, "calls_stats_ring_time",
                "agent_details.ring_duration",
                RepFieldType.DURATION,"RING TIME")
                .setTotalRowFunction(TotalRowFunction.SUM)
        );
        // Uses the PSTN count if positive, else the agent count if positive, else NULL, so a zero
        // count is never shown.
        list.add(new RepFieldDefImpl(CALLS, "calls_stats_conference_count",
                "IF(pstn_details.conference_count > 0, pstn_details.conference_count, IF(agent_details.conference_count > 0, agent_details.conference_count, null))",
                RepFieldType.INTEGER,"CONFERENCES")
        );
        // pstn participant flags marking transfer/conference/bridge states
        list.add(new RepFieldDefImpl(CALLS, "calls_stats_transfers_count",
                "if(   (pstn_part.flags & 60130066432) != 0,1,NULL)",
                RepFieldType.FLAG,"TRANSFERS")
        );
        // nullif maps a zero count to NULL.
        list.add(new RepFieldDefImpl(CALLS, "calls_stats_holds_count",
                "nullif(pstn_details.hold_count,0)",
                RepFieldType.INTEGER,"HOLDS")
        );
        list.add(new RepFieldDefImpl(CALLS, "calls_stats_parks_count",
                "nullif(pstn_details.park_count,0)",
                RepFieldType.INTEGER,"PARKS")
        );
        // Falls back from billing amount to PSTN amount to 0; the pstn_billing alias exists only
        // because this field name is checked in getMainTableName.
        list.add(new RepFieldDefImpl(CALLS, COST_FIELDNAME,
                "coalesce(pstn_billing.amount, pstn_details.amount, 0)",
                RepFieldType.DOUBLE,"COST")
                .setTotalRowFunction(TotalRowFunction.SUM)
        );
        // The only field that getConditionSQL filters with the "+0" column rewrite.
        list.add(new RepFieldDefImpl(CALLS, DISPOSITION_FIELDNAME, "session.disposition_fk",
                I18nObjectType.DISPOSITION.name(), RepFieldType.DISPOSITION, "DISPOSITION", "pd_disposition", "name", "id", "call_d")
        );
        // disposition groups
        list.add(getDispositionGroupField(CALLS, "calls_disposition_group_a", "DISPOSITION GROUP A", 0, "dga"));
        // Groups A, B and C pass indexes 0, 1 and 2 to the shared group field builder.
        list.add(getDispositionGroupField(CALLS, "calls_disposition_group_b", "DISPOSITION GROUP B", 1, "dgb"));
        list.add(getDispositionGroupField(CALLS, "calls_disposition_group_c", "DISPOSITION GROUP C", 2, "dgc"));
        // Joins the session's disposition group values in group_index order, separated by ':'.
        list.add(new RepFieldDefImpl(CALLS, "calls_disposition_path",
                "(select group_concat(dg.group_value order by dg.group_index separator ':') from " + context.getCDRDispositionInfoTableName() +
                        " dg where dg.session_fk=session.id)",
                RepFieldType.STRING,"DISPOSITION PATH")
        );
        return list;
    }

 /**
  * Builds the VISUAL group; most fields aggregate the session's IVR rows through getIVRDetailsSQL.
  */
 List<RepFieldDefImpl> getVisualMediaGroupFields(){
     List<RepFieldDefImpl> list = new ArrayList<>();
     // media
     list.add(new RepFieldDefImpl(VISUAL, "media_id", "session.id", RepFieldType.LONG,"MEDIA ID","MEDIA ID")
             .setTotalRowFunction(TotalRowFunction.COUNT)
             .setAllowedActions(SEL_ORDER_CONDITION)
             .setAllowedAggregates(aggregatesNoArithmetics)
     );
     // Adds 499 to the summed IVR durations; with no IVR rows the sum and the addition are NULL,
     // which coalesce turns into 0. Durations 1000 and 2000 give 3499.
     list.add(new RepFieldDefImpl(VISUAL, "ivr_duration",
             "coalesce("+getIVRDetailsSQL("sum(ivr_details.duration)",context)+"+499,0)",
             RepFieldType.DURATION,"IVR TIME","IVR  duration")
             .setTotalRowFunction(TotalRowFunction.SUM)
     );
     // max() reduces several IVR participants to a single media type per session.
     list.add(new RepFieldDefImpl(VISUAL, MEDIA_TYPE_FIELDNAME,
             getIVRDetailsSQL("max(ivr_part.media_type)",context),
             I18nObjectType.MEDIA_TYPE.name(),RepFieldType.MEDIATYPE,"MEDIA TYPE","cdr_media_type", "name", "id", "mt")

     );
     // Uses the same DNIS expression as calls_dnis, but getRepFieldDef never rewrites it because
     // its switch matches only the calls_dnis name.
     list.add(new RepFieldDefImpl(VISUAL, "queue_callback_number",
             getDNISsql(context, "session.id", "coalesce(pstn_details.cdr_call_type_fk, session.cdr_call_type_fk)", "pstn_details.dnis"),
             RepFieldType.PHONE_NUMBER,"QUEUE CALLBACK NUMBER")
     );

     // Sessions without a matching ACD row report 0.
     list.add(new RepFieldDefImpl(VISUAL, "queue_time", "COALESCE(acd_details.duration, 0)", RepFieldType.DURATION,"QUEUE WAIT TIME")
             .setTotalRowFunction(TotalRowFunction.SUM)

     );
     // Same column as calls_disposition, but conditions on it go through the default branch
     // without the "+0" rewrite.
     list.add(new RepFieldDefImpl(VISUAL, "media_disposition",
             "session.disposition_fk",
             I18nObjectType.DISPOSITION.name(), RepFieldType.DISPOSITION, "MEDIA DISPOSITION", "pd_disposition", "name", "id", "d")
     );

     // For each IVR participant, its module names are joined by ':' in module id order, and
     // participants are joined by ';' in id order. Modules A and B followed by C give "A:B;C". The
     // field can only be selected.
     list.add(new RepFieldDefImpl(VISUAL, "ivr_path",
             getIVRDetailsSQL(
                     "group_concat((select group_concat( m.name order by m.id separator ':')"+
                     " from "+context.getCDRIVRModuleTableName()+" m,"+
                     " "+context.getCDRIVRBranchTableName()+" b"+
                     " where b.id=m.cdr_ivr_branch_fk AND b.participant_fk=ivr_part.id)"+
                     " order by ivr_part.id separator ';')",
                     context),
             RepFieldType.STRING, "IVR PATH").setAllowedActions(EnumSet.of(SELECT)).allowWordWrap(true));
     // Yields 0 unless the PSTN or text participant is initial. The first subquery sums IVR
     // amounts (billing first) through the PSTN session link and is 0 when no PSTN participant
     // exists. The second sums through the text link only when there is no PSTN participant, so a
     // session's IVR cost is counted once.
     list.add(new RepFieldDefImpl(VISUAL, "ivr_amount",
         "if(pstn_part.is_initial=1 or text_part.is_initial=1," +
            "   (select coalesce(sum(coalesce(ivr_billing.amount, ivr.amount)), 0)" +
            "    from "+context.getCDRIVRTableName()+" as ivr" +
            "    left join "+context.getCDRBillingTableName()+" ivr_billing ON ivr.participant_fk=ivr_billing.participant_fk" +
            "    where ivr.session_fk = pstn_part.session_fk) + " +
            "   (select coalesce(sum(coalesce(ivr_billing.amount, ivr.amount)), 0)" +
            "    from "+context.getCDRIVRTableName()+" as ivr" +
            "    left join "+context.getCDRBillingTableName()+" ivr_billing ON ivr.participant_fk=ivr_billing.participant_fk" +
            "    where ivr.session_fk = text_part.session_fk and pstn_part.id is null), 0)",
        RepFieldType.DOUBLE, "IVR COST", "IVR cost"));

     return list;
 }

    /**
     * Both fields select the session's disposition user; the full name comes from user_cust, maps
     * an empty name to NULL and is grouped under agent_name.
     */
    static List<RepFieldDefImpl> getAgentGroupFields()
    {
        List<RepFieldDefImpl> list = new ArrayList<>();
        list.add(new RepFieldDefImpl(AGENT, AGENT_FIELDNAME, AGENT_DB_FIELD, RepFieldType.AGENT,"AGENT","user_cust", "name", "id", "u"));
        list.add(new RepFieldDefImpl(AGENT, "agent_full_name", AGENT_DB_FIELD, RepFieldType.STRING,"AGENT NAME","user_cust", "nullif(u.full_name,'')", "id", "u").setBaseGroupingFieldName(AGENT_FIELDNAME));
        return list;
    }

    /**
     * Order here is the order getAllFields returns; time fields use the text start time and fall
     * back to the session creation time when it is NULL.
     */
    protected RepFieldDefImpl[] makeFieldList() {
        List<RepFieldDefImpl> list = new ArrayList<>();
        list.addAll(getTimeGroupFields("IF(text_details.start_time is NULL, session.create_time,text_details.start_time)", CREATE_TIMESTAMP_FIELDNAME));
        list.addAll(getCallsGroupFields());
        list.addAll(getVisualMediaGroupFields());
        list.addAll(getAgentGroupFields());
        return list.toArray(new RepFieldDefImpl[list.size()]);
    }

    /**
     * Each criterion names the field it filters, so these keys must match field names defined in
     * makeFieldList.
     */
    private static CriteriaList makeCriteriaList() {
        CriteriaList list = new CriteriaList();

        list.add(new ReportCriteria(ReportCriteriaGroup.TIME, "Time period", CriteriaType.TIME_PERIOD,
                RepFieldType.DATETIME, CREATE_TIMESTAMP_FIELDNAME, "Select time interval for report", null, null, true, false));
        list.add(new ReportCriteria(ReportCriteriaGroup.AGENT, "Agent", CriteriaType.VALUE_LIST,
                RepFieldType.AGENT, AGENT_FIELDNAME, "Select agents for report", null, null, false, true, false));
        list.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "Campaign", CriteriaType.VALUE_LIST,
                RepFieldType.CAMPAIGN, CAMPAIGN_FIELDNAME, "Select campaigns for report", null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.DISPOSITION, "Disposition", CriteriaType.VALUE_LIST,
                RepFieldType.DISPOSITION, DISPOSITION_FIELDNAME, "Select dispositions for report", null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.CALL, "Call type", CriteriaType.VALUE_LIST,
                RepFieldType.CALLTYPE, CALL_TYPE_FIELDNAME, "Select call types for report", null, null, false, true));
        return list;
    }

    @Override
    public String getTimestampFieldName() {
        // This same field name is matched by getConditionSQL to build time filters on
        // session.create_time.
        return CREATE_TIMESTAMP_FIELDNAME;
    }

}
