/*
 * Builds and runs SQL over one account's CDR tables to give a single agent's call history, a
 * single session and that agent's personal and missed call counters. For a history page,
 * getCallHistory turns the search criteria into a filter (getFilterSQL) and wraps it in the full
 * select (getCallHistorySQL). readCallHistoryItem then caps parallel queries per data source with
 * a semaphore kept in a static map shared by every instance, and readCallHistoryItemImpl runs the
 * query and maps rows through getCallHistoryItem. Paging is keyset based: results are ordered by
 * create_time then id, both descending, one extra row is fetched to detect more data, and the last
 * kept row becomes the cursor that the next getFilterSQL turns into a condition.
 */
package com.syratec.inf.acct;

import com.syratec.datamodel.CustomerInfo;
import com.syratec.inf.cdr.impl.CDRUtil;
import com.syratec.inf.cdr.interfaces.CallType;
import com.syratec.inf.cdr.interfaces.ParticipantType;
import com.syratec.inf.interfaces.CallHistoryItemLookupResult;
import com.syratec.inf.interfaces.CallHistorySearchCriteria;
import com.syratec.inf.interfaces.DBCon;
import com.syratec.inf.interfaces.InfException;
import com.syratec.inf.interfaces.PersonalCallCounters;
import com.syratec.inf.interfaces.PropUtil;
import com.syratec.inf.report.ReportUtil;
import com.syratec.inf.report.server.SimpleQueryReportDataSource;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.Semaphore;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.text.StrSubstitutor;
import org.jboss.logging.Logger;

/**
 * A class that provides queryCallHistory capabilities.
 */
public class CallHistory {

	private static final Logger LOG = Logger.getLogger(CallHistory.class);

	/**
	 * Column aliases used both when building each SELECT and when reading the ResultSet, so a
	 * renamed constant stays consistent on both sides.
	 */
	interface Fields {
		String RECEPTION_STATUS = "RECEPTION_STATUS";
		String COMMENTS = "COMMENTS";
		String CAMPAIGN_ID = "CAMPAIGN_ID";
		String DISPOSITION_ID = "DISPOSITION_ID";
		String ACW_TIME = "ACW_TIME";
		String TALK_TIME = "TALK_TIME";
		String HOLD_TIME = "HOLD_TIME";
		String PARK_TIME = "PARK_TIME";
		String CONSULT_TIME = "CONSULT_TIME";
		String CREATE_TIME = "CREATE_TIME";
		String CALL_TYPE = "CALL_TYPE";
		String DNIS = "DNIS";
		String ANI = "ANI";
		String CONTACT_ID = "CONTACT_ID";
		String SESSION_ID = "SESSION_ID";
		String PERSONAL_CALLS = "PERSONAL_CALLS";
		String MISSED_CALLS = "MISSED_CALLS";
		String START_TIME = "START_TIME";
	}

	/**
	 * Read once at class load from a system property, falling back to 10 permits per data source.
	 */
	private static final int DEF_NUM_HISTORY_QUERIES_PER_DS = PropUtil.getSystemPropertyInt("com.syratec.inf.acct.callHistoryQueriesPerDs", 10);

	/**
	 * Only read when the semaphore for a data source is first created; changing it later, on this
	 * or any instance, does not resize a semaphore that already exists.
	 */
	int queriesPerDs = DEF_NUM_HISTORY_QUERIES_PER_DS;

	private final long accountId;

	private final CustomerInfo info;

	/**
	 * Static and keyed by data source name, so every instance hitting the same data source shares
	 * one permit pool; entries are never removed.
	 */
	static final ConcurrentMap<String, Semaphore> parallelCallHistoryLimits = new ConcurrentHashMap<>();

	public CallHistory(long accountId, CustomerInfo info) {
		this.accountId = accountId;
		this.info = info;
	}

