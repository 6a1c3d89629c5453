/*
 * Builds a fixed catalog of report field definitions for text-interaction transcripts, each
 * mapping a field name to a SQL expression over the per-account multi-channel data table aliased
 * t, sometimes with a lookup table. Every constructor calls makeFieldList, so each instance builds
 * its own catalog once. The account id decides the table names that getMainTableSQL and
 * getMultiChannelActionTableName return. The transfer fields embed a correlated subquery against
 * the action table, and that subquery is null while the account id is zero. getAllFields hands
 * callers a copy of the array.
 */
package com.syratec.inf.fileTransfer.core.pathPattern;

import com.syratec.cc.interfaces.I18nObjectType;
import com.syratec.inf.cdr.interfaces.SegmentEvent;
import com.syratec.inf.report.interfaces.TotalRowFunction;

import java.util.ArrayList;
import java.util.List;

public class TranscriptDataSource {

    /**
     * Start-time column that makeFieldList passes to getTimeGroupFields, so every derived time
     * field reads the same column; the parameter of the same name there shadows this constant.
     */
    private static final String dbTimeField = "t.session_start_time";

    /**
     * Field names referenced more than once, such as AGENT_FIELDNAME, which is both the agent
     * field's name and the base grouping name of the agent-name fields.
     */
    private static final String START_TIME_FIELDNAME = "text_session_start_time";
    private static final String AGENT_FIELDNAME = "text_user";
    private static final String CAMPAIGN_FIELDNAME = "text_campaign";
    private static final String DISPOSITION_FIELDNAME = "text_disposition";
    private static final String SKILL_FIELDNAME = "text_user_group";
    private static final String MEDIA_TYPE_FIELDNAME = "text_media_type";
    private static final String WORK_ITEM_STATUS_FIELDNAME = "text_work_item_status";

    /**
     * Shared by the agent field and the agent first, last and full name fields, so all of them key
     * on the same foreign key and lookup alias u.
     */
    private static final String AGENT_DB_FIELD = "t.user_fk";

	/**
	 * Set only by the one-argument constructor; the other constructors leave it null.
	 */
	protected TranscriptContext context;
    /**
     * Zero, the default when this is not set, makes both table-name methods return null.
     */
    protected long accountId;
	protected long domainId;
	protected long partitionId;

	protected TranscriptFieldDefImpl[] fieldDefs;
	protected TranscriptFieldDefImpl[] resultFields;

	/**
	 * Leaves accountId at zero, so the transfer fields are built with null SQL.
	 */
	public TranscriptDataSource() {
		this.fieldDefs = makeFieldList();
	}

	public TranscriptDataSource(TranscriptContext context) {
		this.context = context;
		this.fieldDefs = makeFieldList();
	}

	/**
	 * The ids are assigned before makeFieldList because the transfer fields read accountId while
	 * the list is built; calling it first would leave their SQL null.
	 */
	public TranscriptDataSource(long accountId, long domainId, long partitionId) {
		this.accountId = accountId;
		this.domainId = domainId;
		this.partitionId = partitionId;
		this.fieldDefs = makeFieldList();
	}

	/**
	 * Array clone is shallow: callers may reorder or replace entries in their copy without
	 * touching fieldDefs, but the definition objects are shared.
	 */
	public TranscriptFieldDefImpl[] getAllFields() {
		return this.fieldDefs.clone();
	}

	/**
	 * For account 42 this gives "account_42_multi_channel_data t"; the trailing t is the alias
	 * every field expression uses.
	 */
	public String getMainTableSQL() {
		if (this.accountId == 0) {
			return null;
		}
		return "account_" + this.accountId + "_multi_channel_data t";
	}

