/*
 * Holds the shared interface texts as public static strings, each filled during class
 * initialization by one getString call on a single Messages object looked up by this class's name.
 * Callers read the fields directly, so the first access to any one of them loads every text at
 * once.
 */
package com.syratec.ui;

/**
 * Texts of the shared user interface components. Each public field is read once from the bundle named after this class
 * (com/syratec/ui/Strings.properties), when the class is first loaded; the key is the field name.
 */
public class Strings
{
	/**
	 * Declared before the fields below because static initializers run in text order.
	 */
	private static final com.syratec.i18n.Messages MESSAGES = com.syratec.i18n.Messages.getMessages(Strings.class.getName());

	/**
	 * Each key literal repeats its field name exactly; when adding a text, keep the two identical
	 * and add the same key to the properties bundle, or the lookup has no entry to find.
	 */
	public static String ACTION_PAUSE = MESSAGES.getString("ACTION_PAUSE");
	public static String ACTION_PLAY = MESSAGES.getString("ACTION_PLAY");
	public static String ACTION_RELOAD_CONTACT_RECORD = MESSAGES.getString("ACTION_RELOAD_CONTACT_RECORD");
	public static String ACTION_STOP = MESSAGES.getString("ACTION_STOP");
	public static String CANCEL_TITLE = MESSAGES.getString("CANCEL_TITLE");
	public static String LABEL_LESS = MESSAGES.getString("LABEL_LESS");
	public static String LABEL_MORE = MESSAGES.getString("LABEL_MORE");
	public static String MSG_FORCED_LOGOUT = MESSAGES.getString("MSG_FORCED_LOGOUT");
	public static String OK_TITLE = MESSAGES.getString("OK_TITLE");
	/**
	 * The fields are kept in alphabetical order, but their relative order has no effect on
	 * initialization, since each one depends only on MESSAGES.
	 */
	public static String TEXT_DEFAULT = MESSAGES.getString("TEXT_DEFAULT");
	public static String TEXT_IVR_VARIABLE_BUFFER = MESSAGES.getString("TEXT_IVR_VARIABLE_BUFFER");
	public static String TEXT_IVR_VARIABLE_CALL_ANI = MESSAGES.getString("TEXT_IVR_VARIABLE_CALL_ANI");
	public static String TEXT_IVR_VARIABLE_CALL_DNIS = MESSAGES.getString("TEXT_IVR_VARIABLE_CALL_DNIS");
	public static String TEXT_IVR_VARIABLE_CAMPAIGN_NAME = MESSAGES.getString("TEXT_IVR_VARIABLE_CAMPAIGN_NAME");
	public static String TEXT_IVR_VARIABLE_CRM_ID = MESSAGES.getString("TEXT_IVR_VARIABLE_CRM_ID");
	public static String TEXT_IVR_VARIABLE_ERROR_CODE = MESSAGES.getString("TEXT_IVR_VARIABLE_ERROR_CODE");
	/**
	 * This key keeps the field's own spelling, so the bundle entry must be spelled exactly the
	 * same way.
	 */
	public static String TEXT_IVR_VARIABLE_ERROR_DESCRIPTON = MESSAGES.getString("TEXT_IVR_VARIABLE_ERROR_DESCRIPTON");
	public static String TEXT_IVR_VARIABLE_EXT_CONTACTS = MESSAGES.getString("TEXT_IVR_VARIABLE_EXT_CONTACTS");
	public static String TEXT_IVR_VARIABLE_FOR_CRM = MESSAGES.getString("TEXT_IVR_VARIABLE_FOR_CRM");
	public static String TEXT_IVR_VARIABLE_INPUT = MESSAGES.getString("TEXT_IVR_VARIABLE_INPUT");
	public static String TEXT_IVR_VARIABLE_LAST_AGENT_EXTENSION = MESSAGES.getString("TEXT_IVR_VARIABLE_LAST_AGENT_EXTENSION");
	public static String TEXT_IVR_VARIABLE_LAST_AGENT_NAME = MESSAGES.getString("TEXT_IVR_VARIABLE_LAST_AGENT_NAME");
	public static String TEXT_IVR_VARIABLE_SCH_TAG = MESSAGES.getString("TEXT_IVR_VARIABLE_SCH_TAG");
	public static String TEXT_IVR_VARIABLE_SESSION_ID = MESSAGES.getString("TEXT_IVR_VARIABLE_SESSION_ID");
	public static String TEXT_IVR_VARIABLE_SWI_LITERAL = MESSAGES.getString("TEXT_IVR_VARIABLE_SWI_LITERAL");
	public static String TEXT_IVR_VARIABLE_TIME_ZONE = MESSAGES.getString("TEXT_IVR_VARIABLE_TIME_ZONE");
	public static String TEXT_IVR_VARIABLE_TTS_ENUMERATION_DTMF = MESSAGES.getString("TEXT_IVR_VARIABLE_TTS_ENUMERATION_DTMF");
	public static String TEXT_IVR_VARIABLE_TTS_ENUMERATION_PROMPT = MESSAGES.getString("TEXT_IVR_VARIABLE_TTS_ENUMERATION_PROMPT");
	public static String TEXT_STATION_TYPE_NON_SOFTPHONE = MESSAGES.getString("TEXT_STATION_TYPE_NON_SOFTPHONE");
	public static String TEXT_STATION_TYPE_SOFTPHONE = MESSAGES.getString("TEXT_STATION_TYPE_SOFTPHONE");
	public static String TITLE_FALSE = MESSAGES.getString("TITLE_FALSE");
	public static String TITLE_NOT_AVAILABLE = MESSAGES.getString("TITLE_NOT_AVAILABLE");
	/**
	 * The fields are not final, so an assignment anywhere replaces the text for every later
	 * reader; the bundle is not consulted again after class loading.
	 */
	public static String TITLE_TRUE = MESSAGES.getString("TITLE_TRUE");
}