	/**
	 * Both sums run over the joined rows of the main table: PERSONAL_CALLS counts rows whose
	 * session has no user group, and MISSED_CALLS counts rows that are missed but not returned. It
	 * uses the reporting connection, omits the comments join and applies no limit; if no row comes
	 * back, the counters keep their defaults. Any failure is logged with the query and rethrown as
	 * InfException.
	 */
	public PersonalCallCounters getPersonalCallCounters(long userId, CallHistorySearchCriteria criteria) throws InfException {
		String query = "SELECT sum(if(session.user_group_fk is null, 1, 0)) as " + Fields.PERSONAL_CALLS
				+ ", sum( if(" + getIsMissedCondition() + " AND NOT " + getIsMissedAndReturnedCondition() + ", 1,0)) as "
				+ Fields.MISSED_CALLS + " FROM " + getCallHistoryMainTable(false, userId) + " WHERE "
				+ getCallHistoryWhere(userId, getFilterSQL(criteria));
		if (LOG.isTraceEnabled()) LOG.trace("Attempting to run: \"" + query + "\"");
		PersonalCallCounters result = new PersonalCallCounters();
		try (Connection conn = DBCon.getRepCustomerConnection(info.getDBInfo());
			Statement stmnt = conn.createStatement();
			ResultSet rs = stmnt.executeQuery(query)) {
			if (rs.next()) {
				result.setPersonalCalls(rs.getLong(Fields.PERSONAL_CALLS));
				result.setMissedCalls(rs.getLong(Fields.MISSED_CALLS));
			}
		} catch (Exception e) {
			LOG.error("Error in getPersonalCallCounters. Query=" + query, e);
			throw new InfException("Could not get personal call counters: (" + e.getMessage() + ")");
		}
		return result;
	}

	public CallHistoryItemLookupResult getCallHistory(long userId, CallHistorySearchCriteria criteria) throws InfException {
		// A limit of zero or less is rejected before any SQL is built; an absent limit means all
		// matching rows are read.
		if (criteria.getLimit().isPresent() && criteria.getLimit().get() <= 0) {
			throw new IllegalArgumentException("Wrong limit specified: " + criteria.getLimit().get());
		}
		String filter = getFilterSQL(criteria);
		String query = getCallHistorySQL(filter, criteria.getLimit(), userId);
		// This can return null when the thread is interrupted while waiting for a permit, and that
		// null is returned as is.
		CallHistoryItemLookupResult result = readCallHistoryItem(query, criteria.getLimit());

		LOG.debug("Result of getCallHistory for userId "+userId+": "+result);
		return result;
	}

	/**
	 * Runs on the plain customer connection without the semaphore, and without the time, campaign
	 * or type filters. It returns the first row mapped, or null when the session is not in this
	 * user's history.
	 */
	public CallHistoryItemLookupResult.CallHistoryItem getCallSession(long userId, long sessionId) throws InfException {
		String query = getCallHistorySQL("session.id=" + sessionId, Optional.absent(), userId);
		if (LOG.isTraceEnabled()) LOG.trace("Attempting to run: \"" + query + "\"");
		try (Connection conn = DBCon.getCustomerConnection(info.getDBInfo());
			Statement stmnt = conn.createStatement();
			ResultSet rs = stmnt.executeQuery(query)) {
			if (rs.next()) {
				return getCallHistoryItem(rs);
			}
		} catch (Exception e) {
			LOG.error("Error in getCallSession. Query=" + query, e);
			throw new InfException("Could not get session with id=" + sessionId + ": (" + e.getMessage() + ")");
		}
		return null;
	}

	/**
	 * taskTimeFrom is the upper bound and taskTimeTo the lower bound, both exclusive, because
	 * history is read from newest to oldest.
	 */
	String getFilterSQL(CallHistorySearchCriteria criteria) {
		final StringBuilder filter;
		// A cursor of any other type is ignored, and the query starts again from taskTimeFrom.
		if (criteria.getCursor().isPresent() && criteria.getCursor().get() instanceof CallHistoryItemLookupResult.CallHistoryLookupCursor) {
			CallHistoryItemLookupResult.CallHistoryLookupCursor cr = (CallHistoryItemLookupResult.CallHistoryLookupCursor) criteria.getCursor().get();
			// Example: cursor lastTime 1000 and sessionId 55, with taskTimeFrom 2000, gives
			// "(create_time<1000 OR create_time=1000 AND session.id<55)". Because SQL binds AND
			// tighter than OR, this continues exactly after the last row under the DESC, DESC
			// ordering.
			long from = cr.lastTime < criteria.getTaskTimeFrom() ? cr.lastTime : criteria.getTaskTimeFrom();

			filter = new StringBuilder(" (session.create_time<").append(from)
					.append(" OR session.create_time=")
					.append(cr.lastTime)
					.append(" AND session.id<")
					.append(cr.sessionId)
					.append(")");
		} else {
			filter = new StringBuilder(" session.create_time<").append(criteria.getTaskTimeFrom());
		}
		// The lower time bound is applied in both branches.
		filter.append(" AND session.create_time>").append(criteria.getTaskTimeTo()).append(" ");

		// Campaigns match on either the initial PSTN participant or the agent participant,
		// whichever is not null first.
		if (!criteria.getCampaignIds().isEmpty()) {
			filter.append(" AND coalesce(pstn_part.campaign_fk, agent_part.campaign_fk) in (")
					.append(StringUtils.join(criteria.getCampaignIds(), ',')).append(") ");
		}

		// Enum values are turned into their numeric ids so they can go into the IN list.
		if (!criteria.getCallTypes().isEmpty()) {
			List<Integer> callTypeIds = new LinkedList<>();
			for (CallType callType: criteria.getCallTypes()) {
				callTypeIds.add(callType.getId());
			}
			filter.append(" AND session.cdr_call_type_fk in (")
					.append(StringUtils.join(callTypeIds, ',')).append(") ");
		}

		// Uses the same missed-and-not-returned expression as the MISSED_CALLS counter, so the
		// filtered list and the counter agree.
		if (criteria.isOnlyMissed()) {
			filter.append(" AND (").append(
					getIsMissedCondition()).append(" AND NOT ").append(
					getIsMissedAndReturnedCondition()).append(") ");
		}

		return filter.toString();
	}

