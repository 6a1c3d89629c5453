/*
 * The fields are static but not final, so any code may assign a new text to one, and the texts
 * read when the class loads stay as they are if the default locale changes later. The first use of
 * any field loads all of them at once.
 */
package com.syratec.cc.ui.i18n.xfiles;

/**
 * Login and connection messages shared by the client applications. Each public field is read once from the bundle named after this class
 * (com/syratec/cc/ui/i18n/xfiles/XStrings.properties), when the class is first loaded; the key is the field name.
 */
public class XStrings
{
	/**
	 * Declared before the fields below because static initializers run in text order.
	 */
	private static final com.syratec.i18n.Messages MESSAGES = com.syratec.i18n.Messages.getMessages(XStrings.class.getName());

	/**
	 * Each lookup key is the field's own name written as a string literal, so renaming a field
	 * without also renaming the literal and the bundle key separates them.
	 */
	public static String ACTION_ACCEPT = MESSAGES.getString("ACTION_ACCEPT");
	public static String ACTION_CANCEL = MESSAGES.getString("ACTION_CANCEL");
	public static String ACTION_DECLINE = MESSAGES.getString("ACTION_DECLINE");
	public static String ACTION_EXIT = MESSAGES.getString("ACTION_EXIT");
	/**
	 * If any lookup throws, class initialization fails and every later use of XStrings throws
	 * NoClassDefFoundError for the rest of the run.
	 */
	public static String ERR_DUPLICATE_SAML_ISSUER = MESSAGES.getString("ERR_DUPLICATE_SAML_ISSUER");
	public static String ERR_INCORRECT_CREDENTIALS = MESSAGES.getString("ERR_INCORRECT_CREDENTIALS");
	public static String ERR_INVALID_NOTICE = MESSAGES.getString("ERR_INVALID_NOTICE");
	public static String ERR_SERVER_UNAVAILABLE = MESSAGES.getString("ERR_SERVER_UNAVAILABLE");
	public static String ERR_USER_ACCOUNT_INACTIVE = MESSAGES.getString("ERR_USER_ACCOUNT_INACTIVE");
	/**
	 * Nothing in this class checks the texts it gets; what a blank or absent bundle entry yields
	 * is left to the Messages lookup.
	 */
	public static String LABEL_PASSWORD = MESSAGES.getString("LABEL_PASSWORD");
	public static String LABEL_STATION = MESSAGES.getString("LABEL_STATION");
	public static String LABEL_STATION_TYPE = MESSAGES.getString("LABEL_STATION_TYPE");
	public static String LABEL_USERNAME = MESSAGES.getString("LABEL_USERNAME");
	public static String OPTION_STATION_NONE = MESSAGES.getString("OPTION_STATION_NONE");
	public static String OPTION_STATION_PSTN = MESSAGES.getString("OPTION_STATION_PSTN");
	public static String OPTION_STATION_SOFTPHONE = MESSAGES.getString("OPTION_STATION_SOFTPHONE");
	public static String OPTION_STATION_VOIP = MESSAGES.getString("OPTION_STATION_VOIP");
	public static String QUEST_INSTALL_NEW_VERSION = MESSAGES.getString("QUEST_INSTALL_NEW_VERSION");
	public static String QUEST_RETRY_RESTART_STATION = MESSAGES.getString("QUEST_RETRY_RESTART_STATION");
	public static String RECONNECT_FAILED_MSG = MESSAGES.getString("RECONNECT_FAILED_MSG");
	public static String TEXT_TIME_ZONE = MESSAGES.getString("TEXT_TIME_ZONE");
	public static String TITLE_NEW_VERSION = MESSAGES.getString("TITLE_NEW_VERSION");
	public static String TITLE_NOTICE = MESSAGES.getString("TITLE_NOTICE");
	public static String TITLE_RECONNECTING = MESSAGES.getString("TITLE_RECONNECTING");
	/**
	 * WARN_JRE7_SUPPORT_IS_ENDED and WARN_SHORT_JRE7_SUPPORT_IS_ENDED are separate keys with
	 * separate texts, so editing one bundle entry leaves the other unchanged.
	 */
	public static String WARN_JRE7_SUPPORT_IS_ENDED = MESSAGES.getString("WARN_JRE7_SUPPORT_IS_ENDED");
	public static String WARN_NEED_NEW_PWD = MESSAGES.getString("WARN_NEED_NEW_PWD");
	public static String WARN_NEED_SECURITY_ANSWERS = MESSAGES.getString("WARN_NEED_SECURITY_ANSWERS");
	public static String WARN_NOT_ALLOWED_TO_RUN_APP = MESSAGES.getString("WARN_NOT_ALLOWED_TO_RUN_APP");
	public static String WARN_SHORT_JRE7_SUPPORT_IS_ENDED = MESSAGES.getString("WARN_SHORT_JRE7_SUPPORT_IS_ENDED");
}
