package com.syratec.inf.cdr.interfaces;

import com.syratec.inf.SqlUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Call types of call detail records; id is the value stored in the cdr_call_type table (and in
 * cdr_call_type_fk columns). The legacy type id is the older call type code (1 outbound,
 * 2 inbound, 3 test, 4 agent, 5 autodial, 6 internal, 7 queue callback) still used by bill rates,
 * call variables and campaign tones; the reporting legacy id also tells voicemail (257-259),
 * preview (516) and test (3) calls apart, as the call type filter of the reports lists them.
 */
public enum CallType {

	/**
	 * Constructor order: id, label, legacy id, reporting legacy id, flags. PREVIEW stores 1 as
	 * legacy id, like OUTBOUND, but 516 for reports, so bill rates treat it as outbound while
	 * reports list it apart.
	 */
	UNKNOWN(0, "Unknown", 0, 0, 0),
	INBOUND(1, "Inbound", 2, 2, F.CAMPAIGN | F.PRIMARY | F.ABANDON | F.BILLED),
	OUTBOUND(2, "Outbound", 1, 1, F.CAMPAIGN | F.PRIMARY | F.ABANDON | F.BILLED),
	AUTODIAL(3, "Autodial", 5, 5, F.CAMPAIGN | F.PRIMARY | F.ABANDON | F.BILLED),
	MANUAL(4, "Manual", 4, 4, F.PRIMARY | F.ZERO_QUEUE | F.BILLED),
	PREVIEW(5, "Preview", 1, 516, F.CAMPAIGN | F.PRIMARY | F.ZERO_QUEUE | F.BILLED),
	INTERNAL(6, "Internal", 6, 6, F.INTERNAL_CALL | F.ZERO_QUEUE),
	INTERNAL_CAMPAIGN(7, "Internal Campaign", 6, 6, F.INTERNAL_CALL),
	INTERNAL_SKILL(8, "Internal Skill", 6, 6, F.INTERNAL_CALL),
	INBOUND_VM(9, "Inbound Voicemail", 2, 257, F.VOICEMAIL | F.IN_CAMPAIGN | F.BILLED),
	OUTBOUND_VM(10, "Outbound Voicemail", 1, 258, F.VOICEMAIL | F.IN_CAMPAIGN | F.BILLED),
	INTERNAL_VM(11, "Internal Voicemail", 6, 259, F.VOICEMAIL | F.INTERNAL_CALL),
	TEST_MANUAL(12, "Test Manual", 4, 3, F.TEST | F.PRIMARY | F.ZERO_QUEUE | F.BILLED),
	TEST_OUTBOUND(13, "Test Outbound", 1, 3, F.TEST | F.CAMPAIGN | F.PRIMARY | F.BILLED),
	TEST_PREVIEW(14, "Test Preview", 1, 3, F.TEST | F.CAMPAIGN | F.PRIMARY | F.ZERO_QUEUE | F.BILLED),
	THIRDPARTY_TRANSFER(15, "3rd Party Transfer", 4, 4, F.THIRD_PARTY | F.ZERO_QUEUE | F.BILLED),
	THIRDPARTY_CONSULT(16, "3rd Party Consult", 4, 4, F.THIRD_PARTY | F.ZERO_QUEUE | F.BILLED),
	THIRDPARTY_CONFERENCE(17, "3rd Party Conference", 4, 4, F.THIRD_PARTY | F.ZERO_QUEUE | F.BILLED),
	FORWARD(18, "Forward", 2, 2, F.PRIMARY | F.BILLED),
	STATION(19, "Station", 4, 4, F.ZERO_QUEUE | F.BILLED),
	QUEUE_CALLBACK(20, "Queue Callback", 7, 7, F.CAMPAIGN | F.PRIMARY | F.ABANDON | F.BILLED),
	VISUAL(21, "Visual IVR", 2, 2, F.IN_CAMPAIGN | F.PRIMARY),
	TEST_AUTODIAL(22, "Test Autodial", 5, 3, F.TEST | F.CAMPAIGN | F.PRIMARY | F.BILLED),
	INTERNAL_IVR(23, "Internal IVR", 6, 6, F.INTERNAL_CALL);

	/** Flags of the types. */
	private static final class F {
		/**
		 * Each flag is its own bit; a new one takes the next power of two (1024), and an int holds
		 * 32 of them.
		 */
		private static final int CAMPAIGN = 1;
		private static final int IN_CAMPAIGN = 2;
		private static final int PRIMARY = 4;
		private static final int ABANDON = 8;
		private static final int BILLED = 16;
		private static final int ZERO_QUEUE = 32;
		private static final int INTERNAL_CALL = 64;
		private static final int VOICEMAIL = 128;
		private static final int TEST = 256;
		private static final int THIRD_PARTY = 512;
	}

	/**
	 * Stored in a tinyint column, so ids must stay within 0 to 127 and never change.
	 */
	private final int id;
	/**
	 * Stored as name varchar(32) with a unique index, so labels must be distinct and at most 32
	 * characters.
	 */
	private final String label;
	private final int legacyTypeId;
	private final int reportingLegacyTypeId;
	private final int flags;