	CallHistoryItemLookupResult readCallHistoryItem(String query, Optional<Integer> limit) throws InfException {
		CallHistoryItemLookupResult result = null;
		String dsname = info.getDBInfo().dsName;

		// computeIfAbsent is atomic on ConcurrentHashMap, so concurrent first callers for one data
		// source share a single semaphore.
		Semaphore parallelUsageLimit = parallelCallHistoryLimits.computeIfAbsent(dsname, x -> new Semaphore(queriesPerDs));
		try {
			// Blocks until a permit is free.
			parallelUsageLimit.acquire();
		} catch (InterruptedException e) {
			LOG.error(e);
			// Restores the interrupt flag and returns null instead of throwing.
			Thread.currentThread().interrupt();
			return result;
		}
		try {
			result = readCallHistoryItemImpl(query, limit);
		} finally {
			// Released in finally, so a permit is returned even when the query fails.
			parallelUsageLimit.release();
		}
		return result;
	}

	CallHistoryItemLookupResult readCallHistoryItemImpl(String query, Optional<Integer> limit) throws InfException {
		List<CallHistoryItemLookupResult.CallHistoryItem> result = new LinkedList<>();
		if (LOG.isTraceEnabled()) LOG.trace("Attempting to run: \"" + query + "\"");

		// With no rows these defaults go into the returned cursor: sessionId 0 and createTime
		// Long.MAX_VALUE. Otherwise the cursor holds the values of the last row returned, never
		// the extra one trimmed off below.
		long sessionId = 0L;
		long createTime = Long.MAX_VALUE;

		try (Connection conn = DBCon.getCustomerConnection(info.getDBInfo());
			 Statement stmnt = conn.createStatement();
			 ResultSet rs = stmnt.executeQuery(query)) {
			// Reads every row, including the extra one that getCallHistorySQL asks for.
			while (rs.next()) {
				result.add(getCallHistoryItem(rs));
			}
		} catch (Exception e) {
			LOG.error("Error in readCallHistoryItem. Query=" + query, e);
			throw new InfException("Could not get entry to crm session table (" + e.getMessage() + ")");
		}

		boolean hasMore = false;
		// Example: limit 20 makes the query use LIMIT 21; if 21 rows arrive, hasMore is true and
		// only the first 20 are kept; with 20 or fewer rows it stays false. With no limit, hasMore
		// is always false.
		if (limit.isPresent()) {
			hasMore = result.size() > limit.get();
			if (hasMore) {
				result = new LinkedList<>(result.subList(0,limit.get()));
			}
		}
		// The cursor takes the last kept row, so the next page's filter starts just after it.
		if (!result.isEmpty()) {
			CallHistoryItemLookupResult.CallHistoryItem lastItem = result.get(result.size() - 1);
			sessionId = lastItem.getSessionId();
			createTime = lastItem.getCreateTimestamp();
		}

		return new CallHistoryItemLookupResult(result, new CallHistoryItemLookupResult.CallHistoryLookupCursor(sessionId, createTime), hasMore);
	}

	static String getIsMissedCondition() {
		// Depends on the aliases agent_part and agent_details that getCallHistoryMainTable
		// defines.
		return ReportUtil.getIsMissedCondition("agent_part", "agent_details");
	}