	/**
	 * Every entry reads the same column and differs only in its TranscriptFieldType and label,
	 * which choose how the timestamp is bucketed (day, month, hour and so on).
	 */
	protected List<TranscriptFieldDefImpl> getTimeGroupFields(String dbTimeField, String fieldDefName) {
		List<TranscriptFieldDefImpl> list = new ArrayList<>();

		// Only this first entry takes the caller's name (text_session_start_time from
		// makeFieldList); the others have fixed names.
		list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TIME, fieldDefName, dbTimeField, TranscriptFieldType.DATETIME, "TIMESTAMP", "Date and time when call has been created"));

		list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TIME, "time_create_date", dbTimeField, TranscriptFieldType.DATE, "DATE", "Day when call has been created"));
		list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TIME, "time_create_time", dbTimeField, TranscriptFieldType.TIME, "TIME", "Time when call has been created"));

		list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TIME, "time_create_month", dbTimeField, TranscriptFieldType.MONTH_OF_YEAR, "MONTH", "Month when call has been created"));
		list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TIME, "time_create_day_of_week", dbTimeField, TranscriptFieldType.DAY_OF_WEEK, "DAY OF WEEK", "Day of week when call has been created"));
		list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TIME, "time_create_day_of_month", dbTimeField, TranscriptFieldType.DAY_OF_MONTH, "DAY OF MONTH", "Day of month when call has been created"));
		// Uses the shorter constructor with no description argument, unlike its neighbours.
		list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TIME, "time_create_hour00", dbTimeField, TranscriptFieldType.HOUR, "HOUR"));
		list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TIME, "time_create_half_hour", dbTimeField, TranscriptFieldType.DATE_HALF_HOUR, "HALF HOUR", "Half hour aligned timestamp when call has been created"));
		list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TIME, "time_create_quarter_hour", dbTimeField, TranscriptFieldType.DATE_QUARTER_HOUR, "QUARTER HOUR", "Quarter hour aligned timestamp when call has been created"));
		list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TIME, "time_create_hour_of_day", dbTimeField, TranscriptFieldType.HOUR_OF_DAY, "HOUR OF DAY", "Hour of day when call has been created"));
		list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TIME, "time_create_hour", dbTimeField, TranscriptFieldType.DATE_HOUR, "DATE AND HOUR", "Hour aligned timestamp when call has been created"));

		list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TIME, "time_create_year", dbTimeField, TranscriptFieldType.YEAR, "YEAR", "Year when call has been created"));
		return list;
	}

    protected TranscriptFieldDefImpl[] makeFieldList() {
        // Entries are added in the order the returned array keeps. Entries with extra arguments
        // name a lookup table such as user_cust, an expression read through the alias given last
        // (nullif(u.first_name,'') uses u), and for some an I18nObjectType. The counter field's
        // expression is the constant 1, so summing it in the total row counts rows. Interaction
        // time is clamped at 0 by greatest, so an end before the start never gives a negative
        // duration.
        ArrayList<TranscriptFieldDefImpl> list = new ArrayList<>();

        // time
        list.addAll( getTimeGroupFields(dbTimeField, START_TIME_FIELDNAME) );

        // end time
        list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TIME, "text_session_end_time", "t.session_end_time", TranscriptFieldType.DATETIME, "END TIME") );

        // agent
        list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TEXT_INTERACTION, AGENT_FIELDNAME, AGENT_DB_FIELD, TranscriptFieldType.AGENT, "AGENT", "user_cust", "name", "id", "u") );

        // skill
        list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TEXT_INTERACTION, SKILL_FIELDNAME, "t.user_group_fk", TranscriptFieldType.SKILL, "SKILL", "user_group", "name", "id", "ug", I18nObjectType.SKILL) );

        // campaign
        list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TEXT_INTERACTION, CAMPAIGN_FIELDNAME, "t.campaign_fk", TranscriptFieldType.CAMPAIGN, "CAMPAIGN", "pd_campaign", "name", "id", "campaign", I18nObjectType.CAMPAIGN) );

        // parent session guid
        list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TEXT_INTERACTION, "text_parent_session_guid", "t.parent_session_guid", TranscriptFieldType.STRING,"PARENT SESSION GUID") );

        // session guid
        list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TEXT_INTERACTION, "text_session_guid", "t.session_guid", TranscriptFieldType.STRING,"INTERACTION ID","") );

        // disposition
        list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TEXT_INTERACTION, DISPOSITION_FIELDNAME, "t.disposition_fk", TranscriptFieldType.TEXT_DISPOSITION, "DISPOSITION", "text_disposition", "name", "id", "d") );

        // customer id
        list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TEXT_INTERACTION, "text_calls_customer_id", "t.customer_id", TranscriptFieldType.STRING,"CUSTOMER ID") );

        // counter
        list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TEXT_INTERACTION, "text_counter", "1", TranscriptFieldType.RECORD_COUNTER,"COUNTER","REPORTS").setTotalRowFunction(TotalRowFunction.SUM) );

        // agent first name
        list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TEXT_INTERACTION, "agent_first_name", AGENT_DB_FIELD, TranscriptFieldType.STRING,"AGENT FIRST NAME", "user_cust", "nullif(u.first_name,'')", "id", "u") .setBaseGroupingFieldName(AGENT_FIELDNAME));

        // agent last name
        list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TEXT_INTERACTION, "agent_last_name", AGENT_DB_FIELD, TranscriptFieldType.STRING,"AGENT LAST NAME", "user_cust", "nullif(u.last_name,'')", "id", "u") .setBaseGroupingFieldName(AGENT_FIELDNAME));

        // agent full name
        list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TEXT_INTERACTION, "agent_full_name", AGENT_DB_FIELD, TranscriptFieldType.STRING,"AGENT NAME", "user_cust", "nullif(u.full_name,'')", "id", "u") .setBaseGroupingFieldName(AGENT_FIELDNAME) );

        // customer name
        list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TEXT_INTERACTION, "text_calls_customer_name", "t.customer_name", TranscriptFieldType.STRING, "CUSTOMER NAME"));

        // customer account
        list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TEXT_INTERACTION, "text_calls_customer_account", "t.customer_account", TranscriptFieldType.STRING, "ACCOUNT NAME"));

        // to address
        list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TEXT_INTERACTION, "text_to_address", "t.to_address", TranscriptFieldType.STRING, "TO", "to address"));

        // from address
        list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TEXT_INTERACTION, "text_from_address", "t.from_address", TranscriptFieldType.STRING, "FROM", "from address"));

        // interaction time
        list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TEXT_INTERACTION, "text_interaction_time", "greatest(t.session_end_time-t.session_start_time, 0)", TranscriptFieldType.DURATION, "INTERACTION TIME", "Interaction duration").setTotalRowFunction(TotalRowFunction.SUM));

        // media type
        list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TEXT_INTERACTION, MEDIA_TYPE_FIELDNAME, "t.media_type_fk", TranscriptFieldType.MEDIATYPE, "MEDIA TYPE", "cdr_media_type", "name", "id", "sm", I18nObjectType.MEDIA_TYPE) );

        // work item status
        list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TEXT_INTERACTION, WORK_ITEM_STATUS_FIELDNAME, "t.work_item_status_fk", TranscriptFieldType.WORK_ITEM_STATUS, "WORK ITEM STATUS", "work_item_status", "name", "id", "w", I18nObjectType.WORK_ITEM_STATUS) );

        // transfer to campaign
        list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TEXT_INTERACTION, "text_transfers_to_campaign", getTransferToSql(SegmentEvent.TRANSFER_TO_IVR.getId()),TranscriptFieldType.INTEGER, "TRANSFERRED TO CAMPAIGN") );

        // transfer to skill
        list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TEXT_INTERACTION, "text_transfers_to_skill", getTransferToSql(SegmentEvent.TRANSFER_TO_SKILL.getId()),TranscriptFieldType.INTEGER, "TRANSFERRED TO SKILL") );

        // transfer to agent
        list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TEXT_INTERACTION, "text_transfers_to_agent", getTransferToSql(SegmentEvent.TRANSFER_TO_AGENT.getId()),TranscriptFieldType.INTEGER, "TRANSFERRED TO AGENT") );

        // transfers
        list.add( new TranscriptFieldDefImpl(TranscriptFieldGroup.TEXT_INTERACTION, "text_transfers", getTransferToSql(),TranscriptFieldType.INTEGER, "TRANSFERS") );

        // Copies the list into an array of exactly its size.
        return list.toArray(new TranscriptFieldDefImpl[list.size()]);
    }

    /**
     * Passes 0, which drops the action-type filter, so the count covers every action of the
     * session.
     */
    private String getTransferToSql() {
        return getTransferToSql(0);
    }

    /**
     * For account 42 this gives "account_42_multi_channel_action", with no alias; the subquery
     * adds alias a.
     */
    public String getMultiChannelActionTableName() {
        if (this.accountId == 0) {
            return null;
        }
        return "account_" + this.accountId + "_multi_channel_action";
    }

    /**
     * Builds a correlated subquery that counts action rows whose session_guid matches the outer
     * row t. With account 42 and an actionType of 5 the result is "(select count(a.id) from
     * account_42_multi_channel_action a where a.session_guid=t.session_guid and a.action_type=5)";
     * with 0 the action_type clause is left out.
     */
    private String getTransferToSql(int actionType) {
        String multiChannelActionTableName = getMultiChannelActionTableName();
        // A null table name yields a null expression, which is stored as the field's SQL.
        if (multiChannelActionTableName == null) {
            return null;
        }
        return "(select count(a.id) from " + multiChannelActionTableName + " a where a.session_guid=t.session_guid"+
					(actionType==0?"":" and a.action_type="+actionType) + ")";
    }
}
