/*
 * Holds the captions the client windows use as static final Strings loaded from one bundle when
 * the class first initializes; because they come from method calls they are not compile-time
 * constants, so callers read these fields at run time and need no recompiling when texts change in
 * the bundle.
 */
package com.syratec.constants.client;

import com.syratec.i18n.Messages;

/**
 * User interface texts of the client applications (captions, titles, button texts).
 * Each text is read once, when the class is first used, from the message bundle named after
 * this class; the bundle key is the field name.
 */
public class UIConstants {

	/**
	 * Declared ahead of every field on purpose: static initializers run top to bottom, so a field
	 * placed above this line would call getString on a null MESSAGES and break class
	 * initialization.
	 */
	private static final Messages MESSAGES = Messages.getMessages(UIConstants.class.getName());

	/**
	 * Fields are sorted alphabetically by key, with each key literal equal to the field name; keep
	 * both in step when renaming.
	 */
	public static final String BUTTON_ADD = MESSAGES.getString("BUTTON_ADD");
	public static final String BUTTON_CANCEL = MESSAGES.getString("BUTTON_CANCEL");
	public static final String BUTTON_CLOSE = MESSAGES.getString("BUTTON_CLOSE");
	public static final String BUTTON_EXIT_APPLICATION = MESSAGES.getString("BUTTON_EXIT_APPLICATION");
	public static final String BUTTON_HIDE = MESSAGES.getString("BUTTON_HIDE");
	/**
	 * BUTTON_NO, BUTTON_OK, BUTTON_CANCEL and BUTTON_YES are separate bundle entries from UI_NO,
	 * UI_OK, UI_CANCEL and UI_YES, so matching captions must be edited in both places.
	 */
	public static final String BUTTON_NO = MESSAGES.getString("BUTTON_NO");
	public static final String BUTTON_OK = MESSAGES.getString("BUTTON_OK");
	public static final String BUTTON_REMOVE = MESSAGES.getString("BUTTON_REMOVE");
	public static final String BUTTON_SAVE_STRING = MESSAGES.getString("BUTTON_SAVE_STRING");
	public static final String BUTTON_YES = MESSAGES.getString("BUTTON_YES");
	public static final String BUTTON_YESTOALL_STRING = MESSAGES.getString("BUTTON_YESTOALL_STRING");
	/**
	 * The COLUMN_ keys are looked up like every other field; their order here says nothing about
	 * the order of any table's columns.
	 */
	public static final String COLUMN_AUDIO_DURATION = MESSAGES.getString("COLUMN_AUDIO_DURATION");
	public static final String COLUMN_CALL_SPACE_TYPE = MESSAGES.getString("COLUMN_CALL_SPACE_TYPE");
	public static final String COLUMN_CAMPAIGN = MESSAGES.getString("COLUMN_CAMPAIGN");
	public static final String COLUMN_COMMENTS = MESSAGES.getString("COLUMN_COMMENTS");
	public static final String COLUMN_CREATED = MESSAGES.getString("COLUMN_CREATED");
	public static final String COLUMN_CUSTOMER = MESSAGES.getString("COLUMN_CUSTOMER");
	public static final String COLUMN_DESCRIPTION = MESSAGES.getString("COLUMN_DESCRIPTION");
	public static final String COLUMN_ID = MESSAGES.getString("COLUMN_ID");
	public static final String COLUMN_IS_QUEUE_CALLBACK = MESSAGES.getString("COLUMN_IS_QUEUE_CALLBACK");
	public static final String COLUMN_LENGTH = MESSAGES.getString("COLUMN_LENGTH");
	public static final String COLUMN_NUMBER = MESSAGES.getString("COLUMN_NUMBER");
	public static final String COLUMN_PARKED_SINCE = MESSAGES.getString("COLUMN_PARKED_SINCE");
	public static final String COLUMN_PREDICTED_END = MESSAGES.getString("COLUMN_PREDICTED_END");
	public static final String COLUMN_PRIORITY = MESSAGES.getString("COLUMN_PRIORITY");
	public static final String COLUMN_SESSION_ID = MESSAGES.getString("COLUMN_SESSION_ID");
	public static final String COLUMN_TIME_IN_QUEUE = MESSAGES.getString("COLUMN_TIME_IN_QUEUE");
	public static final String COLUMN_TYPE = MESSAGES.getString("COLUMN_TYPE");
	public static final String COLUMN_USERNAME = MESSAGES.getString("COLUMN_USERNAME");
	public static final String LABEL_CALLS_TO_AGENT_RATIO = MESSAGES.getString("LABEL_CALLS_TO_AGENT_RATIO");
	public static final String LABEL_CALL_TYPE = MESSAGES.getString("LABEL_CALL_TYPE");
	public static final String LABEL_CAMPAIGN = MESSAGES.getString("LABEL_CAMPAIGN");
	public static final String LABEL_DOTS = MESSAGES.getString("LABEL_DOTS");
	public static final String LABEL_USER_NAME_COLON = MESSAGES.getString("LABEL_USER_NAME_COLON");
	/**
	 * PANE_GENERAL and TAB_GENERAL are two keys with independent texts.
	 */
	public static final String PANE_GENERAL = MESSAGES.getString("PANE_GENERAL");
	public static final String TAB_GENERAL = MESSAGES.getString("TAB_GENERAL");
	public static final String TEXT_NUMBER_STRING = MESSAGES.getString("TEXT_NUMBER_STRING");
	public static final String TITLE_ACD_DETAILS = MESSAGES.getString("TITLE_ACD_DETAILS");
	public static final String TITLE_CAMPAIGN_MANAGER_DETAILS = MESSAGES.getString("TITLE_CAMPAIGN_MANAGER_DETAILS");
	public static final String TITLE_CONFIRM = MESSAGES.getString("TITLE_CONFIRM");
	public static final String TITLE_CONNECT = MESSAGES.getString("TITLE_CONNECT");
	public static final String TITLE_FATAL_ERROR = MESSAGES.getString("TITLE_FATAL_ERROR");
	public static final String TITLE_LOGIN = MESSAGES.getString("TITLE_LOGIN");
	/**
	 * If any lookup fails with an exception, the class never finishes initializing and each later
	 * use of UIConstants throws NoClassDefFoundError.
	 */
	public static final String UI_CANCEL = MESSAGES.getString("UI_CANCEL");
	public static final String UI_COLS = MESSAGES.getString("UI_COLS");
	public static final String UI_COLUMN_NAME = MESSAGES.getString("UI_COLUMN_NAME");
	/**
	 * UI_CONNECTING_TO_SERVE is the key exactly as written, here and in the bundle.
	 */
	public static final String UI_CONNECTING_TO_SERVE = MESSAGES.getString("UI_CONNECTING_TO_SERVE");
	public static final String UI_DATA = MESSAGES.getString("UI_DATA");
	public static final String UI_DOWN = MESSAGES.getString("UI_DOWN");
	public static final String UI_ELAPSED_CALL_TIME = MESSAGES.getString("UI_ELAPSED_CALL_TIME");
	public static final String UI_EXPIRED_AUTOLOGIN = MESSAGES.getString("UI_EXPIRED_AUTOLOGIN");
	/**
	 * UI_EXPORT, UI_EXPORTDATA and UI_EXPORT_DATA are three distinct keys differing only by
	 * underscores; each needs its own bundle entry, and using the wrong field shows a different
	 * text.
	 */
	public static final String UI_EXPORT = MESSAGES.getString("UI_EXPORT");
	public static final String UI_EXPORTDATA = MESSAGES.getString("UI_EXPORTDATA");
	public static final String UI_EXPORT_DATA = MESSAGES.getString("UI_EXPORT_DATA");
	/**
	 * Because of the alphabetical order, keys of one family such as UI_FRI, UI_MON and UI_TUE are
	 * spread through the list; code that needs them in another order must arrange them itself.
	 */
	public static final String UI_FRI = MESSAGES.getString("UI_FRI");
	public static final String UI_INDEX = MESSAGES.getString("UI_INDEX");
	public static final String UI_LAST_TRY = MESSAGES.getString("UI_LAST_TRY");
	public static final String UI_LOAD_TEMPL = MESSAGES.getString("UI_LOAD_TEMPL");
	public static final String UI_MESSAGE = MESSAGES.getString("UI_MESSAGE");
	public static final String UI_MON = MESSAGES.getString("UI_MON");
	public static final String UI_NO = MESSAGES.getString("UI_NO");
	public static final String UI_OK = MESSAGES.getString("UI_OK");
	public static final String UI_REPORT_TEMP = MESSAGES.getString("UI_REPORT_TEMP");
	public static final String UI_SAT = MESSAGES.getString("UI_SAT");
	public static final String UI_SAVE_TEMPL = MESSAGES.getString("UI_SAVE_TEMPL");
	public static final String UI_SELECT = MESSAGES.getString("UI_SELECT");
	public static final String UI_SELECT_ARRANGE = MESSAGES.getString("UI_SELECT_ARRANGE");
	public static final String UI_SOFTPHONE_CONTROL = MESSAGES.getString("UI_SOFTPHONE_CONTROL");
	public static final String UI_SUN = MESSAGES.getString("UI_SUN");
	public static final String UI_THU = MESSAGES.getString("UI_THU");
	public static final String UI_TUE = MESSAGES.getString("UI_TUE");
	public static final String UI_UP = MESSAGES.getString("UI_UP");
	public static final String UI_USER_AUTHENTICATION = MESSAGES.getString("UI_USER_AUTHENTICATION");
	public static final String UI_WARNING = MESSAGES.getString("UI_WARNING");
	public static final String UI_WED = MESSAGES.getString("UI_WED");
	/**
	 * Values are taken once per loading of the class; switching the default locale afterwards
	 * changes none of them.
	 */
	public static final String UI_YES = MESSAGES.getString("UI_YES");
}
