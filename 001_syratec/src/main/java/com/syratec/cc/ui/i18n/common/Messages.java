/*
 * Gathers texts into public static String fields, and fills each one during class initialization.
 * For each field it asks one shared lookup object for the entry whose key is the field's own name.
 * The lookup object is fetched first, keyed by this class's name, and every other initializer
 * reads it. Callers read the fields directly, and this class never looks anything up again once it
 * has initialized.
 */
package com.syratec.cc.ui.i18n.common;

/**
 * Declares no constructor and no methods, so only the compiler's default public no-argument
 * constructor exists; an instance would carry no state, and every use goes through the static
 * fields.
 */
public class Messages
{
	/**
	 * This must stay the first static field, because Java runs static initializers in textual
	 * order and every getString call below reads it. If it were moved lower, the entries above it
	 * would find it null, and class initialization would fail with ExceptionInInitializerError.
	 * The argument is this class's binary name, com.syratec.cc.ui.i18n.common.Messages, so moving
	 * or renaming the class changes which lookup is requested. The type is written fully qualified
	 * because it shares the simple name Messages with this class, and a single-type import of it
	 * would not compile.
	 */
	private static final com.syratec.i18n.Messages MESSAGES = com.syratec.i18n.Messages.getMessages(Messages.class.getName());

