/*
 * Builds a voicemail report data source: getMainTableName joins each voicemail row (alias vm) to a
 * per-session summary subquery, the voicemail's user and skill, the session's disposition user and
 * the CRM contact. The field list holds SQL expressions over those aliases, so a renamed alias
 * must change in both places. Status and type columns become localized text in SQL CASE
 * expressions, which is why getConditionSQL turns numeric filter ids into the same localized names
 * before it hands the condition to the parent class. The constructor fills fieldDefs and
 * criteriaList once, from the given context.
 */
package com.syratec.inf.report.server.datasources;

import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.cc.vm.common.VMStatus;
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
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.interfaces.WhereCondition;
import com.syratec.inf.report.server.CriteriaList;
import com.syratec.inf.report.server.RepDataSourceDefImpl;
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.ReportKeys;
import com.syratec.inf.report.server.ReportLocalizer;
import com.syratec.inf.report.server.SimpleQueryReportDataSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jboss.logging.Logger;

public class VoicemailDataSource extends SimpleQueryReportDataSource {

    private static final Logger LOGGER = Logger.getLogger(VoicemailDataSource.class);

    public static final String NAME = "voicemail_ds";
    public static final String CREATE_TIMESTAMP_FIELDNAME = "time_create_timestamp";
    private static final String VOICEMAIL_TYPE_FIELDNAME = "voicemail_type";
    private static final String VOICEMAIL_STATUS_FIELDNAME = "voicemail_status";
    /**
     * The expression for this field is the constant 1 and its total row uses SUM, so the total
     * equals the number of voicemail rows, e.g. 12 rows sum to 12.
     */
    private static final String RECORD_COUNTER_FIELDNAME = "counter";
    private static final String LEFT_JOIN = " LEFT JOIN ";

    /**
     * Maps the numeric ids used by report filters to localizer keys; getConditionSQL uses
     * getNameById to turn a selected id into the text that the voicemail_status CASE column
     * yields.
     */
    public enum VoicemailStatus {
        NONE(0, ReportKeys.VOICEMAIL_STATUS_NONE),
        QUEUED(1, ReportKeys.VOICEMAIL_STATUS_QUEUED),
        ACCEPTED(2, ReportKeys.VOICEMAIL_STATUS_ACCEPTED),
        DELETED(3, ReportKeys.VOICEMAIL_STATUS_DELETED),
        PROCESSED(4, ReportKeys.VOICEMAIL_STATUS_PROCESSED);

        private final int dbId;
        private final String displayName;

        VoicemailStatus(int dbId, String displayName) {
            this.dbId = dbId;
            this.displayName = displayName;
        }

        public int getId() {
            return dbId;
        }

        public String getDisplayName(ReportLocalizer map) {
            return map.getValue(displayName);
        }

        /**
         * Builds a new map on each call, one entry per constant, with ids widened to Long;
         * iteration order follows HashMap and is not the declaration order.
         */
        public static Map<Long, String> getMap(ReportLocalizer localizer) {
            Map<Long, String> idNameMap = new HashMap<Long, String>();
            for (VoicemailStatus t : VoicemailStatus.values()) {
                idNameMap.put((long) t.getId(), t.getDisplayName(localizer));
            }
            return idNameMap;
        }

        /**
         * Linear scan over the constants; an id no constant carries, e.g. 9, yields "-" and not
         * null, so the filter still gets a string.
         */
        public static String getNameById(int id, ReportLocalizer localizer) {
            for (VoicemailStatus t : VoicemailStatus.values()) {
                if (t.getId() == id) {
                    return t.getDisplayName(localizer);
                }
            }
            return "-";
        }
    }

    public enum VoicemailType {
        /**
         * Only ids 1 and 3 are defined, so getNameById(2, ...) returns "-". PERSONAL's id is also
         * written into several SQL expressions as the recording_type value that marks personal
         * voicemail.
         */
        PERSONAL(1, ReportKeys.VOICEMAIL_TYPE_PERSONAL), SKILL(3, ReportKeys.VOICEMAIL_TYPE_SKILL);