	private CallType(int id, String label, int legacyTypeId, int reportingLegacyTypeId, int flags) {
		this.id = id;
		this.label = label;
		this.legacyTypeId = legacyTypeId;
		this.reportingLegacyTypeId = reportingLegacyTypeId;
		this.flags = flags;
	}

	public int getId() {
		return id;
	}

	public String getLabel() {
		return label;
	}

	public int getLegacyTypeId() {
		return legacyTypeId;
	}

	public int getReportingLegacyTypeId() {
		return reportingLegacyTypeId;
	}

	/**
	 * Meant for one bit: a mask of several bits is true when any one of them is set.
	 */
	private boolean is(int flag) {
		return (flags & flag) != 0;
	}

	/** Campaign calls: inbound, outbound, autodial, preview and queue callback (and their tests). */
	public boolean isCampaign() {
		return is(F.CAMPAIGN);
	}

	/** Calls placed for a campaign, voicemails left to a campaign included; manual calls are not. */
	public boolean belongToCampaign() {
		return is(F.CAMPAIGN) || is(F.IN_CAMPAIGN);
	}

	/** The customer leg of a call (not a 3rd party, internal or station leg). */
	public boolean isPrimaryLegType() {
		return is(F.PRIMARY);
	}

	public boolean needAbandonRateCalculation() {
		return is(F.ABANDON);
	}

	public boolean isBillRateRequired() {
		return is(F.BILLED);
	}

	/** Calls that an agent places and that never wait in a queue. */
	public boolean isZeroQueueTimeCallType() {
		return is(F.ZERO_QUEUE);
	}

	public boolean isInternal() {
		return is(F.INTERNAL_CALL);
	}

	/** An agent handling a voicemail left to a campaign, skill or agent. */
	public boolean isVoicemailProcessing() {
		return is(F.VOICEMAIL);
	}

	public boolean isTest() {
		return is(F.TEST);
	}

	public boolean isThirdParty() {
		return is(F.THIRD_PARTY);
	}

	/** Any id with no match maps to UNKNOWN rather than null. */
	public static CallType byId(int id) {
		for (CallType item : values()) {
			if (item.id == id)
				return item;
		}
		return UNKNOWN;
	}

	/** The first type with that legacy id (the plain one: OUTBOUND for 1), else UNKNOWN. */
	public static CallType byLegacyTypeId(int legacyTypeId) {
		// Declaration order decides ties, so moving constants changes results. No type has legacy
		// id 3 (the test types keep 4, 1 or 5), so 3 gives UNKNOWN, and so does 0, since UNKNOWN
		// is skipped.
		for (CallType item : values()) {
			if (item != UNKNOWN && item.legacyTypeId == legacyTypeId)
				return item;
		}
		return UNKNOWN;
	}

	/** Ids of the types that the reports show under that legacy call type. */
	public static List<Long> getCallTypesByLegacyTypeId(int legacyTypeId) {
		List<Long> result = new ArrayList<Long>();
		for (CallType item : values()) {
			// Matches the reporting legacy id: 3 gives [12, 13, 14, 22] and 2 gives [1, 18, 21]; 1
			// gives only [2], since preview, voicemail and test outbound report under other ids.
			if (item != UNKNOWN && item.reportingLegacyTypeId == legacyTypeId)
				result.add(Long.valueOf(item.id));
		}
		return result;
	}

	/** A new map of id to label on each call, so callers may change it. */
	public static Map<Long, String> getMap() {
		// UNKNOWN is included, as 0 to Unknown, unlike the legacy lookups.
		Map<Long, String> map = new HashMap<Long, String>();
		for (CallType item : values()) {
			map.put(Long.valueOf(item.id), item.label);
		}
		return map;
	}

	public static String callTypeIdsToString() {
		// Ids in declaration order, comma separated with no spaces, e.g. 0,1,2,...,23.
		StringBuilder buf = new StringBuilder();
		for (CallType item : values()) {
			if (buf.length() > 0)
				buf.append(",");
			buf.append(item.id);
		}
		return buf.toString();
	}

	public static String getCreateTableSQL() {
		return "create table if not exists `cdr_call_type` (" + "`id` tinyint not null, "
				+ "`name` varchar(32) not null, " + "primary key (`id`), " + "unique index `name_index` (`name`)"
				+ ") engine = innodb";
	}

	public static String getTableUpdateSQL() {
		StringBuilder buf = new StringBuilder();
		for (CallType value : values()) {
			if (buf.length() > 0)
				buf.append(",");
			buf.append("(").append(value.id).append(",").append(SqlUtil.quoteSQLString(value.label)).append(")");
		}
		// An upsert: rerunning it adds no rows for ids already present and relabels them, but rows
		// of ids no longer declared stay in the table.
		return "INSERT INTO cdr_call_type (id, name) VALUES " + buf.toString()
				+ " ON DUPLICATE KEY UPDATE name=VALUES(name)";
	}
}