	String getIsMissedAndReturnedCondition() {
		// Unlike the missed test, this needs the account id, so it is an instance method.
		return ReportUtil.getIsMissedAndReturnedSql(accountId, "agent_part.session_fk");
	}

	 static String isTopLevelInteractionSQL() {
		return ReportUtil.isTopLevelInteractionSQL("session.cdr_call_type_fk", "agent_part");
	}

	/**
	 * Gives the MISSED_RETURNED, MISSED or RECEIVED database id in SQL; getCallHistoryItem maps it
	 * back through getByDbId.
	 */
	private String getCallReceptionStatusSQL() {
		return "IF ( " + getIsMissedCondition() + ", " +
			"      IF( (" + getIsMissedAndReturnedCondition() + "), " + CallHistoryItemLookupResult.CallReceptionStatus.MISSED_RETURNED.getDbId() + ", " + CallHistoryItemLookupResult.CallReceptionStatus.MISSED.getDbId() + "), " + CallHistoryItemLookupResult.CallReceptionStatus.RECEIVED.getDbId() + ")";
	}

	/**
	 * When true, the internal branch of the ANI and DNIS cases also matches any session whose
	 * agent participant is not a top-level interaction and has flag bit 16 clear. It refers to
	 * agent_part directly, so the outer query must define that alias. When false, it adds an empty
	 * string.
	 */
	private static String getTopLevelInteractionSQL(boolean checkTopLevelInteraction) {
		return checkTopLevelInteraction ? " OR (NOT " + isTopLevelInteractionSQL() + ") AND " +
				"agent_part.flags & 1 << " + 16 + " = 0" : "";
	}

	/**
	 * ${session} and ${pstn_details} are replaced with the given aliases. For internal calls, the
	 * result is 'agent:' plus the name of the agent with the lowest participant id whose
	 * participant has flag bit 23 set. For voicemail calls, it is the PSTN ANI, or failing that
	 * the voicemail number from the partition table. Otherwise it is the PSTN ANI.
	 */
	static String getAniSQL(String cdrSessionTable, String pstnDetailsTable, long accountId, long partitionId, boolean checkTopLevelInteraction) {
		final Map<String, String> parameters = ImmutableMap.of("session", cdrSessionTable, "pstn_details", pstnDetailsTable);
		return StrSubstitutor.replace("case when ${session}.cdr_call_type_fk IN (" +
						CallType.INTERNAL.getId() + "," + CallType.INTERNAL_SKILL.getId() + ") " + getTopLevelInteractionSQL(checkTopLevelInteraction) + " then " +
						"(select concat('agent:', int_call_user.name)" + " from user_cust int_call_user join "
						+ CDRUtil.getAgentTableName(accountId) + " int_call_agent on int_call_agent.user_fk=int_call_user.id join "
						+ CDRUtil.getPartTableName(accountId) + " int_call_part on int_call_part.id=int_call_agent.participant_fk"
						+ " and int_call_part.flags & 1 << " + 23 + " != 0" + " where int_call_agent.session_fk=${session}.id"
						+ " order by int_call_agent.participant_fk limit 1) " +
						"when ${session}.cdr_call_type_fk IN (" + CallType.INBOUND_VM.getId() + "," + CallType.INTERNAL_VM.getId() + ") then " +
						"coalesce(${pstn_details}.ani, (select vm.number from " + CDRUtil.getPartitionVoicemailTableName(partitionId) +
						" vm where vm.processing_session_fk=${session}.id))" +
						" else ${pstn_details}.ani end",
				parameters);
	}

	private String getAniSQL() {
		// The aliases match those in getCallHistoryMainTable, and the top-level check is always on
		// here.
		return getAniSQL("session", "pstn_details", accountId, info.getPartitionId().longValue(), true);
	}

	private String getDnisSQL() {
		return getDnisSQL("session", "pstn_details", accountId, info.getPartitionId().longValue(), true);
	}