        private final int dbId;
        private final String displayName;

        VoicemailType(int dbId, String displayName) {
            this.dbId = dbId;
            this.displayName = displayName;
        }

        public int getId() {
            return dbId;
        }

        public String getDisplayName(ReportLocalizer map) {
            return map.getValue(displayName);
        }

        public static Map<Long, String> getMap(ReportLocalizer localizer) {
            Map<Long, String> idNameMap = new HashMap<>();
            for (VoicemailType t : VoicemailType.values()) {
                idNameMap.put((long) t.getId(), t.getDisplayName(localizer));
            }
            return idNameMap;
        }

        public static String getNameById(int id, ReportLocalizer localizer) {
            for (VoicemailType t : VoicemailType.values()) {
                if (t.getId() == id) {
                    return t.getDisplayName(localizer);
                }
            }
            return "-";
        }
    }

    /**
     * context must be assigned before makeFieldList and makeCriteriaList run, since the field
     * builders read table names, the localizer and CRM columns from it.
     */
    public VoicemailDataSource(ReportContext context) {
        super();
        this.context = context;
        fieldDefs = makeFieldList();
        criteriaList = makeCriteriaList();
    }

    /**
     * Creates a short-lived instance only to return its definition; each call repeats the field
     * and CRM column lookups.
     */
    public static RepDataSourceDefImpl getReportDataSourceDef(ReportContext context) {
        VoicemailDataSource ds = new VoicemailDataSource(context);
        return ds.getDef();
    }

    @Override
    public String getMainTableName() {
        // Every join is LEFT, so a voicemail with no processing session, user, skill or contact
        // still yields one row, with NULLs in the joined columns.
        StringBuilder result = new StringBuilder(context.getVoicemailTableName()).append(" vm");
        // The session alias is a derived table with one row per CDR session; the
        // IF(session.returned_ts IS NOT NULL ...) fields rely on its columns being NULL when no
        // session matched.
        result.append(LEFT_JOIN).append(getSessionTable())
                .append(" session ON session.id = vm.processing_session_fk");
        result.append(LEFT_JOIN).append("user_cust").append(" u_vm")
                .append(" ON u_vm.id=vm.user_fk");
        result.append(LEFT_JOIN).append("user_group").append(" ug_vm")
                .append(" ON ug_vm.id=vm.user_group_fk");
        // Alias u is the disposition user of the processing session, separate from u_vm, the user
        // stored on the voicemail row itself.
        result.append(LEFT_JOIN).append("user_cust").append(" u")
                .append(" ON u.id=session.disposition_user_fk");
        // Contact fields refer to this alias through the "CRM.id" expression passed to the
        // context's CRM field builders.
        result.append(LEFT_JOIN).append(context.getCrmTableName()).append(" CRM ")
                .append(" ON vm.crm_fk = CRM.id ");
        return result.toString();
    }

    /**
     * Order of the result: time-group fields on vm.created, the time interval field, voicemail
     * fields, then contact fields.
     */
    protected RepFieldDefImpl[] makeFieldList() {
        List<RepFieldDefImpl> list = new ArrayList<>();
        list.addAll(getTimeGroupFields("vm.created", CREATE_TIMESTAMP_FIELDNAME));
        addTimeIntervalField(list);
        list.addAll(getVoicemailGroupFields());
        list.addAll(getContactGroupFields());
        return list.toArray(new RepFieldDefImpl[0]);
    }

