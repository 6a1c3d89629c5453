/*
 * Holds the agent desktop's user-facing texts as public static strings, each filled by one lookup
 * in a shared message bundle while the class initializes. The first read of any field, from
 * anywhere, triggers that initialization, which looks up every key at once in declaration order;
 * later reads just return the stored string. The fields are not final, so they are not
 * compile-time constants: callers read them at run time, and any assignment from outside changes
 * the text for every later reader.
 */
package com.syratec.cc.ui.i18n.agent;

/**
 * Status and prompt messages of the agent desktop. Each public field is read once from the bundle named after this class
 * (com/syratec/cc/ui/i18n/agent/MessageConstants.properties), when the class is first loaded; the key is the field name.
 */
public class MessageConstants
{
	/**
	 * Declared before the fields below because static initializers run in text order.
	 */
	private static final com.syratec.i18n.Messages MESSAGES = com.syratec.i18n.Messages.getMessages(MessageConstants.class.getName());

	/**
	 * Fields are sorted by key in character-code order, where the underscore comes after the
	 * capital letters. So MSG_CALLER_DISCONNECTED precedes MSG_CALL_ABANDONED, and
	 * MSG_LOADING_SOFTPHONE precedes MSG_LOAD_CRM_SESSIONS. Keep new entries in that order.
	 */
	public static String MSG_ABOUT_AGENT = MESSAGES.getString("MSG_ABOUT_AGENT");
	public static String MSG_ABOUT_AGENT_BUILD_ID = MESSAGES.getString("MSG_ABOUT_AGENT_BUILD_ID");
	public static String MSG_ABOUT_AGENT_VERSION_ID = MESSAGES.getString("MSG_ABOUT_AGENT_VERSION_ID");
	public static String MSG_ADD_CALL_TO_CONFERENCE = MESSAGES.getString("MSG_ADD_CALL_TO_CONFERENCE");
	public static String MSG_ADD_CONF_PARTY = MESSAGES.getString("MSG_ADD_CONF_PARTY");
	public static String MSG_ADD_NUM_TO_DNC = MESSAGES.getString("MSG_ADD_NUM_TO_DNC");
	/**
	 * The key is a literal copy of the field name. Renaming a field without editing its literal
	 * keeps the old key, and editing both needs a matching entry under the new key in the bundle.
	 */
	public static String MSG_ADMIN_ANTOHER_USER = MESSAGES.getString("MSG_ADMIN_ANTOHER_USER");
	public static String MSG_ADMIN_MOVED_CALLBACK = MESSAGES.getString("MSG_ADMIN_MOVED_CALLBACK");
	public static String MSG_ALREADY_ON_CALL = MESSAGES.getString("MSG_ALREADY_ON_CALL");
	public static String MSG_CALLER_DISCONNECTED = MESSAGES.getString("MSG_CALLER_DISCONNECTED");
	public static String MSG_CALL_ABANDONED = MESSAGES.getString("MSG_CALL_ABANDONED");
	public static String MSG_CANCELEXTENDCALL = MESSAGES.getString("MSG_CANCELEXTENDCALL");
	public static String MSG_CANNT_RECEIVE_CALL = MESSAGES.getString("MSG_CANNT_RECEIVE_CALL");
	public static String MSG_CANT_ADD_CONF_PARTY_2_TEST_CALL = MESSAGES.getString("MSG_CANT_ADD_CONF_PARTY_2_TEST_CALL");
	/**
	 * The trailing underscore belongs to both the field name and the key, so the bundle entry must
	 * end with it as well.
	 */
	public static String MSG_CANT_CONF_TEST_CALL_ = MESSAGES.getString("MSG_CANT_CONF_TEST_CALL_");
	public static String MSG_CANT_FIND_CUSTOMERS = MESSAGES.getString("MSG_CANT_FIND_CUSTOMERS");
	public static String MSG_CANT_HOLD_TEST_CALL = MESSAGES.getString("MSG_CANT_HOLD_TEST_CALL");
	public static String MSG_CANT_PARK_TEST_CALL = MESSAGES.getString("MSG_CANT_PARK_TEST_CALL");
	public static String MSG_CANT_REC_TEST_CALL = MESSAGES.getString("MSG_CANT_REC_TEST_CALL");
	public static String MSG_CANT_TRANSFER_TEST_CALL = MESSAGES.getString("MSG_CANT_TRANSFER_TEST_CALL");
	public static String MSG_CHANGE_PASSWORD = MESSAGES.getString("MSG_CHANGE_PASSWORD");
	public static String MSG_COMPLETE_CONFERENCE = MESSAGES.getString("MSG_COMPLETE_CONFERENCE");
	public static String MSG_CONFIRM_LOGOUT_EXIT = MESSAGES.getString("MSG_CONFIRM_LOGOUT_EXIT");
	public static String MSG_CONF_PARTY_DISCONN = MESSAGES.getString("MSG_CONF_PARTY_DISCONN");
	/**
	 * If any lookup in this block throws, class initialization fails. The first access then raises
	 * ExceptionInInitializerError and every later access raises NoClassDefFoundError, so one
	 * failing entry makes all of these texts unavailable.
	 */
	public static String MSG_CRM_DOES_NOT_EXISTS = MESSAGES.getString("MSG_CRM_DOES_NOT_EXISTS");
	public static String MSG_CRM_REC_SUCCESS_UPDATED = MESSAGES.getString("MSG_CRM_REC_SUCCESS_UPDATED");
	public static String MSG_CRM_SESSION_DETAILS = MESSAGES.getString("MSG_CRM_SESSION_DETAILS");
	public static String MSG_DELETE_CONFERENCE = MESSAGES.getString("MSG_DELETE_CONFERENCE");
	public static String MSG_DISCONNECT_CALL = MESSAGES.getString("MSG_DISCONNECT_CALL");
	public static String MSG_DOWNLOAD_RECORDING_STRING = MESSAGES.getString("MSG_DOWNLOAD_RECORDING_STRING");
	public static String MSG_DUE_DATE = MESSAGES.getString("MSG_DUE_DATE");
	public static String MSG_EDIT_REC_STRING = MESSAGES.getString("MSG_EDIT_REC_STRING");
	public static String MSG_EDIT_VMAIL_STRING = MESSAGES.getString("MSG_EDIT_VMAIL_STRING");
	public static String MSG_END_CALL = MESSAGES.getString("MSG_END_CALL");
	public static String MSG_ERR_LOADING_URL = MESSAGES.getString("MSG_ERR_LOADING_URL");
	public static String MSG_EXTENDCALL = MESSAGES.getString("MSG_EXTENDCALL");
	public static String MSG_GO_READY_TO_RECEIVE_CALL = MESSAGES.getString("MSG_GO_READY_TO_RECEIVE_CALL");
	public static String MSG_HELP_REQUEST_SENT_SUCCESS = MESSAGES.getString("MSG_HELP_REQUEST_SENT_SUCCESS");
	public static String MSG_HTML_CAMPAIGN = MESSAGES.getString("MSG_HTML_CAMPAIGN");
	public static String MSG_HTML_NAME = MESSAGES.getString("MSG_HTML_NAME");
	public static String MSG_HTML_NUMBER = MESSAGES.getString("MSG_HTML_NUMBER");
	public static String MSG_INVALID_NUMBER = MESSAGES.getString("MSG_INVALID_NUMBER");
	public static String MSG_INVALID_TIME_ENTERED = MESSAGES.getString("MSG_INVALID_TIME_ENTERED");
	public static String MSG_LEAVE_CONF = MESSAGES.getString("MSG_LEAVE_CONF");
	public static String MSG_LOADING_AGENT_UI = MESSAGES.getString("MSG_LOADING_AGENT_UI");
	/**
	 * The digit is part of the key and must appear unchanged in the bundle.
	 */
	public static String MSG_LOADING_SESS_4 = MESSAGES.getString("MSG_LOADING_SESS_4");
	public static String MSG_LOADING_SOFTPHONE = MESSAGES.getString("MSG_LOADING_SOFTPHONE");
	public static String MSG_LOAD_CRM_SESSIONS = MESSAGES.getString("MSG_LOAD_CRM_SESSIONS");
	public static String MSG_LOAD_CRM_STRING = MESSAGES.getString("MSG_LOAD_CRM_STRING");
	public static String MSG_LOOKUP_CUSTOMERS = MESSAGES.getString("MSG_LOOKUP_CUSTOMERS");
	public static String MSG_NEW_CRM_SESSION = MESSAGES.getString("MSG_NEW_CRM_SESSION");
	public static String MSG_NOT_ON_CALL_CANT_ADD_CONF_PARTY = MESSAGES.getString("MSG_NOT_ON_CALL_CANT_ADD_CONF_PARTY");
	/**
	 * The MSG_NO_ group comes after MSG_NOT_ON_CALL_CANT_ADD_CONF_PARTY because, at the first
	 * character where they differ, 'T' has a lower code than '_'.
	 */
	public static String MSG_NO_CAMP_SELECTED = MESSAGES.getString("MSG_NO_CAMP_SELECTED");
	public static String MSG_NO_CRM_STRING = MESSAGES.getString("MSG_NO_CRM_STRING");
	public static String MSG_NO_CUST_SLEC_2_REMOVE = MESSAGES.getString("MSG_NO_CUST_SLEC_2_REMOVE");
	public static String MSG_NO_DOMAIN_STRING = MESSAGES.getString("MSG_NO_DOMAIN_STRING");
	public static String MSG_NO_PERMISSION_ON_RECEIVE_CALLS_TRANSFERRED = MESSAGES.getString("MSG_NO_PERMISSION_ON_RECEIVE_CALLS_TRANSFERRED");
	public static String MSG_NO_RECORDING_TO_REMOVE_STRING = MESSAGES.getString("MSG_NO_RECORDING_TO_REMOVE_STRING");
	public static String MSG_NO_REC_LOADED_2_UPDATE = MESSAGES.getString("MSG_NO_REC_LOADED_2_UPDATE");
	public static String MSG_NO_USERS_SELECTED = MESSAGES.getString("MSG_NO_USERS_SELECTED");
	public static String MSG_NO_VALID_CB_DUE_DATE = MESSAGES.getString("MSG_NO_VALID_CB_DUE_DATE");
	public static String MSG_NO_VMAIL_SEL_EDIT_STRING = MESSAGES.getString("MSG_NO_VMAIL_SEL_EDIT_STRING");
	public static String MSG_NO_VMAIL_SEL_STRING = MESSAGES.getString("MSG_NO_VMAIL_SEL_STRING");
	/**
	 * This follows the whole MSG_NO_ group because, at the second letter after MSG_, 'O' comes
	 * before 'U'.
	 */
	public static String MSG_NUMBER_TO_DNC = MESSAGES.getString("MSG_NUMBER_TO_DNC");
	public static String MSG_PARTY_ADDED_2_CONF = MESSAGES.getString("MSG_PARTY_ADDED_2_CONF");
	public static String MSG_PARTY_CONFERENCED_IN = MESSAGES.getString("MSG_PARTY_CONFERENCED_IN");
	public static String MSG_PARTY_REMOVED_FRM_CONF = MESSAGES.getString("MSG_PARTY_REMOVED_FRM_CONF");
	public static String MSG_PLACE_CALL_ON_HOLD = MESSAGES.getString("MSG_PLACE_CALL_ON_HOLD");
	public static String MSG_QUEST_RETRIEVE_CALL = MESSAGES.getString("MSG_QUEST_RETRIEVE_CALL");
	/**
	 * The MSG_QUES_ group follows MSG_QUEST_RETRIEVE_CALL for the same reason: 'T' precedes '_'.
	 */
	public static String MSG_QUES_ADD_CALL_2_CONF = MESSAGES.getString("MSG_QUES_ADD_CALL_2_CONF");
	public static String MSG_QUES_DISP_CALL_AS = MESSAGES.getString("MSG_QUES_DISP_CALL_AS");
	public static String MSG_QUES_DISP_CONFERENCE_CALL_AS = MESSAGES.getString("MSG_QUES_DISP_CONFERENCE_CALL_AS");
	public static String MSG_QUES_LEAVE_CONF = MESSAGES.getString("MSG_QUES_LEAVE_CONF");
	public static String MSG_QUES_REMOVE_FRM_CONF = MESSAGES.getString("MSG_QUES_REMOVE_FRM_CONF");
	/**
	 * When one key is a prefix of another, as MSG_QUES_REMOVE_FRM_CONF is of this one, the shorter
	 * key sorts first.
	 */
	public static String MSG_QUES_REMOVE_FRM_CONF_N_PARK = MESSAGES.getString("MSG_QUES_REMOVE_FRM_CONF_N_PARK");
	public static String MSG_READY_RECEIVE = MESSAGES.getString("MSG_READY_RECEIVE");
	/**
	 * Every value is fixed during class initialization, so a later change of language or bundle
	 * does not show up here. Only assigning a field changes what its readers get.
	 */
	public static String MSG_REMOVED_PERMISSION_TO_CHANGE_PASSWORD = MESSAGES.getString("MSG_REMOVED_PERMISSION_TO_CHANGE_PASSWORD");
	public static String MSG_REMOVE_CALL_FROM_CONFERENCE = MESSAGES.getString("MSG_REMOVE_CALL_FROM_CONFERENCE");
	public static String MSG_REMOVE_CUSTOMER = MESSAGES.getString("MSG_REMOVE_CUSTOMER");
	public static String MSG_SELECT_USERS_STRING = MESSAGES.getString("MSG_SELECT_USERS_STRING");
	public static String MSG_SESS_STARTED_IN_PBX = MESSAGES.getString("MSG_SESS_STARTED_IN_PBX");
	public static String MSG_SET_INI_ACTN_STATE = MESSAGES.getString("MSG_SET_INI_ACTN_STATE");
	public static String MSG_START_STOP_RECORDING = MESSAGES.getString("MSG_START_STOP_RECORDING");
	public static String MSG_STATUS_CURR_CUST = MESSAGES.getString("MSG_STATUS_CURR_CUST");
	public static String MSG_SUCCESS_UPDATED_CRM_SESS = MESSAGES.getString("MSG_SUCCESS_UPDATED_CRM_SESS");
	public static String MSG_TAKE_CALL_OFF_HOLD = MESSAGES.getString("MSG_TAKE_CALL_OFF_HOLD");
	public static String MSG_UPDATE_CRM_RECORD = MESSAGES.getString("MSG_UPDATE_CRM_RECORD");
	public static String MSG_UPDATE_CRM_SESSION = MESSAGES.getString("MSG_UPDATE_CRM_SESSION");
	/**
	 * Adding a text takes only a line here and a bundle entry under the same key, because nothing
	 * in this class lists the fields anywhere else.
	 */
	public static String MSG_WAITING_CALL_DISP = MESSAGES.getString("MSG_WAITING_CALL_DISP");
}