	/**
	 * Public counterpart of getAniSQL. Internal calls give 'agent:' plus the agent on the
	 * lowest-id agent participant whose flag bit 23 is clear. Internal skill calls give 'skill:'
	 * plus the group of the session's first ACD participant. Voicemail calls give the PSTN DNIS or
	 * the voicemail's group, and everything else gives the PSTN DNIS.
	 */
	public static String getDnisSQL(String cdrSessionTable, String pstnDetailsTable, long accountId, long partitionId, boolean checkTopLevelInteraction) {
		final Map<String, String> parameters = ImmutableMap.of("session", cdrSessionTable, "pstn_details", pstnDetailsTable);
		return StrSubstitutor.replace("case when ${session}.cdr_call_type_fk=" + CallType.INTERNAL.getId() + getTopLevelInteractionSQL(checkTopLevelInteraction) + " then " +
				"(select concat('agent:', int_call_user.name)" + " from user_cust int_call_user join "
				+ CDRUtil.getAgentTableName(accountId) + " int_call_agent on int_call_agent.user_fk=int_call_user.id join "
				+ CDRUtil.getPartTableName(accountId) + " int_call_part on int_call_part.id=int_call_agent.participant_fk" + " where int_call_agent.session_fk=${session}.id"
				+ " and int_call_part.id=(select min(to_part.id) from "
				+ CDRUtil.getPartTableName(accountId) + " to_part where to_part.session_fk=${session}.id and to_part.participant_type_fk=" + ParticipantType.AGENT.getId()
				+ " and to_part.flags & 1 << " + 23 + "=0)) " +
				"when ${session}.cdr_call_type_fk=" + CallType.INTERNAL_SKILL.getId()
				+ " then (select concat('skill:', ug.name) from user_group ug join " + CDRUtil.getAcdTableName(accountId)
				+ " acd_internal on ug.id=acd_internal.user_group_fk"
				+ " where acd_internal.participant_fk=(select min(first_acd.participant_fk) from "
				+ CDRUtil.getAcdTableName(accountId) + " first_acd where first_acd.session_fk=${session}.id)) " +
				"when ${session}.cdr_call_type_fk IN (" + CallType.INBOUND_VM.getId() + "," + CallType.INTERNAL_VM.getId() + ") then " +
				"coalesce(${pstn_details}.dnis, (select concat('skill:',vm_proc_ug.name) from user_group vm_proc_ug join " + CDRUtil.getPartitionVoicemailTableName(partitionId) +
				" vm on vm.user_group_fk=vm_proc_ug.id where vm.processing_session_fk=${session}.id))" +
				" else ${pstn_details}.dnis end",
				parameters);
	}

	/**
	 * pstn_part is the initial participant of type 1 and is left-joined, so sessions without one
	 * still appear with null PSTN columns. agent_part is an inner join on agent_details, so only
	 * sessions where this user has an agent row survive. Agent participants with flag 64 set are
	 * dropped, and voicemail-type sessions need both flag 32 and flag 65536 set.
	 */
	private String getCallHistoryMainTable(boolean needSessionCommentsTable, long userId) {
		String vmCallTypes = SimpleQueryReportDataSource.vmCallType;
		String result = CDRUtil.getSessionTableName(accountId) + " session "
			+ " LEFT JOIN " + CDRUtil.getPartTableName(accountId) + " pstn_part ON session.id=pstn_part.session_fk AND pstn_part.is_initial=1 AND pstn_part.participant_type_fk=1"
			+ " LEFT JOIN " + CDRUtil.getBillingTableName(accountId) + " pstn_details ON pstn_part.id=pstn_details.participant_fk"
			+ " LEFT JOIN " + CDRUtil.getAgentTableName(accountId) + " agent_details ON agent_details.user_fk=" + userId + " AND agent_details.session_fk=session.id"
			+ " JOIN " + CDRUtil.getPartTableName(accountId) + " agent_part ON agent_part.id=agent_details.participant_fk AND agent_part.flags& " + 64L + "=0 AND "
				+ "( (session.cdr_call_type_fk IN (" + vmCallTypes + ") and agent_part.flags&" + 32L + ">0 and agent_part.flags&" + 65536L + ">0) " +
					" OR session.cdr_call_type_fk NOT IN (" + vmCallTypes + ")) ";

		// getCallHistorySQL reads comments.comments_text and so must pass true; the counters pass
		// false because they never read it.
		if (needSessionCommentsTable) {
			result+= " LEFT JOIN " + CDRUtil.getSessionCommentsTableName(accountId) + " comments ON comments.session_fk = session.id";
		}

		return result;
	}

	private String getCallHistoryWhere(long userId, String auxCondition) {
		// auxCondition is appended after AND and must be a complete boolean expression. Both the
		// filter from getFilterSQL and the session id test used by getCallSession fit this.
		return " EXISTS (SELECT participant_fk FROM " + CDRUtil.getAgentTableName(accountId) + " a"
				+ " WHERE a.session_fk=session.id AND a.user_fk=" + userId + ") AND " + auxCondition;
	}

