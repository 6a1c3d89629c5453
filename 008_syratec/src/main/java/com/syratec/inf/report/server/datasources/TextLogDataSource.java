/*
 * Defines a report data source over text-channel action records (alias a), each left-joined to its
 * interaction row (alias i) by session GUID. makeFieldList maps report field names to SQL
 * expressions over those aliases, and makeCriteriaList builds filters that refer back to those
 * names. getMainTableName assembles the FROM clause and adds the extra joins only when fields that
 * need them are used, so the expressions for those fields depend on it. Static helpers build
 * conditional SQL on a.action_type and a.flags for per-row durations, counts and supervisor
 * lookups.
 */
package com.syratec.inf.report.server.datasources;

import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.inf.cdr.interfaces.MediaType;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.interfaces.InteractionType;
import com.syratec.inf.report.interfaces.CriteriaType;
import com.syratec.inf.report.interfaces.RepFieldDefImpl;
import com.syratec.inf.report.interfaces.RepFieldGroup;
import com.syratec.inf.report.interfaces.RepFieldType;
import com.syratec.inf.report.interfaces.ReportCriteria;
import com.syratec.inf.report.interfaces.ReportCriteriaGroup;
import com.syratec.inf.report.interfaces.TotalRowFunction;
import com.syratec.inf.report.interfaces.WhereCondition;
import com.syratec.inf.report.server.CriteriaList;
import com.syratec.inf.report.server.ReportContext;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TextLogDataSource extends TextDataSource {

    /**
     * Name returned by getName for this data source.
     */
    public static final String NAME = "TextLogDS"; // NOI18N
    /**
     * Agent column of the action row; the agent name and ID fields and the agent group join use
     * it, so changing it moves all of them together.
     */
    static final String AGENT_DB_FIELD = "a.to_user_fk"; //NOI18N

    /**
     * All query-building state, including the table names used in the FROM clause, comes from the
     * supplied report context.
     */
    public TextLogDataSource(ReportContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public String getItemName() {
        return "Interactions log"; //NOI18N
    }

    /**
     * Only joins whose aliases are referenced by a used field are added, which keeps unused
     * lookups out of the query.
     */
    @Override
    public String getMainTableName() {
        // The action table is the driving table, so there is one result row per action, before any
        // grouping.
        StringBuilder result = new StringBuilder(context.getMultiChannelActionTableName());
        // A LEFT JOIN keeps actions that have no matching interaction row; every i.* column is
        // then null for that row.
        result.append(" a ").append("LEFT JOIN ").append(context.getMultiChannelTableName())
                .append(" i on i.session_guid=a.session_guid");
        // The "ags" alias built here is what the agent_group field expression ags.agent_group_fk
        // reads; if the join were removed, that field would reference an unknown alias.
        if (isFieldUsed("agent_group")) {
            result.append(getAgentGroupJoinSql("agent_group", AGENT_DB_FIELD, "ags"));
        }
        // Both d and td join on the same a.value_fk, because the text_disposition expression
        // chooses between d.name and td.name per row.
        if (isFieldUsed("text_disposition")) {
            result.append(" LEFT JOIN  pd_disposition d ON d.id=a.value_fk");
            result.append(" LEFT JOIN  text_disposition td ON td.id=a.value_fk");
        }
        // Supplies user_from for the text_transferred_from expression, resolving the agent the
        // action came from.
        if (isFieldUsed("text_transferred_from")) {
            result.append(" LEFT JOIN  user_cust user_from ON user_from.id=a.from_user_fk");
        }
        // Supplies user_to and ug_to, so text_transferred_to can fall back from an agent name to a
        // skill name.
        if (isFieldUsed("text_transferred_to")) {
            result.append(" LEFT JOIN  user_cust user_to ON user_to.id=a.to_user_fk");
            result.append(" LEFT JOIN  user_group ug_to ON ug_to.id=a.to_user_group_fk");
        }
        return result.toString();
    }

    /**
     * The earliest start time is read from the interaction table, not the action table that drives
     * the main query.
     */
    @Override
    public String getStartTimeStampQuery() {
        return "select min(session_start_time) from " + context.getMultiChannelTableName();
    }

    /**
     * The TIME fields come first and are keyed to a.start_time under text_session_start_time, the
     * name getTimestampFieldName and the time-period criterion use.
     */
    @Override
    protected RepFieldDefImpl[] makeFieldList() {
        List<RepFieldDefImpl> list = new ArrayList<>();
        // getTimeGroupFields returns a set of fields derived from the one start-time column and
        // base name.
        list.addAll(getTimeGroupFields("a.start_time", "text_session_start_time")); //NOI18N
        list.add(new RepFieldDefImpl(RepFieldGroup.TIME, "text_session_end_time", "a.end_time", RepFieldType.DATETIME, "END TIME"));

        // The group helpers are static and return new lists, so the field list is rebuilt fresh on
        // each call.
        list.addAll(getAgentGroupFields());
        list.addAll(getTextInteractionGroupFields());
        list.addAll(getTextStatisticsGroupFields());
        return list.toArray(new RepFieldDefImpl[list.size()]);
    }

    /**
     * Agent fields resolve the action's target agent a.to_user_fk through user_cust under alias u.
     */
    private static List<RepFieldDefImpl> getAgentGroupFields() {
        List<RepFieldDefImpl> list = new ArrayList<>();
        // Base agent field; the name and ID fields below point at it as their base grouping field.
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "text_user", "a.to_user_fk", RepFieldType.AGENT, "AGENT", "user_cust", "name", "id", "u")); //NOI18N
        // Reads the agent group from the "ags" join, which exists only when this field is in use.
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_group", "ags.agent_group_fk", RepFieldType.AGENT_GROUP, "AGENT GROUP", "agent_group", "name", "id", "ag")
                .setBaseGroupingFieldName("text_user")); //NOI18N
        // nullif turns an empty first name into null, so blank names act like missing ones.
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_first_name", AGENT_DB_FIELD, RepFieldType.STRING,
                "AGENT FIRST NAME", "user_cust", "nullif(u.first_name,'')", "id", "u") //NOI18N
                .setBaseGroupingFieldName("text_user")); //NOI18N
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_last_name", AGENT_DB_FIELD, RepFieldType.STRING,
                "AGENT LAST NAME", "user_cust", "nullif(u.last_name,'')", "id", "u") //NOI18N
                .setBaseGroupingFieldName("text_user")); //NOI18N
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_full_name", AGENT_DB_FIELD, RepFieldType.STRING,
                "AGENT NAME", "user_cust", "nullif(u.full_name,'')", "id", "u") //NOI18N
                .setBaseGroupingFieldName("text_user")); //NOI18N
        // No lookup table is given here, unlike the name fields, so the raw agent column value is
        // used.
        list.add(new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_id", AGENT_DB_FIELD, RepFieldType.STRING, "AGENT ID") //NOI18N
                .setBaseGroupingFieldName("text_user")); //NOI18N
        return list;
    }

    /**
     * Interaction fields read the joined i row, so they are null for actions without an
     * interaction.
     */
    private static List<RepFieldDefImpl> getTextInteractionGroupFields() {
        List<RepFieldDefImpl> list = new ArrayList<>();
        // The empty last argument sets no description, unlike the address fields below.
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_session_guid", "i.session_guid",
                RepFieldType.STRING, "SESSION GUID", ""));
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_to_address", "i.to_address",
                RepFieldType.STRING, "TO ADDRESS", "to address"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_from_address", "i.from_address",
                RepFieldType.STRING, "FROM ADDRESS", "from address"));
        // Values of interaction_type_fk above MAX_INTERACTION_TYPE_VALUE count as media subtypes
        // and lower values as interaction types; with a maximum of 10, a value of 12 gives subtype
        // 12 and a null interaction type.
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_media_subtype",
                "if(i.interaction_type_fk <= " + InteractionType.MAX_INTERACTION_TYPE_VALUE//NOI18N
                        + ", null, i.interaction_type_fk)", I18nObjectType.INTERACTION_TYPE.name(), RepFieldType.MEDIA_SUBTYPE,
                "MEDIA SUBTYPE", //NOI18N
                "interaction_type", "name", "id", "ms")); //NOI18N
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_media_type", "i.media_type_fk", I18nObjectType.MEDIA_TYPE.name(),
                RepFieldType.MEDIATYPE, "MEDIA TYPE",//NOI18N
                "cdr_media_type", "name", "id", "sm")); //NOI18N
        // The mirror of the subtype split: values up to the maximum are kept and the rest become
        // null, so a row fills at most one of the two fields.
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_interaction_type",
                "if(i.interaction_type_fk <= " + InteractionType.MAX_INTERACTION_TYPE_VALUE  //NOI18N
                        + ", i.interaction_type_fk, null)", RepFieldType.INTERACTION_TYPE, "INTERACTION TYPE",
                "interaction_type", "name", "id", "it")); //NOI18N
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, WORK_ITEM_STATUS_FIELDNAME, "i.work_item_status_fk",
                I18nObjectType.WORK_ITEM_STATUS.name(), RepFieldType.WORK_ITEM_STATUS, "WORK ITEM STATUS", "work_item_status", "name", "id", "w")); //NOI18N
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, OUTREACH_IND_FIELDNAME, "i.outreach_ind_fk", I18nObjectType.OUTREACH_IND.name(),
                RepFieldType.OUTREACH_IND, "OUTREACH IND", "outreach_ind", "name", "id", "o")); //NOI18N
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, MEDIA_SOURCE_FIELDNAME, "i.media_source_fk",
                RepFieldType.MEDIA_SOURCE, "MEDIA SOURCE", "media_source", "name", "id", "msource")); //NOI18N
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, MEDIA_VENDOR_FIELDNAME, "i.media_vendor_fk",
                RepFieldType.MEDIA_VENDOR, "MEDIA VENDOR", "media_vendor", "name", "id", "mv")); //NOI18N
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_email_subject", "i.email_subject",
                RepFieldType.STRING, "EMAIL SUBJECT"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_chat_question", "i.chat_question",
                RepFieldType.STRING, "CHAT QUESTION"));
        // greatest clamps to zero, so an end time earlier than the start time gives 0 instead of a
        // negative duration.
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_interaction_time",
                "greatest(i.session_end_time-i.session_start_time, 0)", RepFieldType.DURATION, "INTERACTION TIME",
                "Interaction duration").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_fcr_time", "i.fcr_time",
                RepFieldType.DURATION, "FCR TIME").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_repsonse_time", "i.response_time",
                RepFieldType.DURATION, "RESPONSE TIME"));
        // Gives handle time only for email interactions and null for every other media type, so
        // that, for example, chat rows do not add to this column.
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_email_time",
                "if(i.media_type_fk=" + MediaType.EMAIL.getId() + ", i.handle_time, NULL)",
                RepFieldType.DURATION, "EMAIL TIME"));
        // Unlike the email fields, this one applies to every media type and is summed in the total
        // row.
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_after_work_time", "i.after_work_time",
                RepFieldType.DURATION, "AFTER CHAT WORK", "Queue duration").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_email_queue_time",
                "if(i.media_type_fk=" + MediaType.EMAIL.getId() + ", i.queue_time, NULL)",
                RepFieldType.DURATION, "EMAIL QUEUE TIME"));
        return list;
    }

    // bit positions in a.flags
    private static final int FLAG_PREVIEW_ENGAGED = 21;
    private static final int FLAG_CHAT_ENGAGED = 21;
    private static final int FLAG_CHAT_WITHDRAWN = 22;
    private static final int FLAG_CHAT_ACCEPTED = 31;
    private static final int FLAG_CHAT_REJECTED = 32;
    private static final int FLAG_AUTOREPLY_SUCCESS = 34;
    private static final int FLAG_AUTOREPLY_FAILED = 35;
    private static final int FLAG_INTERACTION_TRANSFERRED = 36;

    /**
     * Statistics are computed per action row; most are conditional expressions that yield a value
     * only for certain action types or flag bits.
     */
    private static List<RepFieldDefImpl> getTextStatisticsGroupFields() {
        List<RepFieldDefImpl> list = new ArrayList<>();
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_user_group", "a.to_user_group_fk",
                I18nObjectType.SKILL.name(), RepFieldType.SKILL, "SKILL", "user_group", "name", "id", "ug")); //NOI18N
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_campaign", "a.to_campaign_fk",
                I18nObjectType.CAMPAIGN.name(), RepFieldType.CAMPAIGN, "CAMPAIGN", "pd_campaign", "name", "id", "campaign"));
        // Uses the transferred bit of a.flags to choose between the pd_disposition and
        // text_disposition names; both joins are added in getMainTableName.
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_disposition",
                createIfSql(createFlagSql("a.flags", FLAG_INTERACTION_TRANSFERRED), "d.name", "td.name"),
                RepFieldType.TEXT_DISPOSITION, "DISPOSITION"));
        // The constant 1 per row, summed in the total row, counts the action records in each
        // group.
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_counter", "1",
                RepFieldType.RECORD_COUNTER, "COUNTER", "REPORTS").setTotalRowFunction(TotalRowFunction.SUM));
        // Sums, per row, the time spent in actions of the assigned event type.
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_assigned_duration",
                getSumByTypeSql(SegmentEvent.ASSIGNED.getId()), RepFieldType.DURATION, "ASSIGNED DURATION")
                .setTotalRowFunction(TotalRowFunction.SUM));
        // Yields the supervisor ID for any transition action that has a supervisor, otherwise 0,
        // and resolves it to a user name under alias u.
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_last_supervisor",
                getActionEntriesSql(0, true, true), RepFieldType.AGENT, "SUPERVISOR", "user_cust", "name", "id", "u"));//NOI18N
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_time_till_accept",
                getSumByTypeSql(SegmentEvent.OFFERED.getId()), RepFieldType.DURATION, "TIME TILL ACCEPT", //NOI18N
                "Time till accept").setTotalRowFunction(TotalRowFunction.SUM));
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_handle_time",
                getSumByTypeSql(SegmentEvent.ASSIGNED.getId()), RepFieldType.DURATION, "HANDLE TIME",
                "Handle duration").setTotalRowFunction(TotalRowFunction.SUM));
        // The queue time adds up the durations of the transfer, reject, requeue and created action
        // types.
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_queue_time",
                getSumByTypeSql(SegmentEvent.TRANSFER_TO_SKILL.getId(),
                        SegmentEvent.TRANSFER_TO_AGENT.getId(),
                        SegmentEvent.AGENT_REJECT_INTERACTION.getId(),
                        SegmentEvent.AUTO_REQUEUE.getId(),
                        SegmentEvent.CREATED.getId()), RepFieldType.DURATION, "QUEUE TIME",
                "Queue duration").setTotalRowFunction(TotalRowFunction.SUM));
        // Wraps the join-to-conversation duration so it is kept only for chat media and null for
        // everything else.
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_chat_time",
                "if(i.media_type_fk=" + MediaType.CHAT.getId() + ", "
                        + getSumByTypeSql(SegmentEvent.JOIN_TO_CONVERSATION.getId()) + ", NULL)",
                RepFieldType.DURATION, "CHAT TIME"));

        // Each transfer counter is 1 on a matching action row and 0 otherwise, so summing it over
        // a group counts the actions.
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_transfers_to_campaign",
                getTransferToSql(SegmentEvent.TRANSFER_TO_IVR.getId()), RepFieldType.INTEGER, "TRANSFERRED TO CAMPAIGN"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_transfers_to_skill",
                getTransferToSql(SegmentEvent.TRANSFER_TO_SKILL.getId()), RepFieldType.INTEGER, "TRANSFERRED TO SKILL"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_transfers_to_agent",
                getTransferToSql(SegmentEvent.TRANSFER_TO_AGENT.getId()), RepFieldType.INTEGER, "TRANSFERRED TO AGENT"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_reject_by_agent",
                getTransferToSql(SegmentEvent.AGENT_REJECT_INTERACTION.getId()), RepFieldType.INTEGER,
                "REJECT BY AGENT"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_auto_requeue",
                getTransferToSql(SegmentEvent.AUTO_REQUEUE.getId()), RepFieldType.INTEGER, "AUTO REQUEUE"));
        // An action type of 0 widens the match to all five transition event types.
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_transfers",
                getTransferToSql(0), RepFieldType.INTEGER, "TRANSFERS"));

        // Each flag field tests one bit of a.flags through createFlagSql; the summed total counts
        // the rows where that bit is set.
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_preview_engaged",
                createFlagSql("a.flags", FLAG_PREVIEW_ENGAGED), RepFieldType.FLAG, "PREVIEW ENGAGED")
                .setTotalRowFunction(TotalRowFunction.SUM));
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_chat_engaged",
                createFlagSql("a.flags", FLAG_CHAT_ENGAGED), RepFieldType.FLAG, "CHAT ENGAGED")
                .setTotalRowFunction(TotalRowFunction.SUM));
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_chat_withdrawn",
                createFlagSql("a.flags", FLAG_CHAT_WITHDRAWN), RepFieldType.FLAG, "CHAT WITHDRAWN")
                .setTotalRowFunction(TotalRowFunction.SUM));
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_chat_accepted",
                createFlagSql("a.flags", FLAG_CHAT_ACCEPTED), RepFieldType.FLAG, "PROACTIVE CHAT OFFER ACCEPTED")
                .setTotalRowFunction(TotalRowFunction.SUM));
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_chat_rejected",
                createFlagSql("a.flags", FLAG_CHAT_REJECTED), RepFieldType.FLAG, "CHAT REJECTED")
                .setTotalRowFunction(TotalRowFunction.SUM));

        // Counts transition actions that carry a supervisor, yielding 1 or 0 per row rather than
        // the supervisor ID.
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_supervisor_transfer",
                getActionEntriesSql(0, true, false), RepFieldType.INTEGER, "SUPERVISOR TRANSFERS"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_autoreply_success",
                createFlagSql("a.flags", FLAG_AUTOREPLY_SUCCESS), RepFieldType.FLAG, "EMAIL AUTO-REPLY"));
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_autoreply_failed",
                createFlagSql("a.flags", FLAG_AUTOREPLY_FAILED), RepFieldType.FLAG, "EMAIL AUTO-REPLY FAILED"));

        // The source agent's name appears only when the flags test for value 1 holds and the
        // action is a transition; otherwise it is null.
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_transferred_from", "if("
                + createFlagValueSql("a.flags", 1L) + " and a.action_type in ("
                + getAllTransitionsSql() + "), user_from.name, null)", RepFieldType.STRING, "TRANSFERRED FROM"));

        // coalesce prefers the target agent's name and falls back to the target skill's name when
        // no agent was joined.
        list.add(new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_transferred_to", "if("
                + createFlagValueSql("a.flags", 1L) + " and a.action_type in ("
                + getAllTransitionsSql() + "), coalesce(user_to.name, ug_to.name), null)", RepFieldType.STRING, "TRANSFERRED TO"));
        return list;
    }

    /**
     * Counting form of getActionEntriesSql, with no supervisor condition and 1 as the value for a
     * match.
     */
    private static String getTransferToSql(int actionType) {
        return getActionEntriesSql(actionType, false, false);
    }

    /**
     * Builds a per-row conditional: the selected value for a matching action, otherwise 0, so sums
     * give counts and non-matches never add null.
     */
    private static String getActionEntriesSql(int actionType, boolean isSupervisor, boolean supFk) {
        // 0 stands for every transition type; any other value is used as a single event type ID.
        String typeList = actionType == 0 ? getAllTransitionsSql() : String.valueOf(actionType);
        // supervisor_fk > 0 limits matches to actions that record a supervisor.
        String supCond = isSupervisor ? " and a.supervisor_fk>0" : ""; //NOI18N
        // supFk chooses between returning the supervisor ID and returning the constant 1 used for
        // counting.
        String selectField = supFk ? "a.supervisor_fk" : "1";
        // For an event ID N with both flags false, the result is if(a.action_type in (N), 1, 0).
        return "if(a.action_type in (" + typeList + ")" + supCond + ", " + selectField + ", 0)"; //NOI18N
    }

    /**
     * The comma-separated ID list of the five transition event types, used inside the SQL "in
     * (...)" tests above.
     */
    private static String getAllTransitionsSql() {
        return mergeValuesWithSeparator(",", false, String.valueOf(SegmentEvent.TRANSFER_TO_IVR.getId()),//NOI18N
                String.valueOf(SegmentEvent.TRANSFER_TO_SKILL.getId()), String.valueOf(SegmentEvent.TRANSFER_TO_AGENT.getId()),
                String.valueOf(SegmentEvent.AGENT_REJECT_INTERACTION.getId()), String.valueOf(SegmentEvent.AUTO_REQUEUE.getId()));
    }

    /**
     * Each criterion is bound to a field by the name string passed to it, so these names have to
     * match the ones defined in makeFieldList.
     */
    @Override
    protected CriteriaList makeCriteriaList() {
        CriteriaList list = new CriteriaList();
        // The time-period criterion filters on text_session_start_time, the same field
        // getTimestampFieldName returns.
        list.add(new ReportCriteria(ReportCriteriaGroup.TIME, "Time period",  //NOI18N
                CriteriaType.TIME_PERIOD, RepFieldType.DATETIME, "text_session_start_time",
                "Please specify time interval to run report for", null, null, true, false));
        // Agent filtering targets text_user, which is the raw a.to_user_fk column.
        list.add(new ReportCriteria(ReportCriteriaGroup.AGENT, "Agent", CriteriaType.VALUE_LIST,
                RepFieldType.AGENT, "text_user", "Select agents for report", null,
                null, false, true, Boolean.FALSE));
        list.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "Campaign", CriteriaType.VALUE_LIST,
                RepFieldType.CAMPAIGN, "text_campaign",
                "Select campaigns for report", null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.DISPOSITION, "Disposition", CriteriaType.VALUE_LIST,
                RepFieldType.TEXT_DISPOSITION, "text_disposition",
                "Select dispositions for report", null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.SKILL, "Skill", //NOI18N
                CriteriaType.VALUE_LIST, RepFieldType.SKILL, "text_user_group",
                "Select ACD queues for report", null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.INTERACTION, "Media type", //NOI18N
                CriteriaType.VALUE_LIST, RepFieldType.MEDIATYPE, "text_media_type",
                "Select media types for report", null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.INTERACTION, "Work item status", //NOI18N
                CriteriaType.VALUE_LIST, RepFieldType.WORK_ITEM_STATUS, "text_work_item_status",
                "Select work item status for report", null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.INTERACTION, "Interaction type", //NOI18N
                CriteriaType.VALUE_LIST, RepFieldType.INTERACTION_TYPE, "text_interaction_type",
                "Select interaction types for report", null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.INTERACTION, "Outreach ind", //NOI18N
                CriteriaType.VALUE_LIST, RepFieldType.OUTREACH_IND, "text_outreach_ind",
                "Select outreach ind for report", null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.INTERACTION, "Media subtype", //NOI18N
                CriteriaType.VALUE_LIST, RepFieldType.MEDIA_SUBTYPE, "text_media_subtype",
                "Select media sub types for report", null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.INTERACTION, "Media source", //NOI18N
                CriteriaType.VALUE_LIST, RepFieldType.MEDIA_SOURCE, "text_media_source",
                "Select media sources for report", null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.INTERACTION, "Media vendor", //NOI18N
                CriteriaType.VALUE_LIST, RepFieldType.MEDIA_VENDOR, "text_media_vendor",
                "Select media vendors for report", null, null, false, true));
        return list;
    }

    /**
     * Adds no behaviour of its own and passes every condition straight to TextDataSource.
     */
    @Override
    protected String getConditionSQL(WhereCondition condition, boolean isCustom) throws SQLException {
        return super.getConditionSQL(condition, isCustom);
    }

    /**
     * Gives the duration of actions whose type is one of the given IDs and null for the others, so
     * summing ignores non-matching rows.
     */
    private static String getSumByTypeSql(Integer... values) {
        // A missing end time is replaced by the start time, so an open action counts as zero: with
        // start 100 and end null, coalesce gives 100, and 100 minus 100 is 0.
        return "if(a.action_type in (" + mergeValuesWithSeparator(",", false, values) + //NOI18N
                "), (coalesce(a.end_time, a.start_time)-a.start_time), null)"; //NOI18N
    }

    /**
     * Matches the name given to the start-time fields in makeFieldList, so time handling uses the
     * action's a.start_time.
     */
    @Override
    public String getTimestampFieldName() {
        return "text_session_start_time";
    }
}