	/**
	 * Every entry follows one pattern: the key string equals the field name character for
	 * character, so any text can be found by searching its key. A new entry needs the same key
	 * present wherever the lookup reads its texts. Each value is taken once, while the class
	 * initializes, and the first read of any field here runs all the lookups in this file
	 * together.
	 */
	public static String CAPTION_MAINTENANCE_RELOGIN_INVITE = MESSAGES.getString("CAPTION_MAINTENANCE_RELOGIN_INVITE");
	/**
	 * The JVM initializes this class once. A thread that touches any field while another thread is
	 * still initializing the class waits until every entry has been filled.
	 */
	public static String DOESNT_EXIST = MESSAGES.getString("DOESNT_EXIST");
	public static String DURATION_MSEC = MESSAGES.getString("DURATION_MSEC");
	/**
	 * Entries are kept in ASCII order of their names, which is why ERROR_ names sort ahead of ERR_
	 * ones ('O' comes before '_') and WARN_ ahead of WAR_. No initializer reads any field besides
	 * MESSAGES, so this order only helps lookup and has no effect on initialization.
	 */
	public static String ERROR_EXPORTCALLBACKS = MESSAGES.getString("ERROR_EXPORTCALLBACKS");
	public static String ERROR_LOADCALLBACKS = MESSAGES.getString("ERROR_LOADCALLBACKS");
	public static String ERROR_LOADVOICEMAIL = MESSAGES.getString("ERROR_LOADVOICEMAIL");
	public static String ERROR_MOVECALLBACK = MESSAGES.getString("ERROR_MOVECALLBACK");
	public static String ERROR_REMOVECALLBACK = MESSAGES.getString("ERROR_REMOVECALLBACK");
	/**
	 * The ERR_ entries begin here. The key string, not the field name, decides which text a field
	 * receives: renaming a field while keeping its key keeps the same text, and changing only the
	 * key changes the text.
	 */
	public static String ERR_AMBIGUOUS_USERNAME_PROVIDED = MESSAGES.getString("ERR_AMBIGUOUS_USERNAME_PROVIDED");
	public static String ERR_AUTODIAL_CAMPAIGNS_PROHIBITED = MESSAGES.getString("ERR_AUTODIAL_CAMPAIGNS_PROHIBITED");
	public static String ERR_CANT_DISABLE_CUSTOM_FIELD_PREDEF_ITEM = MESSAGES.getString("ERR_CANT_DISABLE_CUSTOM_FIELD_PREDEF_ITEM");
	public static String ERR_CANT_MAKE_ECHO_CALL = MESSAGES.getString("ERR_CANT_MAKE_ECHO_CALL");
	public static String ERR_CANT_MAKE_ECHO_CALL_STATION_NOT_CONNECTED = MESSAGES.getString("ERR_CANT_MAKE_ECHO_CALL_STATION_NOT_CONNECTED");
	public static String ERR_COULD_NOT_RESTART = MESSAGES.getString("ERR_COULD_NOT_RESTART");
	public static String ERR_DUPLICATE_ALIAS_NAME = MESSAGES.getString("ERR_DUPLICATE_ALIAS_NAME");
	public static String ERR_DUPLICATE_ISSUER_URL = MESSAGES.getString("ERR_DUPLICATE_ISSUER_URL");
	public static String ERR_EMPTY_CRM_RECORD = MESSAGES.getString("ERR_EMPTY_CRM_RECORD");
	public static String ERR_EXPIRED_AUTOLOGIN = MESSAGES.getString("ERR_EXPIRED_AUTOLOGIN");
	public static String ERR_ILLEGAL_DOMAIN_USED = MESSAGES.getString("ERR_ILLEGAL_DOMAIN_USED");
	public static String ERR_ILLEGAL_STATION_TYPE_FOR_64 = MESSAGES.getString("ERR_ILLEGAL_STATION_TYPE_FOR_64");
	public static String ERR_INCORRECT_ALIAS_NAME = MESSAGES.getString("ERR_INCORRECT_ALIAS_NAME");
	public static String ERR_INCORRECT_ISSUER = MESSAGES.getString("ERR_INCORRECT_ISSUER");
	public static String ERR_INCORRECT_POST_URL = MESSAGES.getString("ERR_INCORRECT_POST_URL");
	public static String ERR_INCORRECT_REDIRECT_URL = MESSAGES.getString("ERR_INCORRECT_REDIRECT_URL");
	public static String ERR_INCORRECT_STATION_ID = MESSAGES.getString("ERR_INCORRECT_STATION_ID");
	/**
	 * Where a line is wrapped, the key on the continuation line is still the field name; the break
	 * is only layout and must not split or alter the string literal.
	 */
	public static String ERR_INCORRECT_STATION_ID_FOR_AUTOLOGIN =
	        MESSAGES.getString("ERR_INCORRECT_STATION_ID_FOR_AUTOLOGIN");
	public static String ERR_INCORRECT_VALID_UNTIL_DATE = MESSAGES.getString("ERR_INCORRECT_VALID_UNTIL_DATE");
	public static String ERR_INCORRECT_VALUE = MESSAGES.getString("ERR_INCORRECT_VALUE");
	public static String ERR_INVALID_CAMPAIGN_FEATURES = MESSAGES.getString("ERR_INVALID_CAMPAIGN_FEATURES");
	public static String ERR_INVALID_CAMPAIGN_FEATURES_CANT_START =
	        MESSAGES.getString("ERR_INVALID_CAMPAIGN_FEATURES_CANT_START");
	public static String ERR_INVALID_DIALING_MODE = MESSAGES.getString("ERR_INVALID_DIALING_MODE");
	public static String ERR_INVALID_DIALING_MODE_CANT_START =
	        MESSAGES.getString("ERR_INVALID_DIALING_MODE_CANT_START");
	public static String ERR_JAVA_AGENT_IS_NOT_ALLOWED = MESSAGES.getString("ERR_JAVA_AGENT_IS_NOT_ALLOWED");
	public static String ERR_LAUNCHER_JAR_NOT_FOUND = MESSAGES.getString("ERR_LAUNCHER_JAR_NOT_FOUND");
	public static String ERR_LAUNCHER_START_FAILED = MESSAGES.getString("ERR_LAUNCHER_START_FAILED");
	public static String ERR_NO_PASSWORD_PROVIDED = MESSAGES.getString("ERR_NO_PASSWORD_PROVIDED");
	public static String ERR_NO_USERNAME_PROVIDED = MESSAGES.getString("ERR_NO_USERNAME_PROVIDED");
	public static String ERR_PROHIBITED_IP = MESSAGES.getString("ERR_PROHIBITED_IP");
	public static String ERR_PWD_INVALID_POLICY_RANGE = MESSAGES.getString("ERR_PWD_INVALID_POLICY_RANGE");
	public static String ERR_SOFTPHONE_NOT_INSTALLED = MESSAGES.getString("ERR_SOFTPHONE_NOT_INSTALLED");
	public static String ERR_SOFTPHONE_NOT_INSTALLED_WD = MESSAGES.getString("ERR_SOFTPHONE_NOT_INSTALLED_WD");
	public static String ERR_SOFTPHONE_STATION_DISABLED = MESSAGES.getString("ERR_SOFTPHONE_STATION_DISABLED");
	public static String ERR_STATION_CURRENTLY_BUSY = MESSAGES.getString("ERR_STATION_CURRENTLY_BUSY");
	public static String ERR_STATION_ID_IN_USE = MESSAGES.getString("ERR_STATION_ID_IN_USE");
	public static String ERR_STATION_IS_RESTARTING = MESSAGES.getString("ERR_STATION_IS_RESTARTING");
	public static String ERR_STATION_NOT_CONNECTED = MESSAGES.getString("ERR_STATION_NOT_CONNECTED");
	public static String ERR_SUPERFLUOUS_1 = MESSAGES.getString("ERR_SUPERFLUOUS_1");
	/**
	 * The INFO_ entries begin here. Each value is the plain String that getString returned, and no
	 * arguments are applied to it in this class, so any formatting of these texts is left to the
	 * code that reads them.
	 */
	public static String INFO_CANNOT_SEND_MESSAGE_TO_YOURSELF =
	        MESSAGES.getString("INFO_CANNOT_SEND_MESSAGE_TO_YOURSELF");
	public static String INFO_MAINTENANCE_ANNOUNCE = MESSAGES.getString("INFO_MAINTENANCE_ANNOUNCE");
	public static String INFO_MAINTENANCE_CANCEL = MESSAGES.getString("INFO_MAINTENANCE_CANCEL");
	public static String INFO_NO_RESPOND_TO_CHAT_LOGGED_OUT =
	        MESSAGES.getString("INFO_NO_RESPOND_TO_CHAT_LOGGED_OUT");
	public static String INFO_OBJECT_PROPERTIES = MESSAGES.getString("INFO_OBJECT_PROPERTIES");
	public static String INFO_SEC = MESSAGES.getString("INFO_SEC");
	public static String INFO_STATION_RESTART_SUCCESS = MESSAGES.getString("INFO_STATION_RESTART_SUCCESS");
	public static String INFO_STATION_RESTART_SUCCESS_CHECK_TONES =
	        MESSAGES.getString("INFO_STATION_RESTART_SUCCESS_CHECK_TONES");
	public static String INFO_SWITCHED_TO_BDC = MESSAGES.getString("INFO_SWITCHED_TO_BDC");
	public static String INFO_SWITCHED_TO_BDC_REASON = MESSAGES.getString("INFO_SWITCHED_TO_BDC_REASON");
	public static String INFO_SWITCHED_TO_PDC = MESSAGES.getString("INFO_SWITCHED_TO_PDC");
	public static String INFO_SWITCHED_TO_PDC_REASON = MESSAGES.getString("INFO_SWITCHED_TO_PDC_REASON");
	/**
	 * The MSG_ entries begin here. The fields are public and not final, so they are not
	 * compile-time constants: readers fetch the current value at run time instead of having it
	 * inlined, and any code that can see this class could assign a new string to one of them.
	 */
	public static String MSG_CAMPAIGN_DOES_NOT_EXIST = MESSAGES.getString("MSG_CAMPAIGN_DOES_NOT_EXIST");
	public static String MSG_CAMPAIGN_IS_IN_TRAINING_MODE = MESSAGES.getString("MSG_CAMPAIGN_IS_IN_TRAINING_MODE");
	public static String MSG_CANT_CREATE_CAMPAIGN_MANAGER_INSTANCE =
	        MESSAGES.getString("MSG_CANT_CREATE_CAMPAIGN_MANAGER_INSTANCE");
	public static String MSG_CONNECTION_RESTORED = MESSAGES.getString("MSG_CONNECTION_RESTORED");
	public static String MSG_ERRORS_ON_DISPOSITION_RESET = MESSAGES.getString("MSG_ERRORS_ON_DISPOSITION_RESET");
	public static String MSG_ILLEGAL_CAMPAIGN_STATE = MESSAGES.getString("MSG_ILLEGAL_CAMPAIGN_STATE");
	public static String MSG_ILLEGAL_CAMPAIGN_TYPE = MESSAGES.getString("MSG_ILLEGAL_CAMPAIGN_TYPE");
	public static String MSG_INVITE_USERS_TO_JOIN_CHAT = MESSAGES.getString("MSG_INVITE_USERS_TO_JOIN_CHAT");
	public static String MSG_MAINTEANCE_MODE_STARTED = MESSAGES.getString("MSG_MAINTEANCE_MODE_STARTED");
	public static String MSG_MAXIMUM_NUMBER_OF_RUNNING_CAMPAIGN_HAS_BEEN_REACHED =
	        MESSAGES.getString("MSG_MAXIMUM_NUMBER_OF_RUNNING_CAMPAIGN_HAS_BEEN_REACHED");
	public static String MSG_NO_USER_SELECTED_TO_REMOVE_FROM_CHAT =
	        MESSAGES.getString("MSG_NO_USER_SELECTED_TO_REMOVE_FROM_CHAT");
	public static String MSG_REALLY_END_CHAT = MESSAGES.getString("MSG_REALLY_END_CHAT");
	public static String MSG_REMOVE_FROM_THIS_CHAT = MESSAGES.getString("MSG_REMOVE_FROM_THIS_CHAT");
	public static String MSG_REMOVE_USERS_FROM_CHAT = MESSAGES.getString("MSG_REMOVE_USERS_FROM_CHAT");
	public static String MSG_REMOVE_USER_FROM_CHAT = MESSAGES.getString("MSG_REMOVE_USER_FROM_CHAT");
	public static String MSG_SELECTING_SOFTPHONE_TYPE = MESSAGES.getString("MSG_SELECTING_SOFTPHONE_TYPE");
	public static String MSG_SUCESSFULLY_RESET_DISPOSITION = MESSAGES.getString("MSG_SUCESSFULLY_RESET_DISPOSITION");
	public static String MSG_WRAPUP_DISPOSITION_INVALID = MESSAGES.getString("MSG_WRAPUP_DISPOSITION_INVALID");
	public static String MSG_YOU_CANNOT_REMOVE_YOURSELF_FROM_CHAT =
	        MESSAGES.getString("MSG_YOU_CANNOT_REMOVE_YOURSELF_FROM_CHAT");
	public static String MSG_YOU_HAVE_BEEN_REMOVED_FROM_CHAT =
	        MESSAGES.getString("MSG_YOU_HAVE_BEEN_REMOVED_FROM_CHAT");
	/**
	 * This entry sits between the MSG_ and QUEST_ groups only because of the ASCII ordering, not
	 * because it belongs to either.
	 */
	public static String MUST_BE_VALID_WAV = MESSAGES.getString("MUST_BE_VALID_WAV");
	/**
	 * The QUEST_ entries begin here; like every field in this class they hold text only, and
	 * nothing here ties a text to a dialog type or an expected reply.
	 */
	public static String QUEST_DISCARD_ALL_DONE_CHANGES = MESSAGES.getString("QUEST_DISCARD_ALL_DONE_CHANGES");
	public static String QUEST_DO_YOU_WANT_CONTINUE = MESSAGES.getString("QUEST_DO_YOU_WANT_CONTINUE");
	public static String QUEST_MAINTENANCE_RELOGIN_MAINTENANCE_HOST =
	        MESSAGES.getString("QUEST_MAINTENANCE_RELOGIN_MAINTENANCE_HOST");
	public static String QUEST_MAINTENANCE_RELOGIN_PRIMARY_HOST =
	        MESSAGES.getString("QUEST_MAINTENANCE_RELOGIN_PRIMARY_HOST");
	public static String QUEST_REMOVE_SELECTED_ROWS = MESSAGES.getString("QUEST_REMOVE_SELECTED_ROWS");
	public static String QUEST_REREAD_OBSOLETE_CRM_RECORD = MESSAGES.getString("QUEST_REREAD_OBSOLETE_CRM_RECORD");
	public static String QUEST_RESET_CAMPAIGN = MESSAGES.getString("QUEST_RESET_CAMPAIGN");
	public static String QUEST_WOULD_YOU_LIKE_ENTER_ANOTHER_PWD =
	        MESSAGES.getString("QUEST_WOULD_YOU_LIKE_ENTER_ANOTHER_PWD");
	public static String QUEST_WOULD_YOU_LIKE_UPDATE_PWD = MESSAGES.getString("QUEST_WOULD_YOU_LIKE_UPDATE_PWD");
	public static String QUEST_YOUR_CHANGES_WILL_BE_LOST = MESSAGES.getString("QUEST_YOUR_CHANGES_WILL_BE_LOST");
	/**
	 * This name ends in MSG rather than starting with it, so it sorts under R and not with the
	 * MSG_ entries above.
	 */
	public static String RECONNECT_MSG = MESSAGES.getString("RECONNECT_MSG");
	/**
	 * Three TEXT_PHONE_RULE_DESCRIPTION entries share a stem and differ by suffix; each has its
	 * own key, so changing one leaves the other two untouched.
	 */
	public static String TEXT_PHONE_RULE_DESCRIPTION = MESSAGES.getString("TEXT_PHONE_RULE_DESCRIPTION");
	public static String TEXT_PHONE_RULE_DESCRIPTION_ANI = MESSAGES.getString("TEXT_PHONE_RULE_DESCRIPTION_ANI");
	public static String TEXT_PHONE_RULE_DESCRIPTION_INT_DOMAINS =
	        MESSAGES.getString("TEXT_PHONE_RULE_DESCRIPTION_INT_DOMAINS");
	/**
	 * The WARN_ entries, the largest group, begin here and run to WARN_YEAR_VALUE_INVALID.
	 */
	public static String WARN_ACCOUNT_LOCKED_OUT = MESSAGES.getString("WARN_ACCOUNT_LOCKED_OUT");
	public static String WARN_AFTER_LIMIT = MESSAGES.getString("WARN_AFTER_LIMIT");
	public static String WARN_AGENT_DOESNT_HAVE_RECORDINGS = MESSAGES.getString("WARN_AGENT_DOESNT_HAVE_RECORDINGS");
	public static String WARN_APPLICATION_RESTART_REQUIRED = MESSAGES.getString("WARN_APPLICATION_RESTART_REQUIRED");
	public static String WARN_BEFORE_LIMIT = MESSAGES.getString("WARN_BEFORE_LIMIT");
	public static String WARN_BOOLEAN_VALUE_INVALID = MESSAGES.getString("WARN_BOOLEAN_VALUE_INVALID");
	public static String WARN_CANNOT_RESET_DROP_CALL_STATS_CAMPAIGN_RUNNING =
	        MESSAGES.getString("WARN_CANNOT_RESET_DROP_CALL_STATS_CAMPAIGN_RUNNING");
	public static String WARN_CREDENTIALS_CHANGED = MESSAGES.getString("WARN_CREDENTIALS_CHANGED");
	/**
	 * Date, date-time and time checks each have their own AFTER, BEFORE and INVALID entries, and
	 * date-time and time also have FMT_INVALID, so the three kinds keep separate texts.
	 */
	public static String WARN_DATE_AFTER = MESSAGES.getString("WARN_DATE_AFTER");
	public static String WARN_DATE_BEFORE = MESSAGES.getString("WARN_DATE_BEFORE");
	public static String WARN_DATE_INVALID = MESSAGES.getString("WARN_DATE_INVALID");
	public static String WARN_DATE_TIME_AFTER = MESSAGES.getString("WARN_DATE_TIME_AFTER");
	public static String WARN_DATE_TIME_BEFORE = MESSAGES.getString("WARN_DATE_TIME_BEFORE");
	public static String WARN_DATE_TIME_FMT_INVALID = MESSAGES.getString("WARN_DATE_TIME_FMT_INVALID");
	public static String WARN_DATE_TIME_INVALID = MESSAGES.getString("WARN_DATE_TIME_INVALID");
	public static String WARN_DEFAULT_VALUE_EMPTY = MESSAGES.getString("WARN_DEFAULT_VALUE_EMPTY");
	public static String WARN_DEFAULT_VALUE_NOT_PASS_FORMAT =
	        MESSAGES.getString("WARN_DEFAULT_VALUE_NOT_PASS_FORMAT");
	public static String WARN_DEFAULT_VALUE_WRONG = MESSAGES.getString("WARN_DEFAULT_VALUE_WRONG");
	public static String WARN_DOMAIN_IN_SWITCHOVERING = MESSAGES.getString("WARN_DOMAIN_IN_SWITCHOVERING");
	public static String WARN_EMAIL_FORMAT_WRONG = MESSAGES.getString("WARN_EMAIL_FORMAT_WRONG");
	public static String WARN_EMPTY_NUMBER = MESSAGES.getString("WARN_EMPTY_NUMBER");
	public static String WARN_EMPTY_VALUE = MESSAGES.getString("WARN_EMPTY_VALUE");
	/**
	 * Length, number and value-format limits come in MAX and MIN entries, and the ASCII order
	 * lists every WARN_MAX_ name before any WARN_MIN_ name.
	 */
	public static String WARN_MAX_LENGTH = MESSAGES.getString("WARN_MAX_LENGTH");
	public static String WARN_MAX_NUMBER = MESSAGES.getString("WARN_MAX_NUMBER");
	public static String WARN_MAX_VALUE_NOT_PASS_FORMAT = MESSAGES.getString("WARN_MAX_VALUE_NOT_PASS_FORMAT");
	public static String WARN_MIN_LENGTH = MESSAGES.getString("WARN_MIN_LENGTH");
	public static String WARN_MIN_NUMBER = MESSAGES.getString("WARN_MIN_NUMBER");
	public static String WARN_MIN_VALUE_NOT_PASS_FORMAT = MESSAGES.getString("WARN_MIN_VALUE_NOT_PASS_FORMAT");
	public static String WARN_NOT_FROM_LIST = MESSAGES.getString("WARN_NOT_FROM_LIST");
	public static String WARN_NOT_MATCHED = MESSAGES.getString("WARN_NOT_MATCHED");
	public static String WARN_NOT_NUMBER = MESSAGES.getString("WARN_NOT_NUMBER");
	public static String WARN_NOT_REMOVE_RECORDING = MESSAGES.getString("WARN_NOT_REMOVE_RECORDING");
	public static String WARN_NO_CALLBACKS_SELECTED = MESSAGES.getString("WARN_NO_CALLBACKS_SELECTED");
	public static String WARN_NO_USERS_TO_MOVE_CALLBACKS = MESSAGES.getString("WARN_NO_USERS_TO_MOVE_CALLBACKS");
	public static String WARN_NO_USER_SELECTED = MESSAGES.getString("WARN_NO_USER_SELECTED");
	public static String WARN_NO_USER_TO_MOVE_VOICEMAIL = MESSAGES.getString("WARN_NO_USER_TO_MOVE_VOICEMAIL");
	public static String WARN_OBJECT_WITH_SUCH_NAME_EXISTS =
	        MESSAGES.getString("WARN_OBJECT_WITH_SUCH_NAME_EXISTS");
	public static String WARN_ONLY_AGENT_HAVE_VOICEMAIL = MESSAGES.getString("WARN_ONLY_AGENT_HAVE_VOICEMAIL");
	public static String WARN_ONLY_ONE_CAN_SELECTED = MESSAGES.getString("WARN_ONLY_ONE_CAN_SELECTED");
	public static String WARN_PHONE_INVALID_GENERAL = MESSAGES.getString("WARN_PHONE_INVALID_GENERAL");
	public static String WARN_PREDEFINED_ITEM_EXIST = MESSAGES.getString("WARN_PREDEFINED_ITEM_EXIST");
	public static String WARN_PWD_DLG_CAUSE_ADMIN_FORCED = MESSAGES.getString("WARN_PWD_DLG_CAUSE_ADMIN_FORCED");
	public static String WARN_PWD_DLG_CAUSE_PWD_NOT_COMPLY = MESSAGES.getString("WARN_PWD_DLG_CAUSE_PWD_NOT_COMPLY");
	public static String WARN_PWD_EXPAIRED = MESSAGES.getString("WARN_PWD_EXPAIRED");
	public static String WARN_PWD_REUSE_ATTEMPT = MESSAGES.getString("WARN_PWD_REUSE_ATTEMPT");
	public static String WARN_PWD_SOON_EXPIRED_NOTIFY_ADMIN =
	        MESSAGES.getString("WARN_PWD_SOON_EXPIRED_NOTIFY_ADMIN");
	public static String WARN_RECORDINGS_ALREADY_REMOVED = MESSAGES.getString("WARN_RECORDINGS_ALREADY_REMOVED");
	public static String WARN_RECORDINGS_UNAVAILABLE = MESSAGES.getString("WARN_RECORDINGS_UNAVAILABLE");
	public static String WARN_RESET_CAMPAIGN_DROPCALLSTAT = MESSAGES.getString("WARN_RESET_CAMPAIGN_DROPCALLSTAT");
	public static String WARN_SIZE_LIMIT_FOR_PREDEFINED_ITEMS =
	        MESSAGES.getString("WARN_SIZE_LIMIT_FOR_PREDEFINED_ITEMS");
	public static String WARN_SOME_SKILL_VM_WERE_NOT_UPDATED =
	        MESSAGES.getString("WARN_SOME_SKILL_VM_WERE_NOT_UPDATED");
	public static String WARN_SOME_USER_VM_WERE_NOT_UPDATED =
	        MESSAGES.getString("WARN_SOME_USER_VM_WERE_NOT_UPDATED");
	public static String WARN_TIME_AFTER = MESSAGES.getString("WARN_TIME_AFTER");
	public static String WARN_TIME_BEFORE = MESSAGES.getString("WARN_TIME_BEFORE");
	public static String WARN_TIME_FMT_INVALID = MESSAGES.getString("WARN_TIME_FMT_INVALID");
	public static String WARN_TIME_INVALID = MESSAGES.getString("WARN_TIME_INVALID");
	public static String WARN_TIME_PERIOD_GREATER = MESSAGES.getString("WARN_TIME_PERIOD_GREATER");
	public static String WARN_TIME_PERIOD_LESS = MESSAGES.getString("WARN_TIME_PERIOD_LESS");
	public static String WARN_TIME_RANGE = MESSAGES.getString("WARN_TIME_RANGE");
	public static String WARN_UNICODE_CHARACTERS_USED = MESSAGES.getString("WARN_UNICODE_CHARACTERS_USED");
	public static String WARN_URL_FORMAT_WRONG = MESSAGES.getString("WARN_URL_FORMAT_WRONG");
	public static String WARN_USER_LOCKED_CAMPAIGN = MESSAGES.getString("WARN_USER_LOCKED_CAMPAIGN");
	public static String WARN_USER_NOT_AGENT = MESSAGES.getString("WARN_USER_NOT_AGENT");
	public static String WARN_VALUE_FORMAT = MESSAGES.getString("WARN_VALUE_FORMAT");
	public static String WARN_VAULE_TOO_LONG = MESSAGES.getString("WARN_VAULE_TOO_LONG");
	public static String WARN_YEAR_VALUE_INVALID = MESSAGES.getString("WARN_YEAR_VALUE_INVALID");
	/**
	 * The WAR_ entries form a group separate from WARN_ despite the similar prefix. They sort
	 * after every WARN_ name and end the list, and each still passes its own full name as the key.
	 */
	public static String WAR_MAX_VALUE_INVALID = MESSAGES.getString("WAR_MAX_VALUE_INVALID");
	public static String WAR_MIN_LENGTH_GREATER = MESSAGES.getString("WAR_MIN_LENGTH_GREATER");
	public static String WAR_MIN_VALUE_GREATER = MESSAGES.getString("WAR_MIN_VALUE_GREATER");
	public static String WAR_MIN_VALUE_INVALID = MESSAGES.getString("WAR_MIN_VALUE_INVALID");
	public static String WAR_MIN_VALUE_LATER = MESSAGES.getString("WAR_MIN_VALUE_LATER");
	public static String WAR_PREDEFINED_LIST_EMPTY = MESSAGES.getString("WAR_PREDEFINED_LIST_EMPTY");
	public static String WAR_PREDEFINED_VALUE_INVALID = MESSAGES.getString("WAR_PREDEFINED_VALUE_INVALID");
	public static String WAR_REGEXP_EMPTY = MESSAGES.getString("WAR_REGEXP_EMPTY");
	public static String WAR_REGEXP_INVALID = MESSAGES.getString("WAR_REGEXP_INVALID");
	public static String WAR_TIME_PERIOD_INVALID = MESSAGES.getString("WAR_TIME_PERIOD_INVALID");
	public static String WAR_TIME_PERIOD_INVALID_FORMAT = MESSAGES.getString("WAR_TIME_PERIOD_INVALID_FORMAT");
	/**
	 * As the last initializer it runs last during class initialization. A field appended after it
	 * would still find MESSAGES already set, since only position relative to MESSAGES matters.
	 */
	public static String WAR_TIME_PERIOD_TOO_BIG = MESSAGES.getString("WAR_TIME_PERIOD_TOO_BIG");
}