    /**
     * Groups a session, its PSTN participant and the general call-log joins by session.id, so each
     * session collapses to one row no matter how many joined rows it has. returned_ts is the
     * earliest PSTN create time and stays NULL for a session without a PSTN participant; MIN picks
     * one user group and one disposition user per session.
     */
    private String getSessionTable() {
        // columns declared here will be used in the getVoicemailGroupFields() method
        String processedTsSql = "MAX(GREATEST( COALESCE(pstn_details.bill_end_time,0), "
                + "COALESCE(pstn_details.acw_end_time,0), "
                + "COALESCE(agent_details.end_time,0), "
                + "COALESCE(text_details.end_time,0),"
                + "IF(pstn_details.create_time IS NULL, session.create_time, pstn_details.create_time)))";
        // Within each joined row GREATEST takes the latest end time, each wrapped in
        // COALESCE(...,0) so a missing one does not turn the whole result NULL; the IF falls back
        // to the session create time when there is no PSTN row. MAX then keeps the latest across
        // rows, e.g. bill end 100, ACW end 130, the rest NULL and create time 90 give 130. The
        // pstn_details, agent_details and text_details aliases must come from the joins appended
        // by CallLogDataSource.getBaseGeneralJoins.
        StringBuilder result = new StringBuilder("( SELECT ")
                .append("session.id AS id, ")
                .append("MIN(pstn_details.create_time)").append(" AS returned_ts,")
                .append(processedTsSql).append(" AS processed_ts, ")
                .append("MIN(session.user_group_fk)").append(" AS user_group_fk, ")
                .append("MIN(session.disposition_user_fk)").append(" AS disposition_user_fk")
                .append(" FROM ").append(context.getCDRSessionTableName()).append(" session")
                .append(LEFT_JOIN)
                .append(context.getCDRParticipantTableName()).append(" pstn_part")
                .append(" ON pstn_part.session_fk=session.id"
                        + " and pstn_part.participant_type_fk=").append(ParticipantType.PSTN.getId())
                .append(CallLogDataSource.getBaseGeneralJoins(context))
                .append(" GROUP BY session.id)");

        return result.toString();
    }

    /**
     * Builds one WHEN branch and puts the value in single quotes, e.g. ("x=1", "Queued") gives "
     * when x=1 then 'Queued' ".
     */
    private static String makeStatusCaseCondition(String condition, String value) {
        return " when " + condition + " then '" + value + "' ";
    }

    /**
     * CASE takes the first branch that matches, so a personal voicemail whose deleted column is
     * not 1 shows as queued whatever its state. A personal one with deleted = 1 reaches the
     * deleted branch only if its state is neither accepted nor processed. A row that matches no
     * branch gets NULL, since there is no ELSE. The labels are fixed when the SQL is built, in the
     * context's language.
     */
    private String getVoicemailStatusSql() {
        StringBuilder buf = new StringBuilder("(case ")
                .append(makeStatusCaseCondition("vm.state=" + VMStatus.QUEUED.getId() + " OR ("
                                + "vm.recording_type=" + VoicemailType.PERSONAL.getId()
                                + " AND vm.deleted != 1)",
                        context.getLocalizer().getValue(ReportKeys.VOICEMAIL_STATUS_QUEUED)))
                .append(makeStatusCaseCondition("vm.state=" + VMStatus.ACCEPTED.getId(),
                        context.getLocalizer().getValue(ReportKeys.VOICEMAIL_STATUS_ACCEPTED)))
                .append(makeStatusCaseCondition("vm.state=" + VMStatus.PROCESSED.getId(),
                        context.getLocalizer().getValue(ReportKeys.VOICEMAIL_STATUS_PROCESSED)))
                .append(makeStatusCaseCondition(
                        "vm.state=" + VMStatus.DELETED.getId()
                                + " OR (vm.recording_type=" + VoicemailType.PERSONAL.getId()
                                + " AND vm.deleted = 1)",
                        context.getLocalizer().getValue(ReportKeys.VOICEMAIL_STATUS_DELETED)))
                .append(" end)");
        return buf.toString();
    }

    /**
     * Adds one WHEN per VoicemailType, so a recording_type other than the two defined ids yields
     * NULL. Branch order does not matter because the keys are distinct.
     */
    private String getVoicemailTypeSql() {
        StringBuilder buf = new StringBuilder();
        buf.append("(case vm.recording_type ");
        for (Map.Entry<Long, String> entry : VoicemailType.getMap(context.getLocalizer()).entrySet()) {
            buf.append("when ").append(entry.getKey()).append(" then '").append(entry.getValue()).append("' ");
        }
        buf.append("end) ");
        return buf.toString();
    }

