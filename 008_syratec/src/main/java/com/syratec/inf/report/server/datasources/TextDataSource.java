/*
 * Builds a report data source over text interactions, such as chats and emails, in the
 * multichannel interaction table aliased i, with a left join to the text worksheet table aliased
 * t. The constructor stores the report context and then builds the field definitions and filter
 * criteria once; many fields embed correlated subqueries over the multichannel action table
 * aliased a, matched on session_guid. At query time, getMainTableName adds the agent-group and
 * disposition joins only when those fields are used. getConditionSQL merges the text and unified
 * disposition filters into one condition, using per-instance state to emit it just once.
 */
package com.syratec.inf.report.server.datasources;

import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.inf.cdr.interfaces.MediaType;
import com.syratec.inf.cdr.interfaces.MultiChannelDataFieldSource;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.interfaces.InteractionType;
import com.syratec.inf.interfaces.MediaSubtype;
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
import com.syratec.inf.report.server.ReportContext;
import com.syratec.inf.report.server.ReportKeys;
import com.syratec.inf.report.server.ReportLocalizer;
import com.syratec.inf.report.server.SimpleQueryReportDataSource;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TextDataSource extends SimpleQueryReportDataSource
{
	public static final String NAME = "TextDS";
	/**
	 * Start-time column of the interaction table, passed with START_TIME_FIELDNAME to build the
	 * time grouping fields.
	 */
	private static final String DB_TIME_FIELD = "i.session_start_time";
	
	// must be unique
	static final String START_TIME_FIELDNAME = "text_session_start_time";
	static final String AGENT_FIELDNAME = "text_user";
	static final String AGENT_GROUP_FIELDNAME = "agent_group";
	static final String CAMPAIGN_FIELDNAME = "text_campaign";
	static final String DISPOSITION_FIELDNAME = "text_disposition";
	static final String SKILL_FIELDNAME = "text_user_group";
	static final String MEDIA_TYPE_FIELDNAME = "text_media_type";
	static final String WORK_ITEM_STATUS_FIELDNAME = "text_work_item_status";
    static final String INTERACTION_TYPE_FIELDNAME = "text_interaction_type";
    static final String OUTREACH_IND_FIELDNAME = "text_outreach_ind";
	static final String MEDIA_SUBTYPE_FIELDNAME = "text_media_subtype";
	static final String MEDIA_SOURCE_FIELDNAME = "text_media_source";
	static final String MEDIA_VENDOR_FIELDNAME = "text_media_vendor";
	static final String STATUS_FIELDNAME = "text_status";
	static final String TRANSFERRED_FROM_FIELDNAME = "text_transferred_from";
	static final String TRANSFERRED_TO_FIELDNAME = "text_transferred_to";
	static final String EMAIL_TIME_FIELDNAME = "text_email_time";
	/**
	 * Agent id column; the agent, agent name and agent id fields all read it, and it is also the
	 * key column passed to the agent-group join.
	 */
	static final String AGENT_DB_FIELD = "i.user_fk";

    static final String UNIFIED_DISPOSITION_CRITERIA = "unified_disposition_criteria";
    protected static final String MEDIA_TYPE_COND_PREFIX = "if(i.media_type_fk=";
    static final String TEXT_SOURCE_FIELDNAME = "text_source";
	static final String TEXT_CASE_FIELDNAME = "text_case";

    /**
     * Set by getConditionSQL once the combined disposition condition has been produced, so any
     * later disposition condition yields null; it is reset to false in makeFieldList, which the
     * constructor calls.
     */
    private boolean isDispositionCondition;

	public TextDataSource(ReportContext context)
	{
		// context must be assigned before makeFieldList runs, because the field builders read the
		// localizer, the routing mode and the action table name from it.
		this.context = context;
		fieldDefs = makeFieldList();
		criteriaList = makeCriteriaList();
	}

	public enum InteractionStatus {
		OPEN("Open", ReportKeys.INTERACTION_STATUS_OPEN),
		CLOSED("Closed", ReportKeys.INTERACTION_STATUS_CLOSED);

		private final String defaultDisplayName;
		private final String key;

		InteractionStatus(String defaultDisplayName, String key) {
			this.defaultDisplayName = defaultDisplayName;
			this.key = key;
		}

		/**
		 * Looks up the localized label by key and falls back to the English default given in the
		 * enum constant.
		 */
		public String getDisplayName(ReportLocalizer localizer) {
			return localizer.getValue(key, defaultDisplayName);
		}
	}
	
	@Override
	public String getName()
	{
		return NAME;
	}

	@Override
	public DataSourceGroup[] getGroups()
	{
		return new DataSourceGroup[] { DataSourceGroup.SOCIAL };
	}

	@Override
	public RepFieldDef[] getAllFields()
	{
		// Returns a shallow copy of the array, so callers cannot replace entries in the stored
		// field list.
		return fieldDefs.clone();
	}

	@Override
	public String getItemName()
	{
		return "Interaction";
	}

	@Override
	public ArrayList<ReportCriteria> getAvailableCriteria()
	{
		// Returns the stored list itself, not a copy.
		return criteriaList;
	}

	@Override
	public String getMainTableName()
	{
		StringBuilder result = new StringBuilder(context.getMultiChannelTableName());
		result.append(" i ");
		result.append(" LEFT JOIN ").append(context.getTextWorksheetTableName()).append(" t");
		result.append(" ON t.session_guid=i.session_guid");
		// The agent group field reads ags.agent_group_fk, so the join is added under alias ags,
		// but only when a report uses that field.
		if(isFieldUsed(AGENT_GROUP_FIELDNAME))
		{
			result.append(getAgentGroupJoinSql(AGENT_GROUP_FIELDNAME, AGENT_DB_FIELD, "ags"));
		}

		// The disposition field expression reads both d.name and td.name, so both lookup tables
		// are joined whenever the field is used; left joins keep rows with no matching
		// disposition.
		if (isFieldUsed(DISPOSITION_FIELDNAME)) {
			result.append(" LEFT JOIN  pd_disposition d ON d.id=i.disposition_fk");
			result.append(" LEFT JOIN  text_disposition td ON td.id=i.disposition_fk");
		}
		return result.toString();
	}

	@Override
	public String getStartTimeStampQuery()
	{
		// Earliest session start over the whole interaction table; in SQL, min over an empty table
		// yields NULL.
		return "select min(session_start_time) from "+context.getMultiChannelTableName();
	}

	protected RepFieldDefImpl[] makeFieldList()
	{
		// Clears the disposition-merge flag so a freshly built source starts without a combined
		// disposition condition.
		isDispositionCondition = false;
		List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();

		list.addAll(getTimeGroupFields(DB_TIME_FIELD, START_TIME_FIELDNAME)); 

		RepFieldDefImpl rf;
		
		// nullif turns a stored end time of 0 into NULL; the STATUS field treats an end time of 0
		// as an open session.
		rf = new RepFieldDefImpl(RepFieldGroup.TIME, "text_session_end_time", "nullif(i.session_end_time,0)", RepFieldType.DATETIME, "END TIME");
		list.add(rf);

		list.addAll(getAgentGroupFields());

		list.addAll(getTextInteractionGroupFields());

		list.addAll(getTextStatisticsGroupFields());

		list.addAll(getWorksheetFields());
		
		// The resulting array order is time fields, end time, agent, text interaction, statistics,
		// then worksheet fields.
		return list.toArray(new RepFieldDefImpl[list.size()]);
	}
	
	private static List<RepFieldDefImpl> getAgentGroupFields()
	{
		List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
		RepFieldDefImpl rf;

		// The trailing arguments name a lookup table, display column, key column and alias; the
		// agent name fields below reuse user_cust under the same alias u with the same key column
		// i.user_fk.
		rf = new RepFieldDefImpl(RepFieldGroup.AGENT, AGENT_FIELDNAME, AGENT_DB_FIELD, RepFieldType.AGENT, "AGENT", "user_cust", "name", "id", "u");
		list.add(rf);
		
		rf = new RepFieldDefImpl(RepFieldGroup.AGENT, AGENT_GROUP_FIELDNAME, "ags.agent_group_fk", RepFieldType.AGENT_GROUP, "AGENT GROUP", "agent_group", "name", "id", "ag");
		// Every agent field after the first is tied to AGENT_FIELDNAME as its base grouping field.
		rf.setBaseGroupingFieldName(AGENT_FIELDNAME);
		list.add(rf);
		
		rf = new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_first_name", AGENT_DB_FIELD, RepFieldType.STRING, "AGENT FIRST NAME", "user_cust", "nullif(u.first_name,'')", "id", "u");
		rf.setBaseGroupingFieldName(AGENT_FIELDNAME);
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_last_name", AGENT_DB_FIELD, RepFieldType.STRING, "AGENT LAST NAME", "user_cust", "nullif(u.last_name,'')", "id", "u");
		rf.setBaseGroupingFieldName(AGENT_FIELDNAME);
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_full_name", AGENT_DB_FIELD, RepFieldType.STRING, "AGENT NAME", "user_cust", "nullif(u.full_name,'')", "id", "u");
		rf.setBaseGroupingFieldName(AGENT_FIELDNAME);
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.AGENT, "agent_id", AGENT_DB_FIELD, RepFieldType.STRING, "AGENT ID");
		rf.setBaseGroupingFieldName(AGENT_FIELDNAME);
		list.add(rf);
		
		return list;
	}

	private List<RepFieldDefImpl> getTextInteractionGroupFields()
	{
		List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
		RepFieldDefImpl rf;
		// TEXT: a) common part
		
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, SKILL_FIELDNAME, "i.user_group_fk", I18nObjectType.SKILL.name(), RepFieldType.SKILL, "SKILL", "user_group", "name", "id", "ug");
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, CAMPAIGN_FIELDNAME, "i.campaign_fk", I18nObjectType.CAMPAIGN.name(), RepFieldType.CAMPAIGN, "CAMPAIGN", "pd_campaign", "name", "id", "campaign");
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_parent_session_guid", "i.parent_session_guid", RepFieldType.STRING, "PARENT SESSION GUID");
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_session_guid", "i.session_guid", RepFieldType.STRING, "SESSION GUID");
		list.add(rf);

		// flag bit 36 marks a unified (pd_disposition) disposition
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, DISPOSITION_FIELDNAME, createIfSql(createFlagSql("i.flags", 36), "d.name", "td.name"), RepFieldType.TEXT_DISPOSITION, "DISPOSITION");
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_calls_customer_id", "i.customer_id", RepFieldType.STRING, "CUSTOMER ID");
		list.add(rf);
		
		// Text Interactions
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_counter", "1", RepFieldType.RECORD_COUNTER, "INTERACTIONS");
		rf.setTotalRowFunction(TotalRowFunction.SUM);
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_calls_customer_name", "i.customer_name", RepFieldType.STRING, "CUSTOMER NAME");
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_calls_customer_account", "i.customer_account", RepFieldType.STRING, "ACCOUNT NAME");
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_to_address", "i.to_address", RepFieldType.STRING, "TO ADDRESS");
		list.add(rf);


		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_from_address", "i.from_address", RepFieldType.STRING, "FROM ADDRESS", "from address");
		list.add(rf);	
		
		// Media subtype and interaction type share i.interaction_type_fk: ids above
		// MAX_INTERACTION_TYPE_VALUE are media subtypes and lower ids are interaction types, so
		// each row fills exactly one of the two fields and the other is NULL.
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, MEDIA_SUBTYPE_FIELDNAME, "if(i.interaction_type_fk <= " + InteractionType.MAX_INTERACTION_TYPE_VALUE + ", null, i.interaction_type_fk)", 
				I18nObjectType.INTERACTION_TYPE.name(), RepFieldType.MEDIA_SUBTYPE, "MEDIA SUBTYPE", "interaction_type", "name", "id", "msubtype");
		list.add(rf);
		
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, MEDIA_SOURCE_FIELDNAME, "i.media_source_fk", RepFieldType.MEDIA_SOURCE, "MEDIA SOURCE", "media_source", "name", "id", "msource");
		list.add(rf);
				
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, MEDIA_VENDOR_FIELDNAME, "i.media_vendor_fk", RepFieldType.MEDIA_VENDOR, "MEDIA VENDOR", "media_vendor", "name", "id", "mv");
		list.add(rf);
		
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, MEDIA_TYPE_FIELDNAME, "i.media_type_fk", I18nObjectType.MEDIA_TYPE.name(), RepFieldType.MEDIATYPE, "MEDIA TYPE", "cdr_media_type", "name", "id", "sm");
		list.add(rf);
		
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, INTERACTION_TYPE_FIELDNAME, "if(i.interaction_type_fk <= " + InteractionType.MAX_INTERACTION_TYPE_VALUE + ", i.interaction_type_fk, null)",
                RepFieldType.INTERACTION_TYPE, "INTERACTION TYPE", "interaction_type", "name", "id", "it");
		list.add(rf);
		
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, OUTREACH_IND_FIELDNAME, "i.outreach_ind_fk", I18nObjectType.OUTREACH_IND.name(),
                RepFieldType.OUTREACH_IND, "OUTREACH IND", "outreach_ind", "name", "id", "o");
		list.add(rf);

		// Builds a comma-joined string of session guid, start time and media type, but only for
		// chat or email rows whose disposition_fk is not -1 and whose source is one of the
		// transcript sources; every other row gets NULL.
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_transcript_link", "if(i.media_type_fk in ("+MediaType.CHAT.getId()+", "+MediaType.EMAIL.getId()+") " +
				"and i.disposition_fk<>-1 and ifnull(i.source, '') in ("+MultiChannelDataFieldSource.getTranscriptSourcesSQL()+"), " +
				"concat_ws(',', i.session_guid, i.session_start_time, i.media_type_fk), NULL)", RepFieldType.TRANSCRIPT, "TRANSCRIPT LINK");
		list.add(rf);

		// For proactive chats, flag 31 maps to the accepted label and flag 32 to the rejected
		// label; for preview chats, flags 21, 22 and 12 map to engaged, withdrawn and declined.
		// The first matching when wins, and rows matching no branch or of another type get NULL.
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_engage_status", "" +
				"if(i.interaction_type_fk=" + MediaSubtype.PROACTIVE_CHAT.getId() + ",(case when " + createFlagSql("i.flags", 31) + " then '" + ReportLocalizer.textEncode(context.getLocalizer().getValue(ReportKeys.TEXT_ACCEPTED_BY_USER)) + "' " +
						"when " + createFlagSql("i.flags", 32) + " then '" + ReportLocalizer.textEncode(context.getLocalizer().getValue(ReportKeys.TEXT_REJECTED_BY_USER)) + "' end), " +
						"if(i.interaction_type_fk=" + MediaSubtype.PREVIEW_CHAT.getId() + ",(case when " + createFlagSql("i.flags", 21) + " then '" + ReportLocalizer.textEncode(context.getLocalizer().getValue(ReportKeys.TEXT_ENGAGED_BY_AGENT)) + "' " +
						"when " + createFlagSql("i.flags", 22) + " then '" + ReportLocalizer.textEncode(context.getLocalizer().getValue(ReportKeys.TEXT_WITHDRAWN_BY_AGENT)) + "' " +
						"when " + createFlagSql("i.flags", 12) + " then '" + ReportLocalizer.textEncode(context.getLocalizer().getValue(ReportKeys.TEXT_DECLINED_BY_AGENT)) + "' end), " +
						"NULL))", RepFieldType.STRING, "ENGAGE STATUS");
		list.add(rf);

		// Source and case fields exist only in external routing mode, so the field set of this
		// source depends on the context it was built with.
		if (context.isExternalRouting()) {
			rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, TEXT_SOURCE_FIELDNAME, "i.source", RepFieldType.STRING, "SOURCE");
			list.add(rf);

			rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, TEXT_CASE_FIELDNAME, "i.external_id", RepFieldType.STRING, "CASE");
			list.add(rf);
		}

		// Localized labels are placed into the SQL as string literals: a row with session_end_time
		// above 0 shows the closed label, and any other row shows the open label.
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, STATUS_FIELDNAME,
				"if(i.session_end_time>0, '" + InteractionStatus.CLOSED.getDisplayName(context.getLocalizer()) + "', '" + InteractionStatus.OPEN.getDisplayName(context.getLocalizer()) + "')",
				RepFieldType.STRING, "STATUS");
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_email_subject", "i.email_subject", RepFieldType.STRING, "EMAIL SUBJECT");
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_chat_question", "i.chat_question", RepFieldType.STRING, "CHAT QUESTION");
		list.add(rf);

		// Total of end minus start over this session's ASSIGNED actions that have an end time; in
		// SQL, sum over no matching rows gives NULL.
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_assigned_duration", getSumByTypeSql(SegmentEvent.ASSIGNED.getId()), RepFieldType.DURATION, "ASSIGNED DURATION");
		rf.setTotalRowFunction(TotalRowFunction.SUM);
		list.add(rf);

		// Names the target of a transition action whose a.flags matches the flag-value SQL for bit
		// 1, preferring the target user's name and falling back to the target skill's name when no
		// user is set.
		String transferredToSql = "(select coalesce(u.name, ug.name) from " + context.getMultiChannelActionTableName() + " a left join user_cust u on u.id=a.to_user_fk" +
				" left join user_group ug on ug.id=a.to_user_group_fk" +
				" where a.session_guid=i.session_guid and " + createFlagValueSql("a.flags", 1) + " and a.action_type in (" + getAllTransitionsSql() + "))";
		String transferredFromSql = "(select u.name from " + context.getMultiChannelActionTableName() + " a left join user_cust u on u.id=a.from_user_fk" +
				" where a.session_guid=i.session_guid and " + createFlagValueSql("a.flags", 1) + " and a.action_type in (" + getAllTransitionsSql() + "))";
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, TRANSFERRED_FROM_FIELDNAME, transferredFromSql, RepFieldType.STRING, "TRANSFERRED FROM");
		list.add(rf);
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, TRANSFERRED_TO_FIELDNAME, transferredToSql, RepFieldType.STRING, "TRANSFERRED TO");
		list.add(rf);

		// 1 when a first-response time is recorded, meaning fcr_time above 0, otherwise 0.
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_initial_reply", "IF(i.fcr_time>0,1,0)", RepFieldType.FLAG, "INITIAL REPLY BY AGENT");
		list.add(rf);

		// 1 if the agent now on the interaction, i.user_fk, wrote any FIRST_AGENT_RESPONSE action
		// in this session, otherwise 0.
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_replied_by_current_agent", "(select if(count(id)>0,1,0) from "+context.getMultiChannelActionTableName()+
		" a where a.session_guid=i.session_guid and a.from_user_fk=i.user_fk and a.action_type="+SegmentEvent.FIRST_AGENT_RESPONSE.getId()+")", RepFieldType.FLAG, "REPLIED BY CURRENT AGENT");
		list.add(rf);
		// Shown through the user_cust lookup under alias us, like an agent field.
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_INTERACTION, "text_last_supervisor", getSupervisorSql(), RepFieldType.AGENT, "SUPERVISOR", "user_cust", "name", "id", "us");
		list.add(rf);

		return list;
	}
	
	private List<RepFieldDefImpl> getTextStatisticsGroupFields()
	{
		List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
		RepFieldDefImpl rf;
		// TEXT: b) statistics
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_interaction_time", "greatest(i.session_end_time-i.session_start_time, 0)", RepFieldType.DURATION, "INTERACTION TIME", "Interaction duration");
		rf.setTotalRowFunction(TotalRowFunction.SUM);
		list.add(rf);
		
		// Pairs the summed OFFERED segment time with the accept-time span, clamped at 0, through
		// createCoalesceSql.
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_time_till_accept", createCoalesceSql(getSumByTypeSql(SegmentEvent.OFFERED.getId()),
                "greatest(i.accept_time-i.session_start_time, 0)"), RepFieldType.DURATION, "TIME TILL ACCEPT", "Time till accept");
		rf.setTotalRowFunction(TotalRowFunction.SUM);
		list.add(rf);

		// Pairs the summed ASSIGNED segment time with the stored i.handle_time through
		// createCoalesceSql.
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_handle_time",
				createCoalesceSql(getSumByTypeSql(SegmentEvent.ASSIGNED.getId()), "i.handle_time"),
				RepFieldType.DURATION, "HANDLE TIME", "Handle duration");
		rf.setTotalRowFunction(TotalRowFunction.SUM);
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_progress_time", "i.progress_time", RepFieldType.DURATION, "PROGRESS TIME", "Progress duration");
		rf.setTotalRowFunction(TotalRowFunction.SUM);
		list.add(rf);
		 
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_resolution_time", "i.resolution_time", RepFieldType.DURATION, "RESOLUTION TIME", "Resolution duration");
		rf.setTotalRowFunction(TotalRowFunction.SUM);
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_queue_time", getQueueTimeSql(), RepFieldType.DURATION, "QUEUE TIME", "Queue duration");
		rf.setTotalRowFunction(TotalRowFunction.SUM);
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_fcr_time", "i.fcr_time", RepFieldType.DURATION, "FCR TIME");
		rf.setTotalRowFunction(TotalRowFunction.SUM);
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_repsonse_time", "i.response_time", RepFieldType.DURATION, "RESPONSE TIME");
		list.add(rf);

		// Chat rows only: summed JOIN_TO_CONVERSATION segment time, paired through
		// createCoalesceSql with resolution time minus after-work time; non-chat rows get NULL
		// from both branches.
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_chat_time",
				createCoalesceSql("if(i.media_type_fk="+ MediaType.CHAT.getId() + ", " + getSumByTypeSql(SegmentEvent.JOIN_TO_CONVERSATION.getId()) + ", NULL)",
						"if(i.media_type_fk="+MediaType.CHAT.getId() +", i.resolution_time - i.after_work_time, NULL)"),
				RepFieldType.DURATION, "CHAT TIME");
		list.add(rf);

		// Email rows only, combining summed ASSIGNED time with i.handle_time; it is the same
		// pairing as HANDLE TIME, restricted to the email media type.
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_email_time",
				createCoalesceSql("if(i.media_type_fk=" + MediaType.EMAIL.getId() + ", " + getSumByTypeSql(SegmentEvent.ASSIGNED.getId()) + ", NULL)",
						"if(i.media_type_fk="+MediaType.EMAIL.getId()+", i.handle_time, NULL)"),
				RepFieldType.DURATION, "EMAIL TIME");
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_after_work_time", "i.after_work_time", RepFieldType.DURATION, "AFTER CHAT WORK", "Queue duration");
		rf.setTotalRowFunction(TotalRowFunction.SUM);
		list.add(rf);

		// The shared queue-time expression restricted to email rows; the CHAT QUEUE TIME field
		// below applies the same restriction for chat.
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_email_queue_time", "if(i.media_type_fk="+MediaType.EMAIL.getId() +", " + getQueueTimeSql() + ", NULL)", RepFieldType.DURATION, "EMAIL QUEUE TIME");
		list.add(rf);
		
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_chat_queue_time", "if(i.media_type_fk="+ MediaType.CHAT.getId() +", " + getQueueTimeSql() + ", NULL)", RepFieldType.DURATION, "CHAT QUEUE TIME");
		list.add(rf);

		// Each of these counts the session's action rows of one type; passing 0, as the TRANSFERS
		// field does, counts all four transition types together.
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_transfers_to_skill", getTransferToSql(SegmentEvent.TRANSFER_TO_SKILL.getId()), RepFieldType.INTEGER, "TRANSFERS TO SKILL");
		list.add(rf);
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_transfers_to_agent", getTransferToSql(SegmentEvent.TRANSFER_TO_AGENT.getId()), RepFieldType.INTEGER, "TRANSFERS TO AGENT");
		list.add(rf);
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_reject_by_agent", getTransferToSql(SegmentEvent.AGENT_REJECT_INTERACTION.getId()), RepFieldType.INTEGER, "REJECT BY AGENT");
		list.add(rf);
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_auto_requeue", getTransferToSql(SegmentEvent.AUTO_REQUEUE.getId()), RepFieldType.INTEGER, "AUTO REQUEUE");
		list.add(rf);
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_transfers", getTransferToSql(0), RepFieldType.INTEGER, "TRANSFERS");
		list.add(rf);

		// %1$s is the selected expression and %2$s a trailing clause, such as limit or order by,
		// applied to this session's START_VIDEO_SESSION actions.
		String videoSqlPattern = "(select %1$s from " + context.getMultiChannelActionTableName() + " a where a.session_guid=i.session_guid and a.action_type=" + SegmentEvent.START_VIDEO_SESSION.getId() + "%2$s)";

		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_video_duration", String.format(videoSqlPattern, "sum(greatest(a.end_time - a.start_time, 0))", "") , RepFieldType.DURATION, "VIDEO TIME");
		rf.setTotalRowFunction(TotalRowFunction.SUM);
		list.add(rf);

		// The subquery returns 1 when at least one video action exists and no row otherwise, and
		// IFNULL turns that empty result into 0.
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_video_interactions", "IFNULL(" + String.format(videoSqlPattern, "1", " limit 1") + ", 0)" , RepFieldType.FLAG, "VIDEO INTERACTIONS");
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_video_interaction_count", String.format(videoSqlPattern, "count(*)", "") , RepFieldType.INTEGER, "VIDEO INTERACTIONS No. of Times");
		rf.setTotalRowFunction(TotalRowFunction.SUM);
		list.add(rf);

		// The earliest video action by start time, with its duration clamped at 0.
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_video_first_duration", String.format(videoSqlPattern, "greatest(a.end_time - a.start_time, 0)", " order by a.start_time limit 1") , RepFieldType.DURATION, "VIDEO FIRST DURATION");
		rf.setTotalRowFunction(TotalRowFunction.SUM);
		list.add(rf);

		// offset 1 picks the second-earliest video action, so a session with fewer than two video
		// actions gets NULL.
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_video_second_duration", String.format(videoSqlPattern, "greatest(a.end_time - a.start_time, 0)", " order by a.start_time limit 1 offset 1") , RepFieldType.DURATION, "VIDEO SECOND DURATION");
		rf.setTotalRowFunction(TotalRowFunction.SUM);
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_video_total_duration", String.format(videoSqlPattern, "sum(greatest(a.end_time - a.start_time, 0))", "") , RepFieldType.DURATION, "VIDEO TOTAL DURATION");
		rf.setTotalRowFunction(TotalRowFunction.SUM);
		list.add(rf);
		
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_proactive_offers", "i.offers_count", RepFieldType.INTEGER, "PROACTIVE OFFERS");
		list.add(rf);
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_preview_time", "i.preview_duration", RepFieldType.DURATION, "PREVIEW TIME");
		rf.setTotalRowFunction(TotalRowFunction.SUM);
		list.add(rf);
		
		// In SQL, the sum is NULL when either column is NULL.
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_decision_time", "i.preview_duration+i.queue_time", RepFieldType.DURATION, "DECISION TIME");
		rf.setTotalRowFunction(TotalRowFunction.SUM);
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_preview_engaged", createFlagSql("i.flags", 21), RepFieldType.FLAG, "PREVIEW ENGAGED");
		rf.setTotalRowFunction(TotalRowFunction.SUM);
		list.add(rf);

		// Reads the same flag bit, 21, as PREVIEW ENGAGED.
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_chat_engaged", createFlagSql("i.flags", 21), RepFieldType.FLAG, "CHAT ENGAGED");
		rf.setTotalRowFunction(TotalRowFunction.SUM);
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_chat_withdrawn", createFlagSql("i.flags", 22), RepFieldType.FLAG, "CHAT WITHDRAWN");
		rf.setTotalRowFunction(TotalRowFunction.SUM);
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_chat_accepted", createFlagSql("i.flags", 31), RepFieldType.FLAG, "PROACTIVE CHAT OFFER ACCEPTED");
		rf.setTotalRowFunction(TotalRowFunction.SUM);
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_chat_rejected", createFlagSql("i.flags", 32), RepFieldType.FLAG, "CHAT REJECTED");
		rf.setTotalRowFunction(TotalRowFunction.SUM);
		list.add(rf);

		// Passing 0 with isSupervisor true counts all transition actions in this session that have
		// a supervisor_fk above 0.
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_supervisor_transfer", getActionEntriesSql(0, true), RepFieldType.INTEGER, "SUPERVISOR TRANSFERS");
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_autoreply_success", createFlagSql("i.flags", 34), RepFieldType.FLAG, "EMAIL AUTO-REPLY");
		list.add(rf);

		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_autoreply_failed", createFlagSql("i.flags", 35), RepFieldType.FLAG, "EMAIL AUTO-REPLY FAILED");
		list.add(rf);

		// Earliest start time among this session's DATE_PUBLISHED actions that have a start time;
		// NULL when there are none.
		rf = new RepFieldDefImpl(RepFieldGroup.TEXT_STATISTICS, "text_date_published", "(select min(a.start_time) from " + context.getMultiChannelActionTableName() + " a " +
				"where a.start_time is not null and a.session_guid = i.session_guid and action_type=" + SegmentEvent.DATE_PUBLISHED.getId() + ")", RepFieldType.DATETIME, "EMAIL SERVER TIME");
		list.add(rf);

		return list;
	}
	
	private static List<RepFieldDefImpl> getWorksheetFields()
	{
		List<RepFieldDefImpl> list = new ArrayList<RepFieldDefImpl>();
		RepFieldDefImpl rf;

		// t is left joined, so this is NULL for interactions without a worksheet, and the COUNT
		// total counts only rows that have one.
		rf = new RepFieldDefImpl(RepFieldGroup.WORKSHEET, "worksheet_id", "t.id", RepFieldType.LONG, "WORKSHEET ID", "Worksheet id");
		rf.setTotalRowFunction(TotalRowFunction.COUNT);
		rf.setAllowedActions(FieldAction.SEL_ORDER_CONDITION);
		rf.setAllowedAggregates(RepFieldDefImpl.aggregatesNoArithmetics);
		list.add(rf);
		
		// select-only field
		rf = new RepFieldDefImpl(RepFieldGroup.WORKSHEET, "worksheet", RepFieldType.WORKSHEET, "WORKSHEET", "Worksheet");
		rf.setAllowedActions(EnumSet.of(FieldAction.SELECT));
		list.add(rf);
		
		return list;
	}

    /**
     * The sum of segment time over transfer, reject, auto-requeue and CREATED actions, combined
     * with the stored i.queue_time through createCoalesceSql.
     */
    private String getQueueTimeSql()
    {
        return createCoalesceSql(getSumByTypeSql(SegmentEvent.TRANSFER_TO_SKILL.getId(), SegmentEvent.TRANSFER_TO_AGENT.getId(),
				SegmentEvent.AGENT_REJECT_INTERACTION.getId(), SegmentEvent.AUTO_REQUEUE.getId(), SegmentEvent.CREATED.getId()),
                "i.queue_time");
    }

	/**
	 * Counts actions of one type for the session, with no supervisor restriction; 0 selects every
	 * transition type.
	 */
	private String getTransferToSql(int actionType)
	{
		return getActionEntriesSql(actionType, false);
	}
	
	/**
	 * A correlated count subquery; for example, actionType 0 with isSupervisor true counts actions
	 * of any transition type in the session that have supervisor_fk above 0.
	 */
	private String getActionEntriesSql(int actionType, boolean isSupervisor)
	{
		String typeList = (actionType == 0) ? getAllTransitionsSql() : String.valueOf(actionType);
		String supCond = isSupervisor ? " and a.supervisor_fk>0" : "";
		return "(select count(a.id) from " + context.getMultiChannelActionTableName() + " a" +
				" where a.session_guid=i.session_guid and a.action_type in (" + typeList + ")" + supCond + ")";
	}

	/**
	 * Takes the supervisor of the highest-id transition action that has a supervisor in this
	 * session; the outer subquery yields NULL when there is none.
	 */
	private String getSupervisorSql()
	{
		return "(select a.supervisor_fk from " + context.getMultiChannelActionTableName() + " a" +
				" where a.id = (select max(id) from " + context.getMultiChannelActionTableName() + " aaa where aaa.session_guid=i.session_guid and aaa.action_type in ("+getAllTransitionsSql()+") and aaa.supervisor_fk>0)" +
				")";
	}

	/**
	 * The transition id list shared by the transfer counts, the supervisor lookups and the
	 * transferred from and to subqueries: transfer to IVR, to skill, to agent and auto requeue.
	 */
	private static String getAllTransitionsSql()
	{
		return mergeValuesWithSeparator(",", false, String.valueOf(SegmentEvent.TRANSFER_TO_IVR.getId()), String.valueOf(SegmentEvent.TRANSFER_TO_SKILL.getId()),
				String.valueOf(SegmentEvent.TRANSFER_TO_AGENT.getId()), String.valueOf(SegmentEvent.AUTO_REQUEUE.getId()));
	}

	/**
	 * Binds the static builder below to this source's context and the interaction alias i.
	 */
	private String getSumByTypeSql(Integer... values)
	{
		return getSumByTypeSql(context, "i", values);
	}

	/**
	 * mainTableAlias names the outer table whose session_guid the subquery matches; only actions
	 * with a non-null end time count, and the listed action type ids are merged with a comma
	 * separator into the in list.
	 */
	static String getSumByTypeSql(ReportContext c, String mainTableAlias, Integer... values)
	{
		return "(select sum(a.end_time-a.start_time) from " + c.getMultiChannelActionTableName() + " a" +
				" where a.end_time is not null and a.session_guid = " + mainTableAlias + ".session_guid" +
				" and action_type in (" + mergeValuesWithSeparator(",", false, values) +"))";
	}

	protected CriteriaList makeCriteriaList()
	{
		CriteriaList list = new CriteriaList();

		// The time criterion filters on START_TIME_FIELDNAME, the same name returned by
		// getTimestampFieldName.
		list.add(new ReportCriteria(ReportCriteriaGroup.TIME, "Time period", CriteriaType.TIME_PERIOD, RepFieldType.DATETIME, START_TIME_FIELDNAME, "Please specify time interval to run report for", null, null, true, false));

		list.add(new ReportCriteria(ReportCriteriaGroup.AGENT, "Agent", CriteriaType.VALUE_LIST, RepFieldType.AGENT, AGENT_FIELDNAME, "Select agents for report", null, null, false, true, Boolean.FALSE));
		list.add(new ReportCriteria(ReportCriteriaGroup.CAMPAIGN, "Campaign", CriteriaType.VALUE_LIST, RepFieldType.CAMPAIGN, CAMPAIGN_FIELDNAME,  "Select campaigns for report", null, null, false, true));
        // UNIFIED_DISPOSITION_CRITERIA matches no field definition here, and it is flagged
        // DO_NOT_USE_IN_WHERE; getConditionSQL looks it up by name and combines it with the text
        // disposition condition.
        list.add(new ReportCriteria(ReportCriteriaGroup.DISPOSITION, "Unified Disposition", CriteriaType.VALUE_LIST, RepFieldType.DISPOSITION,
                UNIFIED_DISPOSITION_CRITERIA, "Select unified dispositions for report", null, null, false, true), CriteriaList.CriteriaFlags.DO_NOT_USE_IN_WHERE);
        list.add(new ReportCriteria(ReportCriteriaGroup.DISPOSITION, "Text Disposition", CriteriaType.VALUE_LIST, RepFieldType.TEXT_DISPOSITION,
                DISPOSITION_FIELDNAME, "Select dispositions for report", null, null, false, true));

        list.add(new ReportCriteria(ReportCriteriaGroup.SKILL, "Skill", CriteriaType.VALUE_LIST, RepFieldType.SKILL, SKILL_FIELDNAME, "Select ACD queues for report", null, null, false, true));
		list.add(new ReportCriteria(ReportCriteriaGroup.INTERACTION, "Media type", CriteriaType.VALUE_LIST, RepFieldType.MEDIATYPE, MEDIA_TYPE_FIELDNAME, "Select media types for report", null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.INTERACTION, "Interaction type", CriteriaType.VALUE_LIST, RepFieldType.INTERACTION_TYPE, INTERACTION_TYPE_FIELDNAME, "Select interaction types for report", null, null, false, true));
        list.add(new ReportCriteria(ReportCriteriaGroup.INTERACTION, "Outreach ind", CriteriaType.VALUE_LIST, RepFieldType.OUTREACH_IND, OUTREACH_IND_FIELDNAME, "Select outreach ind for report", null, null, false, true));
		list.add(new ReportCriteria(ReportCriteriaGroup.INTERACTION, "Media subtype", CriteriaType.VALUE_LIST, RepFieldType.MEDIA_SUBTYPE, MEDIA_SUBTYPE_FIELDNAME, "Select media sub types for report", null, null, false, true));
		list.add(new ReportCriteria(ReportCriteriaGroup.INTERACTION, "Media source", CriteriaType.VALUE_LIST, RepFieldType.MEDIA_SOURCE, MEDIA_SOURCE_FIELDNAME, "Select media sources for report", null, null, false, true));
		list.add(new ReportCriteria(ReportCriteriaGroup.INTERACTION, "Media vendor", CriteriaType.VALUE_LIST, RepFieldType.MEDIA_VENDOR, MEDIA_VENDOR_FIELDNAME, "Select media vendors for report", null, null, false, true));

		return list;
	}

    @Override
    protected String getConditionSQL(WhereCondition condition, boolean isCustom) throws SQLException {
        // Custom conditions are passed to the base class unchanged, including ones on disposition
        // fields.
        if (isCustom) {
            return super.getConditionSQL(condition, isCustom);
        }

        if (!DISPOSITION_FIELDNAME.equals(condition.field) && !UNIFIED_DISPOSITION_CRITERIA.equals(condition.field)) {
            return super.getConditionSQL(condition, isCustom);
        }

        // both disposition criteria are combined into a single condition
        if (isDispositionCondition) {
            return null;
        }
        isDispositionCondition = true;

        // Both conditions are looked up no matter which of them triggered this call, so the
        // combined SQL is the same in either order.
        WhereCondition textDisposition = findWhereConditionByFieldName(DISPOSITION_FIELDNAME);
        WhereCondition unifiedDisposition = findWhereConditionByFieldName(UNIFIED_DISPOSITION_CRITERIA);

        // A text disposition applies only to rows whose bit 36 is not set, and a unified one only
        // to rows where it is set, so each condition tests i.disposition_fk against the correct
        // kind of disposition.
        String textCond = textDisposition == null ? null : "(" + createFlagNotSetSql("i.flags", 36) + " and i.disposition_fk" + textDisposition.getSQL() + ")";
        String unifiedCond = unifiedDisposition == null ? null : "(" + createFlagSql("i.flags", 36) + " and i.disposition_fk" + unifiedDisposition.getSQL() + ")";

        // Each condition string is either null or wrapped in parentheses, so these checks act as
        // null tests; with both absent, the method returns null.
        if (!StringUtils.isNotBlank(textCond)) {
            return unifiedCond;
        }
        if (!StringUtils.isNotBlank(unifiedCond)) {
            return textCond;
        }
        // With both present, a row passes if it matches either kind; for example, a text
        // disposition list and a unified disposition list give one OR of the two flag-guarded
        // tests.
        return "(" + textCond + " OR " + unifiedCond + ")";
    }

    @Override
    public String getTimestampFieldName() {
        // Time filtering and the start-timestamp lookup both use the session start time.
        return START_TIME_FIELDNAME;
    }
}
