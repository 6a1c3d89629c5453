/*
 * Maps segment event kinds to small integer database ids and display labels, and builds the SQL
 * that creates and fills the cdr_event_type lookup table. byId turns a stored id back into a
 * constant. getCreateTableSQL must have run before getTableUpdateSQL's insert can succeed, and
 * that insert rewrites each row's name from the current labels.
 */
package com.syratec.inf.cdr.interfaces;

import com.syratec.inf.SqlUtil;

public enum SegmentEvent {

	NONE(0, ""),
	UNKNOWN(1, ""),

	HOLD(11, "Hold"),
	UNHOLD(12, "Retrieve from Hold"),
	PARK(13, "Park"),
	UNPARK(14, "Retrieve from Park"),
	CONSULT(15, "Consult"),
	CONFERENCE(16, "Conference"),
	TRANSFER_TO_CALL(17, "Call merge"),
	WARM_TRANSFER(18, "Warm Transfer"),
	LEAVE_CONFERENCE(19, "Leave Conference"),
	SKILL_TRANSFER(20, "Skill Transfer"),
	INCOMING_CALL(21, "Incoming Call"),
	ORIGINATING_CALL(22, "Originating Call"),
	ANSWERED(23, "Answered"),
	DISCONNECTED(24, "Disconnected"),
	RING_TIMEOUT(25, "Ring Timeout"),
	QUEUE_TIMEOUT(26, "Queue Timeout"),
	SWITCHED_NOT_READY(27, "Switched Not Ready"),
	ERROR_WHILE_DIALING(28, "Error While Dialing"),
	REJECTED(29, "Rejected"),
	RNA(31, "Ring-No-Answer"),
	CONSULT_STARTED(32, "Consult Initiated"),
	FORCE_STOP(33, "Force Stop"),
	CONFERENCE_DURATION(34, "Conference"),

	TRANSFER_TO_IVR(40, "Transfer to IVR"),
	TRANSFER_TO_SKILL(41, "Transfer to Skill"),
	TRANSFER_TO_AGENT(42, "Transfer to Agent"),
	TRANSFER_TO_3D_PARTY(43, "Transfer to 3rd party"),
	AGENT_REJECT_INTERACTION(44, "Agent Reject Interaction"),
	AUTO_REQUEUE(47, "Auto Requeue"),
	FIRST_AGENT_RESPONSE(48, "First Agent Response"),
	DISPOSITION_SET(49, "Disposition set"),
	PROACTIVE_OFFERS(50, "Proactive offers"),
	SILENT_MONITORING(51, "Silent Monitoring"),
	WHISPER_COACHING(52, "Whisper Coaching"),
	BARGE_IN(53, "Barge In"),
	INCOMING_VOICEMAIL(54, "Incoming voicemail"),
	QUEUE_CALLBACK(55,"Queue Callback"),

	START_VIDEO_SESSION(60, "Start video session"),
	STOP_VIDEO_SESSION(62, "Stop video session"),
	AGENTS_OFFER_VIDEO(63, "Agents offer video"),
	CUSTOMER_ACCEPT_VIDEO_OFFER(64, "Customer accepts video offer"),
	CUSTOMER_REJECT_VIDEO_OFFER(65, "Customer rejects video offer"),
	START_REMOTE_VIDEO(66, "Start remote video"),
	STOP_REMOTE_VIDEO(67, "Stop remote video"),
	START_LOCAL_VIDEO(68, "Start local video"),
	STOP_LOCAL_VIDEO(69, "Stop local video"),
	MUTE_LOCAL_MIC(70, "Mute local microphone"),
	UNMUTE_LOCAL_MIC(71, "Unmute local microphone"),
	MUTE_REMOTE_MIC(72, "Mute remote microphone"),
	UNMUTE_REMOTE_MIC(73, "Unmute remote microphone"),
	SENT_TO_VOICEMAIL(74, "Sent to voicemail"),

	ASSIGNED(90, "Assigned"),
	CREATED(91, "Created"),
	OFFERED(92, "Offered"),
	JOIN_TO_CONVERSATION(93, "Join to conversation"),
	TERMINATED(94, "Terminated"),
	DATE_PUBLISHED(95, "Date published");

	/**
	 * dbId is also the primary key of cdr_event_type, so it must fit the tinyint column; the
	 * largest value here is 95.
	 */
	private int dbId;
	private String label;

	private SegmentEvent(int dbId, String label) {
		this.dbId = dbId;
		this.label = label;
	}

	public int getId() {
		return dbId;
	}

	public String getLabel() {
		return label;
	}

	/**
	 * Scans values() linearly. Ids with no constant, such as 30 or 45, return UNKNOWN rather than
	 * null, while 0 returns NONE.
	 */
	public static SegmentEvent byId(int id) {
		for (SegmentEvent item : values()) {
			if (item.getId() == id)
				return item;
		}
		return UNKNOWN;
	}

	/**
	 * The id column is tinyint and name is varchar(32); the longest label here has 28 characters.
	 */
	public static String getCreateTableSQL() {
		return "create table if not exists `cdr_event_type` (" + "`id` tinyint not null, "
				+ "`name` varchar(32) not null, " + "primary key (`id`), " + "unique index `name_index` (`name`)"
				+ ") engine = innodb";
	}

	public static String getTableUpdateSQL() {
		StringBuilder buf = new StringBuilder();
		for (SegmentEvent value : SegmentEvent.values()) {
			// Adds a comma before every tuple except the first, so the VALUES list is a run of
			// (dbId,quotedLabel) tuples with no trailing comma.
			if (buf.length() > 0)
				buf.append(",");
			buf.append("(");
			buf.append(value.dbId);
			buf.append(",");
			buf.append(SqlUtil.quoteSQLString(value.label));
			buf.append(")");
		}

		// ON DUPLICATE KEY UPDATE makes the statement repeatable: an existing id keeps its row and
		// only its name is refreshed from the current label, so no delete is needed after a label
		// changes.
		return "INSERT INTO cdr_event_type (id, name) VALUES " + buf.toString()
				+ " ON DUPLICATE KEY UPDATE name=VALUES(name)";
	}
}
