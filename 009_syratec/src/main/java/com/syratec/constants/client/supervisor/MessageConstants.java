/*
 * Supplies the supervisor client's user-facing message texts as public static strings, each
 * fetched once from a single lookup object while the class initializes. Every field calls
 * getString with a key literal identical to its own name, so the text is resolved on first access
 * to the class and then served from the field. The fields are not final, so any code that assigns
 * one changes the text every later reader sees. If any lookup throws during initialization, the
 * whole class fails to initialize and none of its fields can be read afterwards.
 */
package com.syratec.constants.client.supervisor;

import com.syratec.i18n.Messages;

/**
 * No instances are needed: every member is static and is read straight from the class.
 */
public class MessageConstants {
    /**
     * Created from the fully qualified name of this class,
     * com.syratec.constants.client.supervisor.MessageConstants, so moving or renaming the class
     * changes the name passed here. It has to be declared before the fields, which use it in their
     * initializers.
     */
    private static final Messages MESSAGES = Messages.getMessages(MessageConstants.class.getName());

	/**
	 * Fields are kept in ASCII order of their keys. For example, MSG_CREATE_CHAT_MONITOR comes
	 * before MSG_CREAT_SUPERVISOR_UI because 'E' sorts before '_'. A new key should be inserted at
	 * its sorted position to keep that order.
	 */
	public static String MSG_ADD_ACD_SKILL = MESSAGES.getString("MSG_ADD_ACD_SKILL");
	public static String MSG_ALREADY_MONITOR_PLS_END_FOR_AGENT = MESSAGES.getString("MSG_ALREADY_MONITOR_PLS_END_FOR_AGENT");
	public static String MSG_ALREADY_VIEW_ADVANCED_STATISTIC = MESSAGES.getString("MSG_ALREADY_VIEW_ADVANCED_STATISTIC");
	/**
	 * The lookup uses the literal string argument, not the field name. Renaming a field alone
	 * leaves its lookup unchanged, while editing the literal changes which entry is fetched.
	 */
	public static String MSG_APPLICATION_BUILD = MESSAGES.getString("MSG_APPLICATION_BUILD");
	public static String MSG_BEGIN_MONITOR_AGENT = MESSAGES.getString("MSG_BEGIN_MONITOR_AGENT");
	public static String MSG_BUILD_ID_DSTAMP_TSTAMP = MESSAGES.getString("MSG_BUILD_ID_DSTAMP_TSTAMP");
	public static String MSG_CANNOT_CHAT_WITH_AGENT_NOT_LOGGED_IN = MESSAGES.getString("MSG_CANNOT_CHAT_WITH_AGENT_NOT_LOGGED_IN");
	public static String MSG_CANNOT_CHAT_WITH_YOURSELF = MESSAGES.getString("MSG_CANNOT_CHAT_WITH_YOURSELF");
	public static String MSG_CANNOT_LOG_YOURSELF_OUT = MESSAGES.getString("MSG_CANNOT_LOG_YOURSELF_OUT");
	public static String MSG_CANNOT_SEND_MSG_TO_AGENT_NOT_LOGGED_IN = MESSAGES.getString("MSG_CANNOT_SEND_MSG_TO_AGENT_NOT_LOGGED_IN");
	public static String MSG_CANT_MAKE_ECHO_CALL_MONITORING_IS_PERFORMED = MESSAGES.getString("MSG_CANT_MAKE_ECHO_CALL_MONITORING_IS_PERFORMED");
	public static String MSG_CHAT_DESTROYED = MESSAGES.getString("MSG_CHAT_DESTROYED");
	public static String MSG_CHAT_HAS_ENDED = MESSAGES.getString("MSG_CHAT_HAS_ENDED");
	public static String MSG_CHAT_SESSION_ENDED = MESSAGES.getString("MSG_CHAT_SESSION_ENDED");
	/**
	 * Each field holds only the raw text returned by getString; nothing here substitutes any
	 * values into it.
	 */
	public static String MSG_COL_PREFS_CHANGED_OUTSIDE = MESSAGES.getString("MSG_COL_PREFS_CHANGED_OUTSIDE");
	public static String MSG_CONFIRM_LOGOUT_EXIT = MESSAGES.getString("MSG_CONFIRM_LOGOUT_EXIT");
	public static String MSG_COULD_NOT_GET_DETAILED_SNAPSHOT = MESSAGES.getString("MSG_COULD_NOT_GET_DETAILED_SNAPSHOT");
	public static String MSG_CREATE_CHAT_MONITOR = MESSAGES.getString("MSG_CREATE_CHAT_MONITOR");
	public static String MSG_CREAT_SUPERVISOR_UI = MESSAGES.getString("MSG_CREAT_SUPERVISOR_UI");
	public static String MSG_DASHBOARD_EXCEL_REQUIRED = MESSAGES.getString("MSG_DASHBOARD_EXCEL_REQUIRED");
	public static String MSG_DASHBOARD_INVALID_URL_FORMAT = MESSAGES.getString("MSG_DASHBOARD_INVALID_URL_FORMAT");
	public static String MSG_DASHBOARD_OPEN = MESSAGES.getString("MSG_DASHBOARD_OPEN");
	public static String MSG_DASHBOARD_WRONG_FORMAT = MESSAGES.getString("MSG_DASHBOARD_WRONG_FORMAT");
	public static String MSG_DASHBOARD_WRONG_URL = MESSAGES.getString("MSG_DASHBOARD_WRONG_URL");
	public static String MSG_DOES_NOT_HAVE_CALLBACKS = MESSAGES.getString("MSG_DOES_NOT_HAVE_CALLBACKS");
	public static String MSG_END_CHAT_SESSION = MESSAGES.getString("MSG_END_CHAT_SESSION");
	public static String MSG_ENTER_MSG_BROADCAST_USERS = MESSAGES.getString("MSG_ENTER_MSG_BROADCAST_USERS");
	public static String MSG_FATAL_ERROR = MESSAGES.getString("MSG_FATAL_ERROR");
	/**
	 * MSG_GET_DETAILED_ACD_SNAPSHOT and MSG_COULD_NOT_GET_DETAILED_SNAPSHOT are independent keys,
	 * and the shared wording in their names does not link their texts.
	 */
	public static String MSG_GET_DETAILED_ACD_SNAPSHOT = MESSAGES.getString("MSG_GET_DETAILED_ACD_SNAPSHOT");
	public static String MSG_GET_USER_LOGGED_IN = MESSAGES.getString("MSG_GET_USER_LOGGED_IN");
	public static String MSG_GET_VALID_CAMPAIGNS_FOR_AGENT = MESSAGES.getString("MSG_GET_VALID_CAMPAIGNS_FOR_AGENT");
	public static String MSG_HANDLE_ACD_MESSAGE = MESSAGES.getString("MSG_HANDLE_ACD_MESSAGE");
	public static String MSG_HANDLE_AGENT_MESSAGE = MESSAGES.getString("MSG_HANDLE_AGENT_MESSAGE");
	public static String MSG_HANDLE_CAMPAIGN_MESSAGE = MESSAGES.getString("MSG_HANDLE_CAMPAIGN_MESSAGE");
	public static String MSG_HANDLE_CHANT_MESSAGE = MESSAGES.getString("MSG_HANDLE_CHANT_MESSAGE");
	public static String MSG_HANDLE_MESSAGE = MESSAGES.getString("MSG_HANDLE_MESSAGE");
	public static String MSG_HANDLE_REQUEST_MESSAGE = MESSAGES.getString("MSG_HANDLE_REQUEST_MESSAGE");
	public static String MSG_HANDLE_USER_MESSAGE = MESSAGES.getString("MSG_HANDLE_USER_MESSAGE");
	public static String MSG_ID_COLON_SPACE = MESSAGES.getString("MSG_ID_COLON_SPACE");
	public static String MSG_LOAD_CAMPAIGN_STATE = MESSAGES.getString("MSG_LOAD_CAMPAIGN_STATE");
	public static String MSG_LOAD_CAMPAIGN_STATISTICS = MESSAGES.getString("MSG_LOAD_CAMPAIGN_STATISTICS");
	public static String MSG_LOAD_CHAT_SESSION = MESSAGES.getString("MSG_LOAD_CHAT_SESSION");
	public static String MSG_LOAD_SOFTPHONE = MESSAGES.getString("MSG_LOAD_SOFTPHONE");
	public static String MSG_LOAD_STATIONS = MESSAGES.getString("MSG_LOAD_STATIONS");
	public static String MSG_LOAD_USER_SESSION = MESSAGES.getString("MSG_LOAD_USER_SESSION");
	public static String MSG_LOGIN_CANCELED = MESSAGES.getString("MSG_LOGIN_CANCELED");
	public static String MSG_LOGOUT_FROM_SESSION = MESSAGES.getString("MSG_LOGOUT_FROM_SESSION");
	public static String MSG_LOGOUT_USER = MESSAGES.getString("MSG_LOGOUT_USER");
	/**
	 * MSG_LOG_OUT_NOT_MONITOR_AGENT and MSG_LOGOUT_USER differ by the underscore, which is why the
	 * LOGOUT entries sort ahead of the LOG_OUT one: 'O' comes before '_'.
	 */
	public static String MSG_LOG_OUT_NOT_MONITOR_AGENT = MESSAGES.getString("MSG_LOG_OUT_NOT_MONITOR_AGENT");
	/**
	 * The extra space before the assignment has no effect; the key is still exactly
	 * MSG_MAINTENANCE_MODE.
	 */
	public static String MSG_MAINTENANCE_MODE  = MESSAGES.getString("MSG_MAINTENANCE_MODE");
	public static String MSG_MONITOR_AGENT = MESSAGES.getString("MSG_MONITOR_AGENT");
	public static String MSG_MONITOR_CHAT_SESSION = MESSAGES.getString("MSG_MONITOR_CHAT_SESSION");
	public static String MSG_MUST_SELECT_AT_LEAST_ONE_SKILL = MESSAGES.getString("MSG_MUST_SELECT_AT_LEAST_ONE_SKILL");
	public static String MSG_NOT_FIND_AGENT_TO_MONITOR = MESSAGES.getString("MSG_NOT_FIND_AGENT_TO_MONITOR");
	public static String MSG_NOT_MEMBER_OF_SKILLS = MESSAGES.getString("MSG_NOT_MEMBER_OF_SKILLS");
	public static String MSG_NOT_MONITORED = MESSAGES.getString("MSG_NOT_MONITORED");
	public static String MSG_NOT_READY_TAKE_CALL = MESSAGES.getString("MSG_NOT_READY_TAKE_CALL");
	public static String MSG_NOT_RECEIVED_MESSAGES = MESSAGES.getString("MSG_NOT_RECEIVED_MESSAGES");
	public static String MSG_NOT_SENT_MESSAGES = MESSAGES.getString("MSG_NOT_SENT_MESSAGES");
	/**
	 * MSG_NOT_TAKEN_ANY_CALLS comes before the MSG_NO_ACTIVE_ group because 'T' sorts before '_'.
	 */
	public static String MSG_NOT_TAKEN_ANY_CALLS = MESSAGES.getString("MSG_NOT_TAKEN_ANY_CALLS");
	/**
	 * The four MSG_NO_ACTIVE_AGENT_SESSION_CANNOT_VIEW_ keys share a prefix but are separate
	 * entries, each fetched by its own getString call.
	 */
	public static String MSG_NO_ACTIVE_AGENT_SESSION_CANNOT_VIEW_CALLBACKS = MESSAGES.getString("MSG_NO_ACTIVE_AGENT_SESSION_CANNOT_VIEW_CALLBACKS");
	public static String MSG_NO_ACTIVE_AGENT_SESSION_CANNOT_VIEW_MSG_RECEIVED = MESSAGES.getString("MSG_NO_ACTIVE_AGENT_SESSION_CANNOT_VIEW_MSG_RECEIVED");
	public static String MSG_NO_ACTIVE_AGENT_SESSION_CANNOT_VIEW_MSG_SENT = MESSAGES.getString("MSG_NO_ACTIVE_AGENT_SESSION_CANNOT_VIEW_MSG_SENT");
	public static String MSG_NO_ACTIVE_AGENT_SESSION_CANNOT_VIEW_SESSION_HISTORY = MESSAGES.getString("MSG_NO_ACTIVE_AGENT_SESSION_CANNOT_VIEW_SESSION_HISTORY");
	public static String MSG_NO_AGENT_SELECTED_TO_MONITOR = MESSAGES.getString("MSG_NO_AGENT_SELECTED_TO_MONITOR");
	public static String MSG_NO_SYSTEM_MESSAGE_TO_VIEW = MESSAGES.getString("MSG_NO_SYSTEM_MESSAGE_TO_VIEW");
	public static String MSG_PLS_ENTER_MSG_TO_SEND_TO = MESSAGES.getString("MSG_PLS_ENTER_MSG_TO_SEND_TO");
	public static String MSG_REALLY_END_CHAT_SESSION = MESSAGES.getString("MSG_REALLY_END_CHAT_SESSION");
	public static String MSG_REALLY_EXIT_CHAT_MONITOR = MESSAGES.getString("MSG_REALLY_EXIT_CHAT_MONITOR");
	public static String MSG_REALLY_MONITOR_CHAT_SESSION = MESSAGES.getString("MSG_REALLY_MONITOR_CHAT_SESSION");
	public static String MSG_RECEIVE_CHAT_MESSAGE = MESSAGES.getString("MSG_RECEIVE_CHAT_MESSAGE");
	public static String MSG_RECEIVE_MESSAGE = MESSAGES.getString("MSG_RECEIVE_MESSAGE");
	public static String MSG_REMOVE_ACD_SKILL = MESSAGES.getString("MSG_REMOVE_ACD_SKILL");
	public static String MSG_REQUEST_CALLBACKS = MESSAGES.getString("MSG_REQUEST_CALLBACKS");
	public static String MSG_REQUEST_CHAT = MESSAGES.getString("MSG_REQUEST_CHAT");
	public static String MSG_REQUEST_CHAT_PARTICIPANTS = MESSAGES.getString("MSG_REQUEST_CHAT_PARTICIPANTS");
	public static String MSG_REQUEST_CHAT_WITH = MESSAGES.getString("MSG_REQUEST_CHAT_WITH");
	public static String MSG_REQUEST_MESSAGES_RECEIVED = MESSAGES.getString("MSG_REQUEST_MESSAGES_RECEIVED");
	public static String MSG_REQUEST_MESSAGES_SENT = MESSAGES.getString("MSG_REQUEST_MESSAGES_SENT");
	public static String MSG_REQUEST_SESSION_HISTORY = MESSAGES.getString("MSG_REQUEST_SESSION_HISTORY");
	/**
	 * MSG_RESTART_STATAION is spelled the same way in both the field and the key, so code
	 * referring to it must use that exact spelling.
	 */
	public static String MSG_RESTART_STATAION = MESSAGES.getString("MSG_RESTART_STATAION");
	public static String MSG_SAVE_COLUMN_PREFS = MESSAGES.getString("MSG_SAVE_COLUMN_PREFS");
	public static String MSG_SELECT_AT_LEAST_1_SKILL_TO_TEST = MESSAGES.getString("MSG_SELECT_AT_LEAST_1_SKILL_TO_TEST");
	public static String MSG_SEND_BROADCAST_MESSAGE = MESSAGES.getString("MSG_SEND_BROADCAST_MESSAGE");
	public static String MSG_SEND_CHAT_MESSAGE = MESSAGES.getString("MSG_SEND_CHAT_MESSAGE");
	public static String MSG_SEND_TEST_CALL = MESSAGES.getString("MSG_SEND_TEST_CALL");
	public static String MSG_SEND_TEST_CALL_TO = MESSAGES.getString("MSG_SEND_TEST_CALL_TO");
	/**
	 * MSG_SENT_TEST_CALLS sorts before MSG_SENT_TEST_CALL_TO because 'S' comes before '_'.
	 * Likewise, the MSG_SEND_ entries come before the MSG_SENT_ ones because 'D' comes before 'T'.
	 */
	public static String MSG_SENT_TEST_CALLS = MESSAGES.getString("MSG_SENT_TEST_CALLS");
	public static String MSG_SENT_TEST_CALL_TO_SKILLS = MESSAGES.getString("MSG_SENT_TEST_CALL_TO_SKILLS");
	public static String MSG_SETUP_CHAT = MESSAGES.getString("MSG_SETUP_CHAT");
	public static String MSG_STILL_LIKE_SEND_TEST_CALL = MESSAGES.getString("MSG_STILL_LIKE_SEND_TEST_CALL");
	/**
	 * MSG_STOPMONITORAGENT and MSG_STOP_MONITOR_AGENT are two distinct keys with two separate
	 * lookups, and reading one never yields the other's text. The one without underscores sorts
	 * first because 'M' comes before '_'.
	 */
	public static String MSG_STOPMONITORAGENT = MESSAGES.getString("MSG_STOPMONITORAGENT");
	public static String MSG_STOP_MONITOR_AGENT = MESSAGES.getString("MSG_STOP_MONITOR_AGENT");
	public static String MSG_SUPERVISORS_MONITORING = MESSAGES.getString("MSG_SUPERVISORS_MONITORING");
	public static String MSG_TEST_CALL_SENT_TO = MESSAGES.getString("MSG_TEST_CALL_SENT_TO");
	public static String MSG_UPDATE_ACD_SNAPSHOT = MESSAGES.getString("MSG_UPDATE_ACD_SNAPSHOT");
	public static String MSG_VERSION = MESSAGES.getString("MSG_VERSION");
	/**
	 * This is the last lookup in the class initializer; once it returns, initialization is
	 * complete and every field above holds its fetched text.
	 */
	public static String MSG_YOU_ARE_ON_MUTE = MESSAGES.getString("MSG_YOU_ARE_ON_MUTE");

}