    private List<RepFieldDefImpl> getVoicemailGroupFields() {
        List<RepFieldDefImpl> list = new ArrayList<>();

        // Shared by processed_ts, time_to_processed and processing_agent, so all three are NULL
        // unless the voicemail is in the processed state.
        String processedCondition = "vm.state = " + VMStatus.PROCESSED.getId();
        // Id-like columns total as a COUNT and allow only non-arithmetic aggregates; call_id and
        // returned_call_id below follow the same setup.
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, "id", "vm.id", RepFieldType.LONG, "VOICEMAIL ID")
                .setTotalRowFunction(TotalRowFunction.COUNT)
                .setAllowedActions(FieldAction.SEL_ORDER_CONDITION)
                .setAllowedAggregates(RepFieldDefImpl.aggregatesNoArithmetics));
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, "call_id", "vm.call_session_fk", RepFieldType.LONG, "CALL ID")
                .setTotalRowFunction(TotalRowFunction.COUNT)
                .setAllowedActions(FieldAction.SEL_ORDER_CONDITION)
                .setAllowedAggregates(RepFieldDefImpl.aggregatesNoArithmetics));
        // Personal voicemail shows its user's name and any other type its skill's name; '[None]'
        // replaces a NULL name, including when the LEFT JOIN found no row.
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, "name",
                "IF(vm.recording_type = " + VoicemailType.PERSONAL.getId()
                        + ", COALESCE(u_vm.full_name,'[None]')," // user name
                        + " COALESCE(ug_vm.name,'[None]'))",     // skill name
                RepFieldType.STRING, "NAME"));
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, "ani",
                context.localizePhoneNumber("vm.number"),
                RepFieldType.PHONE_NUMBER, "ANI"));
        // Non-null only when the processing session had a PSTN participant, which is what makes
        // returned_ts non-null.
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, "returned_call_id",
                "IF(session.returned_ts IS NOT NULL, vm.processing_session_fk, NULL)",
                RepFieldType.LONG, "RETURNED CALL ID")
                .setTotalRowFunction(TotalRowFunction.COUNT)
                .setAllowedActions(FieldAction.SEL_ORDER_CONDITION)
                .setAllowedAggregates(RepFieldDefImpl.aggregatesNoArithmetics));
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, "processed_ts",
                "IF(" + processedCondition + ", session.processed_ts, NULL)", 
                RepFieldType.DATETIME, "PROCESSED TIMESTAMP").allowWordWrap(false));
        // Subtracts creation time from the session's processed time inside the database, e.g. 130
        // and 100 give 30; NULL for voicemail that is not processed or has no session.
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, "time_to_processed",
                "IF(" + processedCondition + ", (session.processed_ts - vm.created), NULL)", 
                RepFieldType.DURATION, "TIME TO PROCESS"));
        // Unlike the status CASE, the deleted column counts here for every recording type, not
        // only personal ones.
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, "deleted",
                "IF(vm.state = " + VMStatus.DELETED.getId() + " OR vm.deleted = 1, 1, 0)", 
                RepFieldType.FLAG, "DELETED"));
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, "accepted",
                "IF(vm.state = " + VMStatus.ACCEPTED.getId() + ", 1, 0)",
                RepFieldType.FLAG, "ACCEPTED"));
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, "processed",
                "IF(vm.state = " + VMStatus.PROCESSED.getId() + ", 1, 0)", 
                RepFieldType.FLAG, "PROCESSED"));
        // Uses the same condition as the first voicemail_status branch, so this flag and the
        // queued status agree.
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, "queued",
                "IF(vm.state = " + VMStatus.QUEUED.getId()
                        + " OR (vm.recording_type=" + VoicemailType.PERSONAL.getId()
                        + " AND vm.deleted != 1), 1, 0)", 
                RepFieldType.FLAG, "QUEUED"));
        // The field name equals VOICEMAIL_STATUS_FIELDNAME, which ties this column to the status
        // criterion and to the id-to-name step in getConditionSQL.
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, "voicemail_status",
                getVoicemailStatusSql(),
                RepFieldType.VOICEMAIL_STATUS, "VOICEMAIL STATUS"));
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, "voicemail_type",
                getVoicemailTypeSql(),
                RepFieldType.VOICEMAIL_TYPE, "VOICEMAIL TYPE"));
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, "deleting_agent",
                "IF(vm.state = " + VMStatus.DELETED.getId() + " OR vm.deleted = 1, u_vm.full_name, NULL)",
                RepFieldType.STRING, "DELETING AGENT"));
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, "processing_agent",
                "IF(" + processedCondition + ", u_vm.full_name, null)", 
                RepFieldType.STRING, "PROCESSING AGENT"));
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, "returning_agent",
                "IF(session.returned_ts IS NOT NULL, u.full_name, NULL)", 
                RepFieldType.STRING, "RETURNING AGENT"));
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, "returned_ts",
                "IF(session.returned_ts IS NOT NULL, session.returned_ts, NULL)",
                RepFieldType.DATETIME, "RETURNED TIMESTAMP").allowWordWrap(false));
        // Yields the session's user group id only for returned calls; the extra arguments pass the
        // SKILL i18n type and the user_group table, its name and id columns and alias ug for this
        // field's lookup.
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, "returned_skill",
                "IF(session.returned_ts IS NOT NULL, session.user_group_fk, NULL)",
                I18nObjectType.SKILL.name(), RepFieldType.SKILL, "RETURNED SKILL",
                "user_group", "name", "id", "ug"));
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, "time_to_return",
                "IF(session.returned_ts IS NOT NULL, (session.returned_ts - vm.created), NULL)",
                RepFieldType.DURATION, "TIME TO RETURN"));
        // listened flag setting: if the flag is not set for personal voicemail - the recording has been listened
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, "listened",
                createIfSql("vm.recording_type = " + VoicemailType.PERSONAL.getId(),
                        createFlagNotSetIntSql("vm.flags", 18),
                        "NULL"),
                RepFieldType.FLAG, "LISTENED"));
        // Restricted to SELECT, so free text cannot be used for ordering or conditions.
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, "comment",
                "vm.comment", RepFieldType.STRING, "COMMENT")
                .setAllowedActions(EnumSet.of(FieldAction.SELECT)));
        list.add(new RepFieldDefImpl(RepFieldGroup.VOICEMAILS, RECORD_COUNTER_FIELDNAME,
                "1", RepFieldType.RECORD_COUNTER, "COUNTER").setTotalRowFunction(TotalRowFunction.SUM));
        return list;
    }

    @Override
    protected void addRequiredColumns(List<RepFieldDefImpl> fields) throws SQLException {
        // no pre-requisites
    }

    @Override
    public String getTimestampFieldName() {
        return CREATE_TIMESTAMP_FIELDNAME;
    }

    /**
     * Adds the two wildcard entries first, then the concrete CRM number and data fields keyed on
     * CRM.id. If either context call throws, the error is logged and the three fixed fields are
     * still returned, so the report loads without CRM columns.
     */
    List<RepFieldDefImpl> getContactGroupFields() {
        List<RepFieldDefImpl> list = new ArrayList<>();
        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, "calls_contact_id", "CRM.id",
                RepFieldType.CRM_ID, "CONTACT ID").setAllowedActions(FieldAction.SEL_ORDER_CONDITION));
        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, "CRMN*", "CRMN*", RepFieldType.PHONE_NUMBER, "(CONTACT NUMBERS)"));
        list.add(new RepFieldDefImpl(RepFieldGroup.CONTACT, "CRM*", "CRM*", RepFieldType.STRING, "(CONTACT DATA)"));
        try {
            list.addAll(context.getCRMNumberFields("CRM.id"));
            list.addAll(context.getCRMFields("CRM.id"));
        } catch (Exception e) {
            LOGGER.error("Failed to retrieve CRM columns for the report: ", e);
        }
        return list;
    }

    /**
     * Each criterion names a field declared in this class (time_create_timestamp, voicemail_type,
     * voicemail_status), and getConditionSQL branches on those names.
     */
    protected CriteriaList makeCriteriaList() {
        CriteriaList list = new CriteriaList();
        list.add(new ReportCriteria(ReportCriteriaGroup.TIME, "Time period", CriteriaType.TIME_PERIOD, RepFieldType.DATETIME,
                CREATE_TIMESTAMP_FIELDNAME, "Select time interval for report", null, null, true, false));
        list.add(new ReportCriteria(ReportCriteriaGroup.VOICEMAIL, "Voicemail type", CriteriaType.VALUE_LIST,
                RepFieldType.VOICEMAIL_TYPE, VOICEMAIL_TYPE_FIELDNAME, "Select voicemail type", null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.VOICEMAIL, "Voicemail status", CriteriaType.VALUE_LIST,
                RepFieldType.VOICEMAIL_STATUS, VOICEMAIL_STATUS_FIELDNAME, "Select voicemail status", null, null, false, true));
        return list;
    }

    @Override
    protected String getConditionSQL(WhereCondition condition, boolean isCustom) throws SQLException {
        // Filters on the raw vm.created column, not on the time-group field expressions.
        if (CREATE_TIMESTAMP_FIELDNAME.equals(condition.field)) {
            return getTimeCriteriaConditionSQL("vm.created", RepFieldType.DATETIME, condition);
        }
        
        // value1 is replaced in place: a Long becomes one localized name, and a Collection becomes
        // a new list of names, with non-Long elements dropped. For example [1L, 4L] gives the
        // queued and processed labels, while an unknown id gives "-". A Collection with no Long
        // values ends up as an empty list.
        if (VOICEMAIL_STATUS_FIELDNAME.equals(condition.field)) {
            if (condition.value1 instanceof Long) {
                condition.value1 = VoicemailStatus.getNameById(((Long) condition.value1).intValue(), context.getLocalizer());
            } else if (condition.value1 instanceof Collection) {
                List<String> list = new ArrayList<>();
                for (Object value : (Collection) condition.value1) {
                    if (value instanceof Long) {
                        list.add(VoicemailStatus.getNameById(((Long) value).intValue(), context.getLocalizer()));
                    }
                }
                condition.value1 = list;
            }

            return super.getConditionSQL(condition, isCustom);
        }

        // Same conversion as for status, using VoicemailType ids, so a filter on 3 compares
        // against the localized skill-type label that the CASE column yields.
        if (VOICEMAIL_TYPE_FIELDNAME.equals(condition.field)) {
            if (condition.value1 instanceof Long) {
                condition.value1 = VoicemailType.getNameById(((Long) condition.value1).intValue(), context.getLocalizer());
            } else if (condition.value1 instanceof Collection) {
                List<String> list = new ArrayList<>();
                for (Object value : (Collection) condition.value1) {
                    if (value instanceof Long) {
                        list.add(VoicemailType.getNameById(((Long) value).intValue(), context.getLocalizer()));
                    }
                }
                condition.value1 = list;
            }
            
            return super.getConditionSQL(condition, isCustom);
        }

        return super.getConditionSQL(condition, isCustom);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public DataSourceGroup[] getGroups() {
        return new DataSourceGroup[]{DataSourceGroup.VOICEMAIL};
    }

    /**
     * Returns a shallow copy of the array, so callers cannot replace or reorder this instance's
     * field definitions, though they share the same field objects.
     */
    @Override
    public RepFieldDef[] getAllFields() {
        return fieldDefs.clone();
    }

    @Override
    public String getItemName() {
        return "voicemail(s)";
    }

    /**
     * Reads the earliest creation time across the whole voicemail table, without any report filter
     * or join.
     */
    @Override
    public String getStartTimeStampQuery() {
        return "select min(created) from " + context.getVoicemailTableName();
    }
}