	/**
	 * The ORDER BY must stay in step with the cursor condition in getFilterSQL, or pages will skip
	 * or repeat rows.
	 */
	private String getCallHistorySQL(String auxCondition, Optional<Integer> limit, long userId) {
		String talkTimeSql = ReportUtil.getTalkTimeSQL("agent_details.talk_duration",
				"agent_details.hold_duration", "agent_details.park_duration",
				"agent_details.consult_duration");
		String result = "SELECT session.id AS " + Fields.SESSION_ID
			+ ",session.crm_fk AS " + Fields.CONTACT_ID
			+ "," + getAniSQL() + " AS " + Fields.ANI
			+ "," + getDnisSQL() + " AS " + Fields.DNIS
			+ ",coalesce(pstn_details.cdr_call_type_fk,session.cdr_call_type_fk) AS " + Fields.CALL_TYPE
			+ ",session.create_time AS " + Fields.CREATE_TIME
			+ ",agent_details.start_time AS " + Fields.START_TIME
			+ "," + talkTimeSql + " AS " + Fields.TALK_TIME
			+ ",pstn_details.hold_duration AS " + Fields.HOLD_TIME
			+ ",pstn_details.park_duration AS " + Fields.PARK_TIME
			+ ",pstn_details.consult_duration AS " + Fields.CONSULT_TIME
			+ ",agent_details.acw_duration AS " + Fields.ACW_TIME
			+ ",session.disposition_fk AS " + Fields.DISPOSITION_ID
			+ ",COALESCE(pstn_part.campaign_fk, agent_part.campaign_fk) AS " + Fields.CAMPAIGN_ID
			+ ",comments.comments_text AS " + Fields.COMMENTS
			+ "," + getCallReceptionStatusSQL() + " AS " + Fields.RECEPTION_STATUS
			+ " FROM " + getCallHistoryMainTable(true, userId) + " WHERE " + getCallHistoryWhere(userId, auxCondition)
			+ " ORDER BY session.create_time DESC, session.id DESC";
		if (limit.isPresent()) {
			// One row beyond the limit is requested, so readCallHistoryItemImpl can tell whether
			// more data exists.
			result += " LIMIT " + (limit.get() + 1);
		}
		return result;
	}

	/**
	 * Reads the columns by the aliases in Fields.
	 */
	private static CallHistoryItemLookupResult.CallHistoryItem getCallHistoryItem(ResultSet rs) throws SQLException {
		CallHistoryItemLookupResult.CallHistoryItem callHistoryItem = new CallHistoryItemLookupResult.CallHistoryItem();
		callHistoryItem.setSessionId(rs.getLong(Fields.SESSION_ID));
		Long contactId = rs.getLong(Fields.CONTACT_ID);
		// Only the contact id keeps SQL NULL, using wasNull; the other numeric getLong calls
		// return 0 for NULL under JDBC.
		if (rs.wasNull()) contactId = null;
		callHistoryItem.setContactId(contactId);
		callHistoryItem.setAni(rs.getString(Fields.ANI));
		callHistoryItem.setDnis(rs.getString(Fields.DNIS));
		// The stored id is passed through CallType.byId and stored back as that enum's id.
		callHistoryItem.setCallType(CallType.byId(rs.getInt(Fields.CALL_TYPE)).getId());
		callHistoryItem.setCreateTimestamp(rs.getLong(Fields.CREATE_TIME));
		callHistoryItem.setStartTimestamp(rs.getLong(Fields.START_TIME));
		callHistoryItem.setTalkTime(rs.getLong(Fields.TALK_TIME));
		callHistoryItem.setHoldTime(rs.getLong(Fields.HOLD_TIME));
		callHistoryItem.setParkTime(rs.getLong(Fields.PARK_TIME));
		callHistoryItem.setConsultTime(rs.getLong(Fields.CONSULT_TIME));
		callHistoryItem.setAcwTime(rs.getLong(Fields.ACW_TIME));
		callHistoryItem.setDispositionId(rs.getLong(Fields.DISPOSITION_ID));
		callHistoryItem.setCampaignId(rs.getLong(Fields.CAMPAIGN_ID));
		callHistoryItem.setComments(rs.getString(Fields.COMMENTS));
		callHistoryItem.setReceptionStatus(CallHistoryItemLookupResult.CallReceptionStatus.getByDbId(rs.getInt(Fields.RECEPTION_STATUS)));
		return callHistoryItem;
	}

}
